/*
 * Stand-in for Google Mobile Ads' AdListener (19.x, which has both onAdFailedToLoad forms): the callbacks this
 * app overrides. No ad ever loads here, so none is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
