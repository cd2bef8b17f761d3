/*
 * Stand-in for androidx recyclerview's LinearLayoutManager: the members this app calls. RecyclerView does the
 * layout; this holds the orientation (reverseLayout is not supported: the app passes false).
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int mOrientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }
}
