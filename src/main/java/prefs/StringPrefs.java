/*
 * Reads and writes strings in the app's default preferences.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values in the default shared preferences, the store PreferenceHelper and the settings
 * screens use.
 */
public class StringPrefs {

    public static String getString(Context context, String key, String defaultValue) {
        // The default comes back only when the key is absent, not when the stored value is empty.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
