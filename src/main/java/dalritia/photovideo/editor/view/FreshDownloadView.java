/*
 * Draws a translucent full ring as the track and a white arc over it, both in a square centred in
 * the view. setProgress clamps and invalidates, and onDraw derives everything from the current
 * size.
 */
package dalritia.photovideo.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc grows with the progress (0..100); at 100 it shows a tick.
 */
public class FreshDownloadView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public FreshDownloadView(Context context) {
        this(context, null);
    }

    public FreshDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 5 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x55FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        // Inset by a full stroke width so the stroke, which straddles the oval's edge, stays
        // inside the view.
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(bounds, trackPaint);
        // Starts at 12 o'clock and runs clockwise: progress 25 sweeps 90 degrees.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, arcPaint);
        if (progress == 100) {
            // The tick is sized from a quarter of the ring's width. It runs down from the left to
            // a point below the centre, then up to the right.
            float cx = bounds.centerX(), cy = bounds.centerY(), r = bounds.width() / 4f;
            canvas.drawLine(cx - r, cy, cx - r / 3f, cy + r * 2 / 3f, arcPaint);
            canvas.drawLine(cx - r / 3f, cy + r * 2 / 3f, cx + r, cy - r / 2f, arcPaint);
        }
    }
}
