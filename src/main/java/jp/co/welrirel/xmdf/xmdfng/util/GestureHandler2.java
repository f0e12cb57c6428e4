/*
 * Routes touch, gesture and volume-key input for a page viewer and decides whether each event goes
 * to a registered listener or becomes a page turn. handleTouchEvent feeds every raw event to three
 * detectors: GestureController, the Android GestureDetector and GestureHandler. Their callbacks
 * return through the anonymous adapters below. The adapters check callback busy state, the enabled
 * and blocked flags and touchState, then either forward the event or classify a zone and try a
 * turn. Turn helpers ask the callback for permission, then animate through the PageRenderer, fall
 * back to the content navigator, or show a menu or toast. touchState, transitionPending and
 * enabled are shared by all paths and are reset by the renderer's onPageTurned/onTurnCancelled
 * callbacks or by resetState.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import app.viewer.PageRenderer;
import app.viewer.RectProvider;
import app.viewer.ViewerActivityControl;
import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import com.alvelio.menu.MenuManager;

/**
 * Holds per-view input state; attachView, setDisplayMode and setCallback supply the view, layout
 * and permission source that the zone and turn logic below read.
 */
public class GestureHandler2 {


    private static final boolean DEBUG_LOG = false;

    // ---- Direction / state enums ----
    public static final int SWIPE_NONE = 0;
    /**
     * SWIPE_ACTIVE is the initial touchZoneMode; its value 1 equals ZONE_CENTER, so classifyZone
     * maps the channel straight to a zone instead of splitting the view by the last touch
     * position.
     */
    public static final int SWIPE_ACTIVE = 1;
    
    /**
     * touchState moves from IDLE to ACTIVE when a turn starts (tryAnimatedTurn, tryPageTurnInner)
     * and back to IDLE through onPageTurned, onTurnCancelled, resetState, clearTouchState,
     * attachView or routeNavEvent; most gesture forwarding requires IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_TURNING = 2;
    
    public static final int DIR_LEFT = 0;
    public static final int DIR_RIGHT = 1;
    public static final int DIR_UP = 2;
    public static final int DIR_DOWN = 3;
    public static final int DIR_NEXT = 4;
    public static final int DIR_PREV = 5;

    private static final int LAYOUT_PAGED = 0;
    /**
     * LAYOUT_SCROLL (1) is compared both with displayMode and with callback.getPageDirection(),
     * and tryPageTurnInner passes it to the renderer when the callback reports no page available.
     */
    private static final int LAYOUT_SCROLL = 1;

    /**
     * handleEdgeTap ignores channel 3 touches within this distance of the left edge and channel 2
     * touches within it of the right edge.
     */
    private static final int EDGE_THRESHOLD_PX = 200;

    /**
     * classifyZone returns these values plus offsets, giving 0 to 4; the results line up with
     * TOUCH_* so that ZONE_CENTER + 1 equals TOUCH_RIGHT and ZONE_CENTER + 3 equals TOUCH_BOTTOM.
     */
    public final int ZONE_LEFT = 0;
    public final int ZONE_CENTER = 1;
    public final int ZONE_RIGHT = 2;

    // Volume key delay constants
    private final long VOLUME_LONG_DELAY_MS = 700;
    private final long VOLUME_HOLD_DELAY_MS = 700;
    /**
     * onKeyEvent applies VOLUME_LONG_DELAY_MS in display modes 2 and 3 and this shorter window in
     * all other modes.
     */
    private final long VOLUME_SHORT_DELAY_MS = 400;

    // Touch zone preference
    private static final int TOUCH_NONE = 0;
    /**
     * Compared against classifyZone results in onSwipeBegin and against getTouchZone results in
     * onSingleTapUp.
     */
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_TOP = 3;
    private static final int TOUCH_BOTTOM = 4;

    // ---- State fields ----
    private Context context;
    /**
     * Source of page geometry and turn permission; many paths return early when it is null, and
     * release sets it to null.
     */
    private GestureCallback callback;
    /**
     * Renderer set by attachView; it performs animated turns, scrolling and layout.
     */
    private PageRenderer pageView;
    /**
     * Its width and height set the touch zones; when it is null, zone helpers return 0.
     */
    private View targetView;
    /**
     * Page-turn type passed to BookViewSettings.isPageTurnType; modes 1, 2, 3 and 5 also take
     * special branches in this class.
     */
    private int displayMode;
    private int touchState;
    /**
     * Read once from ViewerDatabase in the constructor; the value 0 makes tryTapTurn ignore which
     * side was tapped.
     */
    private int pendingKind;
    /**
     * Set to 1 to 4 by updateKeyState; tryPendingMenu turns on 1 and 2. It is cleared on every
     * touch event, by clearPendingMenu and when suspension ends.
     */
    private int menuRequest;
    /**
     * Cleared by disableGestures after each turn and restored on every ACTION_DOWN from
     * callback.isTouchEnabled().
     */
    private boolean enabled;
    /**
     * While true, a fling that gesture gating rejects still records its direction in menuRequest.
     */
    private boolean suspended;
    private boolean verticalMode;
    /**
     * 0 classifies navigation touches by the last touch position and checks the page area; 1 maps
     * the channel number directly to a zone.
     */
    private int touchZoneMode;
    /**
     * When true, isGestureEnabled ignores touchBlocked.
     */
    private boolean useStrictTouch;
    /**
     * Set once tapListener reports a multi-touch gesture as handled and reset on the next
     * ACTION_DOWN; it blocks single-finger gestures in between.
     */
    private boolean touchBlocked;
    /**
     * Copy of the latest down or reset event; classifyZone, handleEdgeTap and isInsideSafeRegion
     * read its coordinates.
     */
    private MotionEvent lastTouchEvent;
    /**
     * True while a turn or navigator move is in progress; isInteractive refuses input until one of
     * the reset paths clears it.
     */
    private boolean transitionPending;
    /**
     * Fallback used by tryMenuOrPage to move to adjacent content when the renderer cannot turn.
     */
    private ViewerContracts.ContentNavigator navigator;
    /**
     * Stored by openViewInfo or setViewInfoListener; finishTurn asks it to show the content end.
     */
    private ViewerActivityControl viewInfoListener;
    private GestureController touchTracker;
    /**
     * Cancelled when direction, fling or multi-touch gestures begin and when a touch lands in a
     * side band.
     */
    private GestureHandler swipeDetector;
    /**
     * In vertical layout, selects left/center/right bands instead of top/center/bottom for
     * getTouchZone and getContentRect.
     */
    private boolean useDiagonalZones;
    private float lastY;
    /**
     * Set through setPageCount; onSingleTapUp reads it to decide whether taps wait for double-tap
     * detection.
     */
    private int tapMode;
    /**
     * Recomputed on every onSingleTapUp; when false, the tap is acted on at tap-up time instead of
     * on confirmation.
     */
    private boolean singleTapEnabled;
    /**
     * Time of the last accepted volume key; starting at 0 lets the first press pass the delay
     * check.
     */
    private long lastKeyTime;

    private GestureDetector gestureDetector;

    /**
     * Owner-supplied listeners that receive events this class does not consume; all start null
     * until their setters run.
     */
    private GestureController.GestureListener flingListener;
    private MultiTouchDetector.OnMultiTouchListener tapListener;
    private GestureHandler.GestureListener swipeListener;
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    
    /** Constructor. */
    public GestureHandler2(Context context, GestureCallback callback){
        // Defaults put the handler in an idle, enabled state with channel-mapped zones
        // (touchZoneMode 1) and diagonal bands.
        enabled = true;
        transitionPending = false;
        touchState = STATE_IDLE;
        pendingKind = -1;
        menuRequest = 0;
        suspended = false;
        touchZoneMode = SWIPE_ACTIVE;
        verticalMode = false;
        useStrictTouch = false;
        touchBlocked = false;
        viewInfoListener = null;
        swipeDetector = null;
        swipeListener = null;
        useDiagonalZones = true;
        lastY = 0;
        tapMode = 0;
        singleTapEnabled = true;

        this.callback = callback;
        // touchCallback, simpleGestureListener and swipeCallback are field initializers, which
        // Java runs before the constructor body, so they are non-null when the detectors are built
        // here.
        this.touchTracker = new GestureController(context, touchCallback);
        this.gestureDetector = new GestureDetector(context, simpleGestureListener);
        this.swipeDetector = new GestureHandler(context, swipeCallback);
        this.context = context;

        // Read only here; later changes in the database are not seen by this instance.
        this.pendingKind = ViewerDatabase.getInstance().getPendingKind();
    }

