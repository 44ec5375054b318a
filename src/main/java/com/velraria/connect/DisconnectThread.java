package com.velraria.connect;

import com.obbetia.core.session.ConnectionManager;
import com.obbetia.discovery.result.CommandManager;

/**
 * Clears each transport's current device before disconnecting it, legacy first; DeviceManager's
 * connected and currentDevice stay unchanged.
 */
public final class DisconnectThread extends Thread {

	final DeviceManager manager;

	public DisconnectThread(DeviceManager paramConnectionManager) {
		manager = paramConnectionManager;
	}

	@Override
	public final void run() {
		ConnectionManager connector = manager.connectorHolder.manager;
		connector.currentDevice = null;
		connector.dispatcher.stop();
		
		CommandManager tvDevice = manager.tvHolder.tvClient;
		tvDevice.serviceInfo = null;
		tvDevice.registry.disconnectAll();
	}
}
