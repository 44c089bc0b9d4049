/*
 * Keeps eighteen colour effects as compact 3x4 tables and expands the chosen one into an Android
 * ColorMatrix, which is set as the ImageView's colour filter. applyEffect checks the number and
 * clears the filter for anything out of range. The numbered wrappers just fix that number for
 * callers.
 */
package dalritia.photovideo.editor.Helper;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The preview effects. Each one sets a colour matrix on the ImageView, replacing the one before,
 * so the view draws (and a capture of it holds) the transformed colours; clearEffect draws the
 * photo as it is again. Rows below give R', G', B' from R, G, B (0..255) plus an offset; alpha is
 * kept.
 */
public final class FilterEffects {

    /**
     * Each row holds twelve numbers in three groups of four, the R, G and B weights and then the
     * offset, for R', G' and B' in turn. Effect n is row n-1, so a new row must go at the end to
     * keep the other numbers. For contrast, 1.6 * (c - 128) + 128 = 1.6c - 76.8, so 128 stays 128
     * and 200 becomes 243.2.
     */
    private static final float[][] EFFECTS = {
            // 1 grayscale: each channel = luma
            {.299f, .587f, .114f, 0, .299f, .587f, .114f, 0, .299f, .587f, .114f, 0},
            // 2 sepia
            {.393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0},
            // 3 negative: 255 - channel
            {-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255},
            // 4 brighten: channel + 60
            {1, 0, 0, 60, 0, 1, 0, 60, 0, 0, 1, 60},
            // 5 darken: channel * 0.6
            {.6f, 0, 0, 0, 0, .6f, 0, 0, 0, 0, .6f, 0},
            // 6 contrast 1.6 around mid-grey 128
            {1.6f, 0, 0, -76.8f, 0, 1.6f, 0, -76.8f, 0, 0, 1.6f, -76.8f},
            // 7 saturation x2
            saturation(2f),
            // 8 muted: saturation x0.4
            saturation(.4f),
            // 9 cool: less red, more blue
            {.8f, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1.15f, 25},
            // 10 warm: more red, less blue
            {1.15f, 0, 0, 25, 0, 1.05f, 0, 0, 0, 0, .8f, 0},
            // 11 channels rotated: R' = B, G' = R, B' = G
            {0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0},
            // 12 channels rotated: R' = G, G' = B, B' = R
            {0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0},
            // 13 red and blue swapped
            {0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0},
            // 14 night vision: green luma only
            {0, 0, 0, 0, .359f, .704f, .137f, 0, 0, 0, 0, 0},
            // 15 faded: channel * 0.7 lifted towards warm tones
            {.7f, 0, 0, 50, 0, .7f, 0, 40, 0, 0, .7f, 25},
            // 16 blue duotone of the luma
            {.12f, .23f, .05f, 0, .18f, .35f, .07f, 20, .3f, .59f, .11f, 60},
            // 17 instant-photo look
            {1.438f, -.062f, -.062f, -7.65f, -.122f, 1.378f, -.122f, -7.65f, -.016f, -.016f, 1.483f, -7.65f},
            // 18 two-strip colour look
            {1.9125f, -.8545f, -.0916f, 11.79f, -.3087f, 1.7658f, -.1095f, -70.35f, -.2311f, -.7502f, 1.9813f, 30.95f},
    };

    private FilterEffects() {
    }

    /** Rows of Android's ColorMatrix.setSaturation (luma weights .213, .715, .072). */
    private static float[] saturation(float s) {
        // s = 1 gives the identity and s = 0 gives every channel the luma; for s = 2 the red row
        // is 1.787R - .715G - .072B, which pushes colours away from grey.
        float r = .213f * (1 - s), g = .715f * (1 - s), b = .072f * (1 - s);
        return new float[]{r + s, g, b, 0, r, g + s, b, 0, r, g, b + s, 0};
    }

    /** Effect 1..18 as an Android 4x5 colour matrix. */
    private static ColorMatrix matrix(int effect) {
        // Callers must pass 1..18; only applyEffect reaches this, after its range check.
        float[] e = EFFECTS[effect - 1];
        // Row-major 4x5: each colour row gets the three weights, a zero alpha weight and the
        // offset, and the last row copies alpha unchanged.
        return new ColorMatrix(new float[]{
                e[0], e[1], e[2], 0, e[3],
                e[4], e[5], e[6], 0, e[7],
                e[8], e[9], e[10], 0, e[11],
                0, 0, 0, 1, 0});
    }

    /** Effect 0 clears, 1..18 applies that effect (used for the effect thumbnails too). */
    public static void applyEffect(ImageView view, int effect) {
        // The range follows EFFECTS.length, so 0, negatives and any number past the last row all
        // clear the filter.
        if (effect < 1 || effect > EFFECTS.length) {
            clearEffect(view);
        } else {
            // The filter clamps each result to 0..255, so brightening 220 by 60 gives 255, not
            // 280.
            view.setColorFilter(new ColorMatrixColorFilter(matrix(effect)));
        }
    }

    public static void clearEffect(ImageView view) {
        view.clearColorFilter();
    }

    public static void applyEffect1(ImageView view) { applyEffect(view, 1); }

    public static void applyEffect2(ImageView view) { applyEffect(view, 2); }

    public static void applyEffect3(ImageView view) { applyEffect(view, 3); }

    public static void applyEffect4(ImageView view) { applyEffect(view, 4); }

    public static void applyEffect5(ImageView view) { applyEffect(view, 5); }

    public static void applyEffect6(ImageView view) { applyEffect(view, 6); }

    public static void applyEffect7(ImageView view) { applyEffect(view, 7); }

    public static void applyEffect8(ImageView view) { applyEffect(view, 8); }

    public static void applyEffect9(ImageView view) { applyEffect(view, 9); }

    public static void applyEffect10(ImageView view) { applyEffect(view, 10); }

    public static void applyEffect11(ImageView view) { applyEffect(view, 11); }

    public static void applyEffect12(ImageView view) { applyEffect(view, 12); }

    public static void applyEffect13(ImageView view) { applyEffect(view, 13); }

    public static void applyEffect14(ImageView view) { applyEffect(view, 14); }

    public static void applyEffect15(ImageView view) { applyEffect(view, 15); }

    public static void applyEffect16(ImageView view) { applyEffect(view, 16); }

    public static void applyEffect17(ImageView view) { applyEffect(view, 17); }

    public static void applyEffect18(ImageView view) { applyEffect(view, 18); }
}
