/*
 * Checks the creations screen against VIDEOS_FOLDER. Three files are placed there: a real
 * one-second mp4 made by the machine's ffmpeg, a hidden .part file and a 100-byte mp4. Only the
 * real video may be listed. The test opens the screen a second time to check no file is listed
 * twice. Tapping the row must open PlayVideoFromCreationActivity with the path in EXTRA_TEXT. The
 * player's toggles and both back buttons are used at the end.
 */
package dalritia.photovideo.editor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;
import dalritia.photovideo.editor.view.MyVideoView;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    private static void write(File file, int bytes) throws Exception {
        // Writes that many zero bytes: a file that exists but holds no video.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /**
     * Enters through MainActivity's My Creation button, so the screen gets the intent the app
     * sends. Idling then lets its list load.
     */
    private static MyCreationActivity openFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.btnMyCreation).performClick();
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return creations;
    }

    @Test
    public void listsFinishedVideosAndPlaysOne() throws Exception {
        TestMedia.install();
        FileUtils.VIDEOS_FOLDER.mkdirs();
        File video = new File(FileUtils.VIDEOS_FOLDER, "Video_1.mp4");
        // lavfi's testsrc makes a one-second 160x120 test pattern at 10 frames a second. yuv420p
        // keeps the file in a pixel format common players decode.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        // Not listed: an export still being written, and a file too small to be a video.
        write(new File(FileUtils.VIDEOS_FOLDER, ".Video_2.part"), 4096);
        write(new File(FileUtils.VIDEOS_FOLDER, "Video_3.mp4"), 100);

        MyCreationActivity creations = openFromLauncher();
        RecyclerView list = creations.findViewById(R.id.rvVideos);
        // One row: the .part file and the 100-byte file are both left out.
        assertEquals(1, list.getAdapter().getItemCount());
        // Coming back lists each video once.
        assertEquals(1, ((RecyclerView) openFromLauncher().findViewById(R.id.rvVideos)).getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(creations).getNextStartedActivity();
        assertEquals(PlayVideoFromCreationActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra(Intent.EXTRA_TEXT));

        PlayVideoFromCreationActivity player = Robolectric.buildActivity(PlayVideoFromCreationActivity.class, play).setup().get();
        // The home button is hidden when a video is played from the creations list.
        assertEquals(View.GONE, player.findViewById(R.id.ic_home).getVisibility());
        MyVideoView videoView = player.findViewById(R.id.videoView);
        player.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(videoView.isPlaying());
        // A tap on the video itself pauses it.
        player.findViewById(R.id.videoView).performClick();
        assertFalse(videoView.isPlaying());
        // Back on the player finishes it, and back on the list below finishes the list.
        player.findViewById(R.id.icBack_share).performClick();
        assertTrue(player.isFinishing());

        creations.findViewById(R.id.icBack_creation).performClick();
        assertTrue(creations.isFinishing());
    }
}
