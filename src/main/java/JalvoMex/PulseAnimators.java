/*
 * Builds five animators that repeat forever. Each scales a value from 1.0 to 0.4 and back, with
 * start delays staggered by index. Index 2 starts at once, indices 1 and 3 after 200 ms, and
 * indices 0 and 4 after 400 ms.
 */
package JalvoMex;

import android.animation.ValueAnimator;

import java.util.ArrayList;

public class PulseAnimators  extends Indicator {



    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        long[] delays = new long[]{400, 200, 0, 200, 400 };

        for (int i = 0; i < 5; ++i) {
            // Each cycle runs 1.0 to 0.4 and back in 1000 ms and repeats forever.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.4F, 1.0F);
            animator.setDuration(1000L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(delays[i]);
            this.addUpdateListener(animator, new PulseUpdateListener(this, i));
            animators.add(animator);
        }

        return animators;
    }
}
