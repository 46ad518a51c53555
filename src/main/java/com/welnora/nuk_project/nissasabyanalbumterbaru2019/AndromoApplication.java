/*
 * Keeps the application Context in a static field for code with no Context of its own, and lets
 * the analytics opt-out be toggled. getContext returns null, and Analytics.enable would receive
 * null, until onCreate has run.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

public class AndromoApplication extends AirBopApplication {
   private static Context context;
   private static Resources resources;

   public static Context getContext() {
      return context;
   }

   static void setAnalyticsOptOut(boolean optOut) {
      if(optOut) {
         Analytics.disable();
      } else {
         Analytics.enable(context);
      }

   }

   @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // MultiDex must be installed here, before onCreate runs and before any class from a
      // secondary dex file loads.
      MultiDex.install(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      resources = this.getResources();
      context = this.getApplicationContext();
      AppServices.init(this);
   }
}
