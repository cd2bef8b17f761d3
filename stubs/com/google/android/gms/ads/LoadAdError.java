package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError: only a parameter type here, since no ad ever fails or loads.
 */
public final class LoadAdError {
}
