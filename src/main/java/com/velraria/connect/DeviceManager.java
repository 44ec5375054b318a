/*
 * Coordinates a device connection over one of two transports, a legacy session and a TV session,
 * through one process-wide instance from getInstance. connect and connectTimeout first wait for
 * any pending teardown, then branch on the device's type. A legacy or TV device connects directly
 * and updates connected and currentDevice, while type 0 starts a background search whose result is
 * fed back through connect. Notifications from both transports reach dispatchEvent, which posts
 * them to the registered DeviceEventListener. Key, app-start and uninstall commands go through
 * execute, which picks the transport from the current device's type.
 */
package com.velraria.connect;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.common.util.concurrent.Uninterruptibles;
import com.obbetia.link.InfoService;
import com.obbetia.core.session.CommandTask;
import com.obbetia.core.session.ConnectionManager;
import com.obbetia.discovery.DiscoveryConstants;
import com.obbetia.discovery.NotifyListener;
import com.obbetia.discovery.result.CommandManager;
import com.obbetia.discovery.result.ConnectResult;
import com.obbetia.discovery.result.ServiceInfo;

import com.obbetia.framework.input.KeyCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;

public class DeviceManager {

	public interface DeviceEventListener {
		public void onEvent(String attr, String newValue);
	}
	
	public interface DeviceConnectListener {
		public void onConnected(Device result);
	}
	
	/**
	 * Assigned once under the class lock in getInstance; volatile so a thread that skips the lock
	 * still sees a fully built instance.
	 */
	private static volatile DeviceManager instance = null;
	
	private EmptyCallback legacyHandler;
	/**
	 * Forwards TV-session notifications, passing cmd as the attribute and param as the value; the
	 * type argument is ignored.
	 */
	private NotifyListener tvCallback = new NotifyListener() {

		@Override
		public void onNotify(String type, String cmd, String param) {			
			dispatchEvent(cmd, param);
		}		
	};
	
	/**
	 * Only attribute changes from the legacy link are forwarded; connect and disconnect notices do
	 * nothing.
	 */
	private InfoService.InfoListener wifiCallback = new InfoService.InfoListener() {
		@Override
		public final void onServiceDisconnected() {
		}

		@Override
		public final void onServiceConnected(String peerId) {
		}

		@Override
		public final void onAttrChanged(String attr, String value) {
			dispatchEvent(attr, value);
		}
	};

    public interface EmptyCallback {}

	/**
	 * Set together by connectTimeout: true and the device on a CONNECTED response, false and null
	 * otherwise; execute reads currentDevice to choose the transport.
	 */
	public boolean connected = false;
	public Device currentDevice;
	public DeviceEventListener callback;
	/** The last teardown started (DisconnectThread); a connect waits for it. */
	volatile Thread teardown;
	public final TvClientHolder tvHolder;
    public final ConnectionHolder connectorHolder;
       
    private Device pendingDevice;
    private Handler handler;
    
    private boolean connecting = false;
    private String deviceModel;
    private String prefix = "";
    private String suffix = "";
    
    /**
     * Registers both transport listeners so their notifications reach dispatchEvent. The
     * no-argument Handler binds to the Looper of the calling thread, so the first getInstance call
     * must come from a thread that has one, and events are delivered on that thread.
     */
    private DeviceManager() {
    	connected = false;
    	connecting = false;
    	
    	prefix = "";
    	suffix = "";    	
    	handler = new Handler();
    	tvHolder = new TvClientHolder();
    	connectorHolder = new ConnectionHolder();
    	
    	deviceModel = android.os.Build.MODEL;
    	
    	connectorHolder.manager.playHandler.setListener(wifiCallback);
    	tvHolder.tvClient.registry.listener = tvCallback;
    }
    
    public static DeviceManager getInstance() {
    	if (instance == null) {
    		synchronized(DeviceManager.class) {
    			if (instance == null) {
    				instance = new DeviceManager();
    			}
    		}
    	}
    	return instance;
    }
    
	public final void dispatchEvent(final String attr, final String newValue) {
		// aliveCheck notifications are dropped whether or not legacyHandler is set; any other
		// event is posted only when a callback is registered.
		if (attr.equals("aliveCheck")) {
			if (legacyHandler != null) {
				// alive checks are not forwarded
			}
		} else if (callback != null) {
			handler.post(new Runnable() {				
				public void run() {
					// callback is read again when the runnable runs, so clearing it after the post
					// stops delivery.
					DeviceEventListener listener = callback;
					if (listener != null) {
						listener.onEvent(attr, newValue);
					}
				}
			});
		}
	}

	/**
	 * Uses a 5000 ms timeout and this phone's model name; for a type 1 or 2 device the caller
	 * blocks until the transport answers.
	 */
	public final synchronized int connect(Device device) {
		return connectTimeout(device, 5000L, this.deviceModel);
	}

