/*
 * Posted by AudioLoadThread when loading throws, so the exception and the read-error text reach
 * EditSongActivity.handleFatalError on the handler's thread under the "ReadError" tag.
 */
package dalritia.photovideo.editor.Activity;

import dalritia.photovideo.editor.R;

class ReadErrorRunnable implements Runnable {
    final AudioLoadThread owner;
    final Exception ex;

    ReadErrorRunnable(AudioLoadThread audioLoadThread, Exception exception) {
        this.owner = audioLoadThread;
        this.ex = exception;
    }

    @Override
    public void run() {
        EditSongActivity editSongActivity = this.owner.activity;
        editSongActivity.handleFatalError("ReadError", editSongActivity.getResources().getText(R.string.read_error), this.ex);
    }
}
