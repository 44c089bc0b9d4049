/*
 * Writes each animator frame into one slot of an Indicator's shared values array, then asks the
 * Indicator to react, so one listener per index lets several animators drive one view.
 */
package JalvoMex;

import android.animation.ValueAnimator;

class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Slot of target.values this listener owns; it must lie within the array's bounds.
     */
    final int index;
    final Indicator target;

    PulseUpdateListener(Indicator indicator, int index) {
        this.target = indicator;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; each one goes into this listener's own slot
        // before the holder is told.
        this.target.values[this.index] = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.target.onValuesChanged();
    }
}
