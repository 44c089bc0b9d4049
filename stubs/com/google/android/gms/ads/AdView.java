// Stand-in for Google Mobile Ads' banner view (not served here): an empty view in which no ad loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests nothing; the listener only ever hears a no-fill failure.
     */
    public void loadAd(AdRequest request) {
        NoAds.fail(() -> listener);
    }
}
