/*
 * A three-state machine for which screen is in front: Viewer, Shelf, or SwitchingActivity between
 * them. The state is stored by ordinal in StateMachineBase and starts at Shelf. Each method calls
 * transitionTo only from its allowed source states, so other calls are ignored and listeners fire
 * only on real changes.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.dataservice.log.Logger;

public class ForegroundActivityStateMachine extends StateMachineBase {
    private static final Logger.Java logger3 = Logger.createJavaLogger("ForegroundActivityState");

    /**
     * The constant order must match getStateName's array and the lookup in fromOrdinal.
     */
    public enum ActivityScreen {
        Viewer,
        SwitchingActivity,
        Shelf;

        private ActivityScreen() {
        }
    }

    //region transition

    // ShelfActivityもしくはViewerActivityへの遷移中
    public void startSwitchingActivity() {
        switch (getState()) {
            case Viewer:
            case Shelf:
                transitionTo(ActivityScreen.SwitchingActivity.ordinal());
                break;
        }
    }

    /**
     * Makes the same transitions as startSwitchingActivity; when the state is already
     * SwitchingActivity, nothing happens.
     */
    public void restartSwitchingActivity() {
        switch (getState()) {
            case Viewer:
            case Shelf:
                transitionTo(ActivityScreen.SwitchingActivity.ordinal());
                break;
        }
    }

    // ShelfActivityに遷移
    public void onReturnToShelf() {
        // Shelf is not a source state, so the call does nothing while the shelf is already in
        // front.
        switch (getState()) {
            case Viewer:
            case SwitchingActivity:
                transitionTo(ActivityScreen.Shelf.ordinal());
                break;
        }
    }

    // ViewerActivityに遷移
    public void enterViewer() {
        switch (getState()) {
            case Shelf:
            case SwitchingActivity:
                transitionTo(ActivityScreen.Viewer.ordinal());
                break;
        }
    }
    //endregion

    //region getter
    public ActivityScreen getState() {
        return fromOrdinal(state);
    }
    //endregion getter

    //region public
    public void reset() {
        // Writes the field directly, so listeners are not told and no change is logged.
        state = ActivityScreen.Shelf.ordinal();
    }
    //endregion

    //region protected
    @Override
    String getStateMachineName() {
        return "ActiveActivityState";
    }

    @Override
    String getStateName(int _state) {
        // Indexed by ordinal: 0 is Viewer, 1 is SwitchingActivity and 2 is Shelf.
        final String items[] = {
                "Viewer",
                "SwitchingActivity",
                "Shelf"};

        return items[_state];
    }

    public ForegroundActivityStateMachine() {
        super();
        state = ActivityScreen.Shelf.ordinal();
    }

    public static ActivityScreen fromOrdinal(int _ordinal) {
        return ActivityScreen.values()[_ordinal];
    }
    //endregion
}
