package com.bravoro.hexlink.card.recommend;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.home.preview.PreviewItem;
import com.bravoro.hexlink.market.model.MarketCategory;
import com.bravoro.hexlink.market.model.MarketCategoryGroup;
import com.bravoro.hexlink.store.StoreProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fills a card's content with a store's categories, each with its first apps, and fills it again
 * whenever the store has news, until the card is gone. A tap on an app opens its detail.
 */
public class ContentLoader {
	final Activity activity;
	final LinearLayout layout;
	final StoreProvider provider;

	ContentLoader(Activity activity, LinearLayout layout) {
		this(activity, layout, ZTERecommendCard.appCategories);
	}

	ContentLoader(Activity activity, LinearLayout layout, StoreProvider provider) {
		this.activity = activity;
		this.layout = layout;
		this.provider = provider;
		fill();
		EventBus.getDefault().register(this);
		layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (!EventBus.getDefault().isRegistered(ContentLoader.this)) {
					fill();
					EventBus.getDefault().register(ContentLoader.this);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				EventBus.getDefault().unregister(ContentLoader.this);
			}
		});
	}

	final void fill() {
		layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		synchronized (provider.getCategoryGroups()) {
			for (MarketCategoryGroup group : provider.getCategoryGroups()) {
				for (MarketCategory category : group.categories) {
					TextView header = new TextView(activity);
					header.setText(category.title);
					layout.addView(header);
					for (PreviewEntry entry : category.items.toArray(new PreviewEntry[0])) {
						View row = inflater.inflate(R.layout.item_preview_discover, layout, false);
						((TextView) row.findViewById(R.id.preview_title)).setText(entry.getTitle());
						ImageLoader.getInstance().displayImage(entry.getIcon(), (ImageView) row.findViewById(R.id.preview_image));
						// A store entry keeps its package name as the subtitle.
						row.setTag(((PreviewItem) entry).subtitle);
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, AppDetailActivity.class);
								intent.putExtra("INTENT_APK_PKG", (String) v.getTag());
								activity.startActivity(intent);
							}
						});
						layout.addView(row);
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StoreProvider.ProviderEvent event) {
		if (activity.isFinishing()) {
			EventBus.getDefault().unregister(this);
		} else {
			fill();
		}
	}
}
