/*
 * Operator entry in a calculation column with the same selection behavior as number entries. A
 * click clears the row's previously selected view, selects this one, and records its column and
 * row positions. Any text change asks the row to propagate its linked result for the selected
 * column. A long press offers paste only when the clipboard has text, and pasting inserts a new
 * TextNumber right after this operator. deleteView clears and removes the operator, then either
 * moves the selection back within its column or removes the column and shifts the row's selection.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import mobi.qualeren.calculator.plus.R;

import popup.ActionItem;
import popup.ActionPopup;
import app.util.ClipboardHelper;

public class TextOperation extends AbstractTextBase implements View.OnClickListener, TextWatcher {
    private int textViewColor;
    private int textViewColorSelected;
    private Drawable drawableSelected;
    private String font;

    public TextOperation(Context context) {
        this(context, null);
    }

    public TextOperation(Context context, AttributeSet attrs) {
        // Shares the number views' default style attribute and styleable.
        this(context, attrs, R.attr.text_number);
    }

    public TextOperation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        addTextChangedListener(this);
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.TextNumber, defStyle, 0);
        setTextViewColor(appearance.getColor(R.styleable.TextNumber_textColorNormal, 0));
        setTextViewColorSelected(appearance.getColor(R.styleable.TextNumber_textColorSelected, 0));
        setTextColor(getTextViewColor());
        setDrawableSelected(appearance.getDrawable(R.styleable.TextNumber_drawableSelected));
        appearance.recycle();
        invalidate();
        // A new operator starts selected.
        setSelected(true);
    }

    @Override
    public void onClick(View v) {
        View previousRow = null;
        ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
        // With no column selected in the row, the row's last text view is the one cleared.
        if (scrollViewRow.getPositionSelected() == -1) {
            if (scrollViewRow.getLastTextView() != null) {
                previousRow = scrollViewRow.getLastTextView();
            }
        } else {
            previousRow = scrollViewRow.getTextViewSelected();
        }
        if (previousRow != null) {
            previousRow.setSelected(false);
        }

        ViewGroup linearColumn = getLinearColumnCurrent();
        ScrollViewColumn scrollViewColumn = getScrollViewColumnCurrent();
        if (scrollViewColumn.getPositionSelected() == -1) {
            setSelected(true);
        } else {
            View previous = linearColumn.getChildAt(scrollViewColumn.getPositionSelected());
            if (previous != null) {
                previous.setSelected(false);
            }
            setSelected(true);
        }
        // The column stores the clicked index, then the row stores the index of that column.
        scrollViewColumn.setPositionSelected(linearColumn.indexOfChild(v));
        scrollViewRow.setPositionSelected(scrollViewRow.indexOfColumn(scrollViewColumn));
    }

    @Override
    public void showActionPopup() {
        final String clipText = ClipboardHelper.getInstance(getContext()).getText();
        // With an empty clipboard, nothing is shown.
        if (!TextUtils.isEmpty(clipText)) {
            // Built once with a single paste item and no dismiss listener, so it stays for later
            // long presses.
            if (contextMenu == null) {
                ActionItem pasteItem = new ActionItem(2, R.drawable.ic_paste);
                contextMenu = new ActionPopup(getContext(), 0);
                contextMenu.addActionItem(pasteItem);
                // Later long clicks reuse this menu, so the listener reads the clipboard again when
                // paste is tapped.
                contextMenu.setOnItemSelectedListener(new ActionPopup.ContextMenuListener() {
                    @Override
                    public void onContextMenuItemSelected(ActionItem item) {
                        // The operator is deselected, and the new number, which starts selected
                        // from its constructor, goes at the next index in the same column.
                        TextOperation.this.setSelected(false);
                        TextNumber textNumber = new TextNumber(TextOperation.this.getContext());
                        TextOperation.this.getScrollViewColumnCurrent().insertView(textNumber, TextOperation.this.getPositionText() + 1);
                        // Setting the text runs TextNumber's afterTextChanged, so pasted whole
                        // numbers are regrouped.
                        textNumber.setText(ClipboardHelper.getInstance(getContext()).getText());
                    }
                });
            }
            contextMenu.show(this);
        }
    }

    public Drawable getDrawableSelected() {
        return drawableSelected;
    }

    public void setDrawableSelected(Drawable drawableSelected) {
        this.drawableSelected = drawableSelected;
    }


    public int getTextViewColor() {
        return textViewColor;
    }

    public void setTextViewColor(int textViewColor) {
        this.textViewColor = textViewColor;
    }

    public int getTextViewColorSelected() {
        return textViewColorSelected;
    }

    public void setTextViewColorSelected(int textViewColorSelected) {
        this.textViewColorSelected = textViewColorSelected;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Selection switches both the background and the text color.
        if (isSelected) {
            setBackgroundDrawable(getDrawableSelected());
            setTextColor(getTextViewColorSelected());
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
            setTextColor(getTextViewColor());
        }

    }

    public void deleteView() {
        // The text is cleared and the linked result propagated while the view is still attached,
        // since getScrollViewRowCurrent finds the row through the parent chain and returns null
        // after removal.
        setText("");
        ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
        if (scrollViewRow != null) {
            View selectedColumn = scrollViewRow.getViewAt(scrollViewRow.getPositionSelected());
            scrollViewRow.propagateLinkedResult(selectedColumn);
        }
        FlowLayout flowLayout = (FlowLayout) getParent();
        flowLayout.removeView(this);
        ScrollViewColumn scrollViewColumn = (ScrollViewColumn) flowLayout.getParent();
        ScrollViewRow scrollViewRowCurrent = (ScrollViewRow) ((LinearLayout) scrollViewColumn.getParent()).getParent();

        // The column is kept when it still has views and is not down to two views ending in a
        // TextResult. In that case the selection moves back one place, except that index 0 stays
        // while more than two views remain.
        if ((scrollViewColumn.getCountView() != 0 && (scrollViewColumn.getCountView() != 2 || !(scrollViewColumn.getLastView() instanceof TextResult)))) {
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
        } else {
            // Otherwise the column goes; if the row had a selected column and still has columns,
            // the selection moves to the previous column's last view.
            scrollViewRowCurrent.removeColumn(scrollViewColumn);

            if (scrollViewRowCurrent.getPositionSelected() != -1 && scrollViewRowCurrent.getCountView() > 0) {
                int indexColumn = scrollViewRowCurrent.getPositionSelected();
                scrollViewRowCurrent.setPositionSelected(indexColumn - 1);
                ScrollViewColumn scrollViewColumnSelected = scrollViewRowCurrent.getScrollViewColumnSelected();
                if (scrollViewColumnSelected != null) {
                    if (scrollViewColumnSelected.getViewAt(scrollViewColumnSelected.getCountView() - 1) != null) {
                        View view = scrollViewColumnSelected.getViewAt(scrollViewColumnSelected.getCountView() - 1);
                        view.setSelected(true);
                    }
                }

                // The column that followed the removed one now sits at indexColumn; a TextResult
                // opening it is unlinked and deselected.
                ScrollViewColumn nextColumn = (ScrollViewColumn) scrollViewRowCurrent.getViewAt(indexColumn);
                if (nextColumn != null) {
                    View view = nextColumn.getViewAt(0);
                    if (view instanceof TextResult) {
                        TextResult textResult = (TextResult) view;
                        textResult.setLinked(false);
                        textResult.setSelected(false);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Runs on every text change, including the clearing in deleteView.
        ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
        if (scrollViewRow != null && scrollViewRow.getPositionSelected() != -1) {
            View selectedColumn = scrollViewRow.getViewAt(scrollViewRow.getPositionSelected());
            scrollViewRow.propagateLinkedResult(selectedColumn);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
        super.onTextChanged(s, start, before, count);
    }
}
