package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Same end state as the track-info listener when no result arrives: closes dialog 3, clears the
 * pending track and task, then shows dialog 2 with only the item's title and description and every
 * other info field empty.
 */
final class Audio618478InfoErrorRunnable implements Runnable {
   final Audio618478 outer;
   final AudioItem item;

   Audio618478InfoErrorRunnable(Audio618478 activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }

   @Override
   public final void run() {
      this.outer.removeDialog(3);
      this.outer.pendingTrackItem = null;
      this.outer.pendingTask = null;
      this.outer.trackInfoTitle = this.item.title;
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      this.outer.trackInfoScrollY = 0;
      this.outer.showingTrackInfo = true;
      this.outer.showDialog(2);
   }
}
