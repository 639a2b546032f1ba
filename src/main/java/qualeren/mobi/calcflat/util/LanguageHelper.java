/*
 * A static helper that sets the locale LocaleHelper reports on a context's resource configuration,
 * so resources resolved from that context afterwards follow the "language" setting.
 */
package qualeren.mobi.calcflat.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.util.LocaleHelper;

public class LanguageHelper {

    /**
     * Puts the locale of the "language" setting into the given context's resources.
     */
    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(LocaleHelper.getInstance().getLocale());
        // The locale goes onto the configuration read from these same resources, and
        // updateConfiguration applies it with the display metrics left unchanged.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
