/*
 * The bitmap is drawn through one Matrix. place() fills the matrix once the view has a size, a
 * move drag post-translates it, and a scale drag rebuilds it from a copy saved at touch down.
 * Handle positions come from mapping the bitmap's corners through the matrix, so they follow every
 * move and scale. The mode, set on ACTION_DOWN and cleared on UP or CANCEL, decides what each
 * ACTION_MOVE does. The listener hears of delete, bring to front and edit requests, and must be
 * set before touches arrive.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over a photo. The view fills its frame and draws the bitmap through a matrix: a drag
 * on the bitmap moves it. While in edit it shows a border and three handles: delete (top left),
 * bring to front (top right) and scale (bottom right, drag). Touches outside the sticker pass on
 * to the views below.
 */
public class StickerView extends View {

    /**
     * onDelete carries no view, so each listener must already know which sticker it belongs to.
     */
    public interface StickerViewListener {
        void onDelete();

        void onTop(StickerView stickerView);

        void onEdit(StickerView stickerView);
    }

    /**
     * NONE ignores moves, MOVE translates by each step, and SCALE scales relative to the state at
     * touch down.
     */
    private static final int NONE = 0, MOVE = 1, SCALE = 2;
    /** The scale handle never makes the sticker's longer side shorter than this many handle radii. */
    private static final float MIN_SIZE_IN_RADII = 3f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Stays false until place() runs against a non-zero view size; setBitmap resets it so that a
     * new bitmap is centred again.
     */
    private boolean placed;
    private boolean inEdit;
    private StickerViewListener listener;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; it also sets the handles' touch reach (1.5 radii) and the minimum sticker
     * size.
     */
    private final float handleRadius;

    private int mode = NONE;
    /**
     * Pointer position at the previous event of a move drag, so each ACTION_MOVE translates only
     * by the step since then.
     */
    private float lastX, lastY;
    /**
     * The pointer's distance from the centre, and the matrix, at the start of a scale drag; later
     * moves scale from these instead of compounding each step.
     */
    private float scaleStartDistance;
    private final Matrix scaleStartMatrix = new Matrix();

    public StickerView(Context context) {
        super(context);
        // dp are turned into pixels by density: at a density of 3, handles are 36 px in radius and
        // the border is 6 px wide.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(StickerViewListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Centres the bitmap at its own size, shrunk to at most 80% of the view when larger. */
    private void place() {
        // place() works only once per bitmap and only when a size is known, because a zero width
        // would give an infinite scale. onSizeChanged, onDraw and onTouchEvent all call it, so
        // whichever runs first places the sticker.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1000x500 bitmap in a 600x800 view gives min(480/1000, 640/500) = 0.48, so it
        // is drawn at 480x240; a 200x100 bitmap keeps a scale of 1.
        float scale = Math.min(1f, Math.min(0.8f * getWidth() / bitmap.getWidth(), 0.8f * getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap: in the 480x240 case the offsets are (600-480)/2 = 60 and
        // (800-240)/2 = 280.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** The bitmap's corners on screen: top left, top right, bottom right, bottom left (x, y pairs). */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        // Mapping the corners through the matrix puts them in view coordinates, so the border and
        // handles follow every move and scale.
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Placing here covers a bitmap set after the view was already sized, when onSizeChanged
        // will not run again.
        place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            // Joins each corner to the next and wraps from bottom left back to top left, so the
            // border keeps the matrix's shape.
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
            }
            // Red deletes, green brings to front and blue scales; the bottom left corner has no
            // handle.
            drawHandle(canvas, c[0], c[1], Color.RED);
            drawHandle(canvas, c[2], c[3], Color.GREEN);
            drawHandle(canvas, c[4], c[5], Color.BLUE);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        // The fill and the white outline share one Paint, so style and colour are set before each
        // circle.
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean near(float x, float y, float px, float py) {
        // A touch counts as on a handle within 1.5 radii of its centre, which is 18 dp at the
        // default radius and larger than the drawn circle.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the test follows the bitmap's moved and
        // scaled shape; a matrix that cannot be inverted, such as one with zero scale, counts as a
        // miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap the view takes no touches, so they reach the views below.
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // Handles are tested before the body, only in edit, and in the order delete,
                // front, scale, so a touch near a handle runs that action even when it also lands
                // on the bitmap.
                if (inEdit && near(x, y, c[0], c[1])) {
                    listener.onDelete();
                    return true;
                }
                if (inEdit && near(x, y, c[2], c[3])) {
                    // bringToFront moves this view to the top of its parent's children, so it
                    // draws above sibling stickers; the listener is told afterwards.
                    bringToFront();
                    listener.onTop(this);
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = SCALE;
                    // Remembers the pointer's distance from the centre and the current matrix, so
                    // later moves scale relative to this starting point.
                    scaleStartDistance = distanceFromCentre(x, y);
                    scaleStartMatrix.set(matrix);
                    return true;
                }
                if (!onBitmap(x, y)) {
                    // Returning false from ACTION_DOWN gives up the gesture, so the views below
                    // can handle it.
                    return false;
                }
                // Touching a sticker that is not in edit asks the listener to put it in edit, and
                // the drag still starts on the same touch.
                if (!inEdit) {
                    listener.onEdit(this);
                }
                mode = MOVE;
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == SCALE && scaleStartDistance > 0) {
                    // Example: a drag that starts 100 px from the centre and reaches 150 px gives
                    // a factor of 1.5, applied to the start matrix.
                    scaleTo(distanceFromCentre(x, y) / scaleStartDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as a second pointer, are consumed only while a drag is running.
        return mode != NONE;
    }

    private float[] centre(Matrix m) {
        // The bitmap's centre in its own coordinates, mapped through the given matrix into view
        // coordinates.
        float[] p = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        m.mapPoints(p);
        return p;
    }

    private float distanceFromCentre(float x, float y) {
        float[] p = centre(matrix);
        return (float) Math.hypot(x - p[0], y - p[1]);
    }

    /** Scales the sticker about its centre, relative to its size when the scale drag began. */
    private void scaleTo(float factor) {
        float[] p = centre(scaleStartMatrix);
        // The matrix only ever holds uniform scales and translations, so mapRadius gives the
        // on-screen length of the longer side at the start of the drag.
        float startSize = scaleStartMatrix.mapRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Floors the factor so that the longer side stays at least 3 radii: with a 36 px radius
        // and a 480 px start size, the floor is 108/480 = 0.225.
        factor = Math.max(factor, MIN_SIZE_IN_RADII * handleRadius / startSize);
        matrix.set(scaleStartMatrix);
        // Scaling the start matrix about the start centre keeps the sticker's centre fixed while
        // its size follows the pointer.
        matrix.postScale(factor, factor, p[0], p[1]);
        invalidate();
    }
}
