/*
 * Runs ImageCreatorService on four solid photos (red, green, blue, yellow) and checks the frame
 * files it lists in app.videoImages. A frame limit must stop the run, a selection change mid-run
 * must restart it, and a reorder must redraw only the pairs that changed. Frames are told apart by
 * the colour at pixel 240,240.
 */
package dalritia.photovideo.editor.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.TestMedia;
import dalritia.photovideo.editor.view.THEMES;

@RunWith(RobolectricTestRunner.class)
public class PreviewFramesTest {
    private MyApplication app;
    private final ImageData[] photos = new ImageData[4];

    @Before
    public void select() {
        TestMedia.install();
        app = MyApplication.getInstance();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new ImageData();
            photos[i].setImagePath(TestMedia.photo("f" + i, colors[i]).getAbsolutePath());
        }
        // Static, so it is reset before each test; choose(0, 1, 2) then gives the default
        // three-photo selection.
        MyApplication.imagesReordered = false;
        choose(0, 1, 2);
    }

    private void choose(int... indexes) {
        app.getSelectedImages().clear();
        for (int i : indexes) {
            app.addImage(photos[i]);
        }
    }

    private void start() {
        Intent intent = new Intent().putExtra("selected_theme", THEMES.WIPE_RIGHT.toString());
        // Creates the service with the WIPE_RIGHT theme and delivers one start command with flags
        // 0 and start id 1.
        Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1);
    }

    private int centre(int frame) {
        return BitmapFactory.decodeFile(app.videoImages.get(frame)).getPixel(240, 240);
    }

    private static boolean near(int color, int expected) {
        // Each channel must be within 39 of the expected one, which allows for JPEG error.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    @Test
    public void frameLimitEndsTheRun() throws InterruptedException {
        app.frameLimit = 45;
        start();
        TestMedia.await(() -> ImageCreatorService.isImageComplete);
        // Reset before the assertion, so a failing check cannot leave the limit set.
        app.frameLimit = Integer.MAX_VALUE;
        assertEquals(45, app.videoImages.size());
    }

    /** A change of the selection during a run starts it over with the new selection. */
    @Test
    public void modifiedSelectionRestartsTheRun() throws InterruptedException {
        start();
        // Busy-waits without running the looper, so the service must fill videoImages off the main
        // thread; the change below therefore lands mid-run.
        while (app.videoImages.isEmpty()) {
            Thread.sleep(1);
        }
        choose(0, 1, 2, 3);
        app.imagesModified = true;
        TestMedia.await(() -> ImageCreatorService.isImageComplete);
        assertFalse(app.imagesModified);
        // Four photos give 90 frames, 30 per adjacent pair, and the last frame ends on photo 3,
        // yellow.
        assertEquals(90, app.videoImages.size());
        assertTrue(near(centre(89), Color.YELLOW));
    }

    /** After a reorder, only pairs before the first moved photo keep their frames, and only when made from the same photos. */
    @Test
    public void reorderKeepsUnchangedPairs() throws InterruptedException {
        choose(0, 1, 2, 3);
        start();
        TestMedia.await(() -> ImageCreatorService.isImageComplete);
        File kept = new File(app.videoImages.get(0)), redrawn = new File(app.videoImages.get(59));
        // Frame 0 (first pair) and frame 59 (end of the second pair) are stamped with an old time,
        // so a rewrite shows up as a newer one.
        kept.setLastModified(1000);
        redrawn.setLastModified(1000);

        // Photos 2 and 3 swap; the selection screen's bound (3) is above the move.
        choose(0, 1, 3, 2);
        MyApplication.imagesReordered = true;
        // Index 3 is above the swap at 2, so pair 1-2 is still before the bound but now joins
        // photos 1 and 3 and must be redrawn, while pair 0-1 keeps its file.
        MyApplication.firstChangedIndex = 3;
        start();
        TestMedia.await(() -> ImageCreatorService.isImageComplete);
        assertEquals(90, app.videoImages.size());
        assertEquals(1000, kept.lastModified());
        assertTrue(redrawn.lastModified() > 1000);
        assertTrue(near(centre(59), Color.YELLOW));
        // Frame 59 now ends on yellow (photo 3) and frame 89 on blue (photo 2).
        assertTrue(near(centre(89), Color.BLUE));
        assertFalse(MyApplication.imagesReordered);
    }
}
