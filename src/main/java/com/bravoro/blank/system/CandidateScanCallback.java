package com.bravoro.blank.system;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;
import com.bravoro.blank.system.discovery.DeviceProbe;

import java.net.InetAddress;
import java.util.List;

public final class CandidateScanCallback implements FutureCallback<List<InetAddress>> {
    final BlankSystem owner;
    
    public CandidateScanCallback(BlankSystem owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(List<InetAddress> addresses) {
        // Holds the pendingScans lock while adding so stopScan cannot clear or cancel the list
        // mid-update.
        synchronized (owner.pendingScans) {
            for (InetAddress address : addresses) {
                // Each address is probed in DISCOVERY mode, and its futures join pendingScans so
                // stopScan can cancel them.
                owner.scanAddress(address, DeviceProbe.ProbeMode.DISCOVERY, owner.pendingScans);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Failure is only logged; state and pending scans stay unchanged.
        Log.e("BlankSystem-Scan", "Failed to scan blank system", t);
    }
}
