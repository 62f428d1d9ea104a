/*
 * Places one square cell per adapter item in a row and shifts the whole row left by offsetX.
 * Dragging changes offsetX and asks for a layout. A data change sets dataChanged and also asks for
 * a layout. onLayout then rebuilds the children if needed, clamps the offset and positions every
 * child. A tap is matched to the child under its x, and that child's index is passed on as the
 * position.
 */
package com.bradano.wallartphoto;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The editor's effect strip: the adapter's views side by side in square cells as high as the
 * strip, scrolled sideways by dragging. A tap calls the item-click listener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** How far the strip is scrolled, in pixels from its start. */
    private int offsetX;
    /** The children are made again from the adapter at the next layout. */
    private boolean dataChanged;

    /**
     * Both callbacks only mark the data stale and request a layout; the views are rebuilt inside
     * onLayout, not here.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final GestureDetector gestures;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true for it, so the rest of
                // the gesture keeps arriving here.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last x minus the new x, so dragging left gives a positive value
                // and reveals later items; onLayout clamps whatever this produces.
                offsetX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index equals the adapter position because onLayout adds
                        // exactly one child per item, in order.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // A new adapter starts at the beginning of the strip, and its views are built at the next
        // layout.
        offsetX = 0;
        observer.onChanged();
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
        if (adapter == null) return;
        if (dataChanged) {
            // The InLayout variants change the children without requesting another layout from
            // inside this one; getView gets no old view to reuse.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                addViewInLayout(adapter.getView(i, null, this), -1,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
            dataChanged = false;
        }
        int size = bottom - top;
        // The largest offset is the row's width minus the strip's: 14 cells of 100 in a 600-wide
        // strip allow 0..800. When the row is narrower than the strip, the upper bound is negative
        // and max brings the offset to 0.
        offsetX = Math.max(0, Math.min(offsetX, getChildCount() * size - (right - left)));
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(spec, spec);
            child.layout(i * size - offsetX, 0, (i + 1) * size - offsetX, size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
