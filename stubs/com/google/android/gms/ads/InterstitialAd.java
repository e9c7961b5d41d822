/*
 * Stand-in for the Google Mobile Ads full-screen ad. An ad service is not rebuilt here: it loads
 * no ad, isLoaded() stays false, and after each loadAd its listener hears that the load failed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** There is no ad server to ask, so the unit id goes nowhere. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The failure is posted, so a listener set right after this call still hears it. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** No ad is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
