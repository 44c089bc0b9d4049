/*
 * Drives the song trimmer, EditSongActivity, under Robolectric with songs and text files added
 * through TestMedia. Each test points MediaUtils.recordFolderName at the file before building the
 * activity, because the activity reads its input from there. Each test then waits in waitFor until
 * the background loader has filled the waveform or raised its alerts. The start and end fields
 * typed into the trimmer decide the outcome. A valid range is cut to temp.mp3 in the music folder
 * and handed back through MyApplication's audio item. An inverted range raises the too-short
 * alert. An unreadable file raises two error alerts, and OK on them closes the editor.
 */
package dalritia.photovideo.editor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;
import dalritia.photovideo.editor.view.MarkerView;

@RunWith(RobolectricTestRunner.class)
public class EditSongTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the same prepared media set-up before
        // adding its own files.
        TestMedia.install();
    }

    /** Runs the main looper until the background threads have delivered what is waited for. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1500 times at 10 ms, about 15 s in all. Each round drains the main looper,
        // so results that background threads posted get delivered. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void doneSavesTheRangeTypedIntoTheFields() throws Exception {
        // The song is handed on both through recordFolderName and through the application's audio
        // item. The title check below expects it to be shown as "tune - Test".
        File song = TestMedia.addSong("tune", 4);
        MediaUtils.recordFolderName = song.getAbsolutePath();   // as the pickers hand it on
        AudioItem picked = new AudioItem();
        picked.path = song.getAbsolutePath();
        MyApplication.getInstance().setAudioItem(picked);

        EditSongActivity activity = Robolectric.buildActivity(EditSongActivity.class).setup().get();
        // The waveform is initialized only once the song has been loaded, so the range fields are
        // typed only after this wait.
        waitFor(() -> activity.waveformView.isInitialized());
        assertEquals("tune - Test", activity.getTitle().toString());

        // Each field gets focus before its text is set, so the activity sees the edit as a user's
        // typing into that field.
        activity.startText.requestFocus();
        activity.startText.setText("1.0");
        activity.endText.requestFocus();
        activity.endText.setText("3.0");
        activity.findViewById(R.id.icDone_music).performClick();
        // Done saves the cut and then finishes the activity, so the wait is on isFinishing rather
        // than on the file.
        waitFor(activity::isFinishing);

        File saved = new File(FileUtils.MUSIC_FOLDER, "temp.mp3");
        // One MP3 frame holds 1152 samples, so at 44100 Hz it lasts about 26 ms. The 3.0 - 1.0 =
        // 2.0 s cut may be off by 1.5 frames, about 39 ms, which allows it to fall on a frame
        // boundary.
        double frame = 1152 / 44100.0;
        assertEquals(2.0, TestMedia.duration(saved), 1.5 * frame);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioItem music = MyApplication.getInstance().getAudioItem();
        assertEquals(saved.getAbsolutePath(), music.path);
        // The duration is kept in milliseconds: the 2.0 s cut gives 2000.
        assertEquals(2000, music.duration);
    }

    @Test
    public void startMarkerIsShownWhenTheTrimmerOpens() throws Exception {
        MediaUtils.recordFolderName = TestMedia.addSong("tune", 4).getAbsolutePath();
        EditSongActivity activity = Robolectric.buildActivity(EditSongActivity.class).setup().get();
        waitFor(() -> activity.waveformView.isInitialized());

        MarkerView start = activity.findViewById(R.id.startmarker);
        assertEquals(View.VISIBLE, start.getVisibility());
        // Alpha 255 means the marker is drawn fully opaque, not faded. The bounds check keeps it
        // within the waveform's width.
        assertEquals(255, start.getImageAlpha());
        assertTrue(start.getLeft() >= 0 && start.getRight() <= activity.waveformView.getWidth());
    }

    @Test
    public void anEndBeforeTheStartGetsTheTooShortAlertAndTheTrimmerStaysOpen() throws Exception {
        MediaUtils.recordFolderName = TestMedia.addSong("tune", 4).getAbsolutePath();
        EditSongActivity activity = Robolectric.buildActivity(EditSongActivity.class).setup().get();
        waitFor(() -> activity.waveformView.isInitialized());

        activity.startText.requestFocus();
        activity.startText.setText("3.0");
        activity.endText.requestFocus();
        activity.endText.setText("1.0");
        activity.findViewById(R.id.icDone_music).performClick();
        // While the latest dialog is still a ProgressDialog, the alert has not been shown yet, so
        // reading it earlier would cast the wrong dialog.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.too_small_error), shadowOf(alert).getMessage().toString());
        // OK on the too-short alert must leave the trimmer open, so the range can be typed again.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aFileThatIsNotAudioEndsInTheErrorAlert() throws Exception {
        // A device's player cannot open either file (IoReadErrorRunnable); the trimmer's loader
        // reports the type it does not take, or a read error when no mp3 frame is in the file.
        FileUtils.APP_FOLDER.mkdirs();
        // Both files give two alerts. For notes.txt one of them names the txt extension. notes.mp3
        // passes the type check and fails only on reading, so both of its alerts are the read
        // failure. The sort in errorAlerts puts "Could not read" before "This file type".
        String read = "Failure: Could not read this song.";
        assertEquals(Arrays.asList(read, "Failure: This file type cannot be trimmed: txt"),
                errorAlerts(textFile("notes.txt")));
        assertEquals(Arrays.asList(read, read), errorAlerts(textFile("notes.mp3")));
    }

    private static File textFile(String name) throws IOException {
        // Plain text under the app folder. The shadow MediaPlayer is then told to throw on that
        // path, so the player fails the way a device's would.
        File file = new File(FileUtils.APP_FOLDER, name);
        try (FileWriter out = new FileWriter(file)) {
            out.write("These are notes, not a song.\n");
        }
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()),
                new IOException("Prepare failed."));
        return file;
    }

    /** The alerts the editor shows for the file, sorted, and checks that OK closes the editor. */
    private static List<String> errorAlerts(File file) throws InterruptedException {
        // textFile and errorAlerts run twice in one test. Without the reset, getShownDialogs would
        // still count the first editor's alerts.
        ShadowDialog.reset();
        MediaUtils.recordFolderName = file.getAbsolutePath();
        EditSongActivity activity = Robolectric.buildActivity(EditSongActivity.class).setup().get();
        List<AlertDialog> alerts = new ArrayList<>();
        waitFor(() -> {
            alerts.clear();
            // ProgressDialog extends AlertDialog, so it is filtered out explicitly. The list is
            // rebuilt on every poll until exactly two alerts have been shown.
            ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog))
                    .forEach(d -> alerts.add((AlertDialog) d));
            return alerts.size() == 2;
        });
        // Only the first alert's OK is pressed; that alone must finish the editor.
        alerts.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Each alert becomes "title: message". Sorting makes the result independent of which alert
        // appeared first.
        return alerts.stream().map(d -> shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage())
                .sorted().collect(Collectors.toList());
    }
}
