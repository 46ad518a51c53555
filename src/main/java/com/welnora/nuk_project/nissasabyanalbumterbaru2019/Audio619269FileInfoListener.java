/*
 * Fills Audio619269's track-info fields for one AudioItem from a loaded TrackInfo, with empty
 * strings when it is null, then replaces dialog 3 with dialog 2.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio619269FileInfoListener implements TrackInfoListener {
	
	final Audio619269 audio;
	
	final AudioItem item;
	
	Audio619269FileInfoListener(Audio619269 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo ti) {
		audio.removeDialog(3);
		audio.pendingTrackInfoItem = null;
		audio.trackInfoTitle = item.title;
		if (ti != null) {
			audio.trackInfoArtist = ti.artist;
			audio.trackInfoAlbum = ti.album;
			audio.trackInfoYear = ti.year;
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.trackInfoScrollY = 0;
		// All fields are set before showDialog(2), so the dialog reads the finished values.
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
	}
}
