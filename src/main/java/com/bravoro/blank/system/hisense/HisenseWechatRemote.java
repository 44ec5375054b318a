/*
 * Sends keys to a TV as HTTP POST requests whose path is a key name looked up from Android key
 * codes. connect only records the address and touches no network. close clears it, and isConnected
 * reports whether an address is held. sendKey needs a prior connect, since the URL is built from
 * the stored address. getKeySupport and postKeyCode share one table, so only mapped keys are
 * reported as supported or sent.
 */
package com.bravoro.blank.system.hisense;

import android.view.KeyEvent;

import com.google.common.collect.ImmutableMap;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Map;

public final class HisenseWechatRemote extends BlankPeer {
    private InetSocketAddress socketAddress;

	@Override
	public boolean connect(InetAddress host, int port) {
        socketAddress = new InetSocketAddress(host, port);
        return true;
	}

	@Override
	public void close() {
        socketAddress = null;
	}

    @Override
    public boolean isConnected() {
        return socketAddress != null;
    }

    @Override
    public boolean sendKey(int keyCode) {
        return postKeyCode(keyCode);
    }


    private boolean postKeyCode(int keyCode) {
        // Unmapped codes return false before any request is made.
        String keyName = keyNames.get(keyCode);
        if (keyName == null) {
            return false;
        }
        try {
            // For KEYCODE_BACK the path is "KEY_RETURNS..controller", sent to the host and port
            // given to connect.
            URL url = new URL("http", socketAddress.getAddress().getHostAddress(), socketAddress.getPort(), keyName + "..controller");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(1000);
                conn.setRequestMethod("POST");
                try {
                    // Opening the input stream is what sends the POST. An error while reading the
                    // reply, such as a non-success status, is swallowed, and the key still counts
                    // as sent.
                    conn.getInputStream().close();
                } catch (IOException ignored) {
                    // ignore;
                }
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public TvVendor getType() {
        return TvVendor.HISENSE_WECHAT;
    }

    @Override
    public SocketAddress getRemoteAddress() {
        return socketAddress;
    }

    @Override
    public SupportTypes.SupportLevel getKeySupport(int feature) {
        return keyNames.containsKey(feature) ? SupportTypes.SupportLevel.YES : SupportTypes.SupportLevel.NO;
    }

	/**
	 * DPAD_CENTER and ENTER both map to KEY_OK. The builder rejects duplicate keys when it builds
	 * the map, so each key code may appear only once.
	 */
	private static final Map<Integer, String> keyNames = ImmutableMap.<Integer, String>builder()
            .put(KeyEvent.KEYCODE_DPAD_LEFT, "KEY_LEFT")
            .put(KeyEvent.KEYCODE_DPAD_RIGHT, "KEY_RIGHT")
            .put(KeyEvent.KEYCODE_DPAD_UP, "KEY_UP")
            .put(KeyEvent.KEYCODE_DPAD_DOWN, "KEY_DOWN")
            .put(KeyEvent.KEYCODE_DPAD_CENTER, "KEY_OK")
            .put(KeyEvent.KEYCODE_ENTER, "KEY_OK")
            .put(KeyEvent.KEYCODE_POWER, "KEY_POWER")
            .put(KeyEvent.KEYCODE_VOLUME_MUTE, "KEY_MUTE")
            .put(KeyEvent.KEYCODE_VOLUME_DOWN, "KEY_VOLUMEDOWN")
            .put(KeyEvent.KEYCODE_VOLUME_UP, "KEY_VOLUMEUP")
            .put(KeyEvent.KEYCODE_BACK, "KEY_RETURNS")
            .put(KeyEvent.KEYCODE_HOME, "KEY_HOME")
            .put(KeyEvent.KEYCODE_MENU, "KEY_MENU")
            .build()
            ;
}
