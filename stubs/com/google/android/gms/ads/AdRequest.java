// A stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which can't be had
// here. It carries nothing.
package com.google.android.gms.ads;

/**
 * Its Builder offers only build, unlike the real one.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
