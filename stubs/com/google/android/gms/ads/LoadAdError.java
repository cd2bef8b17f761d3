/*
 * Stand-in for Google Mobile Ads' LoadAdError: only a parameter type here, since no ad ever fails or loads.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
}
