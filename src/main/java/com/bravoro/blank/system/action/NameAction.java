package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;

public final class NameAction implements RemoteAction {
	
	private final String name;
	
	public NameAction(final String name) {
		this.name = name;
	}
	
	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getUninstallSupport();
	}
	
	@Override
	public boolean execute(final BlankPeer remote, final Object object) {
		// The argument is ignored; only the name from the constructor reaches uninstall.
		return remote.uninstall(this.name);
	}
	
}
