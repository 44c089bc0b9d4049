/*
 * Runs the export path end to end: launcher, photo selection, preview, the frame-making
 * ImageCreatorService and the CreateVideoService that writes the video. Robolectric only records
 * service starts, so each service is built from the intent the app queued. openPreview walks the
 * screens to a preview whose frames are ready, and export taps Done and runs the video service.
 * The tests then check the player that opens, an export that finishes while the preview is
 * stopped, and a cancelled export followed by a new one. Videos are checked as real files with
 * ffmpeg through TestMedia and frameAt. setUp empties VIDEOS_FOLDER so that the file counts there
 * hold.
 */
package dalritia.photovideo.editor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;
import dalritia.photovideo.editor.Util.CreateVideoService;
import dalritia.photovideo.editor.Util.ImageCreatorService;
import dalritia.photovideo.editor.view.MyVideoView;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * The MyApplication instance whose flags frameEnabled and videoCreationCancelled the tests
     * watch.
     */
    private MyApplication app;
    /**
     * Kept so a test can drive the preview through pause, stop, restart and resume after
     * openPreview returns.
     */
    private ActivityController<PreviewVideoActivity> previewController;

    @Before
    public void addPhotos() {
        TestMedia.install();
        // Three different solid colours, so the rendered frames can be told apart.
        TestMedia.addPhoto("p0", Color.RED);
        TestMedia.addPhoto("p1", Color.GREEN);
        TestMedia.addPhoto("p2", Color.BLUE);
        app = MyApplication.getInstance();
        // FileUtils.VIDEOS_FOLDER is fixed for the whole run; start each test without older videos.
        FileUtils.deleteRecursively(FileUtils.VIDEOS_FOLDER);
    }

    /** Launcher, create, three photos, Next: the preview with its frames made and theme music loaded. */
    private PreviewVideoActivity openPreview() {
        Context context = RuntimeEnvironment.getApplication();
        // Starting from the launcher intent makes the walk begin at whatever activity the manifest
        // declares as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.btnCreateVideo).performClick();
        // Started activities are recorded, not run, so each next screen is built from the intent
        // the previous one started.
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3; i++) {
            tapRow(select, R.id.rvAlbumImages, i);
        }
        select.findViewById(R.id.btnNext).performClick();
        previewController = Robolectric.buildActivity(PreviewVideoActivity.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup();
        PreviewVideoActivity preview = previewController.get();
        // The preview's player must be loaded and paused before the frame service runs.
        TestMedia.await(() -> preview.playbackController.isPaused());
        // startCommand(0, 1) passes flags 0 and start id 1. The wait that follows ends when the
        // service sets isImageComplete.
        Robolectric.buildService(ImageCreatorService.class, nextService(ImageCreatorService.class)).create().startCommand(0, 1);
        TestMedia.await(() -> ImageCreatorService.isImageComplete);
        // Clears the activity starts made so far, so the next started activity a test reads is the
        // one the export causes.
        shadowOf(preview).clearNextStartedActivities();
        return preview;
    }

    private static Intent nextService(Class<?> service) {
        // Takes the oldest queued service start and checks its class, so a start in the wrong
        // order fails here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps Done and runs the export service it starts. */
    private static ServiceController<CreateVideoService> export(PreviewVideoActivity preview) {
        preview.findViewById(R.id.icDone).performClick();
        return Robolectric.buildService(CreateVideoService.class, nextService(CreateVideoService.class)).create().startCommand(0, 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(android.app.Activity activity, int list, int position) {
        RecyclerView rows = activity.findViewById(list);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The video's frame at the given second, via the machine's ffmpeg. */
    private static Bitmap frameAt(File video, double second) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // Putting -ss before -i seeks to the given second, -frames:v 1 writes a single frame as
        // PNG, and -y overwrites the temp file. Error output is merged into the output stream.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(second), "-i",
                video.getPath(), "-frames:v", "1", png.getPath()).redirectErrorStream(true).start();
        // The output is read fully before waitFor, so ffmpeg cannot block on a full pipe. A
        // non-zero exit fails the test.
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return BitmapFactory.decodeFile(png.getPath());
    }

    @Test
    public void exportWithFrameAndMusicThenPlayShareAndGoHome() throws Exception {
        PreviewVideoActivity preview = openPreview();
        // Opens the theme list. The await on app.frameEnabled below confirms that row 3 is a theme
        // that turns a frame on.
        preview.findViewById(R.id.llTheme).performClick();
        idle();
        tapRow(preview, R.id.rvTheme, 3);
        TestMedia.await(() -> app.frameEnabled);
        // Progress 3 on the duration bar gives 3 s per photo, which is where the 6 s expected
        // below comes from.
        preview.findViewById(R.id.llDuration).performClick();
        ((SeekBar) preview.findViewById(R.id.durSeekBar)).setProgress(3);

        export(preview);
        // The latest dialog is the export's progress dialog. It is kept to check afterwards that
        // it closed at 100%.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The export runs off the main thread. The wait ends when the preview starts the player.
        TestMedia.await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
        // No notification is left behind once the export has finished.
        assertTrue(shadowOf(preview.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());

        // (3 photos - 1) x 3 s, with the 3 s theme music looped under it and the frame on top.
        File video = new File(play.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileUtils.VIDEOS_FOLDER, video.getParentFile());
        // A 0.25 s tolerance around the 2 x 3 = 6 s allows for encoder rounding of the length.
        assertEquals(6.0, TestMedia.duration(video), 0.25);
        assertEquals("video\naudio", TestMedia.streams(video));
        Bitmap frame = frameAt(video, 5);
        // The pixel 5 px from the top at mid-width is read to show that the frame overlay was
        // drawn there. Each channel may differ by up to 30.
        int ring = frame.getPixel(frame.getWidth() / 2, 5);
        assertTrue(Integer.toHexString(ring), Math.abs(Color.red(ring) - 0x9C) < 30 && Math.abs(Color.blue(ring) - 0xB0) < 30);

        // The player toggles play/pause, shares through the app's FileProvider, and Home goes back.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        MyVideoView videoView = player.findViewById(R.id.videoView);
        // Play on the button, then a tap on the clicker view, toggle the same player on and off.
        player.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(videoView.isPlaying());
        player.findViewById(R.id.list_item_video_clicker).performClick();
        assertFalse(videoView.isPlaying());

        player.findViewById(R.id.imgShare).performClick();
        // Share starts a chooser, and the real share intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(player.getPackageName() + ".provider", uri.getAuthority());
        // Reading the whole stream through the content resolver checks that the provider serves
        // the full file: the byte count must equal the file's length.
        try (InputStream in = player.getContentResolver().openInputStream(uri)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }
        player.findViewById(R.id.imgWhatsApp).performClick();
        // The WhatsApp button targets that package directly.
        assertEquals("com.whatsapp", shadowOf(player).getNextStartedActivity().getPackage());

        player.findViewById(R.id.ic_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // Home starts MainActivity and finishes the player.
        assertTrue(player.isFinishing());
    }

    /** The app is left during the export and comes back after it: the saved video opens as if the user had stayed. */
    @Test
    public void exportFinishedWhileThePreviewIsStoppedOpensWhenItResumes() {
        PreviewVideoActivity preview = openPreview();
        ServiceController<CreateVideoService> service = export(preview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The preview is paused and stopped before the service finishes, so the completion arrives
        // while it is stopped.
        previewController.pause().stop();
        // The service stopping itself marks the export as finished.
        TestMedia.await(() -> shadowOf(service.get()).isStoppedBySelf());
        // Restart and resume alone must now start the player, with no further tap.
        previewController.restart().resume();
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // VIDEOS_FOLDER was emptied in setUp, so its only file is this export.
        assertEquals(FileUtils.VIDEOS_FOLDER.listFiles()[0].getPath(), play.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(preview.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelLeavesNoVideoAndTheNextExportStillWorks() {
        PreviewVideoActivity preview = openPreview();
        ServiceController<CreateVideoService> service = export(preview);
        idle(); // ffmpeg is running now
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must set videoCreationCancelled and stop the export service.
        dialog.findViewById(R.id.tvCancel).performClick();
        assertTrue(app.videoCreationCancelled);
        assertEquals(CreateVideoService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // destroy runs the service's teardown after the stop.
        service.destroy();
        // Gives the cancelled work 2 s of wall time in which a late result could still arrive
        // before the checks.
        long end = System.currentTimeMillis() + 2000;
        TestMedia.await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertFalse(dialog.isShowing());
        String[] left = FileUtils.VIDEOS_FOLDER.list();
        // File.list returns null when the folder does not exist, which is counted as no files.
        assertEquals(0, left == null ? 0 : left.length);

        // A new export starts afresh.
        export(preview);
        TestMedia.await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // Exactly one file shows the cancelled run left nothing behind and the new run wrote its
        // video.
        assertEquals(1, FileUtils.VIDEOS_FOLDER.list().length);
    }
}
