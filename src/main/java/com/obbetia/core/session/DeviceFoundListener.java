/*
 * Callback that receives a DeviceInfo through onFound.
 */
package com.obbetia.core.session;

public interface DeviceFoundListener {
    void onFound(DeviceInfo tv);
}
