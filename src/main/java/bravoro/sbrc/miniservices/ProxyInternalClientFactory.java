/*
 * Decorates another factory: internalCreate() lets the original build and set up a client through
 * its own create(), then a subclass's wrap() puts a ProxyInternalClient around it. The menu
 * window, context and right menu are read from or written to the original, and the landscape flag
 * is set on both. moveOut() hands the unwrapped client to the next factory, and moveIn() wraps the
 * incoming one again.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;

import bravoro.sbrc.Client;
import bravoro.sbrc.ClientFactory;
import bravoro.sbrc.Identity;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.SbrcManager;
import bravoro.sbrc.ui.menu.MenuAndVolumeWindow;

public abstract class ProxyInternalClientFactory extends InternalClientFactory {
	private final InternalClientFactory mOriginal;
	
	public ProxyInternalClientFactory(InternalClientFactory original) {
		mOriginal = original;
		// Its clients' menus hand control on through the same natives (delegate, revert).
		mNatives = original.mNatives;
	}
	
	public final InternalClientFactory unwrap() {
		return mOriginal;
	}

	@Override
	final public MenuAndVolumeWindow getMenuAndVolumeWindow() {
		return mOriginal.getMenuAndVolumeWindow();
	}
	
	@Override
	final public Context getContext() {
		return mOriginal.getContext();
	}

	@Override
	final public InternalClient internalCreate() {
		// mOriginal.create() marks the inner client with the original factory; create() then marks
		// the wrapper with this one.
		return wrap((InternalClient)mOriginal.create());
	}
	
	protected abstract ProxyInternalClient wrap(InternalClient original);

	@Override
	final public Object moveOut(Client client, Identity newIdentity, ClientFactory newFactory) {
		// The client must be one that this factory wrapped, or the cast throws ClassCastException.
		return ((ProxyInternalClient)client).unwrap();
	}

	@Override
	final public Client moveIn(Identity newIdentity, ClientFactory oldFactory, SbrcManager manager, Object obj) {
		// As in create(), the wrapped client gets this factory, which its edge menus read.
		final InternalClient client = this.wrap((InternalClient)obj);
		client.setOriginalClientFactory(this);
		return client;
	}
	
	@Override
	final void globalSetLandscape(boolean landscape) {
		super.globalSetLandscape(landscape);
		mOriginal.globalSetLandscape(landscape);
	}
	
	@Override
	final public void setRightMenu(RightMenu menu) {
		mOriginal.setRightMenu(menu);
	}
	
	@Override
	final public RightMenu getRightMenu() {
		return mOriginal.getRightMenu();
	}
}
