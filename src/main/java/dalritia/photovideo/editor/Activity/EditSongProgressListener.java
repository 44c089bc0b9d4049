/*
 * Forwards AudioLoader progress into EditSongActivity's progress dialog, sharing loadStartTime and
 * isLoading with the activity.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.AudioLoader;

class EditSongProgressListener implements AudioLoader.AudioProgressListener {
    final EditSongActivity activity;

    EditSongProgressListener(EditSongActivity editSongActivity) {
        this.activity = editSongActivity;
    }

    // Updates the progress dialog at most every 100 ms; returns whether loading should continue.
    @Override
    public boolean onProgress(double d) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.activity.loadStartTime > 100) {
            // The fraction d scales the dialog's max; for example, max 100 and d 0.42 give
            // progress 42.
            this.activity.progressDialog.setProgress((int) (((double) this.activity.progressDialog.getMax()) * d));
            this.activity.loadStartTime = currentTimeMillis;
        }
        return this.activity.isLoading;
    }
}
