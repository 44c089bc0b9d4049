/*
 * Holds a list of Lottie keyframes, stored as given, and leaves each subclass to build the
 * BaseKeyframeAnimation that turns them into values of type A.
 */
package JalvoMex;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * A value given as keyframes; the subclass says which keyframe animation plays them.
 */
public abstract class KeyframeAnimation<K, A> {
    final List<Keyframe<K>> keyframes;

    public KeyframeAnimation(List<Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public abstract BaseKeyframeAnimation<K, A> createAnimation();
}
