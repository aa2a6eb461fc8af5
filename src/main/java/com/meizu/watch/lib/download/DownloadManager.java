/*
 * Defines a Binder service interface with one call, enqueue, that hands a DownloadTask and a
 * progress listener to another process. It is laid out the way AIDL-generated interfaces are. The
 * Proxy writes the interface token, then a presence flag with the task's parcel when present, then
 * the listener's binder, and transacts TRANSACTION_enqueue. The Stub reads these back in the same
 * order, rebuilds the task through DownloadTask.CREATOR and the listener through
 * DownloadListener.Stub.asInterface, and then calls enqueue.
 */
package com.meizu.watch.lib.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadManager extends IInterface {
    void enqueue(DownloadTask task, DownloadListener listener) throws RemoteException;

    public abstract class Stub extends Binder implements DownloadManager {
        private static final String DESCRIPTOR = "com.meizu.watch.lib.download.IDownloadManager";
        /**
         * Same value as IBinder.FIRST_CALL_TRANSACTION, the lowest code available to user-defined
         * transactions.
         */
        static final int TRANSACTION_enqueue = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Yields null for a null binder, the Stub itself in-process, or otherwise a new Proxy.
         */
        public static DownloadManager asInterface(IBinder binder) {
            DownloadManager manager;
            if (binder == null) {
                manager = null;
            } else {
                IInterface inInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (inInterface != null && inInterface instanceof DownloadManager) {
                    manager = (DownloadManager) inInterface;
                } else {
                    manager = new Proxy(binder);
                }
            }
            return manager;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel source, Parcel reply, int flags) throws RemoteException {
            boolean _result = true;
            switch (code) {
                case TRANSACTION_enqueue:
                    source.enforceInterface(DESCRIPTOR);
                    // Any nonzero flag means a DownloadTask follows, and zero gives a null task. A
                    // null binder gives a null listener, and a binder from this process gives back
                    // the original listener object.
                    enqueue(source.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(source) : null, DownloadListener.Stub.asInterface(source.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    _result = super.onTransact(code, source, reply, flags);
                    break;
            }
            return _result;
        }

        private static class Proxy implements DownloadManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void enqueue(DownloadTask task, DownloadListener listener) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (task != null) {
                        // Writes 1 as the presence marker. This is the same number as the
                        // transaction code, and the reader only tests it for nonzero.
                        source.writeInt(Stub.TRANSACTION_enqueue);
                        task.writeToParcel(source, 0);
                    } else {
                        // Zero makes the Stub pass a null task to enqueue.
                        source.writeInt(0);
                    }
                    // Sends the listener's binder so the service can call onProgress back on it; a
                    // null listener is sent as a null binder.
                    source.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Blocks until the service's enqueue returns.
                    this.remote.transact(Stub.TRANSACTION_enqueue, source, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so pooled parcels go back even on failure.
                    reply.recycle();
                    source.recycle();
                }
            }
        }
    }
}
