/*
 * Reports whether the activity holds a permission. Below API level 22 it returns true without
 * checking; otherwise it asks ContextCompat for the granted state.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public abstract class PermissionHelper {
    public static boolean hasPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < 22) {
            return true;
        } else {
            int result = ContextCompat.checkSelfPermission(activity, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }
}
