/*
 * Ad listener for the image selection screen that acts only when an ad is closed. If the saved ad
 * status flag is on, it asks the activity to load another interstitial when the saved counter is 0
 * or has reached MediaUtils.adInterval. In every case it then opens PreviewVideoActivity for a
 * result with request code 112.
 */
package dalritia.photovideo.editor.Activity;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

class SelectImageAdCloseListener extends AdListener {
    final SelectImageActivity activity;

    SelectImageAdCloseListener(SelectImageActivity selectImageActivity){
        this.activity = selectImageActivity;
    }

    @Override
    public void onAdLoaded(){

    }

    @Override
    public void onAdOpened(){

    }

    @Override
    public void onAdClosed() {
        if (NewyearPrefs.loadBoolean(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_ad_status))) {
            // For example, with adInterval 3, saved counters of 0, 3 or 5 trigger a reload, while
            // 1 or 2 do not.
            if (NewyearPrefs.loadInt(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_int)) == 0) {
                this.activity.loadInterstitialAd();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(this.activity.getApplicationContext(), this.activity.getString(R.string.newyear_int))) {
                this.activity.loadInterstitialAd();
            }
        }
        // This runs whether or not the flag is on, so closing an ad always leads on to the preview
        // screen.
        this.activity.startActivityForResult(new Intent(this.activity, PreviewVideoActivity.class), 112);
    }
}
