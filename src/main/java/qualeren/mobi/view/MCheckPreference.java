/*
 * Checkbox preference drawn from its own row layout. Building the view fills the title, summary
 * and box from the preference's state, and a tap on the row flips the stored value and then
 * reports the new value to the change listener.
 */
package qualeren.mobi.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

public class MCheckPreference extends CheckBoxPreference implements View.OnClickListener {
    private TextView titleView;
    private TextView summaryView;
    private CheckBox checkBox;
    private LinearLayout itemView;

    public MCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.check_preference, parent, false);
        itemView = layout.findViewById(R.id.Item);
        titleView = layout.findViewById(R.id.title);
        summaryView = layout.findViewById(R.id.sum);
        checkBox = layout.findViewById(R.id.check);
        titleView.setText(getTitle());
        // The summary line is hidden only when all three summary texts are empty.
        if (TextUtils.isEmpty(getSummary()) && TextUtils.isEmpty(getSummaryOn())
                && TextUtils.isEmpty(getSummaryOff())) {
            summaryView.setVisibility(View.GONE);
        } else {
            if (isChecked()) {
                summaryView.setText(getSummaryOn());
            } else {
                summaryView.setText(getSummaryOff());
            }
            // With neither on nor off text set, the plain summary wins and overrides the text
            // chosen just above.
            if (TextUtils.isEmpty(getSummaryOff()) && TextUtils.isEmpty(getSummaryOn())) {
                summaryView.setText(getSummary());
            }
            summaryView.setVisibility(View.VISIBLE);
        }
        itemView.setOnClickListener(this);
        checkBox.setChecked(isChecked());
        return layout;
    }

    @Override
    public void onClick(View v) {
        // The listener is told after the value is saved, so its return value cannot veto the
        // change; a listener must be set, since it is called directly.
        setChecked(!isChecked());
        getOnPreferenceChangeListener().onPreferenceChange(this, isChecked());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
}
