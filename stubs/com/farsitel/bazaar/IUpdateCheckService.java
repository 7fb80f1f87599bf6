package com.farsitel.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * Stand-in for Cafe Bazaar's IUpdateCheckService (an AIDL interface that no registry serves),
 * written as the Java that AIDL would give: getVersionCode(packageName) answers the version code
 * the market offers, or -1. Stub.asInterface wraps a remote IBinder in a proxy that transacts the
 * call; a Stub subclass answers such transactions in onTransact.
 */
public interface IUpdateCheckService extends IInterface {

    long getVersionCode(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateCheckService {

        private static final String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";
        static final int TRANSACTION_getVersionCode = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateCheckService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUpdateCheckService) return (IUpdateCheckService) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getVersionCode) {
                data.enforceInterface(DESCRIPTOR);
                long result = getVersionCode(data.readString());
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUpdateCheckService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long getVersionCode(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_getVersionCode, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
