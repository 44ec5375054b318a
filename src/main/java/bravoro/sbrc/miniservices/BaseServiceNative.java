/*
 * Bridges the Binder-facing ISbrcService interface to a native service object whose pointer
 * start() stores in mNative and stop() destroys. Outgoing calls split each client UUID into its
 * most and least significant halves and pass them, with that pointer, to static native methods.
 * Incoming gesture and sensor events arrive through the report methods, which first offer each
 * event to the matching InternalClient when the InternalClientFactory subscribes to it, and
 * forward it to the external ISbrcServiceCallback only if that client did not intercept it.
 * Asynchronous requests store their callback under the request id returned by native code, and
 * reportAsyncResponse or reportInputText later looks it up, falling back to getCallback().
 * Subclasses supply the server name, context and callback handling, plus handlers for app,
 * screenshot and media requests.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.widget.FrameLayout;

import bravoro.sbrc.Brands;
import bravoro.sbrc.ClientFactoryManager;
import bravoro.sbrc.DisconnectReason;
import bravoro.sbrc.ISbrcService;
import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.Identity;
import bravoro.sbrc.InputTextInfo;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.SbrcManager;
import bravoro.sbrc.SubscriptionAction;
import bravoro.sbrc.client.AppInfo;
import bravoro.sbrc.client.Button;
import bravoro.sbrc.client.MediaStatus;
import bravoro.sbrc.events.AccelerometerEvent;
import bravoro.sbrc.events.Edge;
import bravoro.sbrc.events.EdgeSwipeEvent;
import bravoro.sbrc.events.LongPressEvent;
import bravoro.sbrc.events.MotionEvent;
import bravoro.sbrc.events.PanEvent;
import bravoro.sbrc.events.PanState;
import bravoro.sbrc.events.ShakeEvent;
import bravoro.sbrc.events.SwipeEvent;
import bravoro.sbrc.events.TapEvent;
import bravoro.sbrc.events.TransformEvent;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base implementation of {@link ISbrcService.Stub} backed by the native
 * sbrc library.
 */
