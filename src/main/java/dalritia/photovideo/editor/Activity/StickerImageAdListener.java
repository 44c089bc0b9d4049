package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Shows the banner container only after an ad has loaded.
 */
class StickerImageAdListener  extends AdListener {
    final StickerImageActivity activity;
    final LinearLayout layout;
    final AdView adView;


    StickerImageAdListener(StickerImageActivity stickerImageActivity,LinearLayout linearLayout,AdView adView){
        this.activity = stickerImageActivity;
        this.layout=linearLayout;
        this.adView=adView;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE rather than INVISIBLE, so a failed load leaves no empty space.
        this.layout.setVisibility(View.GONE);
    }

    @Override
    public void onAdOpened(){

    }


    @Override
    public void onAdLeftApplication(){

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoaded() {
        // The ad view is attached only on success, then the container is shown.
        // A refreshed banner loads again while already attached, so it is added only once.
        if (this.adView.getParent() == null) {
            this.layout.addView(this.adView);
        }
        this.layout.setVisibility(View.VISIBLE);
    }
}
