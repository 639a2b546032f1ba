/*
 * Number entry in a calculation column that regroups its digits as they change, keeps row and
 * column selection in step on clicks, and supports digit-by-digit editing. Clicks and long clicks
 * run selectView, which clears the previously selected view in the row and column and records this
 * view's positions in both. appendText and deleteLastDigit change the text, and each change passes
 * through afterTextChanged, which reformats whole numbers and then asks the row to propagate its
 * linked result. Deleting a lone "0" removes the view and may remove its column, moving selection
 * to the previous column and unlinking a result that opens the next one.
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
import app.util.NumberFormatHelper;
import app.util.NumberFormatter;

public class TextNumber extends AbstractTextBase implements View.OnClickListener, TextWatcher {
    /**
     * Set while afterTextChanged rewrites the text, so the nested callback raised by that rewrite
     * returns at once.
     */
    boolean isFormatting;
    private int textViewColor;
    private int textViewColorSelected;
    private Drawable drawableSelected;
    private String font;

    public TextNumber(Context context) {
        this(context, null);
    }

    public TextNumber(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.text_number);
    }

    public TextNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnClickListener(this);
        addTextChangedListener(this);
        // Keeps the text in the saved instance state.
        setFreezesText(true);
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.TextNumber, defStyle, 0);
        setTextViewColor(appearance.getColor(R.styleable.TextNumber_textColorNormal, 0));
        setTextViewColorSelected(appearance.getColor(R.styleable.TextNumber_textColorSelected, 0));
        setTextColor(getTextViewColor());

        setDrawableSelected(appearance.getDrawable(R.styleable.TextNumber_drawableSelected));
        appearance.recycle();
        invalidate();
        // A new number starts selected, with the selected colors and background.
        setSelected(true);
    }

    private void selectView(View v) {
        ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
        View previousRow = null;
        // With no column selected in the row, the row's last text view is treated as the one to
        // clear.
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
        // The column position is stored first, then the row records which column holds the
        // selection.
        scrollViewColumn.setPositionSelected(linearColumn.indexOfChild(v));
        scrollViewRow.setPositionSelected(scrollViewRow.indexOfColumn(scrollViewColumn));
    }

    @Override
    public void onClick(View v) {
        selectView(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // The selection is updated before the superclass handles the long click.
        selectView(v);
        return super.onLongClick(v);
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
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // Selection switches both the background and the text color, using the colors read from
        // the style.
        if (isSelected) {
            setBackgroundDrawable(getDrawableSelected());
            setTextColor(getTextViewColorSelected());
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
            setTextColor(getTextViewColor());
        }
    }

    public void appendText(String text) {
        String oldText = getText().toString();
        // Empty text is left untouched, so nothing can be appended to an empty view.
        if (TextUtils.isEmpty(oldText)) {
            return;
        }
        // A second decimal separator is refused; with "." as separator, "12.5" plus "." stays
        // "12.5".
        if (oldText.contains(NumberFormatHelper.getDecimalSeparator(getContext())) && text.equals(NumberFormatHelper.getDecimalSeparator(getContext()))) {
            return;
        }
        // Appending fires afterTextChanged, which may regroup the digits.
        setText(getText().toString() + text);
    }

    public void deleteLastDigit() {
        // Only a view showing exactly "0" is removed; any other text loses one character instead.
        if (getText().toString().equals("0")) {
            FlowLayout flowLayout = (FlowLayout) getParent();
            flowLayout.removeView(this);
            ScrollViewColumn scrollViewColumn = (ScrollViewColumn) flowLayout.getParent();
            ScrollViewRow scrollViewRow = (ScrollViewRow) ((LinearLayout) scrollViewColumn.getParent()).getParent();
            // The column is dropped when nothing is left, or when only two views remain and the
            // last is a TextResult.
            if (scrollViewColumn.getCountView() == 0 || (scrollViewColumn.getCountView() == 2 && scrollViewColumn.getLastView() instanceof TextResult)) {
                scrollViewRow.removeColumn(scrollViewColumn);
                // If the row had a selected column and still has columns, the selection moves to
                // the column before it, and that column's last view is selected.
                if (scrollViewRow.getPositionSelected() != -1 && scrollViewRow.getCountView() > 0) {
                    int indexColumn = scrollViewRow.getPositionSelected();
                    scrollViewRow.setPositionSelected(indexColumn - 1);
                    ScrollViewColumn scrollViewColumnSelected = scrollViewRow.getScrollViewColumnSelected();
                    if (scrollViewColumnSelected != null) {
                        View view = scrollViewColumnSelected.getViewAt(scrollViewColumnSelected.getCountView() - 1);
                        if (view != null) {
                            view.setSelected(true);
                        }
                    }

                    // After removal, the column that followed now sits at the old index; a
                    // TextResult at its start is unlinked and deselected.
                    ScrollViewColumn nextColumn = (ScrollViewColumn) scrollViewRow.getViewAt(indexColumn);
                    if (nextColumn != null) {
                        View view = nextColumn.getViewAt(0);
                        if (view != null && view instanceof TextResult) {
                            TextResult textResult = (TextResult) view;
                            textResult.setLinked(false);
                            textResult.setSelected(false);
                        }
                    }
                }
                return;
            }

            if (scrollViewColumn.getPositionSelected() != -1) {
                int indexPosition;
                // Otherwise the selection in the column moves back one place, except that index 0
                // is kept while more than two views remain.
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
        } else if (length() > 0) {
            // Example: "125" becomes "12", "5" becomes "0", and a further call removes the view.
            if (length() == 1) {
                setText("0");
            } else {
                setText(getText().toString().subSequence(0, length() - 1));
            }
            setSelected(true);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Text holding the decimal separator is not reformatted, so digits after it are kept as
        // typed.
        if (!TextUtils.isEmpty(s.toString()) && !s.toString().contains(NumberFormatHelper.getDecimalSeparator(getContext()))) {
            if (isFormatting) {
                return;
            }
            isFormatting = true;
            String originString = s.toString();
            try {
                // Every non-digit is dropped, including grouping marks and any sign, before the
                // text is parsed; a leading minus is put back in front of the result.
                String digits = originString.replaceAll("[^\\d]", "");
                // Text with no digits, such as a lone "-", is left as is.
                if (!TextUtils.isEmpty(digits)) {
                    double number = Double.parseDouble(digits);
                    String formatted = (originString.startsWith("-") ? "-" : "") + NumberFormatter.formatNumber(getContext(), number);
                    // Replacing the Editable triggers this method again; the isFormatting check
                    // ends that nested call before it reaches the propagation below.
                    s.replace(0, s.length(), formatted);
                }
                isFormatting = false;
            } catch (Exception ex) {
                // Any parse or format failure just clears the flag and keeps the text.
                isFormatting = false;
            }
        }
        // Only the outer call reaches here, so the row's selected column propagates its linked
        // result once per change.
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

    @Override
    public void showActionPopup() {
        // The menu is built in the order edit, copy, paste, and dropped when it closes. Paste
        // appears only if the clipboard holds text at this long press.
        if (contextMenu == null) {
            ActionItem copyItem = new ActionItem(1, R.drawable.ic_copy);
            // The clipboard is read when the menu is built; a failure while adding paste leaves
            // the menu with edit and copy only.
            String clipText = ClipboardHelper.getInstance(getContext()).getText();
            ActionItem pasteItem = new ActionItem(2, R.drawable.ic_paste);
            ActionItem editItem = new ActionItem(3, R.drawable.ic_edit);
            contextMenu = new ActionPopup(getContext(), 0);
            contextMenu.addActionItem(editItem);
            contextMenu.addActionItem(copyItem);
            try {
                if (!TextUtils.isEmpty(clipText)) {
                    contextMenu.addActionItem(pasteItem);
                }
            } catch (Exception e) {

            }

            // Selections go to this view's onContextMenuItemSelected.
            contextMenu.setOnItemSelectedListener(this);
            contextMenu.setOnDismissListener(new ActionPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    contextMenu = null;
                }
            });
        }
        contextMenu.show(this);
    }
}
