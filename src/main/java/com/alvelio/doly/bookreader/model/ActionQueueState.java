/*
 * Tracks whether an action is in progress as a two-state machine whose inherited int state holds
 * an ActionStatus ordinal. startAction or requestAction moves NoAction to WithAction, actionDone
 * returns to NoAction only when pendingCount is zero, and reset forces NoAction without calling
 * transitionTo.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.dataservice.log.Logger;

public class ActionQueueState extends StateMachineBase {
  public enum ActionStatus {
    NoAction,
    WithAction
  }

    public ActionQueueState() {
        state = ActionStatus.NoAction.ordinal();
    }

  /**
   * A position outside 0..1 throws ArrayIndexOutOfBoundsException.
   */
  public static ActionStatus actionStatusAt(int position) {
    return ActionStatus.values()[position];
  }

  @Override
  String getStateMachineName() {
    return "ActionQueueState";
  }

  @Override
  String getStateName(int position) {
    String[] names = {"NoAction", "WithAction"}; // Must have same length to enum.
    return names[position];
  }

  public void startAction() {
    // When the status is already WithAction, no case matches and the call does nothing.
    switch (getActionStatus()) {
      case NoAction:
        transitionTo(ActionStatus.WithAction.ordinal());
        break;
    }
  }
    public void requestAction() {
        startAction();
    }

  public void actionDone() {
    switch (getActionStatus()) {
      case NoAction:
        log.error("actionDone with NoAction.");
        break;
      case WithAction:
        // A nonzero pendingCount keeps the state WithAction. For example, with a count of 1 the
        // call leaves the state unchanged.
        if (pendingCount == 0) {
          transitionTo(ActionStatus.NoAction.ordinal());
        }
        break;
    }
  }

  public ActionStatus getActionStatus() {
    return actionStatusAt(state);
  }

  public void reset() {
      state = ActionStatus.NoAction.ordinal();
  }

  private static final Logger.Java log = Logger.createJavaLogger("DownloadContinueModelState");
  public int pendingCount = 0;
}
