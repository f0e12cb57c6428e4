/*
 * Defines a Binder IPC callback contract with a client side and a service side that must agree on
 * the wire format. On the client side, Proxy turns each method call into a Parcel holding the
 * DESCRIPTOR token and then the arguments, and sends it to the remote IBinder under a numeric
 * code. On the service side, Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the matching abstract method on the implementation. ParcelHelper encodes
 * objects that may be null, and Default supplies no-op behaviour.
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

public interface ICallbackService extends IInterface {

    /**
     * Token that every Proxy call writes first and Stub checks with enforceInterface. The same
     * string is registered by attachInterface, looked up by queryLocalInterface and returned for
     * INTERFACE_TRANSACTION.
     */
    String DESCRIPTOR = "com.alvelio.doly.dataservice.service.ICallbackService";

    public abstract class Stub extends Binder implements ICallbackService {

        /**
         * Proxy passes literal codes rather than these constants, so each literal must equal its
         * constant here (cancel sends 8, which is TRANSACTION_cancel). If one side changes without
         * the other, calls are routed to the wrong method.
         */
        static final int TRANSACTION_cancel = 8;
        static final int TRANSACTION_finish = 5;
        static final int TRANSACTION_getMessage = 7;
        static final int TRANSACTION_notifyMessage = 6;
        static final int TRANSACTION_reportResult = 9;
        static final int TRANSACTION_sendAction = 3;
        static final int TRANSACTION_setEntity = 2;
        static final int TRANSACTION_setFloatValue = 4;
        static final int TRANSACTION_setStatus = 1;

        private static class Proxy implements ICallbackService {

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public void cancel()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // service, so the caller never sees a failure thrown by the service. Stub's
                    // cancel case correspondingly writes nothing to the reply.
                    mRemote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void finish()
                    throws RemoteException {
                Parcel _data;
                Parcel _reply;

                _data = Parcel.obtain();
                _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking call; readException rethrows any exception the service wrote into
                    // the reply, and returns normally after Stub's writeNoException.
                    mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            public String getMessage()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    // The string is read only after the exception header because Stub writes
                    // writeNoException before the result, and the two orders must match.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyMessage(String s, String s1)
                    throws RemoteException {
                Parcel _data;

                _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way like cancel; the two strings are read back by Stub in this same
                    // order, s then s1.
                    _data.writeString(s);
                    _data.writeString(s1);
                    mRemote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void reportResult(int i, int j, String s, String s1)
                    throws RemoteException {
                Parcel _data;
                Parcel _reply;

                _data = Parcel.obtain();
                _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Field order is int, int, string, string, which is how Stub reads them for
                    // reportResult. Java evaluates the arguments left to right, so Stub's data
                    // reads happen in that order.
                    _data.writeInt(i);
                    _data.writeInt(j);
                    _data.writeString(s);
                    _data.writeString(s1);
                    mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void sendAction(String s, BLAction blaction)
                    throws RemoteException {
                Parcel _data;
                Parcel _reply;

                _data = Parcel.obtain();
                _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    // ParcelHelper writes a presence flag before the object, so a null blaction is
                    // sent as a single 0 and arrives as null.
                    ParcelHelper.writeParcelable(_data, blaction, 0);
                    mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setEntity(int i, BaseEntity baseentity)
                    throws RemoteException {
                Parcel _data;
                Parcel _reply;

                _data = Parcel.obtain();
                _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(i);
                    // The same nullable encoding is used here; Stub decodes it with
                    // BaseEntity.CREATOR.
                    ParcelHelper.writeParcelable(_data, baseentity, 0);
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setFloatValue(String s, float f)
                    throws RemoteException {
                Parcel _data;
                Parcel _reply;

                _data = Parcel.obtain();
                _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    // Stub reads the string before the float, matching this write order.
                    _data.writeFloat(f);
                    mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setStatus(int i)
                    throws RemoteException {
                Parcel _data;
                Parcel _reply;

                _data = Parcel.obtain();
                _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the single int follows the token.
                    _data.writeInt(i);
                    mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface in the same process find
            // it through queryLocalInterface and skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A local object of this interface is returned directly, so
         * calls run in the caller's thread without Parcels. Any other binder is wrapped in a
         * Proxy.
         */
        public static ICallbackService asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICallbackService)
                return (ICallbackService) iin;

            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int transact, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            // Codes 1 through 0xffffff are user transactions, so their token is checked. The check
            // also consumes the token, which leaves the argument reads positioned at the first
            // argument. INTERFACE_TRANSACTION lies outside this range and carries no token.
            if(transact >= 1 && transact <= 0xffffff)
                data.enforceInterface(DESCRIPTOR);

            if(transact == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch(transact) {
                default:
                    // Codes not listed below fall to Binder.onTransact, which handles its own
                    // system codes.
                    return super.onTransact(transact, data, reply, flags);
                case TRANSACTION_setStatus:
                    // writeNoException is reached only when setStatus returns normally, which
                    // gives Proxy's readException its success header.
                    setStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEntity:
                    // readParcelable returns null when the flag is 0, so implementations of
                    // setEntity and sendAction must accept a null object.
                    setEntity(data.readInt(), (BaseEntity) ParcelHelper.readParcelable(data, BaseEntity.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendAction:
                    sendAction(data.readString(), (BLAction) ParcelHelper.readParcelable(data, BLAction.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFloatValue:
                    setFloatValue(data.readString(), data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_finish:
                    finish();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyMessage:
                    // No reply is written because the Proxy sends this one-way with a null reply
                    // Parcel.
                    notifyMessage(data.readString(), data.readString());
                    return true;
                case TRANSACTION_getMessage:
                    // The result is obtained before anything is written, then the header goes
                    // first and the string second, the order in which Proxy.getMessage reads them.
                    String s = getMessage();
                    reply.writeNoException();
                    reply.writeString(s);
                    return true;
                case TRANSACTION_cancel:
                    // One-way like notifyMessage, so nothing is written to the reply.
                    cancel();
                    return true;
                case TRANSACTION_reportResult:
                    reportResult(data.readInt(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
            }
        }
    }

    /**
     * Encodes a possibly null Parcelable as an int flag (1 present, 0 absent) followed by the
     * object's own fields when present.
     */
    static class ParcelHelper {

        /**
         * Takes a raw Creator and returns Object, so callers cast the result to the expected type,
         * as Stub does for BaseEntity and BLAction.
         */
        static Object readParcelable(Parcel p, Parcelable.Creator creator) {
            return readNullableParcelable(p, creator);
        }

        static void writeParcelable(Parcel p, Parcelable t, int parcelableFlags) {
            writeNullableParcelable(p, t, parcelableFlags);
        }

        private static <T> T readNullableParcelable(Parcel p, Parcelable.Creator<T> creator) {
            T result;
            // Any non-zero flag counts as present. The read and write sides must stay symmetric,
            // or later fields in the Parcel are read from the wrong offset.
            if (p.readInt() != 0)
                result = creator.createFromParcel(p);
            else
                result = null;
            return result;
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel p, T t, int parcelableFlags) {
            if (t != null) {
                p.writeInt(1);
                // The object's fields follow the flag directly in the same Parcel, with
                // parcelableFlags passed through unchanged.
                t.writeToParcel(p, parcelableFlags);
            } else {
                p.writeInt(0);
            }
        }
    }

    /**
     * No-op implementation: void methods do nothing, getMessage returns null and asBinder returns
     * null, so this object has no binder to pass to another process.
     */
    class Default implements ICallbackService {

        public void cancel() throws RemoteException {
        }

        public void finish() throws RemoteException {
        }

        public String getMessage() throws RemoteException {
            return null;
        }

        public void notifyMessage(String s, String s1) throws RemoteException {
        }

        public void reportResult(int i, int i1, String s, String s1) throws RemoteException {
        }

        public void sendAction(String s, BLAction blaction) throws RemoteException {
        }

        public void setEntity(int i, BaseEntity baseentity) throws RemoteException {
        }

        public void setFloatValue(String s, float f) throws RemoteException {
        }

        public void setStatus(int i) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }


    /**
     * cancel and notifyMessage are sent one-way by Proxy; every other method blocks the caller
     * until the service replies.
     */
    public void cancel() throws RemoteException;

    public void finish() throws RemoteException;

    /**
     * This is the only method whose Proxy reads a result back from the reply Parcel.
     */
    public String getMessage() throws RemoteException;

    public void notifyMessage(String s, String s1) throws RemoteException;

    public void reportResult(int i, int i1, String s, String s1) throws RemoteException;

    public void sendAction(String s, BLAction blaction) throws RemoteException;

    public void setEntity(int i, BaseEntity baseentity) throws RemoteException;

    public void setFloatValue(String s, float f) throws RemoteException;

    public void setStatus(int i) throws RemoteException;
}
