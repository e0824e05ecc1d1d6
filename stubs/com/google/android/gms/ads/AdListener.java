// Stand-in for AdMob's AdListener (an ad service, not rebuilt): no ad server exists here, so no callback ever fires.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
