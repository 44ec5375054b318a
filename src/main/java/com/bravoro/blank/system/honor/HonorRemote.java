/*
 * Sends keys to a TV as HTTP GET requests on fixed port 7766 and ignores the port passed to
 * connect. connect saves the host and probes it with key 0 and a 2000 ms timeout; sendKey relies
 * on that saved host. Each key is its own request, so isConnected always reports true and close
 * has nothing to release. Every key code is reported as supported.
 */
package com.bravoro.blank.system.honor;

import android.util.Log;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.util.TvVendor;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;

/**
 * 荣耀
 */
public final class HonorRemote extends BlankPeer {
	private InetAddress hostAddress;

	private static final int HONOR_HTTP_PORT = 7766;

    @Override
    public boolean sendKey(int feature) {
        // The first try uses an 800 ms connect timeout, then one retry uses 1000 ms.
        boolean send = sendKeyRequest(hostAddress, feature, 800);
        if (!send) {
            send = sendKeyRequest(hostAddress, feature, 1000);
        }
        return send;
    }

    private static boolean sendKeyRequest(InetAddress host, int keyCode, int timeout) {
        HttpURLConnection conn = null;
        try {
            // With key code 19 this requests /remote?key=19. Only a 200 reply counts as success,
            // and any exception, including one from a null host, gives false.
            final String httpRequest = String.format("http://%s:%d/remote?key=%d", host.getHostAddress(),
                    HONOR_HTTP_PORT, keyCode);
            final URL url = new URL(httpRequest);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d("honor", "-----sendKey honor  " + host + "  keyCode:" + keyCode);
                return true;
            } else {
                Log.d("honor", "-----sendKey honor  send failed");
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

	@Override
	public boolean connect(InetAddress host, int port) {
		if(host != null) {
			hostAddress = host;
            if(host != null) {
                return sendKeyRequest(host, 0, 2000);// 发送键值0探测连接
            }
        }
		return false;
	}

    @Override
    public boolean isConnected() {
        return true;
    }

	@Override
	public void close() {

	}

	@Override
	public TvVendor getType() {
		return TvVendor.HONOR;
	}

    @Override
    public SocketAddress getRemoteAddress() {
        // The port reported is always the fixed one, not the one given to connect.
        return new InetSocketAddress(hostAddress, HONOR_HTTP_PORT);
    }

    @Override
    public SupportTypes.SupportLevel getKeySupport(int feature) {
        return SupportTypes.SupportLevel.YES;
    }
}
