package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Runnable that shows the info dialog with only the item's title and description, all other fields
 * blanked.
 */
final class Audio619269$18 implements Runnable {
	
	final Audio619269 audio;
	
	final AudioItem item;
	
	Audio619269$18(Audio619269 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio619269.hideLoadingState(audio);
		// Here the view is prepared before the fields are filled, unlike the loaded-info callback,
		// which prepares it after updating.
		Audio619269.prepareTrackInfoView(audio);
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		Audio619269.updateTrackInfoView(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
