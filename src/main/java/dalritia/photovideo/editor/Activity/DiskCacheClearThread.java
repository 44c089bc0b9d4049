/*
 * Runs Glide's disk cache clearing on its own thread for the preview screen; the caller starts the
 * thread, and the activity serves only as the Context for Glide.get.
 */
package dalritia.photovideo.editor.Activity;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's disk cache, which must not run on the main thread.
 */
class DiskCacheClearThread extends Thread {
    final PreviewVideoActivity activity;

    DiskCacheClearThread(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Glide.get(activity).clearDiskCache();
    }
}
