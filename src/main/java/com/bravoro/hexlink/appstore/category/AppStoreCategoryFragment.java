/*
 * Shows the app IDs of one store category in a list. newInstance puts the category index into the
 * arguments and sets contentType. createContentView reads both back, looks up the StoreProvider
 * for that type, fills appIds from the provider's first group, and posts the adapter setup to the
 * UI thread. appIds is the same list object the adapter receives, so each refill in
 * onScreensChanged changes the adapter's data in place, and the MarketSection handler then redraws
 * the list. onDestroy unregisters the adapter from the default EventBus and clears the adapter's
 * shared recycled-view pool.
 */
package com.bravoro.hexlink.appstore.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.market.MarketSection;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;
import com.bravoro.hexlink.store.ProviderRegistry;
import com.bravoro.hexlink.store.StoreProvider;
import com.bravoro.hexlink.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppStoreCategoryFragment extends BaseFragment {
    /*package*/ SingleCategoryAdapter adapter;

    /*package*/ RecyclerView recyclerView;

    private boolean enabled = true;
    /*package*/ WrapContentLinearLayoutManager layoutManager;
    private int categoryIndex;
    private StoreProvider dataSource;

    /**
     * Filled in place and never reassigned, because the adapter holds this same list object.
     */
    final ArrayList<String> appIds = new ArrayList<String>();
    /*package*/ Activity hostActivity;
    public AppStoreCategoryFragment(){

    }
    /**
     * The activity must be a BaseDialogActivity, since createContentView casts it to one when
     * building the adapter.
     */
    public static AppStoreCategoryFragment newInstance(Activity activity, PageTag tag, int startIndex) {

        AppStoreCategoryFragment categoryFragment = new AppStoreCategoryFragment(activity);
        Bundle args = new Bundle();
        // The key must match the one createContentView reads back; there a missing value falls
        // back to index 0.
        args.putInt("EXTRA_APPSTORE_CATEGORY_START_INDEX", startIndex);
        categoryFragment.contentType = tag;
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    /**
     * The lint suppression is needed because this constructor takes an argument, while fragments
     * are expected to offer a no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    private AppStoreCategoryFragment(Activity activity) {
        hostActivity = activity;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // 从参数中读取分类索引
        categoryIndex = getArguments().getInt("EXTRA_APPSTORE_CATEGORY_START_INDEX", 0);

        // 获取Provider
        dataSource = ProviderRegistry.getInstance().getProvider(contentType);

        // This runs before any view exists. When the provider has no first group yet, it only
        // starts the loading state.
        onScreensChanged();

        // For example, index 2 gives "AppStore Category: page:2".
        contentTag = "AppStore Category: page:" + categoryIndex;

        // 加载单个分类的布局
        View root = inflater.inflate(R.layout.fragment_appstore_single_category, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.appList);
        // Fixed size tells RecyclerView that item changes don't alter the list's own bounds, so it
        // can skip relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


        // Activity.runOnUiThread runs the block at once when called on the UI thread and queues it
        // otherwise. In the queued case, adapter and layoutManager are still null when this method
        // returns.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new SingleCategoryAdapter((BaseDialogActivity) hostActivity, appIds);
                layoutManager = new WrapContentLinearLayoutManager(hostActivity);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                //禁用item动画
                recyclerView.setItemAnimator(new RecyclerView.ItemAnimator() {
                    // No change is animated: each holder is reported finished at once, so it can be recycled.
                    @Override
                    public boolean animateDisappearance(RecyclerView.ViewHolder preLayoutHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
                        dispatchAnimationFinished(preLayoutHolder);
                        // Returning false tells RecyclerView that nothing was queued, so the empty
                        // runPendingAnimations has no work to do.
                        return false;
                    }

                    @Override
                    public boolean animateAppearance(RecyclerView.ViewHolder oldHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
                        dispatchAnimationFinished(oldHolder);
                        return false;
                    }

                    @Override
                    public boolean animatePersistence(RecyclerView.ViewHolder postLayoutHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
                        dispatchAnimationFinished(postLayoutHolder);
                        return false;
                    }

                    @Override
                    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
                        dispatchAnimationFinished(oldHolder);
                        // RecyclerView can pass one holder as both old and new. In that case it is
                        // finished once, not twice.
                        if (newHolder != oldHolder) dispatchAnimationFinished(newHolder);
                        return false;
                    }

                    @Override
                    public void runPendingAnimations() {

                    }

                    @Override
                    public void endAnimation(RecyclerView.ViewHolder holder) {

                    }

                    @Override
                    public void endAnimations() {

                    }

                    @Override
                    public boolean isRunning() {
                        // Always false, because no animation is ever started.
                        return false;
                    }
                });
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        final SingleCategoryAdapter adapterHolder = adapter;
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(adapterHolder)) {
            bus.unregister(adapterHolder);
        }
        // recycledViews is static, so this clears the pool for every SingleCategoryAdapter, not
        // only this page's. It is cleared under the pool's own lock.
        synchronized (SingleCategoryAdapter.recycledViews) {
            SingleCategoryAdapter.recycledViews.clear();
        }
        adapterHolder.packageNames =null;
        super.onDestroy();
    }

    /**
     * An index outside data.categories leaves appIds empty. With no first group, appIds keeps its
     * previous contents.
     */
    private void onScreensChanged(){
        // For example, index 1 with categories [A, B, C] gives appIds the packageIds of B.
        MarketCategoryGroup data = dataSource.getFirstGroup();
        if(data!=null){
            appIds.clear();
            if (categoryIndex >= 0 && categoryIndex < data.categories.size()) {
                MarketCategory category = data.categories.get(categoryIndex);
                appIds.addAll(category.packageIds);
            }
        }else{
            // With no first group yet, the list is left untouched and the loading state is shown
            // until an UPDATED event arrives.
            beginLoading();
        }
    }

    @Subscribe
    public void onEvent(final StoreProvider.ProviderEvent event) {
        switch (event.state){
            case UPDATED:
                // Refills appIds once the provider reports new data, then ends the loading state
                // that the empty case started.
                onScreensChanged();
                cancelLoading();
                break;
        }
    }

    @Subscribe
    public void onEvent(MarketSection section) {
        switch (section.sectionId) {
            case DEFAULT:
                onScreensChanged();
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter changes are posted to the UI thread. appIds was already refilled
                        // above, so the redraw shows the new IDs.
                        adapter.notifyDataSetChanged();
                    }
                });
                CategoryFragment.onScreensChanged();
                break;
        }
    }

}
