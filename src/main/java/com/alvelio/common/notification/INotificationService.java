/*
 * Defines a cross-process notification interface in the shape of generated AIDL code: callbacks
 * are subscribed to or unsubscribed from integer notification kinds, notifications are posted as
 * (kind, string) pairs, and the service can be shut down. On the client side,
 * INotificationServiceStub.asInterface returns either the in-process stub itself or an
 * INotificationServiceProxy. Each proxy method writes DESCRIPTOR and its arguments into a Parcel
 * and sends them with a fixed transaction code. The stub's onTransact reads them back in the same
 * order and calls the matching abstract method, so codes and argument order must stay in step on
 * both sides. NullINotificationService is a no-op implementation.
 */
package com.alvelio.common.notification;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 通知サービスのIPCインタフェース.
 */
public interface INotificationService extends IInterface {

    /**
     * Every proxy call writes this string as its interface token, and onTransact checks it with
     * enforceInterface; the stub also registers itself under this string so asInterface can find a
     * local implementation.
     */
    public static final java.lang.String DESCRIPTOR = "com.alvelio.common.notification.INotificationService";

    /**
     * 通知を送る.
     *
     * @param what 通知種別
     * @param data 通知データ
     * @throws RemoteException
     */
    void postNotification(int what, java.lang.String data) throws RemoteException;

    /**
     * 通知サービスを停止する.
     *
     * @throws RemoteException
     */
    void shutdown() throws RemoteException;

    /**
     * コールバックの登録を解除する.
     *
     * @param callback コールバック
     * @throws RemoteException
     */
    void unregisterCallback(NotificationServiceCallback callback) throws RemoteException;

    /**
     * コールバックを通知種別に登録する.
     *
     * @param callback コールバック
     * @param what 通知種別
     */
    void subscribe(NotificationServiceCallback callback, int what) throws RemoteException;

    /**
     * コールバックを通知種別から外す.
     *
     * @param callback コールバック
     * @param what 通知種別
     * @throws RemoteException
     */
    void unsubscribe(NotificationServiceCallback callback, int what) throws RemoteException;

    /**
     * サービス側のBinder実装.
     */
    abstract class INotificationServiceStub extends android.os.Binder implements
            INotificationService {

        /**
         * The proxy sends these codes and onTransact switches on them. All five lie between
         * FIRST_CALL_TRANSACTION (1) and LAST_CALL_TRANSACTION, so each call is checked against
         * DESCRIPTOR.
         */
        static final int TRANSACTION_postNotification = 4;
        static final int TRANSACTION_subscribe = 1;
        static final int TRANSACTION_unsubscribe = 2;
        static final int TRANSACTION_shutdown = 5;
        static final int TRANSACTION_unregisterCallback = 3;

        public INotificationServiceStub() {
            // Registers this object as the local implementation for DESCRIPTOR, which is what
            // queryLocalInterface finds when the binder is used in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * IBinderをINotificationServiceに変換する.
         *
         * @param obj IBinder
         * @return 同一プロセスならローカル実装、それ以外はプロキシ
         */
        public static INotificationService asInterface(android.os.IBinder obj) {
            // A null binder, for example from a service connection that has not been made, gives
            // null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process queryLocalInterface returns the stub itself, so calls go
            // straight to it without marshalling; for a binder from another process it returns
            // null and a proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INotificationService))) {
                return ((INotificationService) iin);
            }
            return new INotificationServiceProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags) throws RemoteException {
            // User-range codes must carry the DESCRIPTOR token that the proxy wrote;
            // enforceInterface throws SecurityException if it differs. INTERFACE_TRANSACTION lies
            // outside this range, so it is answered without a token check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
            case TRANSACTION_subscribe: {
                NotificationServiceCallback _arg0;
                // Arguments are read in the order the proxy wrote them, callback binder first and
                // then the kind; asInterface turns the binder into a local callback or a proxy for
                // it.
                _arg0 = NotificationServiceCallback.NotificationServiceCallbackStub.asInterface(data.readStrongBinder());
                int _arg1;
                _arg1 = data.readInt();
                this.subscribe(_arg0, _arg1);

                // An empty exception header tells the proxy's readException that the call finished
                // normally.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unsubscribe: {
                NotificationServiceCallback _arg0;
                _arg0 = NotificationServiceCallback.NotificationServiceCallbackStub.asInterface(data.readStrongBinder());
                int _arg1;
                _arg1 = data.readInt();
                this.unsubscribe(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                NotificationServiceCallback _arg0;
                _arg0 = NotificationServiceCallback.NotificationServiceCallbackStub.asInterface(data.readStrongBinder());
                this.unregisterCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_postNotification: {
                int _arg0;
                // The order here is the reverse of subscribe: the int kind comes first, then the
                // string data.
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.postNotification(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_shutdown: {
                this.shutdown();
                reply.writeNoException();
                return true;
            }
            case INTERFACE_TRANSACTION: {
                // Answers a query for the descriptor this binder implements.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            }
            // Unmatched codes go to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * リモートのサービスを呼び出すプロキシ.
         */
        private static class INotificationServiceProxy implements INotificationService {
            /**
             * This is the binder of the service in the other process. Every call is sent through
             * it, and asBinder returns it, so passing the proxy on still refers to the same remote
             * object.
             */
            private android.os.IBinder mRemote;

            /**
             * @param remote リモートのIBinder
             */
            INotificationServiceProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void subscribe(NotificationServiceCallback callback, int what)
                    throws RemoteException {
                // Both Parcels come from the shared pool and are returned to it in the finally
                // block, even if transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token is written first, then the arguments in the order onTransact reads
                    // them. writeStrongInterface sends the callback's binder, so the service can
                    // call back into this process.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    _data.writeInt(what);
                    // Flag 0 makes the call synchronous: the caller blocks until the service has
                    // run subscribe and written its reply.
                    mRemote.transact(INotificationServiceStub.TRANSACTION_subscribe,
                            _data, _reply, 0);
                    // Rethrows on this side an exception that the service side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unsubscribe(NotificationServiceCallback callback, int what)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The arguments go in the same order as for subscribe, so the stub reads them
                    // with the same code path.
                    _data.writeStrongInterface(callback);
                    _data.writeInt(what);
                    mRemote.transact(INotificationServiceStub.TRANSACTION_unsubscribe,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(NotificationServiceCallback callback)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback is sent, since it is removed from every kind at once.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(INotificationServiceStub.TRANSACTION_unregisterCallback,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void postNotification(int what, java.lang.String data)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int comes before the string, matching the read order in onTransact's
                    // postNotification case.
                    _data.writeInt(what);
                    _data.writeString(data);
                    mRemote.transact(INotificationServiceStub.TRANSACTION_postNotification,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shutdown() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Only the token is sent; the call returns after the service has handled
                    // shutdown.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(INotificationServiceStub.TRANSACTION_shutdown,
                            _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * 空実装の{@link INotificationService}.
     */
    class NullINotificationService implements INotificationService {

        /**
         * Every method does nothing, so code holding this object instead of a bound service can
         * call it without null checks.
         */
        @Override
        public void postNotification(int what, String data) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so asBinder returns null.
            return null;
        }

        @Override
        public void subscribe(NotificationServiceCallback callback, int what)
                throws RemoteException {
        }

        @Override
        public void unsubscribe(NotificationServiceCallback callback, int what)
                throws RemoteException {
        }

        @Override
        public void shutdown() throws RemoteException {
        }

        @Override
        public void unregisterCallback(NotificationServiceCallback callback)
                throws RemoteException {
        }

    }
}
