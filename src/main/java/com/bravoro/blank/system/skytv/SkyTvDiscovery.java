/*
 * Turns device-connected events from DeviceManager into DeviceFoundListener reports. The listener
 * built in the constructor resolves the device's address and picks a display name by device type.
 * It forwards both with port 0 and the SKYTV vendor tag. The constructor only builds the listener,
 * stores the callback and fetches the DeviceManager singleton; it registers nothing itself.
 */
package com.bravoro.blank.system.skytv;

import com.velraria.connect.Device;
import com.velraria.connect.DeviceManager;
import com.bravoro.blank.system.DeviceFoundListener;
import com.bravoro.blank.system.util.TvVendor;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class SkyTvDiscovery {
    DeviceFoundListener callback;
    public DeviceManager manager;
    public DeviceManager.DeviceConnectListener listener;

    public SkyTvDiscovery(DeviceFoundListener callback) {
        // callback is read when an event arrives, not here, so assigning it after the listener is
        // built is enough.
        this.listener = new DeviceManager.DeviceConnectListener() {
            @Override
            public void onConnected(Device device) {

                if (SkyTvDiscovery.this.callback != null) {
                    try {
                        // getByName may do a DNS lookup for a host name; an UnknownHostException
                        // is swallowed below, so that device is never reported.
                        InetAddress address = InetAddress.getByName(device.getAddress());
                        String name = null;
                        // Types other than 0, 1 and 2 leave name null, and the device is still
                        // reported.
                        switch (device.type) {
                            case 0:
                                name = device.info.name;
                                break;
                            case 1:
                                name = device.legacyDevice.name;
                                break;
                            case 2:
                                name = device.tvDevice.name;
                                break;
                            default:
                                break;
                        }
                        SkyTvDiscovery.this.callback.onDeviceFound(address, 0, name, TvVendor.SKYTV, device);
                    } catch (UnknownHostException e) {
                    }
                }

            }
        };
        this.callback = callback;
        this.manager = DeviceManager.getInstance();
    }
}
