/*
 * Stand-in for Google Mobile Ads' AdSize: the size this app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the real smart banner size.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
