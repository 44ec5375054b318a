/*
 * Keeps one process-wide manager that owns a discovery client and forwards named commands as JSON
 * messages over that client's "ServerService" session. executeCommand works out the message type
 * from which of three enum sets knows the command name, then sends it on a fresh background
 * thread. CommandWorker starts the client's own thread. The session must exist when the sending
 * thread runs, or the command is dropped.
 */
package com.obbetia.discovery.result;

import com.obbetia.discovery.BaseClient;
import com.obbetia.discovery.DiscoveryClient;
import com.obbetia.discovery.DiscoveryConstants;
import com.obbetia.discovery.JsonMessage;
import com.obbetia.discovery.result.ServiceInfo;
import com.obbetia.service.util.EnumHelper;

import java.util.ArrayList;
import java.util.logging.Logger;

public final class CommandManager {

	private static CommandManager instance = null;
	public DiscoveryClient registry;
	/**
	 * 同步
	 */
	public static int MODE_SYNC = 0;
	/**
	 * 异步
	 */
	public static int MODE_ASYNC = 1;
	
	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());
	private boolean connected;
	private ArrayList<String> pendingCommands;
	public ServiceInfo serviceInfo;
	public Thread workerThread;
	private int attempts = 0;

	private CommandManager() {
		this.registry = new DiscoveryClient();
		this.registry.ready = false;
		this.connected = false;
		this.serviceInfo = null;
		this.pendingCommands = new ArrayList<String>();

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the constructor is
	 * private, so this is the only way to get one.
	 */
	public static synchronized CommandManager getInstance() {
		if (CommandManager.instance == null) {
			CommandManager.instance = new CommandManager();
		}
		return CommandManager.instance;
	}

	/**
	 * Sends with empty session and mode strings.
	 */
	public final void executeCommand(final String command, final String params) {
		executeCommand(command, params, "", "");

	}

	public final void executeCommand(final String command, final String params,
			final String session, final String mode) {
		System.out.println("[executeCommand command = " + command + "][params=" + params + "][session=" + session + "][mode=" + mode + "]");
		// Each call starts its own thread, so the call returns at once and sends from separate
		// calls have no guaranteed order.
		new Thread(new Runnable() {
			public void run() {

				if (CommandManager.this.registry.getSession("ServerService") != null) {

					// The enums are tried in order: command, then input, then info. The first that
					// parses the name sets the message type, and a name none of them knows sends
					// nothing.
					if (EnumHelper.parseEnum(DiscoveryConstants.CommandType.class, command) != null) {
						JsonMessage jm = new JsonMessage();
						jm.put("type", "command");
						jm.put("cmd", command);
						jm.put("param", params);
						jm.put("session", session);
						jm.put("mode", mode);

						CommandManager.this.registry.getSession("ServerService").send(
								jm.toString().getBytes());
					} else if (EnumHelper.parseEnum(DiscoveryConstants.InputCommandType.class,
							command) != null) {
						JsonMessage jm = new JsonMessage();
						jm.put("type", "input");
						jm.put("cmd", command);
						jm.put("param", params);
						jm.put("session", session);
						jm.put("mode", mode);

						CommandManager.this.registry.getSession("ServerService").send(
								jm.toString().getBytes());
					} else if (EnumHelper.parseEnum(DiscoveryConstants.InfoType.class, command) != null) {
						JsonMessage jm = new JsonMessage();
						jm.put("type", "info");
						jm.put("cmd", command);
						jm.put("param", params);
						jm.put("session", session);
						jm.put("mode", mode);

						CommandManager.this.registry.getSession("ServerService").send(
								jm.toString().getBytes());

					}
				}
			}
		}).start();

	}
	
	/**
	 * Runs the registry client on a new thread and keeps that thread in the client's thread field.
	 */
	public final class CommandWorker implements Runnable {		
		public final void run() {
			BaseClient client = CommandManager.this.registry;
			client.thread = new Thread(client);
			client.thread.start();
		}
	}
	
}
