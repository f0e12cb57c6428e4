package com.alvelio.common.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>Interface for callback classes for notifications sent through the local
 * notification service.  Clients implement this interface in an object and pass it to
 * {@link com.alvelio.common.notification.INotificationService#subscribe subscribe()}
 * in order to have the object receive notifications through
 * {@link #onNotificationEvent onNotificationEvent()}.</p>
 */
public interface NotificationServiceCallback extends IInterface {
    /** Binder interface descriptor. */
    String DESCRIPTOR = "com.alvelio.common.notification.INotificationServiceCallback";

    /**
     * Called by the notification service to signal that a notification was sent.
     *
     * @param id the identifier associated with this particular notification.
     * @param data the data sent with the notification.
     * @throws RemoteException if the remote call fails.
     */
	void onNotificationEvent(int id, String data) throws RemoteException;
	
	/**
	 * Default implementation that does nothing.
	 */
	public static class NotificationServiceCallbackDefault implements NotificationServiceCallback {
        @Override
        public void onNotificationEvent(int id, String data) throws RemoteException {}
        @Override
        public IBinder asBinder() { return null; }		
	}
	
	/**
	 * Local-side Binder implementation of the callback.
	 */
	static abstract class NotificationServiceCallbackStub extends Binder implements NotificationServiceCallback {
        /**
         * The proxy sends this code and onTransact dispatches on it, so both sides must use the
         * same value or the call is never delivered.
         */
        static final int TRANSACTION_onNotificationEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/**
		 * Construct the stub and attach it to the interface. 
		 */
		public NotificationServiceCallbackStub() {			
            this.attachInterface(this, DESCRIPTOR);
        }
	
        /**
         * Cast an IBinder object into a NotificationServiceCallback interface, generating
         * a proxy if needed.
         */
        public static com.alvelio.common.notification.NotificationServiceCallback asInterface(IBinder obj)
        {
	        if(obj == null) {
	            return null;
            }

	        // When the binder lives in this process this returns the stub itself, so calls go
	        // straight to it without parceling; otherwise a proxy wraps the remote binder.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

	        if(iin != null && iin instanceof com.alvelio.common.notification.NotificationServiceCallback) {
                return ((com.alvelio.common.notification.NotificationServiceCallback)iin);
            }
	        return new com.alvelio.common.notification.NotificationServiceCallback.NotificationServiceCallbackStub.NotificationServiceCallbackProxy(obj);
        }
		
		@Override
        public IBinder asBinder() {
            return this;
        }

		@Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	          // Only user call codes carry the interface token; system codes such as
	          // INTERFACE_TRANSACTION arrive without one and must not be checked.
	          if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
	              data.enforceInterface(DESCRIPTOR);
	          }
	          switch (code) {
	              case INTERFACE_TRANSACTION:
	              {
	                  reply.writeString(DESCRIPTOR);
	                  return true;
	              }

	              case TRANSACTION_onNotificationEvent:
	              {
	                  int _id;
	                  // Fields are read in the order the proxy writes them: the int id first, then
	                  // the string.
	                  _id = data.readInt();
	                  this.onNotificationEvent(_id, data.readString());
	                  // Tells the caller's readException that the call completed normally.
	                  reply.writeNoException();
	                  return true;
	              }
	          }	          
	          // Codes not handled here go to Binder, which handles the remaining system
	          // transactions.
	          return super.onTransact(code, data, reply, flags);
		}
		
        private static class NotificationServiceCallbackProxy implements com.alvelio.common.notification.NotificationServiceCallback {
            private IBinder remote;

	        NotificationServiceCallbackProxy(IBinder remote) {
	            this.remote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

	        @Override
            public IBinder asBinder() {
	            return this.remote;
            }

	        @Override
            public void onNotificationEvent(int id, String data) throws RemoteException
	        {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
                    // The token must be written first, because onTransact checks it before reading
                    // the id and data.
                    _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeInt(id);
                    _data.writeString(data);	                
	                // Flags 0 makes this a blocking call that returns only after the stub has run
	                // onNotificationEvent.
	                this.remote.transact(TRANSACTION_onNotificationEvent, _data, _reply, 0); 
	                _reply.readException();
	            } finally {
	                _reply.recycle();
                    _data.recycle();
	            }
            }
        }			
	}
}
