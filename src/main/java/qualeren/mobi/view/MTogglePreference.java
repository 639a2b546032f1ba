/*
 * A checkbox preference drawn as a custom row with a title, a summary and a toggle button.
 * onCreateView fills the row from the current state, and flipping the toggle asks the change
 * listener, storing the new state only if it is accepted.
 */
package qualeren.mobi.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import mobi.qualeren.calculator.plus.R;

public class MTogglePreference extends CheckBoxPreference implements CompoundButton.OnCheckedChangeListener {

	/**
	 * These views are reassigned each time onCreateView inflates a new row.
	 */
	private ToggleButton toggleButton;
	private TextView titleView;
	private TextView summaryView;

	public MTogglePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener, if any, is asked first; a refused change is not stored.
		if (callChangeListener(isChecked)) {
			setChecked(isChecked);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.toggle_preference, parent, false);
		titleView = (TextView) view.findViewById(R.id.title);
		summaryView = (TextView) view.findViewById(R.id.sum);
		toggleButton = (ToggleButton) view.findViewById(R.id.check);

		titleView.setText(getTitle());

		// The summary is hidden only when the plain, on and off texts are all empty.
		if (TextUtils.isEmpty(getSummary()) && TextUtils.isEmpty(getSummaryOn())
				&& TextUtils.isEmpty(getSummaryOff())) {
			summaryView.setVisibility(View.GONE);
		} else {
			if (isChecked()) {
				summaryView.setText(getSummaryOn());
			} else {
				summaryView.setText(getSummaryOff());
			}
			// With no on or off text, the plain summary is shown whatever the state. For example,
			// summary "X" with both others empty shows "X"; if only the on text is set and the box
			// is unchecked, the view stays visible with empty text.
			if (TextUtils.isEmpty(getSummaryOff()) && TextUtils.isEmpty(getSummaryOn())) {
				summaryView.setText(getSummary());
			}
			summaryView.setVisibility(View.VISIBLE);
		}

		// The state is set before the listener is attached, so this initial sync does not trigger
		// onCheckedChanged.
		toggleButton.setChecked(isChecked());
		toggleButton.setOnCheckedChangeListener(this);

		return view;
	}
}
