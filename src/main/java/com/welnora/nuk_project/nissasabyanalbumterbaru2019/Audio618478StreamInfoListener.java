/*
 * Forwards one item's Shoutcast download result to its Audio618478 screen. Success shows the track
 * info; a failure shows nothing and may record the stream's URL.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio618478StreamInfoListener implements ShoutcastInfoDownloader.DownloadListener {
   final Audio618478 outer;
   final AudioItem item;

   Audio618478StreamInfoListener(Audio618478 activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }

   @Override
   public final void onShoutcastInfo(ShoutcastInfo si) {
      // The item is the one given at construction, so the info is shown against the track it was
      // requested for.
      this.outer.showTrackInfo(this.item, si);
   }

   @Override
   public final void onBadResponse(String streamUrl, int code) {
      // Only codes -3 and -1 keep the stream's URL, as lastBadHtml; other errors are dropped.
      if(code == ShoutcastInfoDownloader.ERROR_STATUS || code == ShoutcastInfoDownloader.NO_STATUS_LINE) {
         this.outer.lastBadHtml = streamUrl;
      }

   }
}
