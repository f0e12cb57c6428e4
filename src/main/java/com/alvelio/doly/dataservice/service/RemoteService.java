/*
 * Defines a Binder interface for a data service, together with both ends of its cross-process
 * calls. A client gets a RemoteService from asInterface. In the same process that is the stub
 * subclass itself. Otherwise it is a RemoteServiceProxy, which writes DESCRIPTOR and each call's
 * arguments into a Parcel and sends it with transact under a per-method code. On the serving side,
 * RemoteServiceStub.onTransact reads that code, reads the arguments back in the same order and
 * calls the abstract methods a subclass implements. RemoteServiceParcelHelper frames nullable
 * Parcelables the same way for both ends, and RemoteServiceDefault answers every call with
 * nothing.
 */
package com.alvelio.doly.dataservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.entities.BaseEntity;

public interface RemoteService extends IInterface {
    /**
     * Interface token written at the head of every proxy call and checked by the stub before it
     * reads arguments; both processes must use the same string, and the stub registers itself
     * under it.
     */
    String DESCRIPTOR = "com.alvelio.doly.dataservice.service.IRemoteService";

    void addListener(ICallbackService callback) throws RemoteException;

    void configure(int timer, int batch, String uliid, String devId) throws RemoteException;

    void flush() throws RemoteException;

    String getStatus() throws RemoteException;

    void insertEntity(int type, BaseEntity data) throws RemoteException;

    void insertEntityWithTag(int type, BaseEntity data, String info) throws RemoteException;

    void logEvent(String clientName) throws RemoteException;

    void performAction(BLAction action) throws RemoteException;

    void postMessage(String clientName, String data) throws RemoteException;

    void progressNotify(String transid, float progress) throws RemoteException;

    String queryData(String mid, String nameid, String info) throws RemoteException;

    void refresh() throws RemoteException;

    void registerCallback(RemoteServiceCallback callback) throws RemoteException;

    void setProperty(String key, String value) throws RemoteException;

    void setThreshold(double value) throws RemoteException;

    void shutdown() throws RemoteException;

    void updateAction(BLAction action) throws RemoteException;

    void updateEntity(int type, BaseEntity data) throws RemoteException;

    /**
     * Frames nullable Parcelable values identically for proxy and stub, so an argument sent as
     * null comes back out of readParcelable as null.
     */
    class RemoteServiceParcelHelper {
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
         * Writes 1 and then the object's fields, or only 0 for null; readTypedObject tests that
         * int, so a null BaseEntity costs exactly one int in the parcel.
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

    /**
     * Server side: a subclass supplies the service methods, and this Binder receives incoming
     * calls and routes each one by its transaction code to the matching method.
     */
    abstract class RemoteServiceStub extends Binder implements RemoteService {
        /**
         * Each proxy method passes its number here as a literal to transact, so renumbering a
         * constant without changing the matching proxy call sends that call to a different method.
         */
        static final int TRANSACTION_addListener        = 1;
        static final int TRANSACTION_flush              = 2;
        static final int TRANSACTION_insertEntityWithTag = 3;
        static final int TRANSACTION_updateAction       = 4;
        static final int TRANSACTION_insertEntity       = 5;
        static final int TRANSACTION_updateEntity       = 6;
        static final int TRANSACTION_performAction      = 7;
        static final int TRANSACTION_queryData          = 8;
        static final int TRANSACTION_setProperty        = 9;
        static final int TRANSACTION_progressNotify     = 10;
        static final int TRANSACTION_refresh            = 11;
        static final int TRANSACTION_postMessage        = 12;
        static final int TRANSACTION_getStatus          = 13;
        static final int TRANSACTION_shutdown           = 14;
        static final int TRANSACTION_configure          = 15;
        static final int TRANSACTION_registerCallback   = 16;
        static final int TRANSACTION_logEvent           = 17;
        static final int TRANSACTION_setThreshold       = 18;

        public RemoteServiceStub() {
            // Registering this object under DESCRIPTOR lets asInterface in the same process find
            // it through queryLocalInterface and call it directly, with no parceling at all.
            attachInterface(this, RemoteService.DESCRIPTOR);
        }

        /**
         * Client side for a binder in another process: each method writes the token and arguments,
         * calls transact with that method's code and, for two-way calls, reads the reply.
         */
        private static class RemoteServiceProxy implements RemoteService {
            private IBinder remote;

            RemoteServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Hands back the wrapped remote binder, so sending this proxy on to another process
             * passes the original service binder rather than a new object.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return RemoteService.DESCRIPTOR;
            }

            public void addListener(ICallbackService callback) throws RemoteException {
                // Both parcels come from the shared pool and are returned in finally, even when
                // transact or readException throws.
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    // The callback travels as a binder object; the stub turns it back into an
                    // ICallbackService with ICallbackService.Stub.asInterface.
                    data.writeStrongInterface(callback);
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the stub side recorded in the reply; when the stub
                    // wrote the no-exception marker, the call returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void flush() throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void insertEntityWithTag(int type, BaseEntity data, String info) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    // The order here is int, nullable entity, string; the stub reads its arguments
                    // left to right in that same order, so reordering either side misreads the
                    // parcel.
                    _data.writeInt(type);
                    RemoteServiceParcelHelper.writeParcelable(_data, data, 0);
                    _data.writeString(info);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the action in and then copies the service's version back into the same object,
             * so the caller sees any changes in place.
             */
            public void updateAction(BLAction action) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    RemoteServiceParcelHelper.writeParcelable(_data, action, 0);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // The stub writes the action after the no-exception marker with a leading
                    // flag: 1 means the service's copy follows and overwrites the caller's action,
                    // and 0 leaves it untouched.
                    if (_reply.readInt() != 0) {
                        action.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void insertEntity(int type, BaseEntity data) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    // Same layout as insertEntityWithTag without the trailing string; the stub
                    // cases for codes 5 and 6 both read an int and then a nullable entity.
                    _data.writeInt(type);
                    RemoteServiceParcelHelper.writeParcelable(_data, data, 0);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateEntity(int type, BaseEntity data) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    _data.writeInt(type);
                    RemoteServiceParcelHelper.writeParcelable(_data, data, 0);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void performAction(BLAction action) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    // A null action is sent as a single 0 and reaches performAction on the service
                    // side as null.
                    RemoteServiceParcelHelper.writeParcelable(_data, action, 0);
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String queryData(String mid, String nameid, String info) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    _data.writeString(mid);
                    _data.writeString(nameid);
                    _data.writeString(info);
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // The stub writes the result string after the no-exception marker, so
                    // readString must come after readException here.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setProperty(String key, String value) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void progressNotify(String transid, float progress) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    _data.writeString(transid);
                    _data.writeFloat(progress);
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void refresh() throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void postMessage(String clientName, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    _data.writeString(clientName);
                    _data.writeString(data);
                    // Flag 1 makes this a one-way call: transact returns without waiting, no reply
                    // parcel is passed and the stub writes none, so no exception from the service
                    // comes back through this call.
                    this.remote.transact(12, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public String getStatus() throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    this.remote.transact(13, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    // One-way like postMessage, so the caller is not held up while the service
                    // handles shutdown.
                    this.remote.transact(14, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void configure(int timer, int batch, String uliid, String devId) throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    // The two ints go before the two strings; the stub for code 15 reads int, int,
                    // string, string in exactly this order.
                    data.writeInt(timer);
                    data.writeInt(batch);
                    data.writeString(uliid);
                    data.writeString(devId);
                    this.remote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(RemoteServiceCallback callback) throws RemoteException {
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    // Unlike addListener, the stub rebuilds this binder with
                    // RemoteServiceCallback.CallbackStub.asInterface, so the passed object must
                    // implement RemoteServiceCallback.
                    data.writeStrongInterface(callback);
                    this.remote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void logEvent(String clientName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    _data.writeString(clientName);
                    // One-way, like postMessage and shutdown.
                    this.remote.transact(17, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void setThreshold(double value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RemoteService.DESCRIPTOR);
                    _data.writeDouble(value);
                    // One-way; the double is the only argument, read back with readDouble on the
                    // stub side.
                    this.remote.transact(18, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. If queryLocalInterface finds an object registered under
         * DESCRIPTOR in this process, it returns that local stub. Otherwise it returns a new proxy
         * that forwards every call through transact.
         */
        public static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(RemoteService.DESCRIPTOR);
            if (iin == null || !(iin instanceof RemoteService)) {
                return new RemoteServiceProxy(binder);
            }
            return (RemoteService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in this range carry the token the proxy writes first; enforceInterface checks
            // it against DESCRIPTOR and consumes it, so the argument reads below start at the
            // first argument.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(RemoteService.DESCRIPTOR);
            }
            // This code lies above the checked range, so no token is read; the stub answers it by
            // writing DESCRIPTOR alone.
            if (code == 1598968902) {
                reply.writeString(RemoteService.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_addListener:
                    addListener(com.alvelio.doly.dataservice.service.ICallbackService.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_flush:
                    flush();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_insertEntityWithTag:
                    // Java evaluates arguments left to right, so the int, the entity and the
                    // string are read in the order the proxy wrote them.
                    insertEntityWithTag(data.readInt(), (BaseEntity) RemoteServiceParcelHelper.readParcelable(data, BaseEntity.CREATOR), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateAction:
                    // The argument is kept in a local so that, after updateAction may change it,
                    // it can be written back with flag 1 for the proxy to copy into the caller's
                    // object; a null action is written back as a lone 0.
                    BLAction _arg0 = (BLAction) RemoteServiceParcelHelper.readParcelable(data, BLAction.CREATOR);
                    updateAction(_arg0);
                    reply.writeNoException();
                    RemoteServiceParcelHelper.writeParcelable(reply, _arg0, 1);
                    return true;
                case TRANSACTION_insertEntity:
                    insertEntity(data.readInt(), (BaseEntity) RemoteServiceParcelHelper.readParcelable(data, BaseEntity.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateEntity:
                    updateEntity(data.readInt(), (BaseEntity) RemoteServiceParcelHelper.readParcelable(data, BaseEntity.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_performAction:
                    performAction((BLAction) RemoteServiceParcelHelper.readParcelable(data, BLAction.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryData:
                    // The three strings are read in argument order, and the result goes after the
                    // no-exception marker to match the proxy's readException and then readString.
                    String _result = queryData(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_setProperty:
                    setProperty(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_progressNotify:
                    progressNotify(data.readString(), data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refresh:
                    refresh();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_postMessage:
                    // This case and those for shutdown, logEvent and setThreshold write nothing to
                    // reply, because the proxy sends them one-way with no reply parcel.
                    postMessage(data.readString(), data.readString());
                    return true;
                case TRANSACTION_getStatus:
                    String _result2 = getStatus();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_shutdown:
                    shutdown();
                    return true;
                case TRANSACTION_configure:
                    configure(data.readInt(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    registerCallback(com.alvelio.doly.dataservice.service.RemoteServiceCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_logEvent:
                    logEvent(data.readString());
                    return true;
                case TRANSACTION_setThreshold:
                    setThreshold(data.readDouble());
                    return true;
                default:
                    // Codes not listed above go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation: every void method does nothing, queryData and getStatus return null,
     * and asBinder returns null, so it has no binder to send to another process.
     */
    class RemoteServiceDefault implements RemoteService {
        public IBinder asBinder() {
            return null;
        }

        public void registerCallback(RemoteServiceCallback callback) throws RemoteException {
        }

        public void addListener(ICallbackService callback) throws RemoteException {
        }

        public void performAction(BLAction action) throws RemoteException {
        }

        public void updateAction(BLAction action) throws RemoteException {
        }

        public void insertEntity(int type, BaseEntity e) throws RemoteException {
        }

        public void insertEntityWithTag(int type, BaseEntity e, String info) throws RemoteException {
        }

        public void updateEntity(int type, BaseEntity e) throws RemoteException {
        }

        public String queryData(String clientName, String uid, String info) throws RemoteException {
            return null;
        }

        public void setProperty(String clientName, String info) throws RemoteException {
        }

        public void progressNotify(String clientName, float progress) throws RemoteException {
        }

        public void refresh() throws RemoteException {
        }

        public void postMessage(String clientName, String data) throws RemoteException {
        }

        public String getStatus() throws RemoteException {
            return null;
        }

        public void shutdown() throws RemoteException {
        }

        public void configure(int timer, int batch, String uliid, String devId) throws RemoteException {
        }

        public void flush() throws RemoteException {
        }

        public void logEvent(String clientName) throws RemoteException {
        }

        public void setThreshold(double value) throws RemoteException {
        }
    }
}
