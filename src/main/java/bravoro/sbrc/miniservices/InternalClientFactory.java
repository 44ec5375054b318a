/*
 * Builds the InternalClient objects a session uses and holds the settings each new client picks
 * up: the landscape flag, the right menu and the menu-and-volume window. create() calls the
 * overridable internalCreate(), then stamps the landscape flag and this factory onto the client.
 * setContext() must run before getContext(), revert(), delegate() or showPaymentWindowActivity(),
 * since each of them reads mNatives, which starts out null. revert() and delegate() switch which
 * factory the shared natives hold as active.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;
import android.widget.FrameLayout;

import bravoro.sbrc.Client;
import bravoro.sbrc.ClientFactory;
import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.Identity;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.SbrcManager;
import bravoro.sbrc.ui.menu.MenuAndVolumeWindow;

public class InternalClientFactory extends ClientFactory {
	/**
	 * Package-visible so that ProxyInternalClientFactory can share the wrapped factory's natives.
	 */
	BaseServiceNative mNatives;
	private boolean mIsLandscape;
	private RightMenu mRightMenu;
	private MenuAndVolumeWindow mMenuAndVolumeWindow;

	protected final void setContext(BaseServiceNative natives, FrameLayout parentLayout, int [] volumeParameters) {
		mNatives = natives;
		// Until this runs, getMenuAndVolumeWindow() returns null, which is a case
		// SbrcServiceNative.suspend checks for.
		mMenuAndVolumeWindow = new MenuAndVolumeWindow(mNatives.getService(), parentLayout, volumeParameters);
	}
	
	public InternalClientFactory() {
		mRightMenu = RightMenu.standard();
	}
	
	public MenuAndVolumeWindow getMenuAndVolumeWindow() {
		return mMenuAndVolumeWindow;
	}
	
	public Context getContext() {
		return mNatives.getService();
	}

	public final void revert() {
		mNatives.setInternalClientFactory(this);
	}
	
	final public void delegate(InternalClientFactory factory) {
		mNatives.setInternalClientFactory(factory);
	}
	
	public void activate(boolean isChanged) {
	}
	
	protected int subscriptions() {
		return 8;
	}
	
	void globalSetLandscape(boolean landscape) {
		mIsLandscape = landscape;
	}
	
	@Override
	public final Client create() {
		InternalClient client = internalCreate();
		client.internalSetLandscape(mIsLandscape);
		client.setOriginalClientFactory(this);
		return client;
	}

	/**
	 * moveOut and moveIn pass the same object straight through, so a client moved between two
	 * plain factories stays the same instance; moveIn throws ClassCastException if obj is not a
	 * Client.
	 */
	@Override
	public Object moveOut(Client client, Identity newIdentity, ClientFactory newFactory) {
		return client;
	}

	@Override
	public Client moveIn(Identity newIdentity, ClientFactory oldFactory, SbrcManager manager, Object obj) {
		return (Client) obj;
	}

	protected InternalClient internalCreate() {
		return new InternalClient();
	}

	/**
	 * By default the request is ignored and uniqueId is handed back unchanged.
	 */
	protected int onAsyncResponse(BaseServiceNative baseService, int uniqueId, int response, int key2, byte[] data) {
		// do nothing
		return uniqueId;
	}

	protected boolean showPaymentWindowActivity(ISbrcServiceCallback callback,
			long high, long low, String data) {
		return bravoro.sbrc.ui.payment.PaymentWindowActivity.show(mNatives, callback, high, low, data, this);
	}
	
	public void setRightMenu(RightMenu menu) {
		mRightMenu = menu;
	}
	
	public RightMenu getRightMenu() {
		return mRightMenu;
	}
	
	// for tracking menu
	public void internalAnalyticsTrackMenu(boolean first) {
	}

}
