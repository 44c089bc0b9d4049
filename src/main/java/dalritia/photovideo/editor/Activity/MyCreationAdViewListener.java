package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Shows the banner container only once an ad has loaded.
 */
class MyCreationAdViewListener extends AdListener {
    final MyCreationActivity activity;
    final AdView adView;
    final LinearLayout layout;

    MyCreationAdViewListener(MyCreationActivity myCreationActivity, LinearLayout linearLayout, AdView adView) {
        this.activity = myCreationActivity;
        this.layout = linearLayout;
        this.adView = adView;
    }

    @Override
    public void onAdClosed() { }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Hides the container so a failed ad leaves no empty space.
        this.layout.setVisibility(View.GONE);
    }

    @Override
    public void onAdLeftApplication() { }

    @Override
    public void onAdOpened() { }

    @Override
    public void onAdLoaded() {
        // The ad view is attached only here, so the container holds nothing until a load succeeds.
        // A refreshed banner loads again while already attached, so it is added only once.
        if (this.adView.getParent() == null) {
            this.layout.addView(this.adView);
        }
        this.layout.setVisibility(View.VISIBLE);
    }
}
