/*
 * Asks a peer to download and install a package from a URL; progress and outcome reach the
 * ProgressListener that ActionBase.execute supplies, and support comes from the peer's URL-install
 * level.
 */
package com.bravoro.blank.system.action;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.action.ActionBase.ProgressListener;

public final class InstallAction<T extends ProgressListener> extends ActionBase<T> {
	
	private final String downloadUrl;
	private final String packageName;
	private final String appName;
	private final int versionCode;
	private final String iconUrl;
	
	public InstallAction(final String downloadUrl, final String packageName, final String appName, final int versionCode, final String iconUrl,
						 final String defaultName) {
		super(defaultName);
		this.downloadUrl = downloadUrl;
		this.packageName = packageName;
		this.appName = appName;
		this.versionCode = versionCode;
		this.iconUrl = iconUrl;
	}
	
	@Override
	public SupportLevel getSupport(final BlankPeer remote) {
		return remote.getUrlInstallSupport();
	}
	
	/**
	 * The appName parameter resolved by execute is not used here; installFromUrl receives
	 * this.appName, the value given to the constructor.
	 */
	@Override
	void performAction(final BlankPeer remote, final T runnable, final String appName) {
		// Arguments go in a different order than the constructor's. The versionCode is not passed on. The
		// outcome is reported through the listener's status.
		remote.installFromUrl(this.packageName, this.downloadUrl, this.appName, this.iconUrl, runnable);
	}
}
