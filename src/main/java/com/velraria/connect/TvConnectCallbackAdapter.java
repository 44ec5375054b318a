/*
 * Turns a TV service reported by discovery into a type 2 Device and passes it to the
 * DeviceConnectListener given at construction.
 */
package com.velraria.connect;

import com.obbetia.discovery.result.ServiceInfo;
import com.obbetia.discovery.result.ServiceInfoCallback;

public final class TvConnectCallbackAdapter implements ServiceInfoCallback {

	final DeviceManager manager;
	private final DeviceManager.DeviceConnectListener listener;

	public TvConnectCallbackAdapter(DeviceManager paramConnectionManager, DeviceManager.DeviceConnectListener paramCallback) {
		manager = paramConnectionManager;
		listener = paramCallback;
	}
	        
	@Override
	public final void onServiceInfo(ServiceInfo service) {
		// Each report builds a new wrapper; no connection is attempted here.
		listener.onConnected(new Device(service));
    }
}
