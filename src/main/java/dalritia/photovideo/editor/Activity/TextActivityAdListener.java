/*
 * Reloads TextActivity's interstitial when one is closed, but only if the stored ad-status flag is
 * on and the stored counter is either 0 or at least MediaUtils.adInterval. Loaded and opened
 * events are ignored.
 */
package dalritia.photovideo.editor.Activity;

import com.google.android.gms.ads.AdListener;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

class TextActivityAdListener extends AdListener {
    final TextActivity activity;

    TextActivityAdListener(TextActivity textActivity) {
        this.activity = textActivity;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
        if (NewyearPrefs.loadBoolean(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_ad_status))) {
            // Example: with adInterval 5, a counter of 0 or 6 reloads the ad, while 2 does not.
            if (NewyearPrefs.loadInt(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_int)) == 0) {
                this.activity.loadInterstitial();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_int))) {
                this.activity.loadInterstitial();
            }
        }
    }

    @Override
    public void onAdOpened() {
    }
}
