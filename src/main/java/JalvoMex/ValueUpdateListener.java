/*
 * Copies each frame's float value into the owning BallPulseIndicator's animatedValue and then
 * calls its refresh. The cast expects the animator to produce Float values.
 */
package JalvoMex;

import android.animation.ValueAnimator;

class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final  BallPulseIndicator owner;

    ValueUpdateListener(BallPulseIndicator indicator) {
        this.owner = indicator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.owner.animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.owner.refresh();
    }
}
