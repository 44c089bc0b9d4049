/*
 * Decides, when an ad is closed, whether PlayVideoActivity loads another one. Nothing loads unless
 * the stored ad flag is on; load and open events do nothing.
 */
package dalritia.photovideo.editor.Activity;

import com.google.android.gms.ads.AdListener;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;

class PlayVideoAdListener extends AdListener{
    final PlayVideoActivity activity;
    PlayVideoAdListener(final PlayVideoActivity activity){
        this.activity=activity;
    }
    @Override
    public void onAdClosed() {
        if (NewyearPrefs.loadBoolean(activity.getApplicationContext(), activity.getString(R.string.newyear_ad_status))) {
            // A stored interval of 0 always reloads. Otherwise it reloads while
            // MediaUtils.adInterval has not passed the stored interval: with an interval of 3,
            // values 1 to 3 reload.
            if (NewyearPrefs.loadInt(activity.getApplicationContext(), activity.getString(R.string.newyear_int)) == 0) {
                this.activity.loadAd();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(activity.getApplicationContext(), activity.getString(R.string.newyear_int))) {
                this.activity.loadAd();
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
