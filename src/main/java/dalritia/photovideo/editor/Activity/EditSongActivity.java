/*
 * Loads the audio at MediaUtils.recordFolderName, draws its waveform with a start and an end
 * marker, plays the span between them, and saves that span as a new audio file. onCreate builds
 * the views, then loadSongInfo shows a progress dialog and starts a thread that prepares the
 * player and a thread that loads the sound. Once the sound is loaded, onSoundLoaded sets the
 * waveform size, places the markers and starts playback. Marker, scroll and touch callbacks change
 * shared pixel fields (startPos, endPos, scrollOffset, targetOffset, flingVelocity), and each
 * change is drawn by updateDisplay, the one place that moves the view. Saving goes through
 * saveRingtone and EditSongSaveThread to onSaveComplete, which registers the file with MediaStore,
 * stores its path in the app's AudioItem and finishes the activity.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.AudioLoader;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.PrintWriter;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.AudioItem;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.Util.SongMetadata;
import dalritia.photovideo.editor.view.MarkerView;
import dalritia.photovideo.editor.view.WaveformView;

public class EditSongActivity
        extends AppCompatActivity
        implements MarkerView.MarkerListener,
                   WaveformView.WaveformListener {

    int savedEndPos;
    int savedStartPos;

    private MyApplication app;

    /**
     * When true, and both seekable byte offsets are found, startPlayback gives the player only
     * that byte range of the file. loadSongInfo sets it to false before the loading threads start.
     */
    boolean useSubsetPlayback;

    AudioLoader soundFile;
    WaveformView waveformView;
    MarkerView startMarker;
    MarkerView endMarker;
    TextView startText;
    TextView endText;

    MediaPlayer mediaPlayer;

    private Uri outputUri;
    private ImageButton playButton;
    ImageView backButton;
    ImageView doneButton;
    File audioFile;
    private String fileExtension;
    boolean startMarkerVisible;
    boolean endMarkerVisible;
    boolean isPlaying;
    boolean isLoading;
    /**
     * When true, onBackPressed releases the player after the normal back handling.
     */
    boolean releaseOnBack = false;
    private boolean isTouching;
    private boolean userDragging;

    /**
     * The display density, used by initViews to turn the marker insets and margins from dp into
     * pixels, and passed to the waveform.
     */
    private float density;
    /**
     * Marker positions in waveform pixels, counted from the start of the waveform and not from the
     * left edge of the view. updateDisplay subtracts scrollOffset to place them on screen.
     */
    int startPos;
    int endPos;
    private int startMarkerTopMargin;
    private int endMarkerBottomMargin;

    private int startMarkerInset;
    private int endMarkerInset;

    /**
     * Last pixel position of the waveform, taken from waveformView.maxPos(). It stays 0 until a
     * sound is set, and it bounds the markers and the scrolling.
     */
    private int maxPixel;
    private int viewWidth;
    /**
     * Fling speed from onWaveformFling. Each updateDisplay call moves scrollOffset by a thirtieth
     * of it and takes 80 off its size, until it reaches 0.
     */
    private int flingVelocity;
    /**
     * Waveform pixel shown at the left edge of the view. targetOffset is where it eases to, one
     * updateDisplay step at a time.
     */
    private int scrollOffset;
    private int targetOffset;

    /**
     * Snapshots taken at touch start. The move handlers add the finger's travel to these, so a
     * drag never builds up per-event error.
     */
    private int startPosAtDragStart;
    private int endPosAtDragStart;
    private int scrollOffsetAtDragStart;
    private float touchStartX;
    private long touchDownTime;

    Handler handler;
    private String outputPath;
    /**
     * Play range in milliseconds of the whole file, set by startPlayback.
     */
    int playStartPos;
    int playEndPos;
    /**
     * Milliseconds to add to the player's position to get the position in the whole file. It is
     * playStartPos when only a byte subset was loaded, and 0 otherwise.
     */
    private int playbackOffset;

    long loadStartTime;
    ProgressDialog progressDialog;
    AdView adView;

    private View.OnClickListener ffwdListener = new EditSongSeekForwardListener(this);

    private View.OnClickListener playListener = new EditSongClickListener(this);

    private View.OnClickListener rewListener = new EditSongSeekBackListener(this);

    private TextWatcher textWatcher = new EditSongTextWatcher(this);

    /**
     * First posted 100 ms after onCreate.
     */
    Runnable updateRunnable = new EditSongUpdateRunnable(this);

    /**
     * Playback is stopped before saving. The name "temp" becomes temp plus the source extension in
     * the music folder.
     */
    final void saveTemp() {
        if (isPlaying) {
            stopPlayback();
        }
        saveRingtone("temp");
    }

    private void initMarkerPositions() {
        // The markers start at 0 seconds and at the pixel that secondsToPixels returns for
        // maxPixel. onSoundLoaded then caps endPos at maxPixel.
        startPos = waveformView.secondsToPixels(0.0D);
        endPos = waveformView.secondsToPixels((double) maxPixel);
    }

    /**
     * These helpers centre a marker in the view: offset = pos - viewWidth / 2, so endPos 900 with
     * viewWidth 600 gives 600. The scrollTo forms also redraw at once, while the setTarget forms
     * only set the target for later easing.
     */
    private void scrollToEndMarker() {
        scrollTo(endPos - viewWidth / 2);
    }

    private void setTargetAtEndMarker() {
        setTargetOffset(endPos - viewWidth / 2);
    }

    private void scrollToStartMarker() {
        scrollTo(startPos - viewWidth / 2);
    }

    private void setTargetAtStartMarker() {
        setTargetOffset(startPos - viewWidth / 2);
    }

    /**
     * One animation step. It advances the play cursor, the fling or the easing by one increment,
     * then pushes the positions to the waveform and lays out both markers. Smooth motion depends
     * on it being called again and again, from updateRunnable, onWaveformDraw and the input
     * callbacks.
     */
    final synchronized void updateDisplay() {
        if (isPlaying) {
            // The player's position is relative to the data it was given, so playbackOffset is
            // added to get back to whole-file time when only a subset was loaded.
            int currentPosition = mediaPlayer.getCurrentPosition() + playbackOffset;
            int playbackPixel = waveformView.millisecsToPixels(currentPosition);
            waveformView.setPlayback(playbackPixel);
            // Moving the target keeps the play cursor near the centre of the view.
            setTargetOffset(playbackPixel - viewWidth / 2);
            if (currentPosition >= playEndPos) {
                stopPlayback();
            }
        }
        // While a finger is down, the touch handlers set scrollOffset directly, so neither fling
        // nor easing runs.
        if(!isTouching) {
            if (flingVelocity != 0) {
                // Example: a velocity of 900 moves 30 px and leaves 820; the next step moves 27
                // px. Once the size is 80 or less, the velocity drops to 0.
                int offsetDelta = flingVelocity / 30;

                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                scrollOffset = scrollOffset + offsetDelta;
                // The centre of the view may not pass maxPixel, and the offset may not go below 0.
                // Hitting either bound ends the fling.
                if (scrollOffset + viewWidth / 2 > maxPixel) {
                    scrollOffset = (maxPixel - viewWidth / 2);
                    flingVelocity = 0;
                }

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    flingVelocity = 0;
                }

                // The target follows the fling, so easing does not pull the view back once the
                // fling ends.
                targetOffset = scrollOffset;
            } else {
                // Ease the scroll offset towards the target offset
                int offsetDelta = targetOffset - scrollOffset;
                // Each step closes a tenth of the gap, so a gap of 250 moves 25 px. Within 10 px
                // it moves one pixel at a time, so it lands exactly on the target.
                if (offsetDelta > 10) {
                    scrollOffset += offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    scrollOffset++;
                } else if (offsetDelta < -10) {
                    scrollOffset += offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    scrollOffset--;
                }
            }
        }

        waveformView.setParameters(startPos, endPos, scrollOffset);
        waveformView.invalidate();

        // The accessibility descriptions carry the marker times, which formatTime leaves empty
        // until the waveform is initialized.
        startMarker.setContentDescription(
                getResources().getText(R.string.start_marker) + " " +
                formatTime(startPos));
        endMarker.setContentDescription(
                getResources().getText(R.string.end_marker) + " " +
                formatTime(endPos));

        // Screen x of the start marker. When the marker is wholly left of the view, it is made
        // transparent and pinned at x 0. When it is back in view after being hidden,
        // EditSongFirstShowRunnable is posted with no delay.
        int startX = startPos - scrollOffset - startMarkerInset;
        if (startX + startMarker.getWidth() < 0) {
            if (startMarkerVisible) {
                startMarker.setAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        } else {
            if (!startMarkerVisible) {
                handler.postDelayed(new EditSongFirstShowRunnable(this), 0);
            }
        }

        // The end marker's right side is aligned to endPos: its width is subtracted and its inset
        // added back.
        int endX = endPos - scrollOffset - endMarker.getWidth() + endMarkerInset;
        if (endX + endMarker.getWidth() < 0) {
            if (endMarkerVisible) {
                endMarker.setAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        } else {
            if (!endMarkerVisible) {
                handler.postDelayed(new EditSongSecondShowRunnable(this), 0);
            }
        }

        // -2 is WRAP_CONTENT for width and height in AbsoluteLayout.LayoutParams. The end marker's
        // y puts its bottom a margin above the bottom of the waveform.
        startMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(-2, -2, startX + 47, startMarkerTopMargin));

        endMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(-2, -2, endX - 50,
                waveformView.getMeasuredHeight() - endMarker.getHeight() - endMarkerBottomMargin));
    }

    /**
     * Builds a smart banner ad, adds a test device to the request and loads it. The adLayout
     * container is handed to EditSongAdListener. onCreate calls this only when the stored ad flag
     * is on.
     */
    private void setupAd() {
        LinearLayout adLayout = findViewById(R.id.layad);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(getString(R.string.samsung_test))
                .build();
        adView.loadAd(request);
        adView.setAdListener(new EditSongAdListener(this, adLayout));
    }

    public void onBackPressed() {
        // The result is set before super, because the default back handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();

        if (releaseOnBack) {
            mediaPlayer.release();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        outputPath = null;
        outputUri = null;
        mediaPlayer = null;

        isPlaying = false;
        soundFile = null;
        userDragging = false;
        handler = new Handler();
        app = MyApplication.getInstance();

        // The views must exist before loadSongInfo, because the loading path and onSoundLoaded use
        // waveformView and the markers.
        initViews();
        loadSongInfo();

        handler.postDelayed(updateRunnable, 100L);
        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {
            setupAd();
        }
    }

    public View onCreateView(View view, String name, Context context, AttributeSet attributeset) {
        return super.onCreateView(view, name, context, attributeset);
    }

    /**
     * Stops and releases the player. If outputPath is set, it also deletes that file and its
     * content-resolver row, and any failure is shown as an alert.
     */
    protected void onDestroy() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (outputPath != null) {
            try {
                if (!(new File(outputPath)).delete()) {
                    showResourceAlert(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(outputUri, null, null);
            } catch(Exception e) {
                showResourceAlert(e, R.string.delete_tmp_error);
            }
        }

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SPACE) {
            // startPlayback toggles, so space stops playback if it is already playing, and
            // otherwise plays from the start marker.
            startPlayback(startPos);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    final String formatTime(int pixels) {
        if (waveformView != null && waveformView.isInitialized()) {
            return formatSeconds(waveformView.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }

    /**
     * Rounds to hundredths. 3.456 gives 3 and 46, so "3.46"; 3.04 gives 4, padded to "3.04". 2.996
     * rounds to 100, which carries into 3 with 0 hundredths, giving "3.00".
     */
    private String formatSeconds(double seconds) {
        int wholeSeconds = (int)seconds;
        int hundredths = (int)((100D * (seconds - wholeSeconds)) + 0.5D);
        if (hundredths >= 100) {
            wholeSeconds++;
            hundredths -= 100;
            if (hundredths < 10) {
                hundredths *= 10;
            }
        }

        if (hundredths < 10) {
            return (new StringBuilder()).append(wholeSeconds).append(".0").append(hundredths).toString();
        } else {
            return (new StringBuilder()).append(wholeSeconds).append(".").append(hundredths).toString();
        }
    }

    /**
     * Toggles playback from a waveform pixel, and an offset of -1 is ignored. A start before the
     * start marker plays up to the start marker, a start past the end marker plays to the end of
     * the waveform, and anything else plays to the end marker. Any failure is shown as a
     * play_error alert.
     */
    final void startPlayback(int offset) {
        synchronized (this) {
            if (isPlaying) {
                stopPlayback();
            } else if (mediaPlayer != null && offset != -1) {
                try {
                    playStartPos = waveformView.pixelsToMillisecs(offset);
                    if (offset < startPos) {
                        playEndPos = waveformView.pixelsToMillisecs(startPos);
                    } else if (offset > endPos) {
                        playEndPos = waveformView.pixelsToMillisecs(maxPixel);
                    } else {
                        playEndPos = waveformView.pixelsToMillisecs(endPos);
                    }
                    playbackOffset = 0;
                    // Converts the ms range to frames and then to byte offsets in the file. A
                    // negative offset from either end means the subset path is skipped.
                    int startFrame = waveformView.secondsToFrames(playStartPos * 0.001);
                    int endFrame = waveformView.secondsToFrames(playEndPos * 0.001);
                    int startByte = soundFile.getSeekableFrameOffset(startFrame);
                    int endByte = soundFile.getSeekableFrameOffset(endFrame);

                    // With only the bytes from startByte to endByte loaded, the player's time 0 is
                    // playStartPos, so playbackOffset is set to it. If that fails, the whole file
                    // is loaded and the offset is reset to 0.
                    if (useSubsetPlayback && startByte >= 0 && endByte >= 0) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            FileInputStream fileinputstream = new FileInputStream(audioFile.getAbsolutePath());
                            FileDescriptor descriptor = fileinputstream.getFD();
                            mediaPlayer.setDataSource(descriptor, startByte, endByte - startByte);
                            mediaPlayer.prepare();
                            playbackOffset = playStartPos;
                        } catch (Exception e) {
                            System.out.println("Exception trying to play file subset");
                            mediaPlayer.reset();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                            mediaPlayer.prepare();
                            playbackOffset = 0;
                        }
                    }
                    mediaPlayer.setOnCompletionListener(new EditSongCompletionListener(this));
                    isPlaying = true;

                    // With the whole file loaded, the player has to seek to the start itself.
                    if (playbackOffset == 0) {
                        mediaPlayer.seekTo(playStartPos);
                    }
                    mediaPlayer.start();
                    updateDisplay();
                    updatePlayButton();
                } catch (Exception e) {
                    showResourceAlert(e, R.string.play_error);
                    return;
                }
            }
        }
    }

    /**
     * Sets the target and runs one display step, so the view eases toward the offset rather than
     * jumping to it.
     */
    private void scrollTo(int offset) {
        setTargetOffset(offset);
        updateDisplay();
    }

    /**
     * Ignored while a finger is down. The target is clamped so the view centre stays within
     * maxPixel and the offset stays at 0 or more. Example: maxPixel 1000, viewWidth 600 and offset
     * 900 give 700.
     */
    private void setTargetOffset(int offset) {
        if (!isTouching) {
            targetOffset = offset;
            if (targetOffset + viewWidth / 2 > maxPixel) {
                targetOffset = maxPixel - viewWidth / 2;
            }
            if (targetOffset < 0) {
                targetOffset = 0;
            }
        }
    }

    private int clampPos(int pos) {
        if (pos < 0) {
            return 0;
        } else if (pos > maxPixel) {
            return maxPixel;
        } else {
            return pos;
        }
    }

    private void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Resets the scroll and fling state for the new sound, places the markers and plays from the
     * start marker at once.
     */
    final void onSoundLoaded() {
        waveformView.setSoundFile(soundFile);
        waveformView.applyDensity(density);
        maxPixel = waveformView.maxPos();

        savedStartPos = -1;
        savedEndPos = -1;
        isTouching = false;

        scrollOffset = 0;
        targetOffset = 0;
        flingVelocity = 0;

        initMarkerPositions();

        if (endPos > maxPixel) {
            endPos = maxPixel;
        }
        updateDisplay();
        startPlayback(startPos);
    }

    /**
     * Pauses rather than stops, passes -1 to the waveform's play cursor and flips the button back
     * to play.
     */
    final synchronized void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    private void loadSongInfo() {
        audioFile = new File(MediaUtils.recordFolderName);
        fileExtension = getExtension(MediaUtils.recordFolderName);
        // The window title is the song title, followed by " - artist" only when the artist is
        // non-empty.
        final SongMetadata metadata = new SongMetadata(this,MediaUtils.recordFolderName);
        String s1 = metadata.title;
        String s2 = metadata.artist;

        if (s2 != null && s2.length() > 0) {
            s1 = s1 + " - " + s2;
        }
        setTitle(s1);

        loadStartTime = System.currentTimeMillis();
        isLoading = true;

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        // The horizontal progress dialog can be cancelled, and cancelling goes to
        // EditSongCancelListener. The two threads below run at the same time as each other.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new EditSongCancelListener(this));
        progressDialog.show();
        final EditSongProgressListener progressListener = new EditSongProgressListener(this);
        useSubsetPlayback = false;
        (new MediaPlayerPrepareThread(this)).start();
        (new AudioLoadThread(this, progressListener)).start();
    }

    /**
     * Inflates the layout, converts the dp sizes to pixels (density 2 gives a start inset of 92
     * px), and wires buttons, the text watcher and listeners. onCreate sets soundFile to null
     * before calling this, so the block that sets a sound file only runs if a sound is already
     * present.
     */
    private void initViews() {
        setContentView(R.layout.activity_add_music);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        density = displaymetrics.density;
        startMarkerInset = (int)(46F * density);
        endMarkerInset = (int)(48F * density);
        startMarkerTopMargin = (int)(10F * density);
        endMarkerBottomMargin = (int)(10F * density);

        startText = (TextView)findViewById(R.id.starttext);
        startText.addTextChangedListener(textWatcher);

        endText = (TextView)findViewById(R.id.endtext);
        endText.addTextChangedListener(textWatcher);

        playButton = (ImageButton)findViewById(R.id.play);
        backButton = findViewById(R.id.icBack_music);
        doneButton = findViewById(R.id.icDone_music);

        playButton.setOnClickListener(playListener);
        ((ImageButton)findViewById(R.id.rew)).setOnClickListener(rewListener);
        ((ImageButton)findViewById(R.id.ffwd)).setOnClickListener(ffwdListener);
        updatePlayButton();
        waveformView = (WaveformView)findViewById(R.id.waveform);
        waveformView.setListener(this);

        maxPixel = 0;
        savedStartPos = -1;
        savedEndPos = -1;
        if (soundFile != null) {
            waveformView.setSoundFile(soundFile);
            waveformView.applyDensity(density);
            maxPixel = waveformView.maxPos();
        }

        startMarker = (MarkerView)findViewById(R.id.startmarker);
        startMarker.setListener(this);
        // Both markers start opaque and marked visible. updateDisplay hides or re-shows them as
        // they leave or enter the view.
        startMarker.setAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = (MarkerView)findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        updateDisplay();

        backButton.setOnClickListener(new BackClickListener(this));

        doneButton.setOnClickListener(new SongActionClickListener(this));
    }

    public void onMarkerKeyReleased() {
        // Clearing userDragging lets onWaveformDraw resume easing redraws.
        userDragging = false;
        updateDisplay();
    }

    public View onCreateView(String name, Context context, AttributeSet attributeset) {
        return super.onCreateView(name, context, attributeset);
    }

    /**
     * The velocity is negated, so a leftward swipe (negative velocityX) scrolls forward through
     * the waveform. Setting the target to the current offset keeps easing from fighting the fling.
     */
    public void onWaveformFling(float velocityX) {
        isTouching = false;

        targetOffset = scrollOffset;
        flingVelocity = (int)-velocityX;
        updateDisplay();
    }

    public void onWaveformTouchMove(float x) {
        // Moving the finger 50 px left raises the offset by 50 from its value at touch start. The
        // result is clamped to the range 0 to maxPixel.
        scrollOffset = clampPos((int)((float)scrollOffsetAtDragStart + (touchStartX - x)));
        updateDisplay();
    }

    /**
     * Records the view width used for centring. It redraws only while there is work to animate:
     * easing that is not paused by key dragging, playback, or a fling.
     */
    public void onWaveformDraw() {
        viewWidth = waveformView.getMeasuredWidth();

        if (targetOffset != scrollOffset && !userDragging) {
            updateDisplay();
        } else if (isPlaying) {
            updateDisplay();
        } else if (flingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * A touch shorter than 300 ms counts as a tap, and touchStartX plus scrollOffset is the tapped
     * waveform pixel. While playing, a tap inside the play range seeks there (less playbackOffset
     * for a subset), and a tap outside stops playback. When not playing, a tap starts playback
     * from that pixel.
     */
    public void onWaveformTouchEnd() {
        isTouching = false;
        targetOffset = scrollOffset;
        // Only a short tap seeks or starts playback
        if (System.currentTimeMillis() - touchDownTime >= 300L) {
            return;
        }
        if (isPlaying) {
            int tappedMillis = waveformView.pixelsToMillisecs((int)(touchStartX + (float)scrollOffset));
            if (tappedMillis >= playStartPos && tappedMillis < playEndPos) {
                mediaPlayer.seekTo(tappedMillis - playbackOffset);
            } else {
                stopPlayback();
            }
        } else {
            startPlayback((int)(touchStartX + (float)scrollOffset));
        }
    }

    /**
     * Dragging the start marker moves both markers by the same dx, which keeps the selection
     * length until a clamp hits. Dragging the end marker moves only the end, and it cannot go
     * before the start.
     */
    public void onMarkerTouchMove(MarkerView markerview, float x) {
        float dx = x - touchStartX;
        if (markerview == startMarker) {
            startPos = clampPos((int)(startPosAtDragStart + dx));
            endPos = clampPos((int)(endPosAtDragStart + dx));
        } else {
            endPos = clampPos((int)(endPosAtDragStart + dx));
            if (endPos < startPos) {
                endPos = startPos;
            }
        }

        updateDisplay();
    }

    @Override
    public void onMarkerDraw() {

    }

    public void onWaveformTouchStart(float x) {
        isTouching = true;
        touchStartX = x;
        scrollOffsetAtDragStart = scrollOffset;
        flingVelocity = 0;
        touchDownTime = System.currentTimeMillis();
    }

    public void onMarkerTouchStart(MarkerView markerview, float x) {
        isTouching = true;
        touchStartX = x;
        startPosAtDragStart = startPos;
        endPosAtDragStart = endPos;
    }

    /**
     * Key steps move the start marker, and the end marker follows by the amount the start actually
     * moved: start 5 with step 10 gives start 0, and end moves back 5. Moving the end marker left
     * while it sits on the start moves both together. userDragging pauses easing redraws in
     * onWaveformDraw.
     */
    public void onMarkerMoveLeft(MarkerView markerview, int step) {
        userDragging = true;
        if (markerview == startMarker) {
            int oldStartPos = startPos;
            startPos = clampPos(startPos - step);
            endPos = clampPos(endPos - (oldStartPos - startPos));
            scrollToStartMarker();
        }
        if (markerview == endMarker) {
            if (endPos == startPos) {
                startPos = clampPos(startPos - step);
                endPos = startPos;
            } else {
                endPos = clampPos(endPos - step);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    /**
     * On release, the view eases to centre the released marker.
     */
    public void onMarkerTouchEnd(MarkerView markerview) {
        isTouching = false;
        if (markerview == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    public void onMarkerEnter(MarkerView markerview) {

    }

    /**
     * Mirrors onMarkerMoveLeft, but only the upper bound maxPixel is checked. The end marker
     * shifts by however far the start marker really moved.
     */
    public void onMarkerMoveRight(MarkerView markerview, int step) {
        userDragging = true;
        if (markerview == startMarker) {
            int oldStartPos = startPos;
            startPos = startPos + step;
            if (startPos > maxPixel) {
                startPos = maxPixel;
            }
            endPos = endPos + (startPos - oldStartPos);
            if (endPos > maxPixel) {
                endPos = maxPixel;
            }
            scrollToStartMarker();
        }
        if (markerview == endMarker) {
            endPos = endPos + step;
            if (endPos > maxPixel) {
                endPos = maxPixel;
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    /**
     * Aims the view at the focused marker, and posts RefreshRunnable after 100 ms.
     */
    public void onMarkerFocus(MarkerView markerview) {
        userDragging = false;
        if (markerview == startMarker) {
            setTargetAtStartMarker();
        } else {
            setTargetAtEndMarker();
        }
        handler.postDelayed(new RefreshRunnable(this), 100L);
    }

    /**
     * A non-null exception logs the message and stack trace, uses the failure title and sets
     * RESULT_CANCELED. A null exception logs it as a success. The dialog cannot be cancelled, so
     * EditSongExitListener runs only when OK is pressed.
     */
    private void showAlert(Exception exception, CharSequence message) {
        CharSequence title;
        if (exception != null) {
            Log.e("", (new StringBuilder()).append("Error: ").append(message).toString());
            Log.e("", stackTraceToString(exception));
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("Ringdroid", (new StringBuilder()).append("Success: ").append(message).toString());
            title = getResources().getText(R.string.alert_title_success);
        }
        (new android.app.AlertDialog.Builder(this, android.R.style.Theme_Translucent))
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.alert_ok_button, new EditSongExitListener(this))
        .setCancelable(false)
        .show();
    }

    private void showResourceAlert(Exception exception, int messageId) {
        showAlert(exception, getResources().getText(messageId));
    }

    /**
     * The file name is the given name plus the extension, e.g. "temp" and ".mp3" give temp.mp3 in
     * the music folder. An existing file of that name is deleted first.
     */
    private String getOutputPath(CharSequence name, String extension) {
        FileUtils.MUSIC_FOLDER.mkdirs();
        File file = new File(FileUtils.MUSIC_FOLDER, name + extension);
        if(file.exists()) {
            FileUtils.deleteRecursively(file);
        }
        return file.getAbsolutePath();
    }

    private void saveRingtone(CharSequence title) {
        // getOutputPath deletes any existing file with the same name, so saving under a name that
        // was used before overwrites it.
        String path = getOutputPath(title, fileExtension);
        if (path == null) {
            showResourceAlert(new Exception(), R.string.no_unique_filename);
            return;
        }
        // The marker pixels are turned into seconds and then into frames for the save thread. The
        // duration passed on is rounded to whole seconds: 2.3 to 9.8 s gives 8.
        double startSeconds = waveformView.pixelsToSeconds(startPos);
        double endSeconds = waveformView.pixelsToSeconds(endPos);
        int startFrame = waveformView.secondsToFrames(startSeconds);
        int endFrame = waveformView.secondsToFrames(endSeconds);

        // The spinner dialog cannot be cancelled, so the user waits while the save thread writes
        // the file.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new EditSongSaveThread(this, path, startFrame, endFrame, title, (int)((endSeconds - startSeconds) + 0.5D)).start();
    }

    void handleFatalError(CharSequence tag, CharSequence message, Exception exception) {
        // Both fatal and non-fatal messages go through showAlert, and the exception decides which
        // title is shown.
        Log.i("Ringdroid", "handleFatalError");
        showAlert(exception, message);
    }

    /**
     * Captures the printed stack trace as a string for the error log.
     */
    private String stackTraceToString(Exception exception) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        exception.printStackTrace(new PrintWriter(bytearrayoutputstream, true));
        return bytearrayoutputstream.toString();
    }

    /**
     * Output of 512 bytes or less is deleted and reported as too small. Otherwise it is registered
     * as music and handed to the app, both with the duration (i, in seconds) in milliseconds: 8
     * gives 8000.
     */
    void onSaveComplete(CharSequence title, String path, File file, int i) {
        if (file.length() <= 512L) {
            file.delete();
            (new android.app.AlertDialog.Builder(this))
            .setTitle(R.string.alert_title_failure)
            .setMessage(R.string.too_small_error)
            .setPositiveButton(R.string.alert_ok_button, null)
            .setCancelable(false)
            .show();
            return;
        }
        long l = file.length();
        String s = String.valueOf(getResources().getText(R.string.artist_name));
        ContentValues contentvalues = new ContentValues();
        // MediaStore columns for the new file. The duration column is in milliseconds.
        contentvalues.put("_data", path);
        contentvalues.put("title", title.toString());
        contentvalues.put("_size", Long.valueOf(l));
        contentvalues.put("mime_type", "audio/mpeg");
        contentvalues.put("artist", s);
        contentvalues.put("duration", i * 1000);
        contentvalues.put("is_music", Boolean.valueOf(true));
        Log.e("audio", "duaration is " + i);
        Uri uri = android.provider.MediaStore.Audio.Media.getContentUriForPath(path);
        Uri uri1 = getContentResolver().insert(uri, contentvalues);
        setResult(RESULT_OK, (new Intent()).setData(uri1));

        Log.e("outpath:", "" + path);

        // The saved path and duration in ms are stored in the application's shared AudioItem
        // before the activity finishes.
        AudioItem audioItem = app.getAudioItem();
        audioItem.path = path;
        audioItem.duration = i * 1000;
        app.setAudioItem(audioItem);
        setResult(RESULT_OK);

        finish();
    }

    /**
     * Returns the part of the path from its last dot, dot included, so "/x/song.mp3" gives ".mp3".
     * A path with no dot makes lastIndexOf return -1, and substring(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private String getExtension(String filePath) {
        int dotPos = filePath.lastIndexOf('.');
        return filePath.substring(dotPos);
    }
}
