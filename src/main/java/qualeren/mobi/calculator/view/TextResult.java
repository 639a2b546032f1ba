/*
 * A tappable result cell placed in a FlowLayout inside a ScrollViewColumn, which sits in a
 * LinearLayout inside a ScrollViewRow. It reads its colours and drawables from theme attributes
 * and repaints itself on every selection change, using its linked flag and type. For type 2 it
 * regroups the digits of whole numbers as the text changes, pushes the change on through the row,
 * and offers an edit, copy and paste popup. Taps record the selected cell's position in both its
 * column and its row. Deleting unlinks the neighbouring columns first, then either trims the text
 * or removes the cell and sometimes its column.
 */
package qualeren.mobi.calculator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import mobi.qualeren.calculator.plus.R;

import popup.ActionItem;
import popup.ActionPopup;
import prefs.BoolPrefsHelper;
import app.util.ClipboardHelper;
import app.util.NumberFormatHelper;
import app.util.NumberFormatter;

public class TextResult extends AbstractTextBase implements View.OnClickListener, TextWatcher {

    private String rawValue = null;
    /**
     * When this is true and the cell is not selected, setSelected paints the linked look instead
     * of the plain one; deleteLastChar and setNewText reset it to false.
     */
    private boolean linked = false;

    private int textViewColor, textViewColorSelected, textViewColorLink, textViewColorLinkLast;
    /**
     * -1 until setTypeResult is called. Type 2 turns on digit regrouping and the custom popup, and
     * makes clearLinkedColumns look left. Type 1 makes a delete remove the whole cell and gives it
     * the link-last colour when linked.
     */
    private int typeResult = -1;
    private Drawable drawableBackground, drawableBackgroundLinked, drawableSelected;

    private String font;

    public TextResult(final Context context) {
        this(context, null);
    }

