/*
 * Stand-in for Google Mobile Ads' native AdLoader (19.x): the members this app calls. No ad ever loads and no
 * listener is ever called.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    public boolean isLoading() {
        return false;
    }

    /**
     * Does nothing here. The real loader fetches ads and calls the listeners.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
    }

    public static final class Builder {

        /**
         * Arguments are dropped. The real builder keeps the ad unit and the listeners it is given.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
