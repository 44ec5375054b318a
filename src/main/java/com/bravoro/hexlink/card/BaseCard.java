package com.bravoro.hexlink.card;

import android.app.Activity;

import com.bravoro.hexlink.home.PageTag;
import com.bravoro.hexlink.home.preview.PreviewManager;
import com.bravoro.hexlink.store.StoreProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A full-screen card opened from HexMain's card panel (view.CardManagerViewAgent). While started it
 * is on the event bus, so its onEventMainThread handlers and the hooks below get the app's events.
 */
public class BaseCard extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onCardRefresh();
	}

	/**
	 * Closes the card and goes back to its host.
	 */
	public void exitCard() {
		finish();
	}

	/**
	 * The card is shown again: bring its views up to date.
	 */
	public void onCardRefresh() {
	}

	/**
	 * The card list or the connected TV changed.
	 */
	public void onCardReset() {
	}

	/**
	 * The lists or store data that cards show changed.
	 */
	public void onDataChanged() {
	}

	/**
	 * A change without a tag means a new card list (or none, on disconnect); a tagged one means
	 * that tag's items changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PreviewManager.PreviewChangedEvent event) {
		if (event.tag == PageTag.unknown) {
			onCardReset();
		} else {
			onDataChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StoreProvider.ProviderEvent event) {
		onDataChanged();
	}
}
