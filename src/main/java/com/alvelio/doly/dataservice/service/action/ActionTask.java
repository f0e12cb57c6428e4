/*
 * Queued ActionInvoker work carrying its callback id as actionId, run through execute.
 */
package com.alvelio.doly.dataservice.service.action;

public abstract class ActionTask {

	public final int actionId;

	ActionTask(final int callbackActionId) {
		this.actionId = callbackActionId;
	}

	abstract void execute(ActionManager target);
}
