/*
 * Ad listener for PreviewVideoActivity. When an interstitial closes, it requests the next one if
 * the stored ad settings still allow it.
 */
package dalritia.photovideo.editor.Activity;

import com.google.android.gms.ads.AdListener;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

class PreviewAdListener extends AdListener {
    final PreviewVideoActivity activity;

    PreviewAdListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onAdClosed() {
        // Loads again when ads are enabled and the stored count is 0 or at least
        // MediaUtils.adInterval. For example, count 5 with adInterval 5 reloads, while adInterval
        // 6 does not.
        if (NewyearPrefs.loadBoolean(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_ad_status))) {
            if (NewyearPrefs.loadInt(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_int)) == 0) {
                this.activity.loadInterstitialAd();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_int))) {
                this.activity.loadInterstitialAd();
            }
        }

    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
