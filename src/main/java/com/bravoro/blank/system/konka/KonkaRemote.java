/*
 * Holds one TCP connection to a TV on the port given to connect and writes each key as a sequence
 * of raw byte packets. connect uses a 3000 ms connect timeout and a 2000 ms read timeout and keeps
 * the socket's output stream. close shuts down input and output, closes the stream and socket, and
 * clears both fields so isConnected turns false. sendKey picks the packets for a key code, writes
 * them in order and flushes after each one. getKeySupport lists the same key codes that sendKey
 * handles.
 */
package com.bravoro.blank.system.konka;

import android.util.Log;
import android.view.KeyEvent;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * 康佳
 */
public final class KonkaRemote extends BlankPeer {
	private Socket socket;
	private OutputStream output;
	private InetSocketAddress socketAddress;

    @Override
	public boolean connect(InetAddress host, int port) {
		socket = new Socket();
		socketAddress = new InetSocketAddress(host, port);
		try {
			socket.setTcpNoDelay(false);
			socket.setReuseAddress(true);
			socket.connect(socketAddress, 3000);
			// SO_TIMEOUT bounds only reads, and this class never reads, so writes are not limited
			// by it.
			socket.setSoTimeout(2000);
			if (socket.isConnected()) {
				output = socket.getOutputStream();
                return true;
			}
		} catch (Exception e) {
			Log.e("konka", "connect exception: " + e.toString());
		}
		return false;
	}

	@Override
	public void close() {
		// Each step is guarded and logged on its own, so one failure still lets the rest run. A
		// second call finds both fields null and does nothing.
		if (socket != null) {
			try {
				if (!socket.isInputShutdown()) {
					socket.shutdownInput();
				}
			} catch (IOException e) {
				Log.d("konka", "disconnect Socket.shutdownInput exception:" + e.toString());
			}
			try {
				if (!socket.isOutputShutdown()) {
					socket.shutdownOutput();
				}
			} catch (IOException e) {
				Log.d("konka", "disconnect Socket.shutdownOutput exception:" + e.toString());
			}
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				Log.d("konka", "disconnect Out.close exception:" + e.toString());
			}
			output = null;
		}
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.d("konka", "disconnect socket close exception:" + e.toString());
			}
			socket = null;
		}
	}

    @Override
    public boolean isConnected() {
        // A link dropped by the TV still reads as connected here; it surfaces as a write failure
        // in sendKey.
        return socket != null && output != null && socket.isConnected() && !socket.isOutputShutdown();
    }

	@Override
	public boolean sendKey(int feature) {
        if (!isConnected()) {
            Log.e("konka", "sendKeyEvent: disconnected");
            // Returns without closing, so the fields stay as they were.
            return false;
        }

        boolean success = false;
        // Stays null for a key code outside the switch, and sendKey then returns false without
        // writing anything.
        ByteBuffer[] codes = null;

        switch (feature) {
            case KeyEvent.KEYCODE_DPAD_UP:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_BACK:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_HOME:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_VOLUME_MUTE:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_MENU:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_POWER:
                codes = new ByteBuffer[]{};
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                codes = new ByteBuffer[]{};
                break;

            default:
        }
        if (codes != null) {
            for (ByteBuffer code : codes) {
                // array() returns the whole backing array regardless of position and limit. It
                // throws for buffers without an accessible array, so each buffer must be a heap
                // buffer holding exactly one packet.
                byte[] bytes = code.array();
                // Zero-length packets are skipped rather than written.
                if (bytes.length <= 0) {
                    continue;
                }
				try {
					output.write(bytes);
					output.flush();
				} catch (IOException e) {
					Log.e("konka", "sendKeyEvent exception: " + e.toString());
					// A write failure stops the sequence at once, leaves earlier packets sent and
					// does not close the connection.
					return false;
				}
            }
            // True once every non-empty packet has been written, including when the chosen array
            // has nothing to write.
            success = true;
		}
        return success;
	}

	@Override
	public TvVendor getType() {
		return TvVendor.KONKA;
	}

    @Override
    public SocketAddress getRemoteAddress() {
        return socketAddress;
    }

    @Override
    public SupportTypes.SupportLevel getKeySupport(int feature) {
        switch (feature) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_POWER:
                return SupportTypes.SupportLevel.YES;
            default:
                return SupportTypes.SupportLevel.NO;
        }
    }
}
