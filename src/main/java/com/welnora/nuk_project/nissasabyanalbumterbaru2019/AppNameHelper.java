package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;

/** The app's name, for texts that speak of the app. */
public class AppNameHelper {

    /** The string resource of the app's name. */
    public static int getAppNameResId(Context context) {
        return R.string.app_name;
    }

    /**
     * Reads whichever string resource is given, normally the one from getAppNameResId.
     */
    public static String getAppName(Context context, int resId) {
        return context.getString(resId);
    }
}
