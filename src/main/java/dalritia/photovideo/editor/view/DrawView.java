/*
 * Keeps every finger stroke as its own Path and Paint in strokes and replays them all in onDraw.
 * undone is a stack fed by undo and drained by redo, and touch-down clears it. Colour, brush size,
 * eraser size and erase mode are read only when a stroke starts, so the setters affect the next
 * stroke, not earlier ones.
 */
package dalritia.photovideo.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent finger-paint layer. Each touch from down to up is one stroke in the current colour
 * and brush size, or, while erasing, a stroke that clears the strokes under it. undo takes the last
 * stroke away, redo brings it back; a new stroke drops what could be redone.
 */
public class DrawView extends View {

    /**
     * One touch gesture; its paint is fixed at touch-down.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * Stack of removed strokes, newest last, so redo restores them in the reverse order of undo.
     */
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private int color = Color.BLACK;
    private float brushSize = 20f;
    private float eraserSize = 20f;
    private boolean erasing;

    public DrawView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBrushSize(float size) {
        this.brushSize = size;
    }

    public void setEraserSize(float size) {
        this.eraserSize = size;
    }

    public void setErasing(boolean erasing) {
        this.erasing = erasing;
    }

    /**
     * Undoing an eraser stroke brings back what it had cleared; redoing it clears that again.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke();
                stroke.paint.setStyle(Paint.Style.STROKE);
                stroke.paint.setStrokeCap(Paint.Cap.ROUND);
                stroke.paint.setStrokeJoin(Paint.Join.ROUND);
                if (erasing) {
                    // CLEAR sets the covered pixels to transparent within the layer that onDraw
                    // saves.
                    stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    stroke.paint.setStrokeWidth(eraserSize);
                } else {
                    stroke.paint.setColor(color);
                    stroke.paint.setStrokeWidth(brushSize);
                }
                stroke.path.moveTo(x, y);
                strokes.add(stroke);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Relies on the ACTION_DOWN of this gesture having added the stroke. Batched
                // historical points are added first, so a fast move keeps its shape instead of
                // jumping straight to the last point.
                Path path = strokes.get(strokes.size() - 1).path;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as extra pointers, are not consumed and add nothing.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Own layer, so the eraser clears only strokes and not the photo beneath this view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(save);
    }
}
