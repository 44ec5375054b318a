/*
 * Drives a TV box through the DeviceManager singleton. connect opens a session for the Device
 * given at construction and installs an event listener. sendKey, uninstall and launchApp then
 * forward commands over that link. sendKey and getKeySupport share one table of integer key codes,
 * and getLaunchSupport grades a LaunchSpec by how much of it launchApp passes on. close detaches
 * the listener, hands disconnection to a separate thread and drops both link and info, after which
 * connect returns false and getRemoteAddress reports an unresolved placeholder.
 */
package com.bravoro.blank.system.skytv;

import android.text.TextUtils;
import android.util.Log;

import com.velraria.connect.Device;
import com.velraria.connect.DeviceManager;
import com.velraria.connect.DisconnectThread;
import com.bravoro.blank.system.BlankPeer;
import com.bravoro.blank.system.SupportTypes;
import com.bravoro.blank.system.SupportTypes.SupportLevel;
import com.bravoro.blank.system.util.LaunchSpec;
import com.bravoro.blank.system.util.TvVendor;
import com.google.common.net.InetAddresses;
import com.obbetia.framework.input.KeyCodes.Key;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkyTvClient extends BlankPeer {
    /**
     * Holds the shared DeviceManager once connect has run; it is null before connect and after
     * close, and sendKey, uninstall and launchApp all check for that before use.
     */
    private DeviceManager link;
    /**
     * The Device supplied at construction, read by connect and getRemoteAddress; close sets it to
     * null.
     */
    private Device info;

    public SkyTvClient(Device deviceInfo) {
        this.info = deviceInfo;
    }

    /**
     * Recomputed on each successful connect: reset to false, then set true only when the first two
     * characters of the device name parse to a number of at least 42.
     */
    private boolean volumeSupported;

    @Override
    public void close() {
        if (null != this.link) {
            // The callback is cleared first so no further events reach this peer, and the
            // disconnect is handed to a DisconnectThread rather than run inline.
            this.link.callback = null;
            new DisconnectThread(this.link).start();
            this.link = null;
        }
        this.info = null;
    }


    @Override
    public boolean connect(InetAddress address, int port) {
        boolean connectSuccess = false;
        if (null == this.info) {
            return false;
        }
        // Returns false at once after close, which clears info, so a closed peer cannot
        // reconnect.
        Log.d("connect", "-----connect 创维盒子  " + address);
        // link is stored before the attempt, so after a failed attempt it stays non-null and
        // isConnected then rests on the manager's connected flag.
        this.link = DeviceManager.getInstance();

        // Only a result of 0 is handled; any other value skips the whole block, so connect returns
        // false with no listener installed and the volume flag unchanged.
        switch (this.link.connectTimeout(this.info, 3000L, "HexLink")) {
            case 0:
                this.volumeSupported = false;
                String UpdateFirmView = this.info.getDeviceName();
                if (!TextUtils.isEmpty(UpdateFirmView)) {
                    try {
                        // the first two digits of the version tell whether volume can be queried
                        int UpdateFirmNum = Integer.parseInt(UpdateFirmView.substring(0, 2));
                        // A name starting "45" parses to 45 and sets the flag. A name starting
                        // with a letter throws NumberFormatException, and a one-character name
                        // throws from substring; both are caught below with the flag left false.
                        if (UpdateFirmNum >= 42) {
                            this.volumeSupported = true;
                        }
                    } catch (Exception e) {
                        Log.d("sky", "setIsSupportGetVolume exception:" + e.toString());
                    }
                }
                String displayName = null;
                // The display name comes from the sub-record that type selects (0, 1 or 2); any
                // other type leaves it null, and it is used only in the log line below.
                switch (this.info.type) {
                    case 0:
                        displayName = this.info.info.name;
                        break;
                    case 1:
                        displayName = this.info.legacyDevice.name;
                        break;
                    case 2:
                        displayName = this.info.tvDevice.name;
                        break;
                    default:
                        break;
                }
                Log.d("sky", "connected version: " + this.info.getDeviceName() + ":" + displayName + ":" + this.info.details + ":" + this.info.type);
                // Replaces any listener already on the shared manager; every event is logged, and
                // a JSON parse error on the play-data attribute is caught and logged rather than
                // thrown.
                this.link.callback = new DeviceManager.DeviceEventListener() {
                    @Override
                    public void onEvent(String attribute, String value) {
                        Log.d("sky", "query info attribute:" + attribute + "; Value:" + value);
                        if ("SKY_INFO_GET_PLAYDATA".equals(attribute)) {
                            try {
                                new JSONObject(value).getInt("volumeValue");
                            } catch (JSONException e) {
                                Log.d("sky", "analyze volume exception:" + e.toString());
                            }
                        }
                    }
                };
                connectSuccess = true;
                break;
        }

        return connectSuccess;
    }

    @Override
    public boolean isConnected() {
        // Turns false after close, because close sets link to null.
        return (null != this.link) && (this.link.connected);
    }

    @Override
    public boolean sendKey(int feature) {
        boolean isSuccess = false;
        if (false == isConnected()) {
            return false;
        }


        // The codes here and in getKeySupport must stay the same list; a code supported there
        // but missing here reports YES yet sends nothing. 23 and 66 both send the same key.
        Key skyKey = null;
        switch (feature) {
            case 3:
                skyKey = Key.SKY_KEY_HOME;
                break;
            case 4:
                //4-Back
                skyKey = Key.SKY_KEY_BACK;
                break;
            case 7:
                skyKey = Key.SKY_KEY_0;
                break;
            case 8:
                skyKey = Key.SKY_KEY_1;
                break;
            case 9:
                skyKey = Key.SKY_KEY_2;
                break;
            case 10:
                skyKey = Key.SKY_KEY_3;
                break;
            case 11:
                skyKey = Key.SKY_KEY_4;
                break;
            case 12:
                skyKey = Key.SKY_KEY_5;
                break;
            case 13:
                skyKey = Key.SKY_KEY_6;
                break;
            case 14:
                skyKey = Key.SKY_KEY_7;
                break;
            case 15:
                skyKey = Key.SKY_KEY_8;
                break;
            case 16:
                skyKey = Key.SKY_KEY_9;
                break;
            case 19:
                skyKey = Key.SKY_KEY_UP;
                break;
            case 20:
                skyKey = Key.SKY_KEY_DOWN;
                break;
            case 21:
                skyKey = Key.SKY_KEY_LEFT;
                break;
            case 22:
                skyKey = Key.SKY_KEY_RIGHT;
                break;
            case 23:// Center
            case 66:// Enter
                skyKey = Key.SKY_KEY_CENTER;
                break;
            case 24:
                skyKey = Key.SKY_KEY_VOLUME_UP;
                break;
            case 25:
                skyKey = Key.SKY_KEY_VOLUME_DOWN;
                break;
            case 26:
                skyKey = Key.SKY_KEY_POWER;
                break;
            case 82:
                skyKey = Key.SKY_KEY_MENU;
                break;
            case 164:
                skyKey = Key.SKY_KEY_VOLUME_MUTE;
                break;
            case 166:
                skyKey = Key.SKY_KEY_CHANNEL_UP;
                break;
            case 167:
                skyKey = Key.SKY_KEY_CHANNEL_DOWN;
                break;
            case 178:
                skyKey = Key.SKY_KEY_TV_INPUT;
                break;
            default: {
            }
        }

        // An unmapped code leaves skyKey null, so nothing is sent and false is returned; true
        // means the key was handed to link, not that the device acted on it.
        if (skyKey != null) {
            isSuccess = true;
            link.sendKey(skyKey);
        }
        return isSuccess;
    }

    @Override
    public SupportLevel getKeySupport(int keyCode) {

        // Pure lookup with no connection check, so it gives the same answer before connect and
        // after close.
        switch (keyCode) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 66:
            case 82:
            case 164:
            case 166:
            case 167:
            case 178:
                return SupportTypes.SupportLevel.YES;
            default:
                return SupportTypes.SupportLevel.NO;
        }
    }

    @Override
    public TvVendor getType() {
        return TvVendor.SKYTV;
    }

    @Override
    public SocketAddress getRemoteAddress() {
        InetSocketAddress socketAddress = null;
        if (null != this.info) {
            // InetAddresses.forString parses an IP literal without a DNS lookup and throws
            // IllegalArgumentException if the device address is not one. The port is 0 because
            // this client stores none.
            InetAddress address = InetAddresses.forString(this.info.getAddress());
            socketAddress = new InetSocketAddress(address, 0);
        } else {
            socketAddress = InetSocketAddress.createUnresolved("0.0.0.0", 0);
        }
        return socketAddress;
    }

    @Override
    public SupportLevel getUrlInstallSupport() {
        return SupportLevel.NO;
    }

    @Override
    public SupportLevel getUninstallSupport() {
        return SupportTypes.SupportLevel.YES;
    }

    @Override
    public boolean uninstall(String packageName) {
        boolean result = false;
        // Checks only that link is set, not isConnected; true means the request was passed to
        // link.
        if (null != this.link) {
            this.link.uninstallApp(packageName);
            result = true;
        }
        return result;
    }


    // starts the app through the TV's app store with its package and main activity
    @Override
    public boolean launchApp(LaunchSpec spec) {
        boolean result = false;
        if (link != null) {
            // The component and data values are read with get only after hasComponentAndData has
            // confirmed both are present.
            if (spec.startType == LaunchSpec.StartType.ACTIVITY && spec.hasComponentAndData()) {

                link.startApp(spec.component.get(), spec.data.get());
                result = true;
            }
        }
        return result;
    }

    @Override
    public SupportLevel getLaunchSupport(LaunchSpec launchSpec) {
        // YES only for an activity with both component and data and nothing else. Action, URI or
        // extras give BADLY because launchApp passes on only component and data and drops the
        // rest.
        if (!(launchSpec.startType == LaunchSpec.StartType.ACTIVITY)) {
            return SupportTypes.SupportLevel.NO;
        } else if (launchSpec.hasComponentAndData()) {
            if (!(launchSpec.action.isPresent()) && !(launchSpec.uri.isPresent()) && !(launchSpec.hasExtras)) {
                return SupportTypes.SupportLevel.YES;
            } else {
                return SupportTypes.SupportLevel.BADLY;
            }
        }
        // An ACTIVITY spec lacking component or data ends here. For example, component, data and
        // an action give BADLY above, while a component alone gives NO here.
        return SupportTypes.SupportLevel.NO;

    }

}
