package dalritia.photovideo.editor.Activity;

import java.io.File;

/**
 * Hands the saved file back to the activity on the handler's thread.
 */
class EditSongSaveSuccessRunnable implements Runnable {
    final EditSongSaveThread owner;
    final File file;

    EditSongSaveSuccessRunnable(EditSongSaveThread editSongSaveThread,File file1){
        this.owner=editSongSaveThread;
        this.file=file1;
    }

    @Override
    public void run() {
        // Passes on the title, path and duration captured by the save thread.
        owner.activity.onSaveComplete(owner.text, owner.path, file, owner.durationSeconds);
    }
}
