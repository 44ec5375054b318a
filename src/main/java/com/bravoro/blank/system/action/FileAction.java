package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.action.ActionBase.ProgressListener;

import java.io.File;

/**
 * Sends a fixed local file through pushApk. defaultName is used when no app name is remembered
 * for the peer's address.
 */
public final class FileAction<T extends ProgressListener> extends ActionBase<T> {
	
	private final File file;
	private final String fileName;
	
	public FileAction(final File file, final String fileName, final String defaultName) {
		super(defaultName);
		this.file = file;
		this.fileName = fileName;
	}
	
	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getApkPushSupport();
	}
	
	@Override
	public void performAction(final BlankPeer remote, final T runnable, final String appName) {
		remote.pushApk(this.file, this.fileName, appName, runnable);
	}
	
}
