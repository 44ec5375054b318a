package com.bravoro.blank.system.action;

import com.bravoro.blank.system.ApplicationInfo2;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;

import java.util.ArrayList;

public final class ListAction implements RemoteAction {

	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getPowerSupport();
	}
	
	@Override
	public boolean execute(BlankPeer remote, Object objects) {
		// The argument must be an ArrayList of ApplicationInfo2; the element type is not checked.
		return remote.listApplications((ArrayList<ApplicationInfo2>) objects);
	}
	
}
