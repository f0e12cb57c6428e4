/*
 * Callable that the task's FutureTask runs on the worker thread: it calls doInBackground on owner
 * with the stored params, returns null, and then posts completion to task's main Handler;
 * executeOnExecutor passes the same object as task and owner.
 */
package com.alvelio.app;

import java.util.concurrent.Callable;

class BackgroundCall implements Callable<Void> {
    final Object[] params;
    final AsyncProcessTask task;
    final AsyncProcessTask owner;

    BackgroundCall(AsyncProcessTask task, AsyncProcessTask owner, Object[] params) {
        this.task = task;
        this.owner = owner;
        this.params = params;
    }

    @Override
    public Void call()
            throws Exception {
        try {
            this.owner.doInBackground(this.params);
        } finally {
            // This post happens whether doInBackground returns or throws, so status does not
            // stay RUNNING.
            AsyncProcessTask.getMainHandler(this.task).post(new PostExecuteRunnable(this));
        }
        return null;
    }
}
