/*
 * Draws one filled circle at the centre of the bounds. Its radius follows an animator that runs 1
 * → 0.3 → 1 every 750 ms without end. draw reads animatedValue, not the base class's bar slots.
 */
package JalvoMex;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Indicator of one ball whose radius pulses with a single animated scalar.
 */
public class BallPulseIndicator extends Indicator {
    float animatedValue = 1f;

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
        animator.setDuration(750L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(animator, new ValueUpdateListener(this));
        animators.add(animator);
        return animators;
    }

    void refresh() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds of 100 by 60 give a radius of 30 at the peak and 9 at the 0.3 trough.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * animatedValue;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
