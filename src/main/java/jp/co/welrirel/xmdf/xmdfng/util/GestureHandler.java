/*
 * Sorts raw touch events into either a buffered gesture or plain touches. An ACTION_DOWN that
 * arrives while no timer is running starts a timer of the platform double-tap timeout. While the
 * timer runs, copies of incoming events are buffered and onTouch is withheld. The detector's tap,
 * scroll, long-press and double-tap callbacks flush the buffer to onGesture and stop the timer,
 * and so do cancel and a timer expiry during a press; the flush is marked as a single tap only for
 * a confirmed single tap.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * object that handle screen multigesture
 */
public class GestureHandler {

    private static final int TAP_MESSAGE = 1;

    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private TapHandler tapHandler = new TapHandler(Looper.getMainLooper());

    /**
     * Holds copies, made with MotionEvent.obtain, of the events that arrived while the tap timer
     * was pending; the list is cleared after each dispatch.
     */
    private ArrayList<MotionEvent> pendingEvents = new ArrayList<>();
    private GestureListener callback;

    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL; it decides whether a
     * timer expiry flushes the buffer.
     */
    private boolean pressed = false;

    private class TapHandler extends Handler {
        public TapHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TAP_MESSAGE) {
                // If the finger is already up when the timer fires, nothing is flushed here, and
                // the buffered events stay until the next dispatchGesture.
                if (pressed) {
                    dispatchGesture(null, false);
                }
            }
        }
    }

    private MultiTouchGestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    dispatchGesture(e, true);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    dispatchGesture(e1, false);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatchGesture(e, false);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    dispatchGesture(e, false);
                    return true;
                }
            };

    private void dispatchGesture(MotionEvent motion, boolean singleTap) {
        tapHandler.removeMessages(TAP_MESSAGE);

        // onGesture receives the live list, which is cleared as soon as the call returns, so a
        // listener that keeps the events must copy the list.
        if (pendingEvents.size() > 0) {
            callback.onGesture(singleTap, pendingEvents, motion);
        }

        pendingEvents.clear();
    }

    /**
     * dispatch pending events immediately
     */
    public void cancel() {
        dispatchGesture(null, false);
    }

    public boolean hasPendingTap() {
        return tapHandler.hasMessages(TAP_MESSAGE);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = true;
            break;
        case MotionEvent.ACTION_MOVE:
            pressed = true;
            break;
        case MotionEvent.ACTION_UP:
            pressed = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            pressed = false;
            break;
        }
        // A second ACTION_DOWN while the timer runs does not restart it, so the window is measured
        // from the first touch; ACTION_CANCEL drops the timer.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !tapHandler.hasMessages(TAP_MESSAGE)) {
            tapHandler.sendEmptyMessageDelayed(TAP_MESSAGE, doubleTapTimeout);
        } else if (MotionEvent.ACTION_CANCEL == event
                .getAction()) {
            tapHandler.removeMessages(TAP_MESSAGE);
        }

        // This check runs after scheduling, so the ACTION_DOWN that starts the timer is itself the
        // first buffered event.
        if (hasPendingTap()) {
            pendingEvents.add(MotionEvent.obtain(event));
        }

        boolean result = gestureDetector.onTouchEvent(event);

        // This check runs after the detector, so an event whose detector callback flushed the
        // buffer also reaches onTouch, because the timer has been removed by then.
        if (!hasPendingTap() && callback != null) {
            callback.onTouch(event);
        }

        return result;
    }

    /**
     * constructor
     * 
     * @param context
     *            Context
     * @param callback
     *            GestureListener
     */
    public GestureHandler(Context context, GestureListener callback) {
        gestureDetector = new MultiTouchGestureDetector(context, gestureListener);
        this.callback = callback;
    }

    /**
     * listener to handle gesture
     */
    public static interface GestureListener {
        /**
         * on gesture
         * 
         * @param singleTap
         *            true if single tap
         * @param pendingTapEvents
         *            pending single tap event
         * @param currentEvent
         *            current events
         */
        public void onGesture(boolean singleTap, ArrayList<MotionEvent> pendingTapEvents,
                MotionEvent currentEvent);

        /**
         * on touch
         * 
         * @param e
         *            MotionEvent
         */
        public void onTouch(MotionEvent e);
    }
}
