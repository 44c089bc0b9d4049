/*
 * Draws a three-point stroke whose middle point rises or falls with fraction. setFraction either
 * sets the value at once or runs an animator from the current value, and onDraw rebuilds the path
 * from it every time.
 */
package dalritia.photovideo.editor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Chevron that morphs with the panel's slide fraction: 0 points up (panel can be pulled up),
 * 0.5 is a flat line, 1 points down.
 */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float fraction;
    private ValueAnimator animator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setFraction(float fraction, boolean animate) {
        float target = Math.max(0f, Math.min(1f, fraction));
        // Any running animation is cancelled first, so a new call starts from wherever the chevron
        // currently is and two animators never write fraction together.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(this.fraction, target);
            animator.addUpdateListener(a -> {
                this.fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            this.fraction = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float arm = size * 0.3f;
        // tip goes from +15% of the size at fraction 0 to -15% at 1. In a 100 px view at fraction
        // 0 the points are (20,65), (50,35) and (80,65).
        float tip = size * 0.15f * (1 - 2 * fraction);
        paint.setStrokeWidth(size * 0.08f);
        path.reset();
        path.moveTo(cx - arm, cy + tip);
        path.lineTo(cx, cy - tip);
        path.lineTo(cx + arm, cy + tip);
        canvas.drawPath(path, paint);
    }
}
