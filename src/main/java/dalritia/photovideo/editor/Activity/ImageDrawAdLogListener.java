/*
 * Ad listener for ImageDrawActivity whose only action is logging an error when an ad fails to
 * load; the closed, opened and loaded callbacks do nothing.
 */
package dalritia.photovideo.editor.Activity;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class ImageDrawAdLogListener extends AdListener {
    final ImageDrawActivity activity;

    ImageDrawAdLogListener(ImageDrawActivity imageDrawActivity) {
        this.activity = imageDrawActivity;
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e("failed to load", "failed");
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
    }
}
