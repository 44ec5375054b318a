/*
 * Cancels an install on the peer, identified by the String passed to execute; execute returns true
 * whatever cancelInstall does, unless the cast or call throws.
 */
package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;

public final class TextAction implements RemoteAction {
	
	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getCancelInstallSupport();
	}
	
	@Override
	public boolean execute(final BlankPeer remote, final Object message) {
		remote.cancelInstall((String)message);
		return true;
	}
	
}