public abstract class BaseServiceNative extends ISbrcService.Stub {
    /**
     * Static, so every instance shares it; its single thread runs queued list-apps results one at
     * a time, in submission order, off the thread that calls listAppsResult.
     */
    private static final ExecutorService sListAppResultService =
            Executors.newSingleThreadExecutor();

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method of this class can be called.
        System.loadLibrary("sbrc");
    }

    /**
     * Tag for every log line written here; protected so subclasses can log under the same tag.
     */
    protected static String kLogTag = "SBRC";

    /**
     * Pointer to the native service, 0 when not started.
     */
    private long mNative;

    /**
     * Holds the InternalClientFactory and the per-client records (client objects and identities)
     * that the report methods look up by UUID.
     */
    private final ClientFactoryManager mClientFactoryManager  = new ClientFactoryManager();
    /**
     * Maps a native request id to the callback that made the request. Every read, append and
     * delete below is synchronized on this array, because requests store entries and responses
     * read and delete them in different methods. It starts with room for four entries and grows as
     * needed.
     */
    private final SparseArray<ISbrcServiceCallback> mAsyncResponseCallbacks =
            new SparseArray<ISbrcServiceCallback>(4);

    ///////////////////////////////////////////////////////////////////////////
    // Lifetime and derived classes requirements
    ///////////////////////////////////////////////////////////////////////////

    public final void associate(SbrcManager manager) {
        // Only passes the manager on to mClientFactoryManager; this class keeps no reference of
        // its own to it.
        mClientFactoryManager.associate(manager);
    }

    /**
     * Name handed to the native publish call during start().
     */
    protected abstract String getServerName();

    /**
     * May return null; every caller checks for null before using the result, and a RemoteException
     * from it leads to removeCallback.
     */
    protected abstract ISbrcServiceCallback getCallback();

    /**
     * Called with the callback that threw a RemoteException; the failed call is dropped and never
     * retried.
     */
    public abstract void removeCallback(ISbrcServiceCallback callback);

    /**
     * Context that start() uses for the screen metrics and the floating window.
     */
    public abstract Context getService();

    /**
     * Sets up the native service once; later calls do nothing while mNative is nonzero. An
     * InternalClientFactory must already be set, because its setContext is called at the end with
     * no null check. screenType reaches setMetadata unchanged.
     */
    public final void start(byte screenType) {
        if (mNative == 0) {
            // The returned string is discarded here; only the native call itself is made.
            BaseServiceNative.copyGitCommit();
            // From here on mNative is nonzero, which is what the guard above tests on later calls.
            mNative = create();
            final Context context = getService();
            // The first three entries are passed, in order, as the screenSize, screenDpi and
            // screenFps arguments of setMetadata.
            final int[] screenMetrics = DisplayTools.getScreenMetrics(context);
            // Metadata is set before subscribing and publishing, so the native service is
            // configured before its name goes out.
            BaseServiceNative.setMetadata(mNative,
                    screenMetrics[0],
                    screenMetrics[1],
                    screenMetrics[2],
                    screenType, Brands.kCurrent, BlankSystemTools.kProtocol,
                    BlankSystemTools.kPort);
            // 8 is the pan subscription bit.
            subscribe(mNative, 8,
                    SubscriptionAction.kReset.ordinal());
            // Apart from setName, this is the only place the name is published; the Binder
            // publish(String) does nothing.
            BaseServiceNative.publish(mNative, getServerName());
            // The window is created after native setup and handed, with the same screenMetrics
            // array and this service, to the factory.
            FrameLayout floatingWindow = DisplayTools.createFloatingWindow(context);
            getInternalClientFactory().setContext(BaseServiceNative.this, floatingWindow, screenMetrics);
        }
    }

    /**
     * Destroys whatever mNative currently holds and clears it, so that a following start() builds
     * a new native service.
     */
    public final void stop() {
        BaseServiceNative.destroy(mNative);
        mNative = 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interactions with the native code
    ///////////////////////////////////////////////////////////////////////////

    private native long create();

    /**
     * Takes the pointer that create() returned and start() stored.
     */
    private static native void destroy(long nativeServicePtr);

    /**
     * Called by start() before the native service is created; start() does not use its result.
     */
    public static native String copyGitCommit();

    /**
     * Argument order matches the start() call: three screen metrics, then screen type, brand, and
     * the BlankSystemTools protocol and port.
     */
    private static native void setMetadata(long nativeServicePtr,
            int screenSize, int screenDpi, int screenFps, byte screenType,
            short brand, short blankSystemProtocol, short blankSystemPort);

    private static native void enableNetworkTraffic(long nativeServicePtr,
            boolean enabled);

    /**
     * Sends the service name to native code; used by start() and setName.
     */
    private static native void publish(long nativeServicePtr, String name);

    private static native void setIcon(long nativeServicePtr, byte[] icon);

    private static native void enableMultipleTapDelay(long nativeServicePtr, boolean enabled);

    private static native void setLongPressDuration(long nativeServicePtr, long durationMicroseconds);

    private static native void setSwipeDistance(long nativeServicePtr, int distance);

    /**
     * The variants ending in 1 take a client UUID split into two longs, while the plain variants
     * above take no UUID.
     */
    private static native void enableMultipleTapDelay1(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, boolean enabled);

    private static native void setLongPressDuration1(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, long durationMicroseconds);

    private static native void setSwipeDistance1(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, int distance);

    /**
     * Each mode byte passes through unchanged; enableLandscape receives the same flag that
     * setUserInterfaceMode applies to the Java-side clients.
     */
    private static native void setUserInterfaceMode(
            long nativeServicePtr, byte screenMode, byte uiMode,
            byte touchMode, byte motionMode, byte overlayMode,
            byte layoutMode, boolean enableLandscape);

    private static native void setUserInterfaceMode1(
            long nativeServicePtr, long uuidMostSigBits, long uuidLeastSigBits,
            byte screenMode, byte uiMode,
            byte touchMode, byte motionMode, byte overlayMode,
            byte layoutMode, boolean enableLandscape);

    /**
     * mask is a bit set of event types and action is a SubscriptionAction ordinal, so reordering
     * that enum changes the value sent here.
     */
    private static native void subscribe(long nativeServicePtr,
            int mask, int action);

    private static native void getAppIconResult(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, byte[] icon);

    /**
     * Not private, so code elsewhere in the package can call it; listAppsResult(UUID, ...) does
     * not call it directly but hands mNative to ListAppsResultRunnable.
     */
    static native void listAppsResult(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, AppInfo[] apps, int resultCount);

    private static native void installAppResult(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, int result, long bytes,
            long totalBytes, byte errorType);

    private static native void appUpdate(long nativeServicePtr,
            int updateType, String payload);

    private static native void appUpdate1(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, int updateType, String payload);

    /**
     * Used both by asyncReplyUnsupported and by asyncResult(UUID, int, int).
     */
    private static native void asyncResult(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, int result);

    private static native void vibrate(long nativeServicePtr);

    private static native void vibrate1(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits);

    private static native void subscribe1(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, int mask, int action);

    private static native void mediaResult(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, byte result);

    /**
     * Returns an Identity array from the native side; used by copyAllClients and
     * resumeAndCopyAllClients.
     */
    private static native Identity[] copyAllClients(long nativeServicePtr);

    /**
     * Counterpart of saveStates: takes a state byte array and a rect and returns identities, which
     * resumeAndLoadStates passes back to its caller.
     */
    private static native Identity[] loadStates(long nativeServicePtr,
            byte[] data, int[] rect);

    private static native byte[] saveStates(long nativeServicePtr);

    /**
     * jpgData arrives from screenshotResult unchanged.
     */
    private static native void screenshotResult(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, int requestId, byte[] jpgData);

    private static native void notifyNetworkReconfigured(long nativeServicePtr);

    /**
     * Returns a request id that also becomes the key in mAsyncResponseCallbacks; width, height and
     * quality arrive already clamped to short.
     */
    private static native int requestAvatar(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, long context,
            short width, short height, short quality);

    /**
     * width is a byte here, unlike in requestAvatar, which is why requestShare2 clamps it to
     * Byte.MAX_VALUE.
     */
    private static native int requestShare(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, long context,
            byte width, short height, short quality, byte[] title);

    private static native int requestPaymentOrder(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, long clientContext,
            String orderInfo);

    private static native int requestPaymentConfirm(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, long clientContext,
            long uuidMostSigBits2, long uuidLeastSigBits2, int conf, String receipt);

    /**
     * Its result becomes the key under which requestStartInputText stores the callback.
     */
    private static native int requestStartInputText(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, long clientContext,
            int inputType, int inputOptions, String prompt, String prefill);

    ///////////////////////////////////////////////////////////////////////////
    // Interactions with InternalClientFactory and InternalClient
    ///////////////////////////////////////////////////////////////////////////

    public final void setInternalClientFactory(InternalClientFactory factory) {
        // Replaces whatever factory the manager held; getInternalClientFactory casts the stored
        // value back.
        mClientFactoryManager.setClientFactory(factory);
    }

    /**
     * The cast assumes the manager holds an InternalClientFactory, as stored by
     * setInternalClientFactory.
     */
    public final InternalClientFactory getInternalClientFactory() {
        return (InternalClientFactory) mClientFactoryManager.getClientFactory();
    }

    /**
     * Rebuilds the UUID from its halves and looks the client up in the manager. An unknown id is
     * logged as an error and null is still returned, so every caller must check the result.
     */
    protected final InternalClient getInternalClient(long uuidMostSigBits, long uuidLeastSigBits) {
        final UUID clientUuid = new UUID(uuidMostSigBits, uuidLeastSigBits);
        final InternalClient client = (InternalClient) mClientFactoryManager.clientWithId(clientUuid);
        if (client == null) {
            // Example of the format: halves 0x1 and 0x2 print as
            // 0000000000000001:0000000000000002.
            Log.e(kLogTag,
                  String.format("Warning: Fetching an unknown client %016x:%016x",
                                uuidMostSigBits, uuidLeastSigBits));
            // The client may still be disconnecting; callers handle null.
        }
        return client;
    }

    /**
     * Delegates the lookup; unlike getInternalClient, nothing is logged for an unknown id.
     */
    protected final Identity getIdentity(UUID clientUuid) {
        return mClientFactoryManager.identity(clientUuid);
    }

    /**
     * Copies the identities of all the connected clients.
     *
     * @return An array of identities of all the connected clients.
     */
    public final Identity[] copyAllClients() {
        // Uses the current mNative, so the list comes from the native service that start()
        // created.
        return copyAllClients(mNative);
    }

    /**
     * Calls activate(false) on the factory before copying the client list from native code;
     * revertToDefaultStates is the matching step that calls activate(true).
     */
    protected final Identity[] resumeAndCopyAllClients() {
        getInternalClientFactory().activate(false);
        return copyAllClients(mNative);
    }

    /**
     * Same order as resumeAndCopyAllClients, but the clients come from restoring data and rect in
     * native code instead of from the live list.
     */
    protected final Identity[] resumeAndLoadStates(byte[] data, int[] rect) {
        getInternalClientFactory().activate(false);
        return loadStates(mNative, data, rect);
    }

    /**
     * Snapshots native state, reverts to defaults, and returns the snapshot.
     */
    protected final byte[] suspendAndSaveStates() {
        // Saved before the revert, so the snapshot is taken before subscriptions are reset and the
        // factory is reactivated.
        final byte[] states = saveStates(mNative);
        revertToDefaultStates();
        return states;
    }

    /**
     * Resets native subscriptions to exactly the factory's mask, then calls activate(true) on the
     * factory. It is public and not final, so a subclass override is also what
     * suspendAndSaveStates runs.
     */
    public void revertToDefaultStates() {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        // The factory mask is sent as is, without addPanSubscription, so bit 8 stays set only if
        // the factory's mask includes it; start(), by contrast, resets to bit 8 alone.
        subscribe(mNative, internalClientFactory.subscriptions(),
                SubscriptionAction.kReset.ordinal());
        internalClientFactory.activate(true);
    }

    /**
     * Thin wrapper, so subclasses can switch network traffic without handling mNative.
     */
    protected final void enableNetworkTraffic(boolean enabled) {
        enableNetworkTraffic(mNative, enabled);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ISbrcService implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void publish(String name) {
        // The name is published from start() instead.
    }

    /**
     * This and the following setters forward their argument, with mNative, to the native method of
     * the same name without changing it.
     */
    @Override
    public final void setIcon(byte[] pngImage) {
        BaseServiceNative.setIcon(mNative, pngImage);
    }

    @Override
    public final void enableMultipleTapDelay(boolean enabled) {
        BaseServiceNative.enableMultipleTapDelay(mNative, enabled);
    }

    @Override
    public final void setLongPressDuration(long durationMicroseconds) {
        BaseServiceNative.setLongPressDuration(mNative, durationMicroseconds);
    }

    /**
     * distanceSquared is passed unchanged as the native distance argument.
     */
    @Override
    public final void setSwipeDistance(int distanceSquared) {
        BaseServiceNative.setSwipeDistance(mNative, distanceSquared);
    }

    @Override
    public final void enableMultipleTapDelay1(long uuidMostSigBits,
            long uuidLeastSigBits, boolean enabled) {
        BaseServiceNative.enableMultipleTapDelay1(
                mNative, uuidMostSigBits, uuidLeastSigBits, enabled);
    }

    @Override
    public final void setLongPressDuration1(long uuidMostSigBits,
            long uuidLeastSigBits, long durationMicroseconds) {
        BaseServiceNative.setLongPressDuration1(
                mNative, uuidMostSigBits, uuidLeastSigBits, durationMicroseconds);
    }

    @Override
    public final void setSwipeDistance1(long uuidMostSigBits,
            long uuidLeastSigBits, int distanceSquared) {
        BaseServiceNative.setSwipeDistance1(
                mNative, uuidMostSigBits, uuidLeastSigBits, distanceSquared);
    }

    /**
     * Applies landscape support on the Java side first, to the factory and each known client, and
     * then forwards every mode to native code.
     */
    @Override
    public final void setUserInterfaceMode(byte screenMode, byte uiMode,
            byte touchMode, byte motionMode, byte overlayMode, byte layoutMode, boolean landscapeSupported) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        internalClientFactory.globalSetLandscape(landscapeSupported);
        // Entries whose info holds no client object are skipped.
        for (ClientFactoryManager.ClientInfo clientInfo : mClientFactoryManager.allClientInfos()) {
            final InternalClient internalClient = (InternalClient) clientInfo.getClient();
            if (internalClient != null) {
                internalClient.internalSetLandscape(landscapeSupported);
            }
        }

        // All mode bytes reach native code unchanged; only landscapeSupported is also applied
        // locally.
        BaseServiceNative.setUserInterfaceMode(mNative, screenMode,
                uiMode, touchMode, motionMode, overlayMode, layoutMode, landscapeSupported);
    }

    /**
     * Per-client form: only the client with this UUID gets the landscape flag locally, and an
     * unknown UUID still reaches native code.
     */
    @Override
    public final void setUserInterfaceMode1(long uuidMostSigBits,
            long uuidLeastSigBits, byte screenMode, byte uiMode,
            byte touchMode, byte motionMode, byte overlayMode,
            byte layoutMode, boolean landscapeSupported) {
        final UUID clientUuid = new UUID(uuidMostSigBits, uuidLeastSigBits);
        final InternalClient internalClient =
                (InternalClient) mClientFactoryManager.clientWithId(clientUuid);
        // No log here for an unknown client, unlike getInternalClient.
        if (internalClient != null) {
            internalClient.internalSetLandscape(landscapeSupported);
        }
        BaseServiceNative.setUserInterfaceMode1(
                mNative, uuidMostSigBits, uuidLeastSigBits, screenMode,
                uiMode, touchMode, motionMode, overlayMode,
                layoutMode, landscapeSupported);
    }

    // The pan bit (8) follows the requested action.
    private final int addPanSubscription(int mask, int action) {
        // Any action other than kUnsubscribe, kReset included, sets bit 8, while kUnsubscribe
        // clears it from the mask. Example: subscribing with 0x2 sends 0xA, and unsubscribing with
        // 0xA sends only 0x2.
        if (action == SubscriptionAction.kUnsubscribe.ordinal()) {
            mask &= ~8;
        } else {
            mask |= 8;
        }
        return mask;
    }

    /**
     * Every Binder subscription passes through addPanSubscription, so callers cannot set bit 8
     * directly.
     */
    @Override
    public final void subscribe(int mask, int action) {
        mask = addPanSubscription(mask, action);
        BaseServiceNative.subscribe(mNative, mask, action);
    }

    /**
     * Same bit 8 adjustment as subscribe, applied to one client's subscriptions.
     */
    @Override
    public final void subscribe1(long uuidMostSigBits, long uuidLeastSigBits,
            int mask, int action) {
        mask = addPanSubscription(mask, action);
        BaseServiceNative.subscribe1(mNative, uuidMostSigBits, uuidLeastSigBits,
                mask, action);
    }

    @Override
    public final void vibrate() {
        BaseServiceNative.vibrate(mNative);
    }

    @Override
    public final void vibrate1(long uuidMostSigBits, long uuidLeastSigBits) {
        BaseServiceNative.vibrate1(mNative, uuidMostSigBits, uuidLeastSigBits);
    }

    /**
     * Not annotated as an ISbrcService override; sends updateType and payload through the native
     * call that takes no client UUID.
     */
    public final void appUpdate(int updateType, String payload) {
        BaseServiceNative.appUpdate(mNative, updateType, payload);
    }

    /**
     * Same update for one client; clientUuid must not be null, since both of its halves are read
     * here.
     */
    public final void appUpdate(UUID clientUuid, int updateType, String payload) {
        BaseServiceNative.appUpdate1(mNative, clientUuid.getMostSignificantBits(),
                clientUuid.getLeastSignificantBits(), updateType, payload);
    }

    /**
     * Requests made without a callback are not recorded, so their responses fall back to
     * getCallback(). An id already present is replaced, following SparseArray semantics.
     */
    private final void pushAsyncResponseCallback(int requestId, ISbrcServiceCallback callback) {
        if (callback != null) {
            synchronized (mAsyncResponseCallbacks) {
                // SparseArray.append is fastest for a key larger than all keys present; for any
                // other key it behaves like put.
                mAsyncResponseCallbacks.append(requestId, callback);
            }
        }
    }

    /**
     * Older form that uses the callback from getCallback(); all work happens in requestAvatar2.
     */
    @Override
    @Deprecated
    public final int requestAvatar(long uuidMostSigBits, long uuidLeastSigBits,
            long context, int width, int height, int quality) {
        return requestAvatar2(getCallback(), uuidMostSigBits, uuidLeastSigBits,
                context, width, height, quality);
    }

    /**
     * Same delegation for sharing, through requestShare2 with getCallback().
     */
    @Override
    @Deprecated
    public final int requestShare(long uuidMostSigBits, long uuidLeastSigBits,
            long context, int width, int height, int quality, byte[] title) {
        return requestShare2(getCallback(), uuidMostSigBits, uuidLeastSigBits,
                context, width, height, quality, title);
    }

    /**
     * Clamps the sizes to short, gets a request id from native code, stores the callback under it,
     * and then tells the matching internal client about the request with the clamped values.
     */
    @Override
    public final int requestAvatar2(ISbrcServiceCallback callback,
            long uuidMostSigBits, long uuidLeastSigBits,
            long context, int width, int height, int quality) {
        // Only the upper bound is clamped: 40000 becomes 32767, while 640 passes as 640.
        final short shortWidth = (short) (width > Short.MAX_VALUE ? Short.MAX_VALUE : width);
        final short shortHeight = (short) (height > Short.MAX_VALUE ? Short.MAX_VALUE : height);
        final short shortQuality = (short) (quality > Short.MAX_VALUE ? Short.MAX_VALUE : quality);
        // The native request comes first because its id keys both the stored callback and the
        // internal client notification.
        final int requestId = requestAvatar(mNative, uuidMostSigBits, uuidLeastSigBits,
                context, shortWidth, shortHeight, shortQuality);
        pushAsyncResponseCallback(requestId, callback);

        // An unknown client is logged by getInternalClient; the request id is returned either way.
        final InternalClient client = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        if (client != null) {
            client.onRequestAvatar(shortWidth, shortHeight, shortQuality, requestId);
        }
        return requestId;
    }

    /**
     * Unlike requestAvatar2, this notifies no internal client.
     */
    @Override
    public final int requestShare2(ISbrcServiceCallback callback, long uuidMostSigBits, long uuidLeastSigBits,
            long context, int width, int height, int quality, byte[] title) {
        // Width must fit a byte, so 200 becomes 127 while 100 stays 100; height and quality clamp
        // to 32767 as in requestAvatar2.
        final byte miniWidth = (byte) (width > Byte.MAX_VALUE ? Byte.MAX_VALUE : width);
        final short shortHeight = (short) (height > Short.MAX_VALUE ? Short.MAX_VALUE : height);
        final short shortQuality = (short) (quality > Short.MAX_VALUE ? Short.MAX_VALUE : quality);
        int requestId = BaseServiceNative.requestShare(mNative, uuidMostSigBits, uuidLeastSigBits,
                context, miniWidth, shortHeight, shortQuality, title);
        pushAsyncResponseCallback(requestId, callback);
        return requestId;
    }

    /**
     * Checks run in order and stop at the first failure. Each failure returns a fixed negative
     * code without calling native code or storing the callback.
     */
    @Override
    public final int requestPaymentOrder(ISbrcServiceCallback callback,
            long uuidMostSigBits, long uuidLeastSigBits, long clientContext, String orderInfo) {
        final int requestId;
        if (orderInfo == null) {
            // A null order is rejected before any payment window is tried.
            requestId = -13;
        } else if (!getInternalClientFactory().showPaymentWindowActivity(callback,
                        uuidMostSigBits, uuidLeastSigBits, orderInfo)) {
            // Returned when showPaymentWindowActivity reports false for this client and order.
            requestId = -11;
        } else {
            // Reached only after the window was shown, so the native order request always follows
            // it.
            requestId = BaseServiceNative.requestPaymentOrder(
                    mNative, uuidMostSigBits, uuidLeastSigBits, clientContext, orderInfo);
            // A negative native result is returned as is, with nothing tracked and no callback
            // stored.
            if (requestId >= 0) {
                PaymentWindowActivity.trackPaymentOrderReplyKey(requestId);
                pushAsyncResponseCallback(requestId, callback);
            }
        }
        return requestId;
    }

    /**
     * Not final, unlike most request methods here, and it declares RemoteException.
     */
    @Override
    public int requestPaymentConfirm(ISbrcServiceCallback callback,
            long uuidMostSigBits, long uuidLeastSigBits, long clientContext,
            long uuidMostSigBits2, long uuidLeastSigBits2, int conf, String receipt)
            throws RemoteException {
        // Both UUID pairs, conf and receipt go to native code unchanged.
        int requestId = requestPaymentConfirm(mNative, uuidMostSigBits, uuidLeastSigBits,
                clientContext, uuidMostSigBits2, uuidLeastSigBits2, conf, receipt);
        // The id is tracked with conf and the callback stored whatever the sign of the id, unlike
        // requestPaymentOrder, which does both only for ids of zero or more.
        PaymentWindowActivity.trackPaymentConfirmReplyKey(conf, requestId);
        pushAsyncResponseCallback(requestId, callback);
        return requestId;
    }

    /**
     * The callback stored here is what reportInputText uses for each update of this request, until
     * an update arrives with nonzero flags.
     */
    @Override
    public final int requestStartInputText(ISbrcServiceCallback callback,
            long uuidMostSigBits, long uuidLeastSigBits, long clientContext,
            int inputType, int inputOptions, String prompt, String prefill) {
        final int requestId = BaseServiceNative.requestStartInputText(
                mNative, uuidMostSigBits, uuidLeastSigBits, clientContext,
                inputType, inputOptions, prompt, prefill);
        pushAsyncResponseCallback(requestId, callback);
        return requestId;
    }

    /**
     * This and the four queries below pass the client halves straight to native code and return
     * its answer unchanged.
     */
    @Override
    public void disconnect(long uuidMostSigBits, long uuidLeastSigBits) throws RemoteException {
        disconnect(mNative, uuidMostSigBits, uuidLeastSigBits);
    }

    @Override
    public int getVersion(long uuidMostSigBits, long uuidLeastSigBits) throws RemoteException {
        return getVersion(mNative, uuidMostSigBits, uuidLeastSigBits);
    }

    @Override
    public int getPlatform(long uuidMostSigBits, long uuidLeastSigBits) throws RemoteException {
        return getPlatform(mNative, uuidMostSigBits, uuidLeastSigBits);
    }

    @Override
    public int getScreenSize(long uuidMostSigBits, long uuidLeastSigBits) throws RemoteException {
        return getScreenSize(mNative, uuidMostSigBits, uuidLeastSigBits);
    }

    @Override
    public String getFeatures(long uuidMostSigBits, long uuidLeastSigBits) throws RemoteException {
        return getFeatures(mNative, uuidMostSigBits, uuidLeastSigBits);
    }

    /**
     * Native targets of the five per-client queries above.
     */
    private static native void disconnect(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits);

    private static native int getVersion(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits);

    private static native int getPlatform(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits);

    private static native int getScreenSize(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits);

    private static native String getFeatures(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits);

    ///////////////////////////////////////////////////////////////////////////
    // Incoming events
    ///////////////////////////////////////////////////////////////////////////

    protected final void reportConnect(long uuidMostSigBits, long uuidLeastSigBits,
            long identityUuidMostSigBits, long identityUuidLeastSigBits,
            String identityName) {
        // Each connection is logged with the rebuilt client UUID.
        final UUID clientUuid = new UUID(uuidMostSigBits, uuidLeastSigBits);
        Log.d(kLogTag, "Client connected: " + clientUuid);

        final UUID identityUuid =
                new UUID(identityUuidMostSigBits, identityUuidLeastSigBits);
        // Combines two separate UUIDs: the connection's client id and the identity id reported
        // with it.
        final Identity identity = new Identity(clientUuid, identityUuid, identityName);
        // The manager is told about the client before the external callback is notified.
        mClientFactoryManager.reportConnect(identity);

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.connect(uuidMostSigBits, uuidLeastSigBits,
                        identityUuidMostSigBits, identityUuidLeastSigBits, identityName);
            } catch (RemoteException e) {
                // A callback that fails is removed, and the connect is not passed to any other
                // callback.
                removeCallback(callback);
            }
        }
    }

    /**
     * Taps use subscription bit 0x2. The steps: clear the client's interception flag, deliver a
     * TapEvent if the factory subscribes, stop if the client intercepted, otherwise forward to the
     * external callback.
     */
    protected final void reportTap(long uuidMostSigBits, long uuidLeastSigBits,
            int tapsCount, int fingersCount) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            // Cleared before each event, so a flag left over from an earlier event cannot block
            // this one.
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            // The bit is read from the factory's subscriptions rather than per client, so one mask
            // decides delivery to every internal client.
            if ((subscriptions & 2) != 0) {
                // The event comes from alloc and is released with recycle right after onTap
                // returns, so onTap should not keep e beyond the call.
                final TapEvent e = TapEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                e.tapsCount = tapsCount;
                e.fingersCount = fingersCount;
                internalClient.onTap(e);
                e.recycle();
            }

            // When no client was found, this whole block is skipped and the tap always reaches the
            // external callback.
            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.tap(uuidMostSigBits, uuidLeastSigBits, tapsCount, fingersCount);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Pan uses bit 0x8, the bit that start() subscribes to and addPanSubscription adds to every
     * request other than an unsubscribe. Not final, so subclasses may replace the whole dispatch.
     */
    protected void reportPan(long uuidMostSigBits, long uuidLeastSigBits,
            float x, float y, float dx, float dy, float relativeX,
            float relativeY, int fingerId, int fingersCount,
            int panState) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 8) != 0) {
                final PanEvent e = PanEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                e.x = x;
                e.y = y;
                e.dx = dx;
                e.dy = dy;
                e.relX = relativeX;
                e.relY = relativeY;
                e.fingerId = fingerId;
                e.fingersCount = fingersCount;
                // panState becomes a PanState value for the internal client, while the external
                // callback receives the raw int.
                e.state = PanState.valueOf(panState);
                internalClient.onPan(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.pan(uuidMostSigBits, uuidLeastSigBits, x, y, dx, dy,
                        relativeX, relativeY, fingerId, fingersCount, panState);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Swipes use bit 0x20; their state int also maps through PanState.
     */
    protected void reportSwipe(long uuidMostSigBits, long uuidLeastSigBits,
            int tapsCount, int fingersCount, float angle, int state) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 0x20) != 0) {
                final SwipeEvent e = SwipeEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                e.tapsCount = tapsCount;
                e.fingersCount = fingersCount;
                e.angle = angle;
                e.state = PanState.valueOf(state);
                internalClient.onSwipe(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.swipe(uuidMostSigBits, uuidLeastSigBits, tapsCount, fingersCount, angle, state);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Shakes use bit 0x10 and carry only the device id.
     */
    protected void reportShake(long uuidMostSigBits, long uuidLeastSigBits) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 0x10) != 0) {
                final ShakeEvent e = ShakeEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                internalClient.onShake(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.shake(uuidMostSigBits, uuidLeastSigBits);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Edge swipes use bit 0x40.
     */
    protected void reportEdgeSwipe(long uuidMostSigBits, long uuidLeastSigBits,
            int from, int to) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 0x40) != 0) {
                final EdgeSwipeEvent e = EdgeSwipeEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                // from and to become Edge values for the internal client; the external callback
                // receives the raw ints.
                e.fromEdge = Edge.valueOf(from);
                e.toEdge = Edge.valueOf(to);
                internalClient.onEdgeSwipe(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.edgeSwipe(uuidMostSigBits, uuidLeastSigBits, from, to);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Accelerometer samples use bit 0x80.
     */
    protected final void reportAccelerometer(long uuidMostSigBits, long uuidLeastSigBits,
            float x, float y, float z) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 0x80) != 0) {
                final AccelerometerEvent e = AccelerometerEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                e.x = x;
                e.y = y;
                e.z = z;
                internalClient.onAccelerometer(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.accelerometer(uuidMostSigBits, uuidLeastSigBits, x, y, z);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Motion uses bit 0x200; each value, including the availableData byte, is copied one to one
     * into the event.
     */
    protected final void reportMotion(long uuidMostSigBits, long uuidLeastSigBits,
            float accelerationX, float accelerationY, float accelerationZ,
            float gravityX, float gravityY, float gravityZ,
            float magneticFieldX, float magneticFieldY, float magneticFieldZ,
            float angularVelocityX, float angularVelocityY, float angularVelocityZ,
            float orientationX, float orientationY, float orientationZ, float orientationW,
            byte availableData) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 0x200) != 0) {
                final MotionEvent e = MotionEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                e.accelerationX = accelerationX;
                e.accelerationY = accelerationY;
                e.accelerationZ = accelerationZ;
                e.gravityX = gravityX;
                e.gravityY = gravityY;
                e.gravityZ = gravityZ;
                e.magneticFieldX = magneticFieldX;
                e.magneticFieldY = magneticFieldY;
                e.magneticFieldZ = magneticFieldZ;
                e.angularVelocityX = angularVelocityX;
                e.angularVelocityY = angularVelocityY;
                e.angularVelocityZ = angularVelocityZ;
                e.orientationX = orientationX;
                e.orientationY = orientationY;
                e.orientationZ = orientationZ;
                e.orientationW = orientationW;
                // availableData is passed as is; nothing here interprets which fields hold data.
                e.availableData = availableData;
                internalClient.onMotion(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.motion(uuidMostSigBits, uuidLeastSigBits,
                        accelerationX, accelerationY, accelerationZ,
                        gravityX, gravityY, gravityZ,
                        magneticFieldX, magneticFieldY, magneticFieldZ,
                        angularVelocityX, angularVelocityY, angularVelocityZ,
                        orientationX, orientationY, orientationZ, orientationW,
                        availableData);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Long presses use bit 0x100.
     */
    protected final void reportLongPress(long uuidMostSigBits, long uuidLeastSigBits,
            int tapsCount, int fingersCount) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 0x100) != 0) {
                final LongPressEvent e = LongPressEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                e.tapsCount = tapsCount;
                e.fingersCount = fingersCount;
                internalClient.onLongPress(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.longPress(uuidMostSigBits, uuidLeastSigBits, tapsCount, fingersCount);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Transforms use bit 0x400; the state int maps through PanState like pan and swipe.
     */
    protected final void reportTransform(long uuidMostSigBits, long uuidLeastSigBits,
            int x, int y, float angle, int shortRadius, int longRadius,
            int fingersCount, int state) {
        final InternalClientFactory internalClientFactory = getInternalClientFactory();
        final InternalClient internalClient = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        // Client might be disconnecting.
        if (internalClient != null) {
            internalClient.clearInterception();

            final int subscriptions = internalClientFactory.subscriptions();
            if ((subscriptions & 0x400) != 0) {
                final TransformEvent e = TransformEvent.alloc();
                e.deviceId = new UUID(uuidMostSigBits, uuidLeastSigBits);
                e.x = x;
                e.y = y;
                e.angle = angle;
                e.shortRadius = shortRadius;
                e.longRadius = longRadius;
                e.fingersCount = fingersCount;
                e.state = PanState.valueOf(state);
                internalClient.onTransform(e);
                e.recycle();
            }

            if (internalClient.hasIntercepted()) {
                return;
            }
        }

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.transform(uuidMostSigBits, uuidLeastSigBits, x, y, angle,
                        shortRadius, longRadius, fingersCount, state);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Updates the manager's record for the client before notifying the external callback; no
     * internal client is called directly here.
     */
    protected final void reportIdentityUpdate(long uuidMostSigBits, long uuidLeastSigBits,
            long identityUuidMostSigBits, long identityUuidLeastSigBits,
            String identityName) {
        final UUID clientUuid = new UUID(uuidMostSigBits, uuidLeastSigBits);
        final UUID identityUuid =
                new UUID(identityUuidMostSigBits, identityUuidLeastSigBits);
        mClientFactoryManager.reportIdentityUpdate(
                clientUuid, identityUuid, identityName);

        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.identityUpdate(uuidMostSigBits, uuidLeastSigBits,
                        identityUuidMostSigBits, identityUuidLeastSigBits, identityName);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    protected final void reportDisconnect(long uuidMostSigBits, long uuidLeastSigBits,
            int disconnectCode) {
        // The external callback is notified before the internal clients.
        final ISbrcServiceCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.disconnect(uuidMostSigBits, uuidLeastSigBits, disconnectCode);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }

        final UUID clientUuid = new UUID(uuidMostSigBits, uuidLeastSigBits);
        Log.d(kLogTag, "Client disconnected: " + clientUuid + " (reason=" + disconnectCode + ")");
        // The external callback received the raw code, while the manager gets it converted to a
        // DisconnectReason, and only after the callback has returned.
        mClientFactoryManager.reportDisconnect(clientUuid, DisconnectReason.valueOf(disconnectCode));
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void reportDestroyed() {
    }

    /**
     * Button presses go only to the internal client: no subscription bit is checked and nothing
     * reaches the external callback.
     */
    protected final void reportButtonPress(long uuidMostSigBits, long uuidLeastSigBits, byte button) {
        final InternalClient client = getInternalClient(uuidMostSigBits, uuidLeastSigBits);
        if (client != null) {
            client.performButtonPress(Button.of(button));
        }
    }

    /**
     * Abstract, so each subclass decides where the received text goes.
     */
    protected abstract void reportReceivedText(long uuidMostSigBits, long uuidLeastSigBits, String text);

    /**
     * Picks the callback stored for requestId, or getCallback() if there is none, and lets the
     * factory handle the response first. Only when the factory returns a context of zero or more
     * is the stored entry deleted and asyncResult2 sent, carrying that context in place of the
     * request id; a negative context leaves the entry stored and sends nothing.
     */
    public final void reportAsyncResponse(int requestId, int result, int extra,
            byte[] data, long uuidMostSigBits, long uuidLeastSigBits) {
        ISbrcServiceCallback callbackI;
        synchronized (mAsyncResponseCallbacks) {
            callbackI = mAsyncResponseCallbacks.get(requestId);
        }
        int callbackIndex;
        // callbackIndex -1 marks a fallback callback, so the later delete touches only entries
        // that were really stored.
        if (callbackI == null) {
            callbackI = getCallback();
            callbackIndex = -1;
        } else {
            callbackIndex = requestId;
        }

        // The factory sees every response, whether or not a callback was stored for it.
        final int callbackContext = getInternalClientFactory().onAsyncResponse(
                this, requestId, result, extra, data);

        if (callbackContext >= 0) {
            if (callbackIndex >= 0) {
                synchronized (mAsyncResponseCallbacks) {
                    mAsyncResponseCallbacks.delete(callbackIndex);
                }
            }

            // getCallback() may have returned null, in which case only the deletion takes place.
            if (callbackI != null) {
                try {
                    callbackI.asyncResult2(callbackContext, result, extra, data,
                            uuidMostSigBits, uuidLeastSigBits);
                } catch (RemoteException e) {
                    removeCallback(callbackI);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Outgoing events
    ///////////////////////////////////////////////////////////////////////////

    protected final void asyncReplyUnsupported(long uuidMostSigBits, long uuidLeastSigBits,
            int requestId) {
        // 3 is the "unsupported" result code.
        asyncResult(mNative, uuidMostSigBits, uuidLeastSigBits,
                requestId, 3);
    }

    /**
     * Requests reach subclasses through these abstract methods, each carrying the client halves
     * and a request id that the matching public result method takes back.
     */
    protected abstract void reportGetAppIcon(long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, String pkgName, short maxIconSize);

    protected abstract void reportListApps(long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, int maxCount);

    protected abstract void reportInstallApp(long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, String packageName, int versionCode, String versionName,
            String appName, byte[] previewImage);

    protected abstract void reportStartApp(long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, String packageName);

    protected abstract void reportCancelInstallApp(long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, String packageName);

    protected abstract void reportUninstallApp(long uuidMostSigBits, long uuidLeastSigBits,
            int requestId, String packageName);

    /**
     * Publishes a new name directly through native code, which the empty Binder publish(String)
     * does not do.
     */
    protected final void setName(String name) {
        publish(mNative, name);
    }

    protected abstract void reportSetName(String name);

    /**
     * deviceId is split into its halves here, so it must not be null.
     */
    public final void screenshotResult(UUID deviceId, int requestId, byte[] jpgData) {
        BaseServiceNative.screenshotResult(
                mNative, deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits(),
                requestId, jpgData);
    }

    protected abstract void reportScreenshot(long uuidMostSigBits, long uuidLeastSigBits, int requestId);

    /**
     * The status goes to native code as its ordinal cast to a byte, so the order of the
     * MediaStatus constants is part of what is sent.
     */
    public void mediaResult(UUID deviceId, int requestId, MediaStatus status) {
        BaseServiceNative.mediaResult(
                mNative, deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits(),
                requestId, (byte) status.ordinal());
    }

    protected abstract void reportMedia(long uuidMostSigBits, long uuidLeastSigBits, int requestId, String data);

    /**
     * Public form of the native asyncResult, taking a UUID; asyncReplyUnsupported uses the same
     * native call with result 3.
     */
    public void asyncResult(UUID deviceId, int requestId, int result) {
        BaseServiceNative.asyncResult(
                mNative, deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits(),
                requestId, result);
    }

    /**
     * The menu goes only to the factory; no native call is made here.
     */
    @Override
    public final void setRightMenu(RightMenu menu) throws RemoteException {
        getInternalClientFactory().setRightMenu(menu);
    }

    /**
     * Queued on the shared single-thread executor instead of calling native code here. The
     * runnable receives mNative as it is now, so a later stop() or restart does not change the
     * pointer it holds.
     */
    public final void listAppsResult(UUID deviceId, int requestId,
            AppInfo[] result, int controlFlags) {
        sListAppResultService.execute(new ListAppsResultRunnable(this, mNative,
                deviceId, requestId, result, controlFlags));
    }

    /**
     * Every value, including the bytes and totalBytes progress values and errorType, is forwarded
     * unchanged.
     */
    public final void installAppResult(UUID deviceId,
            int requestId, int result, long bytes, long totalBytes, byte errorType) {
        BaseServiceNative.installAppResult(mNative, deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), requestId, result, bytes, totalBytes, errorType);
    }

    /**
     * The icon bytes are passed as given; no resizing happens here.
     */
    public final void getAppIconResult(UUID deviceId, int requestId, byte[] resizedPngData) {
        BaseServiceNative.getAppIconResult(mNative, deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), requestId, resizedPngData);
    }

    /**
     * Takes no client, only the service pointer.
     */
    public final void notifyNetworkReconfigured() {
        BaseServiceNative.notifyNetworkReconfigured(mNative);
    }

    /**
     * Sends a numeric command for one client through native code; command values are not
     * interpreted here.
     */
    public final void blankSystemCommand(UUID deviceId, int requestId, int command) {
        BaseServiceNative.blankSystemCommand(mNative, deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), requestId, command);
    }

    /**
     * Native target of blankSystemCommand, declared beside its only caller.
     */
    private static native void blankSystemCommand(
            long nativeServicePtr, long uuidMostSigBits,
            long uuidLeastSigBits, int requestId, int command);

    /**
     * Like reportAsyncResponse, it falls back to getCallback() when nothing was stored, but the
     * factory is not involved and the callback is notified on every update.
     */
    public final void reportInputText(int requestId, int flags, int selectionStart,
            InputTextInfo inputTextInfo, long uuidMostSigBits, long uuidLeastSigBits) {
        ISbrcServiceCallback callback;
        synchronized (mAsyncResponseCallbacks) {
            callback = mAsyncResponseCallbacks.get(requestId);
        }
        if (callback == null) {
            callback = getCallback();
        }

        // Any nonzero flags removes the stored entry, so later updates with the same id would go
        // to getCallback(); the current update still reaches the callback fetched above.
        if (flags != 0) {
            synchronized (mAsyncResponseCallbacks) {
                mAsyncResponseCallbacks.delete(requestId);
            }
        }

        if (callback != null) {
            try {
                callback.reportInputText(requestId, flags, selectionStart,
                        inputTextInfo, uuidMostSigBits, uuidLeastSigBits);
            } catch (RemoteException e) {
                removeCallback(callback);
            }
        }
    }

    /**
     * Asks native code to end the input for requestId; the stored callback is removed only when
     * reportInputText later sees nonzero flags.
     */
    @Override
    public void endInputText(long uuidMostSigBits, long uuidLeastSigBits, int requestId) {
        endInputText(mNative, uuidMostSigBits, uuidLeastSigBits, requestId);
    }

    /**
     * Native target of endInputText.
     */
    private static native void endInputText(long nativeServicePtr,
            long uuidMostSigBits, long uuidLeastSigBits, int requestId);
}
