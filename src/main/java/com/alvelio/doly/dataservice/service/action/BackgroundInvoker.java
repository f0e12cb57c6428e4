/*
 * Queue worker for background actions: postWithDelay queues an action at once or schedules it on
 * the main-thread Handler, and runTask hands each one to ActionManager.runNativeAction. A pending
 * counter rises when an action is reserved and falls after it runs, and every change is broadcast
 * through NotificationCenter.
 */
package com.alvelio.doly.dataservice.service.action;

import android.os.Handler;
import android.os.Looper;

import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.utils.QueueWorker;

import java.util.ArrayList;

public class BackgroundInvoker extends QueueWorker<BLAction> {

	private static final Logger.Java logger = Logger.createJavaLogger("BackgroundInvoker");
	private ActionManager manager;
	private Handler handler;
	/**
	 * Starts as MAIN; setting MAIN later flushes pendingList into the queue under pendingList's
	 * own lock.
	 */
	private volatile String targetThread = "MAIN";
	private ArrayList<BLAction> pendingList = new ArrayList<BLAction>();
	private int pendingCount = 0;

	BackgroundInvoker(ActionManager actionManager) {
		super(1024);
		manager = actionManager;
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onInterrupted() {
		logger.debug("thread interrupted.");
	}

	public void post(final BLAction action) {
		postWithDelay(action, -1);
	}

	public void postWithDelay(final BLAction action, final int delay) {

		logger.debugb("entry")
				.format("actionId", action.getActionId(), "delay", delay);
		// Delays up to 5 seconds are counted at once, longer ones only when the timer fires: delay
		// 3 counts now and runs after 3 s, while delay 10 counts after 10 s.
		if (delay <= 5) {
			int count;
			synchronized (this) {
				count = ++pendingCount;
			}
			NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.BackgroundActionReserved.ordinal(),
					String.valueOf(count));
		}
		// post passes -1, which, like 0, queues immediately.
		if (delay <= 0) {
			queue.offer(action);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					logger.info("postDelayed run. delay:" + delay + " action:" + action.getActionId());
					if (delay > 5) {
						int count;
						synchronized (BackgroundInvoker.this) {
							count = ++pendingCount;
						}
						NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.BackgroundActionReserved.ordinal(),
								String.valueOf(count));
					}
					queue.offer(action);
				}
			}, delay * 1000);
		}
	}

	@Override
	protected boolean runTask(final BLAction input) {
		manager.runNativeAction(input);

		int count;
		synchronized(this) {
			// If runNativeAction throws, this decrement and the Done notification are skipped.
			count = --pendingCount;

		}
		NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.BackgroundActionDone.ordinal(),
				String.valueOf(count));
		return true;
	}

	@Override
	protected boolean onTaskError(Throwable t, final BLAction input) {
		logger.error("onError",t);
		return true;
	}

	public void setTargetThread(String newValue) {
		targetThread = newValue;
		if (targetThread.equals("MAIN")) {
			synchronized (pendingList) {
				for (BLAction action : pendingList) {
					queue.offer(action);
				}
				pendingList.clear();
			}
		}
	}

}
