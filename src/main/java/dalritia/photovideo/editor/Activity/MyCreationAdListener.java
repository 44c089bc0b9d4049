/*
 * Decides, when an interstitial ad closes, whether the creation screen should load another, using
 * a saved on/off flag and a saved count from the Newyear preferences.
 */
package dalritia.photovideo.editor.Activity;

import com.google.android.gms.ads.AdListener;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

class MyCreationAdListener  extends AdListener {

    final MyCreationActivity activity;

    MyCreationAdListener(MyCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // A missing flag reads as false, so no ad reloads until it is saved as true.
        if (NewyearPrefs.loadBoolean(activity.getApplicationContext(), activity.getString(R.string.newyear_ad_status))) {
            if (NewyearPrefs.loadInt(activity.getApplicationContext(), activity.getString(R.string.newyear_int)) == 0) {
                activity.loadInterstitialAd();
            } else {
                // A stored 0 always reloads; otherwise it reloads when the stored value reaches
                // adInterval (initially 1): 3 reloads, -1 does not.
                if (MediaUtils.adInterval <= NewyearPrefs.loadInt(activity.getApplicationContext(), activity.getString(R.string.newyear_int))) {
                    activity.loadInterstitialAd();
                }

            }
        }
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdOpened() {

    }
}
