/*
 * Controls a device by posting SOAP KeyEvent requests over HTTP to an AVTransport URL on port
 * 4004. connect builds that URL from the address and treats one successful DPAD_UP "up" post as
 * proof of connection. sendKey maps Android key codes to key names and posts a "down" event, then
 * the matching "up" event. Each post uses a fresh HttpURLConnection, is disconnected afterwards
 * and counts only on HTTP 200. No connection state is held beyond the URL, so close does nothing
 * and isConnected is constant.
 */
package com.bravoro.blank.system.baidu;

import android.util.Log;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.util.TvVendor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketAddress;
import java.net.URL;

public final class BaiduYingRemote extends BlankPeer {

	/**
	 * Null until connect runs; it is assigned before the probe post, so it stays set even when
	 * connect returns false, and sendKey and getRemoteAddress dereference it.
	 */
	private URL url;
	
	@Override
	public SocketAddress getRemoteAddress() {
		// InetAddresses.forString parses an IP literal without a DNS lookup; the host comes from
		// getHostAddress in connect, so it is always a literal.
		return new InetSocketAddress(
			com.google.common.net.InetAddresses.forString(this.url.getHost()),
			4004
		);
	}
	
	@Override
	public TvVendor getType() {
		return TvVendor.BAIDUYING;
	}
	
