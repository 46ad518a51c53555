package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.widget.Toast;

/**
 * {@link Runnable} that tells the user that the information for a track cannot be retrieved.
 */
final class UnableToGetTrackInfoRunnable implements Runnable {

	/** The Audio619274 in which the message is shown. */
	final Audio619274 owner;

	/**
	 * @param enclosingInstance The {@link com.welnora.nuk_project.nissasabyanalbumterbaru2019.Audio619274} in which the message is shown.
	 */
	UnableToGetTrackInfoRunnable(Audio619274 enclosingInstance) {
		this.owner = enclosingInstance;
	}

	@Override
	public final void run() {
		// Dialog 3 is taken down before the message so it does not stay open after the failure.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
