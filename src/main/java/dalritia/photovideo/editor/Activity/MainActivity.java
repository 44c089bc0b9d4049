/*
 * onCreate wires the two buttons and, only when the stored ad flag is on, creates and loads an
 * interstitial with MainAdListener. exit() sets exitConfirmed and then takes one of two paths: it
 * shows a loaded ad and counts it in MediaUtils.adInterval, leaving ExitActivity to the ad
 * listener, or it opens ExitActivity and finishes at once.
 */
package dalritia.photovideo.editor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

/**
 * The launcher screen: starts a new video or lists the saved ones. Back asks before leaving; a
 * confirmed exit shows a loaded interstitial first (MainAdListener then opens ExitActivity).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set only by exit(), once the user has confirmed leaving.
     */
    boolean exitConfirmed;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnCreateVideo).setOnClickListener(v -> startActivity(new Intent(this, SelectImageActivity.class)));
        findViewById(R.id.btnMyCreation).setOnClickListener(v -> startActivity(new Intent(this, MyCreationActivity.class)));
        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            interstitialAd.setAdListener(new MainAdListener(this));
            loadInterstitialAd();
        }
    }

    /**
     * Needs interstitialAd to be set, which onCreate does only when ads are on.
     */
    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_yes, (dialog, which) -> exit())
                .setNegativeButton(R.string.exit_no, null)
                .show();
    }

    private void exit() {
        exitConfirmed = true;
        // With ads off the field stays null, and an ad still loading counts as not ready; in
        // either case the app exits at once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.e("totaladds", "" + MediaUtils.adInterval);
            // Shared count of interstitials shown, which other screens compare with the stored
            // limit.
            MediaUtils.adInterval++;
            return;
        }
        startActivity(new Intent(this, ExitActivity.class));
        finish();
    }
}
