/*
 * Progress callback used while the saved file is loaded again; it ignores the fraction and returns
 * true on every call.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.AudioLoader;

class FileWriteProgressListener implements AudioLoader.AudioProgressListener {
    final EditSongSaveThread owner;

    FileWriteProgressListener(EditSongSaveThread editSongSaveThread){
        this.owner = editSongSaveThread;
    }

    @Override
    public boolean onProgress(double fractionComplete) {
        return true;
    }
}
