/*
 * Sends one fixed Android key code to a peer and returns sendKey's result; support is asked per
 * key code, since peers report YES only for keys they map.
 */
package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;

public final class KeyAction implements RemoteAction {
	
	private final int keyCode;
	
	public KeyAction(final int keyCode) {
		this.keyCode = keyCode;
	}
	
	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getKeySupport(this.keyCode);
	}
	
	@Override
	public boolean execute(final BlankPeer remote, final Object object) {
		// The key is sent by sendKey; the argument is ignored.
		return remote.sendKey(this.keyCode);
	}
	
}
