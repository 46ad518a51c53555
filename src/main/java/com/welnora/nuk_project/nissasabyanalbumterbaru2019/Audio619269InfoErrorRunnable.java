/*
 * Runs when a track-info request fails: clears the pending item and task, keeps only the item's
 * title and description with other details blank, and shows dialog 2.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio619269InfoErrorRunnable implements Runnable {
	
	final Audio619269 audio;
	
	final AudioItem item;
	
	Audio619269InfoErrorRunnable(Audio619269 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.pendingTrackInfoItem = null;
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
