package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Shows the information dialog of a track once its {@link TrackInfo} is read.
 */
final class TrackInfoReadyListener implements TrackInfoListener {

	/** The Audio619274 that shows the track information. */
	private final Audio619274 owner;

	/**
	 * Track for which information has been downloaded.
	 */
	private final AudioItem item;

	/**
	 * @param enclosingInstance The {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274} that shows the track information.
	 * @param item              Track for which information has been downloaded.
	 */
	TrackInfoReadyListener(Audio619274 enclosingInstance, AudioItem item) {
		this.owner = enclosingInstance;
		this.item = item;
	}

	/**
	 * Copies the track's data and the given metadata, if any, into the owner,
	 * then replaces dialog 3 with dialog 2.
	 */
	@Override
	public final void onTrackInfoLoaded(TrackInfo result) {
		// Dialog 3 is removed rather than dismissed so it is built anew when shown again.
		owner.removeDialog(3);
		owner.gettingTrackInfoItem = null;
		owner.trackInfoTitle = item.title;
		// Null tags still show the dialog, with empty artist, album and year.
		if (result != null) {
			owner.trackInfoArtist = result.artist;
			owner.trackInfoAlbum = result.album;
			owner.trackInfoYear = result.year;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		// Set after all track fields are filled, before dialog 2 is shown.
		owner.showingTrackInfo = true;
		owner.infoTask = null;
		owner.showDialog(2);
	}
}
