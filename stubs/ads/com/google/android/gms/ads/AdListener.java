// Stand-in for Google Mobile Ads (not served by this project's registries): the listener that
// the stand-in AdView and InterstitialAd call. Nothing is fetched from a network.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
