/*
 * Stand-in for the support library's ActivityCompat (not served by any registry here): forwards to
 * the framework Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
