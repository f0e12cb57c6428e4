/*
 * Tracks whether the app shows the shelf or the viewer, and whether a bookmark notification is
 * being held back, as a four-state machine stored in StateMachineBase's integer state. Each public
 * method handles one event: it checks the current state and moves with transitionTo. Both the
 * active/inactive split and the postponement depend on the ViewerActivityCheck supplied by the
 * owner. The stored integers are ViewerStateType ordinals, so the enum order, getStateName and
 * fromOrdinal must stay aligned.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.dataservice.log.Logger;

public class ViewerState extends StateMachineBase{

    private static final Logger.Java logger4 = Logger.createJavaLogger("ViewerState");
    private ViewerActivityCheck activityCheck = null;

    public enum ViewerStateType {
        Shelf,
        ViewerActive,
        ViewerInActive,
        BookmarkNotificationPostponed
    }

    @Override
    String getStateMachineName() {
        return "ViewerState";
    }

    @Override
    String getStateName(int state) {
        // Names follow ViewerStateType order; an int outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        String[] stateNames = {"Shelf", "ViewerActive", "ViewerInActive", "BookmarkNotificationPostponed"};
        return stateNames[state];
    }

    public ViewerState(ViewerActivityCheck a) {
        // Starts in Shelf, the only state from which beginSwitchToViewer moves.
        state = ViewerStateType.Shelf.ordinal();
        activityCheck = a;
    }

    public static ViewerStateType fromOrdinal(int ordinal) {
        return ViewerStateType.values()[ordinal];
    }

    public void switchToShelf() {
        // Any of the three viewer states goes back to Shelf; already being in Shelf is a no-op.
        switch (getState()) {
            case Shelf:
            default:
                break;
            case BookmarkNotificationPostponed:
            case ViewerActive:
            case ViewerInActive:
                transitionTo(ViewerStateType.Shelf.ordinal());
                break;
        }
    }

    public void beginSwitchToViewer() {
        switch (getState()) {
            case Shelf:
                // The activity check at the moment of switching decides whether the viewer starts
                // as active or inactive.
                if(activityCheck.isViewerActive()) {
                    transitionTo(ViewerStateType.ViewerActive.ordinal());
                }
                else {
                    transitionTo(ViewerStateType.ViewerInActive.ordinal());
                }
                break;

            case ViewerActive:
            case ViewerInActive:
            case BookmarkNotificationPostponed:
            default:
                break;
        }
    }

    public void refreshActiveState() {
        // ViewerActive drops to ViewerInActive when the check turns false. ViewerInActive and
        // BookmarkNotificationPostponed both rise to ViewerActive when it turns true, and Shelf
        // ignores the event.
        switch (getState()) {
            case Shelf:
                //何もしない
            default:
                break;
            case ViewerActive:
                if(!activityCheck.isViewerActive()) {
                    transitionTo(ViewerStateType.ViewerInActive.ordinal());
                }
                break;
            case ViewerInActive:
            case BookmarkNotificationPostponed:
                if(activityCheck.isViewerActive()) {
                    transitionTo(ViewerStateType.ViewerActive.ordinal());
                }
                break;
        }
    }

    public void postponeBookmarkNotification() {
        switch (getState()) {
            case ViewerActive:
            case ViewerInActive:
                // The case body falls through into default, which only breaks, so the postponement
                // is recorded only when the viewer is inactive at this moment.
                if(!activityCheck.isViewerActive()) {
                    transitionTo(ViewerStateType.BookmarkNotificationPostponed.ordinal());
                }
            default:
                break;      //postponeしない
        }
    }

    public ViewerStateType getState() {
        return fromOrdinal(state);
    }

    public void reset() {
        state = ViewerStateType.Shelf.ordinal();
    }
}
