package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the YunOS TV-helper library's packet interface (no registry serves it): only the
 * members the app calls, under the names it calls them. a(byte[]) decodes, a() gives the encoded
 * length, b() encodes and c(byte[]) copies the encoded bytes out.
 */
public interface IIdcVConnPacket extends IInterface {

    boolean a(byte[] buf) throws RemoteException;

    int a() throws RemoteException;

    void b() throws RemoteException;

    void c(byte[] buf) throws RemoteException;

    abstract class Stub extends Binder implements IIdcVConnPacket {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
