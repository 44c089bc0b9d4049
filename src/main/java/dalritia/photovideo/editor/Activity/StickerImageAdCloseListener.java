/*
 * On ad close, asks the sticker activity to load another interstitial when the saved ad status
 * flag is on and the saved counter is either 0 or at least MediaUtils.adInterval. Nothing else
 * happens on close.
 */
package dalritia.photovideo.editor.Activity;

import com.google.android.gms.ads.AdListener;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

class StickerImageAdCloseListener  extends AdListener {
    final StickerImageActivity activity;
    StickerImageAdCloseListener(StickerImageActivity stickerImageActivity){
        this.activity    = stickerImageActivity ;
    }

    @Override
    public void onAdLoaded(){

    }

    @Override
    public void onAdOpened(){

    }

    @Override
    public void onAdClosed() {
        if (NewyearPrefs.loadBoolean( activity.getApplicationContext(), activity.getString(R.string.newyear_ad_status))) {
            if (NewyearPrefs.loadInt( activity.getApplicationContext(), activity.getString(R.string.newyear_int)) == 0) {
                activity.loadInterstitial();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt( activity.getApplicationContext(), activity.getString(R.string.newyear_int))) {
                activity.loadInterstitial();
            }
        }
    }
}
