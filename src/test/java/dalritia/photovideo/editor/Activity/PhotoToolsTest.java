/*
 * Checks the photo tools reached from the preview's edit tab: clip editing with rotate and zoom,
 * filters, and drawing. setUp puts three solid-colour photos into MyApplication's selection and
 * paints photo 0's right half blue, so a rotation's direction can be read from pixels. open builds
 * the preview, taps a tool button, checks the request-105 start and builds the tool. backToPreview
 * checks RESULT_OK and feeds it to the preview, which must then start ImageCreatorService again.
 * Edited photos are read back through saved, which expects each slot's file under .ImageCreator,
 * and assertColor allows 12 per channel.
 */
package dalritia.photovideo.editor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.TestMedia;
import dalritia.photovideo.editor.Util.ImageCreatorService;
import dalritia.photovideo.editor.view.DrawView;
import uz.shift.colorpicker.LineColorPicker;

@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {
    private MyApplication app;

    @Before
    public void selectPhotos() throws Exception {
        TestMedia.install();
        app = MyApplication.getInstance();
        int[] colors = {Color.RED, Color.GREEN, Color.GRAY};
        for (int i = 0; i < colors.length; i++) {
            ImageData image = new ImageData();
            image.setImagePath(TestMedia.photo("p" + i, colors[i]).getAbsolutePath());
            app.addImage(image);
        }
        // Photo 0 gets a blue right half, so a rotation shows where its pixels went.
        Bitmap twoTone = BitmapFactory.decodeFile(app.getSelectedImages().get(0).imagePath).copy(Bitmap.Config.ARGB_8888, true);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The rectangle from x 160 to 320 over height 240 is the right half of a 320x240, 4:3
        // photo.
        new Canvas(twoTone).drawRect(160, 0, 320, 240, blue);
        // Rewrites the photo in place as JPEG at quality 95, so the edge between the halves blurs
        // only slightly.
        try (FileOutputStream out = new FileOutputStream(app.getSelectedImages().get(0).imagePath)) {
            twoTone.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * preview and toolIntent are set by open and read by backToPreview, so open must run first.
     */
    private PreviewVideoActivity preview;
    private Intent toolIntent;

    /** Opens the tool from the preview's edit tab (request 105). */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> tool) {
        preview = Robolectric.buildActivity(PreviewVideoActivity.class).setup().get();
        preview.findViewById(button).performClick();
        ShadowActivity.IntentForResult start = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(105, start.requestCode);
        assertEquals(tool.getName(), start.intent.getComponent().getClassName());
        toolIntent = start.intent;
        // setup takes the tool through create to resume. Idling afterwards runs the work it
        // posted.
        ActivityController<T> controller = Robolectric.buildActivity(tool, start.intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The tool's RESULT_OK goes back to the preview, which renders its frames again. */
    private void backToPreview(Activity tool) {
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        // Drains every service start queued so far; getNextStartedService returns null once none
        // is left. This makes the check below see only the start caused by the result.
        while (shadowOf(preview).getNextStartedService() != null) {
            // drops the services the preview started before
        }
        shadowOf(preview).receiveResult(toolIntent, Activity.RESULT_OK, null);
        assertEquals(ImageCreatorService.class.getName(), shadowOf(preview).getNextStartedService().getComponent().getClassName());
    }

    /** Lets Glide (background threads, then the main looper) finish showing the first photo. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tapTile(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rvImagesList);
        // The click goes to the tile's ivImage child rather than to the row view.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivImage).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Coordinate pairs become one gesture that shares a single down time: the first pair
            // is DOWN, the last is UP, and the pairs between are MOVE. Two pairs (x, y, x, y) make
            // a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static void tapEffect(Activity activity, int position) {
        View strip = activity.findViewById(R.id.hlvEffect);
        // Cells are taken as 72 dp wide and tapped at their middle. For example, cell 3 at density
        // 1 is tapped at x = 3.5 * 72 = 252 px.
        float x = (position + 0.5f) * strip.getResources().getDisplayMetrics().density * 72;
        touch(strip, x, 20, x, 20);
    }

    private Bitmap saved(int slot) {
        String path = app.getSelectedImages().get(slot).imagePath;
        // The slot's path must have moved to its image_<slot>.jpg under .ImageCreator. On failure
        // the assert message shows the actual path.
        assertTrue(path, path.endsWith(".ImageCreator/image_" + slot + ".jpg"));
        return BitmapFactory.decodeFile(path);
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Alpha is not compared, and each colour channel may differ by 12, which absorbs JPEG
        // rounding.
        assertEquals(message, Color.red(expected), Color.red(actual), 12);
        assertEquals(message, Color.green(expected), Color.green(actual), 12);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
    }

    @Test
    public void rotateSavesTheTurnedPhoto() throws Exception {
        // An earlier visit that moved to photo 2 must not make this visit save into slot 2.
        EditClipActivity earlier = open(R.id.llClipEdit, EditClipActivity.class).get();
        tapTile(earlier, 2);
        earlier.findViewById(R.id.icBack).performClick();
        EditClipActivity clip = open(R.id.llClipEdit, EditClipActivity.class).get();
        ImageView photo = clip.findViewById(R.id.ivAllImages);
        waitFor(() -> photo.getDrawable() != null);
        // Rotate applies to the photo shown, which must be photo 0 here despite the earlier visit.
        clip.findViewById(R.id.llRotateLeft).performClick();
        clip.findViewById(R.id.icDone).performClick();
        backToPreview(clip);

        // 4:3 landscape saved as 3:4 portrait, turned counter-clockwise: the red left half is now below.
        Bitmap turned = saved(0);
        // Width x 4 equals height x 3 within 8, which means 3:4 portrait. For example, 240x320
        // gives 960 = 960.
        assertEquals(turned.getWidth() * 4, turned.getHeight() * 3, 8);
        assertColor(Color.BLUE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4));
        assertColor(Color.RED, turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4));
    }

    @Test
    public void nextPhotoOpensFittedAfterAZoom() throws Exception {
        EditClipActivity clip = open(R.id.llClipEdit, EditClipActivity.class).get();
        ImageView photo = clip.findViewById(R.id.ivAllImages);
        waitFor(() -> photo.getDrawable() != null);
        clip.findViewById(R.id.llZoom).performClick();
        // With zoom on, the drag moves the photo. Photo 1 is opened next and must start fitted,
        // not with this offset.
        touch(photo, 100, 100, 150, 120, 200, 140); // drags photo 0 aside
        tapTile(clip, 1);
        clip.findViewById(R.id.llRotateRight).performClick();
        clip.findViewById(R.id.icDone).performClick();
        backToPreview(clip);

        // The whole of photo 1, turned to 3:4 portrait, not a cut of it.
        Bitmap turned = saved(1);
        assertEquals(turned.getWidth() * 4, turned.getHeight() * 3, 8);
    }

    @Test
    public void photoDraggedOutOfTheFrameKeepsItsSlot() throws Exception {
        String original = app.getSelectedImages().get(0).imagePath;
        EditClipActivity clip = open(R.id.llClipEdit, EditClipActivity.class).get();
        ImageView photo = clip.findViewById(R.id.ivAllImages);
        waitFor(() -> photo.getDrawable() != null);
        clip.findViewById(R.id.llZoom).performClick();
        // The 2000 px drag leaves none of the photo in the frame. Done must then keep the original
        // path for slot 0.
        touch(photo, 100, 100, 2100, 100, 2100, 100); // nothing of the photo is left in the frame
        clip.findViewById(R.id.icDone).performClick();
        backToPreview(clip);
        assertEquals(original, app.getSelectedImages().get(0).imagePath);
    }

    @Test
    public void effectIsSavedAndClearEffectGivesTheOriginalBack() throws Exception {
        // An earlier visit that moved to photo 2 must not make this visit save into slot 2.
        FilterImgActivity earlier = open(R.id.llFilter, FilterImgActivity.class).get();
        tapTile(earlier, 2);
        earlier.findViewById(R.id.icBack).performClick();
        FilterImgActivity filter = open(R.id.llFilter, FilterImgActivity.class).get();
        ImageView preview = filter.findViewById(R.id.ivAllImagesFilter);
        waitFor(() -> preview.getDrawable() != null);
        // Picks effect cell 3 for photo 0.
        tapEffect(filter, 3);
        // Moving to photo 1 saves photo 0 as filtered: effect 3 is the negative, 255 - channel.
        tapTile(filter, 1);
        Bitmap negative = saved(0);
        // The red left half at a quarter width becomes 0,255,255, and the blue right half at three
        // quarters becomes 255,255,0.
        assertColor(Color.rgb(0, 255, 255), negative.getPixel(negative.getWidth() / 4, negative.getHeight() / 2));
        assertColor(Color.rgb(255, 255, 0), negative.getPixel(negative.getWidth() * 3 / 4, negative.getHeight() / 2));

        // Now on photo 1: cell 3 applies the negative, and cell 0 then replaces it and clears the
        // effect. Slot 1 is therefore saved plain green.
        tapEffect(filter, 3);
        tapEffect(filter, 0);
        filter.findViewById(R.id.icDone).performClick();
        backToPreview(filter);
        Bitmap cleared = saved(1);
        assertColor(Color.GREEN, cleared.getPixel(cleared.getWidth() / 2, cleared.getHeight() / 2));
    }

    @Test
    public void lastCellOfTheStripIsEffect18() throws Exception {
        FilterImgActivity filter = open(R.id.llFilter, FilterImgActivity.class).get();
        ImageView preview = filter.findViewById(R.id.ivAllImagesFilter);
        waitFor(() -> preview.getDrawable() != null);
        tapTile(filter, 2);
        View strip = filter.findViewById(R.id.hlvEffect);
        // Drags from x 1500 down to 0 in steps, with a repeated last point so the UP lands where
        // the last MOVE did. This scrolls the strip to its end.
        touch(strip, 1500, 20, 1000, 20, 500, 20, 0, 20, 0, 20); // drags the strip to its end
        // A tap 10 px inside the strip's right edge then hits its last cell.
        touch(strip, strip.getWidth() - 10, 20, strip.getWidth() - 10, 20);
        filter.findViewById(R.id.icDone).performClick();
        backToPreview(filter);
        // Effect 18 turns grey 888888 purple (effect 17, the last cell before, gives ab92bc).
        Bitmap grey = saved(2);
        assertColor(Color.rgb(143, 113, 167), grey.getPixel(grey.getWidth() / 2, grey.getHeight() / 2));
    }

    @Test
    public void strokeInPickedColourIsSavedAndUndoRemovesIt() {
        // The controller is kept so the draw screen can be paused and resumed around the painting
        // screen.
        ActivityController<ImageDrawActivity> drawController = open(R.id.llDraw, ImageDrawActivity.class);
        ImageDrawActivity draw = drawController.get();
        tapTile(draw, 1);
        ShadowActivity.IntentForResult toPaint = shadowOf(draw).getNextStartedActivityForResult();
        // Tapping a tile on the draw screen starts the painting screen for that photo with request
        // 112.
        assertEquals(112, toPaint.requestCode);
        // The draw screen is paused while the painting screen is open over it.
        drawController.pause();

        SubDrawImageActivity paint = Robolectric.buildActivity(SubDrawImageActivity.class, toPaint.intent).setup().get();
        paint.findViewById(R.id.llColor).performClick();
        ShadowLooper.idleMainLooper();
        LineColorPicker picker = paint.findViewById(R.id.colorPicker);
        // Swatch 21 of 23 is opaque #FF023D.
        float x = picker.getWidth() * 21.5f / 23;
        touch(picker, x, 10, x, 10);
        DrawView layer = (DrawView) ((FrameLayout) paint.findViewById(R.id.frmImage2)).getChildAt(0);
        // Two strokes from x 40 to 280, the first near y 60 and the second near y 180.
        touch(layer, 40, 60, 160, 62, 280, 60);
        touch(layer, 40, 180, 160, 182, 280, 180);
        // Undo removes only the last stroke, so y 61 keeps the picked colour and y 181 shows photo
        // 1's green.
        paint.findViewById(R.id.llUndo).performClick();
        paint.findViewById(R.id.icDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());

        Bitmap drawn = saved(1);
        // Samples x = 60, 110, 160, 210 and 260 along both stroke lines.
        for (int px = 60; px <= 260; px += 50) {
            assertColor(0xFFFF023D, drawn.getPixel(px, 61));
            assertColor(Color.GREEN, drawn.getPixel(px, 181));
        }

        // Back on the draw screen the preview shows the drawn photo.
        shadowOf(draw).receiveResult(toPaint.intent, Activity.RESULT_OK, null);
        // Resuming after the result must make the draw screen show the saved, drawn photo.
        drawController.resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) draw.findViewById(R.id.ivAllImagesdraw)).getDrawable()).getBitmap();
        assertColor(0xFFFF023D, shown.getPixel(160, 61));
        draw.findViewById(R.id.icDone).performClick();
        // The draw screen's Done must return RESULT_OK, and the preview must render its frames
        // again.
        backToPreview(draw);
    }
}
