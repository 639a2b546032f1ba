/*
 * Inflates content_dialog into a themed dialog. Callers set the title, swap in a body view and
 * attach listeners to the two buttons, which do nothing until a listener is set.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

/**
 * A dialog with a title, a custom view and OK/Cancel buttons. The buttons do not close it and
 * neither does Back or a touch outside: it closes only when a button listener dismisses it.
 */
public class ContentDialog extends Dialog {

    private final TextView titleText;
    private final FrameLayout contentLayout;
    private final Button okButton;
    private final Button cancelButton;

    public ContentDialog(Context context, int theme) {
        super(context, theme);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_dialog);
        setCancelable(false);
        titleText = findViewById(R.id.textContentDialogTitle);
        contentLayout = findViewById(R.id.frameContentDialog);
        okButton = findViewById(R.id.btnContentDialogOk);
        cancelButton = findViewById(R.id.btnContentDialogCancel);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setCustomView(View view) {
        // Clears the previous body so that a second call replaces it rather than stacking; the
        // view passed in must not already have a parent.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
