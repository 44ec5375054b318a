package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.action.ActionBase.ProgressListener;

public final class InstallAction<T extends ProgressListener> extends ActionBase<T> {
	
	private final String fileName;
	private final String host;
	private final String path;
	private final int port;
	private final String token;
	
	public InstallAction(final String fileName, final String host, final String path, final int port, final String token,
						 final String defaultName) {
		super(defaultName);
		this.fileName = fileName;
		this.host = host;
		this.path = path;
		this.port = port;
		this.token = token;
	}
	
	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getPairingSupport();
	}
	
	@Override
	void performAction(final BlankPeer remote, final T runnable, final String appName) {
		// Arguments go in a different order than the constructor's. The port is not passed on. The
		// outcome is reported through the listener's status.
		remote.sendRequest(this.host, this.fileName, this.path, this.token, runnable);
	}
}
