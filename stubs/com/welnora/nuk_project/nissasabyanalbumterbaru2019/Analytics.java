/*
 * Stand-in for the analytics service, which is not rebuilt here: it only keeps whether analytics
 * is on. Nothing is collected or sent.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;

public class Analytics {
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable(Context context) {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }
}
