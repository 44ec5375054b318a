/*
 * Wraps a service object living in the same process and translates between its raw interface and
 * typed calls. Device UUIDs are split into high and low 64-bit halves for every service call, and
 * packed results such as the screen size are unpacked here. request hands an AsyncRequest to the
 * service together with a fresh callback. That callback turns each raw reply into the value type
 * the request expects before passing it to the request's onResult.
 */
package bravoro.sbrc;

import android.graphics.Point;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import bravoro.sbrc.miniservices.BaseServiceNative;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与 SBRC 服务通信的入口
 * <p>查询已连接的逻辑手机的信息，设置其交互方式，并向其发出 {@link AsyncRequest}。
 */
@SDKExported
public final class SbrcManager {
    /** How long the service waits for a device to answer a request, in ms */
    private static final long kRequestTimeout = 20000;

    private final BaseServiceNative mService;

    private SbrcManager(BaseServiceNative service) {
        mService = service;
    }

    /**
     * Creates the manager of a service running in this process and associates the two.
     */
    public static SbrcManager internalCreate(BaseServiceNative service) {
        // associate is called before the manager is returned, so the pairing exists before any
        // other method can be used.
        final SbrcManager manager = new SbrcManager(service);
        service.associate(manager);
        return manager;
    }

    /**
     * A service in this process is always ready, so the action runs at once.
     */
    public void runWhenReady(Runnable action) {
        action.run();
    }

    /**
     * The features the device announced; empty when it announced none.
     */
    public JSONObject getFeatures(UUID deviceId) {
        // A remote failure or malformed JSON is logged and reported as an empty object, as is a
        // null or empty string, so callers never get null.
        try {
            final String features = mService.getFeatures(deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits());
            if (!TextUtils.isEmpty(features)) {
                return new JSONObject(features);
            }
        } catch (RemoteException | JSONException e) {
            Log.e("SBRC", "No features for " + deviceId + ": " + e);
        }
        return new JSONObject();
    }

    /**
     * The size of the device's touch area; the service packs width and height into the high and
     * low 16 bits.
     */
    public Point getSize(UUID deviceId) {
        int size = 0;
        try {
            size = mService.getScreenSize(deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits());
        } catch (RemoteException e) {
            Log.e("SBRC", "No screen size for " + deviceId + ": " + e);
        }
        // Width is the upper 16 bits and height the lower 16: a packed 0x07800438 gives 1920 by
        // 1080. A remote failure leaves size at 0, and so gives a 0 by 0 point.
        return new Point(size >>> 16, size & 0xffff);
    }

    public void setUserInterfaceMode(UUID deviceId, UserInterfaceMode mode) {
        // Exactly four interaction types are read, which the array-taking UserInterfaceMode
        // constructor guarantees by padding; rows, columns and orientation are passed as stored.
        mService.setUserInterfaceMode1(deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(),
                mode.interactionTypes[0].value, mode.interactionTypes[1].value,
                mode.interactionTypes[2].value, mode.interactionTypes[3].value,
                mode.rows, mode.columns, mode.isLandscape);
    }

    public List<UUID> allClientIds() {
        final ArrayList<UUID> ids = new ArrayList<UUID>();
        // Only each client's device id is kept, in the order the service returns them.
        for (Identity identity : mService.copyAllClients()) {
            ids.add(identity.deviceId);
        }
        return ids;
    }

    public void endTextInput(UUID deviceId, int requestId) {
        mService.endInputText(deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), requestId);
    }

    /**
     * Sends the request to the device; its replies reach the request's onResult. Returns the
     * request id, negative when the request could not be made.
     */
    public int request(UUID deviceId, AsyncRequest<?> request) {
        try {
            // The request chooses which service method to call, and the id that method returns is
            // passed back unchanged. A new callback per request binds later replies to this
            // request object, and kRequestTimeout goes along as the expiration.
            return request.performRequest(deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits(), kRequestTimeout, mService,
                    new RequestCallback(request));
        } catch (RemoteException e) {
            Log.e("SBRC", "Cannot send a request to " + deviceId + ": " + e);
            // -1 marks a request that never reached the service.
            return -1;
        }
    }

    /**
     * Hands the replies to one request to it, converting the raw reply to the request's type.
     */
    private final class RequestCallback extends ISbrcServiceCallback.Stub {
        @SuppressWarnings("rawtypes")
        private final AsyncRequest mRequest;

        RequestCallback(AsyncRequest<?> request) {
            mRequest = request;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void asyncResult2(int requestId, int result, int extra, byte[] data,
                long deviceIdMsb, long deviceIdLsb) {
            final Object value;
            // Payment replies are UTF-8 text. With kOk the text is parsed as an order, which can
            // be null for non-JSON text; any other result keeps the text as the error message.
            // Avatar replies pass the raw bytes, and other request types receive null.
            if (mRequest instanceof PaymentOrderRequest) {
                final String text = data == null ? "" : new String(data, Charset.forName("UTF-8"));
                value = result == AsyncRequest.kOk ? PaymentOrderResponse.create(text)
                        : PaymentOrderResponse.createErrorOnly(text);
            } else if (mRequest instanceof AvatarRequest) {
                value = data;
            } else {
                value = null;
            }
            mRequest.onResult(SbrcManager.this, new UUID(deviceIdMsb, deviceIdLsb), result, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void reportInputText(int requestId, int errorCode, int selectionStart,
                InputTextInfo info, long deviceIdMsb, long deviceIdLsb) {
            // Text-input replies carry their info object directly; selectionStart is not
            // forwarded.
            mRequest.onResult(SbrcManager.this, new UUID(deviceIdMsb, deviceIdLsb), errorCode, info);
        }

        @Override
        public void asyncResult(int connectionId, int requestId, byte[] data) {}
        @Override
        public void accelerometer(long msb, long lsb, float x, float y, float z) {}
        @Override
        public void connect(long msb, long lsb, long userMsb, long userLsb, String nickname) {}
        @Override
        public void disconnect(long msb, long lsb, int cause) {}
        @Override
        public void edgeSwipe(long msb, long lsb, int from, int to) {}
        @Override
        public void forceUserInterfaceMode(long msb, long lsb, UserInterfaceMode mode) {}
        @Override
        public void identityUpdate(long msb, long lsb, long userMsb, long userLsb, String nickname) {}
        @Override
        public void longPress(long msb, long lsb, int tapsCount, int fingersCount) {}
        @Override
        public void motion(long msb, long lsb, float a, float b, float c, float d, float e, float f,
                float g, float h, float i, float j, float k, float l, float m, float n, float o,
                float p, byte availableData) {}
        @Override
        public void pan(long msb, long lsb, float x, float y, float dx, float dy, float relX,
                float relY, int fingerId, int fingersCount, int state) {}
        @Override
        public byte[] screenshot() {
            // No screenshot is supplied through a request callback.
            return null;
        }
        @Override
        public void shake(long msb, long lsb) {}
        @Override
        public void swipe(long msb, long lsb, int tapsCount, int fingersCount, float angle, int state) {}
        @Override
        public void tap(long msb, long lsb, int tapsCount, int fingersCount) {}
        @Override
        public void transform(long msb, long lsb, int x, int y, float angle, int shortRadius,
                int longRadius, int fingersCount, int state) {}
    }
}
