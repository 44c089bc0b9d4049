/*
 * Runnable that asks EditSongActivity to redraw its display through updateDisplay each time it
 * runs.
 */
package dalritia.photovideo.editor.Activity;

class RefreshRunnable implements Runnable {
    final EditSongActivity activity;

    RefreshRunnable(EditSongActivity editSongActivity) {
        this.activity = editSongActivity;
    }

    @Override
    public void run() {
        this.activity.updateDisplay();
    }
}
