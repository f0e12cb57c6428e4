/*
 * Runs callback-supplied jobs as TimedDialogTask instances and hands each result back to the same
 * callback. The singleton remembers only the most recently started task. stop marks that task so
 * its result is dropped, then waits on the shared lock until any work in progress finishes. Each
 * job holds lock while its work runs, so work calls from different tasks run one at a time.
 */
package com.alvelio.menu.view;

import jp.co.welrirel.util.logger.AppLogger;

public class TransProgressDialog {

    private static TransProgressDialog instance = null;
    private ProgressTask task = null;
    public static Object lock = new Object();

    public static TransProgressDialog getInstance() {
        if (instance == null) {
            instance = new TransProgressDialog();
        }
        return instance;
    }

    private TransProgressDialog() {

    }

    public void start(final int delay, Object param, ProgressTaskCallback callback) {

        AppLogger.logDebug("[TransProgressDialog] start");
        task = new ProgressTask(delay, param, callback);
        task.execute();
    }

    /**
     * Uses no delay with delayed off, so TimedDialogTask shows no dialog and arms no timer.
     */
    public void startTask(Object param, ProgressTaskCallback callback) {

        AppLogger.logDebug("[TransProgressDialog] start");
        task = new ProgressTask(0, false, param, callback);
        task.execute();
    }

    /**
     * Setting the flag does not stop running work. Entering lock returns only after any work call
     * holding it completes.
     */
    public void stop() {
        AppLogger.logDebug("[TransProgressDialog] stop ...");
        if (task != null) {
            task.markCancelled();
            synchronized (lock) {
                AppLogger.logDebug("[TransProgressDialog] stop cmp");
            }
        }
    }

    public interface ProgressTaskCallback extends TimedDialogTask.DialogHost{
        Object work(Object param);
        void onResult(Object param, Object result);

    }

    /**
     * Non-static so that finishTask can clear the outer task field.
     */
    public class ProgressTask extends TimedDialogTask {

        private ProgressTaskCallback callback;
        private Object param;
        private Object result = null;
        private boolean cancelled = false;

        public ProgressTask(int delay, Object param, ProgressTaskCallback callback) {
            this(delay, true, param, callback);
        }

        public ProgressTask(int delay, boolean delayed, Object param, ProgressTaskCallback callback) {
            super(callback, delay, delayed);
            this.param = param;
            this.callback = callback;
        }

        /**
         * A cancelled task drops its result silently. Clearing the callback, and the shared task
         * reference while it still points here, lets the callback and task be collected.
         */
        private void finishTask() {
            if (!cancelled) {
                callback.onResult(param, result);
            }
            callback = null;
            if (task == this) {
                task = null;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            super.doInBackground(params);
            // work runs under the shared lock, which is what lets stop wait for it.
            synchronized (lock) {
                result = callback.work(param);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute() {
            // The callback receives the result before the base class hides the dialog and detaches
            // the host.
            finishTask();
            super.onPostExecute();
        }

        public void markCancelled() {
            cancelled = true;
        }

        @Override
        protected void onCancelled() {
            finishTask();
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Object result) {
            finishTask();
            super.onCancelled(result);
        }
    }

}
