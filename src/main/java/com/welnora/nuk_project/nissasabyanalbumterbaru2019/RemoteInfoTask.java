package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import java.util.HashMap;

/** Reads the tags of a track on a server (its URL is the parameter). */
public class RemoteInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoListener listener;

    public RemoteInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        // Only the first URL is read, sent with no extra headers; calling with no URL throws
        // ArrayIndexOutOfBoundsException.
        return readTags(retriever -> retriever.setDataSource(urls[0], new HashMap<String, String>()));
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfoLoaded(info);
    }
}
