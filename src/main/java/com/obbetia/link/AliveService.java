package com.obbetia.link;

import android.util.Log;

public final class AliveService extends BaseService implements BaseService.ServiceListener, Runnable {

	private Thread aliveThread = null;
	boolean replied = true;
	AliveOwner owner = null;
	private String peerId = null;
	private boolean threadEnabled = true;
	private boolean lostAlive;
	private volatile boolean running = false;
	
	public interface AliveOwner {
		
	}
	
	public AliveService(AliveOwner owner) {
		super("AliveService");
		setListener(this);
		this.owner = owner;
	}
	
	public int maxRetries = 10;
	@Override
	public void handleMessage(String peerId, byte[] bytes, int size) {
		Message message = new Message(bytes, size);
		String value = message.getField("value");
		if (value != null) {
			if (value.equals("alivecheck")) {
				Message message2 = new Message();
				message2.setField("value", "yes");
				byte[] data = message2.toBytes();
				if (transport != null) {
					transport.send(peerId, data, data.length);
				}
			} else if (value.equals("yes")) {
				replied = true;
			}
		}
	}
	
	@Override
	public void onServiceConnected(String peerId) {
		Log.i("TCDE_A", "onServiceActived, Alive Service actived");
		this.peerId = peerId;
		running = true;
		Log.i("TCDE_A", "onServiceActived, checkThread = " + aliveThread
				+ ", need = " + threadEnabled);
		if (aliveThread == null && threadEnabled) {
			aliveThread = new Thread(this);
			aliveThread.setName("AliveThread");
			aliveThread.start();
		}
	}

	@Override
	public void onServiceDisconnected() {
		running = false;
		Message message = new Message();
		message.setField("value", "@bye");
		sendBytes(message.toBytes());
	}

	@Override
	public void run() {
		replied = true;
		lostAlive = false;
		int retryTimes = 0;
		
		while (connected && running) {

			Log.i("TCDE_A", "while, replied = " + replied + ", retryTimes = " + retryTimes);
			if (!replied) {
				retryTimes++;
			} else {
				if (lostAlive) {
					lostAlive = false;
				}
				retryTimes = 0;
			}
			
			if (!lostAlive && retryTimes >= maxRetries)	{
				lostAlive = true;
			}
			
			replied = false;
			Message message2 = new Message();
			message2.setField("value", "alivecheck");
			sendBytes(message2.toBytes());
			
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {}
		}
		
		aliveThread = null;
		Log.i("TCDE_A", "break, set checkThread null");
	}

}
