/*
 * onCreate clears and refills the shared MediaUtils.videoPaths from the videos folder and shows
 * the list in a two-column grid through MyCreationAdapter. When ads are on, it also loads a banner
 * and, within the stored limit, an interstitial. openVideo starts the player with the path under
 * EXTRA_TEXT, then shows the interstitial if one has loaded.
 */
package dalritia.photovideo.editor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

/**
 * Lists the exported videos of the videos folder; a tap plays one in PlayVideoFromCreationActivity.
 */
public class MyCreationActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        findViewById(R.id.icBack_creation).setOnClickListener(new MyCreationBackClickListener(this));

        // scanVideos appends to the shared list, so it starts empty here.
        MediaUtils.videoPaths.clear();
        MediaUtils.scanVideos(FileUtils.VIDEOS_FOLDER);
        RecyclerView videoList = findViewById(R.id.rvVideos);
        videoList.setLayoutManager(new GridLayoutManager(this, 2));
        videoList.setAdapter(new MyCreationAdapter(this, MediaUtils.videoPaths));

        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {
            loadBannerAd();
            // A stored limit of 0 loads an interstitial on every visit. Otherwise one loads only
            // while the shared shown-ad count is at or below the limit: a limit of 3 allows
            // loading at counts 0 to 3.
            if (NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int)) == 0) {
                interstitialAd = createInterstitialAd();
                loadInterstitialAd();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int))) {
                interstitialAd = createInterstitialAd();
                loadInterstitialAd();
            }
        }
    }

    /**
     * The ad view is not added to the layout here; it is handed to MyCreationAdViewListener
     * together with the layad container.
     */
    private void loadBannerAd() {
        LinearLayout adLayout = findViewById(R.id.layad);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdListener(new MyCreationAdViewListener(this, adLayout, adView));
        // The request names a test device taken from resources, so that device receives test ads.
        adView.loadAd(new AdRequest.Builder().addTestDevice(getString(R.string.samsung_test)).build());
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.admob_interstitial));
        ad.setAdListener(new MyCreationAdListener(this));
        return ad;
    }

    /**
     * Uses the field that createInterstitialAd sets; onCreate calls this only right after doing
     * so.
     */
    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    void openVideo(String videoPath) {
        Intent intent = new Intent(this, PlayVideoFromCreationActivity.class);
        intent.putExtra("android.intent.extra.TEXT", videoPath);
        startActivity(intent);
        // Called after startActivity, so the player has already been requested when the ad shows.
        showInterstitialAd();
    }

    private void showInterstitialAd() {
        // There is no ad when ads are off, when the limit was passed or while loading is
        // unfinished; the video opens in every case.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.e("totaladds", "" + MediaUtils.adInterval);
            MediaUtils.adInterval++;
            // Logs each shown interstitial as an Interstitial_ads event with no parameters.
            FirebaseAnalytics.getInstance(this).logEvent("Interstitial_ads", new Bundle());
        }
    }
}
