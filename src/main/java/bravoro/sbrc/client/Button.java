/*
 * Pairs each remote-control button with the one-byte code sent for it and an Android key code.
 * SbrcClient.buttonPress sends only the byte, and of turns a received byte back into the constant,
 * so both directions rely on each byte code appearing once in this list.
 */
package bravoro.sbrc.client;

import android.view.KeyEvent;

public enum Button {
    kPower((byte)0x00, KeyEvent.KEYCODE_POWER),
    /**
     * kReboot shares KEYCODE_POWER with kPower, so only the byte code tells the two apart.
     */
    kReboot((byte)0x01, KeyEvent.KEYCODE_POWER),
    kVolumeDown((byte)0x02, KeyEvent.KEYCODE_VOLUME_DOWN),
    kVolumeUp((byte)0x03, KeyEvent.KEYCODE_VOLUME_UP),
    kHome((byte)0x04, KeyEvent.KEYCODE_HOME),
    kMenu((byte)0x05, KeyEvent.KEYCODE_MENU),
    kBack((byte)0x06, KeyEvent.KEYCODE_BACK),
    kUp((byte)0x07, KeyEvent.KEYCODE_DPAD_UP),
    kLeft((byte)0x08, KeyEvent.KEYCODE_DPAD_LEFT),
    kDown((byte)0x09, KeyEvent.KEYCODE_DPAD_DOWN),
    kRight((byte)0x0a, KeyEvent.KEYCODE_DPAD_RIGHT),
    kOk((byte)0x0b, KeyEvent.KEYCODE_DPAD_CENTER),
    kChannelDown((byte)0x0c, KeyEvent.KEYCODE_CHANNEL_DOWN),
    kChannelUp((byte)0x0d, KeyEvent.KEYCODE_CHANNEL_UP),
    kVideoSource((byte)0x0e, KeyEvent.KEYCODE_TV_INPUT),
    kVolumeMute((byte)0x0f, KeyEvent.KEYCODE_VOLUME_MUTE),
    
    /**
     * Codes 0x10 through 0x13 have no constant, so of returns null for them; the digits run from
     * 0x14 for k0 up to 0x1d for k9.
     */
    k0((byte)0x14, KeyEvent.KEYCODE_0),
    k1((byte)0x15, KeyEvent.KEYCODE_1),
    k2((byte)0x16, KeyEvent.KEYCODE_2),
    k3((byte)0x17, KeyEvent.KEYCODE_3),
    k4((byte)0x18, KeyEvent.KEYCODE_4),
    k5((byte)0x19, KeyEvent.KEYCODE_5),
    k6((byte)0x1a, KeyEvent.KEYCODE_6),
    k7((byte)0x1b, KeyEvent.KEYCODE_7),
    k8((byte)0x1c, KeyEvent.KEYCODE_8),
    k9((byte)0x1d, KeyEvent.KEYCODE_9),

    /**
     * Shares KEYCODE_VOLUME_MUTE with kVolumeMute but keeps its own byte code, 0x1e.
     */
    kShowVolume((byte)0x1e, KeyEvent.KEYCODE_VOLUME_MUTE);
    
    /**
     * Byte that SbrcClient.buttonPress puts on the wire; androidKeyCode is never sent.
     */
    public final byte value;
    public final int androidKeyCode;
    
    private Button(byte value, int androidKeyCode) {
        this.value = value;
        this.androidKeyCode = androidKeyCode;
    }

    /**
     * Reverse lookup of value. Any byte without a case, such as 0x10 or any negative byte, gives
     * null, so callers must check the result before using it.
     */
    public static Button of(byte v) {
        switch (v) {
            case 0x00: return kPower;
            case 0x01: return kReboot;
            case 0x02: return kVolumeDown;
            case 0x03: return kVolumeUp;
            case 0x04: return kHome;
            case 0x05: return kMenu;
            case 0x06: return kBack;
            case 0x07: return kUp;
            case 0x08: return kLeft;
            case 0x09: return kDown;
            case 0x0a: return kRight;
            case 0x0b: return kOk;
            case 0x0c: return kChannelDown;
            case 0x0d: return kChannelUp;
            case 0x0e: return kVideoSource;
            case 0x0f: return kVolumeMute;
            case 0x14: return k0;
            case 0x15: return k1;
            case 0x16: return k2;
            case 0x17: return k3;
            case 0x18: return k4;
            case 0x19: return k5;
            case 0x1a: return k6;
            case 0x1b: return k7;
            case 0x1c: return k8;
            case 0x1d: return k9;
            case 0x1e: return kShowVolume;
            default: return null;
        }
    }
}
