package com.velraria.connect;

import com.google.common.util.concurrent.Uninterruptibles;
import com.obbetia.core.session.ConnectionManager;
import com.obbetia.discovery.result.CommandManager;

/**
 * Clears each transport's current device before disconnecting it, legacy first; DeviceManager's
 * connected and currentDevice stay unchanged. Each teardown runs after the one before it, and
 * the manager's next connect waits for the last one.
 */
public final class DisconnectThread extends Thread {

	final DeviceManager manager;
	private Thread previous;

	public DisconnectThread(DeviceManager paramConnectionManager) {
		manager = paramConnectionManager;
		previous = manager.teardown;
		manager.teardown = this;
	}

	@Override
	public final void run() {
		if (previous != null) {
			Uninterruptibles.joinUninterruptibly(previous);
			previous = null;
		}
		ConnectionManager connector = manager.connectorHolder.manager;
		connector.currentDevice = null;
		connector.dispatcher.stop();
		
		CommandManager tvDevice = manager.tvHolder.tvClient;
		tvDevice.serviceInfo = null;
		tvDevice.registry.disconnectAll();
	}
}
