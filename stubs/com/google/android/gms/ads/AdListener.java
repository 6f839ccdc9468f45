// Stand-in for Google Mobile Ads' AdListener: the ad callbacks the app overrides. No ad ever
// loads in this stand-in, so no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
