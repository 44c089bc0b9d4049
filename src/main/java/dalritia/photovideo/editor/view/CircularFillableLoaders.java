/*
 * Draws a round progress indicator. onDraw builds a sine-wave path whose base height follows
 * progress and clips it to a circle, while an infinite animator started on attach shifts the
 * wave's phase and redraws. setProgress and setWaveColor only store values and invalidate. The
 * animator is cancelled on detach, and a fresh one is made on every attach.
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
import android.view.animation.LinearInterpolator;

/**
 * A circle that fills from the bottom with a moving wave up to the progress level (0..100).
 */
public class CircularFillableLoaders extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final Path circle = new Path();
    private ValueAnimator animator;
    /**
     * Wave offset in radians, from 0 to 2π, one full cycle every 1.5 s.
     */
    private float phase;
    private int progress;

    public CircularFillableLoaders(Context context) {
        this(context, null);
    }

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.BLUE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped, so -5 draws as empty and 150 as full.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(1500L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The radius shrinks by the stroke width so the border stays inside the view.
        float radius = size / 2f - borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);

        // Progress 0 puts the level at the bottom of the circle, 50 at the centre and 100 at the
        // top.
        float level = cy + radius - 2 * radius * progress / 100f;
        float amplitude = radius * 0.06f;
        wave.reset();
        wave.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            // (x - cx) / radius runs from -1 to 1, so the sine covers two full periods across the
            // diameter, sampled every 4 px.
            wave.lineTo(x, level + amplitude * (float) Math.sin(phase + (x - cx) / radius * Math.PI * 2));
        }
        // Closing down to the bottom corners fills everything under the wave; the clip to circle
        // then trims it to the round shape.
        wave.lineTo(cx + radius, cy + radius);
        wave.close();

        canvas.save();
        canvas.clipPath(circle);
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
