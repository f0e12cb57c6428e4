/*
 * Connects a View's touch stream to a GestureDetector through an OnTouchListener. It also supplies
 * a listener base class whose callbacks all decline or ignore events, so subclasses override only
 * the ones they need.
 */
package com.alvelio.menu.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureBinder {
    public static abstract class SimpleGestureListener implements GestureDetector.OnGestureListener {
        /**
         * attachGestureDetector fills this in before any event arrives, so overridden callbacks
         * can use it.
         */
        public View view;

        @Override
        public boolean onDown(MotionEvent arg0) {
            // The touch listener returns the detector's result, so false here sends the down event
            // on to the view's own onTouchEvent; if that declines too, the rest of the gesture is
            // not delivered.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                float arg3) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {}

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                float arg3) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {}

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }
    }

    public static void attachGestureDetector(Context context, final View view, SimpleGestureListener listener) {
        final GestureDetector detector = new GestureDetector(context, listener);
        listener.view = view;
        // This replaces any OnTouchListener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return detector.onTouchEvent(ev);
            }
        });
    }}
