/*
 * Runs an AsyncProcessTask around a dialog the host supplies. When created with delayed set, it
 * shows the dialog before the work and arms a timer for delay milliseconds. When the timer fires
 * it publishes progress, and the progress step calls onUpdate, hides the dialog and passes the
 * host's dialog state to updateState. Completion or cancellation cancels the timer, hides the
 * dialog and detaches the host.
 */
package com.alvelio.menu.view;

import android.app.Dialog;

import com.alvelio.app.AsyncProcessTask;

import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TimedDialogTask extends AsyncProcessTask<Object, Object, Object> {

    private int delayMs;
    private boolean showDelayed;
    private DialogHost dialogHost = null;
    private Timer timer = null;
    private DelayTimerTask timerTask = null;

    public interface DialogHost {
        void showDialog(Dialog dialog);

        void hideDialog();

        void updateState(MessageDialogFragment state);

        Dialog getDialog();

        MessageDialogFragment getDialogState();
    }

    public TimedDialogTask(DialogHost dialogHost, int delay, boolean delayed) {
        this.dialogHost = dialogHost;
        this.delayMs = delay;
        this.showDelayed = delayed;
    }

    /**
     * Clearing dialogHost after hiding makes later progress updates and finish calls skip the
     * host.
     */
    private void finishDialog() {
        cancelTimer();
        if (dialogHost != null) {
            dialogHost.hideDialog();
            dialogHost = null;
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
    }

    private class DelayTimerTask extends TimerTask {

        @Override
        public void run() {
            // The timer is cancelled before progress is published, so it fires at most once per
            // task.
            onTimerFire(TimedDialogTask.this);
            publishProgress();
        }
    }

    private static void onTimerFire(TimedDialogTask task) {
        task.cancelTimer();
    }

    protected void onUpdate() {
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
        finishDialog();
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        finishDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDelayed) {
            if (dialogHost != null) {
                dialogHost.showDialog(dialogHost.getDialog());
            }
            // The null check keeps a repeated onPreExecute from arming a second timer. Timer(true)
            // uses a daemon thread.
            if (timer == null) {
                timerTask = new DelayTimerTask();
                timer = new Timer(true);
                timer.schedule(timerTask, delayMs);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        if (dialogHost != null) {
            onUpdate();
            dialogHost.hideDialog();
            dialogHost.updateState(dialogHost.getDialogState());
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        finishDialog();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return null;
    }

    @Override
    public AsyncProcessTask<Object, Object, Object> execute(Object... params) {
        // Sends every execute call to ViewerUtils.EXECUTOR.
        return this.executeOnExecutor(ViewerUtils.EXECUTOR, params);
    }
}
