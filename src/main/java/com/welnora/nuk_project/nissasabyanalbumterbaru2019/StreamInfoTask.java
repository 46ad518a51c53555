/*
 * Runs ShoutcastInfoDownloader.download off the main thread, then reports on the main thread. On
 * success the listener gets the info; on failure it gets the stream URL and the downloader's
 * negative code.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** Reads the status of a live stream's server (its URL is the parameter). */
public class StreamInfoTask extends TrackInfoTask<String, ShoutcastInfo> {
    private final ShoutcastInfoDownloader.DownloadListener listener;
    /**
     * Both fields are set in doInBackground and read in onPostExecute, which AsyncTask runs
     * afterwards on the main thread.
     */
    private String streamUrl;
    private int failure;

    public StreamInfoTask(ShoutcastInfoDownloader.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastInfo doInBackground(String... urls) {
        streamUrl = urls[0];
        try {
            return ShoutcastInfoDownloader.download(streamUrl);
        } catch (ShoutcastInfoDownloader.BadResponseException e) {
            // Returning null makes onPostExecute report this code.
            failure = e.code;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        if (info != null) {
            listener.onShoutcastInfo(info);
        } else {
            listener.onBadResponse(streamUrl, failure);
        }
    }
}
