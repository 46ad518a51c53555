package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Callback for a track-info lookup started by Audio618478: it closes dialog 3, clears the pending
 * track and task, copies title and description from the item and artist, album and year from the
 * result, then shows dialog 2. When the result is null, those three fields are set to empty
 * strings.
 */
final class Audio618478FileInfoListener implements TrackInfoListener {
   final Audio618478 outer;
   final AudioItem item;

   Audio618478FileInfoListener(Audio618478 activity, AudioItem audioItem) {
      this.outer = activity;
      this.item = audioItem;
   }

   @Override
   public final void onTrackInfoLoaded(TrackInfo ti) {
      this.outer.removeDialog(3);
      this.outer.pendingTrackItem = null;
      this.outer.trackInfoTitle = this.item.title;
      if(ti != null) {
         this.outer.trackInfoArtist = ti.artist;
         this.outer.trackInfoAlbum = ti.album;
         this.outer.trackInfoYear = ti.year;
      } else {
         this.outer.trackInfoArtist = "";
         this.outer.trackInfoAlbum = "";
         this.outer.trackInfoYear = "";
      }

      // Cleared here because this lookup has no Shoutcast data.
      this.outer.trackInfoShoutcast = "";
      this.outer.trackInfoDescription = this.item.description;
      // Resets the scroll position so the new info starts at the top.
      this.outer.trackInfoScrollY = 0;
      this.outer.showingTrackInfo = true;
      this.outer.pendingTask = null;
      this.outer.showDialog(2);
   }
}
