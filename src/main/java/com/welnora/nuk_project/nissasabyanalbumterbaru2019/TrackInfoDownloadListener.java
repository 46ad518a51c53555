package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Receives the result of downloading information about a particular
 * {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.AudioItem}.
 */
final class TrackInfoDownloadListener implements ShoutcastInfoDownloader.DownloadListener {

	/** The Audio619274 that receives the downloaded information. */
	final Audio619274 owner;

	/**
	 * Track for which information is being downloaded.
	 */
	final AudioItem item;

	/**
	 * @param enclosingInstance The {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274} that receives the information.
	 * @param item              Track for which information is being downloaded.
	 */
	TrackInfoDownloadListener(Audio619274 enclosingInstance, AudioItem item) {
		// Both references are held until the download reports back, keeping the owner reachable
		// meanwhile.
		this.owner = enclosingInstance;
		this.item = item;
	}

	/**
	 * Hands the downloaded information to the owner.
	 */
	@Override
	public final void onShoutcastInfo(ShoutcastInfo response) {
		owner.showTrackInfo(item, response);
	}

	/**
	 * Keeps the given string in the owner when the download ended with error code -3 or -1.
	 *
	 * @param errorCode    the error code.
	 */
	@Override
	public final void onBadResponse(String url, int errorCode) {
		// Only codes -3 and -1 record the url on the owner; other error codes are ignored.
		if ((errorCode == ShoutcastInfoDownloader.ERROR_STATUS) ||
				(errorCode == ShoutcastInfoDownloader.NO_STATUS_LINE)) {
			owner.lastBadHtml = url;
		}
	}
}
