/*
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (19.x): the type this app checks for and its load listener.
 * No native ad ever loads here, so there is never an instance.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
