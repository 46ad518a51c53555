package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** Downloads a URL into a file over HTTP. */
public class DownloadManager {

    /** Follows a download; it can stop it. */
    public interface DownloadListener {
        /** How many bytes go between two progress reports. */
        int getChunkSize();

        void setTotalBytes(long totalBytes);

        /** Returns true to stop the download. */
        boolean onProgress(long progressBytes);
    }

    /**
     * GETs fromUri into target, sending the Accept header when there is one. A failed status, a
     * content type in unacceptableMimeTypes or any other failure is an IOException. The listener
     * learns the total size, then the progress every chunk and at the end; when it stops the
     * download, the file is deleted.
     */
    public static void download(String fromUri, File target, String acceptHeader, Collection<String> unacceptableMimeTypes,
                                DownloadListener listener) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null && unacceptableMimeTypes.contains(type.split(";")[0].trim())) {
                throw new IOException("Unacceptable content type " + type + ": " + fromUri);
            }
            listener.setTotalBytes(connection.getContentLengthLong());
            int chunkSize = listener.getChunkSize();
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                long reported = 0;
                for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= chunkSize) {
                        reported = done;
                        stopped = listener.onProgress(done);
                    }
                }
                if (!stopped && reported != done) {
                    stopped = listener.onProgress(done);
                }
            }
            if (stopped) {
                target.delete();
            }
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
