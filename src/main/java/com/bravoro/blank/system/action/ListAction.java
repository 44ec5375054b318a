package com.bravoro.blank.system.action;

import com.bravoro.blank.system.ApplicationInfo;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;

import java.util.ArrayList;

public final class ListAction implements RemoteAction {

	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getListSupport();
	}
	
	@Override
	public boolean execute(BlankPeer remote, Object objects) {
		// The argument must be an ArrayList of ApplicationInfo; the element type is not checked.
		return remote.listApplications((ArrayList<ApplicationInfo>) objects);
	}
	
}
