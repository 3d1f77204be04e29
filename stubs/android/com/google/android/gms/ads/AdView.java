/*
 * Stand-in for the ad service's banner view (the real one is not served by the registries reached
 * here): a plain grey placeholder that says "Ad". loadAd fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void loadAd(AdRequest adRequest) {
    }
}
