package com.bravoro.hexlink.card.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The Discover rows: icon and title of each entry of the shared list.
 */
public final class RecommendAdapter extends BaseAdapter {
	/**
	 * Set when the shared list was refilled and the list view has not been told yet.
	 */
	public static boolean dataChanged = false;

	private final Context context;
	private final List<PreviewEntry> items;

	public RecommendAdapter(Context context, List<PreviewEntry> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_preview_discover, parent, false);
		}
		PreviewEntry entry = items.get(position);
		((TextView) convertView.findViewById(R.id.preview_title)).setText(entry.getTitle());
		ImageLoader.getInstance().displayImage(entry.getIcon(), (ImageView) convertView.findViewById(R.id.preview_image));
		return convertView;
	}
}
