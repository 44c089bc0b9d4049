/*
 * Each run copies the player's duration and position into the fragment's seek bar and reposts
 * itself on the fragment's handler one second later. It stops once it has been replaced, the panel
 * is hidden or the player throws.
 */
package JalvoMex;

import android.view.View;

/**
 * Moves the preview panel's seek bar with the player once a second while the panel is open.
 */
public class ProgressRunnable implements Runnable {
    private static final int INTERVAL_MS = 1000;
    private final MusicFragment2 fragment;

    public ProgressRunnable(MusicFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A newer preview has its own runnable; a closed panel needs no updates.
        if (fragment.progressRunnable != this || fragment.bottomLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            // The maximum is set again on each tick, so it follows the duration of the current
            // player.
            fragment.seekBar.setMax(fragment.mediaPlayer.getDuration());
            fragment.seekBar.setProgress(fragment.mediaPlayer.getCurrentPosition());
        } catch (IllegalStateException e) {
            // The player was released.
            return;
        }
        fragment.handler.postDelayed(this, INTERVAL_MS);
    }
}
