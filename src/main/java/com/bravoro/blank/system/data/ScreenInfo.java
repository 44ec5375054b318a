package com.bravoro.blank.system.data;

/**
 * The phone's screen as described to the TV: size in pixels, colour depth in bits, a mode from 0
 * to 3 and the phone's Bluetooth address.
 */
public final class ScreenInfo {
    public final int width;
    public final int height;
    public final byte depth;
    public final byte mode;
    public final String btAddress;

    public ScreenInfo(int width, int height, byte depth, byte mode, String btAddress) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.mode = mode;
        this.btAddress = btAddress;
    }
}
