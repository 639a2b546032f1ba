/*
 * Reads and writes ints in the app's default preferences.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Int values in the default shared preferences.
 */
public class IntPrefs {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void put(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
