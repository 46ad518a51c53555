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
		// Same steps as TrackInfoReadyListener with no metadata, except access$5500 runs before
		// the fields are filled.
		owner.removeDialog(3);
		Audio619274.access$5300(owner);
		Audio619274.access$5500(owner);
		owner.trackTitle = item.title;
		owner.trackGenre = "";
		owner.trackBitRate = "";
		owner.trackSampleRate = "";
		owner.trackDescription = "";
		owner.trackLocation = item.location;
		Audio619274.access$5100(owner);
		// Set only once every field is filled, so anything reading it sees a complete set.
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
