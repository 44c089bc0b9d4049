/*
 * Each builder wraps one anti-aliased Paint, and each setter changes that Paint and returns the
 * builder for chaining.
 */
package JalvoMex;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Fluent factory of anti-aliased Paints: PaintBuilder.newPaint().color(c).build().
 */
public class PaintBuilder {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static PaintBuilder newPaint() {
        return new PaintBuilder();
    }

    public PaintBuilder color(int color) {
        paint.setColor(color);
        return this;
    }

    public PaintBuilder xfermode(PorterDuff.Mode mode) {
        paint.setXfermode(new PorterDuffXfermode(mode));
        return this;
    }

    /**
     * Returns the same Paint every time, so setters called after build still change a Paint
     * already handed out.
     */
    public Paint build() {
        return paint;
    }
}
