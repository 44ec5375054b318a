/*
 * One service session over a Transport. It tracks connection state from transport callbacks,
 * parses each received datagram as JSON and forwards responses and notifications to a
 * NotifyListener. On connect it starts a heartbeat thread that sends aliveCheck messages, and an
 * aliveCheck response resets that thread's missed count to zero.
 */
package com.obbetia.discovery;

public final class ConnectionHandler implements Transport.TransportListener {
	private final class HeartbeatThread extends Thread {
		volatile boolean stopRequested = false;
		int missed;
		private int maxMissed = 3;

		private HeartbeatThread() { }

		@Override
		public final void run() {
			// sends keep-alives while replies are outstanding, gives up after maxMissed
			while(!stopRequested && ConnectionHandler.this.connected) {
				if(missed > 0){
					JsonMessage json = new JsonMessage();
					json.put("type", "alive");
					json.put("cmd", "aliveCheck");
					json.put("param", "");
					ConnectionHandler.this.send(json.toString().getBytes());
				}
				try {
					Thread.sleep(2000);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				// Trace with no replies: pass 1 sends nothing and raises missed to 1, and passes 2
				// to 4 send and raise it to 4. Pass 5 sends, sleeps, finds 4 above maxMissed and
				// exits. That is four checks over about ten seconds.
				if(missed <= maxMissed) {
					missed++;
				} else {
					if(ConnectionHandler.this.notifyListener != null) { }
					break;
				}
			}
			ConnectionHandler.this.heartbeat = null;
		}
	}

	String key;
	HeartbeatThread heartbeat;
	public Transport transport = null;
	protected NotifyListener notifyListener;
	int bufferSize = 5 * 1024;
	volatile boolean connected = false;
	private String address;
	private boolean stopped = false;

	public ConnectionHandler(String key) {
		this.key = key;
	}

	public final void setNotifyListener(NotifyListener callback) {
		notifyListener = callback;
	}

	@Override
	public final void onConnect(String remote) {
		connected = true;
		// A reconnect only flags the previous heartbeat to stop; that thread notices the flag at
		// its next loop check, after its current sleep.
		if(heartbeat != null) {
			heartbeat.stopRequested = true;
		}
		heartbeat = new HeartbeatThread();
		heartbeat.start();
		address = remote;
	}

	public final void send(byte[] content) {
		// Sending without a transport is silently skipped.
		if(transport != null) { transport.send(content, content.length); }
	}

	@Override
	public final void onDisconnect() {
		// Clearing connected also ends the heartbeat loop at its next check, even if the stop flag
		// is missed.
		connected = false;
		if(heartbeat != null) {
			heartbeat.stopRequested = true;
		}
		transport = null;
		address = "";
	}

	@Override
	public final void onReceive(byte[] data, int length) {
		// Bytes are decoded with the platform default charset; invalid JSON yields an empty
		// message, so every get returns null.
		String str = new String(data, 0, length);
		JsonMessage base = new JsonMessage(str);
		String bodyType = base.get("type");
		String cmd;

		// A response is forwarded only when it has a cmd. An aliveCheck response resets the missed
		// count before it reaches the listener, and a missing param arrives as null.
		if("response".equals(bodyType)) {
			cmd = base.get("cmd");
			if(cmd != null) {
				if("aliveCheck".equals(cmd)) {
					if(heartbeat != null) { heartbeat.missed = 0; }
				}
				if(notifyListener != null) {
					notifyListener.onNotify(bodyType, cmd, base.get("param"));
				}
			}
		} else if("notify".equals(bodyType)) {
			cmd = base.get("cmd");
			if(cmd != null && notifyListener != null) {
				notifyListener.onNotify(bodyType, cmd, base.get("param"));
			}
		} else if("query".equals(bodyType) && notifyListener != null) {
			base.get("cmd");
		}
	}
}
