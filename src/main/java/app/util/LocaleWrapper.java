/*
 * Applies the app's chosen language to a context before its resources are read; BaseActivity calls
 * it from attachBaseContext.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose configuration carries the locale of the "language" setting, and makes
 * that locale the default one.
 */
public class LocaleWrapper {

    /**
     * Returns null while LocaleHelper is not initialised; callers then use the plain context.
     */
    public static Context wrap(Context context) {
        LocaleHelper localeHelper = LocaleHelper.getInstance();
        if (localeHelper == null) {
            return null;
        }
        Locale locale = localeHelper.getLocale();
        // Changes the default for the whole process, not only for this context.
        Locale.setDefault(locale);
        // A copy is edited so that the source context's configuration stays as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