    // ---- Inner callback class ----
    private final GestureController.GestureListenerAdapter touchCallback = new GestureController.GestureListenerAdapter() {

        // Android recycles delivered events, so MotionEvent.obtain keeps an independent copy for
        // later zone checks.
        @Override
        public void onTouchDown(MotionEvent event, int channel) {
            if(callback == null) return;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return;

            // Recorded before the busy and navigation-key checks, so a navigation touch still
            // leaves its position for handleEdgeTap and classifyZone.
            lastTouchEvent = MotionEvent.obtain(event);

            if(callback.isBusy()) return;
            if(callback.isNavigationKey(channel)) return;
            if(touchState == STATE_ACTIVE) return;
            if(flingListener == null) return;

            flingListener.onTouchDown(event, channel);
        }

        @Override
        public boolean onSwipeBegin(MotionEvent event, int channel) {
            // Key-handled channels bypass zone routing; navigation channels and active turns are
            // never forwarded to flingListener.
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isGestureEnabledStatic(GestureHandler2.this)) return false;

            if(callback.isKeyHandled(channel)) {
                return flingListener.onSwipeBegin(event, channel);
            }
            if(callback.isNavigationKey(channel) || touchState == STATE_ACTIVE) {
                // Only display mode 1 turns here. Fixed layout turns forward on zone 4 (lower half
                // with touchZoneMode 0) and other layouts on zone 2 (right half); zone 0 does
                // nothing.
                if(displayMode == 1) {
                    int zone = classifyZoneStatic(GestureHandler2.this, channel);
                    if(isFixedLayoutMode(displayMode)) {
                        if(zone != 0) tryTurnPageStatic(GestureHandler2.this, zone == TOUCH_BOTTOM, true);
                    } else {
                        if(zone != 0) tryTurnPageStatic(GestureHandler2.this, zone == TOUCH_RIGHT, true);
                    }
                }
                return false;
            }
            if(flingListener == null) return false;
            return flingListener.onSwipeBegin(event, channel);
        }

