package com.bravoro.hexlink.device;

/**
 * Connection states of a TvDevice (TvDevice.state).
 */
public final class TvConnectionState {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int INTERRUPTED = 3;
    public static final int BUSY = 4;
    public static final int SBRC_CONNECTED = 5;
    public static final int DISCONNECTING = 6;

    private TvConnectionState() {
    }
}
