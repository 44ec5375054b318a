package com.obbetia.link;

public abstract class Transport
{

	public Transport()
	{
	}

	public interface TransportListener
	{

		public abstract void onDisconnected();

		public abstract void onConnected(String s);

		public abstract void onData(String s, byte abyte0[], int i);
	}

	public final void setListener(TransportListener transportlistener)
	{
		listener = transportlistener;
	}

	public abstract void disconnect();

	public abstract void setBufferSize(int i);

	public abstract void send(String s, byte abyte0[], int i);

	public abstract void broadcast(byte abyte0[], int i);

	protected TransportListener listener;
}
