/*
 * Builds a popup of icon buttons. The constructor wraps an empty LinearLayout in a focusable
 * PopupWindow, addActionItem appends one button per item in call order, and show drops the popup
 * below an anchor. Listeners are read when events fire, so they may be set before or after items
 * are added. Every way the window closes, whether by a tap, an outside touch or Back, reaches the
 * dismiss listener.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A row (orientation 0, LinearLayout.HORIZONTAL) or column of icon buttons in a popup window
 * shown at an anchor view. A tap passes the item to the listener and closes the popup.
 */
public class ActionPopup {

    public interface ContextMenuListener {
        void onContextMenuItemSelected(ActionItem item);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout itemLayout;
    private final PopupWindow window;
    private ContextMenuListener itemSelectedListener;
    private OnDismissListener dismissListener;

    public ActionPopup(Context context, int orientation) {
        this.context = context;
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(orientation);
        // The last argument makes the window focusable, so it takes key events while shown.
        window = new PopupWindow(itemLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that the window handles outside touches and Back by dismissing.
        window.setBackgroundDrawable(new ColorDrawable(0xFF424242));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addActionItem(final ActionItem item) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(item.getIcon());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectedListener != null) {
                    // The listener runs before dismiss, so it sees the popup still open; the
                    // dismiss listener fires after it.
                    itemSelectedListener.onContextMenuItemSelected(item);
                }
                window.dismiss();
            }
        });
        itemLayout.addView(button);
    }

    public void setOnItemSelectedListener(ContextMenuListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Shows the popup just below the anchor.
     */
    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
