/*
 * Plays a saved video whose path comes from the TEXT extra, with a seek bar, time labels, a fading
 * play/pause button and share buttons, but without ads. onCreate binds views, sets the path, hides
 * the home button and wires listeners. Progress is driven by progressHandler posting
 * progressUpdater: startProgressUpdates arms it, while pause, seek drags, completion and onDestroy
 * cancel it. Back uses the default behaviour, and the home menu item restarts MainActivity on a
 * cleared task.
 */
package dalritia.photovideo.editor.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.view.MyVideoView;

/**
 * Being its own click, seek bar and video state listener, the activity routes every tap through
 * onClick by view id.
 */
public class PlayVideoFromCreationActivity extends AppCompatActivity implements MyVideoView.VideoStateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Becomes true when playback completes and false when a click starts it again.
     */
    boolean playbackEnded;
    ImageView playPauseButton;
    SeekBar seekBar;
    TextView currentTimeText;
    TextView durationText;
    private String videoPath;
    MyVideoView videoView;
    ImageView shareBackButton;
    ImageView homeButton;
    private int lastPosition;
    /**
     * The last drop point of the seek bar in milliseconds, since the bar's max equals the
     * duration.
     */
    int seekPosition;
    /**
     * Created during construction on the main thread, so its posts run on the main looper.
     */
    Handler progressHandler = new Handler();
    Long startTime = 0L;
    /**
     * Shared so the many removeCallbacks calls cancel the same instance that postDelayed queued.
     */
    private Runnable progressUpdater = new PlaybackProgressUpdater(this);

    private void setupListeners() {
        this.videoView.setOnPlayPauseListner(this);
        this.videoView.setOnPreparedListener(player -> {
            try {
                // Positions playback at 100 ms before the elapsed label reads the current
                // position.
                player.seekTo(100);
                // With the max equal to the duration in milliseconds, bar progress maps directly
                // to a seek position.
                this.seekBar.setMax(player.getDuration());
                this.percentToMs(player.getDuration(), player.getDuration());
                this.currentTimeText.setText(FileUtils.formatTime(player.getCurrentPosition()));
                this.durationText.setText(FileUtils.formatTime(player.getDuration()));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        });
        this.findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        this.findViewById(R.id.imgFacebook).setOnClickListener(this);
        this.findViewById(R.id.imgWhatsApp).setOnClickListener(this);
        this.findViewById(R.id.imgInstagram).setOnClickListener(this);
        this.findViewById(R.id.imgShare).setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        // At completion, updates stop, both labels show the full duration and the button fades
        // back in.
        this.videoView.setOnCompletionListener(player -> {
            this.playbackEnded = true;
            this.progressHandler.removeCallbacks(this.progressUpdater);
            this.currentTimeText.setText(FileUtils.formatTime(player.getDuration()));
            this.durationText.setText(FileUtils.formatTime(player.getDuration()));
            Handler handler = this.progressHandler;
            if (handler != null && this.progressUpdater != null) {
                handler.removeCallbacks(this.progressUpdater);
            }

            // Runs for 500 ms from alpha 0 to 1; setFillAfter keeps it opaque afterwards.
            Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(500L);
            fadeIn.setFillAfter(true);
            this.playPauseButton.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new ShowPanelOnAnimStart(this));
        });
    }

    /**
     * A missing package surfaces as
     * NameNotFoundException.
     */
    @SuppressLint("WrongConstant")
    private boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void bindViews() {
        this.videoView = this.findViewById(R.id.videoView);
        this.currentTimeText = this.findViewById(R.id.tvDuration1);
        this.durationText = this.findViewById(R.id.tvDuration);
        this.playPauseButton = this.findViewById(R.id.ivPlayPause);
        this.seekBar = this.findViewById(R.id.sbVideo);
    }

    private void initVideo() {
        this.videoPath = this.getIntent().getStringExtra("android.intent.extra.TEXT");
        this.videoView.setVideoPath(this.videoPath);
        this.shareBackButton = this.findViewById(R.id.icBack_share);
        this.homeButton = this.findViewById(R.id.ic_home);
        // This screen hides the home button and leaves only the back control wired.
        this.homeButton.setVisibility(View.GONE);
        this.shareBackButton.setOnClickListener(view -> this.onBackPressed());
    }

    /**
     * Keeps the default back behaviour, which finishes this activity.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        // Created on every click, even for play/pause, and carries a FileProvider content URI for
        // the video file under the authority package name plus ".provider".
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("video/*");
        shareIntent.putExtra("android.intent.extra.TEXT", "" +
                "Valentine Photo Video Maker");
        shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(this.videoPath)));
        switch (view.getId()) {
            // With setPackage, startActivity throws when the target app is absent, which shows the
            // long toast.
            case R.id.imgFacebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.imgInstagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.imgShare:
                this.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                return;
            case R.id.imgWhatsApp:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                return;
            // These three views share one toggle; a start resets playbackEnded.
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                } else {
                    this.videoView.start();
                    this.playbackEnded = false;
                }

                return;
            default:
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_play);
        Log.i("jj", "onCreate: " + MyApplication.debugState);
        // If the extra is null, new File throws NullPointerException.
        this.videoPath = this.getIntent().getStringExtra("android.intent.extra.TEXT");
        File videoFile = new File(this.videoPath);
        // When the file is missing, MainActivity is started on a cleared task; setup below still
        // runs.
        if (!videoFile.exists()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }

        // Must come before the other two calls, which read the view fields it fills.
        this.bindViews();
        this.initVideo();
        this.setupListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }


    /**
     * Stops the player and drops any queued progress update before the activity is gone.
     */
    protected void onDestroy() {
        this.videoView.stopPlayback();
        this.progressHandler.removeCallbacks(this.progressUpdater);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        this.videoView.pause();
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    /**
     * Stops queued progress updates for the length of the drag.
     */
    public void onStartTrackingTouch(SeekBar bar) {
        this.progressHandler.removeCallbacks(this.progressUpdater);
    }

    /**
     * The bar's progress is a millisecond position and goes straight to seekTo. Updates resume
     * only when playback is running.
     */
    public void onStopTrackingTouch(SeekBar bar) {
        this.progressHandler.removeCallbacks(this.progressUpdater);
        this.seekPosition = bar.getProgress();
        this.videoView.seekTo(bar.getProgress());
        if (this.videoView.isPlaying()) {
            this.startProgressUpdates();
        }

    }

    /**
     * Called through setOnPlayPauseListner on pause; cancels updates and fades the button in.
     */
    public void onVideoPause() {
        Handler handler = this.progressHandler;
        if (handler != null && this.progressUpdater != null) {
            handler.removeCallbacks(this.progressUpdater);
        }

        Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(500L);
        fadeIn.setFillAfter(true);
        this.playPauseButton.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new ShowViewOnAnimStart(this));
    }

    /**
     * Arms updates, then fades the button out over 500 ms and keeps it transparent.
     */
    public void onVideoPlay() {
        this.startProgressUpdates();
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(500L);
        fadeOut.setFillAfter(true);
        this.playPauseButton.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new ShowThenHideAnimListener(this));
    }

    /**
     * Clears any pending post before scheduling, so this method leaves at most one queued; the
     * first update fires after 100 ms.
     */
    public void startProgressUpdates() {
        try {
            this.progressHandler.removeCallbacks(this.progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.progressHandler.postDelayed(this.progressUpdater, 100L);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // Takes a percentage of the duration and returns it in whole seconds, as milliseconds
    public int percentToMs(int percent, int durationMs) {
        double percentValue = percent;
        // durationMs / 1000 is integer division. For example, percent 25 of 9800 ms gives 9, then
        // 25/100*9 = 2.25, cast to 2 and returned as 2000.
        double seconds = durationMs / 1000;
        return (int) (percentValue / 100 * seconds) * 1000;
    }
}
