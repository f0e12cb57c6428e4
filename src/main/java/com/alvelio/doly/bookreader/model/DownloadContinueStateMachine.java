/*
 * Tracks whether the app is in the foreground, in the background or switching activities, and
 * whether a download wait is added on top, as six states stored by ordinal in StateMachineBase.
 * Each transition method switches on the current state and calls transitionTo, so listeners fire
 * only on real changes, and states not listed in a switch are left as they are. Each waiting state
 * pairs with a base state: startWaitingDownload moves a base state to its waiting twin and
 * finishWaitingDownload moves it back. The on* methods are aliases for these transitions.
 * Construction and reset both start at Foreground.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.dataservice.log.Logger;

public class DownloadContinueStateMachine extends StateMachineBase {
    private static final Logger.Java logger2 = Logger.createJavaLogger("DownloadContinueModelState");

    /**
     * Constant order matters: state holds the ordinal, fromOrdinal indexes values(), and
     * getStateName's array must list the names in the same order.
     */
    public enum DownloadContinueState {
        Foreground,
        WaitDownloadingOnForeground,
        Background,
        WaitDownloadingOnBackground,
        WaitSwitchingActivity,
        WaitDownloadingOnWaitSwitchingActivity;

        private DownloadContinueState() {
        }
    }

    //region transition
    public void startWaitingDownload() {
        // Only the three base states move, so calling this while already waiting changes nothing.
        // Example: Background becomes WaitDownloadingOnBackground.
        switch (getState()) {
            case Foreground:
                transitionTo(DownloadContinueState.WaitDownloadingOnForeground.ordinal());
                break;
            case Background:
                transitionTo(DownloadContinueState.WaitDownloadingOnBackground.ordinal());
                break;
            case WaitSwitchingActivity:
                transitionTo(DownloadContinueState.WaitDownloadingOnWaitSwitchingActivity.ordinal());
                break;
        }
    }

    /**
     * The inverse of startWaitingDownload; for example, WaitDownloadingOnWaitSwitchingActivity
     * returns to WaitSwitchingActivity. Base states are ignored.
     */
    public void finishWaitingDownload() {
        switch (getState()) {
            case WaitDownloadingOnForeground:
                transitionTo(DownloadContinueState.Foreground.ordinal());
                break;
            case WaitDownloadingOnBackground:
                transitionTo(DownloadContinueState.Background.ordinal());
                break;
            case WaitDownloadingOnWaitSwitchingActivity:
                transitionTo(DownloadContinueState.WaitSwitchingActivity.ordinal());
                break;
        }
    }

    public void onDownloadFinished() {
        finishWaitingDownload();
    }

    /**
     * Only the two foreground states move, each keeping its download wait; switching states and
     * background states stay where they are.
     */
    public void moveToBackground() {
        switch (getState()) {
            case Foreground:
                transitionTo(DownloadContinueState.Background.ordinal());
                break;
            case WaitDownloadingOnForeground:
                transitionTo(DownloadContinueState.WaitDownloadingOnBackground.ordinal());
                break;
        }
    }

    /**
     * Switching states also resolve to the foreground and keep any download wait:
     * WaitDownloadingOnWaitSwitchingActivity becomes WaitDownloadingOnForeground.
     */
    public void moveToForeground() {
        switch (getState()) {
            case Background:
            case WaitSwitchingActivity:
                transitionTo(DownloadContinueState.Foreground.ordinal());
                break;
            case WaitDownloadingOnBackground:
            case WaitDownloadingOnWaitSwitchingActivity:
                transitionTo(DownloadContinueState.WaitDownloadingOnForeground.ordinal());
                break;
        }
    }

    public void onSwitchingActivity() {
        beginSwitchingActivity();
    }

    /**
     * Foreground and Background both fall into the same switching state, so which side it came
     * from is lost; moveToForeground later resolves it to Foreground.
     */
    public void beginSwitchingActivity() {
        switch (getState()) {
            case Foreground:
            case Background:
                transitionTo(DownloadContinueState.WaitSwitchingActivity.ordinal());
                break;
            case WaitDownloadingOnForeground:
            case WaitDownloadingOnBackground:
                transitionTo(DownloadContinueState.WaitDownloadingOnWaitSwitchingActivity.ordinal());
                break;
        }
    }

    public void onEnterBackground() {
        moveToBackground();
    }

    public void onEnterForeground() {
        moveToForeground();
    }
    //endregion

    //region getter
    public DownloadContinueState getState() {
        return fromOrdinal(state);
    }
    //endregion

    //region public
    public void reset() {
        // Assigns the field directly instead of calling transitionTo, so listeners are not told
        // and nothing is logged.
        state = DownloadContinueState.Foreground.ordinal();
    }
    //endregion

    //region protected
    @Override
    String getStateMachineName() {
        return "DownloadContinueModelState";
    }

    @Override
    String getStateName(int _state) {
        // Indexed by the state's ordinal; a value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        final String items[] = {
                "Foreground",
                "WaitDownloadingOnForeground",
                "Background",
                "WaitDownloadingOnBackground",
                "WaitSwitchingActivity",
                "WaitDownloadingOnWaitSwitchingActivity"
        };

        return items[_state];
    }

    public DownloadContinueStateMachine() {
        super();
        state = DownloadContinueState.Foreground.ordinal();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an ordinal outside the enum's range.
     */
    public static DownloadContinueState fromOrdinal(int _ordinal) {
        return DownloadContinueState.values()[_ordinal];
    }
    //endregion
}
