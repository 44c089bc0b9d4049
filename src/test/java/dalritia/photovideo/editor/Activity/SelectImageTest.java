/*
 * Tests for the photo selection screen, run on five solid photos whose date_added values make the
 * grid list them as p0 to p4. Photos are chosen by tapping grid cells, reordered by a long press
 * and drag in the selected strip, and held in MyApplication.getSelectedImages. Next opens the
 * preview for a result. The first test then goes back from the preview to add a fourth photo and
 * checks the result, while the second test checks the three-photo minimum and the remove buttons.
 */
package dalritia.photovideo.editor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class SelectImageTest {
    /**
     * The absolute paths are kept in insertion order, so index i is both photo pi and grid
     * position i.
     */
    private final List<String> photos = new ArrayList<>();

    @Before
    public void addPhotos() {
        TestMedia.install();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        for (int i = 0; i < colors.length; i++) {
            File file = TestMedia.addPhoto("p" + i, colors[i]);
            photos.add(file.getAbsolutePath());
            // p0 is the newest, so the grid lists p0..p4.
            ContentValues values = new ContentValues();
            // p0 gets 100 and p4 gets 96, so with the newest first the grid shows p0 to p4.
            values.put("date_added", 100 - i);
            // The row is matched by file path, so each update changes only the photo just added.
            RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values, "_data = ?", new String[]{file.getAbsolutePath()});
        }
    }

    /** Opens the selection screen from the launcher's create button. */
    private SelectImageActivity openFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.btnCreateVideo).performClick();
        return Robolectric.buildActivity(SelectImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void tapPhoto(SelectImageActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rvAlbumImages);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> selectedPaths() {
        List<String> paths = new ArrayList<>();
        for (ImageData image : MyApplication.getInstance().getSelectedImages()) {
            paths.add(image.imagePath);
        }
        return paths;
    }

    private static MotionEvent touch(long down, int action, float x, float y) {
        // All events of one gesture share the same down time; only the event time moves on.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Long-presses the strip's first photo and drags it just past the second one. */
    private static void dragFirstPastSecond(SelectImageActivity activity) {
        RecyclerView strip = activity.findViewById(R.id.rvSelectedImages);
        View first = strip.findViewHolderForAdapterPosition(0).itemView;
        // The point is the centre of the first cell in strip coordinates, taking the cell's top as
        // 0.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y));
        // Holding for a second is longer than the long-press timeout, so the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 4; step++) {
            // Four quarter steps end one width plus 10 px to the right. For a 100 px cell centred
            // at 50, x goes 77.5, 105, 132.5, 160, which is past the second cell's centre.
            strip.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x + (first.getWidth() + 10) * step / 4f, y));
        }
        strip.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x + first.getWidth() + 10, y));
        // Idling lets the drop settle and the selection be reordered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether the strip's photos show their remove buttons (all alike). */
    private static boolean removeButtonsShown(SelectImageActivity activity) {
        RecyclerView strip = activity.findViewById(R.id.rvSelectedImages);
        int visible = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).findViewById(R.id.ivRemove1).getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        // The check is that the remove buttons are either all shown or all hidden.
        assertTrue(visible == 0 || visible == strip.getChildCount());
        return visible > 0;
    }

    @Test
    public void selectReorderOpenPreviewAndAddFromIt() {
        SelectImageActivity select = openFromLauncher();
        tapPhoto(select, 0);
        tapPhoto(select, 1);
        tapPhoto(select, 2);
        dragFirstPastSecond(select);
        // After the drag the first two photos have swapped places.
        assertEquals(List.of(photos.get(1), photos.get(0), photos.get(2)), selectedPaths());

        select.findViewById(R.id.btnNext).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(112, toPreview.requestCode);
        assertEquals(PreviewVideoActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, toPreview.intent).setup().get();
        // The theme music is copied on its own thread; its end must not fall into the next test.
        TestMedia.await(() -> preview.playbackController.isPaused());
        SeekBar playBar = preview.findViewById(R.id.sbPlayTime);
        // Three photos give a play bar of 60 steps, and four give 90.
        assertEquals(2 * 30, playBar.getMax());

        // Add image: the preview reopens the selection, one more photo goes back with RESULT_OK.
        preview.findViewById(R.id.llAddImage).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(102, toSelect.requestCode);
        SelectImageActivity again = Robolectric.buildActivity(SelectImageActivity.class, toSelect.intent).setup().get();
        // After three photos, the next photo added goes in at index 3.
        assertEquals(3, MyApplication.firstChangedIndex);
        tapPhoto(again, 3);
        again.findViewById(R.id.btnNext).performClick();
        // When the selection was opened from the preview, Next finishes it with RESULT_OK instead
        // of opening a new preview.
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

        // The result must be passed to the preview by hand; it then adds the photo and clears
        // isFromPreview.
        shadowOf(preview).receiveResult(toSelect.intent, Activity.RESULT_OK, null);
        assertEquals(List.of(photos.get(1), photos.get(0), photos.get(2), photos.get(3)), selectedPaths());
        assertEquals(3 * 30, playBar.getMax());
        assertFalse(MyApplication.getInstance().isFromPreview);
    }

    @Test
    public void atLeastThreePhotos() {
        SelectImageActivity select = openFromLauncher();
        tapPhoto(select, 0);
        tapPhoto(select, 1);
        // Next refuses two photos.
        select.findViewById(R.id.btnNext).performClick();
        // With only two photos chosen, nothing is started and a toast asks for more photos.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(select.getString(R.string.select_min_images), ShadowToast.getTextOfLatestToast());

        // Remove buttons show only above three photos.
        tapPhoto(select, 2);
        // The remove buttons stay hidden at three photos and all show at four. Removing the first
        // photo drops back to three, so the buttons hide again.
        assertFalse(removeButtonsShown(select));
        tapPhoto(select, 3);
        assertTrue(removeButtonsShown(select));
        RecyclerView strip = select.findViewById(R.id.rvSelectedImages);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(photos.get(1), photos.get(2), photos.get(3)), selectedPaths());
        assertFalse(removeButtonsShown(select));
    }
}
