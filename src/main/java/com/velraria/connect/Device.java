/*
 * Wraps a discovered device from either transport, with its type fixed at construction: 1 for a
 * legacy session device and 2 for a TV service. Each constructor sets only the field that matches
 * its type. getAddress, getDeviceName and toString each switch on that type to choose which field
 * to read.
 */
package com.velraria.connect;

import com.obbetia.discovery.result.ServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class Device {

    public com.obbetia.core.session.DeviceInfo info;
    public DeviceType details;
    public com.obbetia.core.session.DeviceInfo legacyDevice;
    public ServiceInfo tvDevice;
    /**
     * Chooses which field the accessors read; the constructors set only 1 or 2.
     */
    public final int type;

    public Device(com.obbetia.core.session.DeviceInfo paramDeviceInfo) {
        type = 1;
        this.legacyDevice = paramDeviceInfo;
    }

    public Device(ServiceInfo paramDeviceInfo2) {
        type = 2;
        this.tvDevice = paramDeviceInfo2;
    }

    /**
     * Type 1 yields the legacy device's name field and type 2 the TV service's ip; a type with no
     * case returns null.
     */
    public final String getAddress() {
        String address = null;
        switch (type) {
            case 0:
                address = "";
                break;
            case 1:
                address = legacyDevice.name;
                break;
            case 2:
                address = tvDevice.ip;
                break;
            default:
                break;
        }
        return address;
    }

    /**
     * Only a TV device has a name, taken from its version field; type 1 gives an empty string.
     */
    public final String getDeviceName() {
        String name = null;
        switch (type) {
            case 0:
                name = "";
                break;
            case 1:
                name = "";
                break;
            case 2:
                name = tvDevice.version;
                break;
            default:
                break;
        }
        return name;
    }

    @Override
    public final String toString() {
        // Produces JSON such as {"type":2,"body":"..."}, where body is the matching field's own
        // toString, or empty when no case matches the type.
        JSONObject json = new JSONObject();
        try {
            json.put("type", this.type);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        String body = "";
        switch (this.type) {
            case 0:
                body = this.info.toString();
                break;
            case 3:
                body = this.details.toString();
                break;
            case 1:
                body = this.legacyDevice.toString();
                break;
            case 2:
                body = this.tvDevice.toString();
                break;
        }
        try {
            json.put("body", body);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return json.toString();
    }

    public enum DeviceType {
        DE_TITTLE, WIFI_TITTLE
    }
}
