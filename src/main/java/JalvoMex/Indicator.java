/*
 * Subclasses override createAnimators and, if needed, draw; this class holds the shared Paint, the
 * animators and one float slot per animator. start() builds both on the first call only and then
 * starts any animator not already started. stop() ends all animators, and isRunning() reports
 * whether any is still running. Alpha and colour filter go to the single paint, so they affect
 * everything drawn.
 */
package JalvoMex;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of animated loading indicators. start() takes the animators the subclass creates (once),
 * gives each a value slot (1 = full size) and starts them; their update listeners write the slots
 * and onValuesChanged() redraws. Draws one bar per slot, its height scaled by the slot's value.
 */
public class Indicator extends Drawable implements Animatable {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until the first start(); stop() and isRunning() treat null as nothing running.
     */
    ArrayList<ValueAnimator> animators;
    /**
     * Empty before start(), so draw paints nothing until then.
     */
    float[] values = new float[0];

    public Indicator() {
        paint.setColor(Color.WHITE);
    }

    public ArrayList<ValueAnimator> createAnimators() {
        return new ArrayList<>();
    }

    /**
     * Subclasses wire their listeners through this inside createAnimators, before start() sizes
     * values.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    void onValuesChanged() {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (animators == null) {
            animators = createAnimators();
            values = new float[animators.size()];
            // 1 means full height, so bars are full until a listener writes a slot.
            Arrays.fill(values, 1f);
        }
        for (ValueAnimator animator : animators) {
            if (!animator.isStarted()) {
                animator.start();
            }
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // end() jumps each animator to its final value rather than freezing it partway.
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int n = values.length;
        if (n == 0 || bounds.isEmpty()) {
            return;
        }
        // Bars and gaps share the width equally; each bar is centred vertically.
        float step = bounds.width() / (2f * n - 1f);
        for (int i = 0; i < n; i++) {
            // A slot value of 0.5 draws a bar half the box height.
            float half = bounds.height() * values[i] / 2f;
            float left = bounds.left + 2 * i * step;
            canvas.drawRect(left, bounds.exactCenterY() - half, left + step, bounds.exactCenterY() + half, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
