/*
 * Normalises an AudioLoader's per-frame gains once, then draws one vertical line per view pixel,
 * mapping each pixel through the scroll offset to a frame. The host owns the selection, scroll
 * offset and playhead and passes them in as waveform pixels. In return it gets raw touch x
 * positions, fling speeds and a callback after every draw. Every conversion runs through frames
 * per second, sample rate over samples per frame, times pixelsPerFrame, which keeps them in step
 * with what onDraw shows.
 */
package dalritia.photovideo.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import JalvoMex.AudioLoader;

/**
 * Draws a song's frame gains as a scrolling waveform, with the marked range and the playhead.
 * One frame takes density pixels, so positions are in pixels and convert to and from seconds,
 * milliseconds and frames. Touches are handed to the WaveformListener.
 */
public class WaveformView extends View {

    /**
     * Touch x values are view coordinates; a fling's release arrives as onWaveformFling instead of
     * onWaveformTouchEnd.
     */
    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformTouchMove(float x);

        void onWaveformTouchEnd();

        void onWaveformFling(float velocityX);

        void onWaveformDraw();
    }

    private final Paint linePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;

    private WaveformListener listener;
    private AudioLoader soundFile;
    /** Gains scaled to 0..1, one per frame. */
    private float[] heights;
    /**
     * These defaults give 44100 / 1152 = 38.28125 frames per second until setSoundFile replaces
     * them.
     */
    private int sampleRate = 44100;
    private int samplesPerFrame = 1152;
    private double pixelsPerFrame = 1.0;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Waveform pixel shown at the view's left edge.
     */
    private int offset;
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        linePaint.setColor(Color.rgb(120, 140, 160));
        selectedPaint.setColor(Color.rgb(60, 170, 255));
        playbackPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onWaveformFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(AudioLoader soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        int frames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        // Min and max cover positive gains only, so silent frames don't pull the scale down; if
        // there are none, every height below is 0 and min goes unused.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (int i = 0; i < frames; i++) {
            if (gains[i] > 0) {
                min = Math.min(min, gains[i]);
                max = Math.max(max, gains[i]);
            }
        }
        // Example: gains ranging from 10 to 110 put a gain of 60 at 0.1 + 0.9 * 50 / 100 = 0.55;
        // if all coded frames share one gain, each is drawn at full height.
        heights = new float[frames];
        for (int i = 0; i < frames; i++) {
            // The quietest coded frame still shows a sliver; frames without sound show nothing.
            heights[i] = gains[i] <= 0 ? 0f
                    : max == min ? 1f : 0.1f + 0.9f * (gains[i] - min) / (float) (max - min);
        }
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    /** Scales the waveform to the screen: one frame per density pixels. */
    public void applyDensity(float density) {
        pixelsPerFrame = density;
    }

    /** Width of the whole waveform in pixels. */
    public int maxPos() {
        return soundFile == null ? 0 : (int) (soundFile.getNumFrames() * pixelsPerFrame);
    }

    private double framesPerSecond() {
        return (double) sampleRate / samplesPerFrame;
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest whole number: 1
        // second at 38.28 frames per second gives 38.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Example: 1 second at density 2 is 76.56 pixels, rounded to 77.
        return (int) (seconds * framesPerSecond() * pixelsPerFrame + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / (pixelsPerFrame * framesPerSecond());
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * 0.001 * framesPerSecond() * pixelsPerFrame + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // Example: 77 pixels at density 2 give 77000 / 76.5625 = 1005.7, rounded to 1006 ms, so a
        // round trip through pixels can shift a time by a few milliseconds.
        return (int) (pixels * 1000.0 / (pixelsPerFrame * framesPerSecond()) + 0.5);
    }

    /** The marked range and the scroll offset (left edge), all in pixels. */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /** Playhead in pixels, -1 for none. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; when it reports a fling, the switch below is
        // skipped for that event.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights != null) {
            int width = getMeasuredWidth();
            int center = getMeasuredHeight() / 2;
            for (int x = 0; x < width; x++) {
                int pos = offset + x;
                // Truncation makes neighbouring pixels share a frame when pixelsPerFrame exceeds
                // 1; drawing stops after the last frame and leaves the rest blank.
                int frame = (int) (pos / pixelsPerFrame);
                if (frame >= heights.length) {
                    break;
                }
                int half = (int) (heights[frame] * (center - 1));
                // The selection is half-open: the start pixel is drawn selected and the end pixel
                // is not.
                Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : linePaint;
                // Example: a 200 px view has center 100; height 0.55 gives half 54 and a line from
                // 46 to 155, while a silent frame still gets a short line at the center.
                canvas.drawLine(x, center - half, x, center + 1 + half, paint);
                // The playhead is drawn over the bar, and only in a column that holds a frame.
                if (pos == playbackPos) {
                    canvas.drawLine(x, 0, x, getMeasuredHeight(), playbackPaint);
                }
            }
        }
        if (listener != null) {
            listener.onWaveformDraw();
        }
    }
}
