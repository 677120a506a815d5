/*
 * A TextView with the two standard constructors, so it can be built in code or inflated from XML.
 * setFont loads a typeface from the app's assets and applies it.
 */
package com.fentevan.contactsmanager.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose font can be set from an asset.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the typeface from the asset at that path, such as "fonts/helvetica_neue_regular.ttf".
     */
    public void setFont(String assetPath) {
        // A new Typeface is made on every call; nothing is cached between views.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
    }
}
