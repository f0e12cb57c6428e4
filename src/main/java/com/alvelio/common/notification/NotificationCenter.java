package com.alvelio.common.notification;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * A singleton class that allows clients to register for and send notifications.
 */
public class NotificationCenter {
    /**
     * Created lazily in getInstance without synchronization.
     */
    private static NotificationCenter instance;

    /**
     * A key in this map means that id was registered with the connector. The map's monitor guards
     * every change and the delivery loop.
     */
    private Map<Integer, List<NotificationListener>> listenersById;
    private ExecutorService executor = null;
    private NotificationServiceConnector.ServiceListener serviceListener;

    /**
     * Enumeration containing all known events.
     */
    public enum NotificationEvent {
        ShelfEnteredForeground, ShelfEnteredBackground, ViewerEnteredForeground, ViewerEnteredBackground,
        DownloadBegan, DownloadFinished, DownloadStopped, BeganSwitchingToViewer, BeganSwitchingToShelf,
        ForegroundActionQueued, ForegroundActionDone, BackgroundActionReserved, BackgroundActionDone,
        ViewerStatusChanged;
    }

    /**
     * <p>
     * Interface to be implemented by clients who wish to receive notifications.
     */
    public interface NotificationListener {
        public void onNotify(int id, String data);
    }

    public NotificationCenter() {
        listenersById = new HashMap<Integer, List<NotificationListener>>();
        serviceListener = new NotificationServiceConnector.ServiceListener() {
            @Override
            public void onServiceNotify(int id, String data) {
                // Listeners run while the map is locked and their list is being iterated, which is
                // why the add and remove methods must not be called from inside onNotify.
                synchronized (listenersById) {
                    List<NotificationListener> listeners = listenersById.get(id);
                    for (NotificationListener listener : listeners) {
                        listener.onNotify(id, data);
                    }
                }
            }
        };
    }

    /**
     * This class is a Singleton.
     * 
     * @return the unique instance of the class.
     */
    public static NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    /**
     * This method should be called before the NC can be used for the first time.
     * 
     * @param context
     *            the application context.
     */
    public void init(Context context) {
        /*
         * Single-thread executor used to send notifications off the caller's thread.
         */
        if (executor == null) {
            // Created only once, so repeated init calls keep one sending thread and notifications
            // stay in call order.
            executor = Executors.newSingleThreadExecutor();
        }
        // Routes notifications coming back from the service to listenersById.
        NotificationServiceConnector.getInstance().init(context, serviceListener);
    }

    /**
     * Unregister all listeners and event identifiers, including the ones maintained in the Service.
     * This method must not be called from within the implementation of a listener.
     */
    public void unregisterAll() {
        synchronized (listenersById) {
            listenersById.clear();
            NotificationServiceConnector.getInstance().unregisterAll();
        }
    }

    /**
     * If there is not a listener object <code>listener</code> registered with the notification id
     * <code>id</code>, then add the listener to the current list of listeners. The first listener
     * for <code>id</code> also registers that id with the service. This method must not be called
     * from within the implementation of a listener.
     * 
     * @param id
     *            the target notification identifier.
     * @param listener
     *            a class implementing {@link NotificationListener} and wishing to be notified when
     *            notification <code>id</code> is issued.
     */
    public void addListener(int id, NotificationListener listener) {
        synchronized (listenersById) {
            // Only the first listener for an id creates its list and registers the id with the
            // service; later listeners just join the list.
            if (!listenersById.containsKey(id)) {
                listenersById.put(id, new ArrayList<NotificationListener>());
                NotificationServiceConnector.getInstance().registerId(id);
            }
            // A listener added twice for the same id is kept once, so it is notified once per
            // event.
            if (!listenersById.get(id).contains(listener)) {
                listenersById.get(id).add(listener);
            }
            /*
             * Make sure we are bound to the service.
             */
            NotificationServiceConnector.getInstance().ensureBound();
        }
    }

    /**
     * If the listener object <code>listener</code> is registered with the notification id
     * <code>id</code>, then unregister it. If the list for <code>id</code> is empty after this
     * operation, the service is told to stop sending events with identifier <code>id</code>.
     * This method must not be called from within the implementation of a listener.
     * 
     * @param id
     *            the target notification identifier.
     * @param listener
     *            a class implementing {@link NotificationListener} that should no longer be
     *            notified when notification <code>id</code> is issued.
     */
    public void removeListener(int id, NotificationListener listener) {
        synchronized (listenersById) {
            if (listenersById.containsKey(id)) {
                List<NotificationListener> list = listenersById.get(id);
                if (list.contains(listener)) {
                    list.remove(listener);
                }
                if (list.isEmpty()) {
                    listenersById.remove(id);
                    NotificationServiceConnector.getInstance().unregisterId(id);
                }
            }
        }
    }

    /**
     * Remove the listener from the lists of all registered identifiers. If the lists for some
     * identifiers are empty after this operation, those identifiers are unsubscribed from the
     * service. This method must not be called from within the implementation of a listener.
     * 
     * @param listener
     *            the class to be removed.
     */
    public void removeListenerFromAll(NotificationListener listener) {
        synchronized (listenersById) {
            for (Iterator<Map.Entry<Integer, List<NotificationListener>>> it = listenersById.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer, List<NotificationListener>> entry = it.next();
                Integer id = entry.getKey();
                List<NotificationListener> list = entry.getValue();
                int indexOfListener = list.indexOf(listener);
                if (indexOfListener >= 0) {
                    list.remove(indexOfListener);
                }
                if (list.isEmpty()) {
                    it.remove();
                    NotificationServiceConnector.getInstance().ensureBound();
                    NotificationServiceConnector.getInstance().unregisterId(id);
                }
            }

        }
    }

    /**
     * Rebroadcast the notification via the external notification service.
     * 
     * @param id
     *            the notification identifier.
     * @param data
     *            the data associated with the notification.
     */
    public void sendNotification(final int id, final String data) {
        /*
         * Run on the executor once init() has created it, otherwise on the calling thread.
         */
        if (executor != null) {
            // Sends leave the caller's thread and run one at a time in call order; before init
            // they run synchronously on the calling thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    NotificationServiceConnector.getInstance().ensureBound();
                    NotificationServiceConnector.getInstance().sendNotification(id, data);
                }
            });
        } else {
            NotificationServiceConnector.getInstance().ensureBound();
            NotificationServiceConnector.getInstance().sendNotification(id, data);
        }
    }

    /**
     * Request the status from the notification service.
     */
    public void requestStatus() {
        // The connector remembers the request if the service is not bound yet.
        NotificationServiceConnector.getInstance().requestStatus();
    }

}
