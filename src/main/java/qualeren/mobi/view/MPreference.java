/*
 * Plain preference drawn from a custom row layout holding a title and an optional summary, filled
 * from the preference's title and summary when the view is built.
 */
package qualeren.mobi.view;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

public class MPreference extends Preference {


    private TextView titleView;
    private TextView summaryView;

    public MPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.preference, parent, false);
        titleView = layout.findViewById(R.id.title);
        summaryView = layout.findViewById(R.id.sum);
        titleView.setText(getTitle());
        // An empty summary hides the line with GONE, so the title takes the space alone instead of
        // sitting above a blank line.
        if (TextUtils.isEmpty(getSummary())) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
        return layout;
    }

}
