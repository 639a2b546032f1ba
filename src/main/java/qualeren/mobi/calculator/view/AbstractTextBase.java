/*
 * Abstract view that adds nothing of its own to TextBase; each of its three constructors passes
 * its arguments straight to the matching TextBase constructor.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lớp cơ sở trừu tượng cho những Text
 *
 */

public abstract class AbstractTextBase extends TextBase {
    public AbstractTextBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractTextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractTextBase(Context context) {
        super(context);
    }
}