	/**
	 * Returns 0 when connected, 1 on FAILED, 2 on REFUSED, and -1 for type 0, whose outcome comes
	 * later, or for any other type or response. Because this and connect lock the same instance,
	 * only one connect runs at a time.
	 */
	public final synchronized int connectTimeout(final Device device, long timeout, String deviceModel) {
		int result = -1;
		boolean isSynchronized = true;
		// a teardown still running would cut the connection made here
		Thread before = teardown;
		if (before != null) {
			Uninterruptibles.joinUninterruptibly(before);
		}
	    
	    connecting = true;
	    pendingDevice = device;
	    Log.i("hq", "device.getType()=" + device.type);
     
	    switch(device.type) {
    	// Type 0 searches off the caller's thread. The TV registry is tried first and the legacy
    	// server only when that finds nothing. A found device re-enters connect, which waits until
    	// this call releases the lock. If neither search finds a device, nothing more happens.
    	case 0:
    		isSynchronized = false;
    		new Thread(new Runnable() {
    			public void run() {
    				Device result = null;
    				
    				ServiceInfo tvDevice = tvHolder.tvClient.registry.searchDevice();
    				if (tvDevice != null) {
    					result = new Device(tvDevice);
    				} else {
    					com.obbetia.core.session.DeviceInfo legacyDevice = connectorHolder.manager.dispatcher.discoverServer();
    					if (legacyDevice != null) {
    						result = new Device(legacyDevice);
    					}
    				}
    				if (result != null) {
    					connect(result);	
    				}
    			}
    		}).start();
    		break;
    	case 1:
    		com.obbetia.core.session.DeviceInfo legacyDevice = device.legacyDevice;
            ConnectionManager connectionManager = connectorHolder.manager;
            connectionManager.logger.log(Level.INFO, "connect");   
            ConnectResult responce = connectionManager.dispatcher.connect(legacyDevice, timeout, deviceModel);
            // The connection manager's own current device is recorded only on success, so a failed
            // attempt leaves its earlier value in place.
            if (responce == ConnectResult.CONNECTED) {
            	connectionManager.currentDevice = legacyDevice;            	
            }
            
            if (responce == ConnectResult.CONNECTED) {
    			this.currentDevice = device;
    			this.connected = true;
    		} else {
    			this.currentDevice = null;
    			this.connected = false;
    		}
    	    
            // Example: REFUSED gives 2; a response outside these three cases leaves result at -1.
            switch (responce) {
            case FAILED:
            	result = 1;
            	break;
            case CONNECTED:
            	result = 0;
            	break;
            case REFUSED:
            	result = 2;
            	break;            
            }
    		
    		break;
    	case 2:
    		ServiceInfo tvDevice = device.tvDevice;
    	    CommandManager tvClient = tvHolder.tvClient;
    	    
    	    ConnectResult response = tvClient.registry.connect(tvDevice, timeout, deviceModel);
    	    Log.i("hq", "skyConnectTV response=" + response);
    	    
    		if (response == ConnectResult.CONNECTED) {
    			// The TV client records the service only on success, as the legacy branch does.
    			tvClient.serviceInfo = tvDevice;
    		}
			Log.i("hq", "connecteDE1 responce=" + response);
    		
    		if (response == ConnectResult.CONNECTED) {
    			this.currentDevice = device;
    			this.connected = true;
    		} else {
    			this.currentDevice = null;
    			this.connected = false;
    		}
    		
    		switch (response) {
    		case CONNECTED:
    			result = 0;
    			break;
    		case FAILED:
    			result = 1;
    			break;
    		case REFUSED:
    			result = 2;
    			break;
    		}
    		Log.i("hq", "status=" + result);
    		break;
	    }
		Log.i("hq", "TvAdatation isSynchronized=" + isSynchronized);
	    
	    // pendingDevice is cleared only when the connect finished in this call; after starting a
	    // type 0 search it keeps the device passed in.
	    if (isSynchronized) {
	    	pendingDevice = null;
	    	Bundle localBundle = new Bundle();
	    	localBundle.putInt("status", result);	    	
	    	Log.i("hq", "TvAdatation handleInfo DEVICE_CONNECTED");
	    }
	    
	    connecting = false;
	    return result;	
	}

	public final void sendKey(KeyCodes.Key key) {
		// The command parameter is the key's enum constant name.
		execute(DiscoveryConstants.InputCommandType.SKY_COMMAND_INPUT_KEY_PRESS.name(), key.name());
	}

	/**
	 * Params are {"packageName","className"}.
	 */
	public final void startApp(String packageName, String className) {
		// Packs both names into a JSON string such as {"packageName":"a","className":"b"}; a
		// JSONException is only printed, and the command is still sent.
		JSONObject params = new JSONObject();
		try {
			params.put("packageName", packageName);
			params.put("className", className);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		execute(DiscoveryConstants.CommandType.SKY_COMMAND_START_APP.name(), params.toString());
	}

	public final void uninstallApp(String packageName) {
		execute(DiscoveryConstants.CommandType.SKY_COMMAND_UNINSTALL_APP.name(), packageName);
	}

	/**
	 * A legacy (type 1) device gets the command over its link services, any other over the
	 * TV session; both send from their own thread.
	 */
	private void execute(String command, String params) {
		// currentDevice is read once, so the type check and the send use the same device; with no
		// device set, commands go to the TV client.
		Device device = currentDevice;
		if (device != null && device.type == 1) {
			new Thread(new CommandTask(connectorHolder.manager, command, params)).start();
		} else {
			tvHolder.tvClient.executeCommand(command, params);
		}
	}
}
