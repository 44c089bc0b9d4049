/*
 * Serves a folder of mp3 files over HTTP on the loopback address in place of the app's song
 * server. Both handlers rescan and sort the folder on every request. A song's id is therefore its
 * place in that listing and shifts when files change, and a file is served only if its name is in
 * the current listing. Each listing request decodes every listed song with AudioLoader to find its
 * length.
 */
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import JalvoMex.AudioLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's online song server (the real one can't be had). Serves the mp3 files of
 * one folder on 127.0.0.1:
 * <ul>
 *   <li>{@code GET /songs} and {@code GET /songs?page=N} — page N (from 1) of the list, 10 songs a
 *   page, as a JSON array of {@code {"id": 1, "name": "tune", "url": ".../files/tune.mp3",
 *   "duration": 4000}} (duration in ms, read from the mp3 frames); past the end, {@code []}.</li>
 *   <li>{@code GET /files/<file name>} — the song itself.</li>
 * </ul>
 * Start (after {@code mvn -q compile}): {@code java -cp target/classes stubs/songserver/SongServer.java
 * <port> <folder of mp3 files>}.
 */
public final class SongServer {
    public static final int PAGE_SIZE = 10;

    private SongServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes stubs/songserver/SongServer.java <port> <folder of mp3 files>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Song list: http://127.0.0.1:" + server.getAddress().getPort() + "/songs");
    }

    /** Starts serving the folder on 127.0.0.1:port; stop it with {@code stop(0)}. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/songs", exchange -> list(exchange, folder));
        server.createContext("/files/", exchange -> file(exchange, folder));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "song-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static List<File> songs(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
        List<File> songs = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        songs.sort(null);
        return songs;
    }

    private static void list(HttpExchange exchange, File folder) throws IOException {
        int page = 1;
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.startsWith("page=")) {
            try {
                page = Integer.parseInt(query.substring(5));
            } catch (NumberFormatException e) {
                send(exchange, 400, "text/plain", "bad page".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        List<File> songs = songs(folder);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        StringBuilder json = new StringBuilder("[");
        // With 25 songs, page 2 runs i from 10 to 19, giving ids 11 to 20; page 0 or below gives
        // an empty array.
        for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, songs.size()); i++) {
            File song = songs.get(i);
            String name = song.getName().substring(0, song.getName().length() - 4);
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"id\":").append(i + 1)
                    .append(",\"name\":\"").append(escape(name))
                    .append("\",\"url\":\"").append(escape(base + URLEncoder.encode(song.getName(), StandardCharsets.UTF_8).replace("+", "%20")))
                    .append("\",\"duration\":").append(durationMs(song)).append('}');
        }
        json.append(']');
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, File folder) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File song = new File(folder, name);
        // Only the listed songs are served.
        if (!songs(folder).contains(song)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "audio/mpeg", Files.readAllBytes(song.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Length of an mp3 file: its frames' samples over the sample rate, as the app reads them. */
    static long durationMs(File song) throws IOException {
        AudioLoader loader = AudioLoader.loadSoundFile(song.getPath(), null);
        return (long) loader.getNumFrames() * loader.getSamplesPerFrame() * 1000 / loader.getSampleRate();
    }
}
