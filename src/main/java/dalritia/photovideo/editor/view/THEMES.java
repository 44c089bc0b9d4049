/*
 * Each constant pairs a music resource with its own drawFrame. frame makes a black bitmap of the
 * first photo's size and lets the constant paint onto it. progress runs from 0 to 1, and every
 * theme draws from first, then to over or beside it. The service looks themes up by constant name,
 * so renaming one changes the name callers must pass.
 */
package dalritia.photovideo.editor.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import dalritia.photovideo.editor.R;

/**
 * The preview's animation themes, in the order the animation list shows them. Each one draws the
 * transition from one photo to the next and names its own music.
 */
public enum THEMES {
    FADE(R.raw.theme_fade) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, PAINT);
            // A copy, so the shared PAINT keeps full alpha; progress 0.5 gives alpha 128.
            Paint paint = new Paint(PAINT);
            paint.setAlpha(Math.round(progress * 255));
            canvas.drawBitmap(to, 0, 0, paint);
        }
    },
    SLIDE_LEFT(R.raw.theme_slide_left) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            // At progress 0.5 on a 480 px canvas, from is drawn at -240 and to at 240.
            float x = progress * canvas.getWidth();
            canvas.drawBitmap(from, -x, 0, PAINT);
            canvas.drawBitmap(to, canvas.getWidth() - x, 0, PAINT);
        }
    },
    SLIDE_UP(R.raw.theme_slide_up) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            float y = progress * canvas.getHeight();
            canvas.drawBitmap(from, 0, -y, PAINT);
            canvas.drawBitmap(to, 0, canvas.getHeight() - y, PAINT);
        }
    },
    ZOOM_IN(R.raw.theme_zoom_in) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, PAINT);
            canvas.save();
            // Scales around the centre, so to grows from a point at 0 to full size at 1.
            canvas.scale(progress, progress, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.drawBitmap(to, 0, 0, PAINT);
            canvas.restore();
        }
    },
    WIPE_RIGHT(R.raw.theme_wipe_right) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, PAINT);
            canvas.save();
            // Only the left progress share of the canvas shows to.
            canvas.clipRect(0, 0, progress * canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(to, 0, 0, PAINT);
            canvas.restore();
        }
    },
    CIRCLE_OPEN(R.raw.theme_circle_open) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, PAINT);
            // The circle grows from the centre until it covers the corners.
            float w = canvas.getWidth(), h = canvas.getHeight();
            Path circle = new Path();
            // Half the diagonal reaches the corners: on 480x480 the radius ends near 339 px.
            circle.addCircle(w / 2f, h / 2f, progress * (float) Math.hypot(w, h) / 2f, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            canvas.drawBitmap(to, 0, 0, PAINT);
            canvas.restore();
        }
    };

    /**
     * Shared by all themes for bitmap filtering; a theme that needs another alpha copies it.
     */
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final int themeMusic;

    THEMES(int themeMusic) {
        this.themeMusic = themeMusic;
    }

    /** The raw resource of this theme's music. */
    public int getThemeMusic() {
        return themeMusic;
    }

    /**
     * Draws one frame of the transition on a canvas of the photos' size: progress 0 shows only
     * from, 1 shows only to.
     */
    public abstract void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress);

    /** One frame of the transition as a new bitmap. */
    public Bitmap frame(Bitmap from, Bitmap to, float progress) {
        // The canvas takes from's size. The themes assume to has the same size, as loadPhoto's
        // squares do.
        Bitmap frame = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        drawFrame(canvas, from, to, progress);
        return frame;
    }
}
