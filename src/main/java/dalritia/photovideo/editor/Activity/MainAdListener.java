/*
 * Decides what happens when an interstitial ad on MainActivity is closed. If the user had
 * confirmed exit, it opens ExitActivity and finishes MainActivity. Otherwise, when the stored
 * ad-status flag is on, it loads another interstitial if the stored counter is 0 or has reached
 * MediaUtils.adInterval.
 */
package dalritia.photovideo.editor.Activity;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

class MainAdListener extends AdListener {
    final MainActivity activity;

    MainAdListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
        if (this.activity.exitConfirmed) {
            this.activity.startActivity(new Intent(this.activity, ExitActivity.class));
            this.activity.finish();
            // Returning here means no new ad is loaded for an activity that is finishing.
            return;
        }
        if (NewyearPrefs.loadBoolean(this.activity.getApplicationContext(),
                this.activity.getString(R.string.newyear_ad_status))) {
            // Example: with adInterval 3, counter values 0, 3 or 4 load an ad, while 1 or 2 do
            // not.
            if (NewyearPrefs.loadInt(this.activity.getApplicationContext(),
                    this.activity.getString(R.string.newyear_int))
                    == 0) {
                this.activity.loadInterstitialAd();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(this.activity.getApplicationContext(),
                    this.activity.getString(R.string.newyear_int))) {
                this.activity.loadInterstitialAd();
            }
        }
    }
}
