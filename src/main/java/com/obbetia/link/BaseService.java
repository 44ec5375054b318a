package com.obbetia.link;

public abstract class BaseService implements Transport.TransportListener {
	
	public Transport transport = null; 
	
	protected ServiceListener listener;
	private String peerId;
	
	public BaseService(String name) {
		peerId = null;
		
        serviceName = name;
	}
	
	int bufferSize = 5120;
	boolean connected = false;

    protected final void sendBytes(byte bytes[]) {
		if (transport != null)
			transport.broadcast(bytes, bytes.length);
	}
    
    public final void disconnect() {
    	if (transport != null) {
    		transport.disconnect();
    		transport = null;
    	}
    }
    
	public final void onConnected(String s) {
        connected = true;
        if (listener != null) {
        	listener.onServiceConnected(s);
        }
        
        peerId = s;
	}

	public final void setListener(ServiceListener servicelistener) {
		listener = servicelistener;
	}

	@Override
	public final void onDisconnected() {
        connected = false;
		if (listener != null)	{
			listener.onServiceDisconnected();
			transport = null;
		}
		transport = null;
		peerId = "";
	}

	@Override
	public final void onData(String peerId, byte bytes[], int size) {
		handleMessage(peerId, bytes, size);
	}
	
	abstract public void handleMessage(String peerId, byte bytes[], int size);

	boolean reportOnly = false;
	public interface ServiceListener {
		
		public abstract void onServiceDisconnected();

		public abstract void onServiceConnected(String s);
		
	}

	String serviceName;
}
