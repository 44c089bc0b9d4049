package JalvoMex;

/**
 * Export progress of CreateVideoService, set on MyApplication by the screen that shows it.
 * Both calls come on the main thread.
 */
public interface MediaProgressListener {
    /** Part of the video encoded so far, 0..100. */
    void onProgress(int percent);

    /** The video is finished and saved at this path. */
    void onVideoCreated(String videoPath);
}
