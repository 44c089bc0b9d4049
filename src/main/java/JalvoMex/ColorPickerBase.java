/*
 * Subclasses supply the gradient, the thumb shape and what a new value means. This class owns the
 * bitmap, the value and the touch handling. onDraw rebuilds the bitmap only when the view size
 * changes, and a touch redraws it through updateBar before invalidating, so drawing itself only
 * copies the cached bitmap.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider base. The bar (gradient, then the thumb at value) is drawn into an offscreen
 * bitmap, so a thumb may clear pixels; value runs 0 at the left edge to 1 at the right edge and a
 * drag reports it through onLightnessChanged.
 */
public abstract class ColorPickerBase extends View {
    /**
     * Starts at 1, so the thumb first sits at the right edge.
     */
    protected float value = 1f;
    /**
     * Half the bar height; it is set in updateBar before drawThumb runs, so subclasses can size
     * the thumb by it.
     */
    protected float thumbRadius;
    protected Bitmap bar;
    private Canvas barCanvas;

    public ColorPickerBase(Context context) {
        super(context);
    }

    public ColorPickerBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ColorPickerBase(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    protected abstract void drawBrightnessGradient(Canvas canvas);

    protected abstract void drawThumb(Canvas canvas, float x, float y);

    protected abstract void onLightnessChanged(float lightness);

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // createBitmap throws on a zero size.
        if (width <= 1 || height <= 0) {
            return;
        }
        if (bar == null || bar.getWidth() != width || bar.getHeight() != height) {
            bar = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            barCanvas = new Canvas(bar);
            updateBar();
        }
        canvas.drawBitmap(bar, 0f, 0f, null);
    }

    protected void updateBar() {
        thumbRadius = bar.getHeight() / 2f;
        // Clearing first removes the thumb drawn at the old position.
        bar.eraseColor(Color.TRANSPARENT);
        drawBrightnessGradient(barCanvas);
        // Example: a width of 201 and a value of 0.5 put the thumb centre at x = 100.
        drawThumb(barCanvas, value * (bar.getWidth() - 1), bar.getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Keeps the division by width - 1 below from dividing by zero.
                if (getWidth() <= 1) {
                    return false;
                }
                // A drag past either edge clamps to 0 or 1.
                value = Math.max(0f, Math.min(1f, event.getX() / (getWidth() - 1)));
                // Before the first onDraw there is no bitmap yet, and onDraw will draw one with
                // the new value.
                if (bar != null) {
                    updateBar();
                }
                invalidate();
                onLightnessChanged(value);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
