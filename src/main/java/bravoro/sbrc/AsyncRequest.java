/*
 * Base for asynchronous service requests: result-code constants in numeric bands, an abstract
 * result handler, and a package-private hook that subclasses implement to issue the call through
 * ISbrcService with a callback. The four-argument onResult forwards to the two-argument one by
 * default, so a subclass only has to implement the simpler form.
 */
package bravoro.sbrc;

import android.os.RemoteException;

import java.util.UUID;

@SDKExported
public abstract class AsyncRequest<T> {
    /**
     * General status codes run from 0 to 13 without gaps; more specific codes start at 400, 800,
     * 1200 and 1600.
     */
    public static final int kOk = 0;
    public static final int kTimeout = 1;
    public static final int kDisconnected = 2;
    public static final int kUnsupported = 3;
    public static final int kCanceled = 4;
    public static final int kUnauthorized = 5;
    public static final int kNoInternet = 6;
    public static final int kTooLarge = 7;
    public static final int kUnrecognized = 8;
    public static final int kNoSuchPeer = 9;
    public static final int kUnknown = 10;
    public static final int kBlocked = 11;
    public static final int kDestroyed = 12;
    public static final int kInvalid = 13;

    public static final int kPaymentError = 400;
    @Deprecated
    public static final int kProductBought = 402;
    @Deprecated
    public static final int kProductNotFound = 404;

    public static final int kWeChatNotInstalled = 800;

    public static final int kAlreadyInstalled = 1200;
    public static final int kApplicationNotFound = 1201;
    public static final int kCannotCancelDownload = 1202;

    public static final int kMissingExtension = 1600;

    protected abstract void onResult(int resultCode, T result);

    /**
     * By default this drops sbrcManager and deviceId; override this form when the handler needs
     * them.
     */
    protected void onResult(SbrcManager sbrcManager, UUID deviceId, int resultCode, T result) {
        onResult(resultCode, result);
    }

    boolean hasMultipleReplies() {
        return false;
    }

    abstract int performRequest(long clientId, long requestId, long timeoutMs,
                                ISbrcService service, ISbrcServiceCallback callback) throws RemoteException;
}
