package JalvoMex;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;

import java.util.List;

/**
 * Keyframe animation whose shape data values are turned into a {@link Path}.
 */
public class PathKeyframeAnimation extends KeyframeAnimation<ShapeData, Path> {

    public PathKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    /**
     * Each call builds a new PathValueProvider over the same keyframes list.
     */
    @Override
    public ValueProvider<ShapeData, Path> createAnimation() {
        return new PathValueProvider(this.keyframes);
    }

}
