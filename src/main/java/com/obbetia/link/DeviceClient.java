package com.obbetia.link;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.obbetia.discovery.result.ConnectResult;
import com.obbetia.core.session.DeviceFoundListener;
import com.obbetia.core.session.DeviceInfo;

public abstract class DeviceClient implements AliveService.AliveOwner, Runnable {
	public interface DeviceCallback {
	}

	public AliveService aliveService ;

	public static final class ProviderInfo {
		public String spDesc;
		public String spName;
		public int version;

		public String toString() {
			JSONObject json = new JSONObject();

			try {
				json.put("spDesc", spDesc);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				json.put("spName", spName);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				json.put("version", version);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}

	protected DeviceCallback callback = null; // 回调接口
	
	public DeviceFoundListener channel = null;
	public InetAddress address = null;
    public long timeoutMs = 0;
    
	protected HashMap<String, ProviderInfo> providers = new HashMap<String, ProviderInfo>();
	protected List<String> names = new ArrayList<String>();
	protected HashMap<String, BaseService> services = new HashMap<String, BaseService>();
	
	public Thread worker = null;

	public final void registerService(BaseService service) {
		services.put(service.serviceName, service);
	}
	
	public DeviceClient() {
		callback = null;
		running = false;
		
		aliveService = new AliveService(this);
	}
	
	@Override
	public void run() {
			onConnectAttempt(timeoutMs, channel, address);
	}

	public boolean running;

	protected final void reset() {
		providers.clear();
		names.clear();
	}

	public void onConnectAttempt(long timeoutMs, DeviceFoundListener finder, InetAddress address) {
	}
	
	public final ConnectResult connect(DeviceInfo deviceInfo, long timeout, String appName) {
		ProviderInfo info = deviceInfo.raw;
		if (info == null) 
			return ConnectResult.FAILED;
		
		// every registered service has to connect before the alive service is tried
		Collection<BaseService> tmp = services.values();
		ConnectResult result;
		for (Iterator<BaseService> iter = tmp.iterator(); iter.hasNext(); ) {
            result = tryService(info, iter.next(), timeout, appName);
            if (result != ConnectResult.CONNECTED) {
                return result;
            }
        }
		
		result = tryService(info, aliveService, timeout, appName);
		
		return result;  
	}
	
	protected abstract ConnectResult tryService(ProviderInfo deviceInfo, BaseService service, long timeout, String appName);
	
	public final boolean stop() {
	    Collection<BaseService> tmp = services.values();
		for (Iterator<BaseService> iter = tmp.iterator(); iter.hasNext(); ) {
			(iter.next()).disconnect();
		}

		aliveService.disconnect();
		return true;
	}
	
}
