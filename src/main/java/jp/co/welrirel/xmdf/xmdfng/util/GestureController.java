/*
 * Turns raw touch events into single-finger swipe and direction callbacks, fling callbacks, and
 * multi-touch pinch and scale callbacks. onTouchEvent hands each event first to a
 * MultiTouchGestureDetector for flings, then to dispatchTouch for the swipe state machine, then to
 * a MultiTouchDetector whose callbacks go on to touchListener. touchState arbitrates between them.
 * A swipe callback that returns true moves it to TOUCHING, which keeps multi-touch from starting.
 * A multi-touch start from IDLE moves it to FORWARDING, which makes dispatchTouch drop its swipe
 * tracking until the multi-touch gesture ends.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

/**
 * Multi-touch gesture handler supporting swipe, fling, pinch/scale, and direction tracking.
 */
public class GestureController {

    /**
     * Any boolean callback here except onFlingGesture marks the touch as handled when it returns
     * true. That moves touchState to TOUCHING and blocks multi-touch forwarding for the rest of
     * that touch.
     */
    public interface GestureListener {
        void onGestureReset(MotionEvent e, int direction);
        boolean onSwipeBegin(MotionEvent e, int direction);
        boolean onDirectionStart(MotionEvent e, int direction);
        boolean onDirectionMoved(MotionEvent e, int moveDirection, int currentDirection);
        boolean onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int direction);
        boolean onDirectionHeld(MotionEvent e, int direction);
        public void onTouchDown(MotionEvent e2, int direction);
        public void onTouchCancel(MotionEvent e2, int direction);
    }

    /**
     * Both listener interfaces as no-ops, with every boolean method returning false. A subclass
     * passed to the constructor is also registered as the multi-touch listener, so it only needs
     * to override the callbacks it wants.
     */
    public static class GestureListenerAdapter
            implements GestureListener, MultiTouchDetector.OnMultiTouchListener {

        @Override
        public void onTouchDown(MotionEvent e2, int direction) {

        }

        @Override
        public void onGestureReset(MotionEvent e, int direction) {
        }

        @Override
        public boolean onSwipeBegin(MotionEvent e, int direction) {
            return false;
        }

        @Override
        public boolean onDirectionStart(MotionEvent e, int direction) {
            return false;
        }

        @Override
        public boolean onDirectionMoved(MotionEvent e, int moveDirection, int currentDirection) {
            return false;
        }

        @Override
        public boolean onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
                int direction) {
            return false;
        }

        @Override
        public boolean onDirectionHeld(MotionEvent e, int direction) {
            return false;
        }

        @Override
        public void onTouchCancel(MotionEvent e2, int direction) {

        }

        @Override
        public boolean onPinchIn(MotionEvent inputEvent, int mode_param3, int aVal, Point coordinate) {
            return false;
        }

        @Override
        public boolean onGestureStart(MotionEvent inputEvent) {
            return false;
        }

        @Override
        public boolean onPinchOut(MotionEvent inputEvent, int mode_param3, int aVal, Point coordinate) {
            return false;
        }

        @Override
        public boolean onGestureEnd(MotionEvent inputEvent) {
            return false;
        }

        @Override
        public boolean onScale(MotionEvent inputEvent, int delta, Point coordinate) {
            return false;
        }
    }

    /**
     * init converts the 3 mm touch slop to pixels with the horizontal DPI: at 420 dpi it is
     * round(420 * 3 / 25.4) = round(49.6) = 50 px.
     */
    public static final float MM_PER_INCH = 25.4f;
    public static final int TOUCH_SLOP_MM = 3;
    public static final int SCROLL_SLOP_MM = 3;
    /**
     * Pixels the finger must travel from the down point before onSwipeBegin fires, which happens
     * at most once per touch.
     */
    private static final int MIN_SWIPE_DISTANCE = 150;

    /**
     * Half-widths in degrees of the sectors around 0, 90, 180 and 270 that getDirection tests.
     */
    private static final int RIGHT_ANGLE_RANGE = 45;
    private static final int DOWN_ANGLE_RANGE = 45;
    private static final int LEFT_ANGLE_RANGE = 45;
    private static final int UP_ANGLE_RANGE = 45;

    /**
     * IDLE tracks swipes, TOUCHING means a swipe callback claimed the touch, and FORWARDING means
     * multi-touch callbacks go to touchListener while swipe tracking is reset.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_TOUCHING = 1;
    private static final int STATE_FORWARDING = 2;

    /**
     * INVALID marks no tracked touch and UNKNOWN a touch whose direction is not yet locked;
     * neither one triggers onTouchCancel.
     */
    public static final int DIRECTION_INVALID = -2;
    public static final int DIRECTION_UNKNOWN = -1;
    public static final int DIRECTION_DOWN = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_RIGHT = 3;

    private static final boolean ENABLE_LOGGING = false;
    private static final boolean ALLOW_MULTI_TOUCH = true;
    private static final boolean ENABLE_DEFAULT_GESTURES = true;

    /**
     * Static, so every instance shares the slop set by whichever instance was constructed last;
     * the 10 px default applies only before any construction.
     */
    private static int touchSlopX = 10;
    private static int touchSlopY = 10;

    /**
     * Sticky for the current touch: it is set when a listener callback returns true and cleared
     * only when the touch ends or forwarding resets tracking.
     */
    private boolean handled = false;
    private int swipeDirection = DIRECTION_INVALID;
    private int moveDirection = DIRECTION_INVALID;
    private MotionEvent downEvent = null;
    private GestureDetector gestureDetector;
    /**
     * Anchor for slop measurement, advanced only when a move exceeds the slop, so small moves add
     * up against it.
     */
    private MotionEvent lastMoveEvent;
    private boolean firstMove = true;

    private int touchState = STATE_IDLE;
    private boolean resetEnabled = false;
    private GestureListener listener;
    private boolean gestureEnabled = true;
    /**
     * Set by ACTION_CANCEL and cleared by the next ACTION_DOWN or never by startGesture. While it
     * is set, flings and the swipe and direction callbacks are suppressed.
     */
    private boolean cancelled = false;
    private MultiTouchDetector.OnMultiTouchListener touchListener;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (cancelled) {
                return true;
            }

            if (listener != null) {
                // The velocity vector goes to getDirection as a displacement from the origin, so
                // flings use the same angle mapping as swipes; the listener's return value is
                // ignored.
                listener.onFlingGesture(e1, e2, velocityX, velocityY,
                        GestureController.getDirection(0, 0, (int) velocityX, (int) velocityY));
            }
            return true;
        }
    };

    private MultiTouchDetector scaleHelper = new MultiTouchDetector(
            new MultiTouchDetector.OnMultiTouchListener() {
                @Override
                public boolean onPinchIn(MotionEvent inputEvent, int mode_param3, int aVal,
                        Point coordinate) {
                    if (touchListener == null || touchState != STATE_FORWARDING) {
                        return false;
                    }
                    return touchListener.onPinchIn(inputEvent, mode_param3, aVal, coordinate);
                }

                @Override
                public boolean onGestureStart(MotionEvent inputEvent) {
                    // Multi-touch takes over only from IDLE and only while gestures are enabled.
                    // If a swipe already claimed the touch, the state stays TOUCHING and nothing
                    // is forwarded.
                    if (gestureEnabled && touchState == STATE_IDLE) {
                        touchState = STATE_FORWARDING;
                    }
                    if (touchListener == null || touchState != STATE_FORWARDING) {
                        return false;
                    }
                    return touchListener.onGestureStart(inputEvent);
                }

                @Override
                public boolean onPinchOut(MotionEvent inputEvent, int mode_param3, int aVal,
                        Point coordinate) {
                    if (touchListener == null || touchState != STATE_FORWARDING) {
                        return false;
                    }
                    return touchListener.onPinchOut(inputEvent, mode_param3, aVal, coordinate);
                }

                @Override
                public boolean onGestureEnd(MotionEvent inputEvent) {
                    boolean result = false;
                    if (touchState != STATE_FORWARDING) {
                        return result;
                    }
                    if (touchListener != null) {
                        result = touchListener.onGestureEnd(inputEvent);
                    }
                    // IDLE is set before startGesture, so with reset enabled the next
                    // dispatchTouch continues swipe tracking from this end event. Otherwise,
                    // tracking waits for a new ACTION_DOWN.
                    touchState = STATE_IDLE;
                    if (!resetEnabled) {
                        return result;
                    }
                    startGesture(inputEvent);
                    return result;
                }

                @Override
                public boolean onScale(MotionEvent inputEvent, int delta, Point coordinate) {
                    if (touchListener == null || touchState != STATE_FORWARDING) {
                        return false;
                    }
                    return touchListener.onScale(inputEvent, delta, coordinate);
                }
            });

    public GestureController(Context context, GestureListener listener) {
        init(context, listener);
    }

    public void setTouchListener(MultiTouchDetector.OnMultiTouchListener listener) {
        this.touchListener = listener;
    }

    public void setScaleMin(float scaleMin) {
        this.scaleHelper.setMinAngleChange(scaleMin);
    }

    public void setScaleMax(float scaleMax) {
        this.scaleHelper.setMinSpanChange(scaleMax);
    }

    public MotionEvent getDownEvent() {
        return this.downEvent;
    }

    public int getSwipeDirection() {
        return this.swipeDirection;
    }

    public int getCurrentTouchState() {
        return this.touchState;
    }

    /**
     * Returns true if touchState was not IDLE before or after this event. dispatchTouch runs
     * before the multi-touch detector, so a touch claimed by a swipe is already TOUCHING when
     * onGestureStart checks for IDLE.
     */
    public boolean onTouchEvent(MotionEvent e) {
        boolean changed = touchState != STATE_IDLE;
        boolean gestureChanged = false;
        gestureDetector.onTouchEvent(e);
        // A false result only drops TOUCHING back to IDLE; FORWARDING is left for onGestureEnd to
        // clear.
        if (dispatchTouch(e)) {
            touchState = STATE_TOUCHING;
        } else if (touchState == STATE_TOUCHING) {
            touchState = STATE_IDLE;
        }
        scaleHelper.onTouchEvent(e);
        if (touchState != STATE_IDLE) {
            gestureChanged = true;
        }
        changed |= gestureChanged;

        return changed;
    }

    private boolean dispatchTouch(MotionEvent movement) {
        switch (touchState) {
        case STATE_IDLE:
        case STATE_TOUCHING:
            // Masking out the pointer index reduces a secondary finger's down or up to its base
            // code, and those leave the swipe state as it is.
            switch (movement.getAction() & ~MotionEvent.ACTION_POINTER_INDEX_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                return handled;
            case MotionEvent.ACTION_CANCEL:
                // cancelled is set first so that the fall-through branch below does not report
                // onTouchCancel a second time.
                cancelled = true;
                if (listener != null && swipeDirection != DIRECTION_UNKNOWN
                        && swipeDirection != DIRECTION_INVALID) {
                    listener.onTouchCancel(movement, swipeDirection);
                }
                // falls through: a cancelled touch ends like a released one
            default:
                // Reached for ACTION_UP, for any action not listed, and for the cancel
                // fall-through. A release with a locked direction also reports onTouchCancel, and
                // all tracking then resets to the no-touch state.
                if (!cancelled && listener != null && swipeDirection != DIRECTION_UNKNOWN
                        && swipeDirection != DIRECTION_INVALID) {
                    listener.onTouchCancel(movement, swipeDirection);
                }
                swipeDirection = DIRECTION_INVALID;
                lastMoveEvent = null;
                downEvent = null;
                handled = false;
                firstMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with no tracked down are ignored, for example after forwarding cleared the
                // state without reset enabled.
                if (downEvent == null) {
                    break;
                } else {
                    // onSwipeBegin fires on the first move at least 150 px from the down point,
                    // with the direction from the down point to this move.
                    if (firstMove
                            && MIN_SWIPE_DISTANCE <= getEventDistance(downEvent, movement)) {
                        firstMove = false;
                        if (!cancelled) {
                            if (listener != null) {
                                if (listener.onSwipeBegin(movement,
                                        computeSwipeDirection(downEvent, movement))) {
                                    handled = true;
                                }
                            }
                        }
                    }
                    // Once the direction is locked, every move reports it, including moves within
                    // the slop.
                    if (swipeDirection != DIRECTION_UNKNOWN && !cancelled) {
                        if (listener != null) {
                            if (listener.onDirectionHeld(movement, swipeDirection)) {
                                handled = true;
                            }
                        }
                    }

                    int vdist = GestureController.getVerticalDistance(lastMoveEvent, movement);
                    int hdist = GestureController.getHorizontalDistance(lastMoveEvent, movement);

                    // Both slops come from the same xdpi expression, so this fires when either
                    // axis has moved more than the slop since the anchor. With a 50 px slop, moves
                    // of 20 px each leave the anchor in place until the third move, 60 px away,
                    // fires.
                    if (touchSlopX < vdist || touchSlopY < hdist) {
                        moveDirection = computeSwipeDirection(lastMoveEvent, movement);
                        if (swipeDirection == DIRECTION_UNKNOWN) {
                            // The first qualifying step locks swipeDirection; later steps only
                            // update moveDirection.
                            swipeDirection = computeSwipeDirection(lastMoveEvent, movement);
                            if (!cancelled) {
                                if (listener != null) {
                                    if (listener.onDirectionStart(movement, swipeDirection)) {
                                        handled = true;
                                    }
                                }
                            }
                        }
                        if (!cancelled) {
                            if (listener != null) {
                                if (this.listener.onDirectionMoved(movement, moveDirection,
                                        swipeDirection))
                                    handled = true;
                            }
                        }
                        // Copied because the framework reuses the MotionEvent object it passes in.
                        lastMoveEvent = MotionEvent.obtain(movement);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch: both anchors start at the down point, and the cancel flag from an
                // earlier touch is cleared.
                downEvent = MotionEvent.obtain(movement);
                lastMoveEvent = MotionEvent.obtain(movement);
                swipeDirection = DIRECTION_UNKNOWN;
                cancelled = false;
                if (listener != null) {
                   listener.onTouchDown(movement,DIRECTION_UNKNOWN);
                }
                break;
            }
            break;
        default:
            // While multi-touch is being forwarded, swipe tracking is dropped entirely, so a swipe
            // cannot resume afterwards except through startGesture.
            swipeDirection = DIRECTION_INVALID;
            lastMoveEvent = null;
            downEvent = null;
            handled = false;
            firstMove = true;
            break;
        }
        return handled;
    }

    /**
     * Degrees in [0, 360), counterclockwise on screen. The atan2 result is negated because screen
     * y grows downward, so rightward is 0, upward 90, leftward 180 and downward 270. Example:
     * (0,0) to (10,-10) gives atan2(-10, 10) = -45, negated to 45. The int cast truncates toward
     * zero.
     */
    public static int getAngle(int x1, int y1, int x2, int y2) {
        int a = (int) -(Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI);
        return 0 <= a ? a : 360 + a;
    }

    /**
     * As coded, an angle near 0 gives DIRECTION_UP, near 90 DIRECTION_DOWN, near 180
     * DIRECTION_RIGHT and near 270 DIRECTION_LEFT. The bounds are strict, so 45, 135, 225 and 315
     * match no sector and fall to DIRECTION_DOWN.
     */
    public static int getDirection(int x1, int y1, int x2, int y2) {
        int angle = getAngle(x1, y1, x2, y2);
        if (isAngleInRange(0, angle, UP_ANGLE_RANGE)) {
            return DIRECTION_UP;
        }
        if (isAngleInRange(90, angle, RIGHT_ANGLE_RANGE)) {
            return DIRECTION_DOWN;
        }
        if (isAngleInRange(180, angle, LEFT_ANGLE_RANGE)) {
            return DIRECTION_RIGHT;
        }
        if (isAngleInRange(270, angle, DOWN_ANGLE_RANGE)) {
            return DIRECTION_LEFT;
        }
        return DIRECTION_DOWN;
    }

    private static int computeSwipeDirection(MotionEvent start, MotionEvent end) {
        if (start != null && end != null) {
            return getDirection((int) start.getX(), (int) start.getY(), (int) end.getX(),
                    (int) end.getY());
        }
        return DIRECTION_INVALID;
    }

    public static int getFloatDistance(float x1, float y1, float x2, float y2) {
        return getDistance((int) x1, (int) y1, (int) x2, (int) y2);
    }

    public static int getDistance(int x1, int y1, int x2, int y2) {
        // Euclidean distance truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
        return (int) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    public static int getEventDistance(MotionEvent first, MotionEvent second) {
        if (first != null && second != null) {
            return getDistance((int) first.getX(), (int) first.getY(),
                    (int) second.getX(), (int) second.getY());
        }
        // -1 marks a missing event and never meets the 150 px swipe threshold.
        return -1;
    }

    public static int getHorizontalDistance(MotionEvent start, MotionEvent end) {
        if (start == null || end == null) {
            // -1 for a missing event can never exceed a slop, so no direction step fires.
            return -1;
        }
        return Math.abs((int) start.getX() - (int) end.getX());
    }

    public static int getVerticalDistance(MotionEvent start, MotionEvent end) {
        if (start == null || end == null) {
            return -1;
        }
        return Math.abs((int) start.getY() - (int) end.getY());
    }

    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    public void setResetEnabled(boolean enabled) {
        this.resetEnabled = enabled;
    }

    private void init(Context context, GestureListener listener) {
        this.listener = listener;
        // A listener that also implements the multi-touch interface, such as a
        // GestureListenerAdapter subclass, also serves as touchListener; setTouchListener can
        // replace it later.
        if(listener!=null && listener instanceof MultiTouchDetector.OnMultiTouchListener) {
            setTouchListener((MultiTouchDetector.OnMultiTouchListener)listener);
        }
        gestureDetector = new MultiTouchGestureDetector(context, gestureListener);
        // Both axes use xdpi, and the results overwrite the static slops that all instances share.
        touchSlopX = Math.round(DeviceCompat.getXdpi(context) * TOUCH_SLOP_MM / MM_PER_INCH);
        touchSlopY = Math.round(DeviceCompat.getXdpi(context) * TOUCH_SLOP_MM / MM_PER_INCH);
    }

    /**
     * Tests expectedAngle - range < angle < expectedAngle + range strictly. For the 0 sector the
     * lower bound is negative, so angles above 180 fold to 360 - angle: 350 becomes 10 and
     * matches, while 315 becomes 45 and does not.
     */
    private static boolean isAngleInRange(int expectedAngle, int angle, int range) {
        int minAngle = expectedAngle - range;
        if (minAngle < 0 && 180 < angle) {
            angle = 360 - angle;
        }
        return minAngle < angle && angle < expectedAngle + range;
    }

    /**
     * Re-seeds tracking at the given event as if it were a fresh down and reports onGestureReset,
     * without clearing cancelled.
     */
    private void startGesture(MotionEvent event) {
        lastMoveEvent = MotionEvent.obtain(event);
        downEvent = MotionEvent.obtain(event);
        swipeDirection = DIRECTION_UNKNOWN;
        if (listener != null) {
            listener.onGestureReset(event, DIRECTION_UNKNOWN);
        }
    }
}
