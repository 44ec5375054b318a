/*
 * Keeps one TCP connection to a box on fixed port 39621 and writes each key as a short UTF-8
 * string. connect opens the socket, keeps its output stream and starts a heartbeat thread. That
 * thread writes a single space every 4 seconds until the closed flag is set or a write fails.
 * close sets that flag first, then shuts down and closes the socket and stream, and interrupts the
 * heartbeat so a sleeping thread wakes and sees the flag. sendKey checks isConnected and tears the
 * connection down itself on a dead link or a failed write.
 */
package com.bravoro.blank.system.iqiyi;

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
import java.nio.charset.Charset;

/*
 * 爱奇艺
 */
public final class IqiyiRemote extends BlankPeer {
    private InetSocketAddress socketAddress;
    private Socket socket;
    private Thread heartbeatThread;

    OutputStream output;
    /**
     * Volatile so the heartbeat thread sees the flag that close sets from another thread.
     */
    volatile boolean closed;

    @Override
    public boolean connect(final InetAddress host, int port) {
		socket = new Socket();
		// The port argument is ignored here.
		socketAddress = new InetSocketAddress(host, 39621);
		try {
			socket.setTcpNoDelay(false);
			socket.setReuseAddress(true);
			// Waits at most 3000 ms; a timeout or refusal is caught below and gives false.
			socket.connect(socketAddress, 3000);
			if (socket.isConnected()) {
				output = socket.getOutputStream();
                closed = false;
				// The heartbeat keeps its own reference, as close() clears the field.
				final OutputStream heartbeatOutput = output;
				heartbeatThread = new Thread(new Runnable() {
					@Override
					public void run() {
                        // An interrupt only ends the sleep. The loop exits because close sets
                        // closed before it interrupts.
                        while (!closed) {
							try {
								Thread.sleep(4000);
								heartbeatOutput.write(" ".getBytes(Charset.forName("utf-8")));
							} catch (IOException e) {
								Log.d("", "send heartbeat exception: " + e.toString());
								// A failed write ends the heartbeat but leaves the socket open;
								// the next sendKey finds out through isConnected or its own write
								// error.
								break;
							} catch (InterruptedException e) {
								Log.d("", "send heartbeat InterruptedException: " + e.toString());
							}
						}
					}
				});
				heartbeatThread.start();
				return true;
			}
		} catch (Exception e) {
			Log.e("", "connect exception: " + e.toString());
		}
		return false;
	}

	@Override
	public void close() {
        // Set before the interrupt below, so the woken heartbeat loop stops instead of sleeping
        // again.
        closed = true;
		if (socket != null) {
			try {
				if (!socket.isInputShutdown()) {
					socket.shutdownInput();
				}
			} catch (IOException e) {
				Log.d("", "disconnect Socket.shutdownInput exception:" + e.toString());
			}
			try {
				if (!socket.isOutputShutdown()) {
					socket.shutdownOutput();
				}
			} catch (IOException e) {
				Log.d("", "disconnect Socket.shutdownOutput exception:" + e.toString());
			}
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				Log.d("", "disconnect Out.close exception:" + e.toString());
			}
			output = null;
		}
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.d("", "disconnect socket close exception:" + e.toString());
			}
			socket = null;
		}
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
			heartbeatThread = null;
		}
	}

    @Override
    public boolean isConnected() {
        // Stays true after connect even if the peer has gone away. Only a local shutdown or close
        // changes it, so a dropped link shows up as a write error.
        return socket != null && output != null && socket.isConnected() && !socket.isOutputShutdown();
    }

	@Override
	public boolean sendKey(int feature) {
        if (!isConnected()) {
            Log.e("", "sendKeyEvent: disconnected");
            // close also clears the fields, so a new connect is needed before keys can be sent
            // again.
            close();
        } else {
            String key;
            switch (feature) {
                case KeyEvent.KEYCODE_DPAD_LEFT: key = ""; break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: key = ""; break;
                case KeyEvent.KEYCODE_DPAD_UP: key = ""; break;
                case KeyEvent.KEYCODE_DPAD_DOWN: key = ""; break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: key = "2"; break;
                case KeyEvent.KEYCODE_BACK: key = "3"; break;
                case KeyEvent.KEYCODE_HOME: key = "1"; break;
                case KeyEvent.KEYCODE_MENU: key = "4"; break;
                // Unlisted features map to an empty string, so nothing is written and true is
                // returned; getKeySupport reports those features as NO.
                default: key = ""; break;
            }
            try {
                output.write(key.getBytes(Charset.forName("utf-8")));
                output.flush();
                return true;
            } catch (IOException e) {
                Log.e("", "sendKeyEvent exception:" + e.toString());
                close();
            }
        }
        return false;
	}

	@Override
	public TvVendor getType() {
		return TvVendor.IQIYI;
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
                return SupportTypes.SupportLevel.YES;
            default:
                return SupportTypes.SupportLevel.NO;
        }
    }
}
