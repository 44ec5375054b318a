/*
 * Abstract discovery client that runs handleRequest on its own thread and opens one
 * ConnectionHandler session per service name of a chosen provider. connect first tears down every
 * existing session's transport, then creates, registers and connects each new session in order
 * through the subclass's connectSession. Notifications from all sessions pass through a private
 * relay to whichever listener is set at that moment. The services, addresses and sessions maps are
 * shared with subclasses.
 */
package com.obbetia.discovery;

import com.obbetia.discovery.address.ProviderInfo;
import com.obbetia.discovery.result.ConnectResult;
import com.obbetia.discovery.result.ServiceInfo;
import com.obbetia.discovery.result.ServiceInfoCallback;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseClient implements Runnable {
	public interface Hook {
	}

	public long timeout;
	public boolean ready;
	public NotifyListener listener;
	protected HashMap<String, ProviderInfo> services;
	protected List<String> addresses;
	protected Hook hook;
	protected HashMap<String, ConnectionHandler> sessions;
	public ServiceInfoCallback request;
	public InetAddress address;
	public Thread thread;
	private String token;
	private NotifyListener relay;

	public BaseClient() {
		request = null;
		address = null;
		timeout = 0;
		thread = null;
		hook = null;
		token = "";
		ready = false;
		// The relay reads listener at each notification, so replacing listener later also
		// redirects sessions that are already connected.
		relay = new NotifyListener() {
			@Override
			public final void onNotify(String prefix, String notifyCommand, String s) {
				if(listener != null) { listener.onNotify(prefix, notifyCommand, s); }
			}
		};
		services = new HashMap<String, ProviderInfo>();
		addresses = new ArrayList<String>();
		sessions = new HashMap<String, ConnectionHandler>();
	}

	public abstract void handleRequest(long timeout, ServiceInfoCallback info);

	protected abstract ConnectResult connectSession(ProviderInfo provider, ConnectionHandler handler,
													   long timeout, String sessionToken, String token);

	/**
	 * Uses the timeout and request fields as they are when the thread starts, so set both before
	 * starting it.
	 */
	@Override
	public void run() {
		handleRequest(timeout, request);
	}

	/**
	 * Empties services and addresses only; the sessions map is left as it is.
	 */
	protected final void clearState() {
		services.clear();
		addresses.clear();
	}

	/**
	 * Example: with service names [a, b], a is stored under its key and connected first. If a
	 * returns anything but CONNECTED, that result is returned and b is never created. An empty
	 * name list returns CONNECTED, and a null provider returns FAILED.
	 */
	public final ConnectResult connect(ServiceInfo info, long timeOut, String sessionToken) {
		disconnectAll();
		if(info.provider != null) {
			List<String> services = info.serviceNames;
			ProviderInfo provider = info.provider;

			for(int i = 0; i < services.size(); i++) {
				String service = services.get(i);
				ConnectionHandler session = new ConnectionHandler(service);
				sessions.put(session.key, session);
				session.setNotifyListener(relay);
				ConnectResult state = connectSession(provider, session, timeOut, sessionToken, token);
				if(state != ConnectResult.CONNECTED) {
					return state;
				}
			}

			return ConnectResult.CONNECTED;
		}

		return ConnectResult.FAILED;
	}

	protected void onReset() { }

	/**
	 * Disconnects and clears each session's transport but keeps the sessions in the map, then
	 * calls the onReset hook; the result is always true.
	 */
	public final boolean disconnectAll() {
		for(ConnectionHandler session : sessions.values()) {
			if(session.transport != null) {
				session.transport.disconnect();
				session.transport = null;
			}
		}
		onReset();
		return true;
	}

	public final ConnectionHandler getSession(String serviceName) {
		return sessions.get(serviceName);
	}
}
