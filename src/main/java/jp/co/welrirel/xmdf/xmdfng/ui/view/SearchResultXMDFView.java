/*
 * A frame layout that stacks a book drawing view and an overlay for tap effects, and drives the
 * book engine held in uiBase from touch, fling, tap and D-pad input. Swipes, flings and arrow keys
 * along the reading axis become line-up or line-down key presses. The axis comes from
 * verticalDirection, which is re-read from the engine's font info after a book opens and after
 * some taps. openBook must come first: it closes any open book, installs a fresh sound listener,
 * initializes the core if needed and applies font settings. closeBook undoes this only while
 * initialized is set.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.MovieControlCommandInfo;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.SoundControlCommandInfo;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.VibrationListenerImpl;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.util.MultiTouchGestureDetector;
import jp.co.welrirel.xmdf.xmdfng.util.VideoStreamController;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import app.viewer.ViewerActivityControl;

public class SearchResultXMDFView extends FrameLayout {
    
    /**
     * Drag distance along the reading axis that must be exceeded before one line step fires; the
     * start point then moves up to the current point, so a long drag yields several steps.
     */
    private static final int SWIPE_THRESHOLD = 50;

    private static final int FONT_SIZE = 24;

    /**
     * Fling speed worth one line step; e.g. a speed of 1600 gives (int) 3.2 = 3 steps, and
     * anything below 500 gives none.
     */
    private static final int FLING_UNIT = 500;

    
    private XmdfUIBase uiBase = null;

    private XmdfDrawView drawView;

    private OverlayView overlayView;

    private boolean initialized = false;

    /**
     * Starts true before any book is open; selects negated X instead of Y for gestures and
     * left/right instead of up/down for the D-pad.
     */
    private boolean verticalDirection = true;

    /**
     * Kept so touchListener can offer each event to it before doing its own line scrolling.
     */
    private View.OnTouchListener externalTouchListener;

    private GestureDetector gestureDetector = null;

    private ViewerActivityControl contentEventListener = null;

    private MediaControlCommandListener mediaControlListener;

    private String bookPath = null;

    private MediaManager mediaManager;

    private DialogInterface.OnClickListener searchFlowClickListener = null;

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        this.externalTouchListener = l;
    }

    /**
     * Installed on the draw view through uiBase in setupListeners, so it sees raw touches before
     * the gesture detector does.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        private float startPos = 0, currentPos = 0, delta = 0;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // A consuming external listener stops both line stepping and gesture detection for
            // that event.
            if (externalTouchListener != null && externalTouchListener.onTouch(v, e)) {
                return true;
            }
            // In vertical writing, lines advance along the X axis
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startPos = e.getY();
                if (verticalDirection) {
                    startPos = -e.getX();
                }
            } else if (MotionEvent.ACTION_MOVE == e.getAction()) {
                currentPos = e.getY();
                if (verticalDirection) {
                    currentPos = -e.getX();
                }
                // Vertical example: down at x=300 gives startPos -300 and a move to x=200 gives
                // currentPos -200, so delta = -100 and a line-up press follows. Horizontal
                // example: a drag from y=300 up to y=200 gives delta 100 and a line-down press.
                delta = startPos - currentPos;
                if (SWIPE_THRESHOLD < Math.abs(delta)) {
                    if (0 < delta) {
                        uiBase.getKeyController().pressLineDownKey(false, false);
                    } else {
                        uiBase.getKeyController().pressLineUpKey(false, false);
                    }
                    // Resetting here makes every further 50+ pixels of the same drag count as
                    // another step.
                    startPos = currentPos;
                }
            } else {
                // Any other action value, such as up or cancel, clears the start so the next
                // gesture depends on a fresh down.
                startPos = 0;
            }
            // The detector receives the event even when a line step just fired, so one fast swipe
            // can step lines and also fling; the event is always reported as consumed.
            gestureDetector.onTouchEvent(e);
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = 
        new GestureDetector.SimpleOnGestureListener() {
        
        private int flingCount;
        private float velocity;
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, 
                float distanceX, float distanceY) {
            
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, 
                                MotionEvent e2, 
                                float velocityX,
                                float velocityY) {
            // The sign is the reverse of the drag logic because a fling reports finger velocity:
            // an upward horizontal-mode fling with velocityY -1200 gives flingCount 2 and two
            // line-down presses.
            velocity = velocityY;
            if (verticalDirection) {
                velocity = -velocityX;
            }
            flingCount = (int) Math.abs(velocity / FLING_UNIT);
            for (int i = 0; i < flingCount; i++) {
                if (0 < velocity) {
                    uiBase.getKeyController().pressLineUpKey(false, false);
                } else {
                    uiBase.getKeyController().pressLineDownKey(false, false);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap point, in view coordinates, is sent to the pointer controller to learn which
            // event the page holds there.
            Point point = new Point((int) e.getX(), (int) e.getY());
            PointerController pointerController = uiBase.getPointerController();
            if (pointerController == null) {
                return false;
            }
            // eventKind is tested as bits in a fixed order, 0x200 then 0x80 then 0x20, so the
            // first set bit wins; kinds rejected by isEffectEvent get no effect and return false.
            long eventKind = pointerController.getPointerStatus(point).getEventKind();
            if (EventExecInfo.isEffectEvent(eventKind)) {
                overlayView.showTapEffect(point.x, point.y);
                if ((eventKind & 0x200L) == 0x200L) {
                    uiBase.releasePointer(point);
                    uiBase.resumeBookView();
                    // The view was just resumed, so direction is taken again from the engine's
                    // font info rather than kept.
                    verticalDirection = uiBase.getFontInfo().getDirection();
                    // The dialog appears only for contents type 2 with a listener set; the tap is
                    // reported as handled either way.
                    if (uiBase.getContentsType() == 2
                            && contentEventListener != null) {
                        contentEventListener.onShowAlertDialog(
                                78022,
                                searchFlowClickListener, 1);
                    }
                    return true;
                } else if ((eventKind & 0x80L) == 0x80L) {
                    uiBase.releasePointer(point);
                    uiBase.resumeBookView();
                    return true;
                } else if ((eventKind & 0x20L) == 0x20L) {
                    uiBase.releasePointer(point);
                    return true;
                } else {
                    // Effect kinds with none of the three bits show this dialog and still fall
                    // through to return false.
                    contentEventListener.onShowAlertDialog(
                            78024,
                            searchFlowClickListener, 1);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

    private XmdfSurface.OnXMDFSurfaceListener surfaceListener = 
        new XmdfSurface.OnXMDFSurfaceListener() {
        
        @Override
        public void onCreate() {
        }
        
        // Reloads the canvas size first, then resizes the window rect to the full new view only
        // when a book view exists. Exceptions are printed and swallowed so a resize cannot end the
        // UI thread.
        @Override
        public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
            try {
                int status = 0;
                uiBase.reloadCanvasSize();
                status = uiBase.getBookViewStatus();
                // Status 0 is the same no-book check used by jumpToBookmark and
                // goToPreviousHistory.
                if (status != 0) {
                    uiBase.setWindowRect(new Rect(0, 0, newWidth, newHeight));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onPostDraw(Canvas canvas) {
        }
    };

    private View.OnKeyListener keyListener =
            new View.OnKeyListener() {
                
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-up acts. D-pad keys are consumed for every action; all other keys
                    // pass on from this listener.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // In vertical mode right and left step lines up and down; the center key
                        // pages down in both modes.
                        if (verticalDirection) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                uiBase.getKeyController().pressLineUpKey(false, false);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                uiBase.getKeyController().pressLineDownKey(false, false);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                uiBase.getKeyController().pressPageDownKey(false, false);
                            }
                        } else {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                uiBase.getKeyController().pressLineUpKey(false, false);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                uiBase.getKeyController().pressLineDownKey(false, false);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                uiBase.getKeyController().pressPageDownKey(false, false);
                            }
                        }
                    }
                    return keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
                }
            };
        

    /**
     * Answers the engine's media commands for this view: sounds with repeat count 0 play on a
     * background thread, other counts are accepted or refused, and movies only show a dialog.
     */
    class SearchMediaCommandListener implements MediaControlCommandListener {

        /**
         * Opened lazily on the first non-null playSound using bookPath; closeBook closes it.
         */
        private CmcSession player = null;

        private String soundPath = null;

        /**
         * Public together with soundStopSignal so closeBook can stop the running sound.
         */
        public Thread soundThread = null;

        public ViewerUtils.CancelSignal soundStopSignal = null;

        private static final int STOP_PARAM_NONE = 0;
        private static final int NO_SOUND_ID = -1;

        /**
         * Sets the cancel flag and then blocks the caller until the thread ends; an interrupt
         * stops the wait early without rethrowing.
         */
        private void stopSoundThread(Thread soundThread, ViewerUtils.CancelSignal stopSignal) {
            if (soundThread != null && soundThread.isAlive()) {
                if (stopSignal != null) {
                    stopSignal.setCancelled(true);
                }
                try {
                    soundThread.join();
                } catch (InterruptedException ignore) {
                }
            }
        }

        /**
         * A null on either side never matches, so a null current path never blocks a new sound.
         */
        private boolean isSamePath(String path1, String path2) {
            if ((path1 == null) || (path2 == null)) {
                return false;
            }
            return path1.equals(path2);
        }

        private void playSoundAsync(String path, int repeatCount) {
            final String uri = path;
            final int playMode = repeatCount;
            // A request for the path already playing is ignored instead of restarting it; the
            // thread clears soundPath when it ends, so the same sound can play again afterwards.
            if (isSamePath(soundPath, uri)) {
                return;
            }

            // The old thread is stopped and joined before the fields are replaced, which keeps at
            // most one sound thread alive.
            stopSoundThread(soundThread, soundStopSignal);

            soundPath = uri;
            // Each thread gets its own signal, so cancelling the old one never affects the new
            // one.
            soundStopSignal = new ViewerUtils.CancelSignal();
            final VideoStreamController source =
                    new VideoStreamController(uri, player, null, soundStopSignal, false);
            soundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mediaManager.playSound(source, playMode, soundStopSignal);
                    // Runs whether playback finished or was cancelled.
                    soundPath = null;
                }
            });
            soundThread.start();
        }

        @Override
        public int playSound(String resId, long dataSize, int repeatCount,
                SoundControlCommandInfo info) {
            // Returns before the player is created, so a null id opens nothing.
            if (resId == null) {
                return 0;
            }

            if (player == null) {
                player = new CmcSession(SearchResultXMDFView.this.getContext().getContentResolver());
                player.open(bookPath, DeviceCompat.getModelLimitIndex(SearchResultXMDFView.this.getContext()));
            }

            // Count 0 plays; 4 and 5 are accepted without playing and return 0; every other count
            // returns NO_SOUND_ID.
            switch (repeatCount) {
            case 0:
                playSoundAsync(resId, repeatCount);
                break;
            case 4:
            case 5:
                break;
            default:
                return NO_SOUND_ID;
            }
            return 0;
        }

        @Override
        public int stop(String resId, int stopParam, SoundControlCommandInfo info) {
            // Parameter 1 stops the thread and returns the media manager's stop result; 6 is
            // accepted as a no-op; anything else returns -1.
            switch (stopParam) {
            case 1:
                stopSoundThread(soundThread, soundStopSignal);
                return mediaManager.stopSound();
            case 6:
                return 0;
            default:
                return -1;
            }
        }

        @Override
        public int playMovie(String resId, long dataSize, int repeatCount,
                MovieControlCommandInfo info) {
            // No movie is played; the call always reports 0 after the dialog request.
            contentEventListener.onShowAlertDialog(
                    78024,
                    searchFlowClickListener, 1);
            return 0;
        }
    }

    public SearchResultXMDFView(Context context) {
        super(context);
        initViews();
    }

    public SearchResultXMDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Field initializers such as gestureListener have already run, so they exist here; drawView is
     * added first so overlayView draws above it.
     */
    private void initViews() {
        drawView = new XmdfDrawView(getContext());
        drawView.setFocusable(true);
        drawView.setFocusableInTouchMode(true);
        uiBase = new XmdfUIBase(drawView, null);
        setupListeners();
        gestureDetector = new MultiTouchGestureDetector(getContext(), gestureListener);
        addView(drawView);
        overlayView = new OverlayView(getContext());
        addView(overlayView);
        mediaManager = new MediaManager(getContext());
    }
    
    private void initializeCore() {
        // The flag is set before the core starts, so closeBook still tears down if initialization
        // throws part way.
        initialized = true;
        uiBase.initializeXmdfCore();
        drawView.setEnabled(true);
        uiBase.setDrawBlockLayout(false);
        if (mediaManager != null) {
            mediaManager.initialize();
        }
    }

    private void setupListeners() {
        Vibrator vibrator = ViewerUtils.getVibrator(getContext());
        uiBase.setVibrationListener(new VibrationListenerImpl(vibrator));
        uiBase.setOnSizeChangedListener(surfaceListener);
        uiBase.setOutPutMediaFileDir(getContext().getFilesDir().getPath());
        uiBase.setOnTouchListener(touchListener);
        uiBase.setOnKeyListener(keyListener);
    }

    public void setContentEventListener(ViewerActivityControl listener) {
        contentEventListener = listener;
        // Forwarded so media-related dialogs reach the same listener.
        if (mediaManager != null) {
            mediaManager.setContentEventListener(contentEventListener);
        }
    }

    private void setFontInfo(FontInfo info) {
        // Starts from shared base settings, then overrides size, pitch, magnify, ruby, weight,
        // direction and colors.
        XmdfBookView.setFontInfoBase(info);
        // The base font size 24 is converted to a size index, which serves as both the char size
        // index (as a byte) and the base font size.
        int charSizeIndex = (int) FontInfoManager.getSizeFromBaseFontSize(getContext(), FONT_SIZE);
        info.setCharSizeIndex((byte) charSizeIndex);
        info.setBaseFontSize(charSizeIndex);
        LtxCharPitchDataInfo charPitchDataInfo = new LtxCharPitchDataInfo(new int[] {0}, 0);
        LtxLinePitchSizeInfo linePitchSizeInfo = new LtxLinePitchSizeInfo(0, 0, 130,
                250);
        LtxLinePitchDataInfo linePitchDataInfo =
                new LtxLinePitchDataInfo(new LtxLinePitchSizeInfo[] {linePitchSizeInfo}, 0,
                		25,
                		25);
        info.setLtxCharPitchDataInfo(charPitchDataInfo);
        info.setLtxLinePitchDataInfo(linePitchDataInfo);

		// Setting 0 maps to 100 and 1 to 200; any other value leaves the rate set by the base
		// settings.
		if (ViewerDatabase.getInstance().getMagnifySetting() == 0) {
			info.setMagnifyRate(100L);
		} else if (ViewerDatabase.getInstance().getMagnifySetting() == 1) {
			info.setMagnifyRate(200L);
		}
        info.setRubyFlag(ViewerDatabase.getInstance().getRubyFlag());
        info.setBoldFlag(false);
        info.setDispFlowTitleFlag(0);
        // Only a request; openBook reads the real direction back from the engine after bookOpen.
        info.setDirection(false);
        info.setBackgroundColor(0x00FFFFFF);
        info.setForegroundColor(0x00000000);
        info.setLinkColor(0x000000FF);
    }

    /**
     * Refreshes the cached direction from the engine, unlike getVerticalDirection, which returns
     * the cached value.
     */
    public boolean getDirection() {
        verticalDirection = uiBase.getFontInfo().getDirection();
        return verticalDirection;
    }

    public void closeBook() {
        // Does nothing unless initializeCore ran since the last close.
        boolean flg = initialized;
        if (flg) {
            drawView.setEnabled(false);
            initialized = false;
            // Sound is stopped and its session closed before the engine is destroyed.
            if (mediaControlListener instanceof SearchMediaCommandListener) {
                SearchMediaCommandListener listener = (SearchMediaCommandListener) mediaControlListener;
                listener.stopSoundThread(listener.soundThread, listener.soundStopSignal);
                if (listener.player != null) {
                    listener.player.close();
                }
            }
            uiBase.destroyAll(false);
            if (mediaManager != null) {
                mediaManager.releaseMemory();
            }
            mediaControlListener = null;
        }
    }

    public boolean isPrevLineTurnable() {
        return uiBase.isEnableTurnPrevLine();
    }

    public boolean getVerticalDirection() {
        return verticalDirection;
    }

    public void jumpToBookmark(BookMark bm) {
        int status = uiBase.getBookViewStatus();
        // Ignored while no book view exists.
        if (status == 0) {
            return;
        }
        uiBase.getPageController().jumpToBookMark(bm);
    }

    public void openBook(String path, String author, String title, BookMark bm)
            throws IllegalArgumentException, IllegalStateException, SecurityException,
            RuntimeException, XmdfException {
        // Reopening first closes the current book, so each open gets a clean sound listener.
        if (uiBase.getBookViewStatus() != 0) {
            closeBook();
        }
        SearchMediaCommandListener mediaCommandListener = new SearchMediaCommandListener();
        mediaControlListener = mediaCommandListener;
        uiBase.setMediaControlCommandListener(mediaCommandListener);
        // The core is initialized once per open or close cycle, after the listener is registered.
        if (!initialized) {
            initializeCore();
        }
        FontInfo info = new FontInfo();
        setFontInfo(info);
        // Set before bookOpen because the sound session reads it when the first sound plays.
        bookPath = path;
        uiBase.bookOpen(path, author, title, bm, info, null, 0, 0);
        // The engine's own direction replaces the requested one from setFontInfo.
        verticalDirection = uiBase.getFontInfo().getDirection();
    }

    public void goToPreviousHistory() {
        int status = uiBase.getBookViewStatus();
        // Ignored while no book view exists.
        if (status == 0) {
            return;
        }
        uiBase.getPageController().prevHistory();
    }

    public void setImageViewMode(boolean mode) {
        drawView.setImageViewMode(mode);
    }

    public void setSearchFlowOnClickListener(DialogInterface.OnClickListener listener) {
        searchFlowClickListener = listener;
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Visibility reaches the draw view explicitly as well as this layout.
        drawView.setVisibility(visibility);
        super.setVisibility(visibility);
    }


    public void bringMediaOverlayToFront() {
        // Sets the flag to true only; nothing here sets it back to false.
        drawView.setZOrderMediaOverlay(true);
    }
}
