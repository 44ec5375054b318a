/*
 * Shows the installed apps as a four-column grid, using AppListAdapter. The list is taken from
 * AppRegistry when the view is created. An AppRemovedEvent reloads it and pushes it to the adapter
 * on the UI thread.
 */
package com.bravoro.hexlink.myapps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.blanksystem.AppRegistry;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.sbrc.TvApp;
import com.bravoro.hexlink.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class AppListFragment extends BaseFragment {
    private AppListAdapter mAdapter;
    private ArrayList<TvApp> mApps = new ArrayList<>();

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        activity = (BaseDialogActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_application, container, false);

        getString(R.string.my_application);
        contentType = PageTag.my_application;

        RecyclerView list = (RecyclerView) view.findViewById(R.id.application_list);
        // The item count changes as apps are removed, so the list is not declared fixed-size.
        list.setHasFixedSize(false);
        list.setNestedScrollingEnabled(false);

        int spanCount = 4;

        // A grid of spanCount columns, so row count grows with the app count, e.g. 9 apps take 3
        // rows.
        RecyclerView.LayoutManager layout = new WrapContentGridLayoutManager(activity, spanCount);
        list.setLayoutManager(layout);

        mAdapter = new AppListAdapter(activity);
        list.setAdapter(mAdapter);
        mApps = AppRegistry.getInstance().getInstalledApps();
        mAdapter.setApps(mApps);

        return view;
    }

    @Subscribe
    public void onEvent(AppRegistry.AppRemovedEvent event) {
        // The list is fetched on the event's thread. Only the adapter update is posted to the UI
        // thread, because it calls notifyDataSetChanged.
        mApps = AppRegistry.getInstance().getInstalledApps();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setApps(mApps);
            }
        });
    }
}
