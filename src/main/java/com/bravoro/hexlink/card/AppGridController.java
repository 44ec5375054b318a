package com.bravoro.hexlink.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.sbrc.TvApp;

import java.util.ArrayList;

/**
 * Fills the app manager's grid with the TV's apps (hidden ones left out). A tap goes to the item
 * listener, a long press to the grid listener; each item's tag is its app.
 */
final class AppGridController {
	private final AppManagerCard card;
	private final GridLayout layout;
	private ArrayList<TvApp> apps;
	private View.OnLongClickListener gridListener;
	private View.OnClickListener itemListener;

	AppGridController(AppManagerCard card, GridLayout layout, ArrayList<TvApp> apps) {
		this.card = card;
		this.layout = layout;
		this.apps = apps;
	}

	final void setApps(ArrayList<TvApp> apps) {
		this.apps = apps;
	}

	final void setGridListener(AppGridListener listener) {
		gridListener = listener;
	}

	final void setItemListener(AppGridItemListener listener) {
		itemListener = listener;
	}

	final void refresh() {
		layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(card);
		synchronized (apps) {
			for (TvApp app : apps) {
				if (app.hidden) {
					continue;
				}
				View item = inflater.inflate(R.layout.app_card_app_item, layout, false);
				((TextView) item.findViewById(R.id.app_card_item_name)).setText(app.appName);
				ImageView icon = (ImageView) item.findViewById(R.id.app_card_item_icon);
				icon.setImageResource(R.drawable.ic_launcher);
				app.loadIcon(icon);
				item.setTag(app);
				item.setOnClickListener(itemListener);
				item.setOnLongClickListener(gridListener);
				layout.addView(item);
			}
		}
	}

	/**
	 * Long press: the open / uninstall choice.
	 */
	static final class AppGridListener implements View.OnLongClickListener {
		final AppManagerCard card;

		AppGridListener(AppManagerCard card) {
			this.card = card;
		}

		@Override
		public boolean onLongClick(View v) {
			card.showAppOptions((TvApp) v.getTag());
			return true;
		}
	}

	/**
	 * Tap: open the app on the TV.
	 */
	static final class AppGridItemListener implements View.OnClickListener {
		final AppManagerCard card;

		AppGridItemListener(AppManagerCard card) {
			this.card = card;
		}

		@Override
		public void onClick(View v) {
			card.launchApp((TvApp) v.getTag());
		}
	}
}
