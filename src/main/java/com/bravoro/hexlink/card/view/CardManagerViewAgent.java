package com.bravoro.hexlink.card.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.card.AppManagerCard;
import com.bravoro.hexlink.card.DlnaCard;
import com.bravoro.hexlink.card.LiveCard;
import com.bravoro.hexlink.card.VideoCard;
import com.bravoro.hexlink.card.recommend.ExtendRecommendCard;
import com.bravoro.hexlink.card.recommend.RecommendCard;
import com.bravoro.hexlink.card.recommend.ZTERecommendCard;
import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.PreviewItem;
import com.bravoro.hexlink.home.preview.PreviewManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * HexMain's card panel: a strip with one entry per card of the current card list (the "cards" of
 * the card config, as PreviewManager keeps them), opened and closed by ClickPager. An entry starts
 * its card.
 */
public final class CardManagerViewAgent {
	/**
	 * Set when the card list changed since the last agent was built; HexMain then builds a new one.
	 */
	public static boolean isUpdated = false;

	static {
		EventBus.getDefault().register(new CardListWatcher());
	}

	final Activity activity;
	private final View panel;
	private final View strip;
	private final LinearLayout entries;

	public CardManagerViewAgent(Activity act) {
		activity = act;
		isUpdated = false;
		// A rebuilt agent replaces the panel of the one before it.
		View old = act.findViewById(R.id.card_manager_panel);
		if (old != null) {
			((ViewGroup) old.getParent()).removeView(old);
		}
		panel = LayoutInflater.from(act).inflate(R.layout.card_manager_panel, null);
		act.addContentView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		strip = panel.findViewById(R.id.card_manager_strip);
		entries = (LinearLayout) panel.findViewById(R.id.card_manager_entries);
		panel.findViewById(R.id.card_manager_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickPager(v);
			}
		});
		refresh();
	}

	/**
	 * While the panel is open a touch on the remote area closes it and goes no further.
	 */
	public final boolean handleTouch(View v, MotionEvent event) {
		if (!isCardShown()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			strip.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Back closes an open panel; false leaves the key to HexMain.
	 */
	public final boolean handleKeyDown(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isCardShown()) {
			strip.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public final boolean isCardShown() {
		return strip.getVisibility() == View.VISIBLE;
	}

	public final void onResume() {
		refresh();
	}

	/**
	 * Rebuilds the entries from the current card list; tags that have no card are left out.
	 */
	public final void refresh() {
		entries.removeAllViews();
		ArrayList<PreviewItem> items = HexlinkController.getInstance().inputController.mainItems;
		synchronized (items) {
			for (PreviewItem item : items) {
				if (cardFor(item.tag) == null) {
					continue;
				}
				TextView entry = (TextView) LayoutInflater.from(activity).inflate(R.layout.card_manager_entry, entries, false);
				entry.setText(PageTag.getTitleRes(item.tag));
				entry.setCompoundDrawablesWithIntrinsicBounds(0, PageTag.getIconRes(item.tag), 0, 0);
				entry.setTag(item.tag);
				entry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCard((PageTag) v.getTag());
					}
				});
				entries.addView(entry);
			}
		}
	}

	public final void ClickPager(View v) {
		strip.setVisibility(isCardShown() ? View.GONE : View.VISIBLE);
	}

	final void openCard(PageTag tag) {
		if (tag == PageTag.video_bestv) {
			VideoCard.setSite((short) 9);
		} else if (tag == PageTag.webview_youku) {
			VideoCard.setSite((short) 0);
		}
		strip.setVisibility(View.GONE);
		activity.startActivity(new Intent(activity, cardFor(tag)));
	}

	/**
	 * The old card that shows a tag, or null.
	 */
	static Class<?> cardFor(PageTag tag) {
		switch (tag) {
			case my_application:
				return AppManagerCard.class;
			case video_live:
				return LiveCard.class;
			case video_bestv:
			case webview_youku:
				return VideoCard.class;
			case local_cast:
				return DlnaCard.class;
			case discover:
				return RecommendCard.class;
			case zte9_appstore:
				return ZTERecommendCard.class;
			case recommend_application:
				return ExtendRecommendCard.class;
			default:
				return null;
		}
	}

	public static final class CardListWatcher {
		@Subscribe
		public void onEvent(PreviewManager.PreviewChangedEvent event) {
			if (event.tag == PageTag.unknown) {
				isUpdated = true;
			}
		}
	}
}
