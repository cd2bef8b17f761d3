package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: the size this app asks for.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
