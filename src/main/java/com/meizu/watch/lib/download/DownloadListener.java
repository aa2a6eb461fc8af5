/*
 * Defines a Binder callback that carries download progress between processes, laid out the way
 * AIDL-generated interfaces are. Same-process callers get the Stub object itself from asInterface,
 * and remote callers get a Proxy that wraps the binder. The Proxy packs an int and two longs into
 * a Parcel and blocks on transact. On the receiving side, the Stub's onTransact checks the
 * interface token, unpacks the same three values in the same order and calls onProgress. Both ends
 * must agree on DESCRIPTOR and on the transaction code FIRST_CALL_TRANSACTION.
 */
package com.meizu.watch.lib.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadListener extends IInterface {


    void onProgress(int taskHash, long downloadedBytes, long totalBytes) throws RemoteException;

    abstract class Stub extends Binder implements DownloadListener {
        /**
         * Interface token that the Proxy writes and enforceInterface checks, so a parcel from a
         * caller using another token is refused.
         */
        private static final java.lang.String DESCRIPTOR = "com.meizu.watch.lib.download.IDownloadListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it for callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadListener asInterface(IBinder binder) {
            DownloadListener listener;
            if (binder == null) {
                listener = null;
            } else {
                // Returns non-null only when the binder is a local Stub; then calls skip Parcel
                // marshalling entirely.
                IInterface inInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (inInterface != null && inInterface instanceof DownloadListener) {
                    listener = (DownloadListener) inInterface;
                } else {
                    listener = new Proxy(binder);
                }
            }
            return listener;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel source, Parcel reply, int flags) throws RemoteException {
            boolean _result = true;
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    source.enforceInterface(DESCRIPTOR);
                    // Read order int, long, long must mirror the Proxy's writes; a call
                    // onProgress(7, 512, 2048) arrives here as those same three values.
                    onProgress(source.readInt(), source.readLong(), source.readLong());
                    reply.writeNoException();
                    break;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    // Other codes, such as the framework's ping and dump transactions, fall
                    // through to Binder's default handling.
                    _result = super.onTransact(code, source, reply, flags);
                    break;
            }
            return _result;
        }

        private static class Proxy implements DownloadListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onProgress(int taskHash, long downloadedBytes, long totalBytes) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken(Stub.DESCRIPTOR);
                    source.writeInt(taskHash);
                    source.writeLong(downloadedBytes);
                    source.writeLong(totalBytes);
                    // Flags 0 makes this a two-way call that waits for the reply, which
                    // readException then checks.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, source, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so both pooled parcels are returned even when transact
                    // throws.
                    reply.recycle();
                    source.recycle();
                }
            }
        }
    }
}
