/*
 * Builds a MediaPlayer for EditSongActivity's audio file on a background thread, after reading the
 * subset-playback setting from the activity's private preferences. The player is handed to the
 * activity only after prepare() succeeds. On an IOException it is released instead, and an
 * IoReadErrorRunnable is posted to the activity's handler.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.SettingsLoader;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

class MediaPlayerPrepareThread extends Thread {
    final EditSongActivity activity;

    MediaPlayerPrepareThread(EditSongActivity editSongActivity) {
        this.activity = editSongActivity;
    }

    @Override
    public void run() {
        this.activity.useSubsetPlayback = SettingsLoader.loadSettings(this.activity.getPreferences(Context.MODE_PRIVATE));
        System.out.println("Seek test done, creating media player.");
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            Log.e("AudioPath","" + this.activity.audioFile.getAbsolutePath());
            mediaPlayer.setDataSource(this.activity.audioFile.getAbsolutePath());

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() blocks until the source is ready, which is why this runs off the UI
            // thread.
            mediaPlayer.prepare();
            this.activity.mediaPlayer = mediaPlayer;
        } catch (IOException e) {
            mediaPlayer.release();
            this.activity.handler.post(new IoReadErrorRunnable(this, e));
        }
    }
}
