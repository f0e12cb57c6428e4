/*
 * Posts registered actions to a BackgroundInvoker on a fixed tick. add() records each action with
 * its own delay in seconds, start() creates a RepeatingTimer whose TimerTick walks the list and
 * posts each action whose delay has passed since its last run, and cancel() stops that timer.
 * Because each action keeps its own lastRun, actions with different delays share one timer.
 */
package com.alvelio.doly.dataservice.service.action;

import com.alvelio.doly.dataservice.BLAction;
import com.alvelio.doly.dataservice.log.Logger;
import com.alvelio.doly.dataservice.utils.RepeatingTimer;

import java.util.ArrayList;

public class ActionTimer {
    private static class ScheduledAction {
        BLAction action;
        long delaySeconds;
        long lastRun;
        String name;
    }

    class TimerTick implements RepeatingTimer.Task {
        private void runIfDue(ScheduledAction action) {
            long now = System.currentTimeMillis();
            // Due once delaySeconds have passed since lastRun. Example with a delay of 45 s, added
            // at 0 s and ticking at 60, 90 and 120 s: it runs at 60 (lastRun becomes 60 s), is
            // skipped at 90 because 90 < 105, and runs again at 120.
            if (now < action.lastRun + action.delaySeconds * 1000) {
                return;
            }
            try {
                if (action.action.getActionId() == 6002) {
                    logger.debugb("BookmarkSync :TimerTask execute.").format("name", action.name);
                }
                executor.post(action.action);
            } finally {
                action.lastRun = now;
            }
        }

        public void run() {
            ArrayList<ScheduledAction> list = actions;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ScheduledAction action = list.get(i);
                // Each action is guarded on its own, so one that throws is logged and the rest
                // still run in the same tick.
                try {
                    runIfDue(action);
                } catch (Throwable th) {
                    logger.error(":TimerTask Execute Error", th);
                }
            }
        }
    }

    private static final Logger.Java logger = Logger.createJavaLogger("BackgroundTimer");
    private ArrayList<ScheduledAction> actions = new ArrayList<>();
    private BackgroundInvoker executor;
    private boolean running;
    private RepeatingTimer timer;

    public ActionTimer(BackgroundInvoker executor) {
        this.executor = executor;
    }

    public ActionTimer add(String name, long delaySeconds, BLAction message) {
        ScheduledAction action = new ScheduledAction();
        action.name = name;
        action.delaySeconds = delaySeconds;
        action.action = message;
        // Starting the clock at add time means the first run waits the full delay, not the next
        // tick.
        action.lastRun = System.currentTimeMillis();
        actions.add(action);
        return this;
    }

    public void cancel() {
        // Calling this before start() or a second time does nothing.
        if (running) {
            logger.debug("cancel");
            timer.cancel();
            timer = null;
            running = false;
        }
    }

    public ActionTimer start() {
        logger.debug("start");
        timer = new RepeatingTimer();
        // The first tick comes after 60 s and later ticks every 30 s, so in practice each delay is
        // rounded up to a tick.
        timer.schedule(new TimerTick(), 60 * 1000, 30 * 1000);
        running = true;
        return this;
    }
}
