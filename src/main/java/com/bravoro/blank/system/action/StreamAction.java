/*
 * Writes a screenshot from the peer into the OutputStream passed to execute; any other argument
 * type fails the cast with ClassCastException before takeScreenshot runs.
 */
package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;

import java.io.OutputStream;

public final class StreamAction implements RemoteAction {
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean execute(final BlankPeer remote, final Object object) {
		return remote.takeScreenshot((OutputStream)object);
	}
	
	@Override
	public SupportTypes.SupportLevel getSupport(final BlankPeer remote) {
		return remote.getScreenshotSupport();
	}
	
}
