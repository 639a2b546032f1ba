/*
 * Reads a boolean from the app's default preferences; the default is returned when the key is
 * absent.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean values in the default shared preferences.
 */
public class BoolPrefsHelper {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
