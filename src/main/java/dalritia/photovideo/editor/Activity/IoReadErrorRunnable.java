/*
 * Runs on the activity's handler after MediaPlayerPrepareThread fails to prepare the player. It
 * passes the IOException and the read-error text to EditSongActivity.handleFatalError under the
 * "ReadError" tag.
 */
package dalritia.photovideo.editor.Activity;

import java.io.IOException;

import dalritia.photovideo.editor.R;

class IoReadErrorRunnable implements Runnable {
    final IOException ex;
    final MediaPlayerPrepareThread owner;

    IoReadErrorRunnable(MediaPlayerPrepareThread mediaPlayerPrepareThread, IOException iOException) {
        this.owner = mediaPlayerPrepareThread;
        this.ex = iOException;
    }

    @Override
    public void run() {
        EditSongActivity editSongActivity = this.owner.activity;
        editSongActivity.handleFatalError("ReadError", editSongActivity.getResources().getText(R.string.read_error), this.ex);
    }
}
