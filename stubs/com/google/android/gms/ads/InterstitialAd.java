// A stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which can't be
// had here. It counts as loaded once loadAd was called; show shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * isLoaded turns true at once, unlike the real asynchronous load.
 */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
