/*
 * Process-wide setup. Before any component starts, it initialises the preference and locale
 * helpers and attaches a locale-wrapped base context. onCreate then runs one-time preference
 * migrations, each guarded by its own boolean flag so it runs once per install. On configuration
 * changes it resets the locale helper when the default locale object changes, and posts a
 * ScreenSizeEvent on the default EventBus when the screen's real size changes.
 */
package qualeren.mobi.calcflat;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import event.ScreenSizeEvent;

import app.util.LocaleHelper;
import app.util.LocaleWrapper;
import app.util.NumberFormatHelper;
import app.util.PreferenceHelper;

public class CalcFlatApplication extends Application {
    /**
     * Public and static, so any code can read the default locale last seen by this class.
     */
    public static Locale currentLocale;
    private static Context appContext;
    /**
     * Both sides start at 0, so the first configuration change that reads a real size always posts
     * a ScreenSizeEvent.
     */
    private int shorterSide;
    private int longerSide;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so PreferenceHelper is initialised here, ahead
        // of the getInstance calls in onCreate. On an exception, the raw base is attached instead.
        try {
            currentLocale = Locale.getDefault();
            PreferenceHelper.init(base);
            LocaleHelper.initialize(base);
            Context localeWrapper = LocaleWrapper.wrap(base);
            if (localeWrapper != null) {
                super.attachBaseContext(localeWrapper);
            } else {
                super.attachBaseContext(base);
            }
            appContext = this;
        } catch (Exception e) {
            e.printStackTrace();
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This is a reference comparison. A different Locale instance with equal content still
        // counts as a change and triggers the reset.
        if (Locale.getDefault() != currentLocale) {
            currentLocale = Locale.getDefault();
            LocaleHelper.getInstance().reset();
        }
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            int height = realSize.y;
            int width = realSize.x;
            int shorterSide;
            int longerSide;
            // Sides are sorted so that rotation alone gives the same pair. Example: 1080x2340 in
            // portrait and 2340x1080 in landscape both give shorter 1080 and longer 2340, so no
            // event is posted.
            if (height > width) {
                shorterSide = width;
                longerSide = height;
            } else {
                longerSide = width;
                shorterSide = height;
            }
            if ((longerSide != this.longerSide) || (shorterSide != this.shorterSide)) {
                this.shorterSide = shorterSide;
                this.longerSide = longerSide;
                EventBus.getDefault().post(new ScreenSizeEvent());
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once: the stored rounding value is forced to "10", then the flag blocks any later
        // overwrite.
        if (!PreferenceHelper.getInstance().getBoolean("resetPlaces", false)) {
            PreferenceHelper.getInstance().putString("roundUp", "10");
            PreferenceHelper.getInstance().putBoolean("resetPlaces", true);
        }
        if (!PreferenceHelper.getInstance().getBoolean("initDecimalSeparatorNEW", false)) {
            // An already stored decimal separator is kept, and only the thousand separator is
            // derived from the locale. Otherwise both separators are derived.
            if (PreferenceHelper.getInstance().contains("decimalSeparator")) {
                NumberFormatHelper.saveThousandSeparator(this, LocaleHelper.getInstance().getLocale());
            } else {
                NumberFormatHelper.saveDecimalAndThousandSeparators(this, LocaleHelper.getInstance().getLocale());
            }
            PreferenceHelper.getInstance().putBoolean("initDecimalSeparatorNEW", true);
            // The old flag key is removed once the new one is set, so only
            // "initDecimalSeparatorNEW" decides whether this block runs.
            PreferenceHelper.getInstance().remove("initDecimalSeparator");
        }

        if (!PreferenceHelper.getInstance().getBoolean("restHistory", false)) {
            // Runs once: the "key_pref_content" preference is overwritten with an empty string.
            PreferenceHelper.getInstance().putBoolean("restHistory", true);
            PreferenceHelper.getInstance().putString("key_pref_content", "");
        }
    }
}
