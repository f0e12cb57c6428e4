/*
 * Picks the final callback from the future's cancelled flag, passing the call's params to
 * onCancelled, and sets FINISHED only afterwards, so getStatus still reads RUNNING inside either
 * callback.
 */
package com.alvelio.app;

/**
 * Runs on the main thread after doInBackground returns or throws.
 */
class PostExecuteRunnable implements Runnable {
    final BackgroundCall call;

    PostExecuteRunnable(BackgroundCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        if (AsyncProcessTask.getFuture(this.call.task).isCancelled()) {
            this.call.owner.onCancelled(this.call.params);
        } else {
            this.call.owner.onPostExecute();
        }
        AsyncProcessTask.setStatus(this.call.task, AsyncProcessTask.Status.FINISHED);
    }
}
