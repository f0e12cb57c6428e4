/*
 * Runs ActionManager work on a queue worker: entity actions and runnables are queued as ActionTask
 * objects, taken by the QueueWorker base and passed to runTask, which calls each task's execute
 * with the manager. executeAction bypasses the queue and runs on the caller's thread. Task errors
 * go to ActionManager.onTaskError, and both hooks return true.
 */
package com.alvelio.doly.dataservice.service.action;

import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.utils.QueueWorker;

/**
 * 非同期な実行を行うキューワーカー.
 * 
 */
public class ActionInvoker extends QueueWorker<ActionTask> {

	private static final Logger.Java logger = Logger.createJavaLogger("ActionInvoker");
	private ActionManager manager;

	ActionInvoker(ActionManager manager) {
		super(1024);
		this.manager = manager;
	}

	@Override
    protected void onInterrupted() {
        logger.debug("thread interrupted.");
	}

	public final void enqueueEntityAction(final int callbackActionId, final int actionId, final BaseEntity input, final String nativeCallbackId) {
		queue.offer(new EntityActionTask(callbackActionId, actionId, input, nativeCallbackId));
	}

	public final void executeAction(final int callbackActionId, BLAction outputAction) {
		// Locking on the invoker serializes concurrent direct callers with each other, but not
		// with tasks run from the queue, since those lock on the task object.
		synchronized(this) {
			manager.executeAction(callbackActionId, outputAction.getActionId(), outputAction.getInputParam(), null, outputAction);
		}
	}

	public final void postRunnable(final int callbackActionId, Runnable runnable) {
		queue.offer(new RunnableTask(callbackActionId, runnable));
	}

	@Override
	protected boolean runTask(final ActionTask input) {
		input.execute(manager);
		return true;
	}

	@Override
	protected boolean onTaskError(final Throwable t, final ActionTask input) {
		// Errors are handed to the manager, which fails initialization if it is still in progress.
		manager.onTaskError(t, input);
		return true;
	}

	private static class EntityActionTask extends ActionTask {

		final BaseEntity entity;
		final int resultActionId;
		final String param;

		EntityActionTask(final int callbackActionId, final int actionId, final BaseEntity input, final String nativeCallbackId) {
			super(callbackActionId);
			// The constructor's actionId becomes resultActionId, while the inherited actionId
			// field holds the callback id; execute passes them to ActionManager in that order.
			this.resultActionId = actionId;
			this.entity = input;
			this.param = nativeCallbackId;
		}

		@Override
		void execute(final ActionManager manager) {
			synchronized(this) {
				manager.executeAction(actionId, resultActionId, entity, param, null);
			}
		}
	}

	private static class RunnableTask extends ActionTask {
		Runnable runnable;

		RunnableTask(final int callbackActionId, Runnable runnable) {
			super(callbackActionId);
			this.runnable = runnable;
		}

		@Override
		void execute(final ActionManager manager) {
			synchronized(this) {
				runnable.run();
			}
		}
	}
}
