/*
 * A bound Android Service that relays notifications between clients. Clients subscribe callbacks
 * to integer kinds and post (kind, data) pairs into a FIFO queue. One worker on a single-thread
 * executor takes the pairs one at a time and calls onNotificationEvent on every callback
 * subscribed to that kind. queueLock, with its queueNotEmpty condition, guards the queue and the
 * running flag; subscribersLock guards the kind-to-callbacks map and the RemoteCallbackList.
 * onCreate builds the condition and starts the worker, and onDestroy interrupts it.
 */
package com.alvelio.common.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 通知のサービス.
 * 
 */
@SuppressWarnings({
    "unchecked", "rawtypes"
})
public class NotificationService extends Service {

    /**
     * 実行中のフラグ.
     * <p>
     * shutdownでfalseが設定される。
     * </p>
     */
    private boolean running = true;

    /**
     * 処理待ちの通知のキュー.
     * <p>
     * queueLockで保護する。
     * </p>
     */
    private Queue<Pair<Integer, String>> pendingNotifications = new ArrayDeque<>();

    /**
     * 通知をコールバックへ配信するサブスレッド.
     */
    private Thread broadcastThread;

    /**
     * pendingNotificationsを保護するロック.
     */
    private ReentrantLock queueLock = new ReentrantLock();

    /**
     * サブスレッドが処理すべき通知が存在しない場合、処理すべき通知が追加されるのを待つための条件.
     */
    private Condition queueNotEmpty;

    /**
     * 通知種別ごとの購読コールバックのマップ.
     */
    private Map<Integer, List<NotificationServiceCallback>> subscribers = new HashMap<>();

    /**
     * subscribersとcallbacksを保護するロック.
     */
    private final Object subscribersLock = new Object();

    /**
     * サブスレッドを実行するExecutor.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 登録済みのコールバックのリスト.
     */
    private RemoteCallbackList<NotificationServiceCallback> callbacks = new RemoteCallbackList<>();

    /**
     * 外部から呼び出されるサービスのIBinder実装部.
     *
     * @see NotificationService#onBind(Intent)
     */
    private final INotificationService.INotificationServiceStub binder = new INotificationService.INotificationServiceStub() {

        /**
         * コールバックを通知種別whatに登録する.
         *
         * @param callback コールバック
         * @param what 通知種別
         */
        @Override
        public void subscribe(NotificationServiceCallback callback, int what)
                throws RemoteException {
            // A callback is registered with the RemoteCallbackList only on its first subscription.
            // For example, if A subscribes to kind 1 and then to kind 2, the first call registers
            // A and adds it to list 1; the second call finds A in list 1, skips registration and
            // only adds A to list 2.
            synchronized (subscribersLock) {
                // いずれかの通知種別に既に登録済みかどうか
                boolean queryBeforeAdd = false;
                for (List l : subscribers.values()) {
                    if (l.contains(callback)) {
                        queryBeforeAdd = true;
                        break;
                    }
                }
                // どの通知種別にも未登録ならRemoteCallbackListに登録する
                if (!queryBeforeAdd) {
                    callbacks.register(callback);
                }
                if (!subscribers.containsKey(what)) {
                    subscribers.put(what, new ArrayList<>());
                }
                // Subscribing twice to the same kind does not add a duplicate, so each subscribed
                // callback gets one call per notification.
                if (!subscribers.get(what).contains(callback)) {
                    subscribers.get(what).add(callback);
                }
            }
        }

        /**
         * 通知をキューに追加し、サブスレッドを起こす.
         *
         * @param what 通知種別
         * @param data 通知データ
         */
        @Override
        public void postNotification(int what, String data) throws RemoteException {
            // The call returns as soon as the pair is queued and the worker is signalled, before
            // any callback runs.
            queueLock.lock();
            try {
                pendingNotifications.add(new Pair<>(what, data));
                queueNotEmpty.signalAll();
            } finally {
                queueLock.unlock();
            }
        }

        /**
         * コールバックを通知種別whatから外し、どの通知種別にも残っていなければ登録を解除する.
         *
         * @param callback コールバック
         * @param what 通知種別
         */
        @Override
        public void unsubscribe(NotificationServiceCallback callback, int what)
                throws RemoteException {
            // Continuing the subscribe example, unsubscribe(A, 1) removes A from kind 1 but finds
            // it in kind 2 and returns early, keeping the registration; unsubscribe(A, 2) then
            // leaves A in no list and unregisters it. Emptied lists stay in the map.
            synchronized (subscribersLock) {
                if (subscribers.containsKey(what)) {
                    List l = subscribers.get(what);
                    if (l != null && l.contains(callback)) {
                        l.remove(callback);
                    }
                }
                // 他の通知種別に残っていれば登録を維持する
                for (List l : subscribers.values()) {
                    if (l.contains(callback)) {
                        return;
                    }
                }
                callbacks.unregister(callback);
            }
        }

        /**
         * 全ての通知種別からコールバックを外し、登録を解除する.
         *
         * @param callback コールバック
         */
        @Override
        public void unregisterCallback(NotificationServiceCallback callback)
                throws RemoteException {
            synchronized (subscribersLock) {
                // The callback is removed from every kind in one pass.
                // RemoteCallbackList.unregister returns false and changes nothing if the callback
                // was not registered.
                for (List l : subscribers.values()) {
                    l.remove(callback);
                }
                callbacks.unregister(callback);
            }
        }

        /** 実行中のフラグを落とし、待機中のサブスレッドを起こす. */
        @Override
        public void shutdown() {
            // The lock must be held for signalAll on a Condition; it is also the lock the worker
            // waits with.
            queueLock.lock();
            try {
                running = false;
                queueNotEmpty.signalAll();
            } catch (Exception e) {
                // なにもしない
            } finally {
                queueLock.unlock();
            }
        }
    };

