package dalritia.photovideo.editor.Activity;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner on load and collapses its container on failure.
 */
class EditSongAdListener extends AdListener {
    final EditSongActivity activity;
    final LinearLayout layout;

    EditSongAdListener(EditSongActivity editSongActivity,LinearLayout linearLayout){
        this.activity=editSongActivity;
        this.layout = linearLayout;
    }

    @Override
    public void onAdLoaded(){
        // The adView is added only once loading has succeeded.
        // A refreshed banner loads again while already attached, so it is added only once.
        if (activity.adView.getParent() == null) {
            layout.addView(activity.adView);
        }
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // GONE frees the layout space.
        layout.setVisibility(View.GONE);
    }


    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdOpened(){

    }


    @Override
    public void onAdLeftApplication(){

    }
}
