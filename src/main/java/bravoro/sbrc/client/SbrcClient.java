/*
 * Wraps a native SBRC client object behind a Java API: the constructor creates and starts it, and
 * the handle kept in mNative is passed as the first argument to the native calls. Calls from the
 * app go out through thin wrappers that turn Java types into primitives, packing an IPv4 address
 * into one int, a UUID into two longs and a touch into an id, coordinates and a phase. Events come
 * back through the package-private report methods, which native code calls; they rebuild Java
 * objects and hand them to the abstract callbacks a subclass implements. After destroy the handle
 * is 0, and checkServer is static, so it needs no instance.
 */
package bravoro.sbrc.client;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import bravoro.sbrc.ConnectionState;
import bravoro.sbrc.DisconnectReason;
import bravoro.sbrc.InputTextInfo;
import bravoro.sbrc.PaymentOrderRequest;
import bravoro.sbrc.ShareType;
import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.events.AccelerometerEvent;
import bravoro.sbrc.events.MotionEvent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SbrcClient {
    /**
     * Portrait width used to rotate landscape touches. It stays 320 until setScreenSize replaces
     * it, so landscape touches sent before then are rotated against 320.
     */
    private double mScreenWidth = 320;
    /**
     * Opaque handle to the native object; destroy sets it back to 0.
     */
    private long mNative;

    static {
        // Runs when the class is initialised, so the library is loaded before any constructor can
        // call create.
        System.loadLibrary("sbrc");
    }

    public SbrcClient() {
        // create must come first because start needs the handle it returns. start is an instance
        // native method, so native code also receives this Java object.
        mNative = create();
        start(mNative);
    }

    public void destroy() {
        // The guard makes destroy idempotent: a second call sees 0 and does nothing.
        if (mNative != 0) {
            destroy(mNative);
            mNative = 0;
        }
    }

    public final void setDeviceId(UUID id) {
        // Splits the UUID into its high and low 64 bits, the form the native call takes.
        setDeviceId(mNative, id.getMostSignificantBits(), id.getLeastSignificantBits());
    }

    public final void setUserId(UUID userId, String userNick) {
        setUserId(mNative, userId.getMostSignificantBits(), userId.getLeastSignificantBits(), userNick);
    }

    public final void refreshIdentity() {
        refreshIdentity(mNative);
    }

    public final void pingServers() {
        pingServers(mNative);
    }

    public final void scanServers() {
        scanServers(mNative);
    }

    /**
     * Request an update on a server's information.
     * 
     * @return null if there is no such server, otherwise the server's product name and server
     *         metadata (null if metadata is not available).
     */
    public static Pair<String, ServerMetadata> checkServer(InetSocketAddress serverAddress) {
        // The four arrays are out-parameters that the native call fills. Their sizes must cover
        // the indices read below: five ints, one short, five bytes and two longs.
        int server_ip = ipFromSocketAddress(serverAddress);
        int server_port = serverAddress.getPort();
        int[] metadataInts = new int[5];
        short[] metadataShorts = new short[1];
        byte[] metadataBytes = new byte[5];
        long[] metadataLongs = new long[2];
        String productName = checkServer(server_ip,
                                         server_port,
                                         metadataInts,
                                         metadataShorts,
                                         metadataBytes,
                                         metadataLongs);
        // A null product name means there is no such server, and the arrays are not read.
        if (productName == null) {
            return null;
        } else {
            // A version of 0 in metadataInts[0] means no metadata and gives a null second element.
            // Otherwise ints 0 to 3 are the version, width, height and dpi. Bytes 0 to 3 are the
            // channel and the library major, minor and revision. ints[4] is the build, shorts[0]
            // the brand and bytes[4] the discovery origin. The two longs are the server UUID.
            return Pair.create(productName, metadataInts[0] == 0 ? null :
                                  new ServerMetadata(metadataInts[0],
                                                     metadataInts[1],
                                                     metadataInts[2],
                                                     metadataInts[3],
                                                     metadataBytes[0],
                                                     metadataBytes[1],
                                                     metadataBytes[2],
                                                     metadataBytes[3],
                                                     metadataInts[4],
                                                     metadataShorts[0],
                                                     metadataBytes[4],
                                                     new UUID(metadataLongs[0], metadataLongs[1])));
        }
    }

    /**
     * Request app icon for the given server.
     * 
     * The icon is delivered through onReceiveAppIcon().
     */
    public final void requestAppIcon(InetSocketAddress serverAddress) {
        int server_ip = ipFromSocketAddress(serverAddress);
        int server_port = serverAddress.getPort();
        // Returns at once; the icon arrives later through the native callback
        // reportReceivedAppIcon, which turns its ip and port back into an address.
        requestAppIcon(mNative, server_ip, server_port);
    }
    
    public final ConnectionState getConnectionState() {
        return ConnectionState.valueOf(connectionState(mNative));
    }
    
    /**
     * Currently only supports IPv4.
     */
    public final InetSocketAddress getServerAddress() {
        long combined = serverAddress(mNative);
        return socketAddressFromIp((int)combined, (int)(combined >>> 32));
    }

    public final void connect(InetSocketAddress serverAddress) {
        // An IPv6 address fails the cast in ipFromSocketAddress with ClassCastException.
        int server_ip = ipFromSocketAddress(serverAddress);
        int server_port = serverAddress.getPort();
        connect(mNative, server_ip, server_port);
    }

    public final void disconnect() {
        disconnect(mNative);
    }

    /**
     * Send user's sharing method to server. This is a response for a sharing request.
     * 
     * @see SbrcClient.onShareRequest
     */
    public final void shareResult(int requestId, int method) {
        shareResult(mNative, requestId, method);
    }

    /**
     * Send user's avatar to server. This is a response for a avatar request.
     * 
     * @see SbrcClient.onAvatarRequest
     */
    public final void avatarResult(int requestId, int status, byte[] avatar1Png) {
        avatarResult(mNative, requestId, status, avatar1Png);
    }

    /**
     * Send payment order result to server.
     * 
     * @param errorMsg error message, can be null.
     */
    public final void paymentOrderResult(int paymentOrderRequestId, int status, String errorMsg) {
        paymentOrderResult(mNative, paymentOrderRequestId, status, errorMsg);
    }

    /**
     * Send payment confirmation result to server.
     * 
     * @param errorMsg error message, can be null.
     */
    public final void paymentConfirmResult(int paymentOrderRequestId, int status, String errorMsg) {
        paymentConfirmResult(mNative, paymentOrderRequestId, status, errorMsg);
    }

    /**
     * Notify the server that client device has been shaked.
     */
    public final void shake() {
        shake(mNative);
    }

    /**
     * Notify the server the current accelerometer data.
     */
    public final void accelerometer(AccelerometerEvent data) {
        // Unpacks the event and reuses the float overload, so both paths reach native code the
        // same way.
        accelerometer(data.x, data.y, data.z);
    }

    /**
     * @see SbrcClient.accelerometer
     */
    public final void accelerometer(float x, float y, float z) {
        accelerometer(mNative, x, y, z);
    }

    /**
     * Notify the server the current motion detector data.
     */
    public final void motion(MotionEvent data) {
        motion(data.accelerationX,
               data.accelerationY,
               data.accelerationZ,
               data.gravityX,
               data.gravityY,
               data.gravityZ,
               data.magneticFieldX,
               data.magneticFieldY,
               data.magneticFieldZ,
               data.angularVelocityX,
               data.angularVelocityY,
               data.angularVelocityZ,
               data.orientationX,
               data.orientationY,
               data.orientationZ,
               data.orientationW,
               data.availableData);
    }

    /**
     * Width must not exceed height.
     */
    public final void setScreenSize(double width, double height) {
        // Checked before anything is stored, so a rejected size leaves mScreenWidth and the native
        // side unchanged. Callers pass the portrait size, for example 720 by 1280, whatever the
        // current orientation.
        if (width > height) {
            throw new AssertionError("width <= height is required in setScreenSize()");
        }
        // Kept on the Java side because touch needs it to rotate landscape coordinates.
        mScreenWidth = width;
        setScreenSize(mNative, width, height);
    }

    /**
     * Send one pointer of a touch event to the server.
     *
     * @param event Touch event reported from android AP.
     */
    private final void touch(android.view.MotionEvent event, int pointerIndex, int phase, boolean landscape) {
        // Pointer ids start at 0, so adding 1 keeps the id non-zero, and the shift leaves the low
        // two bits clear. Pointer 0 becomes 4 and pointer 2 becomes 12.
        int transId = (event.getPointerId(pointerIndex) + 1) << 2;
        double x = event.getX(pointerIndex);
        double y = event.getY(pointerIndex);
        // Landscape points are rotated into the portrait frame: the new x is the width minus y,
        // and the new y is the old x. With a width of 320, a touch at x 50, y 100 is sent as 220,
        // 50.
        if (landscape) {
            touch(mNative, transId, mScreenWidth - y, x, phase);
        } else {
            touch(mNative, transId, x, y, phase);
        }
    }

    /**
     * @param motionEvent a raw touch event reported from android AP
     * @param landscape whether the screen is in landscape mode.
     */
    public final void touch(android.view.MotionEvent motionEvent, boolean landscape) {
        // The masked action drops the pointer-index bits; getActionIndex gives the pointer that a
        // down or up refers to.
        int eventActionMasked = motionEvent.getActionMasked();
        int eventActionIndex = motionEvent.getActionIndex();
        switch (eventActionMasked) {
            // Phase 1 starts a touch, 3 ends it and 2 moves it. For down, up and outside, only the
            // pointer at the action index is sent.
            case android.view.MotionEvent.ACTION_DOWN:
            case android.view.MotionEvent.ACTION_POINTER_DOWN:
                touch(motionEvent, eventActionIndex, 1, landscape);
                break;
            case android.view.MotionEvent.ACTION_POINTER_UP:
            case android.view.MotionEvent.ACTION_OUTSIDE:
            case android.view.MotionEvent.ACTION_UP:
                touch(motionEvent, eventActionIndex, 3, landscape);
                break;
            // A cancel ends the whole gesture, so every pointer is sent with phase 3.
            case android.view.MotionEvent.ACTION_CANCEL:
                for (int index = 0; index < motionEvent.getPointerCount(); ++index) {
                    touch(motionEvent, index, 3, landscape);
                }
                break;
            // A move can shift every pointer at once, so each pointer is sent with phase 2.
            case android.view.MotionEvent.ACTION_MOVE:
                for (int index = 0; index < motionEvent.getPointerCount(); ++index) {
                    touch(motionEvent, index, 2, landscape);
                }
                break;
            // Hover and other non-touch actions land here and throw, so only touch events may be
            // passed in.
            default:
                throw new RuntimeException("Unexpected non-touch-event?");
        }
    }

    public final void motion(
            float accelerationX,
            float accelerationY,
            float accelerationZ,
            float gravityX,
            float gravityY,
            float gravityZ,
            float magneticFieldX,
            float magneticFieldY,
            float magneticFieldZ,
            float angularVelocityX,
            float angularVelocityY,
            float angularVelocityZ,
            float orientationX,
            float orientationY,
            float orientationZ,
            float orientationW,
            byte availableData) {
        // availableData is passed through unchanged; this class does not interpret it.
        motion(
                mNative,
                accelerationX,
                accelerationY,
                accelerationZ,
                gravityX,
                gravityY,
                gravityZ,
                magneticFieldX,
                magneticFieldY,
                magneticFieldZ,
                angularVelocityX,
                angularVelocityY,
                angularVelocityZ,
                orientationX,
                orientationY,
                orientationZ,
                orientationW,
                availableData);
    }

    /**
     * Notify the server the user pushed a button.
     */
    public final void buttonPress(Button button) {
        buttonPress(mNative, button.value);
    }

    /**
     * Set the max support SBRC version.
     *
     * @param major Maximum supported major version.
     * @param minor Maximum supported minor version.
     * @param revision Maximum supported revision.
     */
    public final void setVersion(byte major, byte minor, byte revision) {
        setVersion(mNative, major, minor, revision);        
    }

    /**
     * Set client supported features.
     *
     * @param features JSON object of client features
     */
    public final void setFeatures(JSONObject features) {
        // Sent as the object's JSON text; a null features object throws NullPointerException here.
        setFeatures(mNative, features.toString());
    }

    /**
     * Each request wrapper returns the int from its native call and passes aTag through unchanged;
     * this class keeps no record of either value.
     */
    public final int requestListApps(long aTag) {
        return requestListApps(mNative, aTag);
    }
    public final int requestStartApp(String aAppId, long aTag) {
        return requestStartApp(mNative, aAppId, aTag);
    }
    public final int requestInstallApp(String aAppId, String aApkUrl, int aApkVersionCode, long aTag) {
        return requestInstallApp(mNative, aAppId, aApkUrl, aApkVersionCode, aTag);
    }
    public final int requestFlexibleInstallApp(String aAppId, String aApkUrl, int aApkVersionCode, String aApkChecksum, byte[] aApkSignature, long aTag) {
        return requestFlexibleInstallApp(mNative, aAppId, aApkUrl, aApkVersionCode, aApkChecksum, aApkSignature, aTag);
    }
    public final int requestCancelInstallApp(String aAppId, long aTag) {
        return requestCancelInstallApp(mNative, aAppId, aTag);
    }
    public final int requestUninstallApp(String aAppId, long aTag) {
        return requestUninstallApp(mNative, aAppId, aTag);
    }
    public final int requestMedia(String aAppId, long aTag) {
        return requestMedia(mNative, aAppId, aTag);
    }
    public final int requestQuickListApps(long aTag) {
        return requestQuickListApps(mNative, aTag);
    }
    public final int requestFlexibleListApps(long aTag) {
        return requestFlexibleListApps(mNative, aTag);
    }
    public final int requestGetAppIcon(String aAppId, short aWidth, long aTag) {
        return requestGetAppIcon(mNative, aAppId, aWidth, aTag);
    }
    public final int requestScreenshot(long aTag) {
        return requestScreenshot(mNative, aTag);
    }

    /**
     * Friendly name / host name for the device.
     *
     * @param name should be the device name set by the user.
     */
    public final void setServerName(String name) {
        setServerName(mNative, name);
    }

    /**
     * Send text to server side.
     *
     * @param text Any UTF-8 text.
     */
    public final void sendText(String text) {
        sendText(mNative, text);
    }

    /**
     * Call it when network is changed.
     */
    public final void notifyNetworkReconfigured() {
        notifyNetworkReconfigured(mNative);
    }

    /**
     * Callback. Called only by JNI.
     */
    final void reportServerAvailable(String product,
                                     int server_ip,
                                     int server_port,
                                     int metadata_version,
                                     int metadata_screen_width,
                                     int metadata_screen_height,
                                     int metadata_screen_dpi,
                                     byte metadata_channel,
                                     byte metadata_lib_version_major,
                                     byte metadata_lib_version_minor,
                                     byte metadata_lib_version_revision,
                                     int metadata_lib_build_version,
                                     short metadata_brand_id,
                                     byte metadata_discovery_origin,
                                     long server_uuid_msb,
                                     long server_uuid_lsb) {
        // Follows the same zero-version rule as checkServer: metadata_version 0 gives null
        // metadata. The address is rebuilt from the packed IPv4 int.
        onServerAvailable(product,
                          socketAddressFromIp(server_ip, server_port),
                          metadata_version == 0 ? null : 
                                            new ServerMetadata(metadata_version,
                                                               metadata_screen_width,
                                                               metadata_screen_height,
                                                               metadata_screen_dpi,
                                                               metadata_channel,
                                                               metadata_lib_version_major,
                                                               metadata_lib_version_minor,
                                                               metadata_lib_version_revision,
                                                               metadata_lib_build_version,
                                                               metadata_brand_id,
                                                               metadata_discovery_origin,
                                                               new UUID(server_uuid_msb, server_uuid_lsb)));
    }

    /**
     * Callback. Called only by JNI.
     */
    final void reportReceivedAppIcon(byte[] data, int ip, int port) {
        onReceiveAppIcon(data, socketAddressFromIp(ip, port));
    }

    /**
     * Callback. Called only by JNI.
     */
    final void reportDisconnect(int disconnectReason) {
        // Converts the native int into a DisconnectReason before the callback.
        onDisconnect(DisconnectReason.valueOf(disconnectReason));
    }

    /**
     * Callback. Called only by JNI.
     */
    final void reportShareRequest(int requestId, int aShareType, byte[] aPath, int aPortStart, int aPortEnd) {
        // The share type arrives as an int and is converted. The path bytes and the port range are
        // passed through unchanged.
        onShareRequest(requestId, ShareType.valueOf(aShareType), aPath, aPortStart, aPortEnd);
    }
    
    /**
     * Callback. Called only by JNI.
     */
    final void reportPaymentOrderRequest(int request_id, String json) {
        // Parsing happens here, so a payload that the request constructor rejects never reaches
        // the subclass.
        DummyPaymentOrderRequest request = null;
        try {
            request = new DummyPaymentOrderRequest(json);
        } catch (IllegalArgumentException e) {
            // Replies to the server directly with status 13 and no message, then skips
            // onPaymentOrderRequest. Only IllegalArgumentException is caught; any other exception
            // propagates to the native caller.
            paymentOrderResult(mNative, request_id, 13, null);
            return;
        }
        onPaymentOrderRequest(request_id, request);
    }

    /**
     * Callback. Called only by JNI.
     */
    final void reportUserInterfaceModeChange(
		byte firstInteractionType0,
		byte firstInteractionType1,
		byte firstInteractionType2,
		byte firstInteractionType3,
		byte firstRows,
		byte firstColumns,
		boolean firstIsLandscape,
		byte secondInteractionType0,
		byte secondInteractionType1,
		byte secondInteractionType2,
		byte secondInteractionType3,
		byte secondRows,
		byte secondColumns,
		boolean secondIsLandscape) {
        // Rebuilds two UserInterfaceMode values from flat primitives, four interaction types each.
        // The callback receives them in argument order, first then second.
        onUserInterfaceModeChange(new UserInterfaceMode(
					firstInteractionType0,
					firstInteractionType1,
					firstInteractionType2,
					firstInteractionType3,
					firstRows,
					firstColumns,
					firstIsLandscape),
				new UserInterfaceMode(
					secondInteractionType0,
					secondInteractionType1,
					secondInteractionType2,
					secondInteractionType3,
					secondRows,
					secondColumns,
					secondIsLandscape));
    }

    /**
     * Native entry points. All of them except start are static and take the handle explicitly as
     * self.
     */
    private final static native long create();

    private final static native void destroy(long self);

    private native boolean start(long self);

    private final static native int connectionState(long self);

    /**
     * Returns the IPv4 address in the low 32 bits and the port in the high 32, which
     * getServerAddress decodes.
     */
    private final static native long serverAddress(long self);

    private final static native void setDeviceId(long self, long deviceIdMsb, long deviceIdLsb);

    private final static native void setUserId(long self, long userMsbId, long userLsbId, String userNick);

    private final static native void refreshIdentity(long self);

    private final static native void pingServers(long self);

    private final static native void scanServers(long self);

    /**
     * Needs no handle. It fills the caller's arrays and returns the product name, or null, which
     * checkServer reads as no such server.
     */
    private final static native String checkServer(int hostShortIp,
                                                   int port,
                                                   int[] metadataInts,
                                                   short[] metadataShorts,
                                                   byte[] metadataBytes,
                                                   long[] metadataLongUuid);

    private final static native void requestAppIcon(long self,
                                                    int serverIpShort,
                                                    int serverPort);

    private final static native void setScreenSize(long self, double width, double height);

    private final static native void connect(long self, int serverIpShort, int serverPort);

    private final static native void disconnect(long self);

    private final static native void shake(long self);

    private final static native void accelerometer(long self, float x, float y, float z);

    private final static native void motion(
            long self,
            float accelerationX,
            float accelerationY,
            float accelerationZ,
            float gravityX,
            float gravityY,
            float gravityZ,
            float magneticFieldX,
            float magneticFieldY,
            float magneticFieldZ,
            float angularVelocityX,
            float angularVelocityY,
            float angularVelocityZ,
            float orientationX,
            float orientationY,
            float orientationZ,
            float orientationW,
            byte availableData);

    private final static native void touch(long self, int touchId, double x, double y, int phase);

    private final static native void buttonPress(long self, byte button);

    private final static native void setVersion(long self, byte major, byte minor, byte revision);

    private final static native void setFeatures(long self, String featuresJsonObject);

    private final static native int requestListApps(long self, long aTag);
    private final static native int requestStartApp(long self, String aAppId, long aTag);
    private final static native int requestInstallApp(long self, String aAppId, String aApkUrl, int aApkVersionCode, long aTag);
    private final static native int requestFlexibleInstallApp(long self, String aAppId, String aApkUrl, int aApkVersionCode, String aApkChecksum, byte[] aApkSignature, long aTag);
    private final static native int requestCancelInstallApp(long self, String aAppId, long aTag);
    private final static native int requestUninstallApp(long self, String aAppId, long aTag);
    private final static native int requestMedia(long self, String aAppUrl, long aTag);
    private final static native int requestQuickListApps(long self, long aTag);
    private final static native int requestFlexibleListApps(long self, long aTag);
    private final static native int requestGetAppIcon(long self, String aAppId, short aWidth, long aTag);
    private final static native int requestScreenshot(long self, long aTag);

    private final static native void setServerName(long self, String displayedName);

    private final static native void sendText(long self, String text);

    private final static native void notifyNetworkReconfigured(long self);

    private final static native void shareResult(long self, int requestId, int method);

    private final static native void avatarResult(long self, int requestId, int status, byte[] avatar1Png);

    private final static native void paymentOrderResult(long self, int request_id, int status, String errorMsg);

    private final static native void paymentConfirmResult(long self, int request_id, int status, String errorMsg);

    private final static native void inputTextResult(long self, int requestId, int errCode, String newText, int cursorPosition, boolean isUpdateText);

    private final static native void cancelAllTouches(long self);

    private final static native void forceUserInterfaceMode(
		long self,
		byte interactionType0,
		byte interactionType1,
		byte interactionType2,
		byte interactionType3,
		byte rows,
		byte columns,
		boolean isLandscape);

    private final static native String getServerFeatures(long self);

    private final static native void requestAppStatus(long self, String app_id);

    protected abstract void onAsyncResponse(int transId, int errCode, Object response);
    protected abstract void onConnect();

    protected abstract void onServerAvailable(String product, InetSocketAddress serverAddress, ServerMetadata metadata);
    protected abstract void onReceiveAppIcon(byte[] pngData, InetSocketAddress serverAddress);
    protected abstract void onDisconnect(DisconnectReason reason);

    protected abstract void onToggleShakeDetector(boolean isEnabled);
    protected abstract void onToggleAccelerometer(boolean isEnabled);
    protected abstract void onToggleMotionDetector(boolean isEnabled);
    protected abstract void onVibrate();

    protected abstract void onShareRequest(int requestId, ShareType shareType, byte[] path, int portStart, int portEnd);
    protected abstract void onAvatarRequest(int requestId, int size1, int size2, int size3);
    /**
     * The request passed here is a DummyPaymentOrderRequest, whose onResult throws
     * RuntimeException, so replies go through paymentOrderResult.
     */
    protected abstract void onPaymentOrderRequest(int request_id, PaymentOrderRequest request);
    protected abstract void onPaymentConfirmRequest(int request_id, long merchant_id, long price_rmb_cents, int order_request_id, String order_code);
    protected abstract void onAppUpdate(int aAppUpdateType, String aAppId);
    protected abstract void onBlankSystemCommand(int aCmdId, int aTimestamp);

    protected abstract void onStartInputText(int id, int inputType, int imeOptions, String hint, String text);
    protected abstract void onEndInputText(int id);

    protected abstract void onUserInterfaceModeChange(UserInterfaceMode first, UserInterfaceMode second);
    
    /**
     * Unpacks a big-endian int into four address bytes, the inverse of ipFromSocketAddress;
     * 0xC0A8010A gives 192.168.1.10. If getByAddress throws, the fallback is the wildcard address
     * on the same port.
     */
    private final static InetSocketAddress socketAddressFromIp(int ip, int port) {
        try {
            byte[] address = new byte[4];
            address[0] = (byte)(ip >>> 24);
            address[1] = (byte)(ip >>> 16);
            address[2] = (byte)(ip >>> 8);
            address[3] = (byte)(ip);
            return new InetSocketAddress(InetAddress.getByAddress(address), port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new InetSocketAddress(port);
        }
    }

    private final static int ipFromSocketAddress(InetSocketAddress serverAddress) {
        // assumes that serverAddress is IPv4.  That's fine because C++ side doesn't support IPv6
        // anyway.
        Inet4Address address = (Inet4Address)serverAddress.getAddress();
        byte[] addressBytes = address.getAddress();
        int server_ip = (int)addressBytes[0] << 24;
        server_ip |= ((int)addressBytes[1] & 0xff) << 16;
        server_ip |= ((int)addressBytes[2] & 0xff) << 8;
        server_ip |= ((int)addressBytes[3] & 0xff);
        return server_ip;
    }

    public final void inputTextResult(int requestId, int errCode, InputTextInfo info) {
        // Defaults sent when info is null: no text, cursor 0 and isUpdateText true.
        String newText = null;
        int cursorPosition = 0;
        boolean isUpdateText = true;
        if (info != null) {
            newText = info.newText;
            cursorPosition = info.cursorPosition;
            isUpdateText = info.isUpdateText;
        }
        inputTextResult(mNative, requestId, errCode, newText, cursorPosition, isUpdateText);
    }

    public final JSONObject getServerFeatures() {
        String featuresJsonString = getServerFeatures(mNative);
        // A null or empty string from native code means no features, so the method returns null
        // without parsing.
        if (!TextUtils.isEmpty(featuresJsonString)) {
            try {
                return new JSONObject(featuresJsonString);
            } catch (JSONException e) {
                // Malformed JSON is logged and also gives null, so callers cannot tell it apart
                // from having no features.
                Log.e("SBRC", "Invalid JSON for server features: " + e);
            }
        }
        return null;
    }

    public final void forceUserInterfaceMode(bravoro.sbrc.UserInterfaceMode userInterfaceMode) {
        // Flattens the mode for the native call. interactionTypes must hold at least four entries,
        // or this throws ArrayIndexOutOfBoundsException; any further entries are ignored.
        forceUserInterfaceMode(
		mNative,
		userInterfaceMode.interactionTypes[0].value,
		userInterfaceMode.interactionTypes[1].value,
		userInterfaceMode.interactionTypes[2].value,
		userInterfaceMode.interactionTypes[3].value,
		userInterfaceMode.rows,
		userInterfaceMode.columns,
		userInterfaceMode.isLandscape);
    }

    public final void requestAppStatus(String name) {
        requestAppStatus(mNative, name);
    }
}
