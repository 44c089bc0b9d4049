// Stand-in for QuadFlask colorpicker's com.flask.colorpicker.ColorPickerView, which no registry
// serves: a view of the hues at the lightness last set.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a flat hue strip and ignores touch, unlike the library's view, a touchable colour wheel.
 */
public class ColorPickerView extends View {
    private final Paint paint = new Paint();
    private float lightness = 1f;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] hsv = {0f, 1f, lightness};
        for (int x = 0; x < getWidth(); x++) {
            hsv[0] = 360f * x / getWidth();
            paint.setColor(Color.HSVToColor(hsv));
            canvas.drawRect(x, 0, x + 1, getHeight(), paint);
        }
    }
}
