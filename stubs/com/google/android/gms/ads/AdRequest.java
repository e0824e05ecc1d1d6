// Stand-in for AdMob's AdRequest (an ad service, not rebuilt): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Has no real Builder options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
