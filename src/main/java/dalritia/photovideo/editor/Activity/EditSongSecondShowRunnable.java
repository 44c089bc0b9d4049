package dalritia.photovideo.editor.Activity;

/**
 * Shows the end marker once this runs.
 */
class EditSongSecondShowRunnable implements Runnable {
    final EditSongActivity activity;

    EditSongSecondShowRunnable(EditSongActivity editSongActivity) {
        this.activity = editSongActivity;
    }

    @Override
    public void run() {
        // Flag and alpha are set together so state and drawing agree.
        this.activity.endMarkerVisible = true;
        this.activity.endMarker.setAlpha(255);
    }
}
