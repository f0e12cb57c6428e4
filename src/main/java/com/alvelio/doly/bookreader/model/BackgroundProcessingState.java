/*
 * Derives a four-phase background state from the download-continue state, with the inherited int
 * state holding a BackgroundPhase ordinal. onActivityChanged maps the four foreground-side
 * download states to Foreground, WaitDownloadingOnBackground to DownloadingOnBackground and
 * Background to DoingActionOnBackground. Any other state leaves the phase unchanged.
 * finishBackgroundAction and completeBackgroundAction both step DoingActionOnBackground down to
 * Background.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.dataservice.log.Logger;

public class BackgroundProcessingState extends StateMachineBase {
  public enum BackgroundPhase {
    Foreground,
    Background,
    DownloadingOnBackground,
    DoingActionOnBackground
  }

  /**
   * NoAction has ordinal 0, the same ordinal as Foreground, so a new machine starts in Foreground.
   */
  public BackgroundProcessingState() {
    state = ActionQueueState.ActionStatus.NoAction.ordinal();
  }

  public static BackgroundPhase backgroundPhaseAt(int position) {
    return BackgroundPhase.values()[position];
  }

  @Override
  String getStateMachineName() {
    return "BackgroundProcessingState";
  }

  @Override
  String getStateName(int position) {
    String[] names = {"Foreground", "Background", "DownloadingOnBackground", "DoingActionOnBackground"}; // Must have same length to enum.
    return names[position];
  }

  public void onActivityChanged(int prevDcState,
                                int dcState,
                                int actionState) {
    DownloadContinueStateMachine.fromOrdinal(prevDcState);
    final DownloadContinueStateMachine.DownloadContinueState dcState2 = DownloadContinueStateMachine.fromOrdinal(dcState);
    ActionQueueState.actionStatusAt(actionState);

    // This switch returns for every state that maps to Foreground, so the second switch only
    // handles the background-side states.
    switch (dcState2) {
      case Foreground:
      case WaitDownloadingOnWaitSwitchingActivity:
      case WaitSwitchingActivity:
      case WaitDownloadingOnForeground:
        transitionTo(BackgroundPhase.Foreground.ordinal());
        return;    // early return
    }

    switch (dcState2) {
      case WaitDownloadingOnBackground:
        transitionTo(BackgroundPhase.DownloadingOnBackground.ordinal());
        break;

      case Background:
        transitionTo(BackgroundPhase.DoingActionOnBackground.ordinal());
        break;

      default:
        // Ignore.
        break;
    }
  }

  public void applyActivityEvent(int prevActionState,
                                 int nextActionState) {
    final ActionQueueState.ActionStatus capturedState = ActionQueueState.actionStatusAt(prevActionState);
    DownloadContinueStateMachine.fromOrdinal(nextActionState);

    switch (capturedState) {
      case NoAction:
        // Nothing to do.
        break;

      case WithAction:
        // Nothing to do.
        break;
    }
  }

    public BackgroundPhase getPhase() {
        return backgroundPhaseAt(state);
    }

    /**
     * Writes ordinal 0 directly without calling transitionTo, which puts the phase back at
     * Foreground.
     */
    public void resetAction() {
        state = ActionQueueState.ActionStatus.NoAction.ordinal();
    }

    public void finishBackgroundAction() {
        // Only DoingActionOnBackground changes here. In any other phase the call has no effect.
        if (getPhase() == BackgroundPhase.DoingActionOnBackground) {
            transitionTo(BackgroundPhase.Background.ordinal());
        }
    }

  public void completeBackgroundAction() {
    if (getPhase() == BackgroundPhase.DoingActionOnBackground) {
      transitionTo(BackgroundPhase.Background.ordinal());
    }
  }

  private static final Logger.Java log = Logger.createJavaLogger("DownloadContinueModelState");
}
