package com.bravoro.hexlink.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.log.Logger;

import java.util.List;

/**
 * A vertical StaggeredGridLayoutManager of spanCount columns that sizes the RecyclerView to its
 * items (the entries of the card it shows, which its adapter holds).
 */
public class WrapContentStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public WrapContentStaggeredGridLayoutManager(int spanCount, List<PreviewEntry> items) {
        super(spanCount, VERTICAL);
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
        WrapContentLinearLayoutManager.measureWrapContent(VERTICAL, getSpanCount(), recycler,
                widthSpec, heightSpec, this);
    }
}
