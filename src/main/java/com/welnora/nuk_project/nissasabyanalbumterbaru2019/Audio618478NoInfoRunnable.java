package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be retrieved; it does not
 * touch the activity's pending state or info fields.
 */
final class Audio618478NoInfoRunnable implements Runnable {
   final Audio618478 outer;

   Audio618478NoInfoRunnable(Audio618478 activity) {
      this.outer = activity;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
