package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches the status page (/7.html) of a SHOUTcast stream's server. */
public class ShoutcastInfoDownloader {
    /** The page holds no status line. */
    public static final int NO_STATUS_LINE = -1;
    /** The server could not be reached or read. */
    public static final int UNREACHABLE = -2;
    /** The server answered with an error status. */
    public static final int ERROR_STATUS = -3;

    public interface DownloadListener {
        void onShoutcastInfo(ShoutcastInfo info);

        /** The stream's status could not be had; code is one of the negative codes above. */
        void onBadResponse(String streamUrl, int code);
    }

    /** A failed download, with its negative code. */
    static class BadResponseException extends Exception {
        final int code;

        BadResponseException(int code) {
            this.code = code;
        }
    }

    /** Reads the status of the server that serves streamUrl. */
    static ShoutcastInfo download(String streamUrl) throws BadResponseException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(streamUrl), "/7.html").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status outside 200-299 fails here, before the body is read; for example, 404 /
            // 100 = 4.
            if (connection.getResponseCode() / 100 != 2) {
                throw new BadResponseException(ERROR_STATUS);
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The size check runs before each write, so the page stops growing after it
                // reaches 65536 bytes; the last chunk can take it up to 65536 + 4095 bytes.
                for (int n; (n = in.read(buffer)) != -1 && page.size() < 65536; ) {
                    page.write(buffer, 0, n);
                }
            }
            // Markup is stripped first so the parser sees only the page's text.
            ShoutcastInfo info = ShoutcastInfo.parse(page.toString("UTF-8").replaceAll("<[^>]*>", ""));
            if (info == null) {
                throw new BadResponseException(NO_STATUS_LINE);
            }
            return info;
        } catch (IOException | RuntimeException e) {
            throw new BadResponseException(UNREACHABLE);
        } finally {
            // The connection is disconnected on every path, including both thrown codes.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
