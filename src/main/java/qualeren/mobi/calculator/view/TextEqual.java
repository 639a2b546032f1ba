/*
 * Fixed " = " label in a calculation column that takes the shared TextNumber styling, shows a
 * selection background when selected, and can remove itself from its column. onClick moves the
 * column's selection to the clicked view. deleteView removes this view and then either drops an
 * emptied column from the row or moves the column's selection back.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import mobi.qualeren.calculator.plus.R;


public class TextEqual extends AbstractTextBase implements View.OnClickListener {
    private Drawable drawableSelected;
    private String font;

    public TextEqual(Context context) {
        this(context, null);
    }

    public TextEqual(Context context, AttributeSet attrs) {
        // The default style attribute is the same one number views use.
        this(context, attrs, R.attr.text_number);
    }

    public TextEqual(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TextNumber styleable is read so this label shares the number views' normal color and
        // selection drawable; a missing color falls back to 0.
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.TextNumber, defStyle, 0);
        setTextColor(appearance.getColor(R.styleable.TextNumber_textColorNormal, 0));
        setDrawableSelected(appearance.getDrawable(R.styleable.TextNumber_drawableSelected));
        setText(" = ");
        appearance.recycle();
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view inside a LinearLayout held by a ScrollViewColumn; the old
        // selection is cleared before the clicked index is stored.
        LinearLayout linearColumn = (LinearLayout) v.getParent();
        ScrollViewColumn scrollViewColumn = (ScrollViewColumn) linearColumn.getParent();
        if (scrollViewColumn.getPositionSelected() == -1) {
            setSelected(true);
        } else {
            View previous = linearColumn.getChildAt(scrollViewColumn.getPositionSelected());
            if (previous != null) {
                previous.setSelected(false);
            }
            setSelected(true);
        }
        scrollViewColumn.setPositionSelected(linearColumn.indexOfChild(v));
    }

    public Drawable getDrawableSelected() {
        return drawableSelected;
    }

    public void setDrawableSelected(Drawable drawableSelected) {
        this.drawableSelected = drawableSelected;
    }


    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    @Override
    public boolean isLongClickEnabled() {
        return false;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Width and height are forced to WRAP_CONTENT whatever the caller passes, and the passed
        // object itself is changed.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Only the background changes; the text color stays as set in the constructor.
        if (isSelected) {
            setBackgroundDrawable(getDrawableSelected());
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    public void deleteView() {
        FlowLayout flowLayout = (FlowLayout) getParent();
        flowLayout.removeView(this);
        ScrollViewColumn scrollViewColumn = (ScrollViewColumn) flowLayout.getParent();
        ScrollViewRow scrollViewRow = (ScrollViewRow) ((LinearLayout) scrollViewColumn.getParent()).getParent();
        // A column left empty is removed from its row. Otherwise, if it had a selection, the
        // selection moves back one place, except that index 0 stays at 0 while more than two views
        // remain. Example: stored selection 3 becomes 2, and stored selection 0 with three views
        // left stays 0.
        if (scrollViewColumn.getCountView() == 0) {
            scrollViewRow.removeColumn(scrollViewColumn);
        } else {
            if (scrollViewColumn.getPositionSelected() != -1) {
                int indexPosition;
                if (scrollViewColumn.getPositionSelected() == 0 && scrollViewColumn.getCountView() > 2) {
                    indexPosition = 0;
                    scrollViewColumn.setPositionSelected(0);

                } else {
                    indexPosition = scrollViewColumn.getPositionSelected() - 1;
                    scrollViewColumn.setPositionSelected(indexPosition);
                }
                View view = scrollViewColumn.getViewAt(indexPosition);
                if (view != null) {
                    view.setSelected(true);
                }
            }
        }
    }
}
