/*
 * Stand-in for the push-messaging service's Application base class, which is not rebuilt here:
 * a plain Application.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Application;

public class AirBopApplication extends Application {
}
