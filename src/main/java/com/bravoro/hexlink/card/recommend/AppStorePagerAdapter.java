package com.bravoro.hexlink.card.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.market.model.MarketApp;
import com.bravoro.hexlink.market.model.MarketAppRegistry;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per subcategory of the store's category (app group storeType): the subcategory's apps.
 */
final class AppStorePagerAdapter extends FragmentPagerAdapter {
	final FragmentActivity activity;
	final int storeType;
	private final SparseArray<Page> pages = new SparseArray<>();

	AppStorePagerAdapter(FragmentActivity activity, FragmentManager manager, int storeType) {
		super(manager);
		this.activity = activity;
		this.storeType = storeType;
	}

	@Override
	public int getCount() {
		return ZTERecommendCard.appCategories.getCategoryGroups().get(storeType).categories.size();
	}

	@Override
	public Fragment getItem(int position) {
		Page page = new Page();
		Bundle args = new Bundle();
		args.putInt("APP_STORE_EXTRAS_TYPE", storeType);
		args.putInt("APP_STORE_EXTRAS_POSITION", position);
		page.setArguments(args);
		return page;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Page page = (Page) super.instantiateItem(container, position);
		pages.put(position, page);
		return page;
	}

	/**
	 * Shows the page's apps as they are now.
	 */
	final void refreshPage(int position) {
		Page page = pages.get(position);
		if (page != null && page.adapter != null) {
			page.adapter.reload();
		}
	}

	public static final class Page extends Fragment {
		AppsAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			MarketCategory category = ZTERecommendCard.appCategories.getCategoryGroups()
					.get(getArguments().getInt("APP_STORE_EXTRAS_TYPE")).categories
					.get(getArguments().getInt("APP_STORE_EXTRAS_POSITION"));
			ListView list = new ListView(getActivity());
			adapter = new AppsAdapter(category);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), AppDetailActivity.class);
					intent.putExtra("INTENT_APK_PKG", adapter.apps.get(position).packageName);
					startActivity(intent);
				}
			});
			return list;
		}

		final class AppsAdapter extends BaseAdapter {
			final MarketCategory category;
			final ArrayList<MarketApp> apps = new ArrayList<>();

			AppsAdapter(MarketCategory category) {
				this.category = category;
				reload();
			}

			final void reload() {
				apps.clear();
				synchronized (category.packageIds) {
					for (String packageName : category.packageIds) {
						MarketApp app = MarketAppRegistry.get(packageName);
						if (app != null) {
							apps.add(app);
						}
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return apps.size();
			}

			@Override
			public Object getItem(int position) {
				return apps.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_preview_discover, parent, false);
				}
				MarketApp app = apps.get(position);
				((TextView) view.findViewById(R.id.preview_title)).setText(app.displayName);
				ImageLoader.getInstance().displayImage(app.iconUrl, (ImageView) view.findViewById(R.id.preview_image));
				return view;
			}
		}
	}
}