    public TextResult(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.text_result);
    }

    public TextResult(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        // The cell watches its own text, so every setText, including those made by this class,
        // goes through afterTextChanged.
        addTextChangedListener(this);
        // Missing colors default to 0.
        final TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.TextResult, defStyle, 0);
        setTextViewColor(appearance.getColor(R.styleable.TextResult_resultTextColor, 0));
        setTextViewColorSelected(appearance.getColor(R.styleable.TextResult_resultTextColorSelected, 0));
        setTextViewColorLink(appearance.getColor(R.styleable.TextResult_resultTextColorLink, 0));
        setTextViewColorLinkLast(appearance.getColor(R.styleable.TextResult_resultTextColorLinkLast, 0));
        // When a drawable attribute is absent, getDrawable returns null, and setSelected will then
        // set a null background for that state.
        setDrawableBackground(appearance.getDrawable(R.styleable.TextResult_resultBackground));
        setDrawableBackgroundLinked(appearance.getDrawable(R.styleable.TextResult_resultBackgroundLinked));
        setDrawableSelected(appearance.getDrawable(R.styleable.TextResult_resultDrawableSelected));
        // Recycled only after every attribute has been read, because a TypedArray must not be used
        // after recycle.
        appearance.recycle();
        invalidate();
        // Applies the selected drawable and colour at once, so a newly built cell starts out
        // highlighted.
        setSelected(true);
    }

    /**
     * append text to current text view
     * @param text text append
     */
    public void appendText(final String text) {
        // Goes through setText, so the text watcher and the optional animation run on each append.
        setText(getText().toString() + text);
    }

    /**
     * Does nothing unless this cell is linked. A type-2 cell unlinks the last result of the column
     * to its left, for example the column at position 2 when this one is at 3, and resets that
     * column's id to -1. Any other type unlinks the first result of the right-hand column and of
     * every column whose id the current column lists, then clears the right-hand column's list.
     * Callers must call this before resetting linked, or it returns early.
     */
    private void clearLinkedColumns() {
        if (isLinked()) {
            if (typeResult == 2) {
                // The null checks below cover the case where there is no neighbour on that side.
                ScrollViewColumn scrollLeft = (ScrollViewColumn) getScrollViewRowCurrent().getViewAt(getScrollViewColumnCurrent().getPosition() - 1);
                if (scrollLeft != null) {
                    TextResult childTextLast = scrollLeft.getTextResultLast();
                    if (childTextLast != null) {
                        childTextLast.setLinked(false);
                        childTextLast.setSelected(false);
                        scrollLeft.setId(-1);
                    }
                }
            } else {
                ScrollViewColumn scrollRight = (ScrollViewColumn) getScrollViewRowCurrent().getViewAt(getScrollViewColumnCurrent().getPosition() + 1);
                if (scrollRight != null) {
                    TextResult childTextFirst = scrollRight.getTextResultFirst();
                    if (childTextFirst != null) {
                        childTextFirst.setLinked(false);
                        childTextFirst.setSelected(false);
                    }
                }
                ArrayList<Integer> arrIdColumnLinked = getScrollViewColumnCurrent().getArrIdColumnLinked();
                if (arrIdColumnLinked != null && !arrIdColumnLinked.isEmpty()) {
                    for (int i = 0; i < arrIdColumnLinked.size(); i++) {
                        ScrollViewColumn scrollViewColumnLinked = (ScrollViewColumn) getScrollViewRowCurrent().findColumnById(arrIdColumnLinked.get(i));
                        if (scrollViewColumnLinked != null) {
                            scrollViewColumnLinked.getTextResultFirst().setLinked(false);
                            scrollViewColumnLinked.getTextResultFirst().setSelected(false);
                        }
                    }
                }
                // The list is cleared only after the loop above has unlinked each column it names.
                if (scrollRight != null) {
                    scrollRight.clearLinkedIds();
                }
            }
        }
    }

    /**
     * Re-entrancy guard: s.replace below fires afterTextChanged again, and the nested call must
     * not reformat or propagate a second time.
     */
    boolean formatting;

    @Override
    public void afterTextChanged(final Editable s) {
        if (getTypeResult() == 2) {
            // Only whole numbers without the decimal separator are regrouped, since stripping
            // non-digits from "1.5" would merge the fraction into "15". Example: "1,2345" strips
            // to "12345" and is re-formatted; a leading minus is put back.
            if (!TextUtils.isEmpty(s.toString()) && !s.toString().contains(NumberFormatHelper.getDecimalSeparator(getContext()))) {
                // In the nested call made by s.replace, this returns before the propagation step,
                // so propagation runs once, from the outer call.
                if (formatting) return;
                formatting = true;
                final String text = s.toString();
                try {
                    // Keeps digits only, for example "-1,234" becomes "1234"; the sign is restored
                    // below.
                    final String digits = text.replaceAll("[^\\d]", "");
                    if (!TextUtils.isEmpty(digits)) {
                        final double number = Double.parseDouble(digits);
                        s.replace(0, s.length(), (text.startsWith("-") ? "-" : "") + NumberFormatter.formatNumber(getContext(), number));
                    }
                    // The flag is reset on both the normal and the exception path, so one failed
                    // parse does not block later formatting.
                    formatting = false;
                } catch (Exception e) {
                    formatting = false;
                }
            }
            // Runs even for text that has a decimal separator. It propagates only when the row has
            // a selected column, this cell is selected, and its column holds more than one view.
            final ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
            if (scrollViewRow != null) {
                if (scrollViewRow.getPositionSelected() != -1 && isSelected() && getScrollViewColumnCurrent() != null && getScrollViewColumnCurrent().getCountView() > 1) {
                    scrollViewRow.propagateLinkedResult(scrollViewRow.getViewAt(scrollViewRow.getPositionSelected()));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    /**
     * Removes the last character; a result showing "0" or of type 1 removes
     * the view itself instead.
     */
    public void deleteLastChar() {
        // Unlinking happens first, while linked is still true, because clearLinkedColumns checks
        // that flag.
        clearLinkedColumns();

        // A "0" cell, or any type-1 cell, is removed outright rather than trimmed.
        if (getText().toString().equals("0") || getTypeResult() == 1) {

            FlowLayout flowLayout = (FlowLayout) getParent();
            flowLayout.removeView(this);
            ScrollViewColumn scrollViewColumn = (ScrollViewColumn) flowLayout.getParent();
            // Goes up two levels from the column, through its LinearLayout, to reach the row.
            ScrollViewRow scrollViewRow = (ScrollViewRow) ((LinearLayout) scrollViewColumn.getParent()).getParent();
            // The column goes away when it is empty, or when only two views remain and the last
            // one is a TextResult.
            if (scrollViewColumn.getCountView() == 0 || (scrollViewColumn.getCountView() == 2 && scrollViewColumn.getLastView() instanceof TextResult)) {
                scrollViewRow.removeColumn(scrollViewColumn);
                if (scrollViewRow.getPositionSelected() != -1 && scrollViewRow.getCountView() > 0) {
                    int idSelected = scrollViewRow.getPositionSelected();
                    // Moves the row selection one column left, for example from 3 to 2, and
                    // highlights the last view of that column.
                    scrollViewRow.setPositionSelected(idSelected - 1);
                    ScrollViewColumn scrollViewColumnSelected = scrollViewRow.getScrollViewColumnSelected();
                    if (scrollViewColumnSelected != null) {
                        View lastView = scrollViewColumnSelected.getViewAt(scrollViewColumnSelected.getCountView() - 1);
                        lastView.setSelected(true);
                    }
                    // Whatever column now sits at the old selected index loses the link and
                    // highlight on its first result.
                    ScrollViewColumn child = (ScrollViewColumn) scrollViewRow.getViewAt(idSelected);
                    if (child != null) {
                        View firstView = child.getViewAt(0);
                        if (firstView instanceof TextResult) {
                            ((TextResult) firstView).setLinked(false);
                            ((TextResult) firstView).setSelected(false);
                        }
                    }
                }
                return;
            }
            View lastView = scrollViewColumn.getLastView();
            if (lastView != null) {
                // A trailing TextEqual is deleted along with the cell, before the new last view is
                // selected.
                if (lastView instanceof TextEqual) {
                    ((TextEqual) lastView).deleteView();
                }
                scrollViewColumn.setPositionSelected(scrollViewColumn.getCountView() - 1);
                View newLastView = scrollViewColumn.getViewSelected();
                if (newLastView != null)
                    newLastView.setSelected(true);
            }


            return;
        }
        // An error message is blanked rather than trimmed, so it falls through to the "0" case
        // below.
        if (getText().toString().equals(getContext().getResources().getString(R.string.error))) {
            setText("");
        }
        setLinked(false);
        if (length() > 0)
            setText(getText().toString().subSequence(0, length() - 1));
        // Trimming "1" leaves "", which becomes "0". The next delete then removes the cell by the
        // branch above.
        if (length() == 0)
            setText("0");
    }

    public Drawable getDrawableBackground() {
        return drawableBackground;
    }

    public Drawable getDrawableBackgroundLinked() {
        return drawableBackgroundLinked;
    }

    public Drawable getDrawableSelected() {
        return drawableSelected;
    }

    public String getFont() {
        return font;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getTextViewColor() {
        return textViewColor;
    }

    public int getTextViewColorLink() {
        return textViewColorLink;
    }

    public int getTextViewColorLinkLast() {
        return textViewColorLinkLast;
    }

    public int getTextViewColorSelected() {
        return textViewColorSelected;
    }

    public int getTypeResult() {
        return typeResult;
    }

    /**
     * Whether this result is linked to a neighbouring column.
     */
    public boolean isLinked() {
        return linked;
    }

    @Override
    public void onClick(final View v) {
        // Clears the previous highlight in the row: the row's last text view when no column is
        // selected, otherwise the row's selected text view.
        ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
        if (scrollViewRow.getPositionSelected() == -1) {
            if (scrollViewRow.getLastTextView() != null) {
                scrollViewRow.getLastTextView().setSelected(false);
            }
        } else {
            if (scrollViewRow.getTextViewSelected() != null) {
                scrollViewRow.getTextViewSelected().setSelected(false);
            }
        }
        ViewGroup viewGroup = getLinearColumnCurrent();
        ScrollViewColumn scrollViewColumn = getScrollViewColumnCurrent();
        // Clears the previously selected child of this column before highlighting this cell.
        if (scrollViewColumn.getPositionSelected() == -1) {
            setSelected(true);
        } else {
            View lastChild = viewGroup.getChildAt(scrollViewColumn.getPositionSelected());
            if (lastChild != null)
                lastChild.setSelected(false);
            setSelected(true);
        }
        //set position selected
        scrollViewColumn.setPositionSelected(viewGroup.indexOfChild(v));
        scrollViewRow.setPositionSelected(scrollViewRow.indexOfColumn(scrollViewColumn));
    }

    @Override
    public boolean onLongClick(View v) {
        // Applies the same selection steps as a tap before the base long-press handling runs.
        selectView(v);
        return super.onLongClick(v);
    }

    private void selectView(View v) {

        ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
        if (scrollViewRow.getPositionSelected() == -1) {
            if (scrollViewRow.getLastTextView() != null) {
                scrollViewRow.getLastTextView().setSelected(false);
            }
        } else {
            if (scrollViewRow.getTextViewSelected() != null) {
                scrollViewRow.getTextViewSelected().setSelected(false);
            }
        }
        ViewGroup viewGroup = getLinearColumnCurrent();
        ScrollViewColumn scrollViewColumn = getScrollViewColumnCurrent();
        if (scrollViewColumn.getPositionSelected() == -1) {
            setSelected(true);
        } else {
            View lastChild = viewGroup.getChildAt(scrollViewColumn.getPositionSelected());
            if (lastChild != null)
                lastChild.setSelected(false);
            setSelected(true);
        }
        //set position selected
        scrollViewColumn.setPositionSelected(viewGroup.indexOfChild(v));
        scrollViewRow.setPositionSelected(scrollViewRow.indexOfColumn(scrollViewColumn));

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        super.onTextChanged(s, start, before, count);
    }

    public void setDrawableBackground(final Drawable drawableBackground) {
        this.drawableBackground = drawableBackground;
    }

    public void setDrawableBackgroundLinked(final Drawable drawableBackgroundLinked) {
        this.drawableBackgroundLinked = drawableBackgroundLinked;
    }

    public void setDrawableSelected(final Drawable drawableSelected) {
        this.drawableSelected = drawableSelected;
    }

    public void setFont(final String font) {
        this.font = font;
    }

    /**
     * Forces wrap_content for both width and height.
     */
    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        // The params object passed in is changed in place, so anyone else holding it also sees
        // wrap_content.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    public void setLinked(final boolean isLinked) {
        this.linked = isLinked;
    }

    public void setRawValue(final String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public void setSelected(final boolean selected) {
        // The base state is set first, so isSelected matches the look painted below.
        super.setSelected(selected);
        if (selected) {
            setBackgroundDrawable(getDrawableSelected());
            setTextColor(getTextViewColorSelected());
        } else {
            // When not selected there are three looks: linked type 1 keeps the normal background
            // with the link-last colour, any other linked cell uses the linked background and link
            // colour, and an unlinked cell gets a transparent background with the normal colour.
            if (isLinked()) {
                if (typeResult == 1) {
                    setBackgroundDrawable(getDrawableBackground());
                    setTextColor(getTextViewColorLinkLast());
                } else {
                    setBackgroundDrawable(getDrawableBackgroundLinked());
                    setTextColor(getTextViewColorLink());
                }
            } else {
                setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
                setTextColor(getTextViewColor());
            }

        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Every text change, including appends, deletes and pastes, plays the slide-in animation
        // when the "animation" preference is on; it defaults to off.
        if (BoolPrefsHelper.getBoolean(getContext(), "animation", false))
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_from_right));
    }

    public void setTextViewColor(final int textViewColor) {
        this.textViewColor = textViewColor;
    }

    public void setTextViewColorLink(final int textViewColorLink) {
        this.textViewColorLink = textViewColorLink;
    }

    public void setTextViewColorLinkLast(final int textViewColorLinkLast) {
        this.textViewColorLinkLast = textViewColorLinkLast;
    }

    public void setTextViewColorSelected(final int textViewColorSelected) {
        this.textViewColorSelected = textViewColorSelected;
    }

    public void setTypeResult(final int typeResult) {
        this.typeResult = typeResult;
    }

    /**
     * For type-2 results shows a popup with edit, copy and, when the clipboard
     * holds text, paste; other types fall back to the base popup.
     */
    @Override
    public void showActionPopup() {
        if (getTypeResult() == 2) {
            // The popup is dropped when it closes, so whether Paste is offered depends on the
            // clipboard at this long press.
            if (contextMenu == null) {
                // The action ids 1 (copy), 2 (paste) and 3 (edit) are the ones matched in
                // onContextMenuItemSelected; items appear in the order edit, copy, paste.
                ActionItem menuCopy = new ActionItem(1, R.drawable.ic_copy);
                String textPaste = ClipboardHelper.getInstance(getContext()).getText();
                ActionItem menuEdit = new ActionItem(3, R.drawable.ic_edit);
                ActionItem menuPaste = new ActionItem(2, R.drawable.ic_paste);
                contextMenu = new ActionPopup(getContext(), 0);
                contextMenu.addActionItem(menuEdit);
                contextMenu.addActionItem(menuCopy);
                try {
                    if (!TextUtils.isEmpty(textPaste))
                        contextMenu.addActionItem(menuPaste);
                } catch (Exception e) { }

                // Choices come back to this cell through onContextMenuItemSelected.
                contextMenu.setOnItemSelectedListener(this);
                contextMenu.setOnDismissListener(new ActionPopup.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        contextMenu = null;
                    }
                });
            }
            contextMenu.show(this);
        } else {
            super.showActionPopup();
        }
    }

    @Override
    public void onContextMenuItemSelected(final ActionItem item) {
        switch (item.getActionId()) {
            case 1:
                ClipboardHelper clipboard = ClipboardHelper.getInstance(getContext());
                // Copies getValue() rather than the displayed text.
                clipboard.copyText(getValue());
                break;
            case 2:
                // The clipboard is read again when Paste is chosen, so it uses whatever it holds
                // at that moment; an empty clipboard changes nothing.
                String text = ClipboardHelper.getInstance(getContext()).getText();
                if (!TextUtils.isEmpty(text)) {
                    setNewText(text);
                }
                break;
            case 3:
                showEditDialog();
                break;
            default:
                break;
        }
    }

    /**
     * set new text into textview, clearing any links first
     *
     * @param text the text
     */
    private void setNewText(String text) {
        // Links must be cleared while linked is still true, so the order of these two calls
        // matters. setText then runs the watcher, which regroups type-2 text and may propagate it.
        clearLinkedColumns();
        setLinked(false);
        setText(text);
    }

    private void showEditDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.editext_edit, null);
        final EditText editText = view.findViewById(R.id.editText);
        // Pre-fills the field with the current text and puts the cursor at its end.
        editText.setText(getText());
        editText.setSelection(editText.getText().length());
        final Dialog dialog = new AlertDialog.Builder(getContext())
            .setView(view)
            .setPositiveButton(getResources().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                String text = editText.getText().toString();
                // An empty entry is ignored, so OK with a blank field leaves the cell unchanged;
                // Cancel only closes the dialog.
                if (!TextUtils.isEmpty(text)) {
                    setNewText(text);
                }
            }
        }).setNegativeButton(getResources().getText(android.R.string.cancel), null).create();
        dialog.show();
        // Called after show(), so the dialog window exists. Clearing these flags lets the EditText
        // take focus, and the soft-input mode keeps the keyboard open.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }
}
