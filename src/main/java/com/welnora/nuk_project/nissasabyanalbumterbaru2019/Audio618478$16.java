package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Listens for a shoutcast download for one item and forwards success to the activity.
 */
final class Audio618478$16 implements ShoutcastInfoDownloader.DownloadListener {
   final Audio618478 outer;
   final AudioItem item;

   Audio618478$16(Audio618478 activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }

   @Override
   public final void onShoutcastInfo(ShoutcastInfo si) {
      this.outer.showTrackInfo(this.item, si);
   }

   @Override
   public final void onBadResponse(String message, int code) {
      // Only codes -3 and -1 keep the message, as lastBadHtml; other errors are dropped.
      if(code == -3 || code == -1) {
         this.outer.lastBadHtml = message;
      }

   }
}
