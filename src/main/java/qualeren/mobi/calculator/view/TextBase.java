/*
 * Base text view for one entry in a row-and-column calculator layout. It applies the font, style
 * and size chosen in string preferences, and finds its place by walking up its parents:
 * FlowLayout, then ScrollViewColumn, then LinearLayout, then ScrollViewRow. When its size changes,
 * it posts a smooth scroll of the row to the column holding the selection, or to its own column
 * when the row has none selected. A long press, where registered, opens a popup whose item ids 1
 * to 3 (copy, paste, edit) are handled by onContextMenuItemSelected. Instance state is wrapped in
 * a Bundle under one key.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import mobi.qualeren.calculator.plus.R;

import popup.ActionItem;
import popup.ActionPopup;
import prefs.StringPrefs;
import app.util.ClipboardHelper;
import app.util.FontHelper;

public class TextBase extends AppCompatTextView implements View.OnLongClickListener, ActionPopup.ContextMenuListener {
    public ActionPopup contextMenu;
    /**
     * Read once per instance, before any constructor body runs, so setFontText and setFontSize can
     * use it. The stored preference string must parse as an integer, or construction throws
     * NumberFormatException.
     */
    private int fontIndex = Integer.parseInt(StringPrefs.getString(getContext(), "font", "0"));
    /**
     * Used as an index into FontHelper.numberTextSizes, so it must be within that list's range.
     */
    private int fontSizeIndex = Integer.parseInt(StringPrefs.getString(getContext(), "fontSize", "1"));
    /**
     * Optional value that getValue returns instead of the shown text; null or empty means the text
     * is used.
     */
    private String value = null;

    public TextBase(Context context) {
        super(context);
        setFontText(context);
        setFontSize(context);
    }

    public TextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontText(context);
        setFontSize(context);
    }

    /**
     * Only this constructor registers the long-click listener, and only when isLongClickEnabled
     * returns true; subclasses may override that hook, and the shorter constructors leave long
     * clicks unset.
     */
    public TextBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFontText(context);
        setFontSize(context);
        if (isLongClickEnabled()) {
            setOnLongClickListener(this);
        }
    }

    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Left and top are read now, and the scroll is posted so it runs after the current layout
        // pass rather than inside it.
        super.onSizeChanged(w, h, oldw, oldh);
        final ScrollViewRow scrollViewRow = getScrollViewRowCurrent();
        if (scrollViewRow == null) {
            return;
        }
        // With a selected column, the row scrolls to that column; otherwise it scrolls to the
        // column holding this view.
        if (scrollViewRow.getPositionSelected() != -1) {
            ScrollViewColumn scrollViewColumn = (ScrollViewColumn) scrollViewRow.getViewAt(scrollViewRow.getPositionSelected());
            View view = scrollViewColumn.getViewAt(scrollViewColumn.getPositionSelected());
            final int left = scrollViewColumn.getLeft();
            final int top = scrollViewColumn.getTop();
            scrollViewRow.post(new Runnable() {
                @Override
                public void run() {
                    scrollViewRow.smoothScrollTo(left, top);
                }
            });

            if (view != null) {
                scrollViewColumn.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        } else {
            final View view = getScrollViewColumnCurrent();
            final int left = view.getLeft();
            final int top = view.getTop();
            scrollViewRow.post(new Runnable() {
                @Override
                public void run() {
                    scrollViewRow.smoothScrollTo(left, top);
                }
            });
            view.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    public void setFontText(Context context) {
        // The typeface comes from the index read at construction, while the style is read fresh
        // from the fontStyle preference on each call and mapped by FontHelper.
        setTypeface(ButtonCalc.loadTypeface(getContext(), fontIndex), FontHelper.mapFontIndex(context, Integer.parseInt(StringPrefs.getString(getContext(), "fontStyle", "0"))));
    }

    public void setFontSize(Context context) {
        // The pixel size is taken straight from the dimension resource, so no further unit
        // conversion applies.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(FontHelper.numberTextSizes.get(fontSizeIndex)));
    }

    /**
     * Climbs the parent chain through getLinearRowCurrent; a null from any lower step passes
     * through the casts, so a detached view yields null.
     */
    public ScrollViewRow getScrollViewRowCurrent() {
        LinearLayout linearRow = getLinearRowCurrent();
        if (linearRow != null) {
            return (ScrollViewRow) linearRow.getParent();
        }
        return null;
    }

    public ScrollViewColumn getScrollViewColumnCurrent() {
        FlowLayout linearColumn = getLinearColumnCurrent();
        if (linearColumn != null) {
            return (ScrollViewColumn) getLinearColumnCurrent().getParent();
        }
        return null;
    }

    public LinearLayout getLinearRowCurrent() {
        ScrollViewColumn scrollViewColumn = getScrollViewColumnCurrent();
        if (scrollViewColumn != null) {
            return (LinearLayout) getScrollViewColumnCurrent().getParent();
        }
        return null;
    }

    /**
     * The parent must be a FlowLayout; a detached view yields null.
     */
    public FlowLayout getLinearColumnCurrent() {
        return (FlowLayout) getParent();
    }

    /**
     * Index of this view's column within the row's LinearLayout, or -1 when detached.
     */
    public int getPositionSelectedRow() {
        if (getLinearRowCurrent() != null) {
            if (getScrollViewColumnCurrent() != null) {
                return getLinearRowCurrent().indexOfChild(getScrollViewColumnCurrent());
            }
        }
        return -1;
    }

    /**
     * Index of this view among its FlowLayout siblings, or -1 when detached.
     */
    public int getPositionText() {
        if (getLinearColumnCurrent() != null) {
            return getLinearColumnCurrent().indexOfChild(this);
        }
        return -1;
    }

    /**
     * Example: after setValue("12.5"), copy gets "12.5" whatever the view shows; after
     * setValue(null) or setValue(""), the shown text is returned.
     */
    public String getValue() {
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else
            return getText().toString();
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean onLongClick(View v) {
        showActionPopup();
        // Returning false reports the long click as not consumed.
        return false;
    }

    public void showActionPopup() {
        // The popup is built once with a single copy item (id 1) and reused on later long presses.
        if (contextMenu == null) {
            ActionItem copyItem = new ActionItem(1, R.drawable.ic_copy);
            contextMenu = new ActionPopup(getContext(), 0);
            contextMenu.addActionItem(copyItem);
            contextMenu.setOnItemSelectedListener(this);
        }
        contextMenu.show(this);
    }

    @Override
    public void onContextMenuItemSelected(ActionItem item) {
        // Ids 2 and 3 are not added by this class's popup but are handled for popups that include
        // them.
        switch (item.getActionId()) {
            case 1: // copy
                // Copies getValue, so a stored value wins over the displayed text.
                ClipboardHelper.getInstance(getContext()).copyText(getValue());
                break;
            case 2: // paste
                String clipText = ClipboardHelper.getInstance(getContext()).getText();
                // An empty clipboard leaves the text unchanged.
                if (!TextUtils.isEmpty(clipText)) {
                    setText(clipText);
                }
                break;
            case 3: // edit
                showEditDialog();
                break;
        }
    }

    private void showEditDialog() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated without a parent, since the dialog supplies the container.
        View promptsView = li.inflate(R.layout.editext_edit, null);

        final EditText editText = promptsView.findViewById(R.id.editText);
        editText.setText(getText());
        // The caret is placed at the end of the prefilled text.
        editText.setSelection(editText.getText().length());

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(promptsView)
                .setPositiveButton(
                        getResources().getText(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = editText.getText().toString();
                                // An empty entry is ignored, so the dialog cannot clear the text.
                                if (!TextUtils.isEmpty(value)) {
                                    setText(value);
                                }
                            }
                        }
                )
                .setNegativeButton(
                        getResources().getText(android.R.string.cancel),
                        null
                )
                .create();
        alertDialog.show();
        // These window changes come after show(), once the dialog window exists. Clearing the two
        // flags lets the EditText take keyboard focus, and the soft input mode opens the keyboard
        // at once.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The superclass state is wrapped under "saved_state"; the value field is not saved.
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_state", superState);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle written by onSaveInstanceState; any other state goes to the
        // superclass as is.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("saved_state");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
