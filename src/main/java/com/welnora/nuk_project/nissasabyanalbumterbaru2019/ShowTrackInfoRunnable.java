package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * {@link Runnable} that shows the information dialog for a {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioItem}
 * without any downloaded metadata.
 */
final class ShowTrackInfoRunnable implements Runnable {

	/** The Audio619274 that shows the track information. */
	final Audio619274 owner;

	/** The {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioItem} whose information is shown. */
	final AudioItem item;

	/**
	 * @param enclosingInstance The {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274} that shows the track information.
	 * @param item			Track for which information is to be displayed.
	 */
	ShowTrackInfoRunnable(Audio619274 enclosingInstance, AudioItem item) {
		this.owner = enclosingInstance;
		this.item = item;
	}

	/**
	 * Replaces dialog 3 with dialog 2, filled with the track's data and empty metadata.
	 */
	@Override
	public final void run() {
		// Same steps as TrackInfoReadyListener with no tags, except the task is cleared before
		// the fields are filled.
		owner.removeDialog(3);
		owner.gettingTrackInfoItem = null;
		owner.infoTask = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		// Set only once every field is filled, so anything reading it sees a complete set.
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
