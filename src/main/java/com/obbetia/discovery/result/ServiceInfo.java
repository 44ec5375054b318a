/*
 * Describes a discovered service, holding its provider, name, version and a list of service names,
 * and serialises them as a JSON object string.
 */
package com.obbetia.discovery.result;

import java.util.ArrayList;
import java.util.List;

import com.obbetia.discovery.address.ProviderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务信息的表示
 */
public final class ServiceInfo {

	public ProviderInfo provider;
	public String name;
	public String version;
	public List<String> serviceNames = new ArrayList<String>();

	public String ip;
	private String type;

	@SuppressWarnings("unused")
	private ServiceInfo() {
	}

	/**
	 * The provider must be non-null, since its description is read here; the ip field is taken
	 * from that description, while the ip argument is stored as type.
	 */
	public ServiceInfo(String name, String version, String serviceNames, String ip, ProviderInfo point) {
		this.provider = point;
		this.name = name;
		this.version = version;
		this.parseServiceNames(serviceNames);
		this.ip = this.provider.description;
		this.type = ip;
	}

	public final String toString() {
		JSONObject jo = new JSONObject();

		try {
			// The provider is nested as its JSON text, so point holds a string rather than an
			// object.
			jo.put("point", this.provider.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jo.put("name", this.name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jo.put("version", this.version);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jo.put("servicesName", this.serviceNames);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jo.put("ip", this.ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jo.put("type", this.type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();

	}
	
	/**
	 * 分割字符串
	 */
	private void parseServiceNames(String nameString) {
		// A null string leaves the list empty. Otherwise each comma-separated piece is added
		// untrimmed, so "a,,b" yields a, an empty name and b.
		if (nameString != null) {
			final String[] array = nameString.split(",");
			for (int i = 0; i < array.length; i++) {
				this.serviceNames.add(array[i]);
			}
		}
	}
}
