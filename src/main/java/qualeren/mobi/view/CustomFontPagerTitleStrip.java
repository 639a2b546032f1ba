/*
 * Pager tab strip that restyles its title labels each time it lays out, giving every TextView
 * child a condensed sans-serif face and the operation-button colour.
 */
package qualeren.mobi.view;

import android.content.Context;
import android.graphics.Typeface;
import androidx.viewpager.widget.PagerTabStrip;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

public class CustomFontPagerTitleStrip extends PagerTabStrip {

    public CustomFontPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Styling runs after the parent's layout, so labels the strip creates or rebinds there are
        // covered too.
        super.onLayout(changed, l, t, r, b);
        Typeface textViewTF = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTypeface(textViewTF);
                ((TextView) getChildAt(i)).setTextColor(getResources().getColor(R.color.default_color_button_operation));
            }
        }
    }
}
