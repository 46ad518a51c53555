package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Shows the information dialog of a track once its {@link TrackMetadata} is available.
 */
final class TrackInfoReadyListener implements TrackMetadataListener {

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
	public final void onMetadataReady(TrackMetadata result) {
		// Dialog 3 is removed rather than dismissed so it is built anew when shown again.
		owner.removeDialog(3);
		Audio619274.access$5300(owner);
		owner.trackTitle = item.title;
		// Null metadata still shows the dialog, with empty strings instead of genre and rates.
		if (result != null) {
			owner.trackGenre = result.genre;
			owner.trackBitRate = result.bitRate;
			owner.trackSampleRate = result.sampleRate;
		}
		else {
			owner.trackGenre = "";
			owner.trackBitRate = "";
			owner.trackSampleRate = "";
		}
		owner.trackDescription = "";
		owner.trackLocation = item.location;
		Audio619274.access$5100(owner);
		// Set after all track fields are filled, before dialog 2 is shown.
		owner.trackInfoReady = true;
		Audio619274.access$5500(owner);
		owner.showDialog(2);
	}
}
