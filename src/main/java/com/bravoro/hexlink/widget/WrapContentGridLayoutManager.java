/*
 * A RecyclerView grid layout manager whose onMeasure does not call the superclass. It picks one of
 * two static WrapContentLinearLayoutManager helpers by the public wrapContentEnabled flag, passing
 * this manager, the span count and the device orientation. Only the alternative helper also
 * receives RecyclerView.State.
 */
package com.bravoro.hexlink.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bravoro.hexlink.log.Logger;

/**
 * Wraps onLayoutChildren to swallow IndexOutOfBoundsException, and measures through
 * WrapContentLinearLayoutManager helpers.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {
    final Context context;

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler,state);
        }catch (IndexOutOfBoundsException e){
            // RecyclerView 布局时偶发越界异常，捕获后仅记录
            Logger.warn("meet a IOOBE in RecyclerView");
        }
    }

    /**
     * True by default, which selects the helper that does not take RecyclerView.State. It is read
     * on every measure, so changing it affects the next pass.
     */
    public boolean wrapContentEnabled = true;

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        // The orientation comes from the resources configuration, meaning the screen's portrait or
        // landscape state, not this layout manager's scrolling orientation.
        final Configuration configuration = context.getResources().getConfiguration();

        final int orientation = configuration.orientation;

        final int spanCount = getSpanCount();

        if (wrapContentEnabled) {
            WrapContentLinearLayoutManager.measureWrapContent(orientation, spanCount, recycler, widthSpec, heightSpec, this);
        }else{
            WrapContentLinearLayoutManager.measureWrapContentWithState(orientation, spanCount, recycler, state, widthSpec, heightSpec, this);
        }
    }
}
