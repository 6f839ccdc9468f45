// Stand-in for Google Mobile Ads' AdRequest (not served on Maven Central): an ad request the
// stand-in AdView and InterstitialAd accept; the ad service is not rebuilt.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
