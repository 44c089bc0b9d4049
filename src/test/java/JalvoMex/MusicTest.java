/*
 * Drives the song picker end to end under Robolectric. A local SongServer on PORT serves the music
 * folder. Each test opens SongActivity, directly or from the video preview, and works its online
 * or offline list through taps, scrolls and key events. The app loads on real background threads,
 * so waitFor alternates short real sleeps with main looper steps until a condition holds. Started
 * activities are read back from the shadow, and their results are fed in with receiveResult, as
 * the app would receive them.
 */
package JalvoMex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dalritia.photovideo.editor.Activity.EditSongActivity;
import dalritia.photovideo.editor.Activity.PreviewVideoActivity;
import dalritia.photovideo.editor.Activity.SongActivity;
import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;
import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /** The port of the list URL held (encrypted) in R.string.musiclink. */
    private static final int PORT = 18573;
    /**
     * Stopped in tearDown; a test that stops it itself also sets it to null.
     */
    private HttpServer server;
    private File songs;
    private PreviewVideoActivity preview;
    private Intent songRequest;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        // Storage is granted by default; one test denies it to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File first = TestMedia.song("song01", 2);
        // Copies of song01 make twelve songs, enough for the online list to need a second page.
        for (int i = 2; i <= 12; i++) {
            Files.copy(first.toPath(), new File(first.getParentFile(), String.format("song%02d.mp3", i)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        songs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 20 s of real time; each pass runs whatever background threads have posted to
        // the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static MusicFragment2 online(SongActivity activity) {
        // get() throws if the activity holds no such fragment.
        return (MusicFragment2) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicFragment2).findFirst().get();
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out positions have a holder, so callers wait for one first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertTrimmerOpened(Activity activity, String path) {
        // Takes the intent off the queue, so each check needs its own start.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditSongActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(path, MediaUtils.recordFolderName);
        assertEquals(path, MyApplication.getInstance().getAudioItem().path);
    }

    /** The preview with two photos and its theme music loaded; its music tab opens the song screen. */
    private SongActivity openSongsFromPreview() throws Exception {
        MyApplication app = MyApplication.getInstance();
        for (int i = 0; i < 2; i++) {
            ImageData photo = new ImageData();
            photo.setImagePath(TestMedia.addPhoto("p" + i, i == 0 ? Color.RED : Color.BLUE).getAbsolutePath());
            app.addImage(photo);
        }
        preview = Robolectric.buildActivity(PreviewVideoActivity.class).setup().get();
        // The preview fills the app's audio item in the background; the music tab is used only
        // after that.
        waitFor(() -> app.getAudioItem() != null);
        preview.findViewById(R.id.llMusic).performClick();
        preview.findViewById(R.id.llAddMusic).performClick();
        // Kept so the picker's result can later be fed back to the preview.
        songRequest = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(SongActivity.class.getName(), songRequest.getComponent().getClassName());
        return Robolectric.buildActivity(SongActivity.class, songRequest).setup().get();
    }

    @Test
    public void onlineSongIsListedPagedDownloadedAndTrimmed() throws Exception {
        server = SongServer.start(PORT, songs);
        SongActivity activity = openSongsFromPreview();
        MusicFragment2 fragment = online(activity);
        // The first page is in and its spinner is gone.
        waitFor(() -> fragment.adapter.getItemCount() == SongServer.PAGE_SIZE && fragment.progressBar.getVisibility() == View.GONE);
        assertEquals("song01", ((TextView) row(fragment.recyclerView, 0).findViewById(R.id.txt_song_name)).getText().toString());

        // Scrolling to the end asks for page 2, which holds the remaining songs.
        fragment.recyclerView.scrollBy(0, 10000);
        waitFor(() -> fragment.adapter.getItemCount() == 12);
        assertEquals(2, fragment.page);
        fragment.recyclerView.scrollBy(0, 10000);
        // A second scroll brings row 10 into the laid-out range.
        waitFor(() -> fragment.recyclerView.findViewHolderForAdapterPosition(10) != null);

        // Row 10 is song11; a first tap opens the bottom panel rather than the trimmer.
        row(fragment.recyclerView, 10).performClick();
        assertEquals(View.VISIBLE, fragment.bottomLayout.getVisibility());
        assertEquals("song11", fragment.songNameText.getText().toString());
        fragment.downloadButton.performClick();
        // Peeked, not taken, so assertTrimmerOpened can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        File saved = new File(FileUtils.APP_FOLDER, "Music/11.mp3");
        // The download is saved under the app folder, named by number and byte for byte the served
        // file.
        assertArrayEquals(Files.readAllBytes(new File(songs, "song11.mp3").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrimmerOpened(activity, saved.getAbsolutePath());
        assertEquals("song11", MyApplication.getInstance().getAudioItem().name);

        // Saved once, the song opens at once; a trimmed song closes the picker with RESULT_OK.
        row(fragment.recyclerView, 10).performClick();
        // Peeked so the intent is still at hand for receiveResult after assertTrimmerOpened takes
        // it.
        ShadowActivity.IntentForResult again = shadowOf(activity).peekNextStartedActivityForResult();
        assertTrimmerOpened(activity, saved.getAbsolutePath());
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, null);
        // RESULT_OK from the trimmer finishes the picker with RESULT_OK too.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The preview shows the picked song once its request gets RESULT_OK.
        shadowOf(preview).receiveResult(songRequest, Activity.RESULT_OK, null);
        assertEquals("song11", ((TextView) preview.findViewById(R.id.txtSongName)).getText().toString());
    }

    @Test
    public void offlineSongFromMediaStoreOpensTrimmer() throws Exception {
        File tune = TestMedia.addSong("tune", 2);
        // The server lets the online tab finish loading, so its spinner is gone before the offline
        // tab is used.
        server = SongServer.start(PORT, songs);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        waitFor(() -> online(activity).progressBar.getVisibility() == View.GONE);

        TextView offlineTab = activity.findViewById(R.id.txtOffline);
        // The offline tab moves the pager to page 1, renames the toolbar and turns the tab's text
        // black.
        offlineTab.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vpSongs)).getCurrentItem());
        assertEquals("Offline", ((TextView) activity.findViewById(R.id.txtToolStatus)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.black), offlineTab.getCurrentTextColor());

        RecyclerView list = activity.findViewById(R.id.rvMusicList);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        // Only the one song added to the media store is listed, under its file name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("tune.mp3", ((TextView) row(list, 0).findViewById(R.id.txt_status)).getText().toString());
        row(list, 0).performClick();
        assertTrimmerOpened(activity, tune.getAbsolutePath());
        assertEquals("tune.mp3", MyApplication.getInstance().getAudioItem().name);
    }

    /** The song screen with the online list's first page served and shown. */
    private MusicFragment2 onlineList() throws Exception {
        server = SongServer.start(PORT, songs);
        MusicFragment2 fragment = online(Robolectric.buildActivity(SongActivity.class).setup().get());
        // Waits for the first page and for row 0 to be laid out, so row() can find it.
        waitFor(() -> fragment.adapter.getItemCount() == SongServer.PAGE_SIZE && fragment.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return fragment;
    }

    @Test
    public void firstTapAsksForStorageThenPreviewsWithoutBlocking() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicFragment2 fragment = onlineList();
        row(fragment.recyclerView, 0).performClick();
        // Without storage, the first tap only asks for it and leaves the panel closed.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(fragment.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, fragment.bottomLayout.getVisibility());

        // Granted, the next tap streams the song; a slow stream (3 s to prepare) keeps the UI free.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow player reports 2000 ms of audio and takes 3000 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 3000));
        long before = SystemClock.uptimeMillis();
        row(fragment.recyclerView, 0).performClick();
        // The tap returning in under 3000 ms of uptime shows that preparation does not block it.
        assertTrue(SystemClock.uptimeMillis() - before < 3000);
        assertEquals(View.VISIBLE, fragment.bottomLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Only after the delay has run on the looper is the player prepared.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(fragment.mediaPlayer).getState());
    }

    @Test
    public void backKeyHidesTheOpenPanelThenLetsTheScreenGo() throws Exception {
        MusicFragment2 fragment = onlineList();
        row(fragment.recyclerView, 0).performClick();
        // As on a device, a released player refuses isPlaying().
        shadowOf(fragment.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Running pending work first lets the player prepare before play is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.playPauseButton.performClick();
        // The key listener sits on the fragment's view, which gets the key when focused.
        View root = fragment.getView();
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        // With the panel open, back is consumed and closes it.
        assertTrue(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, fragment.bottomLayout.getVisibility());
        // With nothing open, back is left for the activity.
        assertFalse(root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void failedDownloadOpensNoTrimmer() throws Exception {
        MusicFragment2 fragment = onlineList();
        row(fragment.recyclerView, 0).performClick();
        // The panel is already open when the server goes away, so only the download fails.
        server.stop(0);
        server = null;
        fragment.downloadButton.performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(fragment.getActivity()).peekNextStartedActivityForResult());
    }

    @Test
    public void rotationWhileDeviceSongsLoadDropsTheOldLoad() throws Exception {
        TestMedia.addSong("tune", 2);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the first activity's load is still
        // pending when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<SongActivity> controller = Robolectric.buildActivity(SongActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.recreate();
        // Recreating dismisses the old activity's loading dialog.
        assertFalse(loading.isShowing());
        ShadowPausedAsyncTask.reset();
        // Running every held load, the old one included, still leaves the new list with one song,
        // so the old load's result is dropped.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = controller.get().findViewById(R.id.rvMusicList);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noNetworkShowsNotice() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means no request: the notice shows and the spinner hides without any
        // waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        MusicFragment2 fragment = online(activity);
        assertEquals(View.VISIBLE, fragment.netText.getVisibility());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
    }

    @Test
    public void retryReloadsAfterServerWasUnreachable() throws Exception {
        // With no server on PORT the first load fails, showing retry over an empty list.
        SongActivity activity = Robolectric.buildActivity(SongActivity.class).setup().get();
        MusicFragment2 fragment = online(activity);
        waitFor(() -> fragment.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        assertEquals(0, fragment.adapter.getItemCount());

        server = SongServer.start(PORT, songs);
        fragment.retryButton.performClick();
        // Retry hides itself at once, before the new page arrives.
        assertEquals(View.GONE, fragment.retryButton.getVisibility());
        waitFor(() -> fragment.adapter.getItemCount() == SongServer.PAGE_SIZE);
    }
}
