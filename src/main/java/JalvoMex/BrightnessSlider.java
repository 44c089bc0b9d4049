/*
 * Horizontal slider view that paints the brightness range of one color and forwards the chosen
 * lightness to an attached ColorPickerView. setColor stores the color that both drawing hooks use
 * and recomputes the inherited slider value from it. setColorPicker attaches the target view, and
 * onLightnessChanged forwards lightness to it.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.j;

public class BrightnessSlider extends ColorPickerBase {
	private int currentColor;
	private Paint gradientPaint = PaintBuilder.newPaint().build();
	private Paint thumbInnerPaint = PaintBuilder.newPaint().build();
	/**
	 * CLEAR mode erases pixels, so the full-radius circle cuts a transparent disc out of the
	 * gradient before the smaller colored dot is drawn inside it.
	 */
	private Paint clearPaint = PaintBuilder.newPaint().color(Color.WHITE).xfermode(PorterDuff.Mode.CLEAR).build();
	private ColorPickerView colorPicker;

	public BrightnessSlider(Context context) {
		super(context);
	}

	public BrightnessSlider(Context context, AttributeSet attributeSet) {
		super(context,attributeSet);
	}

	public BrightnessSlider(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context,attributeSet,defStyleAttr);
	}

	@Override
	protected void drawBrightnessGradient(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		float[] hsv = new float[3];
		Color.colorToHSV(this.currentColor, hsv);
		// Strips are at least 2 px wide and there are about 256 of them. For example, width 1024
		// gives step 4 and strips at 0, 4, … 1024. Hue and saturation come from currentColor, and
		// only the HSV value changes.
		int step = Math.max(2, width / 256);
		int i = 0;
		while (i <= width) {
			float left = i;
			// The value runs from 0 at the left edge to about 1 at the right edge.
			hsv[2] = left / (width - 1);
			this.gradientPaint.setColor(Color.HSVToColor(hsv));
			// i is advanced before drawing, so each rect spans from left to left + step with no
			// gaps.
			i += step;
			canvas.drawRect(left, 0.0f, i, height, this.gradientPaint);
		}
	}

	@Override
	protected void drawThumb(Canvas canvas, float x, float y) {
		this.thumbInnerPaint.setColor(j.a(this.currentColor, this.value));
		canvas.drawCircle(x, y, this.thumbRadius, this.clearPaint);
		canvas.drawCircle(x, y, this.thumbRadius * 0.75f, this.thumbInnerPaint);
	}

	@Override
	protected void onLightnessChanged(float lightness) {
		// When no picker is attached, lightness changes are dropped.
		if (this.colorPicker != null) {
			this.colorPicker.setLightness(lightness);
		}
	}

	public void setColor(int color) {
		this.currentColor = color;
		this.value = j.b(color);
		// Before the bar exists, the color and value are only stored and no redraw is requested.
		if (this.bar != null) {
			updateBar();
			invalidate();
		}
	}

	public void setColorPicker(ColorPickerView colorPickerView) {
		this.colorPicker = colorPickerView;
	}
}
