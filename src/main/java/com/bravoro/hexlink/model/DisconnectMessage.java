/*
 * Carries a disconnect reason; toString returns a fixed label followed by the reason's string
 * form.
 */
package com.bravoro.hexlink.model;

import bravoro.sbrc.DisconnectReason;

public class DisconnectMessage {
    final DisconnectReason reason;
    public DisconnectMessage(final DisconnectReason reason) {
        this.reason = reason;
    }
    
    @Override
    public String toString() {
        return "SbrcOnDisconnectMessage:" + reason;
    }
}
