package com.bravoro.blank.system;

import com.google.common.util.concurrent.FutureCallback;
import com.bravoro.blank.system.discovery.DeviceProbe;

public final class DeviceNameCallback implements FutureCallback {
    final BlankSystem owner;
    final DeviceProbe.ProbeResult probeResult;

    public DeviceNameCallback(BlankSystem owner, DeviceProbe.ProbeResult probeResult) {
        this.owner = owner;
        this.probeResult = probeResult;
    }
    
    @Override
    public void onSuccess(Object o) {
        // putIfAbsent keeps an existing name, such as one set by onDeviceFound. The value must be
        // a non-null String; ConcurrentHashMap rejects null.
        owner.deviceNames.putIfAbsent(this.probeResult.address, (String)o);
    }

    @Override
    public void onFailure(Throwable t) {}
}
