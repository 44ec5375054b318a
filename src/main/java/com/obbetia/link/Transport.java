package com.obbetia.link;

public abstract class Transport
{

	public Transport()
	{
	}

	public interface TransportListener
	{

		public abstract void onDisconnected();

		public abstract void onConnected(String peerId);

		public abstract void onData(String peerId, byte bytes[], int size);
	}

	public final void setListener(TransportListener transportlistener)
	{
		listener = transportlistener;
	}

	public abstract void disconnect();

	public abstract void setBufferSize(int size);

	public abstract void send(String peerId, byte bytes[], int size);

	public abstract void broadcast(byte bytes[], int size);

	protected TransportListener listener;
}
