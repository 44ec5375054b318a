package com.bravoro.hexlink.util.task;

import com.bravoro.hexlink.card.recommend.RecommendAdapter;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.PreviewGroup;
import com.bravoro.hexlink.home.preview.PreviewManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Fetches the "Discover" list again (run it on the network thread); the cards hear of a new list
 * through a PreviewChangedEvent for the discover tag.
 */
public final class RefreshTask implements Runnable {
	public static final PreviewGroup discover = new PreviewGroup(PageTag.discover);

	@Override
	public void run() {
		if (discover.refresh()) {
			RecommendAdapter.dataChanged = true;
			EventBus.getDefault().post(new PreviewManager.PreviewChangedEvent(PageTag.discover));
		}
	}
}
