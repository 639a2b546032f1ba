/*
 * Reads and writes plain text on the system clipboard through one shared instance. Its
 * ClipboardManager is fetched once, from the context given to the first getInstance call.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
    private static ClipboardHelper instance;
    private ClipboardManager clipboardManager;

    public ClipboardHelper(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardHelper(context);
        }
        return instance;
    }

    /**
     * Returns the first clip item's text, or null when any step fails. Examples are an empty
     * clipboard, a clip with no items, or an item without text.
     */
    public String getText() {
        try {
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            return item.getText().toString();
        } catch (Exception e) {
        }
        return null;
    }

    public void copyText(String text) {
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clipData);
    }
}
