/*
 * Handles the result of a BlankSystem connection attempt for one TvDevice. Either outcome records
 * a DiagnosticMessage in BlankSystemClient.lastConnectionInfo and sets the device's blank-system
 * flag. Success also posts SbrcOnConnectMessage and may load the app list.
 */
package com.bravoro.hexlink.blanksystem;

import com.google.common.util.concurrent.FutureCallback;
import com.bravoro.hexlink.device.TvDevice;
import com.bravoro.hexlink.device.message.SbrcOnConnectMessage;
import com.bravoro.hexlink.support.feedback.DiagnosticMessage;

import org.greenrobot.eventbus.EventBus;

final class ConnectCallback implements FutureCallback<Object> {
    ConnectCallback(BlankSystemClient client, TvDevice device) {
        super();
        this.client = client;
        this.device = device;
    }

    @Override  // com.google.common.util.concurrent.FutureCallback
    public final void onSuccess(Object result) {
        BlankSystemClient.lastConnectionInfo = new DiagnosticMessage("connect BlankSystem onSuccess:" + this.device.address + " Type:" + this.client.getDevices());
        this.device.setBlankSystem(true);
        EventBus.getDefault().post(new SbrcOnConnectMessage(this.device.address));
        // Short-circuit: loadDevices runs only when the device is not marked connected, and a
        // retry is scheduled only when it returns false because listing is unsupported.
        if(!this.device.connected && !this.client.loadDevices()) {
            // Try loading once more after a short delay
            HexlinkController.postBackgroundDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The flag is checked again 2000 ms later, so a device that connected in the
                    // meantime skips the retry.
                    if(!device.connected) {
                        client.loadDevices();
                    }
                }
            }, 2000L);
        }
    }

    @Override  // com.google.common.util.concurrent.FutureCallback
    public final void onFailure(Throwable error) {
        BlankSystemClient.lastConnectionInfo = new DiagnosticMessage("connect BlankSystem onFailure:" + this.device.address);
        // No message is posted on failure, only the flag and the diagnostic change.
        this.device.setBlankSystem(false);
    }


    final BlankSystemClient client;
    final TvDevice device;
}
