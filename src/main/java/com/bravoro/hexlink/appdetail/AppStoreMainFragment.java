/*
 * Shows a vertical list of store categories, each row holding a title, two show-all controls and a
 * three-column grid of app previews. The rows come from the first category group of the
 * StoreProvider that ProviderRegistry returns for contentType. When that group is not ready yet,
 * loading is shown and a later ProviderEvent supplies the list. The event handler swaps in the
 * provider's categories and refreshes either one row or the whole list on the UI thread. Tapping a
 * show-all control opens CategoryFragment at that row's index, and tapping a preview opens
 * AppDetailFragment for its package.
 */
package com.bravoro.hexlink.appdetail;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.BaseDialogActivity;
import com.bravoro.hexlink.fragment.BaseFragment;
import com.bravoro.hexlink.appstore.category.CategoryFragment;
import com.bravoro.hexlink.preview.PreviewAppAdapter;
import com.bravoro.hexlink.preview.PreviewCardHolder;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.home.preview.PreviewItem;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;
import com.bravoro.hexlink.store.ProviderRegistry;
import com.bravoro.hexlink.store.StoreProvider;
import com.bravoro.hexlink.widget.WrapContentGridLayoutManager;
import com.bravoro.hexlink.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class AppStoreMainFragment extends BaseFragment {
	MainAdapter adapter;
	/**
	 * Row data for the adapter; it is only ever reassigned as a whole, so the adapter always reads
	 * whichever list is current.
	 */
	ArrayList<MarketCategory> apps = new ArrayList<MarketCategory>();
	private StoreProvider dataSource;
    
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // activity must be set before MainAdapter is built below, because the adapter's inflater
        // field is created from it.
        activity = (BaseDialogActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_main_content, container, false);
        
        // getFirstGroup may return null before the provider has data; the fragment then keeps its
        // empty list and shows loading until onEvent runs.
        dataSource = ProviderRegistry.getInstance().getProvider(contentType);
        MarketCategoryGroup group = dataSource.getFirstGroup();
        if (group != null) {
            apps = group.categories;
        } else {
            beginLoading();
        }
        
        super.contentType = contentType;
        super.contentTag = "AppStore Main Page";
        
        RecyclerView mainList = (RecyclerView) view.findViewById(R.id.main_content_list);
        // Nested scrolling is turned off so this list does not start its own nested scroll with a
        // scrolling parent.
        mainList.setNestedScrollingEnabled(false);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(activity);
        manager.useSimpleMeasure = false;
        mainList.setLayoutManager(manager);
        // No change is animated: each holder is reported finished at once, so it can be recycled.
        mainList.setItemAnimator(new RecyclerView.ItemAnimator() {
            
            @Override
            public boolean isRunning() {
                return false;
            }
            
            @Override
            public void runPendingAnimations() {
            }
            
            @Override
            public boolean animatePersistence(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preInfo,
                    ItemHolderInfo postInfo) {
                dispatchAnimationFinished(viewHolder);
                // Returning false tells RecyclerView that nothing was scheduled, so
                // runPendingAnimations has no work to do.
                return false;
            }
            
            @Override
            public void endAnimation(RecyclerView.ViewHolder item) {
            }
            
            @Override
            public boolean animateAppearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preInfo,
                    ItemHolderInfo postInfo) {
                dispatchAnimationFinished(viewHolder);
                return false;
            }
            
            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                    ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
                dispatchAnimationFinished(oldHolder);
                // When a change reuses the same holder, it is reported finished once, not twice.
                if (newHolder != oldHolder) dispatchAnimationFinished(newHolder);
                return false;
            }
            
            @Override
            public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preInfo,
                    ItemHolderInfo postInfo) {
                dispatchAnimationFinished(viewHolder);
                return false;
            }
            
            @Override
            public void endAnimations() {
            }
        });
        
        adapter = new MainAdapter();
        mainList.setAdapter(adapter);
        
        return view;
    }
    
    @Subscribe
	public void onEvent(final StoreProvider.ProviderEvent e) {
	    // Only SUCCESS swaps in fresh data; for every other state the code below still refreshes
	    // the list and clears loading using the current list.
	    switch (e.state) {
	    case SUCCESS:
	        apps = dataSource.getCategoryGroups().get(0).categories;
	        break;
	    default:
	        break;
	    }
		
		// The event message is matched against category ids, and an empty message asks for a full
		// refresh instead of a single row.
		final String packageName = e.message;
        // Example: with ids [x, y, z] and message y, the loop stops at index 1; with message w it
        // runs to 3, which equals the size and becomes 0; an empty list also yields 0.
        int index = 0;
        for (MarketCategory it : apps) {
            if (it.id.equals(packageName)) {
                break;
            }
            index += 1;
        }
        // fall back to the first position when nothing matched
        if (index == apps.size()) {
            index = 0;
        }
        final int position = index;

        // Adapter notifications and cancelLoading touch views, so they are posted to the UI
        // thread; position and packageName are final copies for the runnable.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(TextUtils.isEmpty(packageName)) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemChanged(position);
                }
                
                cancelLoading();
            }});

	}

	final class MainAdapter extends RecyclerView.Adapter<PreviewCardHolder> {
	    /**
	     * Created when the adapter is constructed, so activity must already be assigned at that
	     * point.
	     */
	    private final LayoutInflater inflater = LayoutInflater.from(activity);
	    
	    @Override
	    public int getItemCount() {
	        // A null list counts as empty.
	        return apps == null ? 0 : apps.size();
	    }

	    @Override
	    public PreviewCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        return new PreviewCardHolder(inflater.inflate(R.layout.item_previewcard, parent, false));
	    }

	    @Override
	    public void onBindViewHolder(PreviewCardHolder holder, final int position) {
	        final MarketCategory category = apps.get(position);
	        // A null entry leaves the recycled holder showing whatever it was last bound to.
	        if (category == null) {
	            return;
	        }
	        
	        holder.title.setText(category.title);
	        holder.titleContainer.setVisibility(View.VISIBLE);
	        holder.showAllIcon.setVisibility(View.VISIBLE);
	        holder.showAllText.setVisibility(View.VISIBLE);
	        holder.showAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The index is looked up by id at click time rather than taken from position,
                    // so it follows the list current then; if the id is gone, index ends at
                    // apps.size().
                    int index = 0;
                    for (MarketCategory it : apps) {
                        if (category.id.equals(it.id)) {
                            break;
                        }
                        index += 1;
                    }

                    BaseFragment fragment = new CategoryFragment();
                    Bundle b = new Bundle();
                    b.putInt("EXTRA_APPSTORE_CATEGORY_START_INDEX", index);
                    fragment.setArguments(b);
                    fragment.contentType = contentType;
                    switchFragment(activity.getSupportFragmentManager(), fragment);
                }
            });

	        // Same action as the show-all text: both controls open the category page at this row's
	        // index.
	        holder.showAllIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int index = 0;
                    for (MarketCategory it : apps) {
                        if (category.id.equals(it.id)) {
                            break;
                        }
                        index += 1;
                    }

                    BaseFragment fragment = new CategoryFragment();
                    Bundle b = new Bundle();
                    b.putInt("EXTRA_APPSTORE_CATEGORY_START_INDEX", index);
                    fragment.setArguments(b);
                    fragment.contentType = contentType;
                    switchFragment(activity.getSupportFragmentManager(), fragment);
                }
            });
	        
	        final RecyclerView contentList = holder.contentList;
	        // Each bind installs a new three-column layout manager on the inner grid and lets the
	        // grid's size follow its content.
	        contentList.setHasFixedSize(false);
	        contentList.setNestedScrollingEnabled(false);
	        WrapContentGridLayoutManager mgr = new WrapContentGridLayoutManager(activity, 3);
	        contentList.setLayoutManager(mgr);

            // Loading is begun here and cancelled in the posted runnable once the grid's adapter
            // is set, so each bind pairs one begin with one cancel.
            beginLoading();

	        // The grid adapter is attached on a later turn of the UI thread, after this bind has
	        // returned.
	        contentList.post(new Runnable() {
                @Override
                public void run() {
                    // The grid shows the category this row was bound to, even if apps is
                    // replaced before the runnable runs.
                    PreviewAppAdapter previewAdapter = new PreviewAppAdapter(activity, category.items);
                    previewAdapter.itemClickListener = new PreviewAppAdapter.OnAppClickListener() {
                        @Override
                        public void onAppClick(PreviewEntry item) {
                            PreviewItem appItem = ((PreviewItem) item);
                            // Casting null does not throw, so the null check can follow the cast;
                            // an entry without a subtitle has no package to open and is ignored.
                            if (item == null || TextUtils.isEmpty(appItem.subtitle)) {
                                return;
                            }
                            
                            BaseFragment fragment = new AppDetailFragment();
                            Bundle b = new Bundle();
                            // The subtitle is what AppDetailFragment receives as the package name.
                            b.putString("EXTRA_APP_DETAIL_PACKAGENAME", appItem.subtitle);
                            fragment.contentType = contentType;
                            fragment.setArguments(b);
                            switchFragment(getFragmentManager(), fragment);
                        }

                    };
                    contentList.setAdapter(previewAdapter);
                    cancelLoading();
                }
            });
	    }
	}
}
