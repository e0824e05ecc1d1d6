// Stand-in for AdMob's NativeExpressAdView (an ad service, not rebuilt): an empty view; with no ad server here no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing, unlike the real one.
     */
    public void loadAd(AdRequest request) {
    }
}
