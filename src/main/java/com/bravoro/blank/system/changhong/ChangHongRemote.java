/*
 * Controls a device over a TCP socket to port 7766, writing one decimal code string per key press
 * as UTF-8 bytes with nothing appended. connect opens the socket with a 3000 ms timeout and sends
 * a one-off UDP datagram carrying "auto" to the same port. It then keeps the socket's output
 * stream for sendKey, which writes only while isConnected holds. close shuts the socket down and
 * nulls the stream, so a later connect starts from fresh objects. The port passed to connect is
 * recorded as the reported address but not dialled.
 */
package com.bravoro.blank.system.changhong;

import android.util.Log;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;

public final class ChangHongRemote extends BlankPeer {

	/**
	 * Built from connect's address and port argument, while the socket itself dials 7766, so
	 * getRemoteAddress reports the caller's port; null before the first connect.
	 */
	private InetSocketAddress address;
	private Socket socket;
	/**
	 * Non-null only after a successful connect and until close; isConnected depends on it.
	 */
	private OutputStream output;
	
	@Override
	public SocketAddress getRemoteAddress() {
		return this.address;
	}
	
	@Override
	public boolean sendKey(final int keyCode) {
		if (this.isConnected()) {
			String keyEventName;
			// Each Android key maps to a fixed decimal string; digit keys send their own digit,
			// and DPAD_CENTER and ENTER share one code.
			switch (keyCode) {
			case android.view.KeyEvent.KEYCODE_VOLUME_UP           :
				keyEventName = "25";
				break;
			case android.view.KeyEvent.KEYCODE_VOLUME_DOWN         :
				keyEventName = "26";
				break;
			case android.view.KeyEvent.KEYCODE_DPAD_UP             :
				keyEventName="18";
				break;
			case android.view.KeyEvent.KEYCODE_DPAD_DOWN           :
				keyEventName="19";
				break;
			case android.view.KeyEvent.KEYCODE_DPAD_LEFT           :
				keyEventName="20";
				break;
			case android.view.KeyEvent.KEYCODE_DPAD_RIGHT          :
				keyEventName="21";
				break;
			case android.view.KeyEvent.KEYCODE_BACK                :
				keyEventName="24";
				break;
			case android.view.KeyEvent.KEYCODE_HOME                :
				keyEventName="65";
				break;
			case android.view.KeyEvent.KEYCODE_POWER               :
				keyEventName="10";
				break;
			case android.view.KeyEvent.KEYCODE_DPAD_CENTER         : // falls through
			case android.view.KeyEvent.KEYCODE_ENTER               :
				keyEventName="22";
				break;
			case android.view.KeyEvent.KEYCODE_MENU   :
				keyEventName="17";
				break;
			case android.view.KeyEvent.KEYCODE_VOLUME_MUTE       :
				keyEventName="11";
				break;
			case android.view.KeyEvent.KEYCODE_0          :
				keyEventName="0";
				break;
			case android.view.KeyEvent.KEYCODE_1          :
				keyEventName="1";
				break;
			case android.view.KeyEvent.KEYCODE_2          :
				keyEventName="2";
				break;
			case android.view.KeyEvent.KEYCODE_3          :
				keyEventName="3";
				break;
			case android.view.KeyEvent.KEYCODE_4          :
				keyEventName="4";
				break;
			case android.view.KeyEvent.KEYCODE_5          :
				keyEventName="5";
				break;
			case android.view.KeyEvent.KEYCODE_6          :
				keyEventName="6";
				break;
			case android.view.KeyEvent.KEYCODE_7          :
				keyEventName="7";
				break;
			case android.view.KeyEvent.KEYCODE_8          :
				keyEventName="8";
				break;
			case android.view.KeyEvent.KEYCODE_9          :
				keyEventName="9";
				break;
			// An unmapped key gives an empty string, so zero bytes are written and flushed and the
			// method still returns true.
			default:
				keyEventName="";
				break;
			}
			try {
				// A write failure is logged and returns false, but the socket stays open and
				// output stays set.
				this.output.write(keyEventName.getBytes(Charset.forName("utf-8")));
				this.output.flush();
			} catch (final IOException e) {
				Log.e("changHong", "sendKeyEvent exception:"+e.toString());
				return false;
			}
			return true;
		
		} else {
			Log.e("changHong", "sendKeyEvent: disconnected");
			return false;
		}
	}
	