	@Override
	public boolean connect(final InetAddress address, final int port) {
		// The port argument is ignored; the URL always uses 4004.
		if (address != null) {
			Log.d("connect", "-----connect 百度影棒  "+ address);
			final String urlString = String.format(
				"http://%s:%d/AVTransport",
				address.getHostAddress(),
				4004
			);
			try {
				this.url = new URL(urlString);
				try {
					// The probe sends only an "up" event, with a 3000 ms connect timeout against
					// 1000 ms for key presses.
					return postKeyEvent(
						(HttpURLConnection) this.url.openConnection(),
						buildSoapBody("DPAD_UP", "up"),
						3000/*connectionTimeout*/
					);
				} catch (final IOException e) {
					return false;
				}
			} catch (final MalformedURLException e) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public void close() { }
	
	@Override
	public boolean isConnected() {
		return true;
	}
	
	@Override
	public boolean sendKey(final int keyCode) {
		final String keyEventName;
		// Keys outside this table map to an empty name and a request is still posted with an empty
		// keyCode element; getKeySupport reports NO for those keys.
		switch (keyCode) {
			case android.view.KeyEvent.KEYCODE_HOME                :
				keyEventName="WASU_HOME";
				break;
				
			case android.view.KeyEvent.KEYCODE_BACK                :
				keyEventName="BACK";
				break;
				
			case android.view.KeyEvent.KEYCODE_DPAD_LEFT           :
				keyEventName="DPAD_LEFT";
				break;
				
			case android.view.KeyEvent.KEYCODE_DPAD_RIGHT          :
				keyEventName="DPAD_RIGHT";
				break;
				
			case android.view.KeyEvent.KEYCODE_DPAD_UP             :
				keyEventName="DPAD_UP";
				break;
				
			case android.view.KeyEvent.KEYCODE_DPAD_DOWN           :
				keyEventName="DPAD_DOWN";
				break;
		
			// DPAD_CENTER and ENTER both send the DPAD_CENTER name.
			case android.view.KeyEvent.KEYCODE_DPAD_CENTER         : // falls through
			case android.view.KeyEvent.KEYCODE_ENTER               :
				keyEventName="DPAD_CENTER";
				break;
				
			case android.view.KeyEvent.KEYCODE_VOLUME_UP           :
				keyEventName="VOLUME_UP";
				break;
			case android.view.KeyEvent.KEYCODE_VOLUME_DOWN         :
				keyEventName="VOLUME_DOWN";
				break;
			case android.view.KeyEvent.KEYCODE_POWER               :
				keyEventName="POWER";
				break;
			case android.view.KeyEvent.KEYCODE_MENU                :
				keyEventName="SETTINGS";
				break;
			default:
				keyEventName="";
				break;
		}
		try {
			final HttpURLConnection connection;
			connection=(HttpURLConnection) this.url.openConnection();
			// If the "down" post fails, no "up" is sent and the method returns false.
			if (postKeyEvent(connection, buildSoapBody(keyEventName, "down"), 1000 /*connectionTimeout*/)) {
				// Send the matching key release, up to three attempts
				int retryVal = 0;
				// At most three "up" posts: if the first two fail and the third succeeds, the loop
				// breaks with retryVal at 2; if all three fail it ends at 3 and the method still
				// returns true.
				while (retryVal<3) {
					if(postKeyEvent(
						(HttpURLConnection) this.url.openConnection(),
						buildSoapBody(keyEventName, "up"),
			            1000 /*connectionTimeout*/
					)){
						break;
					}
					retryVal++;
				}
			} else {
				return false;
			}
		} catch (final IOException e)  {
			return false;
		}
		// Returns true even when the release failed.
		return true;
	}
	
	/**
	 * Returns true only when the request is written and answered with exactly 200, so a 204 also
	 * yields false; any exception returns false, and finally disconnects the connection on every
	 * path.
	 */
	private static boolean postKeyEvent(final HttpURLConnection connection, final String soapBody, final int connectionTimeout) {
		try {
			Log.d("LeTv", "connect baidu----: ");
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(connectionTimeout);
			connection.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body is sent chunked
			// without a Content-Length.
			connection.setChunkedStreamingMode(0);
			connection.setRequestProperty("SOAPACTION", "urn:schemas-upnp-org:service:AVTransport:1#KeyEvent");
			connection.setRequestProperty("Content-type",  "text/xml;charset=\"utf-8\"");
			connection.setRequestProperty("Connection", "close");
			final OutputStream out;
			out = connection.getOutputStream();
			final BufferedWriter writer;
			writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.write(soapBody);
			writer.flush();
			writer.close();
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (final Exception e) {
			return false;
		} finally {
			connection.disconnect();
		}
	}
	
	/**
	 * Fills keyCode with the key name and keyAction with the event; for ("DPAD_UP", "up") the body
	 * holds <keyCode>DPAD_UP</keyCode> and <keyAction>up</keyAction>.
	 */
	private static String buildSoapBody(final String keyEventName, final String event) {
		return String.format(
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
			"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
			"   <s:Body>\n" +
					"      <u:KeyEvent xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n" +
					"         <keyCode>%s</keyCode>\n" +
					"         <keyAction>%s</keyAction>\n" +
					"      </u:KeyEvent>\n" +
					"   </s:Body>\n" +
			"</s:Envelope>\n",
			keyEventName,
			event
		);
	}
	
	@Override
	public SupportLevel getKeySupport(final int keyCode) {
		// Keep this list in step with the switch in sendKey; every other key reports NO.
		switch (keyCode) {
			case android.view.KeyEvent.KEYCODE_HOME                : // falls through
			case android.view.KeyEvent.KEYCODE_BACK                : // falls through
			case android.view.KeyEvent.KEYCODE_DPAD_LEFT           : // falls through
			case android.view.KeyEvent.KEYCODE_DPAD_RIGHT          : // falls through
			case android.view.KeyEvent.KEYCODE_DPAD_UP             : // falls through
			case android.view.KeyEvent.KEYCODE_DPAD_DOWN           : // falls through
			case android.view.KeyEvent.KEYCODE_DPAD_CENTER         : // falls through
			case android.view.KeyEvent.KEYCODE_ENTER               : // falls through
			case android.view.KeyEvent.KEYCODE_VOLUME_UP           : // falls through
			case android.view.KeyEvent.KEYCODE_VOLUME_DOWN         : // falls through
			case android.view.KeyEvent.KEYCODE_POWER               : // falls through
			case android.view.KeyEvent.KEYCODE_MENU                :
				return SupportLevel.YES;
		}
		return SupportLevel.NO;
	}
}
