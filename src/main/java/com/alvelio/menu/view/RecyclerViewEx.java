/*
 * Extends a RecyclerView with an optional swipe callback. While a listener is set, each touch
 * event also passes through a GestureDetector, and the first scroll step of each gesture counts as
 * a swipe when its vertical movement is small.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewEx extends RecyclerView {

    public interface OnSwipeListener {
        void onSwipe(View v, MotionEvent e1, MotionEvent e2);
    }

    private OnSwipeListener swipeListener = null;
    private GestureDetector gestureDetector = null;
    SwipeGestureListener gestureListener = new SwipeGestureListener();

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int scrolled = 0;
        /**
         * Only the first onScroll of a gesture is tested, because scrolled is reset on down and
         * set after the test. A first step with a distanceY of 8 reports a swipe; one of 20 does
         * not, and no later step of that gesture does.
         */
        private float swipeThreshold = 15;

        @Override
        public boolean onDown(MotionEvent e) {
            scrolled = 0;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrolled == 0) {
                if (Math.abs(distanceY) < swipeThreshold) {
                    if (swipeListener != null) {
                        swipeListener.onSwipe(RecyclerViewEx.this, e1, e2);
                    }
                }
                scrolled = 1;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        // The detector sees each event before normal dispatch, so a swipe is noticed whether or
        // not the list consumes the event.
        if (swipeListener != null) {
            gestureDetector.onTouchEvent(e);
        }

        return super.dispatchTouchEvent(e);

    }

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A non-null listener gets a fresh detector sharing the single gestureListener. Null clears
     * both, so touches stop reaching any detector.
     */
    public void setSwipeListener(Context context, OnSwipeListener listener) {
        swipeListener = listener;
        if (swipeListener != null) {
            gestureDetector = new GestureDetector(context, gestureListener);
        } else {
            gestureDetector = null;
        }
    }

}
