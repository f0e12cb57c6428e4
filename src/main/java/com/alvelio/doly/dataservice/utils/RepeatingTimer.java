/*
 * Runs a Task on the main thread through a Handler bound to the main Looper. The task first runs
 * after delay ms, and each run then re-posts itself period ms later. cancel() sets a flag that
 * makes the next pending run return without rescheduling, which ends the chain.
 */
package com.alvelio.doly.dataservice.utils;

import android.os.Handler;
import android.os.Looper;

public class RepeatingTimer {
    private Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public void schedule(final Task task, int delay, final int period) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (cancelled) {
                    return;
                }
                task.run();
                // The period counts from the end of each run, so run time adds drift. If
                // task.run() throws, this re-post is skipped and the repetition stops.
                handler.postDelayed(this, period);
            }
        }, delay);
    }

    public interface Task {
        void run();
    }
}
