/*
 * Loads the activity's audio file on a background thread, storing the result in the activity's
 * soundFile and reporting progress through the supplied listener. Every outcome dismisses the
 * progress dialog first, then hands UI work to the activity's handler. A null result posts an
 * extension error message, a successful load posts PostLoadRunnable only while isLoading is still
 * set, and any exception posts ReadErrorRunnable.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.AudioLoader;

import dalritia.photovideo.editor.R;

class AudioLoadThread extends Thread {
    final EditSongActivity activity;
    final AudioLoader.AudioProgressListener listener;

    AudioLoadThread(EditSongActivity editSongActivity, AudioLoader.AudioProgressListener audioProgressListener) {
        this.activity = editSongActivity;
        this.listener = audioProgressListener;
    }

    @Override
    public void run() {
        try {
            EditSongActivity editSongActivity = this.activity;
            editSongActivity.soundFile = AudioLoader.loadSoundFile(editSongActivity.audioFile.getAbsolutePath(), this.listener);

            if (this.activity.soundFile == null) {
                this.activity.progressDialog.dismiss();
                // Example: "Song.MP3" lowercases and splits into ["song", "mp3"], which gives the
                // bad-extension message followed by " mp3"; "song" yields one piece and the
                // no-extension message.
                String[] split = this.activity.audioFile.getName().toLowerCase().split("\\.");
                String string;
                if (split.length < 2) {
                    string = this.activity.getResources().getString(R.string.no_extension_error);
                } else {
                    string = this.activity.getResources().getString(R.string.bad_extension_error) + " " + split[split.length - 1];
                }
                this.activity.handler.post(new UnsupportedExtensionRunnable(this, string));
            } else {
                this.activity.progressDialog.dismiss();
                if (this.activity.isLoading) {
                    this.activity.handler.post(new PostLoadRunnable(this));
                } else {
                    this.activity.finish();
                }
            }
        } catch (Exception e) {
            this.activity.progressDialog.dismiss();
            e.printStackTrace();
            this.activity.handler.post(new ReadErrorRunnable(this, e));
        }
    }
}
