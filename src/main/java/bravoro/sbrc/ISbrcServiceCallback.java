/*
 * Sends input events (taps, pans, swipes, motion and sensor readings), connection changes,
 * identity updates and asynchronous results across processes through Binder, and offers one
 * synchronous screenshot request. Stub turns each incoming transaction code back into a call on
 * the implementing object. ServiceCallbackProxy flattens each call into a Parcel and transacts it
 * with a remote binder, and asInterface chooses between a local object and a new proxy. Both sides
 * depend on the shared TRANSACTION_ codes and on writing and reading each call's fields in the
 * same order, because a Parcel carries no field names. Identifiers travel as pairs of most- and
 * least-bit longs.
 */
package bravoro.sbrc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The proxy sends every method except screenshot one-way, so the sender never sees what an
 * implementation does with the call or any exception it throws. Only screenshot blocks its caller
 * until a byte array comes back.
 */
public interface ISbrcServiceCallback extends IInterface {
    /**
     * Wire layout after the token: two longs, then the three floats x, y and z, read back by the
     * stub in that order.
     */
    void accelerometer(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, float x, float y, float z)
            throws RemoteException;

    /**
     * Carries only two int ids and a byte array, which may arrive as null. asyncResult2 adds a
     * status code and the source id pair under its own transaction code, so both methods can be
     * used side by side.
     */
    void asyncResult(int connectionId, int requestId, byte[] data) throws RemoteException;

    void asyncResult2(int connectionId, int requestId, int statusCode, byte[] data, long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits)
            throws RemoteException;

    /**
     * The four longs come in the same order that Identity's long constructor takes (device bits,
     * then user bits), so an implementation can rebuild an Identity from them without reordering.
     */
    void connect(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, long userIdMostBits,
            long userIdLeastBits, String nickname) throws RemoteException;

    void disconnect(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int cause)
            throws RemoteException;

    void edgeSwipe(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int direction, int edge)
            throws RemoteException;

    /**
     * userInterfaceMode may be null. The proxy then writes a 0 marker instead of the object, and
     * the stub passes null on.
     */
    void forceUserInterfaceMode(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, UserInterfaceMode userInterfaceMode)
            throws RemoteException;

    void identityUpdate(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, long userIdMostBits,
            long userIdLeastBits, String nickname) throws RemoteException;

    void longPress(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int x, int y)
            throws RemoteException;

    /**
     * Sixteen floats are followed by one byte. The stub reads them by position, so adding or
     * reordering a parameter here has to be mirrored in both onTransact and the proxy, or every
     * later value shifts.
     */
    void motion(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, float deltaPitch, float deltaRoll,
            float deltaYaw, float angleX, float angleY, float angleZ, float accelX, float accelY,
            float accelZ, float rotRateX, float rotRateY, float rotRateZ, float gravityX,
            float gravityY, float gravityZ, float quaternionW,
            byte quaternionZ) throws RemoteException;

    /**
     * On the wire this is six floats followed by three ints. The stub hands its locals to pan by
     * position, so the order of reads in onTransact decides which value reaches each parameter,
     * not the local variable names.
     */
    void pan(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, float x, float y, float translationX, float translationY, float velocityX, float velocityY, int state, int direction, int pointerCount)
            throws RemoteException;

    /**
     * inputTextInfo is optional and is framed by a presence marker. The two long ids are written
     * after it, so they depend on InputTextInfo reading back exactly what it wrote.
     */
    void reportInputText(int connectionId, int requestId, int statusCode, InputTextInfo inputTextInfo,
            long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits) throws RemoteException;

    /**
     * The only method that returns a value and the only one the proxy sends without FLAG_ONEWAY,
     * so a call through the proxy waits for the remote implementation to finish.
     */
    byte[] screenshot() throws RemoteException;

    void shake(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits)
            throws RemoteException;

    /**
     * Wire layout after the id pair: two ints, one float, then one int.
     */
    void swipe(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int direction,
            int pointerCount, float velocity, int phase) throws RemoteException;

    void tap(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int x, int y)
            throws RemoteException;

    /**
     * Wire layout after the id pair: two ints, one float, then four ints.
     */
    void transform(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int x, int y, float scale, int rotation, int pointerCount, int state, int edges)
            throws RemoteException;

    // Binder-side stub that unmarshals incoming transactions; asInterface wraps remote binders in a proxy
    public static abstract class Stub extends Binder implements ISbrcServiceCallback {

