package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Shoutcast download callback for one item: success shows track info, a failure shows it without
 * the server's figures, and some failures keep the stream's URL on the activity.
 */
final class Audio619269StreamInfoListener implements ShoutcastInfoDownloader.DownloadListener {
	
	final Audio619269 audio;
	
	final AudioItem item;
	
	Audio619269StreamInfoListener(Audio619269 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onShoutcastInfo(ShoutcastInfo si) {
		// The item bound at construction goes with the info, so the dialog shows the item this
		// download was started for.
		audio.showTrackInfoFor(item, si);
	}
	
	@Override
	public final void onBadResponse(String streamUrl, int responseCode) {
		// Only codes -3 and -1 keep the stream's URL; every failure shows the info without the server's figures.
		if (responseCode == ShoutcastInfoDownloader.ERROR_STATUS || responseCode == ShoutcastInfoDownloader.NO_STATUS_LINE) {
			audio.lastBadHtml = streamUrl;
		}
		audio.showTrackInfoFor(item, ShoutcastInfo.empty());
	}
}
