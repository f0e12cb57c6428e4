package com.alvelio.common.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * <p>
 * This class manages the connection with the external notification service, which will be invisible
 * to the rest of the code. It is a singleton.
 * </p>
 */
public class NotificationServiceConnector {
    /**
     * Lazily created singleton; appContext is static and stays null until init, and no bind is
     * attempted before then.
     */
    private static NotificationServiceConnector instance;
    private static Context appContext;

    // Receives notifications from our service.
    private NotificationServiceCallback callback = new NotificationServiceCallback.NotificationServiceCallbackStub() {
        @Override
        public void onNotificationEvent(int id, String data) {
            // Notifications that arrive before init has set the listener are dropped.
            if (listener != null) {
                listener.onServiceNotify(id, data);
            }
        }
    };

    // Connected notification service, or null when not bound.
    private INotificationService service = null;

    // Events posted before the service has been bound to.
    private Queue<Pair<Integer, String>> pendingEvents = new ArrayDeque<Pair<Integer, String>>();

    // Notification IDs subscribed to.
    private List<Integer> registeredIds = new ArrayList<Integer>();

    // Whether a bind request is in progress.
    private boolean binding = false;

    // Status of service was requested while not bound.
    private boolean statusRequested = false;

    private ServiceConnection connection = new ServiceConnection() {

        /**
         * Called when the connection to the service is lost.
         * 
         * @param name
         *            service component.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Locks the connector's own monitor, shared with the connector's methods.
            synchronized (NotificationServiceConnector.this) {
                service = null;
                binding = false;
            }
        }

        /**
         * When the notification service is bound, process a pending status request, subscribe the
         * callback to all registered ids and post the pending events.
         * 
         * @param name
         *            service component.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (NotificationServiceConnector.this) {
                service = INotificationService.INotificationServiceStub.asInterface(binder);
                binding = false;

                // A status request made while unbound is issued first on connect; the flag is
                // cleared only if the call succeeds.
                if (statusRequested) {
                    try {
                        service.shutdown();
                        statusRequested = false;
                    } catch (RemoteException ex) {
                    }
                }

                try {
                    // Subscribes every id recorded while unbound or before a reconnect; a
                    // RemoteException stops the loop for the ids that remain.
                    for (Integer id : registeredIds) {
                        service.subscribe(callback, id);
                    }
                } catch (RemoteException ex) {
                }

                try {
                    // Queued events go out in arrival order. Each is polled before posting, so one
                    // whose post throws is not retried, and those after it stay queued.
                    while (!pendingEvents.isEmpty()) {
                        Pair<Integer, String> event = pendingEvents.poll();
                        service.postNotification(event.first, event.second);
                    }
                } catch (RemoteException ex) {
                }
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // Clearing binding lets the next bindService start a fresh bind request.
            binding = false;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            binding = false;
        }

    };

    /**
     * <p>
     * Interface that must be implemented in order to receive and process notifications from
     * our service.
     * </p>
     */
    public interface ServiceListener {
        void onServiceNotify(int id, String data);
    }

    private ServiceListener listener;

    /**
     * This class is a Singleton.
     * 
     * @return the unique instance of the class.
     * 
     */
    public static NotificationServiceConnector getInstance() {
        if (instance == null) {
            instance = new NotificationServiceConnector();
        }
        return instance;
    }

    /**
     * Ensure that we are bound to the notification service. This method can be called
     * more than once.
     */
    public void ensureBound() {
        // Checked without the lock; bindService checks again under it.
        if (service == null) {
            bindService();
        }
    }

    /**
     * Register the Android application context and the listener, then bind to the service.
     * 
     * @param context
     *            application context.
     * @param listener
     *            receiver of the service notifications.
     */
    public void init(Context context, ServiceListener listener) {
        appContext = context;
        this.listener = listener;
        bindService();
    }

    /**
     * Subscribe to notifications of a certain type from the notification service.
     * 
     * @param id
     *            the notification identifier for which we wish to be notified.
     */
    public void registerId(int id) {
        synchronized (this) {
            if (service != null) {
                try {
                    this.service.subscribe(callback, id);
                } catch (RemoteException ex) {
                }
            }
            // The id is recorded even while unbound so onServiceConnected can subscribe it later.
            // Adding the same id twice stores it twice.
            registeredIds.add(id);
        }
        bindService();
    }

    /**
     * Request the status from the service, or remember the request until the service is bound.
     */
    public void requestStatus() {
        if (service == null) {
            this.statusRequested = true;
        } else {
            try {
                service.shutdown();
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Unregister the callback from the notification service, unbind from it and forget all
     * registered identifiers.
     */
    public void unregisterAll() {
        synchronized (this) {
            if (service != null) {
                try {
                    service.unregisterCallback(callback);
                } catch (RemoteException ex) {
                } finally {
                    // Cleared in finally so the connector counts as unbound even if unregistering
                    // the callback fails.
                    service = null;
                }
                try {
                    if (appContext != null) {
                        // unbindService throws when the connection is not registered; any
                        // exception here is ignored.
                        appContext.unbindService(connection);
                    }
                } catch (Exception ex) {
                }
            }

            // Pending events and a pending status request are kept.
            registeredIds.clear();
        }
    }

    /**
     * Remove a notification channel from the list of channels that are broadcasted by the
     * notification service.
     * 
     * @param id
     *            the notification identifier that must be unregistered.
     */
    public void unregisterId(int id) {
        synchronized (this) {
            if (service != null) {
                try {
                    service.unsubscribe(callback, id);
                } catch (RemoteException ex) {
                }
            }
            // The cast selects remove(Object); remove(int) would treat id as an index.
            registeredIds.remove((Integer) id); // Remove the first occurrence of id.
        }
        bindService();
    }

    /**
     * Send an event notification to the external service. If no connection to the service exists
     * at the moment, queue the notification until the service is bound.
     * 
     * @param id
     *            identifier for the type of notification that must be sent to the service.
     * @param metadata
     *            additional metadata attached to the event.
     * 
     */
    public void sendNotification(int id, String metadata) {
        synchronized (this) {
            if (service == null) {
                // Queued events are sent only from onServiceConnected.
                pendingEvents.add(new Pair<Integer, String>(id, metadata));
            } else {
                try {
                    service.postNotification(id, metadata);
                } catch (RemoteException ex) {
                }
            }
        }
        bindService();
    }

    private void bindService() {
        synchronized (this) {
            // The binding flag stops a second bind request while one is pending.
            if (service == null && !binding && appContext != null) {
                binding = true;
                Intent intent = new Intent(appContext, NotificationService.class);
                // BIND_AUTO_CREATE starts the service if it is not already running.
                appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        }
    }

}
