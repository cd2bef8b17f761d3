/*
 * Stand-in for Google Mobile Ads' banner AdView: the members this app calls. An empty view (it can be added to
 * layouts); no ad ever loads and its listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
