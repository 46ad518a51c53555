package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class NavigationUtils {

    /** The app's versionName, or "" when the package manager does not know the app. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Starts the activity of the app with that (full) class name; one that does not exist is logged, not thrown. */
    public static void safelyStartActivity(Activity activity, String className) {
        try {
            activity.startActivity(new Intent().setClassName(activity, className));
        } catch (ActivityNotFoundException e) {
            Log.e("NavigationUtils", "No activity " + className, e);
        }
    }
}
