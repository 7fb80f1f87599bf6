package com.farsitel.bazaar;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * Stand-in for Cafe Bazaar's IUpdateCheckService (an AIDL interface that no registry serves),
 * written as the Java that AIDL would give: getVersionCode(packageName) answers the version code
 * the market offers, or -1. Stub.asInterface wraps a remote IBinder in a proxy that transacts the
 * call.
 */
public interface IUpdateCheckService extends IInterface {

    long getVersionCode(String packageName) throws RemoteException;

    class Stub {

        private static final String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";
        static final int TRANSACTION_getVersionCode = IBinder.FIRST_CALL_TRANSACTION;

        public static IUpdateCheckService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUpdateCheckService) return (IUpdateCheckService) local;
            return new Proxy(binder);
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
