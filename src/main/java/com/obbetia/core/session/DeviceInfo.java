/*
 * Wraps a discovered provider record, splitting its spName into name, group and mac. toString
 * serializes the raw record as JSON under a "point" key.
 */
package com.obbetia.core.session;

import com.obbetia.link.DeviceClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
	public String name;
	public DeviceClient.ProviderInfo raw;
	public String group;
	private String mac;

    public DeviceInfo(DeviceClient.ProviderInfo tv) {
        this.raw = tv;
        String group = tv.spName;
        System.out.println("tv name: " + group);
        // the name is either plain or "group|mac|name"
        String[] group2 = group.split("\\|");
        // Example: "living|aa:bb|TV" gives group "living", mac "aa:bb" and name "TV", while plain
        // "TV" sets only name. Empty pieces leave their field null, and any other piece count,
        // such as "a|b", leaves all three unset.
        if (group2.length == 1) {
            this.name = group2[0];
        }
        if (group2.length == 3) {
            if (!group2[0].equals("")) {
                this.group = group2[0];
            }
            if (!group2[1].equals("")) {
                this.mac = group2[1];
            }
            if (!group2[2].equals("")) {
                this.name = group2[2];
            }
        }
    }

	@Override
	public final String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("point", this.raw.toString());
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
