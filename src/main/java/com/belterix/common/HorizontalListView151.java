/*
 * Shows every item of a ListAdapter in one row and moves the row by a drag offset. A
 * GestureDetector gets all touches: scrolls change scrollOffset and ask for a new layout, and taps
 * are matched to the child under them. onLayout builds the item views when needed, clamps the
 * offset to the content width and places the children from it. A change in the adapter's data
 * clears the children, so the next layout builds them again.
 */
package com.belterix.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list of the adapter's views. A tap on an item fires the
 * OnItemSelectedListener and the OnItemClickListener with its position.
 */
public class HorizontalListView151 extends AdapterView<ListAdapter> {

    /** Optional callbacks; the interface has none that must be implemented. */
    public interface OnItemUnSelectedListener {
    }

    private ListAdapter adapter;
    private int scrollOffset;
    private OnItemUnSelectedListener onItemUnSelectedListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetChildren();
        }

        @Override
        public void onInvalidated() {
            resetChildren();
        }
    };

    private final GestureDetector gestures;

    public HorizontalListView151(Context context) {
        this(context, null);
    }

    public HorizontalListView151(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Claiming the down event keeps the move and up events coming, and onScroll and
            // onSingleTapUp need those events.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the old finger position minus the new one, so a drag to the left raises
                // the offset and moves the items left.
                scrollOffset += (int) dx;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child positions already include the offset, so the tap's x is compared with them
                // directly; child i is adapter position i because onLayout adds one child per item
                // in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        long id = adapter.getItemId(i);
                        OnItemSelectedListener selected = getOnItemSelectedListener();
                        if (selected != null) {
                            selected.onItemSelected(HorizontalListView151.this, child, i, id);
                        }
                        performItemClick(child, i, id);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnItemUnSelectedListener(OnItemUnSelectedListener listener) {
        onItemUnSelectedListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left end; resetChildren leaves no children, so onLayout
        // builds them for it.
        scrollOffset = 0;
        resetChildren();
    }

    private void resetChildren() {
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        // After resetChildren the count is 0 and differs from a non-empty adapter, so the item
        // views are built again; otherwise the existing children are only re-measured and moved.
        if (getChildCount() != adapter.getCount()) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            total += child.getMeasuredWidth();
        }
        // Keeps the offset in 0..total-width: items 500 wide in a view 300 wide allow 0..200, and
        // items narrower than the view give a negative bound, so the offset becomes 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The items take no touches of their own: taps and drags all go to the list.
        return gestures.onTouchEvent(event);
    }
}
