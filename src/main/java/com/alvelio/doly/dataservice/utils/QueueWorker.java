/*
 * Subclasses supply runTask, onTaskError and onInterrupted, and producers put items into the
 * protected queue. start() launches the single worker thread, cancel() sets a volatile flag and
 * interrupts that thread, and awaitWorker() joins it. Once the loop ends, any items still queued
 * are dropped.
 */
package com.alvelio.doly.dataservice.utils;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * One thread takes items from a bounded queue. The loop ends when runTask returns false, onTaskError
 * returns false, or on interrupt or cancel.
 */
public abstract class QueueWorker<QueueClass> {
    private Runnable loop = new Runnable() {
        public void run() {
            while (true) {
                QueueClass request = null;
                try {
                    // Checking before the blocking take lets a cancel made between items stop the
                    // loop without taking the next item.
                    checkCancelled();
                    request = queue.take();
                    if (request == null) {
                        continue;
                    }
                    // Checking again after take means an item taken just as cancel happened is not
                    // run.
                    checkCancelled();
                    if (runTask(request)) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    // An interrupt always ends the loop, because control falls through to the
                    // break after onInterrupted.
                    onInterrupted();
                } catch (Throwable t) {
                    if (onTaskError(t, request)) {
                        continue;
                    }
                }
                break;
            }
            // Items left in the queue are discarded, since the loop will not run again.
            queue.clear();
        }
    };
    protected ArrayBlockingQueue<QueueClass> queue;
    protected volatile boolean cancelled = false;
    /**
     * The thread is built with the object, and a Thread can be started only once, so start() works
     * a single time per instance.
     */
    protected Thread worker = new Thread(loop);

    protected QueueWorker(int capacity)
    {
        queue = new ArrayBlockingQueue<QueueClass>(capacity);
    }

    protected final void checkCancelled() throws InterruptedException
    {
        if (cancelled) {
            throw new InterruptedException();
        }
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            worker.interrupt();
        }
    }

    public void start() {
        worker.start();
    }

    public final void awaitWorker() throws InterruptedException {
        worker.join();
    }

    protected abstract boolean runTask(QueueClass data);

    protected abstract boolean onTaskError(Throwable t, QueueClass data);

    protected abstract void onInterrupted();
}
