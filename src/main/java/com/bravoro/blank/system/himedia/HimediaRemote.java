/*
 * Sends remote-control keys to a box as HTTP GET requests on fixed port 8899, one request per key
 * code, and ignores the port passed to connect. connect stores the host and probes it with key 0.
 * sendKey reuses that stored host, so connect must run first. isConnected always reports true and
 * close does nothing, because no connection is held between requests.
 */
package com.bravoro.blank.system.himedia;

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
 * 通过WIFI，利用海美迪私有协议进行输入
 **/
public final class HimediaRemote extends BlankPeer {
	private InetAddress hostAddress;

    @Override
    public boolean isConnected() {
        return true;
    }

	@Override
	public boolean connect(InetAddress host, int port) {
		if (host != null) {
			Log.d("connect", "-----connect 海美迪  " + host);
			hostAddress = host;
            // The probe succeeds only when the box answers 200; the connect timeout here is 3000
            // ms.
            return sendKeyRequest(host, 0, 3000);// 发送键值0探测连接
		}
		return false;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean sendKey(int feature) {
        // One retry with the same 1000 ms connect timeout; the result is true if either attempt
        // gets a 200 reply.
        boolean send = sendKeyRequest(hostAddress, feature, 1000);
        if (!send) {
            send = sendKeyRequest(hostAddress, feature, 1000);
        }
        return send;
	}

	/**
	 * With key code 4 this requests /send?key=4 on port 8899; only a 200 reply counts, and any
	 * exception, including one from a null host, yields false.
	 */
	private static boolean sendKeyRequest(InetAddress host, int keyCode, int timeout) {
		HttpURLConnection conn = null;
		try {
			final String httpRequest = String.format("http://%s:%d/send?key=%d", host.getHostAddress(), HIMEDIA_HTTP_PORT, keyCode);
			final URL url = new URL(httpRequest);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.d("connect", "-----sendKey 海美迪  " + host + "  keyCode:" + keyCode);
                return true;
			} else {
				Log.d("connect", "-----sendKey 海美迪  send failed");
			}
        } catch (Exception e) {
		} finally {
			// The connection is released on every path, whether the request succeeded, failed or
			// threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
        return false;
	}

	@Override
	public TvVendor getType() {
		return TvVendor.HIMEDIA;
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return new InetSocketAddress(hostAddress, HIMEDIA_HTTP_PORT);
	}

    @Override
    public SupportTypes.SupportLevel getKeySupport(int feature) {
        return SupportTypes.SupportLevel.YES;
    }

    /**
	 * 服务器端口
	 */
	private static final int HIMEDIA_HTTP_PORT = 8899;
}
