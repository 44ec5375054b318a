/*
 * Binder interface with a single one-way call that carries a selected menu item id. Stub receives
 * incoming transactions and dispatches them to internalReportSelect. asInterface gives callers
 * either the local Stub itself or a proxy that marshals the call into a Parcel and sends it over
 * the binder.
 */
package bravoro.sbrc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRightMenuCallback extends IInterface {

    public void internalReportSelect(int itemId) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IRightMenuCallback {
        /**
         * The proxy writes this token and the stub checks it with enforceInterface, so both sides
         * must use the same string.
         */
        private static final String DESCRIPTOR = "bravoro.sbrc.IRightMenuCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an bravoro.sbrc.IRightMenuCallback interface,
         * generating a proxy if needed.
         */
        public static IRightMenuCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process the stub is returned directly, and calls then go straight to
            // the implementation without Parcels.
            final android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRightMenuCallback) {
                return (IRightMenuCallback) iin;
            }
            return new RightMenuCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the standard interface query; the caller gets the descriptor string
                // back.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_internalReportSelect: {
                    // Reads the fields in the order the proxy wrote them: the token first, then
                    // the item id.
                    data.enforceInterface(DESCRIPTOR);
                    final int id = data.readInt();
                    internalReportSelect(id);
                    return true;
                }
            }
            // Any unknown code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The proxy's transact and the stub's switch must agree on this code.
         */
        static final int TRANSACTION_internalReportSelect = FIRST_CALL_TRANSACTION;

        /**
         * Class implementing the IRightMenuCallback interface.
         */
        static final class RightMenuCallbackProxy implements IRightMenuCallback {
            private IBinder binder;

            /* package */ RightMenuCallbackProxy(IBinder remote)
            {
                binder = remote;
            }

            @Override
            public final IBinder asBinder()
            {
                return binder;
            }

            @Override
            public final void internalReportSelect(int itemId) throws RemoteException
            {
                final Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(itemId);

                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // receiving side. Exceptions thrown by the implementation do not come back to
                    // the caller.
                    binder.transact(TRANSACTION_internalReportSelect, data, null, FLAG_ONEWAY);
                } finally {
                    // Done in finally so the obtained Parcel goes back to the pool even if
                    // transact throws.
                    data.recycle();
                }
            }
        }

    }


}
