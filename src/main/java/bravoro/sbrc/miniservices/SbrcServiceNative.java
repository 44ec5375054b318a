/*
 * Binder for SbrcService that keeps one callback from the bound app and the client states saved
 * across suspend and resume. The constructor installs a plain InternalClientFactory as the active
 * factory. suspend() hides the active factory's menus, may turn network traffic off and saves all
 * client states; resume() turns traffic back on and reloads those states. Of the app requests,
 * install and cancel-install go to the service and a screenshot is asked of the callback. Set-name
 * and received text are ignored, and the rest are answered as unsupported.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;
import android.os.RemoteException;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.Identity;
import bravoro.sbrc.ui.menu.MenuAndVolumeWindow;

import java.util.UUID;

public final class SbrcServiceNative
	extends BaseServiceNative {

	final SbrcService mService;
	private byte[] 							mSavedStates;
	private ISbrcServiceCallback 			mCallback;
	
	public SbrcServiceNative(SbrcService service) {
		mService = service;
		setInternalClientFactory(new InternalClientFactory());
	}
	
	@Override
	protected final String getServerName() {
		CharSequence serverName = mService.getApplicationInfo().loadLabel(mService.getPackageManager());
		// The server name is the app's label from the package manager, or "?" when that label is
		// null.
		return serverName != null ? serverName.toString() : "?";
	}

	@Override
	public final Context getService() {
		return mService;
	}

	@Override
	protected final ISbrcServiceCallback getCallback() {
		return mCallback;
	}

	@Override
	public final void removeCallback(ISbrcServiceCallback callback) {
		// The callback is cleared only if it is the one held, so a late removal from an older app
		// does not drop a newer callback.
		if (mCallback == callback)
			mCallback = null;
	}

	@Override
	public final Identity[] setCallback(ISbrcServiceCallback callback) throws RemoteException{
		mCallback = callback;

		return resumeAndCopyAllClients();
	}
	
	@Override
	public final Identity[] resume(ISbrcServiceCallback callback, int[] param) throws RemoteException {
		mCallback = callback;
		enableNetworkTraffic(true);
		
		// mSavedStates stays null until the first suspend(); in that case resume() sets param[0]
		// to 0 and returns no identities, so param needs at least one element.
		if (mSavedStates != null) {
			return resumeAndLoadStates(mSavedStates, param);
		} else {
			param[0] = 0;
			return new Identity[0];
		}
	}
	
	@Override
	public final void suspend(ISbrcServiceCallback callback) throws RemoteException {
		// Network traffic stays on while PaymentWindowActivity reports that it is running.
		if (!PaymentWindowActivity.isRunning())
			enableNetworkTraffic(false);
		
		MenuAndVolumeWindow menuAndVolumeWindow = getInternalClientFactory().getMenuAndVolumeWindow();
		if (menuAndVolumeWindow != null) {
			menuAndVolumeWindow.hideMenus();
			menuAndVolumeWindow.prepareHideVolume();
		}
		// States are saved only after the menus are hidden and the volume is prepared to hide.
		mSavedStates = suspendAndSaveStates();
	}

	@Override
	protected final void reportListApps(long high, long low, int asyncId, int flags) {
		asyncReplyUnsupported(high, low, asyncId);
	}

	@Override
	protected final void reportGetAppIcon(
		long high, long low, int asyncId, String iconPngPath, short width) {
		asyncReplyUnsupported(high, low, asyncId);

	}

	@Override
	protected final void reportStartApp(
		long high, long low, int asyncId, String appPkg) {
		asyncReplyUnsupported(high, low, asyncId);
	}

	@Override
	protected final void reportInstallApp(
		long high, long low, int asyncId, String url, int flags, String etag, String userAgent, byte[] caData) {
		// The request's high and low halves are rebuilt into the service UUID.
		mService.installApp(new UUID(high, low),
			asyncId, url, flags, etag);
	}

	@Override
	protected final void reportCancelInstallApp(long high, long low, int asyncId, String appName) {
		mService.cancelInstallApp(new UUID(high, low),
			asyncId, appName);
	}

	@Override
	protected final void reportUninstallApp(long high, long low, int asyncId, String appName) {
		asyncReplyUnsupported(high, low, asyncId);
	}

	@Override
	protected final void reportMedia(long high, long low, int asyncId, String mediaUri) {
		asyncReplyUnsupported(high, low, asyncId);
	}

	@Override
	protected final void reportSetName(String name) {
		// No action taken
	}

	@Override
	protected final void reportReceivedText(long high, long low, String text) {
		// No action taken
	}

	@Override
	protected final void reportScreenshot(long high, long low, int asyncId) {
		// The reply is unsupported when there is no callback, when the callback returns null or
		// when the remote call fails.
		if (mCallback != null) {
			try {
				byte[] pngBytes = mCallback.screenshot();
				if (pngBytes != null) {
					screenshotResult(new UUID(high, low), asyncId, pngBytes);
					return;
				}
			} catch (RemoteException e) {
			}
		}

		asyncReplyUnsupported(high, low, asyncId);
	}
}
