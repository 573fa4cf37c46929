package com.brilebex.consumi4;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial3 {

    public static String TAG = AdmobInterstitial.class.getSimpleName();
    public static InterstitialAd interstitial;

    public static void loadInterstitial(final Activity activity, String adUnitId) {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Prepare the Interstitial Ad Activity
        interstitial = new InterstitialAd(activity);

        // Insert the Ad Unit ID
        interstitial.setAdUnitId(adUnitId);

        // Load ad into Interstitial Ads
        interstitial.loadAd(adRequest);

        // Prepare an Interstitial Ad Listener
        interstitial.setAdListener(new AdListener() {


            public void onAdLoaded() {
                // Show the ad as soon as it is loaded
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }

            }

        });
    }


}
