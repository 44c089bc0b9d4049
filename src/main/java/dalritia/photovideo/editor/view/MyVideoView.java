/*
 * Wraps VideoView so that start and pause also notify an optional VideoStateListener.
 */
package dalritia.photovideo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when playback is started or paused.
 */
public class MyVideoView extends VideoView {
    private VideoStateListener listener;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPlayPauseListner(VideoStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // The listener is called after super.start. With no listener set, the calls behave as in a
        // plain VideoView.
        super.start();
        if (listener != null) {
            listener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    /**
     * Callbacks for start and pause made through this view's methods.
     */
    public interface VideoStateListener {
        void onVideoPause();

        void onVideoPlay();
    }
}
