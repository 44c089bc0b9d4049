/*
 * Shows a banner ad in its container layout: each successful load attaches the ad view if needed
 * and makes the container visible, and a failed load hides the container.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

class BannerAdListener extends AdListener {
    final EditClipActivity activity;
    final LinearLayout adContainer;
    final AdView adView;

    BannerAdListener(EditClipActivity activity, LinearLayout layout, AdView adView) {
        this.activity = activity;
        adContainer = layout;
        this.adView = adView;
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
        // GONE takes the container out of the layout, so a failed banner leaves no blank slot. A
        // later successful load makes it visible again.
        this.adContainer.setVisibility(View.GONE);
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
        // A refreshed banner loads again while already attached, so it is added only once.
        if (this.adView.getParent() == null) {
            this.adContainer.addView(this.adView);
        }
        this.adContainer.setVisibility(View.VISIBLE);
    }

    public void onAdOpened() {
    }
}
