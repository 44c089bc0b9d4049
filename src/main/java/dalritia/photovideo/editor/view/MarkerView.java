/*
 * A focusable image that turns its own input into MarkerListener calls. Touch down, move and up
 * become start, move and end with raw screen x. Gaining focus becomes onMarkerFocus, and the left,
 * right and enter keys become move and enter calls. velocity counts key-down events since the last
 * key-up and sets the move step, so holding an arrow key moves faster.
 */
package dalritia.photovideo.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A focusable trim marker. Drags (in screen x), arrow keys (with a step that grows while the key
 * is held), the enter key and focus are reported to the MarkerListener.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void onMarkerTouchStart(MarkerView marker, float x);

        void onMarkerTouchMove(MarkerView marker, float x);

        void onMarkerTouchEnd(MarkerView marker);

        void onMarkerFocus(MarkerView marker);

        void onMarkerMoveLeft(MarkerView marker, int step);

        void onMarkerMoveRight(MarkerView marker, int step);

        void onMarkerEnter(MarkerView marker);

        void onMarkerKeyReleased();

        void onMarkerDraw();
    }

    private MarkerListener listener;
    private int velocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling calls listener without a null check, so a listener must be set before the
        // view can be touched. Returning true keeps the move and up events coming.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw x, since the marker itself moves under the finger.
                listener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerTouchEnd(this);
                break;
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported; losing focus goes to the superclass alone.
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            // Called after the image is drawn, on every redraw.
            listener.onMarkerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down counts, including keys that fall through to the superclass.
        velocity++;
        // Integer division comes first: velocity 1 gives sqrt(1) = 1, velocity 6 gives sqrt(4) =
        // 2, and velocity 16 gives sqrt(9) = 3.
        int step = (int) Math.sqrt(1 + velocity / 2);
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onMarkerMoveLeft(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onMarkerMoveRight(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    listener.onMarkerEnter(this);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the step to 1 for the next press.
        velocity = 0;
        if (listener != null) {
            listener.onMarkerKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }
}
