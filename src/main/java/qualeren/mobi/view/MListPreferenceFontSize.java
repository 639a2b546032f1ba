/*
 * Reuses the style picker's dialog and changes only how each row is drawn: the row text is sized
 * in pixels from FontHelper's number text size for that row's position.
 */
package qualeren.mobi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.util.FontHelper;

/**
 * Size picker, the style picker's dialog with other rows: each row is drawn at the number text
 * size of its own level, so the size is visible before choosing.
 */
public class MListPreferenceFontSize extends MListPreferenceFontStyle {

    public MListPreferenceFontSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets only the text size, so whatever the parent's rows do otherwise is not done for these
     * rows.
     */
    @Override
    protected void drawEntry(TextView textView, int i) {
        // Position is the size level: 0 small, 1 normal, 2 large, 3 huge.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontHelper.getNumberTextSizeAt(getContext(), i));
    }
}
