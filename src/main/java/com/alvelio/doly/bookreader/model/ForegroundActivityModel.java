/*
 * Feeds NotificationCenter events into a ForegroundActivityStateMachine. register resets the
 * machine to Shelf, attaches a logging listener, and subscribes to the shelf and viewer foreground
 * events, which drive onReturnToShelf and enterViewer. Only after both subscriptions are in place
 * does it call requestStatus. unregister removes the notification listeners and every state
 * listener, so register and unregister are meant to be called in pairs.
 */
package com.alvelio.doly.bookreader.model;

import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.common.notification.NotificationCenter.NotificationEvent;
import com.alvelio.doly.dataservice.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ForegroundActivityModel {

    private static final Logger.Java logger = Logger.createJavaLogger("ForegroundActivityModel");

    /**
     * Public and mutable; callers read the current screen straight from it.
     */
    public ForegroundActivityStateMachine stateMachine = new ForegroundActivityStateMachine();
    private StateMachineBase.StateListener listener = null;

    /**
     * Keeps every listener given to NotificationCenter so that unregister can remove them.
     * unregister does not empty this list, so on a later cycle the older listeners are passed to
     * removeListenerFromAll again.
     */
    private List<NotificationCenter.NotificationListener> notificationListeners = new ArrayList<>();

    static private ForegroundActivityModel instance;

    //region transition
    public void register() {
        // The reset happens before the listener is added, so returning to Shelf here notifies
        // nobody.
        stateMachine.reset();

        listener = new StateMachineBase.StateListener() {
            @Override
            public void onBeforeStateChange(int before, int after) {}
            @Override
            public void onAfterStateChange(int before, int after) {
                logger.debug("ForegroundActivityModel ForegroundActivityState onAfterStateChange. before:" + stateMachine.getStateName(before) + " after:" + stateMachine.getStateName(after));
            }
        };
        stateMachine.addListener(listener);
        NotificationCenter.NotificationListener notificationListener;
        notificationListener = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int event, String data) {
                stateMachine.onReturnToShelf();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationEvent.ShelfEnteredForeground.ordinal(), notificationListener);
        notificationListeners.add(notificationListener);
        notificationListener = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int event, String data) {
                stateMachine.enterViewer();
            }
        };
        NotificationCenter.getInstance().addListener(NotificationEvent.ViewerEnteredForeground.ordinal(), notificationListener);
        notificationListeners.add(notificationListener);

        // Called last, after both notification listeners are registered.
        NotificationCenter.getInstance().requestStatus();

    }

    public void unregister() {
        for (NotificationCenter.NotificationListener listener : notificationListeners) {
            NotificationCenter.getInstance().removeListenerFromAll(listener);
        }
        // Removes every listener on the state machine, including any added elsewhere, not only the
        // logging one from register.
        stateMachine.clearListeners();

    }
    //endregion

    //region getter
    static Logger.Java getLogger(){
        return logger;
    }
    //endregion

}
