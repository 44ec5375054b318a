/*
 * Turns a legacy-session device reported by discovery into a type 1 Device and passes it to the
 * DeviceConnectListener given at construction.
 */
package com.velraria.connect;

import com.obbetia.core.session.DeviceFoundListener;
import com.obbetia.core.session.DeviceInfo;

public final class ConnectCallbackAdapter implements DeviceFoundListener {

	final DeviceManager manager;
	private final DeviceManager.DeviceConnectListener listener;

	public ConnectCallbackAdapter(DeviceManager paramConnectionManager, DeviceManager.DeviceConnectListener paramCallback) {
		manager = paramConnectionManager;
		listener = paramCallback;                  
	}

	@Override
	public final void onFound(DeviceInfo service) {
		// Each report builds a new wrapper; no connection is attempted here.
		listener.onConnected((new Device(service)));
	}
}
