// Stand-in for uz.shift.colorpicker.LineColorPicker (library not served): a strip of colour
// swatches; a tap picks the swatch under the finger and reports its colour.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the set colours as equal swatches across the width, the selected one at full height, and
 * picks a swatch only when the finger lifts; this stub reads no XML attributes and starts with no
 * colours.
 */
public class LineColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint();
    private int[] colors = new int[0];
    private int selected = -1;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selected = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
            }
        }
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) Math.max(1, colors.length);
        float inset = getHeight() / 5f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * w, i == selected ? 0 : inset, (i + 1) * w, i == selected ? getHeight() : getHeight() - inset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int i = (int) (event.getX() * colors.length / getWidth());
            i = Math.max(0, Math.min(colors.length - 1, i));
            if (i != selected) {
                selected = i;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colors[i]);
                }
            }
        }
        return true;
    }
}
