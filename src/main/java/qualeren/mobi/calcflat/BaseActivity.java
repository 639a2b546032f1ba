/*
 * The base for the app's screens: subclasses name a layout, and every screen's resources follow
 * the stored language because attachBaseContext runs before onCreate.
 */
package qualeren.mobi.calcflat;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LocaleWrapper;

/**
 * Sets the layout named by getLayoutId and shows the screen in the locale of the "language"
 * setting.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate; null before that.
     */
    protected Context context;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Subclasses can find their views only after this super call.
        setContentView(getLayoutId());
    }

    @Override
    protected void attachBaseContext(Context context) {
        // A null from the wrapper falls back to the unwrapped context.
        Context localeAwareContext = LocaleWrapper.wrap(context);
        if (localeAwareContext != null) {
            super.attachBaseContext(localeAwareContext);
        } else {
            super.attachBaseContext(context);
        }
    }
}
