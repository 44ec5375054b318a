/*
 * Keeps the device list shown to the user, with a placeholder entry of brand -2 kept at the end to
 * stand for searching for more devices. EventBus discovery events add or update entries, and a
 * device that goes offline is removed through TvDevice.StateChanged. A non-null network state
 * resets the list to the placeholder alone. Methods that touch the list are synchronized on the
 * manager.
 */
package com.bravoro.hexlink.device;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.blanksystem.HexlinkController;
import com.bravoro.hexlink.device.message.BlankSystemAvailableMessage;
import com.bravoro.hexlink.device.message.DevicesChangedMessage;
import com.bravoro.hexlink.device.message.SbrcDeviceFoundMessage;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.receiver.NetworkStateHolder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceManager {

    private final ArrayList<TvDevice> devices = new ArrayList<TvDevice>();
    /**
     * Label for the placeholder entry, read once from the application resources when the manager
     * is built.
     */
    private final String foundMoreText = HexlinkApplication.getInstance().getString(R.string.device_list_click_found_more);

    /**
     * Puts the placeholder in the list first, then subscribes to EventBus; the isRegistered check
     * keeps the same object from being registered twice.
     */
    public DeviceManager() {
        // 添加默认设备
        resetDevices();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private synchronized void resetDevices() {
        devices.clear();

        // 插入一个特殊设备叫做“发现更多设备”，供搜索用
        final TvDevice findMore = new TvDevice(
                InetSocketAddress.createUnresolved("127.0.0.1", 8080));
        // Brand -2 marks the placeholder: applyBrandIcons gives it the refresh icons, and
        // getAddresses and getOnlyDevice skip it by this value.
        findMore.brand = -2;
        findMore.applyBrandIcons();
        findMore.setName(foundMoreText);
        devices.add(findMore);
    }

    public final synchronized void refresh() {
        // Rebuilds the list from scratch: only the controller's connected device, if there is one,
        // is put back ahead of the placeholder.
        resetDevices();

        final TvDevice tvDevice = HexlinkController.getInstance().getConnectedDevice();
        if (tvDevice != null) {
            this.addDevice(tvDevice);
        }

        EventBus.getDefault().post(new DevicesChangedMessage());
    }

    /**
     * Returns the backing list itself, so callers see later changes, and anything they change
     * alters this manager's list.
     */
    public final synchronized ArrayList<TvDevice> getDevices() {
        return devices;
    }

    public final synchronized ArrayList<InetAddress> getAddresses() {
        final ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();
        for (final TvDevice device : devices) {
            if (device.brand != -2) {
                addresses.add(device.address.getAddress());
            }
        }
        return addresses;
    }

    public final synchronized TvDevice getOnlyDevice() {
        // Two entries means the placeholder plus exactly one real device; with no real device or
        // with several, the result is null.
        if (devices.size() == 2) {
            for (final TvDevice device : devices) {
                if (device.brand != -2) {
                    return device;
                }
            }
        }
        return null;
    }

    private synchronized void addDevice(final TvDevice device) {
        if (device == null) {
            Logger.error("try to add a null device into list!");
            return;
        }
        // Inserting at size()-1 keeps the placeholder last; an empty list would give index -1, so
        // the list must hold at least the placeholder.
        devices.add(devices.size() - 1, device);
        EventBus.getDefault().post(new DevicesChangedMessage());
    }

    /**
     * Matches on host address only, so the port is ignored; the first equal InetAddress wins, and
     * a null entry ends the search.
     */
    public final synchronized TvDevice findDevice(final InetSocketAddress address) {
        if (address != null) {
            for (final TvDevice device : this.devices) {
                if (device == null) {
                    break;
                }
                if (device.address != null && device.address.getAddress() != null
                        && device.address.getAddress().equals(address.getAddress())) {
                    return device;
                }
            }
        }
        return null;
    }

    private synchronized void removeDevice(final TvDevice device) {
        devices.remove(device);
    }

    @Subscribe
    public synchronized void onEvent(final BlankSystemAvailableMessage msg) {
        TvDevice device = this.findDevice(msg.address);
        if (device == null) {
            device = new TvDevice(msg.address);
            device.setBlankSystem(true);
            device.setName(msg.tvName);
            addDevice(device);
        } else {
            device.setBlankSystem(true);
        }

        new StringBuilder("find a blank system device:").append(device).append(" msg:").append(msg);
    }

    @Subscribe
    public synchronized void onEvent(final SbrcDeviceFoundMessage msg) {
        // A new device is added before its fields are filled, so listeners of the
        // DevicesChangedMessage from addDevice may see it without a name or metadata.
        TvDevice device = this.findDevice(msg.address);
        if (device == null) {
            device = new TvDevice(msg.address);
            this.addDevice(device);
        }
        device.address = msg.address;
        device.setName(msg.name);
        device.setConnected(true);
        device.setServerMetadata(msg.metadata);

        new StringBuilder("find a sbrc device:").append(device).append(" name:").append(msg.name);
    }

    @Subscribe
    public void onEvent(final NetworkStateHolder networkStateMessage) {
        // Any non-null state drops every device but the placeholder, and no DevicesChangedMessage
        // is posted here.
        if (networkStateMessage.state != null) {
            resetDevices();
        }
    }

    @Subscribe
    public void onEvent(TvDevice.StateChanged event) {
        // TvDevice posts StateChanged only when both its connected and blank-system flags are
        // clear, so this removes devices that have gone offline.
        removeDevice(event.device);
    }
}
