/*
 * Tests small drawing and data helpers directly under Robolectric, each by building one object and
 * checking its results, package-visible fields or the pixels it renders into a bitmap. Where an
 * animation is involved, the choreographer is paused and the main looper advanced by hand, so
 * frames follow the simulated clock.
 */
package JalvoMex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.content.KeyPathElementContent;
import com.airbnb.lottie.model.CubicCurveData;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.value.LottieValueCallback;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /** Pool key grouping by size; counts how often it was handed back. */
    static class Key implements Poolable {
        final int size;
        int offered;

        Key(int size) {
            this.size = size;
        }

        @Override
        public void offer() {
            offered++;
        }

        @Override
        public boolean equals(Object o) {
            // Equal by size alone, so distinct Key objects of one size share a group in the map.
            return o instanceof Key && ((Key) o).size == size;
        }

        @Override
        public int hashCode() {
            return size;
        }

        @Override
        public String toString() {
            return String.valueOf(size);
        }
    }

    @Test
    public void groupedLinkedMapDrainsLeastRecentlyUsedGroupsFirst() {
        GroupedLinkedMap<Key, String> map = new GroupedLinkedMap<>();
        Key a = new Key(1), b = new Key(2), c = new Key(3), a2 = new Key(1);
        map.put(a, "a1");
        map.put(b, "b1");
        map.put(c, "c1");
        // a2 equals a, whose group already exists, so the map hands a2 back at once.
        map.put(a2, "a2");
        assertEquals(1, a2.offered);
        // get takes the value out of its group, leaving group 2 empty, and moves that group to the
        // front.
        assertEquals("b1", map.get(new Key(2)));
        // Groups print most recent first as size:entry count; group 1 is ahead of 3 because a2 was
        // put after c1.
        assertEquals("GroupedLinkedMap( {2:0}, {1:2}, {3:1} )", map.toString());

        // Draining starts at the least recently used group, and within group 1 the later value a2
        // comes out before a1.
        assertEquals("c1", map.removeLast());
        assertEquals("a2", map.removeLast());
        assertEquals(1, c.offered);
        assertEquals("a1", map.removeLast());
        // Only the empty group 2 is left; it yields nothing and is dropped, so each original key
        // ends up handed back once.
        assertNull(map.removeLast());
        assertEquals(1, a.offered);
        assertEquals(1, b.offered);
        assertEquals("GroupedLinkedMap(  )", map.toString());
    }

    @Test
    public void miscUtilsArithmetic() {
        // Results take the divisor's sign: -7 mod 2 is 1 and 7 mod -2 is -1; -2.5 mod 2 is
        // expected as a whole 0, not 1.5.
        assertEquals(1, MiscUtils.floorModFloat(-7f, 2f));
        assertEquals(-1, MiscUtils.floorModFloat(7f, -2f));
        assertEquals(0, MiscUtils.floorModFloat(-2.5f, 2f));
        assertEquals(5, MiscUtils.clamp(9, 0, 5));
        assertEquals(0f, MiscUtils.clamp(-0.5f, 0f, 1f), 0f);
        // Integer lerp truncates toward zero: 5.5 becomes 5 and -5.5 becomes -5.
        assertEquals(5, MiscUtils.lerp(0, 10, 0.55f));
        assertEquals(-5, MiscUtils.lerp(0, -10, 0.55f));
        assertEquals(2.5f, MiscUtils.lerp(0f, 10f, 0.25f), 1e-6f);
        assertEquals(7.5, MiscUtils.lerp(5.0, 10.0, 0.5), 1e-9);
        assertTrue(MiscUtils.isInRange(2f, 1f, 2f));
        assertFalse(MiscUtils.isInRange(2.01f, 1f, 2f));
    }

    @Test
    public void keyPathResolvesOnlyAtItsLastElement() {
        KeyPathElementContent shape = new KeyPathElementContent() {
            @Override
            public String getName() {
                return "Shape 1";
            }

            @Override
            public void setContents(List<Content> before, List<Content> after) {
            }

            @Override
            public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath current) {
            }

            @Override
            public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
            }
        };
        List<KeyPath> resolved = new ArrayList<>();
        // The first name matches at depth 0, but the path goes on to Fill 1, so nothing is added.
        MiscUtils.resolveKeyPath(new KeyPath("Shape 1", "Fill 1"), 0, resolved, new KeyPath(), shape);
        assertTrue(resolved.isEmpty());
        MiscUtils.resolveKeyPath(new KeyPath("Shape 1"), 0, resolved, new KeyPath(), shape);
        assertEquals(1, resolved.size());
        assertEquals(shape, resolved.get(0).getResolvedElement());
    }

    @Test
    public void addShapeToPathDrawsLinesForStraightCurvesAndCloses() {
        Path path = new Path();
        path.addCircle(100f, 100f, 50f, Path.Direction.CW);
        ShapeData triangle = new ShapeData(new PointF(0f, 0f), true, Arrays.asList(
                new CubicCurveData(new PointF(0f, 0f), new PointF(30f, 0f), new PointF(30f, 0f)),
                new CubicCurveData(new PointF(30f, 0f), new PointF(30f, 40f), new PointF(30f, 40f))));
        // Each curve's first control point sits on the previous vertex and its second on its own
        // vertex, which the expected lengths show are drawn as lines.
        MiscUtils.addShapeToPath(triangle, path);
        // The old circle is gone: 30 + 40 + the closing 50, all as straight segments.
        assertEquals(120f, new PathMeasure(path, false).getLength(), 0.01f);
        // approximate gives three floats per point (fraction, x, y); four points, namely the
        // start, two corners and the closing return, mean no curve was subdivided.
        assertEquals(4 * 3, path.approximate(0.5f).length);

        ShapeData arc = new ShapeData(new PointF(0f, 0f), false, Arrays.asList(
                new CubicCurveData(new PointF(0f, 50f), new PointF(50f, 50f), new PointF(50f, 0f))));
        // Controls off the endpoints make a true cubic: its 50 px chord bends to more than 60 px,
        // needs more points than the triangle and stays open.
        MiscUtils.addShapeToPath(arc, path);
        PathMeasure measure = new PathMeasure(path, false);
        assertFalse(measure.isClosed());
        assertTrue(measure.getLength() > 60f);
        assertTrue(path.approximate(0.5f).length > 4 * 3);
    }

    @Test
    public void pulseAnimatorsStaggerFiveBarsFromTheMiddle() {
        PulseAnimators indicator = new PulseAnimators();
        indicator.setBounds(0, 0, 90, 100);
        // One animation frame per looper step, timed by the looper clock.
        ShadowChoreographer.setPaused(true);
        indicator.start();
        long[] delays = new long[5];
        for (int i = 0; i < 5; i++) {
            delays[i] = indicator.animators.get(i).getStartDelay();
            assertEquals(1000L, indicator.animators.get(i).getDuration());
        }
        assertArrayEquals(new long[]{400, 200, 0, 200, 400}, delays);

        advance(300);
        // v is the indicator's live array, so reads after later advances see new values.
        float[] v = indicator.values;
        // After 300 ms the outer bars, delayed 400 ms, still rest at 1, while the middle bar,
        // running longest, is lowest.
        assertEquals(1f, v[0], 0f);
        assertEquals(1f, v[4], 0f);
        assertEquals(v[1], v[3], 1e-6f);
        assertTrue(v[2] < v[1] && v[1] < 1f);
        // Bars are 10 px wide with 10 px gaps; the middle one has shrunk away from the top.
        Bitmap bitmap = Bitmap.createBitmap(90, 100, Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        assertEquals(Color.WHITE, bitmap.getPixel(5, 5));
        assertEquals(0, Color.alpha(bitmap.getPixel(45, 5)));

        advance(300);
        // At 600 ms the outer bars have started as well, in step with each other.
        assertTrue(v[0] < 1f);
        assertEquals(v[0], v[4], 1e-6f);
        assertTrue(indicator.isRunning());
        indicator.stop();
        assertFalse(indicator.isRunning());
    }

    private static void advance(int ms) {
        // Steps of 30 ms let the paused choreographer run one frame per step; 300 ms is ten steps.
        for (int t = 0; t < ms; t += 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    @Test
    public void brightnessSliderShadesToTheColourAndHandsLightnessToPicker() {
        // The slider draws a gradient from black to the colour across its width and turns the
        // touch x into a lightness for the picker.
        Context context = RuntimeEnvironment.getApplication();
        float[] handed = {-1f};
        ColorPickerView picker = new ColorPickerView(context) {
            @Override
            public void setLightness(float lightness) {
                handed[0] = lightness;
            }
        };
        BrightnessSlider slider = new BrightnessSlider(context);
        slider.setColorPicker(picker);
        int orange = 0xFFFF8000;
        slider.setColor(orange);
        slider.layout(0, 0, 256, 20);
        Bitmap bitmap = Bitmap.createBitmap(256, 20, Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(bitmap));
        assertEquals(Color.BLACK, bitmap.getPixel(0, 2));
        // Halfway along, orange 255, 128, 0 is shaded to about half.
        assertRgb(128, 64, 0, bitmap.getPixel(128, 2));
        // Full lightness puts the thumb at the right end, filled with the colour, ringed clear.
        assertEquals(orange, bitmap.getPixel(255, 10));
        assertEquals(0, Color.alpha(bitmap.getPixel(246, 10)));

        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 64f, 10f, 0));
        // x 64 in a 256 px slider gives 64 / 255.
        assertEquals(64f / 255f, handed[0], 1e-6f);
        bitmap.eraseColor(0);
        slider.draw(new Canvas(bitmap));
        // After the touch, x 64 shows the orange at about a quarter and x 255 shows the full
        // colour.
        assertRgb(64, 32, 0, bitmap.getPixel(64, 10));
        assertRgb(255, 128, 0, bitmap.getPixel(255, 10));
    }

    private static void assertRgb(int r, int g, int b, int pixel) {
        assertEquals(r, Color.red(pixel), 2);
        assertEquals(g, Color.green(pixel), 2);
        assertEquals(b, Color.blue(pixel), 2);
    }

    @Test
    public void colorStateDrawableUsesStateColourScaledByAlpha() {
        // Pressed maps to 0xC8FF0000, and the empty state set, which matches any state, maps to
        // blue.
        ColorStateList colours = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{0xC8FF0000, 0xFF0000FF});
        int[] seen = new int[1];
        ColorStateDrawable drawable = new ColorStateDrawable(colours) {
            @Override
            void drawShape(Canvas canvas, Paint paint) {
                seen[0] = paint.getColor();
            }
        };
        drawable.draw(new Canvas());
        assertEquals(0xFF0000FF, seen[0]);
        assertTrue(drawable.setState(new int[]{android.R.attr.state_pressed}));
        drawable.draw(new Canvas());
        assertEquals(0xC8FF0000, seen[0]);
        // Pressed plus enabled still picks the pressed colour, so setState reports no change.
        assertFalse(drawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}));
        drawable.setAlpha(128);
        drawable.draw(new Canvas());
        // Alpha 128 scales the colour's own alpha: 0xC8 is 200, and 200 * 128 / 255 = 100.4 gives
        // 100, which is 0x64.
        assertEquals(0x64FF0000, seen[0]);
    }
}
