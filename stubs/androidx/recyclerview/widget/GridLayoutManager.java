/*
 * Stand-in for androidx recyclerview's GridLayoutManager: the members this app calls. RecyclerView does the
 * layout; this holds the span count and the SpanSizeLookup.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    int getSpanSize(int position) {
        return mSpanSizeLookup != null ? mSpanSizeLookup.getSpanSize(position) : 1;
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
