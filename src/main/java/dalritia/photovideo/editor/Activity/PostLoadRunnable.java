/*
 * Posted by AudioLoadThread after a successful load, so that EditSongActivity.onSoundLoaded runs
 * on the handler's thread.
 */
package dalritia.photovideo.editor.Activity;

class PostLoadRunnable implements Runnable {
    final AudioLoadThread owner;

    PostLoadRunnable(AudioLoadThread audioLoadThread) {
        this.owner = audioLoadThread;
    }

    @Override
    public void run() {
        this.owner.activity.onSoundLoaded();
    }
}
