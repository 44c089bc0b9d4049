/*
 * On a worker thread, copies the selected theme's raw music resource to temp.mp3 in the music
 * folder and stores it as the app's AudioItem. It then switches to the UI thread so the
 * PreviewVideoActivity can prepare music and restart playback.
 */
package dalritia.photovideo.editor.Activity;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.view.THEMES;

class ThemeMusicCopier extends Thread {
    final PreviewVideoActivity activity;

    ThemeMusicCopier(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        THEMES theme = MyApplication.selectedTheme;

        try {
            FileUtils.MUSIC_FOLDER.mkdirs();
            File musicFile = new File(FileUtils.MUSIC_FOLDER, "temp.mp3");
            // Deletes any earlier temp.mp3 so the copy below writes a fresh file.
            if (musicFile.exists()) {
                FileUtils.deleteRecursively(musicFile);
            }

            try (InputStream input = this.activity.getResources().openRawResource(theme.getThemeMusic());
                 FileOutputStream output = new FileOutputStream(musicFile)) {
                byte[] buffer = new byte[1024];

                int read;
                // read returns -1 at end of stream, which ends the loop; bytes are written in
                // chunks of up to 1024.
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
            }

            MediaPlayer player = new MediaPlayer();
            player.setDataSource(musicFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare() runs synchronously on this worker thread and throws IOException for an
            // unreadable file, which the catch below prints.
            player.prepare();
            AudioItem audioItem = new AudioItem();
            audioItem.path = musicFile.getAbsolutePath();
            player.setOnPreparedListener(preparedPlayer -> {
                audioItem.duration = preparedPlayer.getDuration();
                preparedPlayer.stop();
                preparedPlayer.release();
            });
            audioItem.name = "temp";
            this.activity.app.setAudioItem(audioItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the copy succeeded, since the catch only prints the exception; both
        // activity calls are made on the UI thread.
        this.activity.runOnUiThread(() -> {
            this.activity.prepareMusic();
            this.activity.playbackController.restartPlayback();
        });
    }
}
