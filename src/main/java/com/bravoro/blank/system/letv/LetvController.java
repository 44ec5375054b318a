/*
 * Sends remote-control key presses to a LETV device, one JSON datagram per key over UDP port 9900.
 * connect only checks its arguments, opens a local DatagramSocket on an ephemeral port and stores
 * the target address. No packet is exchanged, so connect succeeds even when no device is there.
 * sendKey maps an Android keycode to an action name and sends it to that address, getKeySupport
 * mirrors the same mapping, and close releases the socket.
 */
package com.bravoro.blank.system.letv;

import android.util.Log;
import android.view.KeyEvent;

import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.util.TvVendor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class LetvController extends BlankPeer {

    /**
     * Set by connect and cleared by close; sendKey and getRemoteAddress read it.
     */
    private InetAddress address;
    private DatagramSocket socket;

    @Override
    public final boolean connect(InetAddress address, int port) {
        // The port must be exactly 9900, because sendKey always sends there. For example,
        // connect(host, 9900) succeeds without touching the network, while connect(host, 5555)
        // returns false and leaves the fields as they were.
        if (address == null || port != 9900) {
            return false;
        }
        try {
            socket = new DatagramSocket();
            this.address = address;
            return true;
        } catch (Exception e) {
            Log.e("BlankSystem", "connect letv socket exception:" + e);
            return false;
        }
    }

    /**
     * Safe to call more than once. After this, socket is null, so sendKey must not run
     * until connect succeeds again.
     */
    @Override
    public final void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        address = null;
    }

    /**
     * Always true, even before connect or after close.
     */
    @Override
    public final boolean isConnected() {
        return true;
    }

    @Override
    public final boolean sendKey(int featureID) {
        // An unmapped keycode leaves this empty, and a packet with an empty action value is still
        // sent.
        String key = "";
        switch (featureID) {
            case KeyEvent.KEYCODE_SETTINGS:
                key = "settings";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                key = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                key = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                key = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                key = "right";
                break;
            case KeyEvent.KEYCODE_ENTER:
            // ENTER and DPAD_CENTER both send ok.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                key = "ok";
                break;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                key = "channel_up";
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                key = "channel_down";
                break;
            case KeyEvent.KEYCODE_HOME:
                key = "home";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                key = "volume_up";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                key = "volume_down";
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                key = "mute";
                break;
            case KeyEvent.KEYCODE_POWER:
                key = "power";
                break;
            case KeyEvent.KEYCODE_MENU:
                key = "menu";
                break;
            case KeyEvent.KEYCODE_BACK:
                // BACK is sent under the action name return.
                key = "return";
                break;
            case KeyEvent.KEYCODE_0:
                key = "num_0";
                break;
            case KeyEvent.KEYCODE_1:
                key = "num_1";
                break;
            case KeyEvent.KEYCODE_2:
                key = "num_2";
                break;
            case KeyEvent.KEYCODE_3:
                key = "num_3";
                break;
            case KeyEvent.KEYCODE_4:
                key = "num_4";
                break;
            case KeyEvent.KEYCODE_5:
                key = "num_5";
                break;
            case KeyEvent.KEYCODE_6:
                key = "num_6";
                break;
            case KeyEvent.KEYCODE_7:
                key = "num_7";
                break;
            case KeyEvent.KEYCODE_8:
                key = "num_8";
                break;
            case KeyEvent.KEYCODE_9:
                key = "num_9";
                break;
        }
        // For KEYCODE_VOLUME_UP the payload is {"CONTROL_ACTION":"volume_up"}; getBytes uses the
        // platform default charset, and the action names are plain ASCII.
        byte[] data = String.format("{\"CONTROL_ACTION\":\"%s\"}", key).getBytes();
        DatagramPacket packet = new DatagramPacket(data, data.length, address, 9900);
        // UDP gives no reply or acknowledgement here, so true means only that the datagram was
        // handed to the socket.
        try {
            socket.send(packet);
            return true;
        } catch (IOException e) {
            // The exception is logged under the BlankSystem tag and not rethrown.
            Log.e("BlankSystem", "letv sendkey exception:" + e);
            return false;
        }
    }

    @Override
    public final TvVendor getType() {
        return TvVendor.LETV;
    }

    /**
     * After close, address is null, and InetSocketAddress then uses the wildcard address.
     */
    @Override
    public final SocketAddress getRemoteAddress() {
        return new InetSocketAddress(address, 9900);
    }

    /**
     * Keep this list in step with the switch in sendKey: every keycode with an action name
     * there reports YES, and anything else reports NO.
     */
    @Override
    public final SupportTypes.SupportLevel getKeySupport(int featureID) {
        // The YES list holds 26 keycodes: 16 named keys plus the digits 0 to 9.
        switch (featureID) {
            case KeyEvent.KEYCODE_SETTINGS:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                return SupportTypes.SupportLevel.YES;
            default:
                return SupportTypes.SupportLevel.NO;
        }
    }
}
