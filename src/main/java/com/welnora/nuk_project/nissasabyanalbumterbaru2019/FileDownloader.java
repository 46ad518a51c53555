/*
 * Downloads files one request at a time on the IntentService worker thread. Each request's details
 * arrive as intent extras. Progress is reported through local broadcasts: DOWNLOADING, PROGRESS,
 * DOWNLOADED, ERROR and CANCELLED, each carrying the request's extras. Cancel intents are handled
 * first in onStartCommand on the main thread. There they either flag the running download through
 * the volatile cancelled fields, or record the uri in cancelledUris so onHandleIntent skips that
 * request when it comes up. fromUri, timestamp and progressListener are the running download's
 * state, written by the worker and read by onStartCommand to decide what a cancel applies to.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader extends IntentService {

    /**
     * Volatile because the worker thread writes these in onHandleIntent while onStartCommand and
     * onDestroy read or set them on the main thread.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    private volatile boolean cancelled;
    /** Cancel timestamps of queued downloads that a CANCEL reached before they started, by uri. */
    private final Map<String, Long> cancelledUris = new ConcurrentHashMap<>();
    /**
     * Replaced for each download in downloadFile, so a cancel can reach the listener of whatever
     * is running now.
     */
    volatile DownloadProgressListener progressListener;
    LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean overwrite, Intent originalIntent) {
        if (fromUri != null && toPath != null) {
            File targetFile = new File(toPath);

            if (targetFile.isDirectory()) {
                // When toPath is a directory, a file name is guessed from the source URL and
                // appended; failure throws rather than returning null.
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null)
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                targetFile = new File(targetFile, filename);
            }

            // With overwrite false an existing file is returned as if downloaded, and no
            // DOWNLOADING broadcast is sent.
            if (!overwrite && targetFile.exists()) {
                return targetFile;
            }

            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally frees the lock
                    // however many acquires happened.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }
                String filePath = targetFile.getAbsolutePath();

                // Send download started broadcast
                Intent downloadIntent = new Intent();
                downloadIntent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.DOWNLOADING");
                downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null)
                    downloadIntent.putExtras(originalIntent.getExtras());
                downloadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", fromUri);
                downloadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH", filePath);
                broadcastManager.sendBroadcast(downloadIntent);

                // Start download
                progressListener = new DownloadProgressListener(fromUri, new Intent(originalIntent));
                DownloadManager.download(fromUri, targetFile, acceptHeader, unacceptableMimeTypes, progressListener);
                return targetFile;
            } catch (IOException e) {
                e.printStackTrace();
                sendErrorBroadcast(fromUri, e.getMessage(), originalIntent);
            } finally {
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
            }
        }
        return null;
    }

    private void sendCancelledBroadcast(String fromUri, Intent originalIntent) {
        Intent cancelBroadcast = new Intent();
        cancelBroadcast.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.CANCELLED");
        cancelBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null)
            cancelBroadcast.putExtras(originalIntent.getExtras());
        cancelBroadcast.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(cancelBroadcast);
    }

    private void sendErrorBroadcast(String fromUri, String errorMessage, Intent originalIntent) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.ERROR");
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null)
            errorBroadcast.putExtras(originalIntent.getExtras());
        errorBroadcast.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", fromUri);
        errorBroadcast.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(errorBroadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set here before any intent is handled, since every broadcast path uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marking both flags lets a running transfer see the cancel through onProgress's return
        // value while the service is torn down.
        cancelled = true;
        if (progressListener != null)
            progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel request was acted on in onStartCommand.
        if ("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Reset for each request so a cancel aimed at an earlier download does not carry over to
        // this one.
        cancelled = false;
        fromUri = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TIMESTAMP", 0);
        // remove both reads and clears the entry, so a recorded cancel is used up by the first
        // request for that uri.
        Long cancelledAt = fromUri == null ? null : cancelledUris.remove(fromUri);
        // A zero on either side counts as a match. Otherwise the cancel must be no older than the
        // request: a cancel stamped 100 skips a request stamped 50, but a request stamped 150 goes
        // ahead.
        if (cancelledAt != null && (cancelledAt == 0 || timestamp == 0 || cancelledAt >= timestamp)) {
            sendCancelledBroadcast(fromUri, intent);
            return;
        }
        String toPath = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.UNACCEPTABLE_MIME_TYPES");
        // When the extra is missing, overwrite defaults to true, so an existing file is downloaded
        // again.
        boolean overwrite = intent.getBooleanExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.OVERWRITE", true);
        if (fromUri == null || toPath == null) {
            sendErrorBroadcast(fromUri, getString(R.string.error_invalid_parameters), intent);
        } else {
            // Download the file
            File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Checked before the result, so a cancelled download reports CANCELLED even if
            // downloadFile returned a file.
            if (cancelled) {
                sendCancelledBroadcast(fromUri, intent);
            } else if (downloadedFile != null) {
                String path = downloadedFile.getAbsolutePath();
                String uri = fromUri;
                // Send download completed broadcast
                Intent downloadIntent = new Intent();
                downloadIntent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.DOWNLOADED");
                downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null)
                    downloadIntent.putExtras(intent.getExtras());
                downloadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", uri);
                downloadIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TO_PATH", path);
                broadcastManager.sendBroadcast(downloadIntent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check for Cancel action
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.action.CANCEL")) {
                String uri = intent.getStringExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI");
                long ts = intent.getLongExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TIMESTAMP", 0);
                // Ignore cancel requests older than the running download
                boolean cancelledByTimestamp = (ts == 0 || timestamp == 0 || ts >= timestamp);
                // Because && binds tighter than ||, a null uri cancels the running download
                // whatever the timestamps; a non-null uri must equal fromUri and pass the
                // timestamp check.
                if ((uri == null || (uri.length() > 0 && uri.equals(fromUri)) && cancelledByTimestamp)) {
                    // The running download stops, and onHandleIntent reports it CANCELLED.
                    cancelled = true;
                    if (progressListener != null)
                        progressListener.cancelled = true;
                } else if (uri != null) {
                    // A download still queued is skipped when its turn comes.
                    cancelledUris.put(uri, ts);
                }
            }
        }
        // Cancel intents still go to the queue, where onHandleIntent passes over them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created per download. It relays byte counts from DownloadManager as PROGRESS broadcasts and
     * returns the cancel flag to it.
     */
    final class DownloadProgressListener implements DownloadManager.DownloadListener {

        private String fromUri;
        private Intent intent;
        private long totalBytes;
        volatile boolean cancelled;

        DownloadProgressListener(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getChunkSize() {
            // 5% of the total file size, but at least 2 MB
            int chunkSize = 2 * 1024 * 1024;
            // totalBytes is 0 until setTotalBytes is called, giving the 2 MB floor of 2,097,152
            // bytes. For 104,857,600 total bytes, 5% is 5,242,880, which replaces the floor; for
            // 10,485,760, 5% is 524,288, so 2 MB stays.
            int fromTotalSize = (int) (totalBytes * 0.05d);
            if (fromTotalSize > chunkSize)
                chunkSize = fromTotalSize;
            return chunkSize;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no further PROGRESS broadcasts are sent, though calls still return.
            if (!cancelled) {
                // Send progress broadcast
                Intent progressIntent = new Intent();
                progressIntent.setAction("com.welnora.nuk_project.nissasabyanalbumterbaru2019.FileDownloader.broadcast.PROGRESS");
                progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null)
                    progressIntent.putExtras(intent.getExtras());
                progressIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.FROM_URI", fromUri);
                progressIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.PROGRESS_BYTES", progressBytes);
                progressIntent.putExtra("com.welnora.nuk_project.nissasabyanalbumterbaru2019.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(progressIntent);
            }
            // Returns true once the service or a cancel request has set the flag.
            return cancelled;
        }
    }
}
