// Stand-in for Google Mobile Ads' AdRequest (not served here): a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code that the stand-in reports: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Ignores the ID; the library records test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
