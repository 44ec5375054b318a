/*
 * UDP transport that sends datagrams to one remote host and port and receives on a background
 * thread that hands each packet to the listener. connect starts the receive thread only once,
 * records the target and reports onConnect. disconnect reports onDisconnect first, sends a
 * DISCONNECTSP message and then closes the socket. Closing makes the blocked receive throw, which
 * ends the thread. setListener must be called before connect or disconnect, because both call the
 * listener without a null check.
 */
package com.obbetia.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public final class UdpTransport extends Transport implements Runnable {
	DatagramSocket socket;
	private String remoteHost;
	private int remotePort;
	private int bufferSize;
	private Thread receiveThread;

	public UdpTransport() {
		socket = null;
		// Buffer size must be set before the first connect, which applies it to the socket and
		// sizes the receive buffer.
		bufferSize = 1024;
		try {
			socket = new DatagramSocket();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void setBufferSize(int size) {
		bufferSize = size;
	}

    public final void connect(String localAddress, String remoteAddress, int remotePort) {
        if(receiveThread == null) {
            receiveThread = new Thread(this, "receiveThread");
            try {
                // A timeout of zero makes receive block until a packet arrives or the socket is
                // closed.
                socket.setSoTimeout(0);
                socket.setSendBufferSize(bufferSize);
            } catch(SocketException e) {
                e.printStackTrace();
            }
            receiveThread.start();
        }

        remoteHost = remoteAddress;
        this.remotePort = remotePort;
        listener.onConnect(localAddress);
    }

	@Override
	public final void disconnect() {
		listener.onDisconnect();
		if(socket != null) {
			JsonMessage json = new JsonMessage();
			json.put("type", "connect");
			json.put("cmd", "DISCONNECTSP");
			json.put("param", "");
			String quit = json.toString();

			try {
				if(socket.isClosed()) {
					return;
				}
				byte[] data = quit.getBytes();
				send(data, data.length);
				// The 200 ms pause gives the quit datagram time to be sent before the socket is
				// closed.
				Thread.sleep(200);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if(receiveThread != null && socket != null && receiveThread.isAlive()) {
				// Closing while the receive thread is alive makes its blocked receive throw, which
				// ends run through the IOException branch.
				socket.close();
				try {
					Thread.sleep(200);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				receiveThread.interrupt();
			}
			
			socket.close();
			socket = null;
		}
	}

    @Override
    public final void run() {
        // Example: with the default 1024 the buffer is 10240 bytes. It is sized once when the
        // thread starts, so later setBufferSize calls have no effect, and longer datagrams are
        // truncated to fit.
        byte[] temp = new byte[bufferSize * 10];
        while(true) {
            DatagramPacket packet = new DatagramPacket(temp, temp.length);

            try {
                socket.receive(packet);
                // a 4-byte "@bye" packet ends the receive loop
                if (packet.getLength() == 4 && temp[0] == '@' && temp[1] == 'b'
                        && temp[2] == 'y' && temp[3] == 'e') {
                    return;
                }

                packet.getAddress().getHostAddress();
                // The same array is reused for every packet, so the listener must copy anything it
                // keeps before returning.
                listener.onReceive(temp, packet.getLength());
            } catch (IOException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

	@Override
	public final void send(byte[] data, int length) {
		try {
			DatagramPacket sendPacket = new DatagramPacket(data, 0, length);
			// The host is resolved on every send. Resolution or send failures, including a socket
			// already set to null by disconnect, are printed and the datagram is dropped.
			sendPacket.setAddress(InetAddress.getByName(remoteHost));
			sendPacket.setPort(remotePort);
			socket.send(sendPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
