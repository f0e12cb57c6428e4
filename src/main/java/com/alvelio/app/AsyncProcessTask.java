/*
 * Runs subclass work from doInBackground on an executor thread and delivers lifecycle callbacks on
 * the main thread through a Handler. executeOnExecutor marks the task RUNNING, calls onPreExecute
 * on the calling thread, then wraps a BackgroundCall in a FutureTask and submits it. When the work
 * returns or throws, BackgroundCall posts a PostExecuteRunnable, which calls onPostExecute or
 * onCancelled and then sets FINISHED.
 */
package com.alvelio.app;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class AsyncProcessTask<Param, Progress, Result> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED;
    }

    /**
     * A single worker thread shared by every task started with execute, so those tasks run one at
     * a time.
     */
    private static Executor sDefaultExecutor = Executors.newSingleThreadExecutor();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private FutureTask<Void> mFuture;
    private Status mStatus = Status.PENDING;

    /**
     * These package-level static accessors let BackgroundCall and PostExecuteRunnable reach the
     * private handler, future and status.
     */
    static Handler getMainHandler(AsyncProcessTask task) {
        return task.mMainHandler;
    }

    static FutureTask getFuture(AsyncProcessTask task) {
        return task.mFuture;
    }

    static void setStatus(AsyncProcessTask task, Status status) {
        task.mStatus = status;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        // A no-op before execute, because there is no future yet.
        if (this.mFuture == null) {
            return;
        }
        this.mFuture.cancel(mayInterruptIfRunning);
    }

    @WorkerThread
    protected abstract Result doInBackground(Param... params);

    @MainThread
    public AsyncProcessTask<Param, Progress, Result> execute(Param... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    @MainThread
    protected AsyncProcessTask<Param, Progress, Result> executeOnExecutor(Executor executor, Param... params) {
        this.mStatus = Status.RUNNING;
        onPreExecute();
        // onPreExecute has already returned at this point, so it always completes before
        // doInBackground can start.
        BackgroundCall call = new BackgroundCall(this, this, params);
        this.mFuture = new FutureTask<>(call);
        executor.execute(this.mFuture);
        return this;
    }

    public Status getStatus() {
        return this.mStatus;
    }

    protected boolean isCancelled() {
        if (this.mFuture == null) {
            return false;
        }
        return this.mFuture.isCancelled();
    }

    @MainThread
    protected void onCancelled() {
        if (isCancelled()) {
            cancel(true);
        }
    }

    @MainThread
    protected void onCancelled(Object result) {
        onCancelled();
    }

    @MainThread
    protected void onPostExecute() {
    }

    @MainThread
    protected void onPreExecute() {
    }

    @MainThread
    protected void onProgressUpdate(Progress... progresses) {
    }

    @WorkerThread
    protected void publishProgress(final Progress... values) {
        // Each call posts a separate Runnable, so updates reach onProgressUpdate on the main
        // thread in the order they were published.
        this.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

}
