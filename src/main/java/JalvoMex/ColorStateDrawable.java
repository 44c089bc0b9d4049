/*
 * Drawable base that fills a shape with a color chosen from a ColorStateList by the drawable's
 * current state. Subclasses supply only drawShape. setState looks up the matching color and
 * invalidates only when it changes. draw scales that color's own alpha by the value given to
 * setAlpha.
 */
package JalvoMex;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class ColorStateDrawable extends Drawable {
	private ColorStateList colorStates;
	private int currentColor;
	private int alpha = 255;
	private final Paint paint;

	public ColorStateDrawable(@NonNull ColorStateList colorStateList) {
		setColorStateList(colorStateList);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	@Override
	public void draw(Canvas canvas) {
		this.paint.setColor(this.currentColor);
		// Alpha is combined rather than replaced, so a translucent state color stays translucent.
		this.paint.setAlpha(applyAlpha(Color.alpha(this.currentColor)));
		drawShape(canvas, this.paint);
	}
	abstract void drawShape(Canvas canvas, Paint paint);
	@Override
	public int getAlpha() {
		return this.alpha;
	}
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	@Override
	public boolean isStateful() {
		return this.colorStates.isStateful() || super.isStateful();
	}
	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
	}
	@Override
	public boolean setState(int[] stateSet) {
		boolean superStateChanged = super.setState(stateSet);
		// updateColorForState is placed first in the || so it runs even when the super state
		// changed.
		return updateColorForState(stateSet) || superStateChanged;
	}
	private boolean updateColorForState(int[] stateSet) {
		// Falling back to currentColor means that an unmatched state counts as no change.
		int colorForState = this.colorStates.getColorForState(stateSet, this.currentColor);
		if (colorForState == this.currentColor) {
			return false;
		}
		this.currentColor = colorForState;
		invalidateSelf();
		return true;
	}
	public void setColorStateList(@NonNull ColorStateList colorStateList) {
		this.colorStates = colorStateList;
		// The color is reset to the list default without invalidating; the next setState or redraw
		// picks it up.
		this.currentColor = this.colorStates.getDefaultColor();
	}
	int applyAlpha(int value) {
		// alpha + (alpha >> 7) maps 255 to 256, so full alpha leaves value unchanged: 200*256>>8 =
		// 200. With alpha 128 the factor is 129, and 200*129>>8 = 100.
		return (value * (this.alpha + (this.alpha >> 7))) >> 8;
	}
}