        /**
         * Interface token that every proxy call writes first and every stub case checks with
         * enforceInterface. It is also the answer to INTERFACE_TRANSACTION, so sender and receiver
         * must use the identical string.
         */
        private static final String DESCRIPTOR = "bravoro.sbrc.ISbrcServiceCallback";

        /**
         * Transaction codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and do not
         * follow the order the interface declares its methods. A peer that numbers them
         * differently would have its calls unmarshalled as another method, with misread fields.
         */
        static final int TRANSACTION_asyncResult = 1;

        static final int TRANSACTION_connect = 2;

        static final int TRANSACTION_disconnect = 3;

        static final int TRANSACTION_tap = 4;

        static final int TRANSACTION_pan = 5;

        static final int TRANSACTION_swipe = 6;

        static final int TRANSACTION_shake = 7;

        static final int TRANSACTION_edgeSwipe = 8;

        static final int TRANSACTION_accelerometer = 9;

        static final int TRANSACTION_motion = 10;

        static final int TRANSACTION_longPress = 11;

        static final int TRANSACTION_transform = 12;

        static final int TRANSACTION_identityUpdate = 13;

        static final int TRANSACTION_asyncResult2 = 14;

        /**
         * screenshot is the only code the proxy transacts synchronously and the only case that
         * writes a reply.
         */
        static final int TRANSACTION_screenshot = 15;

        static final int TRANSACTION_reportInputText = 16;

        static final int TRANSACTION_forceUserInterfaceMode = 17;

