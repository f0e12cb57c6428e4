/*
 * Wraps the platform GestureDetector so it always sees a well-formed touch sequence. Events that
 * arrive before any ACTION_DOWN are dropped. A second ACTION_DOWN without an up or cancel in
 * between is preceded by a synthesized ACTION_CANCEL. TouchStateTracker holds the pointer-down
 * flag that onTouchEvent checks before passing events on.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MultiTouchGestureDetector extends GestureDetector {

    public static class TouchStateTracker {
        public static final int RESULT_IGNORE = 1;
        public static final int RESULT_PASS = 2;
        public static final int RESULT_SEND_CANCEL = 3;
        private boolean pointerDown = false;

        public static MotionEvent createCancelEvent(MotionEvent e) {
            if (e != null) {
                return MotionEvent.obtain(e.getDownTime(), e.getEventTime(),
                        MotionEvent.ACTION_CANCEL, e.getX(), e.getY(), e.getPressure(),
                        e.getSize(), e.getMetaState(), e.getXPrecision(), e.getYPrecision(),
                        e.getDeviceId(), e.getEdgeFlags());
            }
            // With no source event, the cancel has zero times and coordinates.
            return MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        }

        public int classifyEvent(MotionEvent e) {
            int result = 0;
            // getAction is not masked, so a secondary finger's down or up lands in the default
            // branch and passes through without changing the flag.
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.pointerDown) {
                    result = RESULT_SEND_CANCEL;
                } else {
                    this.pointerDown = true;
                    result = RESULT_PASS;
                }
                break;
            default:
                if (!this.pointerDown) {
                    result = RESULT_IGNORE;
                } else {
                    switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        this.pointerDown = false;
                        break;
                    }
                    result = RESULT_PASS;
                }
                break;
            }

            return result;
        }
    }

    private TouchStateTracker touchTracker = new TouchStateTracker();

    public MultiTouchGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    public MultiTouchGestureDetector(Context context, OnGestureListener listener,
            Handler handler) {
        super(context, listener, handler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int action = touchTracker.classifyEvent(ev);
        switch (action) {
        case TouchStateTracker.RESULT_IGNORE:
            return false;
        case TouchStateTracker.RESULT_SEND_CANCEL:
            // The cancel goes through the tracker first to clear the flag, then to the detector.
            // Classifying the real down again sets the flag before that event falls through and is
            // passed on.
            MotionEvent cancel = TouchStateTracker.createCancelEvent(ev);
            touchTracker.classifyEvent(cancel);
            super.onTouchEvent(cancel);
            touchTracker.classifyEvent(ev);
        case TouchStateTracker.RESULT_PASS:
            return super.onTouchEvent(ev);
        default:
            return super.onTouchEvent(ev);
        }
    }
}
