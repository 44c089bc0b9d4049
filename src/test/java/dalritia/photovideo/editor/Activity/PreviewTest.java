/*
 * Robolectric tests that walk the app from the launcher, through choosing three photos, into the
 * video preview, then check the frames made, playback, animation and overlay choices, seconds per
 * photo and music. The setup installs the test media store and three solid photos, which are red,
 * green and blue in that order. openPreview drives each screen by hand, because Robolectric only
 * records the activities and services that were started. runFrameService then runs the frame
 * service itself and waits for it. The checks read the shared MyApplication state that the
 * activities fill in, such as videoImages, the selected images and the chosen theme.
 */
package dalritia.photovideo.editor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;
import dalritia.photovideo.editor.Util.ImageCreatorService;
import dalritia.photovideo.editor.view.THEMES;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * The order here is the order the photos are added, and so their order in the grid and in the
     * selection.
     */
    private final int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
    private MyApplication app;

    @Before
    public void addPhotos() {
        // The test media must be installed before any photo is added.
        TestMedia.install();
        for (int i = 0; i < colors.length; i++) {
            TestMedia.addPhoto("p" + i, colors[i]);
        }
        app = MyApplication.getInstance();
    }

    /** Launcher, create, three photos, Next: the preview, with its frames made and its theme music loaded. */
    private PreviewVideoActivity openPreview() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.btnCreateVideo).performClick();
        // The launcher's click only records an intent; the test builds the next screen from it.
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = select.findViewById(R.id.rvAlbumImages);
        for (int i = 0; i < colors.length; i++) {
            // findViewHolderForAdapterPosition returns null for rows not laid out, so the first
            // three grid cells must fit on screen after setup. Idling after each tap runs the work
            // the click posted.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
        }
        select.findViewById(R.id.btnNext).performClick();
        // The selection opens the preview for a result, so its intent is read from the for-result
        // queue.
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        // The theme music is copied, then playback rests at frame 0.
        TestMedia.await(() -> preview.playbackController.isPaused());
        // The preview starts its first frame run with the FADE animation, and this call checks
        // that.
        runFrameService(THEMES.FADE);
        return preview;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the ImageCreatorService that the preview started, for the theme expected. */
    private static void runFrameService(THEMES theme) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), intent.getComponent().getClassName());
        assertEquals(theme.toString(), intent.getStringExtra("selected_theme"));
        // startCommand(0, 1) passes no flags and start id 1; completion is awaited on
        // isImageComplete, not assumed on return.
        Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1);
        TestMedia.await(() -> ImageCreatorService.isImageComplete);
    }

    private int centre(int frame) {
        // 240 is half the 480-pixel frame width asserted later, so this samples the middle of a
        // frame.
        return BitmapFactory.decodeFile(app.videoImages.get(frame)).getPixel(240, 240);
    }

    private int photoColour(int index) {
        return BitmapFactory.decodeFile(app.getSelectedImages().get(index).imagePath).getPixel(160, 120);
    }

    /**
     * Each channel may differ by under 40, which allows for encoding and scaling. For example,
     * (230, 20, 10) is near red, while a half blend such as (128, 128, 0) is near neither red nor
     * green.
     */
    private static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) < 40 && Math.abs(Color.green(colour) - Color.green(expected)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 40;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tapRow(Activity activity, int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void previewPlaysGeneratedFramesAndSwitchesTheme() {
        PreviewVideoActivity preview = openPreview();
        // Three photos give 60 frames; the add test below expects 90 for four, so each added photo
        // adds 30.
        assertEquals(60, app.videoImages.size());
        // Frames 0 and 29 are photos 1 and 2; frame 15 is between them.
        int photo1 = photoColour(0), photo2 = photoColour(1), middle = centre(15);
        assertTrue(near(centre(0), photo1) && near(centre(29), photo2));
        assertFalse(near(middle, photo1) || near(middle, photo2));

        // Tap plays: frames are shown in turn and the time moves.
        tap(preview, R.id.video_clicker);
        // idleFor moves the looper clock on 2 s and runs every playback tick posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestMedia.await(() -> preview.previewImage.getDrawable() instanceof BitmapDrawable && preview.currentIndex > 15);
        assertEquals(View.GONE, preview.findViewById(R.id.flLoader).getVisibility());
        // At 2 s a photo the total is 4 s; later, at 5 s a photo, it is 10 s. In both cases this
        // is the photo count less one, times the seconds per photo.
        assertEquals("00:04", text(preview, R.id.tvEndTime));
        assertNotEquals("00:00", text(preview, R.id.tvTime));
        assertEquals(480, ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap().getWidth());
        View indicator = preview.findViewById(R.id.ivPlayPause);
        // The play indicator is hidden while playing and only shows again after a further second
        // of idling once paused.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        tap(preview, R.id.video_clicker);
        assertTrue(preview.playbackController.isPaused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // Another animation: the frames are made again with its transition, and the choice is kept.
        File fadeFolder = new File(FileUtils.FRAMES_FOLDER, THEMES.FADE.toString());
        assertTrue(fadeFolder.isDirectory());
        // Row 1 of the animation list is SLIDE_LEFT, which is stored both in the static field and
        // in the app's saved choice.
        tapRow(preview, R.id.rvAnimation, 1);
        assertEquals(THEMES.SLIDE_LEFT, MyApplication.selectedTheme);
        assertEquals(THEMES.SLIDE_LEFT.toString(), app.getCurrentTheme(preview));
        runFrameService(THEMES.SLIDE_LEFT);
        assertFalse(fadeFolder.exists());
        assertEquals(60, app.videoImages.size());
        assertTrue(app.videoImages.get(15).contains(THEMES.SLIDE_LEFT.toString()));
        Bitmap slide = BitmapFactory.decodeFile(app.videoImages.get(15));
        // In the middle slide frame the left part, at x 100, still shows photo 1 and the right
        // part, at x 400, shows photo 2.
        assertTrue(near(slide.getPixel(100, 240), photo1) && near(slide.getPixel(400, 240), photo2));
        // Remaking the frames returns the play bar to the start.
        assertEquals(0, ((SeekBar) preview.findViewById(R.id.sbPlayTime)).getProgress());
    }

    /** Pause and play within one tick: still one frame per tick, at most 10 a second at 2 s a photo. */
    @Test
    public void quickPauseAndPlayKeepsOneFramePerTick() {
        PreviewVideoActivity preview = openPreview();
        View clicker = preview.findViewById(R.id.video_clicker);
        // Three clicks with no idling leave playback running and no tick yet run. If a second tick
        // loop were left running, about twice the frames would pass in the second below. The 5 to
        // 10 range leaves room for timing.
        clicker.performClick(); // play, pause and play again before the first tick
        clicker.performClick();
        clicker.performClick();
        int start = preview.currentIndex;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int frames = preview.currentIndex - start;
        assertTrue(frames + " frames", frames > 5 && frames <= 10);
    }

    /** Edit → Add while the frames are being made: the added photo gets its frames and ends the preview. */
    @Test
    public void photoAddedDuringAFrameRunGetsItsFrames() {
        PreviewVideoActivity preview = openPreview();
        TestMedia.addPhoto("p3", Color.YELLOW);
        // Holding the monitor of app.videoImages makes the new frame run wait at its first frame
        // while the animation change, Edit and Add all happen.
        synchronized (app.videoImages) { // the new run waits at its first frame until Add is tapped
            tapRow(preview, R.id.rvAnimation, 1);
            // The service is started directly rather than through runFrameService, because that
            // would await completion while this block still holds the lock the run needs.
            Robolectric.buildService(ImageCreatorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            tap(preview, R.id.llEdit);
            tap(preview, R.id.llAddImage);
        }
        // The flag clears once the run has restarted for the changed photos; the second lock then
        // holds it again while the selection screen adds photo 3.
        TestMedia.await(() -> !app.imagesModified); // the run has started over, and waits again while a photo is added
        synchronized (app.videoImages) {
            Intent toSelect = shadowOf(preview).getNextStartedActivityForResult().intent;
            SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, toSelect).setup().get();
            // Grid position 3 is the yellow photo added at the start of this test.
            tapRow(select, R.id.rvAlbumImages, 3);
            tap(select, R.id.btnNext);
            // Robolectric does not deliver results between activities, so the preview is handed
            // RESULT_OK by hand.
            shadowOf(preview).receiveResult(toSelect, Activity.RESULT_OK, null);
        }
        // With the lock released, the run started for the added photo is executed and awaited.
        runFrameService(THEMES.SLIDE_LEFT);
        // Four photos give 90 frames; the last frame, 89, must show the yellow photo.
        assertEquals(90, app.videoImages.size());
        assertTrue(near(centre(89), photoColour(3)));
    }

    @Test
    public void frameOverlayAndDuration() {
        PreviewVideoActivity preview = openPreview();
        tap(preview, R.id.llTheme);
        // Row 3 of the theme list turns the frame overlay on, and row 0 turns it off again and
        // clears the overlay image.
        tapRow(preview, R.id.rvTheme, 3);
        TestMedia.await(() -> app.frameEnabled);
        assertNotNull(preview.frameImage.getDrawable());
        // The overlay is written to frame.png in the app folder; the pixel 5 rows below the top
        // middle is compared exactly.
        Bitmap saved = BitmapFactory.decodeFile(new File(FileUtils.APP_FOLDER, "frame.png").getPath());
        int ring = saved.getPixel(saved.getWidth() / 2, 5);
        assertEquals(0xFF9C27B0, ring);
        tapRow(preview, R.id.rvTheme, 0);
        assertFalse(app.frameEnabled);
        assertEquals(null, preview.frameImage.getDrawable());

        // Seconds per photo: kept in MyApplication, the total time follows.
        tap(preview, R.id.llDuration);
        ((SeekBar) preview.findViewById(R.id.durSeekBar)).setProgress(5);
        assertEquals(5f, app.getSecondsPerImage(), 0f);
        tap(preview, R.id.video_clicker);
        // 300 ms of playback is enough for the end time to be recomputed from the new duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:10", text(preview, R.id.tvEndTime));
    }

    @Test
    public void themeMusicPlaysUntilASongIsChosenAndComesBackWhenItIsDeleted() throws Exception {
        PreviewVideoActivity preview = openPreview();
        File themeMusic = new File(FileUtils.MUSIC_FOLDER, "temp.mp3");
        assertEquals(themeMusic.getAbsolutePath(), app.getAudioItem().path);
        // The copied theme music must be as long as the raw resource stream, so the copy is
        // complete.
        assertEquals(preview.getResources().openRawResource(THEMES.FADE.getThemeMusic()).available(), themeMusic.length());

        // A song comes back from the song screen.
        tap(preview, R.id.llAddMusic);
        Intent toSongs = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(SongActivity.class.getName(), toSongs.getComponent().getClassName());
        AudioItem song = new AudioItem();
        song.path = TestMedia.song("tune", 2).getAbsolutePath();
        song.name = "tune";
        app.setAudioItem(song);
        // The theme player is read before the result arrives, since receiving a song ends that
        // player.
        MediaPlayer themePlayer = ReflectionHelpers.getField(preview, "mediaPlayer");
        shadowOf(preview).receiveResult(toSongs, Activity.RESULT_OK, null);
        assertEquals("tune", text(preview, R.id.txtSongName));
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(themePlayer).getState());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ivDelete).getVisibility());

        tap(preview, R.id.ivDelete);
        // Deleting the song brings back the copied theme music, named "temp", and leaves playback
        // paused.
        TestMedia.await(() -> "temp".equals(app.getAudioItem().name) && preview.playbackController.isPaused());
        assertEquals(themeMusic.getAbsolutePath(), app.getAudioItem().path);
        assertEquals(preview.getString(R.string.tap_to_music), text(preview, R.id.txtSongName));
        assertEquals(View.GONE, preview.findViewById(R.id.ivDelete).getVisibility());
    }
}
