package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' UnifiedNativeAd (19.x): the type this app checks for and its load listener.
 * No native ad ever loads here, so there is never an instance.
 */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
