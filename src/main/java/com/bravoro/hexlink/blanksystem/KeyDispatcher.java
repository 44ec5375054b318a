package com.bravoro.hexlink.blanksystem;

/**
 * Passes key codes that the TV helper relays (SBRC blank-system command 0) on to its listener,
 * which sends them over the blank system.
 */
public final class KeyDispatcher {
    Callback listener;

    public final void send(int keyCode) {
        if (listener != null) {
            listener.sendKey(keyCode);
        }
    }

    interface Callback {
        void sendKey(int keyCode);
    }
}
