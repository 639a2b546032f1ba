/*
 * Replaces the stock edit-text preference's row and dialog with custom layouts. The row shows the
 * title and hides the summary when it is empty. The dialog drops the builder's own title and
 * buttons and brings its own title, text field, OK and Cancel. OK stores the text, dismisses the
 * dialog and then reports the value to the change listener.
 */
package qualeren.mobi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

public class MEditTextPreference extends EditTextPreference {
	/**
	 * Reassigned on each onCreateView call and null before the first one.
	 */
	public TextView titleView;
	private TextView summaryView;
	private ViewGroup parentView;

	public MEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		parentView = parent;

		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the preference framework adds the returned row to the list
		// itself.
		View view = mInflater.inflate(R.layout.preference, parent, false);
		titleView = (TextView) view.findViewById(R.id.title);
		summaryView = (TextView) view.findViewById(R.id.sum);

		titleView.setText(getTitle());

		if (TextUtils.isEmpty(getSummary())) {
			summaryView.setVisibility(View.GONE);
		} else {
			summaryView.setText(getSummary());
			summaryView.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// super runs first so that the null title and buttons set below override whatever it
		// configured.
		super.onPrepareDialogBuilder(builder);
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setTitle(null);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.custom_dialog_edittext, null);

		final TextView dialogTitleView = (TextView) view.findViewById(R.id.textTitle);
		final EditText editText = (EditText) view.findViewById(R.id.etextMessage);
		Button okButton = (Button) view.findViewById(R.id.btnOk);
		Button cancelButton = (Button) view.findViewById(R.id.btnCancel);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is stored before the listener is told, and the listener's return value
				// is ignored, so it cannot veto the change.
				setText(editText.getText().toString());
				getDialog().dismiss();
				getOnPreferenceChangeListener().onPreferenceChange(MEditTextPreference.this,
						editText.getText().toString());
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		dialogTitleView.setText(getDialogTitle().toString());
		// The field starts with the currently stored text.
		editText.setText(getText().toString());

		builder.setView(view);
	}
	
	

}
