/*
 * The shared core of the model's state machines. Subclasses keep their current state as an enum
 * ordinal in state and change it through transitionTo, which notifies listeners before and after a
 * real change. Listeners live in a list created on first use, and subclasses supply the names used
 * for logging.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.dataservice.log.Logger;

import java.util.ArrayList;
import java.util.List;

abstract class StateMachineBase {
    private static final Logger.Java logger = Logger.createJavaLogger("StateMachineBase");
    protected int state;
    /**
     * Stays null until the first addListener; every method checks for null before using it.
     */
    private List<StateListener> listeners = null;

    public interface StateListener {
        public void onBeforeStateChange(int before, int after);

        public void onAfterStateChange(int before, int after);
    }

    protected void transitionTo(int _state) {
        int prev_state = state;
        // A transition to the same state skips both callbacks and the log line, but still assigns
        // state.
        if (listeners != null && prev_state != _state) {
            for (StateListener listener : listeners) {
                listener.onBeforeStateChange(prev_state, _state);
            }
        }
        state = _state;
        if (listeners != null && prev_state != _state) {
            // Logged only when a listener list exists, because the check is shared with the
            // callback loop.
            logger.debug(getStateMachineName() + " State changed:" + getStateName(prev_state) + "->" + getStateName(state));
            for (StateListener listener : listeners) {
                listener.onAfterStateChange(prev_state, _state);
            }
        }
    }

    /**
     * Duplicates are allowed; a listener added twice is called twice for each change.
     */
    public void addListener(StateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void removeListener(StateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    //region protected
    abstract String getStateMachineName();

    abstract String getStateName(int state);

    //endregion

}
