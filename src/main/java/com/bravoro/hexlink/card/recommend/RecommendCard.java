/*
 * Lists the discover entries gathered by RefreshTask, with a spacer footer, and shows an empty
 * view instead when there are none. The refresh click posts a new RefreshTask to the network
 * queue, throttled by the time of the previous click. onDataChanged notifies the adapter only when
 * RecommendAdapter's static dataChanged flag is set, then clears the flag.
 */
package com.bravoro.hexlink.card.recommend;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.card.BaseCard;
import com.bravoro.hexlink.home.preview.PreviewEntry;
import com.bravoro.hexlink.layout.LayoutStyle;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.util.task.RefreshTask;

import java.util.List;

public class RecommendCard extends BaseCard{

	private LayoutStyle.ColorScheme backgroundColor = LayoutStyle.ColorScheme.black;
	private long lastClickTime = 0;
	private List<PreviewEntry> items;
	private ListView listView;
	private RecommendAdapter adapter;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_recommend);
		super.onCreate(savedInstanceState);
		
		// Holds the same list object as RefreshTask.discover.items, so the adapter sees changes to
		// that list but not a replacement list.
		items = RefreshTask.discover.items;
		adapter = new RecommendAdapter(this, items);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        listView = (ListView) findViewById(R.id.RecommendListView);
        View v = View.inflate(this, R.layout.card_recommend_spacer, null);
        // The footer is added before setAdapter is called.
        listView.addFooterView(v, null, true);

        listView.setAdapter(adapter);
        
		AnalyticsReporter.sendEventWithLabel("ContentCard", "EnterCard", "Discover");
		updateEmptyView();
	}


	private final void updateEmptyView() {
		RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.recommend_empty_view);
		if (items == null || items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	public final void ClickRefresh(View v) {
		updateEmptyView();
		// lastClickTime moves on every click, even suppressed ones: clicks at 0.0, 0.8 and 1.6
		// seconds post only once, because each later click is under one second after the one
		// before.
		if (System.currentTimeMillis() - lastClickTime > 1000)
			HexlinkController.postNetwork(new RefreshTask());
		lastClickTime = System.currentTimeMillis();
	}
	
	@Override
	public final void onDataChanged() {
		// The flag is static, so clearing it here also clears it for any other holder of a
		// RecommendAdapter.
		if(RecommendAdapter.dataChanged) {
			adapter.notifyDataSetChanged();
			RecommendAdapter.dataChanged = false;
		}
		updateEmptyView();
	}

}