        // Multi-touch events use isInteractive rather than isGestureEnabled, so once touchBlocked
        // is set, further pinch and scale events still reach tapListener while single-finger
        // gestures stop.
        @Override
        public boolean onPinchIn(MotionEvent e1, int dx, int dy, Point focus) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isInteractiveStatic(GestureHandler2.this)) return false;
            if(callback.isMenuVisible()) return false;
            if(tapListener == null) return false;

            boolean handled = tapListener.onPinchIn(e1, dx, dy, focus);
            touchBlocked |= handled;
            return handled;
        }

        @Override
        public boolean onDirectionStart(MotionEvent event, int channel) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isGestureEnabledStatic(GestureHandler2.this)) return false;

            // Runs before any routing, even when the event is then passed on unchanged.
            swipeDetector.cancel();

            if(callback.isKeyHandled(channel)) {
                return flingListener.onDirectionStart(event, channel);
            }
            if(callback.isNavigationKey(channel) || touchState == STATE_ACTIVE) {
                // For navigation channels or during a turn, the start of a direction triggers an
                // edge tap turn instead of being forwarded.
                return forwardEdgeTap(GestureHandler2.this, event, channel);
            }
            if(flingListener == null) return false;
            return flingListener.onDirectionStart(event, channel);
        }

        @Override
        public boolean onGestureStart(MotionEvent event) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isInteractiveStatic(GestureHandler2.this)) return false;

            // The swipe detector is cancelled before the menu check, so it is cancelled even when
            // the menu then blocks the event.
            swipeDetector.cancel();
            if(callback.isMenuVisible()) return false;
            if(tapListener == null) return false;

            boolean handled = tapListener.onGestureStart(event);
            touchBlocked |= handled;
            return handled;
        }

        @Override
        public boolean onPinchOut(MotionEvent e1, int dx, int dy, Point focus) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isInteractiveStatic(GestureHandler2.this)) return false;
            if(callback.isMenuVisible()) return false;
            if(tapListener == null) return false;

            boolean handled = tapListener.onPinchOut(e1, dx, dy, focus);
            touchBlocked |= handled;
            return handled;
        }

        @Override
        public boolean onGestureEnd(MotionEvent event) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isInteractiveStatic(GestureHandler2.this)) return false;
            if(callback.isMenuVisible()) return false;
            if(tapListener == null) return false;

            boolean handled = tapListener.onGestureEnd(event);
            touchBlocked |= handled;
            return handled;
        }

        // Cancels on navigation channels or during a turn are routed as a fling-style nav event,
        // which may finish scrolling or relayout.
        @Override
        public void onTouchCancel(MotionEvent event, int channel) {
            if(callback == null) return;
            if(callback.isBusy()) return;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return;

            if(callback.isKeyHandled(channel)) {
                flingListener.onTouchCancel(event, channel);
                return;
            }
            if(!callback.isNavigationKey(channel) && touchState != STATE_ACTIVE) {
                if(flingListener != null) flingListener.onTouchCancel(event, channel);
                return;
            }

            dispatchTouchStatic(GestureHandler2.this, event);
        }

        // The callback gets the first chance; if onFlingHandled returns true, nothing else happens
        // and false is returned.
        @Override
        public boolean onFlingGesture(MotionEvent e1, MotionEvent e2, float velX, float velY, int direction) {
            if(callback == null || !callback.onFlingHandled(e1, e2, direction)) {
                AppLogger.logDebug("[KjOnGestureDetector]fling direction:" + direction);

                // When gestures are off but the handler is suspended, the direction is stored
                // through updateKeyState so tryPendingMenu can act on it later.
                if(callback == null || !isGestureEnabledStatic(GestureHandler2.this)) {
                    if(isSuspended(GestureHandler2.this)) updateKeyStateStatic(GestureHandler2.this, direction);
                    return false;
                }

                swipeDetector.cancel();

                // Evaluates as (navigation direction and tracker swipe is a layout nav key) or an
                // active turn; the tracker's own swipe direction is checked, not the direction
                // argument.
                if(callback.isNavigationKey(direction) && isKeyAllowed(GestureHandler2.this, getTouchTracker(GestureHandler2.this).getSwipeDirection())
                        || touchState == STATE_ACTIVE) {
                    return handleMoveEventStatic(GestureHandler2.this, e2, direction, true);
                }
                // Directions the callback enables as zones also drive handleMoveEvent, with
                // notifications turned on.
                if(callback.isZoneEnabled(direction) && isKeyAllowed(GestureHandler2.this, getTouchTracker(GestureHandler2.this).getSwipeDirection())) {
                    return handleMoveEventStatic(GestureHandler2.this, e2, direction, true);
                }
                if(flingListener == null) return false;
                return flingListener.onFlingGesture(e1, e2, velX, velY, direction);
            }
            return false;
        }

        // Refreshes the stored touch copy like onTouchDown but forwards nothing.
        @Override
        public void onGestureReset(MotionEvent event, int channel) {
            if(callback == null) return;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return;
            lastTouchEvent = MotionEvent.obtain(event);
            if(callback.isBusy()) return;
        }

        // Navigation channels and active turns are swallowed with false rather than forwarded.
        @Override
        public boolean onDirectionMoved(MotionEvent event, int direction, int channel) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isGestureEnabledStatic(GestureHandler2.this)) return false;

            if(callback.isKeyHandled(channel)) {
                return flingListener.onDirectionMoved(event, direction, channel);
            }
            if(callback.isNavigationKey(channel) || touchState == STATE_ACTIVE) return false;
            if(flingListener == null) return false;
            return flingListener.onDirectionMoved(event, direction, channel);
        }

        @Override
        public boolean onScale(MotionEvent event, int distance, Point focus) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isInteractiveStatic(GestureHandler2.this)) return false;
            if(callback.isMenuVisible()) return false;
            if(tapListener == null) return false;

            boolean handled = tapListener.onScale(event, distance, focus);
            touchBlocked |= handled;
            return handled;
        }

        // Holding a navigation channel or holding during a turn goes to routeNavEvent with
        // fromFling false.
        @Override
        public boolean onDirectionHeld(MotionEvent event, int channel) {
            if(callback != null && callback.isBusy()) return false;
            if(callback == null || !isGestureEnabledStatic(GestureHandler2.this)) return false;

            if(callback.isKeyHandled(channel)) {
                return flingListener.onDirectionHeld(event, channel);
            }
            if(callback.isNavigationKey(channel) || touchState == STATE_ACTIVE) {
                return routeKeyEventStatic(GestureHandler2.this, event, channel);
            }
            if(flingListener == null) return false;
            return flingListener.onDirectionHeld(event, channel);
        }
    };

    // ---- Inner callback class ----
    private final GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // With single tap enabled, double taps are forwarded under the usual gates; otherwise they
        // are consumed without forwarding, because the tap was already handled at tap-up.
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if(GestureHandler2.isSingleTapEnabled(GestureHandler2.this)==true) {
                if(callback != null && callback.isBusy()) return false;
                if(touchState != STATE_IDLE) return false;
                if(!isGestureEnabledStatic(GestureHandler2.this)) return false;
                if(doubleTapListener == null) return false;
                AppLogger.logDebug("[[KjOnGestureDetector]]onDoubleTap");
                return doubleTapListener.onDoubleTap(event);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // With single tap disabled, the up event of a second tap is treated as another single
            // tap, so quick taps each count.
            if(GestureHandler2.isSingleTapEnabled(GestureHandler2.this)==true){
                if(callback != null && callback.isBusy()) return false;
                if(touchState != STATE_IDLE) return false;
                if(!isGestureEnabledStatic(GestureHandler2.this)) return false;
                if(doubleTapListener == null) return false;
                return doubleTapListener.onDoubleTapEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

                if(callback != null && callback.consumeSwipe(event)) return true;
                if(touchState != STATE_IDLE) return true;
                if(!isGestureEnabledStatic(GestureHandler2.this)) return true;

                // gestureListener hears the tap first; if doubleTapListener declines it as a
                // confirmed single tap, handleTapUp runs zone handling with menu display allowed.
                getGestureListener(GestureHandler2.this).onSingleTapUp(event);
                // ダブルタップが無いときはhandleTapUpを即実行.
                if(doubleTapListener != null) {
                    if(doubleTapListener.onSingleTapConfirmed(event) == false) {
                        return handleTapUp(event, true, null, true);
                    }
                }
            }
            return true;

        }

        // This and the next four handlers share one gate: callback not busy, touchState idle,
        // gestures enabled and a gestureListener set; then the event is forwarded unchanged.
        @Override
        public boolean onDown(MotionEvent event) {
            if(callback != null && callback.isBusy()) return false;
            if(touchState != STATE_IDLE) return false;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return false;
            if(getGestureListener(GestureHandler2.this) == null) return false;
            return getGestureListener(GestureHandler2.this).onDown(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
            if(callback != null && callback.isBusy()) return false;
            if(touchState != STATE_IDLE) return false;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return false;
            if(getGestureListener(GestureHandler2.this) == null) return false;
            return getGestureListener(GestureHandler2.this).onFling(e1, e2, velX, velY);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if(callback != null && callback.isBusy()) return;
            if(touchState != STATE_IDLE) return;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return;
            if(getGestureListener(GestureHandler2.this) == null) return;
            getGestureListener(GestureHandler2.this).onLongPress(event);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
            if(callback != null && callback.isBusy()) return false;
            if(touchState != STATE_IDLE) return false;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return false;
            if(getGestureListener(GestureHandler2.this) == null) return false;
            return getGestureListener(GestureHandler2.this).onScroll(e1, e2, distX, distY);
        }

        @Override
        public void onShowPress(MotionEvent event) {
            if(callback != null && callback.isBusy()) return;
            if(touchState != STATE_IDLE) return;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return;
            if(getGestureListener(GestureHandler2.this) == null) return;
            getGestureListener(GestureHandler2.this).onShowPress(event);
        }

        // Only acts in single-tap-enabled mode, where Android confirms a tap after the double-tap
        // timeout; gate failures return true so the detector treats the tap as consumed.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if(GestureHandler2.isSingleTapEnabled(GestureHandler2.this)==true){
                if(callback != null && callback.consumeSwipe(event)) return true;
                if(touchState != STATE_IDLE) return true;
                if(!isGestureEnabledStatic(GestureHandler2.this)) return true;
                if(doubleTapListener == null) return true;
                if(doubleTapListener.onSingleTapConfirmed(event) == false) {
                    return handleTapUp(event, true, null, true);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            // Example: tapMode 1 disables waiting; tapMode 2 keeps it only when getTouchPosition
            // returns 2 (the center band of getTouchZone); 0 or other values keep it.
            int pageCount = tapMode;
            switch(pageCount){
                case 1:
                    GestureHandler2.setSingleTapEnabled(GestureHandler2.this,false);
                    break;
                case 2:
                    if(TOUCH_RIGHT == getTouchPosition(GestureHandler2.this, event)) {
                        GestureHandler2.setSingleTapEnabled(GestureHandler2.this,true);
                    } else {
                        GestureHandler2.setSingleTapEnabled(GestureHandler2.this,false);
                    }
                    break;
                default:
                    GestureHandler2.setSingleTapEnabled(GestureHandler2.this,true);
                    break;
            }

            // Waiting mode only forwards tap-up; the zone action comes later from
            // onSingleTapConfirmed.
            if(GestureHandler2.isSingleTapEnabled(GestureHandler2.this) == true) {

                if(callback != null && callback.isBusy()) return false;
                if(getTouchState(GestureHandler2.this) != STATE_IDLE) return false;
                if(!isGestureEnabledStatic(GestureHandler2.this)) return false;
                if(getGestureListener(GestureHandler2.this) == null) return false;
                return getGestureListener(GestureHandler2.this).onSingleTapUp(event);
            }
            // Immediate mode repeats the onDoubleTapEvent up-branch logic so the tap acts without
            // the double-tap delay.
            if(callback != null && callback.consumeSwipe(event)) return true;
            if(touchState != STATE_IDLE) return true;
            if(!isGestureEnabledStatic(GestureHandler2.this)) return true;

            getGestureListener(GestureHandler2.this).onSingleTapUp(event);
            // ダブルタップが無いときはhandleTapUpを即実行.
            if(doubleTapListener != null) {
                if(doubleTapListener.onSingleTapConfirmed(event) == false) {
                    return handleTapUp(event, true, null, true);
                }
            }
            return true;

        }
    };

    // ---- Inner callback class ----
    private final GestureHandler.GestureListener swipeCallback = new GestureHandler.GestureListener() {

        @Override
        public void onGesture(boolean isSwipe, ArrayList<MotionEvent> events, MotionEvent lastEvent) {
            // Events always reach swipeListener, but isSwipe is reported false unless the handler
            // is idle and gestures are enabled.
            if(swipeListener != null)
                swipeListener.onGesture(isSwipe && (touchState == STATE_IDLE) && isGestureEnabledStatic(GestureHandler2.this), events, lastEvent);
        }

        @Override
        public void onTouch(MotionEvent event) {
            if(swipeListener != null)
                swipeListener.onTouch(event);
        }
    };

    // ---- View state forwarded to the page view ----
    private final RectProvider viewStateProvider = new RectProvider() {

        // Handed to the renderer by attachView; each getter delegates to callback and falls back
        // to null, 0 or false once callback is gone.
        @Override
        public Rect getRightPageRect() {
            if(callback != null) return callback.getRightPageRect();
            return null;
        }

        @Override
        public int getBackgroundColor() {
            if(callback != null) return callback.getBackgroundColor();
            return 0;
        }

        @Override
        public void onPageTurned(boolean completed, boolean forward) {
            // The callback is notified while touchState may still be ACTIVE; the reset, disable
            // and pending clear follow, and gestures stay off until the next ACTION_DOWN restores
            // enabled.
            if(callback != null) callback.onPageTurned(completed, forward);
            if(touchState == STATE_ACTIVE) touchState = STATE_IDLE;
            disableGestures();
            transitionPending = false;
        }

        @Override
        public Bitmap getPageBitmap() {
            if(callback != null) return callback.getPageBitmap();
            return null;
        }

        @Override
        public Bitmap getAdjacentBitmap(boolean forward) {
            if(callback != null) return callback.getAdjacentBitmap(forward);
            return null;
        }

        @Override
        public boolean isSpread() {
            if(callback != null) return callback.isSpread();
            return false;
        }

        @Override
        public int getPageDirection() {
            if(callback != null) return callback.getPageDirection();
            return 0;
        }

        @Override
        public void onTurnCancelled() {
            // Same cleanup as onPageTurned, so a cancelled turn leaves identical state.
            if(callback != null) callback.onTurnCancelled();
            if(touchState == STATE_ACTIVE) touchState = STATE_IDLE;
            disableGestures();
            transitionPending = false;
        }

        @Override
        public boolean isPageTurnReady() {
            if(callback != null) return callback.isPageTurnReady();
            return false;
        }

        @Override
        public Rect getPageRect() {
            if(callback != null) return callback.getPageRect();
            return null;
        }

        @Override
        public boolean isAnimationEnabled() {
            if(callback != null) return callback.isAnimationEnabled();
            return false;
        }

        @Override
        public float getZoomScale() {
            if(callback != null) return callback.getZoomScale();
            return 0.0F;
        }

        @Override
        public Rect getLeftPageRect() {
            if(callback != null) return callback.getLeftPageRect();
            return null;
        }
    };

    /**
     * Static accessors take the handler explicitly and forward to private members; the adapters
     * above call through them.
     */
    static int getTouchPosition(GestureHandler2 handler, MotionEvent event) {
        return handler.getTouchZone(event);
    }

    static boolean isKeyAllowed(GestureHandler2 handler, int channel) {
        return handler.isNavKey(channel);
    }

    static boolean forwardEdgeTap(GestureHandler2 handler, MotionEvent event, int channel) {
        return handler.handleEdgeTap(event, channel);
    }

    private boolean handleEdgeTap(MotionEvent event, int channel) {
        // Needs a recorded touch; without one, no edge turn can be positioned or zoned.
        if(lastTouchEvent == null) return false;

        // 左端
        if((lastTouchEvent.getX() <= EDGE_THRESHOLD_PX) && (channel == 3)) return false;

        // 右端
        if(((targetView.getWidth() - EDGE_THRESHOLD_PX) <= lastTouchEvent.getX()) && (channel == 2)) return false;


        // Example: width 1080 and channel 2 with the last x at 900 hits the right-edge rule (880
        // <= 900), so nothing happens.
        if(pageView == null || !isGestureEnabled()) return false;

        // Zone 0 means the channel is not a navigation key for this layout or the zone mode maps
        // nothing.
        int zone = classifyZone(channel);
        if(zone == 0) return false;

        // In position-based zone mode, the animation uses the recorded touch coordinates instead
        // of the current event.
        if(touchZoneMode == 0) event = this.lastTouchEvent;

        // Fixed layout turns forward on the bottom zone. If the callback refuses that direction,
        // tryTurnPage tries the navigator or notifies; otherwise an animated turn starts when
        // swipe turning and the page-area check allow it.
        if(isFixedLayoutMode(displayMode)) {
            boolean goNext = (zone == TOUCH_BOTTOM);
            boolean singleTurned = goNext == isForwardDirection();
            if(!callback.canTurnPage(singleTurned)) return tryTurnPage(goNext, true);
            if(canTurnPage(singleTurned)) return tryAnimatedTurn(goNext, event);
        } else {
            // Mode 5 follows the same fallback rule with the right half meaning next; other modes
            // only try the animated turn and have no fallback.
            if(displayMode == 5) {
                boolean goNext = (zone == ZONE_RIGHT);
                boolean turnOk = goNext == isForwardDirection();
                if(!callback.canTurnPage(turnOk)) return tryTurnPage(goNext, true);
                if(canTurnPage(turnOk)) {
                    if(tryAnimatedTurn(goNext, event)) return true;
                }
            } else {
                boolean goNext = (zone == ZONE_RIGHT);
                if(canTurnPage(goNext == isForwardDirection())) {
                    if(tryAnimatedTurn(goNext, event)) return true;
                }
            }
        }
        return false;
    }

    private boolean tryAnimatedTurn(boolean goNext, MotionEvent event) {
        // Turns are refused in display mode 1, without a renderer or callback, or when the
        // callback forbids the reading-relative direction.
        boolean singleTurned = isForwardDirection() == goNext;
        if(pageView != null && callback != null && displayMode != 1 && callback.canTurnPage(singleTurned)) {
            if(event == null) return false;
            // Direction is set and touchState becomes ACTIVE before the fling, so gesture
            // forwarding stays closed until a reset path returns it to IDLE.
            if(callback != null) callback.setPageDirection(singleTurned);
            touchState = STATE_ACTIVE;
            if(verticalMode) pageView.setVisible(verticalMode);
            // The renderer receives the inverse of goNext along with the touch coordinates.
            pageView.fling(!goNext, displayMode, event.getX(), event.getY());
            return true;
        }
        return false;
    }

    private boolean dispatchTouch(MotionEvent event) {
        // Fling-style routing always uses channel 0.
        return routeNavEvent(event, 0, true);
    }

    static boolean routeKeyEventStatic(GestureHandler2 handler, MotionEvent event, int channel) {
        return handler.routeKeyEvent(event, channel);
    }

    private boolean routeKeyEvent(MotionEvent event, int channel) {
        return routeNavEvent(event, channel, false);
    }

    private boolean routeNavEvent(MotionEvent event, int channel, boolean fromFling) {
        // Without a renderer, it only reports whether a turn is active (1 is STATE_ACTIVE).
        if(pageView == null) return touchState == 1;

        // Single page: an idle hold tries an edge tap, and its result is ignored. A fling during
        // an active vertical turn outside mode 1 scrolls by the event coordinates, then idles and
        // marks a transition pending.
        if(pageView.getPageCount() == 1) {
            if(touchState == STATE_IDLE && !fromFling) {
                handleEdgeTap(event, channel);
            } else if(touchState == STATE_ACTIVE && verticalMode && fromFling && displayMode != 1) {
                disableGestures();
                pageView.scrollBy(event.getX(), event.getY());
                touchState = STATE_IDLE;
                transitionPending = true;
            }
        } else if(pageView.getPageCount() == 2 && pageView.isBusy()) {
            if(fromFling) {
                disableGestures();
                pageView.onLayout();
                touchState = STATE_IDLE;
                transitionPending = true;
            }
            pageView.fling(pageView.canZoomOut(), pageView.getCurrentPage(), event.getX(), event.getY());
        }

        // Reports whether a turn is still active after routing, not whether this call started one.
        return touchState == STATE_ACTIVE;
    }

    public boolean tryKeyTurn(boolean dirArg) {
        if(touchState != STATE_IDLE) return false;
        // Converts the reading-relative flag to an absolute direction. Example: isForwardDirection
        // false and dirArg false give goNext true.
        return tryTurn(isForwardDirection() == dirArg, true);
    }

    private boolean tryTurnPage(boolean goNext, boolean checkZoneEnabled) {
        if(callback == null) return false;
        boolean singleTurned = goNext == isForwardDirection();
        // The callback approves first; then a renderer turn is tried, and failing that finishTurn
        // tries the navigator or notifies. True only when something started.
        if(callback.tryPageTurn(false, singleTurned, goNext)) {
            if(tryPageTurnInner(false, goNext)) return true;
            return finishTurn(false, goNext, checkZoneEnabled);
        }
        return false;
    }

    private boolean tryPageTurnInner(boolean exceedingMax, boolean trylist) {
        // Callers pass exceedingMax true only from tap turns, where the callback may show the menu
        // instead of turning.
        boolean singleTurned = trylist == isForwardDirection();
        if(pageView == null || callback == null || !callback.canTurnPage(singleTurned)) return false;
        if(exceedingMax && callback.tryShowMenu(true)) return true;

        if(callback != null) callback.setPageDirection(singleTurned);

        // ACTIVE and pending are set before setDirection, so input stays blocked for the whole
        // renderer turn.
        touchState = STATE_ACTIVE;
        transitionPending = true;

        if(verticalMode) pageView.setVisible(verticalMode);

        // Mode 1 or an available page keeps the current display mode; otherwise the renderer is
        // told LAYOUT_SCROLL.
        if(displayMode == LAYOUT_SCROLL) {
            pageView.setDirection(!trylist, displayMode);
        } else if(callback.hasPageAvailable(singleTurned)) {
            pageView.setDirection(!trylist, displayMode);
        } else {
            pageView.setDirection(!trylist, LAYOUT_SCROLL);
        }
        return true;
    }

    /**
     * Called after the renderer refused; callers have already confirmed callback is non-null. It
     * always returns false except when the navigator moves or the menu is shown.
     */
    private boolean finishTurn(boolean exceedingMax, boolean trylist, boolean checkZoneEnabled) {
        boolean singleTurned = trylist == isForwardDirection();

        if(tryMenuOrPage(exceedingMax, singleTurned)) return true;

        // Forward: when a navigator exists but is not ready, show the menu or else a
        // next-page-unavailable toast; with no navigator or a ready one, show the content end.
        // Notifications appear only when checkZoneEnabled is true.
        if(singleTurned) {
            callback.setTransitionActive(true);
            if(navigator != null && !navigator.isNavigatorReady()) {
                if(checkZoneEnabled && !callback.tryShowMenu(false)) {
                    UiDialogs.showToast(context, ConstantAliases.IntAliasGroupK.NEXT_PAGE_UNAVAILABLE);
                }
            } else if(checkZoneEnabled) {
                if(viewInfoListener != null) viewInfoListener.showContentEnd(null);
            }
        } else {
            // Backward has no content-end case; only the menu or a previous-page-unavailable
            // toast.
            callback.setTransitionActive(false);
            if(checkZoneEnabled && !callback.tryShowMenu(false)) {
                UiDialogs.showToast(context, ConstantAliases.IntAliasGroupK.PREVIOUS_PAGE_UNAVAILABLE);
            }
        }
        // Runs on every failure path so the renderer drops whatever it prepared.
        if(pageView != null) pageView.release();
        return false;
    }

    /**
     * Callers pass exceedingMax as the first argument and the reading-relative direction as the
     * second. It needs the navigator to have a page that way.
     */
    private boolean tryMenuOrPage(boolean dirArg, boolean trylist) {
        if(navigator == null || callback == null || !hasNavigatorPage(trylist)) return false;
        if(callback != null) {
            // A menu shown on exceedingMax stops the move, but still reports handled.
            if(dirArg && callback.tryShowMenu(true)) return true;
            callback.hideMenu();
        }
        if(trylist) {
            navigator.navigateNext();
        } else {
            navigator.navigatePrev();
        }
        // Marked pending so input waits for a reset path after the navigator moves.
        transitionPending = true;
        return true;
    }

    private boolean tryVolumeTurn(boolean trylist) {
        // Volume turns act only while the callback reports its overlay shown, and they always
        // notify on failure.
        if(callback == null || !callback.isOverlayShown()) return false;
        boolean singleTurned = trylist == isForwardDirection();
        if(callback.tryPageTurn(false, singleTurned, true)) {
            if(tryPageTurnInner(false, trylist)) return true;
            return finishTurn(false, trylist, true);
        }
        return false;
    }

    private boolean tryTapTurn(boolean goNext, boolean checkZoneEnabled) {
        if(callback == null) return false;
        // With setting 0 the direction follows the layout, not the tapped side.
        if(pendingKind == 0) {
            // Example: non-fixed layout with page direction 1 gives goNext false whichever side
            // was tapped; page direction 0 or 2, or fixed layout, gives true.
            goNext = isFixedLayoutMode(displayMode) || callback.getPageDirection() == 0
                    || callback.getPageDirection() == 2;
        }
        boolean singleTurned = isForwardDirection() == goNext;
        if(!callback.tryPageTurn(true, singleTurned, checkZoneEnabled)) return false;
        if(tryPageTurnInner(true, goNext)) return true;
        return finishTurn(true, goNext, checkZoneEnabled);
    }

    private boolean handleMoveEvent(MotionEvent event, int channel, boolean checkZoneEnabled) {
        // viewStateProvider is a final field initializer, so it is set in every constructed
        // instance.
        if(pageView == null || callback == null || viewStateProvider == null) return false;

        // Two busy pages: a matching zone starts drawing before fling routing. Non-fixed layouts
        // use zone 1 when zoom-out is possible and zone 2 otherwise; fixed layouts use zone 3 or
        // 4.
        if(pageView.getPageCount() == 2 && pageView.isBusy()) {
            int zone = classifyZone(channel);
            if(zone != 0) {
                if(!isFixedLayoutMode(displayMode)) {
                    if(pageView.canZoomOut() && zone == ZONE_CENTER
                            || !pageView.canZoomOut() && zone == ZONE_RIGHT) {
                        pageView.startDrawing();
                    }
                } else if(pageView.canZoomOut() && zone == ZONE_CENTER + 2
                        || !pageView.canZoomOut() && zone == ZONE_CENTER + 3) {
                    pageView.startDrawing();
                }
            }
            return routeNavEvent(event, 0, true);
        }

        if(pageView.getPageCount() == 1) {
            int zone = classifyZone(channel);
            if(zone != 0) {
                // During an active vertical turn, a move scrolls the renderer instead of starting
                // a new turn.
                if(touchState == STATE_ACTIVE && verticalMode) {
                    transitionPending = true;
                    pageView.scrollBy(event.getX(), event.getY());
                    return true;
                }

                boolean goNext;
                // Fixed layout goes next on zone 4; others go next on zone 2.
                if(isFixedLayoutMode(displayMode)) {
                    goNext = zone == ZONE_CENTER + 3;
                } else {
                    goNext = zone == ZONE_RIGHT;
                }
                if(tryTurnPage(goNext, checkZoneEnabled)) return true;
            }
        }
        return false;
    }

    /**
     * 指定方向へのページ送りが可能か判定する.
     */
    private boolean canTurnPage(boolean forward) {
        // All four must hold: a callback, gestures enabled, the last touch inside the page area
        // (checked only when touchZoneMode is 0) and the callback's swipe permission.
        return callback != null
                && isGestureEnabled()
                && isInsideSafeRegion()
                && callback.canTurnPageOnSwipe(forward);
    }

    static boolean handleMoveEventStatic(GestureHandler2 handler, MotionEvent event, int channel, boolean checkZoneEnabled) {
        return handler.handleMoveEvent(event, channel, checkZoneEnabled);
    }

    private int classifyZone(int channel) {
        // Channels that are not navigation keys for this layout give zone 0.
        if(!isNavKey(channel)) return ZONE_LEFT;

        // Position mode: vertical layout splits by width (left half 1, right half 2), others by
        // height (top half 3, bottom half 4). Example: width 1080 and x 600 give 2.
        if(touchZoneMode == 0) {
            if(targetView == null) return ZONE_LEFT;
            if(usesVerticalLayout(displayMode)) {
                int halfWidth = targetView.getWidth() / 2;
                return lastTouchEvent.getX() < halfWidth ? ZONE_CENTER : ZONE_CENTER + 1;
            } else {
                int halfHeight = targetView.getHeight() / 2;
                return lastTouchEvent.getY() < halfHeight ? ZONE_CENTER + 2 : ZONE_CENTER + 3;
            }
        }

        // Channel mode maps channel 2 to 1, 3 to 2, 0 to 4 and 1 to 3.
        if(touchZoneMode == ZONE_CENTER) {
            if(channel == 2) return ZONE_CENTER;
            if(channel == 3) return ZONE_CENTER + 1;
            if(channel == 0) return ZONE_CENTER + 3;
            if(ZONE_CENTER == channel) return ZONE_CENTER + 2;
        }

        return ZONE_LEFT;
    }

    private boolean isNavKey(int channel) {
        // Vertical layouts accept channels 2 and 3; all others accept 0 and 1.
        if(usesVerticalLayout(displayMode)) {
            return channel == 2 || channel == 3;
        }
        return channel == 0 || ZONE_CENTER == channel;
    }

    private int getTouchZone(MotionEvent event) {
        // Vertical layout with diagonal zones gives bands 1, 2 or 3 across the width; otherwise
        // bands 4, 2 or 5 down the height.
        if(targetView == null) return ZONE_LEFT;
        if(usesVerticalLayout(displayMode)) {
            return useDiagonalZones ? horizontalZone(event, targetView.getWidth())
                    : verticalZone(event, targetView.getHeight());
        }
        return verticalZone(event, targetView.getHeight());
    }

    private boolean updateKeyState(int channel) {
        // Maps channel 2 to request 1, 3 to 2, 0 to 4 and 1 to 3; tryPendingMenu only turns on 1
        // (backward) and 2 (forward).
        if(isNavKey(channel)) {
            if(2 == channel) {
                menuRequest = 1;
            } else if(3 == channel) {
                menuRequest = 2;
            } else if(channel == 0) {
                menuRequest = 4;
            } else if(ZONE_CENTER == channel) {
                menuRequest = 3;
            }
            return true;
        }
        // Non-navigation channels clear any earlier request.
        menuRequest = 0;
        return false;
    }

    /**
     * 画面幅の zoomPercent%をタッチ判定用マージンとして返す.
     *
     * @param screenWidth  画面幅[px].
     * @return マージン[px].
     */
    public static int widthPercent(int screenWidth) {
        // Integer math truncates. Example: width 1080 at 30 percent gives 324 px.
        int zoomPercent = ViewerDatabase.getInstance().getZoomPercent();
        return (screenWidth * zoomPercent) / 100;
    }

    /**
     * 画面高さの zoomPercent%をタッチ判定用マージンとして返す.
     *
     * @param screenHeight  画面高さ[px].
     * @return マージン[px].
     */
    private static int heightPercent(int screenHeight) {
        int zoomPercent = ViewerDatabase.getInstance().getZoomPercent();
        return (screenHeight * zoomPercent) / 100;
    }

    /**
     * Classify horizontal touch position into zones.
     *
     * @param event     touch event
     * @param viewWidth view width
     * @return 1 for left, 2 for center, 3 for right, 0 without event
     */
    public static int horizontalZone(MotionEvent event, int viewWidth) {
        // Boundary pixels count as center. Example: width 1000 with a 200 px margin gives 1 below
        // 200, 3 above 800, and 2 from 200 to 800.
        if(event == null) return 0;
        int margin = widthPercent(viewWidth);
        if(event.getX() < margin) return 1; // left.
        if(viewWidth - margin < event.getX()) return 3; // right.
        return 2; // center.
    }

    /**
     * Classify vertical touch position into zones.
     *
     * @param event      touch event
     * @param viewHeight view height
     * @return 4 for top, 2 for center, 5 for bottom, 0 without event
     */
    public static int verticalZone(MotionEvent event, int viewHeight) {
        // Same banding by height; margin pixels at the top give 4 and at the bottom give 5.
        if(event == null) return 0;
        int margin = heightPercent(viewHeight);
        if(event.getY() < margin) return 4; // top.
        if(viewHeight - margin < event.getY()) return 5; // bottom.
        return 2; // center.
    }

    /**
     * Returns whether the last touch, when it lies in the left half of the view,
     * is inside the displayed page area.
     *
     * @return false if the touch is outside the page area
     */
    private boolean isInsideSafeRegion() {
        // Only position-based zone mode is checked; other modes, and touches in the right half,
        // always pass.
        if(touchZoneMode != 0 || targetView == null) return true;

        int halfWidth = targetView.getWidth() / 2;
        MotionEvent anchorEvent = null;
        if(lastTouchEvent.getX() < halfWidth) {
            anchorEvent = lastTouchEvent;
        }

        Rect pageRect = viewStateProvider.getPageRect();
        if(anchorEvent != null) {
            if(viewStateProvider.isSpread()) {
                Rect leftRect = viewStateProvider.getLeftPageRect();
                Rect rightRect = viewStateProvider.getRightPageRect();

                // A spread with an empty left page widens the right rect leftward by its own width
                // before testing. Example: right rect 540 to 1080 becomes 0 to 1080.
                if(leftRect.width() == 0 && leftRect.height() == 0) {
                    rightRect.left -= rightRect.width();
                    return rightRect.left <= anchorEvent.getX()
                            && rightRect.top <= anchorEvent.getY()
                            && rightRect.right >= anchorEvent.getX()
                            && rightRect.bottom >= anchorEvent.getY();
                }

                // Symmetrically, an empty right page widens the left rect rightward by its width.
                if(rightRect.width() == 0 && rightRect.height() == 0) {
                    leftRect.right += leftRect.width();
                    return leftRect.left <= anchorEvent.getX()
                            && leftRect.top <= anchorEvent.getY()
                            && leftRect.right >= anchorEvent.getX()
                            && leftRect.bottom >= anchorEvent.getY();
                }

                // With both pages present, a touch inside either rect passes.
                boolean onLeft = leftRect.left <= anchorEvent.getX()
                        && leftRect.top <= anchorEvent.getY()
                        && leftRect.right >= anchorEvent.getX()
                        && leftRect.bottom >= anchorEvent.getY();
                boolean onRight = rightRect.left <= anchorEvent.getX()
                        && rightRect.top <= anchorEvent.getY()
                        && rightRect.right >= anchorEvent.getX()
                        && rightRect.bottom >= anchorEvent.getY();
                return onLeft || onRight;
            }

            return pageRect.left <= anchorEvent.getX()
                    && pageRect.top <= anchorEvent.getY()
                    && pageRect.right >= anchorEvent.getX()
                    && pageRect.bottom >= anchorEvent.getY();
        }
        return true;
    }

    private boolean isReadingViewAvailable() {
        // True only for an XmdfBookView whose isComicOnly reports true.
        if(targetView instanceof XmdfBookView) {
            return ((XmdfBookView) targetView).isComicOnly();
        }
        return false;
    }

    /** Returns current touch state. */
    public int getPendingState() {
        return touchState;
    }

    /** Returns current swipe direction. */
    public int getFlingState() {
        GestureController controller = touchTracker;
        // Returns -2 after release has cleared the tracker.
        return controller != null ? controller.getSwipeDirection() : -2;
    }


    /** Returns whether the book type uses fixed-layout page turning. */
    public boolean isFixedLayoutMode(int pageTurnType) {
        return BookViewSettings.isPageTurnType(pageTurnType);
    }

    /** Returns whether the given direction can continue to another page or content. */
    public boolean canTurnPageBy(boolean forward) {
        GestureCallback currentCallback = callback;
        // Renderer-side permission first; otherwise whether the navigator has a page that way.
        if(currentCallback != null && currentCallback.canTurnPage(forward)) {
            return true;
        }
        return hasNavigatorPage(forward);
    }

    /** Returns whether the current display mode uses vertical layout handling. */
    public boolean usesVerticalLayout(int pageTurnType) {
        // True for any non-fixed layout, and for fixed layout when the view reports
        // isComicOnly.
        return !isFixedLayoutMode(pageTurnType) || isReadingViewAvailable();
    }

    /** Returns whether the given direction, taken relative to the reading direction, can continue. */
    public boolean canTurnPageDirection(boolean forward) {
        // Converts a reading-relative flag to an absolute direction. Example: with
        // isForwardDirection false, forward true queries the backward side.
        return canTurnPageBy(isForwardDirection() == forward);
    }

    /** Returns whether the navigator has another page (or content) in the given direction. */
    public boolean hasNavigatorPage(boolean goNext) {
        if(navigator != null) {
            // Without a navigator, no page is reported.
            return goNext ? navigator.hasNextPage() : navigator.hasPrevPage();
        }
        return false;
    }

    /** Returns whether the navigator has page info for the given direction. */
    public boolean hasNavigatorPageInfo(boolean goNext) {
        if(navigator != null) {
            return goNext ? navigator.hasNextPageInfo() : navigator.hasPrevPageInfo();
        }
        return false;
    }

    /** Returns whether the navigator has another page in the given direction, taken relative to the reading direction. */
    public boolean hasNavigatorPageFor(boolean goNext) {
        return hasNavigatorPage(isForwardDirection() == goNext);
    }

    /** Returns whether turning toward the next page is the forward direction for the current layout. */
    public boolean isForwardDirection() {
        // False only for a non-fixed layout whose callback reports page direction 1; then next and
        // forward flags invert throughout the class.
        return callback == null || isFixedLayoutMode(displayMode) || callback.getPageDirection() != LAYOUT_SCROLL;
    }

    /**
     * Handle raw touch events from the view.
     *
     * @param event motion event
     * @return true if consumed
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if(touchTracker == null || gestureDetector == null) return false;

        // The swipe detector sees the event before the band check, which may then cancel it for
        // side or top/bottom bands.
        swipeDetector.onTouchEvent(event);

        int zone = getTouchZone(event);
        if(usesVerticalLayout(displayMode)) {
            if(zone == 1 || zone == 3) {
                swipeDetector.cancel();
            }
        } else if(zone == 4 || zone == 5) {
            swipeDetector.cancel();
        }

        // Resets run before the tracker and detector, so callbacks for this down event see the
        // refreshed enabled flag and a cleared block.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            touchBlocked = false;
            if(callback != null) enabled = callback.isTouchEnabled();
            lastY = event.getY();
        }

        // Cleared before the tracker runs, so a request recorded by this event's fling survives
        // until the next event.
        menuRequest = 0;
        boolean trackerHandled = touchTracker.onTouchEvent(event);
        // Both detectors always receive the event; the result is true if either consumed it.
        return gestureDetector.onTouchEvent(event) | trackerHandled;
    }

    /**
     * Passes the current page turn availability to the listener.
     *
     * @param listener info listener
     * @param rotated  passed on to the listener
     */
    public void openViewInfo(ViewerActivityControl listener, boolean rotated) {
        boolean allowedPrev = false;
        boolean allowedNext = false;
        boolean allowedDirPrev = false;
        boolean allowedDirNext = false;
        // Fixed layout fills only the Dir pair and other layouts only the plain pair; the unused
        // pair stays false.
        if(isFixedLayoutMode(displayMode)) {
            allowedDirPrev = canTurnPageDirection(false);
            allowedDirNext = canTurnPageDirection(true);
        } else {
            allowedPrev = canTurnPageDirection(false);
            allowedNext = canTurnPageDirection(true);
        }

        // A null listener leaves the previously stored viewInfoListener in place.
        if(listener != null) {
            listener.openViewInfo(allowedPrev, allowedNext, allowedDirPrev, allowedDirNext,
                    rotated, isForwardDirection());
            viewInfoListener = listener;
        }
    }

    /** Release all references. */
    public void release() {
        // After release, handleTouchEvent returns false because the tracker and detector are null.
        disableGestures();
        touchTracker = null;
        callback = null;
        flingListener = null;
        tapListener = null;
        navigator = null;
        enabled = true;
        lastTouchEvent = null;
        targetView = null;
        gestureDetector = null;
        gestureListener = null;
        doubleTapListener = null;
        context = null;
        viewInfoListener = null;
    }

    /** Reset internal state. */
    public void resetState() {
        // Same cleanup as the renderer's turn callbacks, without notifying the callback.
        if(touchState == STATE_ACTIVE) touchState = STATE_IDLE;
        disableGestures();
        transitionPending = false;
    }

    /** Set content navigator. */
    public void setNavigator(ViewerContracts.ContentNavigator nav) {
        navigator = nav;
    }

    /** Set suspended state. */
    public void setSuspended(boolean isSuspend) {
        suspended = isSuspend;
        // Leaving suspension drops any request recorded while suspended.
        if(isSuspend) return;
        clearPendingMenu();
    }

    /** Set vertical scroll mode. */
    public void setVerticalMode(boolean vertical) {
        verticalMode = vertical;
    }

    public void setCallback(GestureCallback cb) {
        callback = cb;
    }

    public void setFlingListener(GestureController.GestureListener l) {
        flingListener = l;
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener l) {
        doubleTapListener = l;
    }

    public void setGestureListener(GestureDetector.OnGestureListener l) {
        gestureListener = l;
        // A listener that also handles double taps replaces the current doubleTapListener.
        if(l instanceof GestureDetector.OnDoubleTapListener) {
            setDoubleTapListener((GestureDetector.OnDoubleTapListener) l);
        }
    }

    /**
     * Disable all further gesture processing.
     */
    public void disableGestures() {
        // Stays off until the next ACTION_DOWN reads callback.isTouchEnabled() or release sets it
        // true.
        enabled = false;
    }

    public void setSwipeListener(GestureHandler.GestureListener l) {
        swipeListener = l;
    }

    public void setTapListener(MultiTouchDetector.OnMultiTouchListener l) {
        tapListener = l;
    }

    /** Clear any pending page turn request. */
    public void clearPendingMenu() {
        menuRequest = 0;
    }

    /** Set diagonal zone classification mode. */
    public void setDiagonalZones(boolean enabled) {
        useDiagonalZones = enabled;
    }

    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        long now = System.currentTimeMillis();
        long delay;

        // Only ACTION_UP is acted on; down events always return false.
        if (action == KeyEvent.ACTION_DOWN) {
            return false;
        } else if (action != KeyEvent.ACTION_UP) {
            return false;
        } else {
            // Debounce example: last press at 1000 ms and now 1350 ms give 350 ms, which is at
            // most 400 in ordinary modes, so the key is ignored.
            delay = now - lastKeyTime;
            int mode = displayMode;
            long threshold = mode == 2 || mode == 3
                    ? VOLUME_LONG_DELAY_MS
                    : VOLUME_SHORT_DELAY_MS;
            if (delay <= threshold) {
                return false;
            } else if (!BookViewSettings.isVolumeKeyEnabled(context)) {
                return false;
            } else {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    AppLogger.logDebug("[[KjOnGestureDetector]]keycode:volumUp");
                    // The time is taken only for accepted volume keys, and true is returned even
                    // if the turn fails.
                    lastKeyTime = now;
                    // Volume up passes the opposite of the forward direction, so inside
                    // tryVolumeTurn it becomes a backward turn; volume down becomes forward.
                    tryVolumeTurn(!isForwardDirection());
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    AppLogger.logDebug("[[KjOnGestureDetector]]keycode:volumDown");
                    lastKeyTime = now;
                    tryVolumeTurn(isForwardDirection());
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Try processing the pending page turn request.
     *
     * @return true if consumed
     */
    public boolean tryPendingMenu() {
        // Requests act only with no transition pending and an idle state; a turn attempt returns
        // without clearing menuRequest.
        if(!transitionPending && touchState == STATE_IDLE) {
            boolean forward;
            if(menuRequest != 0) {
                if(menuRequest == 1) {
                    forward = false;
                    return tryTurn(forward, true);
                }
                if(menuRequest == 2) {
                    forward = true;
                    return tryTurn(forward, true);
                }
            }
        }
        // Requests 3 and 4, and every gated case, are dropped here.
        menuRequest = 0;
        return false;
    }


    /**
     * Handle move or follow-swipe for zone-based navigation.
     * Only handled for a navigation key along the current layout's axis.
     *
     * @param event  touch event
     * @param channel button channel
     * @param checkZoneEnabled     true to notify when the page cannot be turned
     * @return true if handled
     */
    public boolean handleMoveOrTap(MotionEvent event, int channel, boolean checkZoneEnabled) {
        // Both the callback and the layout must treat the channel as a navigation key before the
        // move is handled.
        return !callback.isNavigationKey(channel) || !isNavKey(channel)
                ? false : handleMoveEvent(event, channel, checkZoneEnabled);
    }



    /**
     * Try a page turn in the given direction.
     *
     * @param goNext  true for next direction
     * @param trylist true to notify when the page cannot be turned
     * @return true if turn initiated
     */
    public boolean tryTurn(boolean goNext, boolean trylist) {
        // A successful turn disables gestures until the next ACTION_DOWN.
        if(touchState != STATE_IDLE || !tryTurnPage(goNext, trylist)) return false;
        disableGestures();
        return true;
    }



    /** Handle single tap up. */
    public boolean handleTapUp(MotionEvent event, boolean isCallShowMenu, boolean[] consumed, boolean checkZoneEnabled) {
        // consumed[0], when given, reports whether a tap turn actually started.
        if(consumed != null) consumed[0] = false;
        // While the menu is open, taps are swallowed without zone handling.
        if(MenuManager.getInstance().isOpenState()) return true;

        int zone = getTouchZone(event);
        AppLogger.logDebug("[KjOnGestureDetector]tapUp touchPos:" + zone + " ,isCallShowMenu:" + isCallShowMenu);

        switch(zone) {
            case 1: // left
            case 3: // right
                // Side bands turn only in non-fixed layouts; zone 3 means next. They come from
                // getTouchZone only with vertical layout and diagonal zones.
                if(BookViewSettings.isPageTurnType(displayMode) || !usesVerticalLayout(displayMode)) {
                    return true;
                }
                boolean goNext = zone == 3;
                boolean turned = tryTapTurn(goNext, checkZoneEnabled);
                if(consumed != null) consumed[0] = turned;
                return true;
            case 2: // center
                // Center shows the menu only when the caller allows it; otherwise the tap is left
                // unhandled.
                if(isCallShowMenu) {
                    MenuManager.getInstance().show();
                    return true;
                }
                return false;
            case 4: // top
            case 5: // bottom
                // Top and bottom bands turn only in fixed layout, with bottom meaning next; in
                // other layouts they are swallowed without a turn.
                if(BookViewSettings.isPageTurnType(displayMode) && isFixedLayoutMode(displayMode)) {
                    boolean goNextPage = zone == 5;
                    boolean turnedPage = tryTapTurn(goNextPage, checkZoneEnabled);
                    if(consumed != null) consumed[0] = turnedPage;
                }
                return true;
            default:
                return false;
        }
    }

    /** Get content area rect. */
    public Rect getContentRect() {
        // Returns the center band between the margins. Example: width 1000 at 20 percent gives
        // Rect(200, 0, 800, height). targetView must be attached.
        if(usesVerticalLayout(displayMode) && useDiagonalZones) {
            int margin = widthPercent(targetView.getWidth());
            return new Rect(margin, 0, targetView.getWidth() - margin, targetView.getHeight());
        }
        int margin = heightPercent(targetView.getHeight());
        return new Rect(0, margin, targetView.getWidth(), targetView.getHeight() - margin);
    }

    /** Get last touch event. */
    public MotionEvent getLastTouchEvent() {
        // Returns the tracker's down event, not the lastTouchEvent copy.
        return touchTracker.getDownEvent();
    }

    /** Whether can handle interactions (not in transition or effect). */
    private boolean isInteractive() {
        // Input is accepted only when enabled, no transition is pending and no effect is running.
        return enabled && !transitionPending && !EffectSupport.isEffectActive();
    }

    /** Whether gesture processing is enabled. */
    private boolean isGestureEnabled() {
        // Single-finger gestures are also refused after a handled multi-touch, unless strict touch
        // is on.
        if(useStrictTouch) return isInteractive();
        return !touchBlocked && isInteractive();
    }

    static boolean isInteractiveStatic(GestureHandler2 handler) {
        return handler.isInteractive();
    }

    static boolean isGestureEnabledStatic(GestureHandler2 handler) {
        return handler.isGestureEnabled();
    }

    /**
     * These setters write fields directly, with none of the state cleanup that resetState or the
     * renderer callbacks perform.
     */
    static void setLastTouchEvent(GestureHandler2 handler, MotionEvent event) {
        handler.lastTouchEvent = event;
    }

    static void setScrollBlocked(GestureHandler2 handler, boolean blocked) {
        handler.touchBlocked = blocked;
    }

    static void setSingleTapEnabled(GestureHandler2 handler, boolean enabled) {
        handler.singleTapEnabled = enabled;
    }

    static void setTransitionPending(GestureHandler2 handler, boolean pending) {
        handler.transitionPending = pending;
    }

    static void setTouchState(GestureHandler2 handler, int state) {
        handler.touchState = state;
    }

    static boolean updateKeyStateStatic(GestureHandler2 handler, int channel) {
        return handler.updateKeyState(channel);
    }

    static boolean tryTurnPageStatic(GestureHandler2 handler, boolean goNext, boolean trylist) {
        return handler.tryTurnPage(goNext, trylist);
    }

    static boolean dispatchTouchStatic(GestureHandler2 handler, MotionEvent event) {
        return handler.dispatchTouch(event);
    }

    static int classifyZoneStatic(GestureHandler2 handler, int channel) {
        return handler.classifyZone(channel);
    }

    static int getTapMode(GestureHandler2 handler) {
        return handler.tapMode;
    }

    static GestureDetector.OnDoubleTapListener getDoubleTapListener(GestureHandler2 handler) {
        return handler.doubleTapListener;
    }

    static GestureDetector.OnGestureListener getGestureListener(GestureHandler2 handler) {
        return handler.gestureListener;
    }

    static GestureController.GestureListener getFlingListener(GestureHandler2 handler) {
        return handler.flingListener;
    }

    static GestureHandler getSwipeDetector(GestureHandler2 handler) {
        return handler.swipeDetector;
    }

    static int getDisplayMode(GestureHandler2 handler) {
        return handler.displayMode;
    }

    static boolean isScrollBlocked(GestureHandler2 handler) {
        return handler.touchBlocked;
    }

    static boolean isSingleTapEnabled(GestureHandler2 handler) {
        return handler.singleTapEnabled;
    }

    static boolean isSuspended(GestureHandler2 handler) {
        return handler.suspended;
    }

    static GestureController getTouchTracker(GestureHandler2 handler) {
        return handler.touchTracker;
    }

    static GestureCallback getCallback(GestureHandler2 handler) {
        return handler.callback;
    }

    static MultiTouchDetector.OnMultiTouchListener getTapListener(GestureHandler2 handler) {
        return handler.tapListener;
    }

    static GestureHandler.GestureListener getSwipeListener(GestureHandler2 handler) {
        return handler.swipeListener;
    }

    static int getTouchState(GestureHandler2 handler) {
        return handler.touchState;
    }

    /** Reset the touch state to idle. */
    public void clearTouchState() {
        // Unlike resetState, enabled and transitionPending are left unchanged.
        touchState = STATE_IDLE;
    }

    /** Set ViewInfoListener for showing dialogs. */
    public void setViewInfoListener(ViewerActivityControl listener) {
        viewInfoListener = listener;
    }

    /** Set tap mode page count. */
    public void setPageCount(int count) {
        // Stores the value in tapMode, which only onSingleTapUp reads.
        tapMode = count;
    }

    /** Set display mode. */
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /** Attach PageView and view state. */
    public void attachView(PageRenderer pv, View view, SurfaceView surfaceView) {
        pageView = pv;
        targetView = view;
        // Both present: the renderer gets the view and viewStateProvider. Otherwise gestures are
        // disabled and state idles, though the null references are still stored.
        if(pv != null && view != null) {
            pv.attachView(view, viewStateProvider, surfaceView);
        } else {
            disableGestures();
            touchState = STATE_IDLE;
        }
    }

    /**
     * Combines RectProvider page geometry with the permission and notification queries the turn
     * logic asks.
     */
    public interface GestureCallback extends RectProvider {
        /**
         * True channels bypass zone routing and go directly to flingListener.
         */
        boolean isKeyHandled(int channel);
        boolean onFlingHandled(MotionEvent e1, MotionEvent e2, int direction);
        boolean canTurnPageOnSwipe(boolean forward);
        boolean isNavigationKey(int channel);
        boolean canTurnPage(boolean forward);
        /**
         * tapTurn is true only from tap turns. The last argument is goNext from tryTurnPage, true
         * from volume turns and checkZoneEnabled from tap turns.
         */
        boolean tryPageTurn(boolean tapTurn, boolean correctDirection, boolean trylist);
        void hideMenu();
        void setTransitionActive(boolean active);
        boolean isMenuVisible();
        void setPageDirection(boolean isForward);
        /**
         * When true, most handlers return without forwarding or turning.
         */
        boolean isBusy();
        /**
         * Called with true on tap-turn paths, where showing the menu replaces the turn; with false
         * before a toast, where a false result lets the toast show.
         */
        boolean tryShowMenu(boolean exceeding);
        boolean isTouchEnabled();
        /**
         * Fling directions it enables are routed to handleMoveEvent.
         */
        boolean isZoneEnabled(int zone);
        boolean isOverlayShown();
        /**
         * False makes tryPageTurnInner pass LAYOUT_SCROLL to the renderer.
         */
        boolean hasPageAvailable(boolean forward);
        /**
         * True makes the tap handlers stop and report the tap as consumed.
         */
        boolean consumeSwipe(MotionEvent event);
    }

}
