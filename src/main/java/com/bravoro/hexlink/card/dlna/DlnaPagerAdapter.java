package com.bravoro.hexlink.card.dlna;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravoro.hexlink.blanksystem.HexlinkController;

import java.util.ArrayList;

/**
 * The local cast pages: the phone's photos, videos and music (page 0, 1, 2), each a list; a tap
 * asks the TV to play that item.
 */
public final class DlnaPagerAdapter extends PagerAdapter {
	static final Uri[] sources = {
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	};
	final Activity activity;

	public DlnaPagerAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return sources.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ArrayList<String> names = new ArrayList<>();
		final ArrayList<String> paths = new ArrayList<>();
		Cursor cursor = activity.getContentResolver().query(sources[position],
				new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
				paths.add(cursor.getString(1));
			}
			cursor.close();
		}
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				HexlinkController.sendLaunchRequest(Uri.fromFile(new java.io.File(paths.get(index))).toString());
			}
		});
		container.addView(list);
		return list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