    /** {@inheritDoc} */
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all clients share one queue and one subscriber
        // map.
        return binder;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onUnbind(Intent intent) {
        int n;
        synchronized (subscribersLock) {
            // Returning true while any callback is still registered asks the system to call
            // onRebind when a client binds again; with none left, this returns false.
            n = callbacks.getRegisteredCallbackCount();
        }
        return n != 0;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        // The condition is created here, before onBind can hand out the binder, because
        // postNotification and shutdown signal it.
        queueNotEmpty = queueLock.newCondition();
        broadcastThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        int what;
                        String data;
                        queueLock.lock();
                        try {
                            // This is a loop rather than an if, so a wakeup that finds the queue
                            // still empty goes back to waiting; await releases queueLock while it
                            // waits, which lets posts get through.
                            while (pendingNotifications.size() == 0) {
                                queueNotEmpty.await();
                            }
                            // poll cannot return null here, because the loop only exits with a
                            // non-empty queue and the lock is still held; pairs leave in the order
                            // they were posted.
                            Pair<Integer, String> n = pendingNotifications.poll();
                            what = n.first;
                            data = n.second;
                        } finally {
                            queueLock.unlock();
                        }
                        // queueLock is released before delivery, so posts are not blocked while
                        // callbacks run. The subscribers are copied under subscribersLock and called
                        // outside it: a callback that waits on a client lock held by a client calling
                        // subscribe or unsubscribe would otherwise deadlock both.
                        List<NotificationServiceCallback> l;
                        synchronized (subscribersLock) {
                            // The result is null when nobody has ever subscribed to this kind; a
                            // kind whose list has been emptied gives an empty copy instead. In
                            // both cases nothing is delivered.
                            l = subscribers.containsKey(what) ? new ArrayList<>(subscribers.get(what)) : null;
                        }
                        {
                            // Each beginBroadcast must be paired with finishBroadcast; the finally
                            // block makes sure the pair completes even if delivery throws.
                            callbacks.beginBroadcast();
                            try {
                                if (l != null) {
                                    for (NotificationServiceCallback nt : l) {
                                        try {
                                            // Null data reaches callbacks as the empty string. An
                                            // exception from one callback, such as a
                                            // RemoteException from a client that has gone away, is
                                            // dropped, and delivery continues with the next
                                            // callback.
                                            nt.onNotificationEvent(what, data == null ? "" : data);
                                        } catch (Exception e) {
                                            // 何もしない
                                            continue;
                                        }
                                    }
                                }
                            } finally {
                                callbacks.finishBroadcast();
                            }
                        }
                    } catch (InterruptedException e) { /* 何もしない */
                            // await throws this when executor.shutdownNow interrupts the worker
                            // thread, which ends the loop and the task.
                            return;
                    }
                }
            }
        };
        // The executor has a single worker, so notifications are delivered one at a time, in queue
        // order.
        executor.execute(broadcastThread);
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        broadcastThread.interrupt();
        // broadcastThreadはExecutorのスレッド上で実行されるため、そのスレッドに割り込んで待機を終わらせる
        executor.shutdownNow();
    }
}
