/*
 * Abstract transport that reports connects, disconnects and received bytes to one listener set
 * through setListener. Subclasses supply sending, disconnecting and buffer sizing.
 */
package com.obbetia.discovery;

public abstract class Transport {
	public interface TransportListener {
		void onDisconnect();
		void onConnect(String address);
		void onReceive(byte[] buffer, int length);
	}

	protected TransportListener listener;

	public final void setListener(TransportListener listener) {
		this.listener = listener;
	}
	
	public abstract void send(byte[] buffer, int length);
	public abstract void disconnect();
	public abstract void setBufferSize(int packetSize);
}
