// A stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), which can't be had
// here. It is an empty FrameLayout that layouts can hold; loadAd shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * loadAd here needs no size or unit id; the real one throws without them.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
