/*
 * Drives the sticker and text tools end to end under Robolectric. Each test puts two solid photos
 * (blue at index 0, white at index 1) into the app's selection and opens a tool from the preview
 * activity. It then edits with clicks and touch events, presses Done and hands the result back to
 * the preview, which must then start ImageCreatorService. The assertions read the saved photos
 * back from the paths the app now holds for each selection slot, counting or sampling pixels with
 * loose thresholds because the photos pass through JPEG. The helpers run in order: openTool,
 * edits, finishTool, then saved.
 */
package dalritia.photovideo.editor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;
import dalritia.photovideo.editor.Util.ImageCreatorService;
import dalritia.photovideo.editor.view.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {
    /**
     * The application singleton whose selected-image list the tools read and rewrite; tests
     * compare its paths before and after each tool.
     */
    private MyApplication app;
    private File first, second;
    private PreviewVideoActivity preview;

    @Before
    public void setUp() {
        // Empties the shared storage folder first, so files saved by an earlier test cannot be
        // mistaken for this test's output.
        TestMedia.install();
        first = TestMedia.addPhoto("first", Color.BLUE);
        second = TestMedia.addPhoto("second", Color.WHITE);
        app = MyApplication.getInstance();
        // The selection may still hold entries from an earlier test, so it is cleared before the
        // two photos are added in order.
        app.getSelectedImages().clear();
        for (File photo : new File[]{first, second}) {
            ImageData data = new ImageData();
            data.setImagePath(photo.getAbsolutePath());
            app.addImage(data);
        }
        // Built only after the selection is filled, so the preview starts with both photos
        // selected.
        preview = Robolectric.buildActivity(PreviewVideoActivity.class).setup().get();
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running tasks as they come due, then runs
        // everything due at the new time; idle(0) just drains pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an edit tool from the preview's edit tab, as request 105. */
    private <T extends Activity> T openTool(int toolId, Class<T> type) {
        preview.findViewById(R.id.llEdit).performClick();
        preview.findViewById(toolId).performClick();
        // Clicking the edit tab and then the tool's button must start exactly that tool for result
        // with code 105; the tool is built from that same intent so it gets the preview's extras.
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(105, started.requestCode);
        T tool = Robolectric.buildActivity(type, started.intent).setup().get();
        idle(300); // the strip is set up and the first photo shown
        return tool;
    }

    /** Done on the tool, then its result handed back to the preview, which regenerates frames. */
    private void finishTool(Activity tool, int doneId) {
        tool.findViewById(doneId).performClick();
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        // Started services are cleared first, so getNextStartedService can only return one started
        // while handling this result, not one left over from the preview's setup.
        shadowOf(preview).clearStartedServices();
        // The request intent names the same component as the start in openTool, which lets
        // Robolectric match it to request code 105; the result data is null.
        shadowOf(preview).receiveResult(new Intent(preview, tool.getClass()), Activity.RESULT_OK, null);
        Intent regenerate = shadowOf(preview).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), regenerate.getComponent().getClassName());
    }

    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share the down time t, with the move and up 50 ms apart; coordinates
        // are in the view's own space, and equal start and end points make a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static Bitmap saved(int index) {
        // Decodes whatever path the selection holds now, so after a tool finishes it reads the
        // file the tool wrote, or the untouched original.
        return BitmapFactory.decodeFile(MyApplication.getInstance().getSelectedImages().get(index).imagePath);
    }

    private static boolean isRed(int pixel) {
        // Loose thresholds absorb JPEG noise: for example 200,60,60 counts as red, while blue or
        // white never does.
        return Color.red(pixel) > 180 && Color.green(pixel) < 110 && Color.blue(pixel) < 110;
    }

    private static int redPixels(Bitmap bitmap) {
        // Samples every second pixel both ways, so a 320x240 photo gives 160*120 = 19200 samples;
        // a count above 20 means a visible red patch.
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (isRed(bitmap.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Opens the sheet and taps a grid cell; OK closes the sheet and ends edit mode. */
    private static void addSticker(StickerImageActivity activity, int cell) {
        activity.findViewById(R.id.ivAddSticker).performClick();
        // Waits for the sticker sheet to appear before its grid is used; the later wait lets the
        // sheet close.
        idle(500);
        GridView grid = activity.findViewById(R.id.gdSticker1);
        // Cell index, position and id are the same number; getChildAt only finds cells already
        // laid out in the grid.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        activity.findViewById(R.id.textSOk).performClick();
        idle(500);
    }

    @Test
    public void stickerOnSecondPhotoIsSavedIntoItsSlotOnly() {
        StickerImageActivity activity = openTool(R.id.llSticker, StickerImageActivity.class);
        RecyclerView strip = activity.findViewById(R.id.rvImage);
        // Scrolls the image strip by exactly one item width so it comes to rest on the next photo.
        strip.smoothScrollBy((int) activity.getResources().getDimension(R.dimen.item_dob_width), 0);
        idle(2000); // the strip settles and snaps to the second photo
        // The test expects selectedIndex to read 2 once the strip rests on the second photo.
        assertEquals(2, activity.selectedIndex);

        addSticker(activity, 0); // s1: a red square of 64 px, placed in the middle
        FrameLayout stickers = activity.findViewById(R.id.frmSticker);
        assertEquals(1, stickers.getChildCount());
        // A drag of +80,+60 moves the 64 px square from centre 160,120 to 208..272 x 148..212, so
        // 240,180 falls inside it and the old centre does not.
        touch(stickers, 160, 120, 240, 180); // photos are 320x240: centre → lower right
        finishTool(activity, R.id.icDone);

        // Slot 0 must keep its original file with no red; only slot 1 is rewritten, to the
        // StickerTemp file named by its index.
        assertEquals(first.getAbsolutePath(), app.getSelectedImages().get(0).imagePath);
        assertEquals(0, redPixels(saved(0)));
        Bitmap edited = saved(1);
        assertEquals(new File(FileUtils.APP_FOLDER, ".StickerTemp/image_1.jpg").getAbsolutePath(), app.getSelectedImages().get(1).imagePath);
        assertEquals(320, edited.getWidth());
        assertTrue(isRed(edited.getPixel(240, 180)));
        assertFalse(isRed(edited.getPixel(160, 120)));
        // OR-ing 0x0F into each channel hides its low four bits, so this holds only when every
        // channel is at least 240 at full alpha, i.e. the white photo survives JPEG.
        assertEquals(Color.WHITE, edited.getPixel(160, 120) | 0x0F0F0F);
    }

    @Test
    public void deletedStickerLeavesPhotoUnchanged() {
        StickerImageActivity activity = openTool(R.id.llSticker, StickerImageActivity.class);
        addSticker(activity, 0);
        FrameLayout stickers = activity.findViewById(R.id.frmSticker);
        touch(stickers, 160, 120, 160, 120); // a tap puts it in edit: its delete handle is its top left corner
        // 128,88 is the square's top left corner (160-32, 120-32); a tap there hits the delete
        // handle and removes the sticker view.
        touch(stickers, 128, 88, 128, 88);
        assertEquals(0, stickers.getChildCount());
        finishTool(activity, R.id.icDone);

        Bitmap photo = saved(0);
        assertEquals(0, redPixels(photo));
        int centre = photo.getPixel(160, 120);
        // Blue within JPEG tolerance shows nothing was drawn onto the first photo.
        assertTrue(Color.blue(centre) > 230 && Color.red(centre) < 25 && Color.green(centre) < 25);
    }

    @Test
    public void stickerBroughtToFrontAndScaled() {
        StickerImageActivity activity = openTool(R.id.llSticker, StickerImageActivity.class);
        addSticker(activity, 0);  // red square at 128..192 x 88..152
        addSticker(activity, 23); // s22: a green square, over the red one
        FrameLayout stickers = activity.findViewById(R.id.frmSticker);
        touch(stickers, 160, 120, 200, 160); // green to 168..232 x 128..192
        touch(stickers, 140, 100, 140, 100); // red's uncovered part: red in edit
        touch(stickers, 192, 88, 192, 88);   // red's top right handle: to front
        touch(stickers, 192, 152, 224, 184); // red's bottom right handle: twice as far from its centre
        finishTool(activity, R.id.icDone);

        // Green stays at 168..232 x 128..192: 180,140 lies in both squares and must be red because
        // red came to front, while 228,188 lies only in green, just past red's new 224,184 corner.
        Bitmap photo = saved(0);
        assertTrue(isRed(photo.getPixel(180, 140)));  // overlap
        assertTrue(isRed(photo.getPixel(100, 60)));   // red now spans 96..224 x 56..184
        int green = photo.getPixel(228, 188);
        assertTrue(Color.green(green) > 150 && Color.red(green) < 80 && Color.blue(green) < 80);
    }

    @Test
    public void redTextInListedFontIsPlacedOnPhoto() {
        TextActivity activity = openTool(R.id.llText, TextActivity.class);
        activity.findViewById(R.id.ivAddText).performClick();
        // Add text starts the composer for result with request code 7; the composer is then built
        // by hand from that intent.
        ShadowActivity.IntentForResult compose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, compose.requestCode);
        TextStickerActivity composer = Robolectric.buildActivity(TextStickerActivity.class, compose.intent).setup().get();

        // The composer opens a text-entry dialog on start; its input field is read back for
        // validation errors.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.etForEnterText);
        // Confirming empty input sets an error on the field, and the composer's own Done then
        // refuses to finish and shows the same message as a toast.
        dialog.findViewById(R.id.ivDoneForEnterText).performClick();
        assertEquals("Please Add Text First", input.getError());
        composer.findViewById(R.id.ivDone).performClick();
        assertFalse(composer.isFinishing());
        assertEquals("Please Add Text First", ShadowToast.getTextOfLatestToast());
        input.setText("   ");
        dialog.findViewById(R.id.ivDoneForEnterText).performClick();
        composer.findViewById(R.id.ivDone).performClick(); // spaces alone are no text either
        assertFalse(composer.isFinishing());
        // Only real text closes the dialog.
        input.setText("Hello");
        dialog.findViewById(R.id.ivDoneForEnterText).performClick();
        assertFalse(dialog.isShowing());

        TextView text = composer.findViewById(R.id.tvEnterText);
        composer.findViewById(R.id.ivInnerTexture).performClick();
        HorizontalListView textures = composer.findViewById(R.id.hlvTexture);
        // Texture position 1 puts a BitmapShader on the text's paint, and position 0 removes it
        // again, leaving the shader null.
        textures.performItemClick(null, 1, 1);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        textures.performItemClick(null, 0, 0); // the first entry takes the texture off
        assertEquals(null, text.getPaint().getShader());
        composer.findViewById(R.id.ivTextColor).performClick();
        // This swatch must give red text, since both the composed bitmap and the saved photo are
        // later counted for red pixels.
        composer.findViewById(R.id.color3_imgview).performClick();
        composer.findViewById(R.id.ivFont).performClick();
        idle(0);
        GridView fonts = composer.findViewById(R.id.hlvfont);
        // The font grid lists two entries, and entry 1 is an asset path under fonts/; picking it
        // must change the text's typeface.
        assertEquals(2, fonts.getAdapter().getCount());
        assertTrue(((String) fonts.getAdapter().getItem(1)).startsWith("fonts/"));
        Typeface before = text.getTypeface();
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        assertNotEquals(before, text.getTypeface());
        idle(0);
        composer.findViewById(R.id.ivDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        // The composed text is checked through the static resultBitmap before the text screen is
        // given the result.
        assertTrue(redPixels(TextStickerActivity.resultBitmap) > 20);

        // Handing the compose intent back with RESULT_OK must add exactly one view to the text
        // frame.
        shadowOf(activity).receiveResult(compose.intent, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.frmText)).getChildCount());
        finishTool(activity, R.id.icDone);

        // Only slot 0 is rewritten here, to image_0.jpg, and slot 1 keeps the second photo.
        assertEquals(new File(FileUtils.APP_FOLDER, ".StickerTemp/image_0.jpg").getAbsolutePath(), app.getSelectedImages().get(0).imagePath);
        assertTrue(redPixels(saved(0)) > 20);
        assertEquals(second.getAbsolutePath(), app.getSelectedImages().get(1).imagePath);
    }

    @Test
    public void cameraSizePhotoKeepsItsAspect() throws Exception {
        // Overwrites the first photo's file with a 1600x1200 (4:3) image, much larger than the
        // 320x240 photos used elsewhere.
        Bitmap camera = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        camera.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(first)) {
            camera.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        StickerImageActivity activity = openTool(R.id.llSticker, StickerImageActivity.class);
        addSticker(activity, 0);
        finishTool(activity, R.id.icDone);
        Bitmap photo = saved(0);
        // Compares width*3 with height*4 within 8, so the saved photo must keep 4:3; for example
        // 320x240 gives 960 on both sides.
        assertEquals(photo.getWidth() * 3, photo.getHeight() * 4, 8);
    }

    /** "Hello" composed on the text screen at an opacity (0 to 255) and confirmed. */
    private static Intent composeHello(TextActivity activity, int opacity) {
        activity.findViewById(R.id.ivAddText).performClick();
        // Each call starts a new composer from its own intent and returns that intent, so the
        // caller decides whether to deliver it.
        Intent compose = shadowOf(activity).getNextStartedActivityForResult().intent;
        TextStickerActivity composer = Robolectric.buildActivity(TextStickerActivity.class, compose).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etForEnterText)).setText("Hello");
        dialog.findViewById(R.id.ivDoneForEnterText).performClick();
        composer.findViewById(R.id.ivOpacity).performClick();
        ((SeekBar) composer.findViewById(R.id.sbOpacity)).setProgress(opacity);
        idle(0);
        composer.findViewById(R.id.ivDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
        return compose;
    }

    @Test
    public void textKeepsItsOpacityOnThePhoto() {
        TextActivity activity = openTool(R.id.llText, TextActivity.class);
        // At no opacity the text is still taken, unseen.
        composeHello(activity, 0);
        // Only the second compose, at 153, is handed back; the fully transparent one is checked
        // and then dropped.
        assertEquals(0, Color.alpha(TextStickerActivity.resultBitmap.getPixel(0, 0)));
        Intent compose = composeHello(activity, 153);
        shadowOf(activity).receiveResult(compose, Activity.RESULT_OK, null);
        idle(0);
        finishTool(activity, R.id.icDone);

        // White text at 60 % over the blue photo: no pixel gets more than 60 % red.
        Bitmap photo = saved(0);
        // Scans every pixel for the largest red channel: the blue photo has red 0, so white text
        // at 153/255 = 60% adds at most about 153 red, within 20 for JPEG.
        int reddest = 0;
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                reddest = Math.max(reddest, Color.red(photo.getPixel(x, y)));
            }
        }
        assertEquals(153, reddest, 20);
    }

    @Test
    public void stickerSaveOfAnEarlierVisitIsNotAppliedToANewSelection() {
        StickerImageActivity activity = openTool(R.id.llSticker, StickerImageActivity.class);
        // The first visit saves a sticker into slot 0's temp file.
        addSticker(activity, 0);
        finishTool(activity, R.id.icDone);
        File third = TestMedia.addPhoto("third", Color.GREEN);
        ImageData picked = new ImageData();
        picked.setImagePath(third.getAbsolutePath());
        app.setSelectedImage(0, picked); // the selection changed meanwhile
        // A second visit with no edits must leave the newly picked photo in place, not bring back
        // the temp file saved on the first visit.
        finishTool(openTool(R.id.llSticker, StickerImageActivity.class), R.id.icDone);
        assertEquals(third.getAbsolutePath(), app.getSelectedImages().get(0).imagePath);
    }

    @Test
    public void stickerSaveOfAnEarlierRunIsNotApplied() throws Exception {
        // A file already sits at slot 1's temp path before the tool opens; after the restart and
        // an edit-free Done, both slots must keep their original files.
        File earlier = new File(FileUtils.APP_FOLDER, ".StickerTemp/image_1.jpg");
        earlier.getParentFile().mkdirs();
        Files.copy(first.toPath(), earlier.toPath());
        app.onCreate(); // the app's process starts again
        finishTool(openTool(R.id.llSticker, StickerImageActivity.class), R.id.icDone);
        assertEquals(first.getAbsolutePath(), app.getSelectedImages().get(0).imagePath);
        assertEquals(second.getAbsolutePath(), app.getSelectedImages().get(1).imagePath);
    }
}
