/*
 * Android service that hosts the server: the constructor builds the SbrcServiceNative binder and
 * an InstallAppHandler, onCreate() creates the manager, starts the binder and takes a Wi-Fi
 * multicast lock, and onDestroy() stops the binder and releases the lock. Bound apps receive the
 * binder itself. Install and cancel requests flow from the binder to the handler, while progress,
 * async results and app updates come back through the AsyncAppDownloadable methods into the
 * binder.
 */
package bravoro.sbrc.miniservices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import bravoro.sbrc.SbrcManager;

import java.util.UUID;

public final class SbrcService
	extends Service
	implements AsyncAppDownloadable {
	
	private final SbrcServiceNative mBinder;
	private final InstallAppHandler mInstallAppHandler;
	private SbrcManager mSbrcManager;
	private WifiManager.MulticastLock mMulticastLock;
	
	public SbrcService() {
		mBinder = new SbrcServiceNative(this);
		mInstallAppHandler = new InstallAppHandler(this);
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
		WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		mMulticastLock = wifiMgr.createMulticastLock("SBRC");
		// The manager is built around the binder before the binder is started.
		mSbrcManager = SbrcManager.internalCreate(mBinder);
		
		mBinder.start((byte) 0);
		
		// Phones find the service by broadcast, which Wi-Fi drops without this lock. The lock is
		// logged by name: its own toString needs the system's binder.
		mMulticastLock.acquire();
		Log.i("SBRC", "Aquired MulticastLock SBRC");
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		mBinder.stop();
		
		Log.i("SBRC", "Releasing MulticastLock SBRC");
		// The lock is null if onCreate never ran, and release() on an unheld reference-counted
		// lock throws, hence the isHeld() check.
		if (mMulticastLock != null) {
			if (mMulticastLock.isHeld())
				mMulticastLock.release();
			mMulticastLock = null;
		}
	}
	
	@Override
	public final IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * SbrcServiceNative passes the request's asyncId in the serviceType slot here.
	 */
	final void installApp(UUID serviceId, int serviceType, String url, int flags, String etag) {
		mInstallAppHandler.install(serviceId, serviceType, url, flags, etag);
	}
	
	final void cancelInstallApp(UUID serviceId, int serviceType, String url) {
		mInstallAppHandler.cancel(serviceId, serviceType, url);
	}

	@Override
	public final void replyInstallProgress(
		UUID	serviceId,
		int		serviceType,
		int		state,
		long	downloaded,
		long	total,
		byte	reason) {
		mBinder.installAppResult(serviceId, serviceType, state, downloaded, total, reason);
	}

	@Override
	public final void replyAsync(UUID serviceId, int serviceType, int result) {
		mBinder.asyncResult(serviceId, serviceType, result);
	}

	@Override
	public final void appUpdate(int addressFamily, String address) {
		mBinder.appUpdate(addressFamily, address);
	}
}
