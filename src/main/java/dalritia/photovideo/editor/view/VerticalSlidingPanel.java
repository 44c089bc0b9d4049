/*
 * Keeps one piece of state, slideOffset, and derives the panel's top from it. onLayout places the
 * panel at panelTop, and setOffset clamps a new offset, shifts the laid-out panel by the
 * difference and reports it. A gesture that starts on the drag view is taken from the children,
 * moves the panel relative to where it stood at ACTION_DOWN, and on release goes to settleTo,
 * which animates through setOffset to 0 or 1 and then reports the end it reached.
 */
package dalritia.photovideo.editor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main content (first) and a bottom panel (second). Collapsed, the panel shows
 * its top panelHeight pixels; expanded, it covers the whole layout. It is dragged by the drag view
 * (a tap there toggles it) and settles at the nearer end.
 */
public class VerticalSlidingPanel extends ViewGroup {

    /**
     * onPanelSlide fires on every offset change, from drags and animation frames alike; the
     * collapsed and expanded calls come only from a settle that lands on its target.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }

    private int panelHeight;
    private boolean dragViewTouchEvents;
    /**
     * With no drag view, isOnDragView is always false, so no gesture is ever taken or answered.
     */
    private View dragView;
    private PanelSlideListener listener;
    /** 0 = collapsed, 1 = expanded. */
    private float slideOffset;
    /**
     * Finger Y and offset at ACTION_DOWN; moves are measured from these, so the panel keeps its
     * grip wherever the finger landed.
     */
    private float downY, downOffset;
    /**
     * dragging turns on once the finger travels past touchSlop and stays on until up or cancel.
     */
    private boolean onDragView, dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public VerticalSlidingPanel(Context context) {
        this(context, null);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    /** When true, the drag view's own children still get taps; a drag starts only once moved. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setDragView(View view) {
        dragView = view;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        // Any partly open position counts as not expanded, so a tap on the drag view then expands
        // the panel.
        return slideOffset == 1f;
    }

    public void collapsePanel() {
        settleTo(0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Example: height 1000 and panelHeight 120 give the main view 880 and the panel the full
        // 1000; the max keeps a too tall panelHeight from asking for a negative size.
        getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        getChildAt(1).measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0), panel = getChildAt(1);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        int top = panelTop();
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    private int range() {
        // Floored at 1 so the division in onTouchEvent never divides by zero before layout or when
        // the panel fills the height.
        return Math.max(1, getHeight() - panelHeight);
    }

    private int panelTop() {
        // Example with height 1000 and panelHeight 120: offset 0 gives top 880, 0.5 gives 440, and
        // 1 gives 0.
        return getHeight() - panelHeight - Math.round(slideOffset * range());
    }

    private void setOffset(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        View panel = getChildAt(1);
        panel.offsetTopAndBottom(panelTop() - panel.getTop());
        invalidate();
        if (listener != null) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    private void settleTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(slideOffset, target).setDuration(250);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an animator also ends it, so this check keeps a settle cut short by a
                // newer one from reporting an end it never reached.
                if (listener == null || slideOffset != target) {
                    return;
                }
                if (target == 1f) {
                    listener.onPanelExpanded(getChildAt(1));
                } else {
                    listener.onPanelCollapsed(getChildAt(1));
                }
            }
        });
        animator.start();
    }

    private boolean isOnDragView(MotionEvent ev) {
        if (dragView == null) {
            return false;
        }
        int[] own = new int[2], drag = new int[2];
        getLocationOnScreen(own);
        // Screen coordinates compare correctly even when the drag view sits deep inside the panel;
        // the right and bottom edges are excluded.
        dragView.getLocationOnScreen(drag);
        float x = own[0] + ev.getX(), y = own[1] + ev.getY();
        return x >= drag[0] && x < drag[0] + dragView.getWidth() && y >= drag[1] && y < drag[1] + dragView.getHeight();
    }

    private void startTouch(MotionEvent ev) {
        onDragView = isOnDragView(ev);
        dragging = false;
        downY = ev.getY();
        downOffset = slideOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Returning true here sends even the down to onTouchEvent, which repeats
                // startTouch; otherwise children see the down and can still handle taps.
                return onDragView && !dragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the child gets ACTION_CANCEL; dragging is set so the
                // very next move already slides the panel.
                if (onDragView && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return onDragView;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Example: downOffset 0, range 880, finger 440 px higher than at the down
                    // gives 0 - (-440 / 880) = 0.5, so moving up opens the panel.
                    setOffset(downOffset - (ev.getY() - downY) / range());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Snaps to the nearer end; exactly 0.5 collapses.
                    settleTo(slideOffset > 0.5f ? 1f : 0f);
                } else if (onDragView) {
                    // A tap that never dragged toggles the panel.
                    settleTo(isExpanded() ? 0f : 1f);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settleTo(slideOffset > 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
        }
        return false;
    }
}
