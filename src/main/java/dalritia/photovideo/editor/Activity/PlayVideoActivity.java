/*
 * Plays one finished video whose path arrives as the TEXT extra of the launching intent, with a
 * seek bar, elapsed and total time labels, a fading play/pause button and share buttons. onCreate
 * binds views, sets the video path and wires the listeners. Then, when the stored ad settings
 * allow, it creates and loads an interstitial, which showAd displays when the home button is
 * tapped. Progress is driven by progressHandler posting progressUpdater: startProgressUpdates arms
 * it, while pausing, dragging the seek bar, completion and onDestroy cancel it. Back, the home
 * button and the home menu item all lead to MainActivity.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.view.MyVideoView;

/**
 * The activity is its own video state, click and seek bar listener, so onClick dispatches on the
 * view id and the play/pause callbacks drive the button animations.
 */
public class PlayVideoActivity extends AppCompatActivity implements MyVideoView.VideoStateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to true by the completion listener and back to false when a click starts playback.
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
    private InterstitialAd interstitialAd;
    /**
     * Holds the last seek bar drop point, in milliseconds, because the bar's max is set to the
     * duration in milliseconds.
     */
    int seekPosition;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted updates run there.
     */
    Handler progressHandler = new Handler();
    Long startTime = 0L;
    /**
     * A single shared instance, so removeCallbacks, which matches by identity, cancels exactly
     * what postDelayed queued.
     */
    private Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * Only builds and configures the ad; it is fetched separately by loadAd, and its events go to
     * PlayVideoAdListener.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(this.getString(R.string.admob_interstitial));
        ad.setAdListener(new PlayVideoAdListener(this));
        return ad;
    }

    private void setupListeners() {
        this.videoView.setOnPlayPauseListner(this);
        // The seek bar's max becomes the duration in milliseconds, so bar progress and playback
        // position use the same unit.
        this.videoView.setOnPreparedListener(player -> {
            try {
                // Moves to 100 ms before the current position is read for the elapsed label.
                player.seekTo(100);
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
        // On completion, pending updates are cancelled and both labels show the full duration,
        // then the button fades back in.
        this.videoView.setOnCompletionListener(player -> {
            this.playbackEnded = true;
            this.progressHandler.removeCallbacks(this.progressUpdater);
            this.currentTimeText.setText(FileUtils.formatTime(player.getDuration()));
            this.durationText.setText(FileUtils.formatTime(player.getDuration()));
            Handler handler = this.progressHandler;
            if (handler != null && this.progressUpdater != null) {
                handler.removeCallbacks(this.progressUpdater);
            }

            // Fades from transparent to opaque over 500 ms. setFillAfter keeps the final alpha
            // once the animation ends.
            Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(500L);
            fadeIn.setFillAfter(true);
            this.playPauseButton.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new ShowOnAnimStartListener(this));
        });
    }

    /**
     * The flags do not matter; the lookup only needs
     * NameNotFoundException to signal a missing package.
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

    private void initVideoAndHomeButtons() {
        // Reads the same TEXT extra as onCreate and hands it to the video view.
        this.videoPath = this.getIntent().getStringExtra("android.intent.extra.TEXT");
        this.videoView.setVideoPath(this.videoPath);
        this.shareBackButton = this.findViewById(R.id.icBack_share);
        this.homeButton = this.findViewById(R.id.ic_home);
        // Starts MainActivity, shows the interstitial if one is loaded, then finishes this
        // activity.
        this.homeButton.setOnClickListener(view -> {
            this.startActivity(new Intent(this, MainActivity.class));
            this.showAd();
            this.finish();
        });
        this.shareBackButton.setOnClickListener(view -> this.onBackPressed());
    }

    /**
     * super is not called. CLEAR_TASK together with NEW_TASK empties the current task before
     * MainActivity starts, so this activity goes away with it.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    public void onClick(View view) {
        // The share intent is built on every click, before the switch, including play/pause
        // clicks. Its stream is a content URI from FileProvider with the authority package name
        // plus ".provider".
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("video/*");
        shareIntent.putExtra("android.intent.extra.TEXT", "" +
                "Valentine Photo Video Maker");
        shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(this.videoPath)));
        switch (view.getId()) {
            // setPackage limits the intent to one app, and startActivity throws when that app is
            // missing, which shows the toast.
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
            // Any of these three views toggles playback; starting also clears playbackEnded.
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
        // A null extra would make new File throw NullPointerException.
        this.videoPath = this.getIntent().getStringExtra("android.intent.extra.TEXT");
        File videoFile = new File(this.videoPath);
        // For a missing file, MainActivity is launched on a cleared task, and the method then
        // continues with view setup.
        if (!videoFile.exists()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }

        // bindViews must run first, because the next two calls dereference the fields it sets.
        this.bindViews();
        this.initVideoAndHomeButtons();
        this.setupListeners();
        // An ad is created and loaded when ads are enabled and the stored count is 0 or not below
        // MediaUtils.adInterval. For example, count 2 with adInterval 2 loads, but once showAd has
        // raised adInterval to 3 it does not.
        if (NewyearPrefs.loadBoolean(this.getApplicationContext(), this.getString(R.string.newyear_ad_status))) {
            if (NewyearPrefs.loadInt(this.getApplicationContext(), this.getString(R.string.newyear_int)) == 0) {
                this.interstitialAd = this.createInterstitialAd();
                this.loadAd();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(this.getApplicationContext(), this.getString(R.string.newyear_int))) {
                this.interstitialAd = this.createInterstitialAd();
                this.loadAd();
            }
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }


    /**
     * stopPlayback ends the player, and removing the callback keeps a queued update from running
     * after destruction.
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
     * Cancels pending progress updates while the user drags the thumb.
     */
    public void onStartTrackingTouch(SeekBar bar) {
        this.progressHandler.removeCallbacks(this.progressUpdater);
    }

    /**
     * Progress is in milliseconds, so it is passed straight to seekTo. Updates restart only if the
     * video is still playing; a paused video stays without them.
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
     * Invoked through the setOnPlayPauseListner registration when playback pauses; cancels updates
     * and fades the button in.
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
        fadeIn.setAnimationListener(new ShowOnAnimStartListenerCopy(this));
    }

    /**
     * Arms progress updates and fades the button out over 500 ms, keeping the final transparency.
     */
    public void onVideoPlay() {
        this.startProgressUpdates();
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(500L);
        fadeOut.setFillAfter(true);
        this.playPauseButton.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new ToggleVisibilityListener(this));
    }

    public void loadAd() {
        this.interstitialAd.loadAd((new AdRequest.Builder()).build());
    }

    /**
     * Does nothing unless an ad is loaded. The counter is logged before the increment, and each
     * show raises MediaUtils.adInterval by one, which the onCreate check compares against. An
     * analytics event with an empty bundle records the show.
     */
    public void showAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
            Log.e("totaladds", "" + MediaUtils.adInterval);
            ++MediaUtils.adInterval;
            FirebaseAnalytics.getInstance(this).logEvent("Interstitial_ads", new Bundle());
        }

    }

    /**
     * Removing any pending post first leaves at most one queued by this method; the first update
     * runs 100 ms later.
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
        // Integer division happens before widening. For example, 50 percent of 12500 ms gives
        // 12500/1000 = 12, then 50/100*12 = 6.0, cast to 6 and returned as 6000.
        double seconds = durationMs / 1000;
        return (int) (percentValue / 100 * seconds) * 1000;
    }
}
