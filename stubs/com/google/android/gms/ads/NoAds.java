// Part of the Google Mobile Ads stand-in (not served here): no ad ever loads. A load reports
// failure to the listener on the main thread, as the real service answers an unfilled request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoAds {
    static void fail(final AdListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = holder.listener();
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    interface AdListenerHolder {
        AdListener listener();
    }
}
