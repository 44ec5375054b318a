/*
 * Describes one device found on the network: its address, name, brand, icon resources, and whether
 * it is reachable by connection or as a blank system. The setters keep related state in step.
 * setName posts DeviceFoundMessage, and setServerMetadata copies the brand and refreshes the
 * icons. Clearing both reachability flags marks the device disconnected and posts StateChanged.
 */
package com.bravoro.hexlink.device;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.device.message.DeviceFoundMessage;

import bravoro.sbrc.client.ServerMetadata;

import java.net.InetSocketAddress;

import org.greenrobot.eventbus.EventBus;

public final class TvDevice {
    public boolean connected = false;
    public boolean selected = false;
    public boolean blankSystem = false;
    public ServerMetadata serverMetadata = null;
    public InetSocketAddress address;
    public String name = "";
    public short brand = 0;
    public int iconWhiteRes = R.drawable.device_tv_unknow_white;
    public int iconRes = R.drawable.device_tv_unknow;
    public int state = TvConnectionState.DISCONNECTED;

    public TvDevice(InetSocketAddress address) {
        this.address = address;
    }

    /**
     * Falls back to channel 1 without metadata; the 0xFF mask keeps the low 8 bits, so a stored -1
     * reads as 255.
     */
    public final int getChannel() {
        return serverMetadata == null ? 1 : serverMetadata.channel & 0xFF;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
        updateState();
    }

    public final void setBlankSystem(boolean blankSystem) {
        this.blankSystem = blankSystem;
        updateState();
    }

    /**
     * The device is online while either flag is set. Only the drop to offline acts, by setting
     * DISCONNECTED and posting StateChanged, which DeviceManager answers by removing the device;
     * going online leaves state as it was.
     */
    private boolean updateState() {
        final boolean online = blankSystem || connected;
        if (!online) {
            this.state = TvConnectionState.DISCONNECTED;
            EventBus.getDefault().post(new StateChanged(this));
        }
        return online;
    }

    public final void setServerMetadata(final ServerMetadata serverMetadata) {
        // A null argument is ignored, keeping any earlier metadata, brand and icons.
        if (serverMetadata != null) {
            this.serverMetadata = serverMetadata;
            this.brand = serverMetadata.brand;
            applyBrandIcons();
        }
    }

    /**
     * Picks the normal and white icon pair for the brand code; -2 is the list placeholder, and any
     * unlisted code, including the initial 0, gets the unknown-device icons.
     */
    final void applyBrandIcons() {
        switch (this.brand) {
            case -2:
                iconWhiteRes = R.drawable.device_refresh;
                iconRes = R.drawable.device_refresh;
                break;
            case 304:
                iconWhiteRes = R.drawable.device_tv_tcl_white;
                iconRes = R.drawable.device_tv_tcl;
                break;
            case 2:
                iconWhiteRes = R.drawable.device_tv_obbetia_white;
                iconRes = R.drawable.device_tv_obbetia;
                break;
            case 6:
                iconWhiteRes = R.drawable.device_box_tmall_white;
                iconRes = R.drawable.device_box_tmall;
                break;
            case 7:
                iconWhiteRes = R.drawable.device_box_mi_white;
                iconRes = R.drawable.device_box_mi;
                break;
            default:
                iconWhiteRes = R.drawable.device_tv_unknow_white;
                iconRes = R.drawable.device_tv_unknow;
        }
    }

    public final void setName(final String name) {
        this.name = name;
        // Posts on every call, even when the name is unchanged.
        EventBus.getDefault().post(new DeviceFoundMessage(address, name));
    }

    /**
     * Non-static inner class with a private constructor, so only TvDevice can create it.
     */
    public class StateChanged {
        public final TvDevice device;

        private StateChanged(TvDevice device) {
            this.device = device;
        }
    }

    @Override
    public final String toString() {
        // The identity hash tells apart separate objects that share an address and name.
        return String.format("TvDevice:%1$s, name=%2$s, id=%3$s", address, name, System.identityHashCode(this));
    }
}
