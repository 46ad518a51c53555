/*
 * Stand-in for the start-up of the app-wide services (ads, analytics, push), which are not rebuilt
 * here: it only keeps the application it was started with.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Application;

public class AppServices {
    static Application application;

    public static void init(Application app) {
        application = app;
    }
}
