/*
 * A singleton, created on first use, runs each fetch on one background thread, so requests run one
 * after another in the order they were made. On HTTP 200 the whole body is posted to the main
 * thread as text. Otherwise onFailure is posted with the status code, or with 0 when connecting or
 * reading failed.
 */
package JalvoMex;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a page of the song list on a worker thread and answers on the main thread.
 */
public class NetworkClient {
    private static final int TIMEOUT_MS = 15000;
    private static NetworkClient instance;
    /**
     * One thread only, so a slow request delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized, so two threads calling at once cannot create two clients.
     */
    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public void fetch(String link, SongListCallback callback) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(link).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    mainHandler.post(() -> callback.onFailure(code));
                    return;
                }
                // The body is read in full before posting, so the callback never touches the
                // connection, which the finally block disconnects.
                String body = read(connection.getInputStream());
                mainHandler.post(() -> callback.onResponse(body));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onFailure(0));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }
}
