/*
 * Checks the eighteen static FilterEffects transforms through what an ImageView actually draws.
 * Each is invoked by reflection on the same view and must give a centre colour unlike the original
 * and every other effect, and clearEffect must bring back the original.
 */
package dalritia.photovideo.editor.Helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FilterEffectsTest {

    private static int drawn(ImageView view) {
        Bitmap out = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Draws the whole view into a 4x4 bitmap and reads pixel 2,2, which lies inside the photo
        // once the view is laid out at 4x4.
        view.draw(new Canvas(out));
        return out.getPixel(2, 2);
    }

    @Test
    public void eighteenDistinctTransformsEachReplacingTheLastAndClearRestores() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 100, 50));
        view.setImageBitmap(photo);
        // Without a layout the view has no size and would draw nothing.
        view.layout(0, 0, 4, 4);
        int original = drawn(view);

        Set<Integer> results = new HashSet<>();
        results.add(original);
        for (int n = 1; n <= 18; n++) {
            FilterEffects.class.getMethod("applyEffect" + n, ImageView.class).invoke(null, view);
            results.add(drawn(view));
        }
        // One original plus 18 effects: any two giving the same colour would shrink the set below
        // 19.
        assertEquals(19, results.size());

        // 1: luma in every channel (.299 R + .587 G + .114 B = 124).
        FilterEffects.applyEffect1(view);
        int gray = drawn(view);
        assertEquals(124, Color.red(gray), 1);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.red(gray), Color.blue(gray));
        // 3: negative; applied twice it stays the negative (effects replace, not stack).
        FilterEffects.applyEffect3(view);
        FilterEffects.applyEffect3(view);
        // 255 minus 200,100,50.
        assertEquals(Color.rgb(55, 155, 205), drawn(view));
        FilterEffects.clearEffect(view);
        assertEquals(original, drawn(view));
    }
}
