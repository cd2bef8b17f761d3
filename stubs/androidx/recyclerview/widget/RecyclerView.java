/*
 * Stand-in for androidx recyclerview's RecyclerView: the members this app calls. A ViewGroup that, at its next
 * layout after a change, makes (or re-binds) a holder for every item of its Adapter, without recycling, lays
 * them out in the rows of its LinearLayoutManager/GridLayoutManager (span sizes and horizontal orientation
 * honoured, reverseLayout not) and scrolls when dragged.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adapter notifications and setLayoutManager only set mDataChanged and request a layout. onMeasure
 * then rebuilds the holders, measures each child in its row and stores its span and row offsets in
 * the holder. onLayout places the children from those offsets, applies any pending
 * smoothScrollToPosition target and clamps the view's own scroll offset to the content size.
 */
public class RecyclerView extends ViewGroup {
    private static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private boolean mDataChanged;
    private int mContentSize; // of all rows, along the scroll direction
    private int mPendingPosition = NO_POSITION;
    private float mLastTouch;
    private boolean mDragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        dataChanged();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        mHolders.clear();
        removeAllViews();
        scrollTo(0, 0);
        dataChanged();
    }

    /** Scrolls the least that shows the item whole, as the library does. */
    public void smoothScrollToPosition(int position) {
        // The jump happens at the next layout with no animation, unlike the library, which scrolls
        // smoothly over time.
        mPendingPosition = position;
        requestLayout();
    }

    void dataChanged() {
        mDataChanged = true;
        requestLayout();
    }

    private boolean isVertical() {
        return !(mLayout instanceof LinearLayoutManager)
                || ((LinearLayoutManager) mLayout).mOrientation == LinearLayoutManager.VERTICAL;
    }

    private void fill() {
        mDataChanged = false;
        ArrayList<ViewHolder> old = new ArrayList<>(mHolders);
        mHolders.clear();
        removeAllViewsInLayout();
        if (mAdapter == null || mLayout == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // This stub's Adapter has no getItemViewType, so onCreateViewHolder always gets view
            // type 0, unlike the library, which passes the item's view type.
            ViewHolder holder = i < old.size() ? old.get(i) : mAdapter.onCreateViewHolder(this, 0);
            mAdapter.onBindViewHolder(holder, i);
            LayoutParams lp = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            mHolders.add(holder);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mDataChanged) {
            fill();
        }
        boolean vertical = isVertical();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int scrollSpec = vertical ? heightSpec : widthSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int scrollPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int spans = mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).getSpanCount() : 1;
        int cell = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / spans;
        int rowStart = 0, rowSize = 0, span = 0, crossExtent = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder holder = mHolders.get(i);
            int size = mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).getSpanSize(i) : 1;
            if (span + size > spans) {
                rowStart += rowSize;
                rowSize = 0;
                span = 0;
            }
            View child = holder.itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int crossMargins = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int scrollMargins = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int childCross = childSpec(cell * size - crossMargins, MeasureSpec.getMode(crossSpec),
                    vertical ? lp.width : lp.height, false);
            int childScroll = childSpec(MeasureSpec.getSize(scrollSpec) - scrollPadding - scrollMargins,
                    MeasureSpec.getMode(scrollSpec), vertical ? lp.height : lp.width, true);
            if (vertical) {
                child.measure(childCross, childScroll);
            } else {
                child.measure(childScroll, childCross);
            }
            holder.mCross = span * cell;
            holder.mScroll = rowStart;
            int crossEnd = span * cell + crossMargins + (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
            crossExtent = Math.max(crossExtent, crossEnd);
            rowSize = Math.max(rowSize, scrollMargins + (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()));
            span += size;
        }
        mContentSize = rowStart + rowSize;
        int crossMeasured = resolveSize(crossExtent + crossPadding, crossSpec);
        int scrollMeasured = resolveSize(mContentSize + scrollPadding, scrollSpec);
        setMeasuredDimension(vertical ? crossMeasured : scrollMeasured, vertical ? scrollMeasured : crossMeasured);
    }

    // as the library's LayoutManager.getChildMeasureSpec
    private static int childSpec(int parentSize, int parentMode, int childDimension, boolean canScroll) {
        int size = Math.max(0, parentSize);
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (parentMode == MeasureSpec.UNSPECIFIED
                || (canScroll && childDimension == LayoutParams.WRAP_CONTENT)) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        if (childDimension == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(size, parentMode);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder holder = mHolders.get(i);
            View child = holder.itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin + (vertical ? holder.mCross : holder.mScroll);
            int top = getPaddingTop() + lp.topMargin + (vertical ? holder.mScroll : holder.mCross);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        int scroll = vertical ? getScrollY() : getScrollX();
        int visible = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        if (mPendingPosition >= 0 && mPendingPosition < mHolders.size()) {
            View child = mHolders.get(mPendingPosition).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int start = vertical ? child.getTop() - lp.topMargin - getPaddingTop()
                    : child.getLeft() - lp.leftMargin - getPaddingLeft();
            int end = vertical ? child.getBottom() + lp.bottomMargin - getPaddingTop()
                    : child.getRight() + lp.rightMargin - getPaddingLeft();
            if (end - scroll > visible) {
                scroll = end - visible;
            }
            if (start < scroll) {
                scroll = start;
            }
        }
        mPendingPosition = NO_POSITION;
        scrollToClamped(scroll);
    }

    private void scrollToClamped(int scroll) {
        boolean vertical = isVertical();
        int visible = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        scroll = Math.max(0, Math.min(scroll, mContentSize - visible));
        if (vertical) {
            scrollTo(0, scroll);
        } else {
            scrollTo(scroll, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float pos = isVertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouch = pos;
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(pos - mLastTouch) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pos = isVertical() ? event.getY() : event.getX();
        // Only finger drags scroll: lifting the finger stops at once, with no fling, unlike the
        // library.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollToClamped((isVertical() ? getScrollY() : getScrollX()) + (int) (mLastTouch - pos));
        }
        mLastTouch = pos;
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return lp instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) lp) : new MarginLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams lp) {
        return lp instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            changed();
        }

        /**
         * The position is ignored and every item is re-bound, unlike the library, which re-binds
         * only that item.
         */
        public final void notifyItemChanged(int position) {
            changed();
        }

        private void changed() {
            if (mRecyclerView != null) {
                mRecyclerView.dataChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mCross, mScroll; // where onMeasure placed it, without padding and margins

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
