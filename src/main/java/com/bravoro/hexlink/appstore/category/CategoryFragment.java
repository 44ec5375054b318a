/*
 * Shows a horizontal row of category tabs above a child area that holds one
 * AppStoreCategoryFragment at a time. Categories come from the first group of the StoreProvider
 * for contentType. The starting tab comes from the EXTRA_APPSTORE_CATEGORY_START_INDEX argument
 * and falls back to 0 when it is out of range. selectTab keeps currentIndex, the tab colors, the
 * header scroll position and the child fragment in step. Reaching the bottom of the activity's
 * scroll view starts a progress task when the current category has more items, and the static
 * onScreensChanged ends it.
 */
package com.bravoro.hexlink.appstore.category;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;
import com.bravoro.hexlink.store.ProviderRegistry;
import com.bravoro.hexlink.store.StoreProvider;
import com.bravoro.hexlink.ui.ProgressIndicator;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class CategoryFragment extends BaseFragment {
    private int highlightColor;
    private int defaultColor;

    private NestedScrollView scrollView;
    private LinearLayout tabHost;
    private HorizontalScrollView headerScroll;
    private AppCompatActivity activity2;
    private int startIndex = 0;

    ArrayList<MarketCategory> categories = new ArrayList<MarketCategory>();
    int currentIndex = 0;

    private StoreProvider dataSource;
    /**
     * Static, so one task is shared by every instance; a new one is started only while it is null,
     * and onScreensChanged clears it.
     */
    static ProgressIndicator.ProgressTask task = null;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        activity2 = (AppCompatActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_appstore_category, container, false);

        Bundle b = getArguments();
        // Arguments must be set before the view is created; a missing key reads as 0, which is the
        // first tab.
        startIndex = b.getInt("EXTRA_APPSTORE_CATEGORY_START_INDEX");
        
        dataSource = ProviderRegistry.getInstance().getProvider(contentType);
        if (dataSource.getCategoryGroups().size() > 0) {
            MarketCategoryGroup group = dataSource.getCategoryGroups().get(0);
            categories = group.categories;
        } else {
            beginLoading();
        }

        Resources resources = getResources();
        highlightColor = resources.getColor(R.color.appstore_tab_text_highlight);
        defaultColor = resources.getColor(R.color.appstore_tab_text_default);

        headerScroll = (HorizontalScrollView) view.findViewById(R.id.pagerScrollHeader);
        headerScroll.setVerticalScrollBarEnabled(false);
        headerScroll.setHorizontalScrollBarEnabled(false);

        if (dataSource.getCategoryGroups().size() > 0) {
            MarketCategoryGroup group = dataSource.getCategoryGroups().get(0);
            categories = group.categories;
            // Example: with 4 categories, a start index of 4 or -1 becomes 0, while 2 is kept.
            if (startIndex <= 0 || startIndex >= categories.size()) {
                startIndex = 0;
            }
        }
        
        currentIndex = startIndex;
        
        // add tab
        tabHost = (LinearLayout) view.findViewById(R.id.pagerTabHost);
        tabHost.removeAllViews();
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.appstore_category_tab_padding);
        for (int i = 0; i < categories.size(); ++i) {
            int index = i;
            TextView tab = new TextView(activity2);
            tab.setText(categories.get(index).title);
            // Each tab carries its own index as its tag, and the click listener reads it back from
            // the clicked view.
            tab.setTag(index);
            tab.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setGravity(Gravity.CENTER_VERTICAL);
            
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    selectTab(index);
                }
            });
            tabHost.addView(tab, params);
        }
        // Runs even when there are no categories, so the child area always gets a fragment for
        // currentIndex.
        selectTab(currentIndex);

        // The scroll view is looked up in the activity rather than in this fragment's view, so the
        // activity layout must provide R.id.content as a NestedScrollView.
        scrollView = (NestedScrollView) activity2.findViewById(R.id.content);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The end is reached when scrollY equals the largest offset, range minus extent: a
                // range of 2000 and an extent of 800 put it at 1200.
                boolean isEnd = scrollY == scrollView.computeVerticalScrollRange()
                        - scrollView.computeVerticalScrollExtent();

                if (task == null && isEnd) {
                    // Bounds are checked because onEvent can replace categories after currentIndex
                    // was set.
                    if (currentIndex >= 0 && currentIndex < categories.size()
                            && categories.get(currentIndex).hasMore()) {
                        if (task != null) {
                            task.finish();
                        }
                        task = ProgressIndicator.startTask();
                    }
                }
            }
        });

        return view;
    }

    void selectTab(int index) {
        currentIndex = index;

        // set tab highlight
        for (int i = 0; i < tabHost.getChildCount(); i++) {
            View childView = tabHost.getChildAt(i);
            int color = i == index ? highlightColor : defaultColor;
            ((TextView) childView).setTextColor(color);
        }

        // For an index with no tab, getChildAt returns null and the header is left where it is;
        // the loop above has then colored every tab with the default color.
        View childAt = tabHost.getChildAt(index);
        if (childAt != null) {
            headerScroll.smoothScrollTo((int)childAt.getX(), 0);
        }

        // switch fragment
        AppStoreCategoryFragment current = AppStoreCategoryFragment.newInstance(activity2, contentType, currentIndex);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        // Tab switches are not back-stack steps, and replace keeps only one category fragment in
        // the container.
        trans.disallowAddToBackStack();
        trans.replace(R.id.appViewPager, current);
        trans.commit();
    }

    @Subscribe
    public void onEvent(StoreProvider.ProviderEvent e) {
        switch (e.state) {
        case SUCCESS:
            // Success replaces the category list that the scroll listener reads and ends the
            // loading shown at creation.
            categories = dataSource.getCategoryGroups().get(0).categories;
            cancelLoading();
            break;
        default:
            break;
        }
    }

    /**
     * Ends the shared task and resets it to null so the next end-of-scroll can start another one.
     */
    public static void onScreensChanged() {
        if (task != null) {
            task.finish();
            task = null;
        }
    }

}
