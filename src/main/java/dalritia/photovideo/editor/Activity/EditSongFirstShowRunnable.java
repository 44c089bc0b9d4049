/*
 * Runnable that marks the start marker as visible and sets its alpha to 255, which makes it fully
 * opaque.
 */
package dalritia.photovideo.editor.Activity;

class EditSongFirstShowRunnable implements Runnable {
    final EditSongActivity activity;

    EditSongFirstShowRunnable(EditSongActivity editSongActivity) {
        this.activity = editSongActivity;
    }

    @Override
    public void run() {
        this.activity.startMarkerVisible = true;
        this.activity.startMarker.setAlpha(255);
    }
}
