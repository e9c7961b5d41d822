/*
 * Loads and shows AdMob ads through one lazily created AdManager instance. createAd keeps one
 * interstitial in a static field and reloads it after each close, so LoadFullScreenAdd can show it
 * later through getAd. DisplayAd works on its own: it builds a separate interstitial that shows
 * itself as soon as it loads. LoadBanner keeps a banner hidden until its ad arrives. Until
 * createAd has run, interstitialAd is null and LoadFullScreenAdd shows nothing.
 */
package com.evmevex.sunwayapps.extra;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evmevex.sunwayapps.R;

import java.util.Random;

public class AdManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AdManager singleton;
    public static boolean isAddFree = false;
    /**
     * Static, so every caller shares the same interstitial; it stays null until createAd assigns
     * it.
     */
    public static InterstitialAd interstitialAd;
    public static String interstitialAdID;
    public static boolean isLoadAds = false;

    public static AdManager getInstance() {
        if (singleton == null) {
            singleton = new AdManager();
        }

        return singleton;
    }

    public void createAd(Context context) {
        interstitialAdID = context.getResources().getString(R.string.intertial_ad_id_admob);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdID);
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
        // Each close starts a fresh request on the same object, so a later LoadFullScreenAdd can
        // find a loaded ad again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest nextRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(nextRequest);
            }
        });
    }

    /**
     * With oneIn 0 a loaded ad always shows and isLoadAds is set. Otherwise it shows with chance
     * 1/oneIn; for example, oneIn 4 shows on about one call in four. oneIn must not be negative,
     * because Random.nextInt rejects it.
     */
    public void LoadFullScreenAdd(int oneIn) {
        Random rand = new Random();
        if (oneIn == 0) {

            InterstitialAd interstitialAd = getAd();
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    isLoadAds = true;
                }
            }

        } else {
            if (rand.nextInt(oneIn) == 0) {
                InterstitialAd interstitialAd = getAd();
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }
        }
    }

    public InterstitialAd getAd() {
        return interstitialAd;
    }

    public void DisplayAd(Context context) {

        interstitialAdID = context.getResources().getString(R.string.intertial_ad_id_admob);
        // The ad is a final local so the listener can show this exact instance; it is never
        // stored, so getAd does not return it.
        final InterstitialAd fullScreenAd = new InterstitialAd(context);
        fullScreenAd.setAdUnitId(interstitialAdID);
        AdRequest request = new AdRequest.Builder().build();
        fullScreenAd.loadAd(request);
        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                fullScreenAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    public void LoadBanner(final AdView adView) {
        AdRequest request = new AdRequest.Builder().build();
        // The banner is hidden before the request and made visible only in onAdLoaded, so a failed
        // load leaves it gone.
        adView.setVisibility(View.GONE);
        adView.loadAd(request);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
