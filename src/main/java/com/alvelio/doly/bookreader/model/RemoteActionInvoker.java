/*
 * Runs remote service calls either synchronously on the caller's thread or through a bounded queue
 * drained by one worker thread started in the constructor. enqueueAction raises pendingCount and
 * queues a request. The worker takes one request at a time, calls insertEntityWithTag while
 * holding the service's lock, lowers the count afterwards, and broadcasts the queued and done
 * counts through NotificationCenter. When a call fails, the worker posts an error view to the main
 * thread, except when action 1007 fails with a DeadObjectException. shutdown sets the service to
 * null, interrupts the worker and clears the queue, and after that every call returns early.
 */
package com.alvelio.doly.bookreader.model;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;

import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.FinishBlock;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.service.RemoteService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteActionInvoker {
    private static final Logger.Java logger = Logger.createJavaLogger("RemoteActionInvoker");
    private RemoteService service;
    /**
     * Holds at most 1024 requests; offer in enqueueAction does not block when the queue is full.
     */
    private ArrayBlockingQueue<ActionRequest> actionQueue = new ArrayBlockingQueue<ActionRequest>(1024);
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object; error views are posted to that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Counts requests that have been enqueued but not yet finished. It is guarded by this object's
     * monitor and sent with each queued and done notification.
     */
    private int pendingCount = 0;
    /**
     * True only while the worker is handling a request it has taken; isIdle reads it.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    private Thread worker = new Thread(new Runnable() {

        @Override
        public void run() {
            while (true) {
                ActionRequest request = null;
                try {
                    // Blocks until a request arrives; an interrupt from shutdown ends the thread
                    // through the InterruptedException branch.
                    request = actionQueue.take();
                    if (request == null) continue;
                    busy.set(true);
                    logger.debugb("START_ASync_RemoteService_doAction")
                            .format("actionId", request.actionId, "blockId", request.blockId);
                    // Checked after take, so a request taken after shutdown ends the thread
                    // without reaching the service.
                    if (service == null) {
                        logger.info("doActionThread: already closed.exit thread.");
                        return;
                    }
                    // Locks on the service object, so this call and doAction's updateAction never
                    // run at the same time on the same service.
                    synchronized (service) {
                        service.insertEntityWithTag(request.actionId, request.entity, request.blockId);
                    }
                } catch (InterruptedException e) {
                    logger.info("doActionThread: interrupted.exit thread.");
                    return;
                } catch (Throwable e) {
                    if (request == null) {
                        logger.error("FailToDoActionThread: NULL_PARAM");
                    } else {
                        logger.errorb("FailToDoActionThread")
                                .format_e("actionId", request.actionId, "blockId", request.blockId, e);
                    }
                    // actionのエラーの場合はエラーダイアログ表示
                    if (request != null) {
                        FinishBlock.get(request.blockId);

                        // A DeadObjectException on action 1007 gets no dialog; every other failure
                        // that has a request posts the default error alert.
                        if (request.actionId == 1007
                                && e instanceof DeadObjectException) {
                            // この場合はメインスレッドのMessageboxを出さない
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the handler's thread; when no MainActivity is
                                    // current, the error is only logged.
                                    MainActivity activity = MainActivity.getCurrent();
                                    if (activity == null) {
                                        logger.error("RemoteActionInvoker.thread failed, MainActivity is null.");
                                        return;
                                    }
                                    activity.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
                                }
                            });

                        }
                    }
                } finally {
                    // Runs after every pass through the try block, including the interrupt and
                    // early-exit returns, so each pass lowers the count by one and sends a done
                    // notification.
                    busy.set(false);
                    int pendingAmountCopy;
                    // The decrement and read happen under the same lock as enqueueAction. Example:
                    // with 2 pending, finishing one sends "1".
                    synchronized (RemoteActionInvoker.this) {
                        pendingCount--;
                        pendingAmountCopy = pendingCount;
                    }
                    final int pendingAmountInDoItOftenMode = pendingAmountCopy;
                    NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.ForegroundActionDone.ordinal(), String.valueOf(pendingAmountInDoItOftenMode));
                }
            }
        }
    });

    private static class ActionRequest {
        int actionId;
        BaseEntity entity;
        String blockId;

        ActionRequest(int actionId, BaseEntity entity, String blockId) {
            this.actionId = actionId;
            this.entity = entity;
            this.blockId = blockId;
        }
    }

    public RemoteActionInvoker(RemoteService service) {
        this.service = service;
        worker.start();
    }

    /**
     * Idle means no queued request and the worker not handling one; pendingCount is not consulted.
     */
    public boolean isIdle() {
        if (!actionQueue.isEmpty()) // 未実行のリクエストがあるなら→ねてない
        { return false; }

        return !busy.get(); // 自分も寝てないか
    }

    public void shutdown() {
        // Setting the service to null first makes doAction, doBackgroundAction and the worker's
        // check return early from now on.
        service = null; //以降のRemoteService呼び出しを抑制する。
        worker.interrupt();
        synchronized (this) {
            // Discards requests not yet taken; they never reach the service.
            actionQueue.clear();
        }
    }

    /**
     * Runs on the caller's thread and waits for any worker call on the same service to finish; a
     * RemoteException propagates to the caller.
     */
    public void doAction(BLAction action) throws RemoteException {
        logger.debugb("START_Sync_RemoteService_doAction")
                .format("actionId", action.getActionId());
        if (service == null) {
            logger.info("doAction: already closed.");
            return;
        }
        synchronized (service) {
            service.updateAction(action);
        }
    }

    public void enqueueAction(int actionId, BaseEntity entity, String blockId) {

        int pendingAmount = 0;
        // The count rises and the request is queued under one lock, so the number sent includes
        // this request. Example: with 2 pending, this sends "3".
        synchronized (this) {
            pendingAmount = ++this.pendingCount;
            actionQueue.offer(new ActionRequest(actionId, entity, blockId));
        }
        NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.ForegroundActionQueued.ordinal(), String.valueOf(pendingAmount));
    }

    /**
     * Calls the service directly without taking the service lock; a RemoteException is logged, not
     * thrown.
     */
    public void doBackgroundAction(int actionId, BaseEntity entity) {
        logger.traceb("START_Sync_RemoteService_doBackgroundAction")
                .format("actionId", actionId);
        if (service == null) {
            logger.info("doBackgroundAction: already closed.");
            return;
        }
        try {
            service.insertEntity(actionId, entity);
        } catch (RemoteException e) {
            logger.error("doBackgroundAction: remote call error." + e.getLocalizedMessage());
        }
    }
}
