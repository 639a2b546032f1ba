/*
 * Reads and writes longs in the app's default preferences.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Long values in the default shared preferences.
 */
public class LongPrefs {

    public static long getLong(Context context, String key, long defaultValue) {
        // A key stored with another type makes getLong throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        // Saved without blocking: apply writes to disk later.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
