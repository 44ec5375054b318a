/*
 * Lazily built singleton that owns one MulticastDiscovery client and four service handlers
 * registered with it, plus session state such as the current device and a list of pending device
 * names. The constructor builds the handlers, registers each with the discovery client and leaves
 * that client marked not running. ConnectionWorker later starts the client on a new thread held in
 * the client's own worker field.
 */
package com.obbetia.core.session;

import com.obbetia.link.CommandService;
import com.obbetia.link.DeviceClient;
import com.obbetia.link.InfoService;
import com.obbetia.link.MulticastDiscovery;
import com.obbetia.link.SkyInput;
import com.obbetia.link.SkySensor;

import java.util.ArrayList;
import java.util.logging.Logger;

public final class ConnectionManager {
	private static ConnectionManager instance = null;
    public static int STATE_RUNNING = 1;
    public static int STATE_IDLE = 0;
    public Thread thread;
    public Logger logger;
    private boolean running;
    private String deviceName;
    private int retryCount;
    public DeviceInfo currentDevice;
    private ArrayList<String> pendingDevices;
    CommandService connectHandler;
    public InfoService playHandler;
    SkyInput commandHandler;
    private SkySensor statusHandler;
    public MulticastDiscovery dispatcher;

    private ConnectionManager() {
		logger = Logger.getLogger(this.getClass().getSimpleName());
		deviceName = "unknow";
		retryCount = 0;
		dispatcher = new MulticastDiscovery();
		// Discovery is not started here; ConnectionWorker launches it on its own thread.
		dispatcher.running = false;
		// The alive service's retry limit is raised to 15 only when the discovery client already
		// has one; otherwise the step is skipped.
		if(dispatcher.aliveService != null) { dispatcher.aliveService.maxRetries = 15; }
		connectHandler = new CommandService();
		playHandler = new InfoService();
		commandHandler = new SkyInput();
		statusHandler = new SkySensor();
		dispatcher.registerService(connectHandler);
		dispatcher.registerService(commandHandler);
		dispatcher.registerService(playHandler);
		dispatcher.registerService(statusHandler);
		running = false;
		currentDevice = null;
		pendingDevices = new ArrayList<String>();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized ConnectionManager getInstance() {
		if(instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Each run creates and starts a fresh thread for the discovery client and overwrites its
	 * worker field, so running this twice starts two threads.
	 */
	public final class ConnectionWorker implements Runnable {
		@Override
		public final void run() {
			DeviceClient client = ConnectionManager.this.dispatcher;
			client.worker = new Thread(client);
			client.worker.start();
		}
	}
}
