/*
 * Dismisses dialog 3 and shows a long toast; Audio619269's track-info fields and pending item stay
 * untouched.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.widget.Toast;

final class Audio619269NoInfoRunnable implements Runnable {
	
	final Audio619269 audio;
	
	Audio619269NoInfoRunnable(Audio619269 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(
				audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG
		).show();
	}
}
