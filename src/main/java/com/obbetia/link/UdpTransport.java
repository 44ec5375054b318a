package com.obbetia.link;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;

public final class UdpTransport extends Transport implements Runnable {
	DatagramSocket socket = null;
	private int bufferSize = 1024;

	private String remoteHost;
	private int remotePort;
	private HashMap<String, Peer> peers;

	public UdpTransport() {
		try {
			socket = new DatagramSocket();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		peers = new HashMap<String, Peer>();
	}

	private Thread receiver;

	final class Peer {
		Peer(String peerId, String host, int port) {
			this.peerId = peerId;
			this.host = host;
			this.port = port;
		}

		public String peerId;
		public String host;
		public int port;
	}

	@Override
	public final void setBufferSize(int i)
	{
		this.bufferSize = i;
	}
	
	public final void connect(String peerId, String host, int port) {
		if (peers.containsKey(host)) {
			peers.remove(host);
		}
		
		peers.put(host, new Peer(peerId, host, port));
		
		if (receiver == null) {
			receiver = new Thread(this, "receiveThread");

			try {
				socket.setSoTimeout(0);
				socket.setSendBufferSize(bufferSize);
			} catch (SocketException socketexception) {
				socketexception.printStackTrace();
			}

			receiver.start();
		}

		remoteHost = host;
		remotePort = port;
		listener.onConnected(peerId);
	}

	private void closeSocket() {
		if (receiver != null && receiver.isAlive()) {
			if (socket != null) {
				try {				
					socket.close();
					Thread.sleep(200);
				} catch (Exception exception) {
					Log.e("TCDE_C", "clearSocket, exception = " + exception.getMessage());
				}
			}
			
			receiver.interrupt();
		} else if (socket != null) {
			socket.close();
		}
		
		socket = null;		
		listener.onDisconnected();
	}
	
	@Override
	public final void disconnect() {
		if (socket != null) {
			try {
				if (socket.isClosed()) {
					return;
				}
				
				String str = "@bye";
				byte [] data = str.getBytes();
				DatagramPacket filter2 = new DatagramPacket(data, str.length(), InetAddress.getByName(remoteHost), remotePort);
				socket.send(filter2);
				Thread.sleep(200);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
			Log.i("TCDE_C", "disconnect, before clearSocket...");
			closeSocket();
		}

	}

	public final void run() {
		byte[] buf = new byte[bufferSize * 10];
		for(;;) {
			DatagramPacket data = new DatagramPacket(buf, buf.length);

			try {
				socket.receive(data);

				if (!isPeerAddress(data.getAddress())) {
					continue;
				}

				if (data.getLength() == 4 && buf[0] == '@' && buf[1] == 'b' && buf[2] == 'y' && buf[3] == 'e') {
					Log.i("TCDE_C", "run, before clearSocket...");
					closeSocket();
					break;
				}
				
				listener.onData(data.getAddress().getHostAddress(), buf, data.getLength());
			} catch (IOException ioexception) {
				break;
			}

		}
	}
	
	private boolean isPeerAddress(InetAddress address) {
		if (address == null) {
			return false;
		}
		try {
			for (Peer peer : peers.values()) {
				if (address.equals(InetAddress.getByName(peer.host))) {
					return true;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	@Override
	public final void broadcast(byte bytes[], int size)
	{
		try {
			DatagramPacket data = new DatagramPacket(bytes, 0, size);
			for (Peer peer : peers.values()) {
				data.setAddress(InetAddress.getByName(peer.host));
				data.setPort(peer.port);
				if (socket != null) {
					socket.send(data);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public final void send(String peerId, byte[] bytes, int size) {		
		try {
			DatagramPacket data = new DatagramPacket(bytes, 0, size);
			
            Peer peer = peers.get(peerId);
            if (peer != null) {
				data.setAddress(InetAddress.getByName(peer.host));
				data.setPort(peer.port);
				socket.send(data);
            }
            
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
