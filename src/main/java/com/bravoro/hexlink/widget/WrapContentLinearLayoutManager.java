package com.bravoro.hexlink.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravoro.hexlink.log.Logger;

/**
 * A LinearLayoutManager that sizes the RecyclerView to its items, for lists nested in a scroll
 * view. It also holds the measuring helpers that the other wrap-content managers use.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    /**
     * True: measure by the adapter's item count; false: by the RecyclerView state's.
     */
    public boolean useSimpleMeasure = true;

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("meet a IOOBE in RecyclerView");
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (useSimpleMeasure) {
            measureWrapContent(getOrientation(), 1, recycler, widthSpec, heightSpec, this);
        } else {
            measureWrapContentWithState(getOrientation(), 1, recycler, state, widthSpec, heightSpec, this);
        }
    }

    public static void measureWrapContent(int orientation, int spanCount, RecyclerView.Recycler recycler,
                                          int widthSpec, int heightSpec, RecyclerView.LayoutManager manager) {
        measure(orientation, spanCount, recycler, manager.getItemCount(), widthSpec, heightSpec, manager);
    }

    public static void measureWrapContentWithState(int orientation, int spanCount, RecyclerView.Recycler recycler,
                                                   RecyclerView.State state, int widthSpec, int heightSpec,
                                                   RecyclerView.LayoutManager manager) {
        measure(orientation, spanCount, recycler, state.getItemCount(), widthSpec, heightSpec, manager);
    }

    /**
     * Lays the items out in rows of spanCount along the orientation (VERTICAL: rows stack
     * downwards) and takes the size of the whole, limited by the parent's specs.
     */
    private static void measure(int orientation, int spanCount, RecyclerView.Recycler recycler, int itemCount,
                                int widthSpec, int heightSpec, RecyclerView.LayoutManager manager) {
        int along = 0;
        int across = 0;
        int lineAlong = 0;
        int lineAcross = 0;
        for (int i = 0; i < itemCount; i++) {
            View view;
            try {
                view = recycler.getViewForPosition(i);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
            manager.measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = manager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = manager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            recycler.recycleView(view);
            int itemAlong = orientation == VERTICAL ? h : w;
            int itemAcross = orientation == VERTICAL ? w : h;
            lineAlong = Math.max(lineAlong, itemAlong);
            lineAcross += itemAcross;
            if ((i + 1) % spanCount == 0 || i == itemCount - 1) {
                along += lineAlong;
                across = Math.max(across, lineAcross);
                lineAlong = 0;
                lineAcross = 0;
            }
        }
        int width = (orientation == VERTICAL ? across : along) + manager.getPaddingLeft() + manager.getPaddingRight();
        int height = (orientation == VERTICAL ? along : across) + manager.getPaddingTop() + manager.getPaddingBottom();
        manager.setMeasuredDimension(RecyclerView.LayoutManager.chooseSize(widthSpec, width, manager.getMinimumWidth()),
                RecyclerView.LayoutManager.chooseSize(heightSpec, height, manager.getMinimumHeight()));
    }
}
