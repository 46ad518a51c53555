package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Shoutcast download callback for one item: success shows track info, a failure shows it without
 * the server's figures, and some failures keep the returned HTML on the activity.
 */
final class Audio619269$16 implements ShoutcastInfoDownloader.DownloadListener {
	
	final Audio619269 audio;
	
	final AudioItem item;
	
	Audio619269$16(Audio619269 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onShoutcastInfo(ShoutcastInfo si) {
		audio.showTrackInfoFor(item, si);
	}
	
	@Override
	public final void onBadResponse(String html, int responseCode) {
		// Only codes -3 and -1 keep the HTML; every failure shows the info without the server's figures.
		if (responseCode == -3 || responseCode == -1) {
			audio.lastBadHtml = html;
		}
		audio.showTrackInfoFor(item, ShoutcastInfo.empty());
	}
}
