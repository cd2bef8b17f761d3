/*
 * Stand-in for Google Mobile Ads' InterstitialAd (19.x): the members this app calls, with the getters that
 * Kotlin's property syntax needs. No ad ever loads (isLoaded() is false) and its listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
