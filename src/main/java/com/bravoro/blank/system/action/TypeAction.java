/*
 * Launches the app described by a LaunchSpec fixed at construction; the per-call argument to
 * execute is ignored, and both the support check and launchApp use that same spec.
 */
package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.util.LaunchSpec;

public final class TypeAction implements RemoteAction {
	
	private final LaunchSpec type;
	
	public TypeAction(final LaunchSpec type) {
		this.type = type;
	}
	
	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getLaunchSupport(this.type);
	}
	
	@Override
	public boolean execute(final BlankPeer remote, final Object object) {
		return remote.launchApp(this.type);
	}
	
}
