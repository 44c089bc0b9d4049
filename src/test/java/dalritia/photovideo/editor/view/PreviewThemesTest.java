/*
 * Checks under Robolectric that every THEMES value's frame method blends two solid 60 by 60
 * bitmaps correctly. At progress 0 the frame must sample like the first photo and at 1 like the
 * second. At 0.4 it must differ from both ends and from every other theme's midpoint. It also
 * checks that valueOf(toString()) gives each theme back.
 */
package dalritia.photovideo.editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreviewThemesTest {
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Pixels at a few spots, as one string, to tell frames apart. */
    private static String sample(Bitmap frame) {
        StringBuilder s = new StringBuilder();
        // Samples a 6 by 6 grid at 5, 15, ..., 55 on each axis, which is 36 pixels, all inside the
        // 60-pixel bitmaps that solid makes.
        for (int y = 5; y < 60; y += 10) {
            for (int x = 5; x < 60; x += 10) {
                s.append(Integer.toHexString(frame.getPixel(x, y))).append(' ');
            }
        }
        return s.toString();
    }

    /** Every theme starts on photo 1, ends on photo 2, and shows something else in between. */
    @Test
    public void transitionsGoFromFirstPhotoToSecond() {
        Bitmap red = solid(Color.RED), blue = solid(Color.BLUE);
        Set<String> middles = new HashSet<>();
        for (THEMES theme : THEMES.values()) {
            String first = sample(theme.frame(red, blue, 0f));
            String last = sample(theme.frame(red, blue, 1f));
            String middle = sample(theme.frame(red, blue, 0.4f));
            assertEquals(theme.name(), sample(red), first);
            assertEquals(theme.name(), sample(blue), last);
            assertNotEquals(theme.name(), first, middle);
            assertNotEquals(theme.name(), last, middle);
            middles.add(middle);
            // Fails for any theme whose toString gives something that valueOf does not accept.
            assertEquals(theme.name(), theme, THEMES.valueOf(theme.toString()));
        }
        // Each theme has a transition of its own.
        assertEquals(THEMES.values().length, middles.size());
    }
}