	@Override
	public boolean connect(final InetAddress address,final int port) {
		// This overwrites socket and address, so call close before reconnecting.
		this.socket = new Socket();
		this.address = new InetSocketAddress(address, port);
		try {
			// Passing false keeps Nagle's algorithm on, so a small key write may be held until
			// earlier data is acknowledged.
			this.socket.setTcpNoDelay(false);
			// SO_REUSEADDR must be set before the socket binds, which happens inside connect.
			this.socket.setReuseAddress(true);
			// A timeout after 3000 ms throws SocketTimeoutException, which the outer catch turns
			// into a false return.
			this.socket.connect(new InetSocketAddress(address, 7766), 3000);
			// Also send an "auto" UDP packet to the same port
			try {
				final DatagramSocket datagramSocket = new DatagramSocket();
				try {
					final DatagramPacket packet = new DatagramPacket(new byte[0], 0, address, 7766);
					// setData replaces the empty buffer and sets the packet length to the data's
					// length.
					packet.setData("auto".getBytes(Charset.forName("utf-8")));
					datagramSocket.send(packet);
				} finally {
					// Closed in finally so the datagram socket is released even when send throws.
					datagramSocket.close();
				}
			} catch (final Exception e2) {
				Log.e("changHong", "datagram socket exception: " + e2.toString());
			}
			if(this.socket.isConnected()) {
				this.output = this.socket.getOutputStream();
				return true;
			}
		} catch (final Exception e) {
			Log.e("changHong", "connect exception: " + e.toString());
		}
		return false;
	}
	
	@Override
	public void close() {
		// Teardown order is input shutdown, output shutdown, stream close, then socket close; each
		// step's IOException is only logged, so the later steps still run.
		if (this.socket != null) {
			if (!this.socket.isInputShutdown()) {
				try {
					this.socket.shutdownInput();
				} catch (final IOException e) {
					Log.d("changHong", "disconnect Socket.shutdownInput exception:" + e.toString());
				}
			}
			if (!this.socket.isOutputShutdown()) {
				try {
					this.socket.shutdownOutput();
				} catch (final IOException e2) {
					Log.d("changHong", "disconnect Socket.shutdownOutput exception:" + e2.toString());
				}
			}
		}
		if (this.output != null) {
			try {
				this.output.close();
			} catch (final IOException e3) {
				Log.d("changHong", "disconnect Out.close exception:" + e3.toString());
			}
			// Nulled even when close threw, so isConnected reports false afterwards.
			this.output = null;
		}
		// Closing a socket's output stream also closes the socket, so once output was open this
		// test is normally false and socket keeps its closed, non-null instance.
		if ((this.socket != null) && !this.socket.isClosed()) {
			try {
				this.socket.close();
			} catch (final IOException e4) {
				Log.d("changHong", "disconnect socket close exception:" + e4.toString());
			}
			this.socket = null;
		}
	}
	
	@Override
	public boolean isConnected() {
		// Returns false after close, because output becomes null.
		return (this.socket != null) && (this.output != null) && this.socket.isConnected() && !this.socket.isOutputShutdown();
	}

	
	@Override
	public TvVendor getType() {
		return TvVendor.CHANGHONG;
	}

	@Override
	public SupportLevel getKeySupport(final int keyCode) {
		// Keep in step with the switch in sendKey; every other key reports NO.
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_VOLUME_UP   : // falls through
		case android.view.KeyEvent.KEYCODE_VOLUME_DOWN : // falls through
		case android.view.KeyEvent.KEYCODE_DPAD_UP     : // falls through
		case android.view.KeyEvent.KEYCODE_DPAD_DOWN   : // falls through
		case android.view.KeyEvent.KEYCODE_DPAD_LEFT   : // falls through
		case android.view.KeyEvent.KEYCODE_DPAD_RIGHT  : // falls through
		case android.view.KeyEvent.KEYCODE_BACK        : // falls through
		case android.view.KeyEvent.KEYCODE_POWER       : // falls through
		case android.view.KeyEvent.KEYCODE_DPAD_CENTER : // falls through
		case android.view.KeyEvent.KEYCODE_MENU        : // falls through
		case android.view.KeyEvent.KEYCODE_HOME        : // falls through
		case android.view.KeyEvent.KEYCODE_VOLUME_MUTE : // falls through
		case android.view.KeyEvent.KEYCODE_ENTER       : // falls through
		case android.view.KeyEvent.KEYCODE_0           : // falls through
		case android.view.KeyEvent.KEYCODE_1           : // falls through
		case android.view.KeyEvent.KEYCODE_2           : // falls through
		case android.view.KeyEvent.KEYCODE_3           : // falls through
		case android.view.KeyEvent.KEYCODE_4           : // falls through
		case android.view.KeyEvent.KEYCODE_5           : // falls through
		case android.view.KeyEvent.KEYCODE_6           : // falls through
		case android.view.KeyEvent.KEYCODE_7           : // falls through
		case android.view.KeyEvent.KEYCODE_8           : // falls through
		case android.view.KeyEvent.KEYCODE_9           :
            			return SupportLevel.YES;
		}
		return SupportLevel.NO;
	}
}
