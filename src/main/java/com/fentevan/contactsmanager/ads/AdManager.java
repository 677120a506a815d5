/*
 * A singleton, created on first use, that holds one interstitial and a running count of user
 * actions. loadBanner starts a request on any AdView passed in. recordAction shows the
 * interstitial each time the count moves into a new group of three, then requests the next one.
 */
package com.fentevan.contactsmanager.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one ad manager: banners on request, and an interstitial after every third user action.
 */
public class AdManager {
    private static AdManager instance;
    private final InterstitialAd interstitial;
    private int actions = 0;

    private AdManager(Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the long-lived singleton does not keep an
            // activity alive.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Adds count actions. Each time the total passes a multiple of three, the interstitial is
     * shown if it has loaded, and the next one is requested.
     */
    public void recordAction(int count) {
        // From 2 actions, recordAction(2) gives 4: 0 groups before, 1 after, so the ad shows.
        // recordAction(7) from 0 crosses two multiples but shows once. If the ad has not loaded,
        // that crossing passes and the next chance is the next multiple.
        int shownBefore = actions / 3;
        actions += count;
        if (actions / 3 > shownBefore && interstitial.isLoaded()) {
            interstitial.show();
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }
}
