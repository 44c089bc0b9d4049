/*
 * Turns touches into a drag with one finger or a pinch zoom with two. Each gesture is rebuilt from
 * the matrix saved when it began and written back as the view's image matrix.
 */
package dalritia.photovideo.editor.Touch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zooms and drags the photo of the ImageView it is set on by changing its image matrix. A new
 * touch first tells the listener to clear any selection.
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private final StickerTouchListener listener;
    private final Matrix matrix = new Matrix();
    /**
     * Each move starts again from this matrix, so offsets and scales never pile up across events.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float oldDist;
    private int mode = NONE;

    public ZoomTouchListener(StickerTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.clearSelection();
                // Keeps the photo where it is shown now while the view switches to matrix scaling.
                matrix.set(view.getImageMatrix());
                view.setScaleType(ImageView.ScaleType.MATRIX);
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Below 10 px the two fingers are treated as one: the mode stays DRAG, and the
                // later division by oldDist never gets a near-zero divisor.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; the finger still down moves nothing until a new
            // first touch.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the touch-down point: a finger moved 30 px right
                    // puts the photo 30 px right of where the gesture started.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    // Fingers spread from 100 px to 150 px give a scale of 1.5, applied about the
                    // midpoint taken at the second touch; no limit is applied.
                    float scale = spacing(event) / oldDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
        }
        view.setImageMatrix(matrix);
        return true;
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