        /**
         * Attaching this object under DESCRIPTOR is what lets queryLocalInterface find it, which
         * in turn lets asInterface return it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder is local and
         * was attached under DESCRIPTOR. Otherwise it wraps the binder in a new proxy.
         */
        public static ISbrcServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // For a binder in another process queryLocalInterface yields null, so control falls
            // through to the proxy. For a local Stub it returns the object registered in the
            // constructor.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISbrcServiceCallback) {
                return (ISbrcServiceCallback) iin;
            }
            // A new proxy is built on every call. Its only state is the binder, so separate
            // proxies for the same binder behave identically.
            return new ServiceCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Built-in descriptor query. It answers with the token and reads nothing from
                // data.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_asyncResult: {
                    // enforceInterface throws when the first token in data is not DESCRIPTOR, so a
                    // caller speaking another interface never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    int clientId = data.readInt();
                    int asyncRequestId = data.readInt();
                    // createByteArray returns null when the sender wrote a null array, so
                    // asyncResult can receive null data.
                    byte[] result = data.createByteArray();
                    // The caller sent this one-way and is not waiting. No reply is written, and
                    // nothing thrown by the implementation is returned to the sender.
                    asyncResult(clientId, asyncRequestId, result);
                    return true;
                }

                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    // The second pair of longs is passed as the userId bits of connect.
                    long targetMostBits = data.readLong();
                    long targetLeastBits = data.readLong();
                    // readString returns null when the proxy wrote a null nickname.
                    String targetNickname = data.readString();
                    connect(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, targetMostBits,
                            targetLeastBits, targetNickname);
                    return true;
                }

                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    // The cause int is forwarded as received, without any range check.
                    int cause = data.readInt();
                    disconnect(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, cause);
                    return true;
                }

                case TRANSACTION_tap: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    // Payload after the token is 24 bytes: two 8-byte longs and two 4-byte ints.
                    int x = data.readInt();
                    int y = data.readInt();
                    tap(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, x, y);
                    return true;
                }

                case TRANSACTION_pan: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    // Six floats, then three ints, mirroring the write order in the proxy's pan.
                    // They are handed to pan purely by position.
                    float touchX = data.readFloat();
                    float touchY = data.readFloat();
                    float velocityX = data.readFloat();
                    float velocityY = data.readFloat();
                    float translationX = data.readFloat();
                    float translationY = data.readFloat();
                    int state = data.readInt();
                    int direction = data.readInt();
                    int pointerCount = data.readInt();
                    pan(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, touchX, touchY, velocityX, velocityY, translationX, translationY, state, direction, pointerCount);
                    return true;
                }

                case TRANSACTION_swipe: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    int direction = data.readInt();
                    int fingerCount = data.readInt();
                    // fingerCount, speed and edge fill swipe's pointerCount, velocity and phase
                    // parameters by position. The float sits between ints, so reading it as an int
                    // would misalign the last field.
                    float speed = data.readFloat();
                    int edge = data.readInt();
                    swipe(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, direction, fingerCount,
                            speed, edge);
                    return true;
                }

                case TRANSACTION_shake: {
                    data.enforceInterface(DESCRIPTOR);
                    // Shake carries only the id pair, 16 bytes after the token.
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    shake(sourceDeviceIdMostBits, sourceDeviceIdLeastBits);
                    return true;
                }

                case TRANSACTION_edgeSwipe: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    // Two ints after the id pair, in the same order as the proxy's writes.
                    int direction = data.readInt();
                    int edge = data.readInt();
                    edgeSwipe(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, direction, edge);
                    return true;
                }

                case TRANSACTION_accelerometer: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    float x = data.readFloat();
                    float y = data.readFloat();
                    // Three floats in x, y, z order after the id pair.
                    float z = data.readFloat();
                    accelerometer(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, x, y, z);
                    return true;
                }

                case TRANSACTION_motion: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    float deltaPitch = data.readFloat();
                    float deltaRoll = data.readFloat();
                    float deltaYaw = data.readFloat();
                    float angleX = data.readFloat();
                    float angleY = data.readFloat();
                    float angleZ = data.readFloat();
                    float accelX = data.readFloat();
                    float accelY = data.readFloat();
                    float accelZ = data.readFloat();
                    float rotRateX = data.readFloat();
                    float rotRateY = data.readFloat();
                    float rotRateZ = data.readFloat();
                    float gravityX = data.readFloat();
                    float gravityY = data.readFloat();
                    float gravityZ = data.readFloat();
                    float quaternionW = data.readFloat();
                    // The last field is read with readByte, not readFloat, to match the proxy's
                    // writeByte.
                    byte quaternionZ = data.readByte();
                    motion(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, deltaPitch, deltaRoll, deltaYaw, angleX, angleY, angleZ, accelX, accelY, accelZ, rotRateX, rotRateY, rotRateZ, gravityX, gravityY, gravityZ, quaternionW, quaternionZ);
                    return true;
                }

                case TRANSACTION_longPress: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    // Same layout as tap, 24 bytes after the token, under its own transaction
                    // code.
                    int x = data.readInt();
                    int y = data.readInt();
                    longPress(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, x, y);
                    return true;
                }

                case TRANSACTION_transform: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    int x = data.readInt();
                    int y = data.readInt();
                    // The float read third goes to transform's scale parameter and the int read
                    // fourth goes to rotation, because arguments pass by position and the proxy
                    // writes the float before that int.
                    float rotation = data.readFloat();
                    int scale = data.readInt();
                    int pointerCount = data.readInt();
                    int state = data.readInt();
                    int edges = data.readInt();
                    transform(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, x, y, rotation, scale, pointerCount, state, edges);
                    return true;
                }

                case TRANSACTION_identityUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    // Same five-field layout as connect; only the transaction code differs.
                    long targetMostBits = data.readLong();
                    long targetLeastBits = data.readLong();
                    String targetNickname = data.readString();
                    identityUpdate(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, targetMostBits,
                            targetLeastBits, targetNickname);
                    return true;
                }

                case TRANSACTION_asyncResult2: {
                    data.enforceInterface(DESCRIPTOR);
                    int clientId = data.readInt();
                    int asyncRequestId = data.readInt();
                    int statusCode = data.readInt();
                    // In asyncResult2 the byte array comes before the long id pair, unlike device
                    // events, which put the ids first.
                    byte[] result = data.createByteArray();
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    asyncResult2(clientId, asyncRequestId, statusCode, result,
                            sourceDeviceIdMostBits, sourceDeviceIdLeastBits);
                    return true;
                }

                case TRANSACTION_screenshot: {
                    data.enforceInterface(DESCRIPTOR);
                    // This call is synchronous: the reply must hold the no-exception header
                    // followed by the array, because the proxy calls readException before
                    // createByteArray and would misread the payload without it.
                    byte[] _result = screenshot();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }

                case TRANSACTION_reportInputText: {
                    data.enforceInterface(DESCRIPTOR);
                    int clientId = data.readInt();
                    int asyncRequestId = data.readInt();
                    int statusCode = data.readInt();
                    InputTextInfo inputTextInfo;
                    // A leading int marks presence. 0 means the sender passed null and wrote none
                    // of the object's fields; any non-zero value means the object's own fields
                    // follow.
                    if (0 != data.readInt()) {
                        inputTextInfo = InputTextInfo.CREATOR.createFromParcel(data);
                    } else {
                        inputTextInfo = null;
                    }
                    // These longs are read only after the InputTextInfo fields. InputTextInfo's
                    // createFromParcel therefore has to consume exactly what its writeToParcel
                    // wrote, or the ids would come from the wrong position.
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    reportInputText(clientId, asyncRequestId, statusCode, inputTextInfo,
                            sourceDeviceIdMostBits, sourceDeviceIdLeastBits);
                    return true;
                }

                case TRANSACTION_forceUserInterfaceMode: {
                    data.enforceInterface(DESCRIPTOR);
                    long sourceDeviceIdMostBits = data.readLong();
                    long sourceDeviceIdLeastBits = data.readLong();
                    UserInterfaceMode userInterfaceMode;
                    // Same presence marker as reportInputText. Here the object is the last field,
                    // so nothing follows it.
                    if (0 != data.readInt()) {
                        userInterfaceMode = UserInterfaceMode.CREATOR.createFromParcel(data);
                    } else {
                        userInterfaceMode = null;
                    }
                    forceUserInterfaceMode(sourceDeviceIdMostBits, sourceDeviceIdLeastBits, userInterfaceMode);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of a remote callback. Each method packs its arguments behind the interface
         * token into a pooled Parcel and transacts it with the matching code.
         */
        private static final class ServiceCallbackProxy implements ISbrcServiceCallback {

            /**
             * Set once in the constructor and never reassigned. asBinder exposes it so the proxy
             * can be passed on or compared by binder identity.
             */
            private IBinder remote;

            ServiceCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void asyncResult(int connectionId, int requestId, byte[] data)
                    throws RemoteException {
                // Parcel.obtain takes a parcel from a pool. The finally block returns it even when
                // transact throws, so a failed call does not keep it.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connectionId);
                    _data.writeInt(requestId);
                    _data.writeByteArray(data);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // callee, and nothing the callee throws comes back. A dead remote binder can
                    // still raise RemoteException here.
                    remote.transact(TRANSACTION_asyncResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void connect(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits,
                    long userIdMostBits, long userIdLeastBits, String nickname)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeLong(userIdMostBits);
                    _data.writeLong(userIdLeastBits);
                    // A null nickname is written as a null string, and the stub reads it back as
                    // null.
                    _data.writeString(nickname);
                    remote.transact(TRANSACTION_connect, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void disconnect(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits,
                    int cause)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    // The cause int is written last, after the id pair.
                    _data.writeInt(cause);
                    remote.transact(TRANSACTION_disconnect, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public final void tap(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int x,
                    int y)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeInt(x);
                    // Two ints after the id pair, matching the stub's two readInt calls.
                    _data.writeInt(y);
                    remote.transact(TRANSACTION_tap, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void pan(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, float touchX, float touchY, float velocityX, float velocityY, float translationX, float translationY, int state, int direction, int pointerCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    // Written in the order touchX, touchY, velocityX, velocityY, translationX,
                    // translationY, which the stub's reads mirror.
                    _data.writeFloat(touchX);
                    _data.writeFloat(touchY);
                    _data.writeFloat(velocityX);
                    _data.writeFloat(velocityY);
                    _data.writeFloat(translationX);
                    _data.writeFloat(translationY);
                    _data.writeInt(state);
                    _data.writeInt(direction);
                    _data.writeInt(pointerCount);
                    remote.transact(TRANSACTION_pan, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void swipe(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits,
                    int direction, int fingerCount, float speed, int edge)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeInt(direction);
                    _data.writeInt(fingerCount);
                    // The float goes between the two int pairs, at the same position where the
                    // stub calls readFloat.
                    _data.writeFloat(speed);
                    _data.writeInt(edge);
                    remote.transact(TRANSACTION_swipe, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void shake(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    // Only the id pair is sent: 16 bytes after the token.
                    remote.transact(TRANSACTION_shake, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void edgeSwipe(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits,
                    int direction, int edge)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeInt(direction);
                    // The edge int follows direction, matching the stub's read order.
                    _data.writeInt(edge);
                    remote.transact(TRANSACTION_edgeSwipe, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void accelerometer(long sourceDeviceIdMostBits,
                    long sourceDeviceIdLeastBits, float x, float y, float z)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeFloat(x);
                    _data.writeFloat(y);
                    // Three floats in x, y, z order after the id pair.
                    _data.writeFloat(z);
                    remote.transact(TRANSACTION_accelerometer, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void motion(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits,
                    float deltaPitch, float deltaRoll, float deltaYaw, float angleX, float angleY,
                    float angleZ, float accelX, float accelY, float accelZ, float rotRateX,
                    float rotRateY, float rotRateZ, float gravityX, float gravityY, float gravityZ,
                    float quaternionW, byte quaternionZ)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeFloat(deltaPitch);
                    _data.writeFloat(deltaRoll);
                    _data.writeFloat(deltaYaw);
                    _data.writeFloat(angleX);
                    _data.writeFloat(angleY);
                    _data.writeFloat(angleZ);
                    _data.writeFloat(accelX);
                    _data.writeFloat(accelY);
                    _data.writeFloat(accelZ);
                    _data.writeFloat(rotRateX);
                    _data.writeFloat(rotRateY);
                    _data.writeFloat(rotRateZ);
                    _data.writeFloat(gravityX);
                    _data.writeFloat(gravityY);
                    _data.writeFloat(gravityZ);
                    _data.writeFloat(quaternionW);
                    // The byte comes last; the stub's readByte pairs with it.
                    _data.writeByte(quaternionZ);
                    remote.transact(TRANSACTION_motion, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void longPress(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits,
                    int x,
                    int y) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeInt(x);
                    _data.writeInt(y);
                    // Same layout and same one-way delivery as tap, distinguished only by the
                    // transaction code.
                    remote.transact(TRANSACTION_longPress, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void transform(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, int x, int y, float scale, int rotation, int pointerCount, int state, int edges) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeInt(x);
                    _data.writeInt(y);
                    // Third field is the float scale and fourth the int rotation, matching the
                    // stub's float-then-int reads.
                    _data.writeFloat(scale);
                    _data.writeInt(rotation);
                    _data.writeInt(pointerCount);
                    _data.writeInt(state);
                    _data.writeInt(edges);
                    remote.transact(TRANSACTION_transform, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void identityUpdate(long sourceDeviceIdMostBits,
                    long sourceDeviceIdLeastBits, long userIdMostBits, long userIdLeastBits,
                    String nickname) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    _data.writeLong(userIdMostBits);
                    _data.writeLong(userIdLeastBits);
                    _data.writeString(nickname);
                    // Same field order as connect, sent under the identityUpdate code.
                    remote.transact(TRANSACTION_identityUpdate, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void asyncResult2(int connectionId, int requestId, int statusCode, byte[] data, long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connectionId);
                    _data.writeInt(requestId);
                    _data.writeInt(statusCode);
                    // The array goes before the long pair. A null array is encoded so that
                    // createByteArray on the receiving side returns null.
                    _data.writeByteArray(data);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    remote.transact(TRANSACTION_asyncResult2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final byte[] screenshot()
                    throws RemoteException {
                // _result is assigned only after readException succeeds. If the remote side
                // reported an exception, readException rethrows it here and the method exits
                // without a value.
                byte[] _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this call block until the stub has written its reply into
                    // _reply.
                    remote.transact(TRANSACTION_screenshot, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    // Both parcels go back to the pool, whether the call succeeded or threw;
                    // createByteArray has already copied the bytes out.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void reportInputText(int connectionId,
                    int requestId,
                    int statusCode,
                    InputTextInfo inputTextInfo,
                    long sourceDeviceIdMostBits,
                    long sourceDeviceIdLeastBits)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connectionId);
                    _data.writeInt(requestId);
                    _data.writeInt(statusCode);
                    // Example layout for a confirmed event: ints connectionId, requestId and
                    // statusCode, then int 1, the byte 0 that InputTextInfo writes, then the two
                    // longs. For null, the 1 and the byte are replaced by a single int 0.
                    if (null != inputTextInfo) {
                        _data.writeInt(1);
                        inputTextInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    remote.transact(TRANSACTION_reportInputText, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void forceUserInterfaceMode(long sourceDeviceIdMostBits, long sourceDeviceIdLeastBits, UserInterfaceMode userInterfaceMode)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(sourceDeviceIdMostBits);
                    _data.writeLong(sourceDeviceIdLeastBits);
                    // Same presence marker as reportInputText. Here the object is the last field
                    // written.
                    if (null != userInterfaceMode) {
                        _data.writeInt(1);
                        userInterfaceMode.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_forceUserInterfaceMode, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
