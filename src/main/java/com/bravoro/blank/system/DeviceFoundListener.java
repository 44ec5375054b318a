/*
 * Callback for a found TV: address, port, optional name, vendor and probe data.
 */
package com.bravoro.blank.system;

import com.bravoro.blank.system.util.TvVendor;

import java.net.InetAddress;

public interface DeviceFoundListener {
    void onDeviceFound(InetAddress addr, int port, String name, TvVendor info, Object probeData);
}
