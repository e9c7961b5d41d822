/*
 * Stand-in for the Google Mobile Ads AdRequest. An ad service is not rebuilt here: a request
 * carries nothing, and every load that uses one ends without an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a listener hears: the (absent) ad server had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
