package JalvoMex;

import android.animation.ValueAnimator;

class ValueUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
    final int index;
    final AnimatedValueHolder target;

    ValueUpdateListener2(AnimatedValueHolder animatedValueHolder, int i) {
        this.target = animatedValueHolder;
        this.index = i;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; each one goes into this listener's own slot
        // before the holder is told.
        this.target.values[this.index] = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.target.onValuesChanged();
    }
}
