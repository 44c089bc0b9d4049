/*
 * Runnable posted by the save thread that passes the chosen message and exception to
 * handleFatalError under the tag "WriteError"; for a full disk the exception is null.
 */
package dalritia.photovideo.editor.Activity;

class EditSongWriteErrorRunnable implements Runnable {
    final EditSongSaveThread owner;
    final CharSequence text;
    final Exception error;

    EditSongWriteErrorRunnable(EditSongSaveThread editSongSaveThread, CharSequence msg, Exception  exception){
        this.owner=editSongSaveThread;
        this.text=msg;
        this.error=exception;
    }

    @Override
    public void run() {
        owner.activity.handleFatalError("WriteError", text, error);
    }
}
