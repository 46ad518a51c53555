/*
 * Stand-in for the web host that the app's track data names, which can't be had here: a small
 * HTTP server on 127.0.0.1 that serves the files of one folder (remote tracks, the M3U playlist),
 * a live stream at /stream that plays one Ogg file of that folder in a loop at its own bit rate,
 * and that stream's SHOUTcast status line at /7.html, with figures counted from its own stream
 * connections. Start it with: java stubs/mediahost/MediaHost.java media 8619
 */
package mediahost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaHost {
    private static final int MAX_LISTENERS = 32;

    private final File folder;
    private final byte[] stream;
    private final int bitrateKbps;
    private final String songTitle;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> listenerAddresses = new HashSet<>();
    private int listeners;
    private int peakListeners;

    private MediaHost(File folder, int port, File streamFile) throws IOException {
        this.folder = folder.getCanonicalFile();
        this.stream = Files.readAllBytes(streamFile.toPath());
        this.bitrateKbps = oggBitrateKbps(stream);
        String title = oggComment(stream, "TITLE=");
        this.songTitle = title != null ? title : streamFile.getName();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts serving folder on 127.0.0.1:port, with streamFile (in it) as the live stream. */
    public static MediaHost start(File folder, int port, String streamFile) throws IOException {
        MediaHost host = new MediaHost(folder, port, new File(folder, streamFile));
        host.server.start();
        return host;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "media");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8619;
        start(folder, port, args.length > 2 ? args[2] : "radio.ogg");
        System.out.println("Serving " + folder + " on http://127.0.0.1:" + port + "/ (live stream at /stream)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/stream")) {
                streamLoop(exchange);
            } else if (path.equals("/7.html")) {
                String line;
                synchronized (this) {
                    line = listeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                            + listenerAddresses.size() + "," + bitrateKbps + "," + songTitle;
                }
                send(exchange, 200, "text/html", ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path).getCanonicalFile();
                if (!file.getPath().startsWith(folder.getPath()) || !file.isFile()) {
                    send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".ogg")) {
            return "audio/ogg";
        }
        return name.endsWith(".m3u") ? "audio/x-mpegurl" : "application/octet-stream";
    }

    /** Sends the stream file again and again, about as fast as it plays, until the client leaves. */
    private void streamLoop(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            listenerAddresses.add(address);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrateKbps));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            int chunk = 1024;
            long chunkMillis = bitrateKbps > 0 ? chunk * 8L / bitrateKbps : 0;
            while (!Thread.currentThread().isInterrupted()) {
                for (int i = 0; i < stream.length; i += chunk) {
                    out.write(stream, i, Math.min(chunk, stream.length - i));
                    out.flush();
                    Thread.sleep(chunkMillis);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The listener left, or the host stops.
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }

    /** The bit rate in kbit/s of an Ogg Vorbis file: its size over its length; 0 if it is none. */
    private static int oggBitrateKbps(byte[] ogg) {
        int header = indexOf(ogg, "\u0001vorbis".getBytes(StandardCharsets.ISO_8859_1), 0);
        int lastPage = -1;
        for (int i = indexOf(ogg, "OggS".getBytes(StandardCharsets.ISO_8859_1), 0); i >= 0;
                i = indexOf(ogg, "OggS".getBytes(StandardCharsets.ISO_8859_1), i + 1)) {
            lastPage = i;
        }
        if (header < 0 || lastPage < 0) {
            return 0;
        }
        ByteBuffer le = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        int sampleRate = le.getInt(header + 12);
        long samples = le.getLong(lastPage + 6);
        return samples > 0 ? (int) Math.round(ogg.length * 8.0 * sampleRate / samples / 1000) : 0;
    }

    /** The value of a Vorbis comment ("TITLE=") of an Ogg file, or null. */
    private static String oggComment(byte[] ogg, String key) {
        int at = indexOf(ogg, key.getBytes(StandardCharsets.US_ASCII), 0);
        if (at < 4) {
            return null;
        }
        int length = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN).getInt(at - 4);
        return new String(ogg, at + key.length(), length - key.length(), StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
