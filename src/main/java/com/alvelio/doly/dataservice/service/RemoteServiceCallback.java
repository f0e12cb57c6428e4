/*
 * Defines a Binder callback interface with the same proxy and stub layout as RemoteService;
 * RemoteService.registerCallback rebuilds such a callback on the service side.
 * CallbackStub.asInterface returns the local object in the same process, or wraps a remote binder
 * in CallbackProxy. CallbackProxy writes DESCRIPTOR and the arguments and sends them with transact
 * under a per-method code, and onTransact on the receiving side checks the token and dispatches by
 * that code. Only getResult waits for a reply; onProgress and sendFile are sent one-way.
 */
package com.alvelio.doly.dataservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface RemoteServiceCallback extends IInterface {
    /**
     * Token both ends must share; it differs from RemoteService's, so a call carrying one
     * interface's token fails the other's interface check.
     */
    String DESCRIPTOR = "com.alvelio.doly.dataservice.service.IRemoteServiceCallback";

    String getResult() throws RemoteException;

    void onProgress(double progress) throws RemoteException;

    void sendFile(ParcelFileDescriptor descriptor) throws RemoteException;

    class CallbackParcelHelper {
        static Object readParcelable(Parcel parcel, Parcelable.Creator parcelableCreator) {
            return readTypedObject(parcel, parcelableCreator);
        }

        static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        // A leading int flag tells whether an object follows.
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> parcelableCreator) {
            if (parcel.readInt() != 0) {
                return parcelableCreator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and the object, or 0 for null; sendFile uses it so a null file descriptor
         * arrives as null.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class CallbackStub extends Binder implements RemoteServiceCallback {
        static final int TRANSACTION_getResult = 1;
        static final int TRANSACTION_onProgress = 2;
        static final int TRANSACTION_sendFile = 3;

        public CallbackStub() {
            // Registering under DESCRIPTOR lets asInterface in this process return the stub itself
            // instead of a proxy.
            attachInterface(this, RemoteServiceCallback.DESCRIPTOR);
        }

        public static RemoteServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(RemoteServiceCallback.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof RemoteServiceCallback)) {
                return new CallbackProxy(iBinder);
            }
            return (RemoteServiceCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checks and consumes the interface token for ordinary call codes before any argument
            // is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(RemoteServiceCallback.DESCRIPTOR);
            }
            // Answered with the descriptor alone; this code is above the checked range, so no
            // token is read.
            if (code == 1598968902) {
                reply.writeString(RemoteServiceCallback.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                String _result = getResult();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            } else if (code == 2) {
                // One-way: nothing is written to reply, because the proxy sends no reply parcel.
                onProgress(data.readDouble());
                return true;
            } else if (code != 3) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads the presence flag and then the descriptor, giving null when the sender
                // passed null; like onProgress, it writes no reply.
                sendFile((ParcelFileDescriptor) CallbackParcelHelper.readParcelable(data, ParcelFileDescriptor.CREATOR));
                return true;
            }
        }

        private static class CallbackProxy implements RemoteServiceCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return RemoteServiceCallback.DESCRIPTOR;
            }

            public String getResult() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteServiceCallback.DESCRIPTOR);
                    // getResult is the only callback that waits; its string follows the
                    // no-exception marker that readException consumes.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onProgress(double progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteServiceCallback.DESCRIPTOR);
                    data.writeDouble(progress);
                    // Flag 1 sends this one-way, so transact returns without waiting for the
                    // callee to run onProgress.
                    this.remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void sendFile(ParcelFileDescriptor data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteServiceCallback.DESCRIPTOR);
                    CallbackParcelHelper.writeParcelable(_data, data, 0);
                    // Also one-way, so the file descriptor is handed over without waiting for
                    // sendFile to finish.
                    this.remote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op callback: getResult returns null, the other methods do nothing, and asBinder returns
     * null.
     */
    class CallbackDefault implements RemoteServiceCallback {
        public IBinder asBinder() {
            return null;
        }

        public String getResult() throws RemoteException {
            return null;
        }

        public void onProgress(double progress) throws RemoteException {
        }

        public void sendFile(ParcelFileDescriptor descriptor) throws RemoteException {
        }
    }
}
