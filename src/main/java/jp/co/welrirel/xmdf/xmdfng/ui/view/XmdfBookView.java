/*
 * Shows an XMDF book in a FrameLayout by driving the XmdfUIBase engine that draws into an
 * XmdfDrawView. initView must run before anything else, because it creates the engine, selection
 * controller, gesture and pinch detectors, char-select overlay and transition overlay. Touches
 * pass through dispatchTouch to selection, pinch zoom or GestureHandler2, which calls back into
 * onTap, startCharSelect and setZoom. Page turns and jumps capture the page first so
 * BitmapOverlayEffect can slide it away. Each final foreground draw reaches onPageDisplayed, which
 * notifies the listeners. The bookOpened flag, set by open and cleared by close, gates most calls.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.MenuManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.error.ViewerException;
import app.viewer.BitmapCallback;
import app.viewer.BookmarkManagerListener;
import app.viewer.IndexProvider;
import app.viewer.MarkerEventListener;
import app.viewer.MarkerView;
import app.viewer.NavigateListener;
import app.viewer.PageRenderer;
import app.viewer.PaletteView;
import app.viewer.ParameterSink;
import app.viewer.ProgressListener;
import app.viewer.ScrapControl;
import app.viewer.ToggleCallback;
import app.viewer.ViewFactory;
import app.viewer.ViewAttachCallback;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerLayoutCallbacks;
import app.viewer.ViewerStateListener;
import app.viewer.ViewerView;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.MovieControlCommandInfo;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import jp.co.welrirel.android.xmdf.SoundControlCommandInfo;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.ZoomInfo;
import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.VibrationListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;
import jp.co.welrirel.android.xmdf.scrap.ScrapbookPageInfo;
import jp.co.welrirel.android.xmdf.scrap.BookmarkForScrapArrange;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.DatabaseHolder;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.HistoryManager;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.ui.dialog.MoveAutoBookmarkDialog;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.BitmapOverlayEffect;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.ColorPalette;
import jp.co.welrirel.xmdf.xmdfng.util.GestureHandler2;
import jp.co.welrirel.xmdf.xmdfng.util.VideoStreamController;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * XMDF書籍のページ表示View。
 * XmdfUIBase(エンジン)とXmdfDrawView(描画面)を持ち、ページめくり、文字選択、マーカー、
 * 本文検索、しおり、拡大、動画・音声、辞書検索をエンジンへ取り次ぐ。
 * 単独のコンテンツViewとして使う場合、アクティブViewは自分自身となる。
 */
public class XmdfBookView extends FrameLayout implements ScrapControl, ViewerView, MarkerView,
        SelectionController.SelectionListener, CharSelectListeners.CharSelectCallback,
        ItemViewContract.BookItemListener, GestureHandler2.GestureCallback, ViewFactory {

    /** 背景色(白)。 */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF;

    /** 文字色(黒)。 */
    private static final int DEFAULT_FOREGROUND_COLOR = 0xFF000000;

    /** リンク色(青)。 */
    private static final int DEFAULT_LINK_COLOR = 0xFF0000FF;

    /** 拡大率の最大値(%)。 */
    private static final int ZOOM_RATE_MAX = XmdfUIBase.XMDF_BIGIMG_DRAWRATE_MAX;

    /** 拡大率の最小値(%)。 */
    private static final int ZOOM_RATE_MIN = 100;

    /** 全ての書籍に共通するフォント設定の元。 */
    private static FontInfo sFontInfoBase = null;

    /**
     * Created in initView and used by almost every method, so any call before initView throws
     * NullPointerException.
     */
    private XmdfUIBase uiBase = null;

    /**
     * The engine draws into this surface. Its getCapture snapshot feeds transitions, thumbnails
     * and the page-turn renderer, and its getBitmap feeds the loupe.
     */
    private XmdfDrawView drawView = null;

    /**
     * Overlay above drawView that shows the selection handles and the selection or mark menu. It
     * reports user actions back through the CharSelectCallback methods of this class.
     */
    private CharSelectLayout charSelectLayout = null;

    /**
     * Sees every touch first in dispatchTouch and holds the current selection that
     * getSelectedText, getSelectedMark and setVisiblePalette read.
     */
    private SelectionController selectionController = null;

    /**
     * Plays book sounds on a background thread from mediaCommandListener. open initializes it and
     * close releases its memory.
     */
    private MediaManager mediaManager = null;

    /**
     * Overlay that shows the captured previous page while a transition runs. EffectSupport tracks
     * whether one is active.
     */
    private BitmapOverlayEffect pageEffect = null;

    /**
     * Decides tap zones, flings and volume-key turns, and calls this view back through the
     * GestureCallback methods near the end of the class.
     */
    private GestureHandler2 gestureHandler = null;

    /**
     * Pinch detector. dispatchTouch feeds it every event that selection does not take.
     */
    private ScaleGestureDetector scaleDetector = null;

    /**
     * The hosting activity. Nearly every use checks it for null, so a view without one still turns
     * pages but opens no links, dialogs or media.
     */
    private ViewerActivityControl contentEventListener = null;

    private BookmarkManagerListener bookmarkManagerListener = null;

    private MarkerEventListener markerEventListener = null;

    private ItemViewContract.OnRequestSearchListener dictSearchListener = null;

    /**
     * Receives the current cell number from onPageDisplayed after each displayed page. turnPage
     * also passes it on when the end of the book is reached.
     */
    private ProgressListener naviMoveCompleteListener = null;

    /**
     * Told on every displayed page, after the activity callbacks have run.
     */
    private NavigateListener pageStateListener = null;

    private ViewAttachCallback settingChangeListener = null;

    private IndexProvider daoListener = null;

    /**
     * Set at the start of open, even when opening fails. It serves as the bookmark location, the
     * auto-bookmark key and the source the media session opens.
     */
    private String contentPath = null;

    private String shareMessage = null;

    /**
     * Passed with the selected text to the selection menu. setKeywords sets it together with
     * shareMessage.
     */
    private String shareUrl = null;

    /**
     * Last body-search keyword, reused by restartSearch and startSearchFromBookmark.
     * clearSearchStatus sets it back to null.
     */
    private String searchKeyword = null;

    /** 本文検索を始めた位置(getShownPositionの詰め方)。検索パレットの開始位置ボタンでここへ戻る */
    private BookmarkData searchStart = null;

    /**
     * True only after bookOpen succeeds and until close. open sets it back to false when any step
     * of opening throws.
     */
    private boolean bookOpened = false;

    /**
     * The book's text direction, read from the engine after opening. It swaps the meaning of the
     * left and right keys and decides getPageDirection.
     */
    private boolean verticalDirection = false;

    /**
     * When false, onTap skips links, so a tap on a link is handled like a tap on plain text.
     */
    private boolean pageLinkEnabled = true;

    /**
     * Cleared by setTouchEnabled(false) or applyPageState. dispatchTouch then drops every event,
     * and GestureHandler2 reads it through isTouchEnabled.
     */
    private boolean touchEnabled = true;

    private boolean lookahead = false;

    private boolean pendingTurn = false;

    private int pendingTurnIndex = -1;

    private int pendingPosition = -1;

    /**
     * Returned by getChapterIndex. It stays -1 until setChapterIndexOneTime stores a value.
     */
    private int chapterIndexOneTime = -1;

    /**
     * 0 makes isSelectionEnabled false. Any value is passed unchanged to
     * charSelectLayout.setSelection.
     */
    private int enableCopyCharNum = 0;

    /** The scrap add modes the book offers (bit 1 the page, 2 add-move, 4 a range), as the menu narrows them. */
    private int enableScrapAdd = 7;

    private int scrapMode = 0;

    private boolean scrapEnabled = true;

    private boolean scrapVisible = false;

    /**
     * Set by startScrap, startScrapAddMove and setScrapActive(true). Cleared by finishScrap,
     * closeScrap and cancelAddScrapAsyncTask. isScrapping and isScrapBusy report it, and
     * isScrapFinished reports its inverse.
     */
    private boolean scrapping = false;

    /**
     * A two-page spread needs this flag and the engine's centre-spread setting together. The
     * spread state sets getPageCntInCurDisplay to 2 and is passed to the scrap calls.
     */
    private boolean foldFullyOpen = false;

    /**
     * Zoom in percent, kept between 100 and ZOOM_RATE_MAX by setZoom. At 100 swipes turn pages and
     * tap zones work. At any other value the engine is asked to filter bitmaps.
     */
    private int zoomRate = ZOOM_RATE_MIN;

    /**
     * Colour chosen in the marker palette and applied to new marks. 0 means none, as
     * isMarkSelected shows.
     */
    private int markColor = 0;

    /**
     * Written by the selection callbacks and the palette setters, and read back through
     * isPaletteShown.
     */
    private boolean paletteShown = false;

    /**
     * While non-null, the back key closes the marker palette instead of reaching GestureHandler2
     * or the selection controller.
     */
    private PaletteView selectPaletteListener = null;

    private MenuState menuState = null;

    /** ViewerWebViewの子Viewとして開く場合の表示データ。 */
    private DatabaseHolder dataHolder = null;

    /**
     * Set by onPageDisplayed and cleared by close. isReady and isOverlayShown need it, so they
     * stay false until the first final draw.
     */
    private boolean pageLoaded = false;

    private ParameterSink naviMoveToOtherViewCompleteListener = null;

    private ToggleCallback pageCacheListener = null;

    /**
     * Page-turn renderer. If setEffectView supplied none before open, open creates a
     * PageTurnController and places its surface at the bottom of this layout.
     */
    private PageRenderer effectView = null;

    private ViewerStateListener loadCompleteListener = null;

    /**
     * Set when this book is one view in a ViewerWebView sequence. At the ends of the book,
     * turnPage and canTurnPage pass control to the neighbouring view through it.
     */
    private ViewerLayoutCallbacks viewMoveListener = null;

    /**
     * The current movie player, never more than one: playMovie closes and destroys any previous
     * one, and close or onClose clear it.
     */
    private BookMovieView movieView = null;

    /** 書籍中の音声・動画を読むセッション。書籍を閉じるときに閉じる。 */
    private CmcSession session = null;

    /** 動画の終了でBookMovieViewを画面から外す。動画のエラーはビューアへ渡す。 */
    private final BookMovieView.BookMovieViewListener movieListener = new BookMovieView.BookMovieViewListener() {
        // Movie errors go the same way as the view's own errors: to the activity, or to the log
        // when no activity is set.
        public void onError(Exception e) {
            XmdfBookView.this.onError(e);
        }

        public void onEvent(int event, View view) {
        }

        public void onStart() {
        }

        // Ending a movie only removes its view from the activity. Unlike playMovie and close, this
        // path does not call destroy.
        public void onClose() {
            if (movieView != null && contentEventListener != null) {
                contentEventListener.closeMovieView(movieView);
                movieView = null;
            }
        }

        public void onPrepareStart() {
        }

        public void onResume() {
        }
    };

    /**
     * エンジンの描画通知。最終描画が終わったらページ状態を通知する。
     */
    private XmdfDraw.XMDFDrawListener drawListener = new XmdfDraw.XMDFDrawListener() {
        @Override
        public boolean isBackDrawing() {
            // Asks the engine directly, so the answer always matches the engine's current
            // background-drawing state.
            return uiBase.isBackDrawing();
        }

        @Override
        public boolean isPlainText() {
            return false;
        }

        @Override
        public boolean isLvfOpened() {
            // The engine sees the book as open only between a successful open and close.
            return bookOpened;
        }

        @Override
        public boolean isNeedBitmapFilter() {
            // Filtering is requested whenever the page is zoomed, for example at 150 % but not at
            // 100 %.
            return zoomRate != ZOOM_RATE_MIN;
        }

        @Override
        public int getBlockWeitht() {
            return 1;
        }

        @Override
        public void onBigHitDraw() {
            // A big-image hit needs a full redraw of the surface.
            drawView.redraw();
        }

        @Override
        public void postXmdfDraw(int displayType, boolean isBackDrawing,
                boolean isNegaPosiReverse, boolean isFinalDraw) {
            // Only a final, foreground draw counts as a displayed page. Intermediate and
            // background draws would otherwise notify the listeners several times for one page.
            if (isFinalDraw && !isBackDrawing) {
                onPageDisplayed();
            }
        }
    };

    /** エンジンからのスクロール状態変化。 */
    private ScrollUpdateListener scrollUpdateListener = new ScrollUpdateListener() {
    };

    /** エンジンからのキー状態変化。 */
    private KeyControlListener keyControlListener = new KeyControlListener() {
    };

    /**
     * 書籍中の音声・動画の再生要求。音声はMediaManager、動画はBookMovieViewで再生する。
     */
    private MediaControlCommandListener mediaCommandListener = new MediaControlCommandListener() {

        // Thread playing the current sound. A new playSound stops and joins it before starting
        // another.
        private Thread soundThread = null;

        // Shared with the running sound thread. Cancelling it asks mediaManager.playSound to stop.
        private ViewerUtils.CancelSignal soundStopSignal = null;

        // Opened lazily, at most once per open book, from contentPath. Sound and movie sources
        // share it until close closes it and sets it to null. It must not be called before open
        // has set contentPath.
        private CmcSession getSession() {
            if (session == null) {
                session = new CmcSession(getContext().getContentResolver());
                session.open(contentPath, DeviceCompat.getModelLimitIndex(getContext()));
            }
            return session;
        }

        private void stopSoundThread() {
            // The signal is cancelled and the thread joined, so two sounds never play at the same
            // time. An interrupt while waiting is swallowed and the method returns without
            // finishing the join.
            if (soundThread != null && soundThread.isAlive()) {
                soundStopSignal.setCancelled(true);
                try {
                    soundThread.join();
                } catch (InterruptedException ignore) {
                }
            }
        }

        @Override
        public int playSound(String resId, long size, final int repeat, SoundControlCommandInfo info) {
            if (resId == null) {
                // A request without a resource is ignored and still reports 0.
                return 0;
            }
            stopSoundThread();
            // Each sound gets its own signal. The old thread keeps its already cancelled signal,
            // and the final local copy ties the new thread to the new signal even if the field is
            // replaced later.
            soundStopSignal = new ViewerUtils.CancelSignal();
            final ViewerUtils.CancelSignal signal = soundStopSignal;
            final VideoStreamController source =
                    new VideoStreamController(resId, getSession(), null, signal, false);
            soundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Playback runs off the UI thread. repeat is passed through unchanged.
                    mediaManager.playSound(source, repeat, signal);
                }
            });
            soundThread.start();
            // Returns 0 once the thread has started, so playback failures are not reflected in the
            // result.
            return 0;
        }

        @Override
        public int stop(String resId, int stopParam, SoundControlCommandInfo info) {
            // Stops both kinds of media: the sound thread is joined, any movie is asked to end,
            // and the result comes from mediaManager.stopSound.
            stopSoundThread();
            if (movieView != null) {
                movieView.requestEnd();
            }
            return mediaManager.stopSound();
        }

        @Override
        public int playMovie(String resId, long size, int repeat, MovieControlCommandInfo info) {
            if (resId == null || contentEventListener == null) {
                // Without a resource or an activity to host the player the request fails with -1,
                // and any running movie keeps playing.
                return -1;
            }
            // Replacing a movie: the old view is removed from the activity and destroyed before
            // the new one is created.
            if (movieView != null) {
                contentEventListener.closeMovieView(movieView);
                movieView.destroy();
            }
            movieView = new BookMovieView(getContext(), XmdfBookView.this);
            movieView.setContentEventListener(contentEventListener);
            movieView.setBookMovieListener(movieListener);
            movieView.setIsVideo(true);
            contentEventListener.openMovieView(movieView);
            VideoStreamController source =
                    new VideoStreamController(resId, getSession(), contentEventListener, null, true);
            // A non-zero repeat becomes the looping flag. A true result from startPlayback maps to
            // 0 and false to -1.
            return movieView.startPlayback(source, true, true, repeat != 0, 0) ? 0 : -1;
        }
    };

    private XmdfSurface.OnXMDFSurfaceListener surfaceListener = new XmdfSurface.OnXMDFSurfaceListener() {

        @Override
        public void onCreate() {
        }

        @Override
        public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
            try {
                // The canvas size is always reloaded. The window rect is sent only once the engine
                // reports a non-zero view status. Any exception is logged and not thrown from the
                // size callback.
                uiBase.reloadCanvasSize();
                if (uiBase.getBookViewStatus() != 0) {
                    uiBase.setWindowRect(new Rect(0, 0, newWidth, newHeight));
                }
            } catch (Exception e) {
                AppLogger.logError("onSizeChanged:" + e);
            }
        }

        @Override
        public void onPostDraw(Canvas canvas) {
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch on the engine's view goes to dispatchTouch and is reported as consumed,
            // even when dispatchTouch ignores it because touch is disabled or the book is closed.
            dispatchTouch(event);
            return true;
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key events on the engine's view are routed through onKeyEvent, whose return value
            // decides whether the event is consumed.
            return onKeyEvent(event);
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Runs only once the double-tap window has passed. A false result from onTap leaves
            // the tap to GestureHandler2's zone handling.
            return onTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press starts character selection at the pressed point.
            startCharSelect(e);
        }

        // At 100 % the zoom goes to 200 % around the tap point, and setZoom caps that at
        // ZOOM_RATE_MAX. At any other rate it returns to 100 %.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // ダブルタップで拡大/等倍を切り替える
            setZoom(zoomRate == ZOOM_RATE_MIN ? ZOOM_RATE_MIN * 2 : ZOOM_RATE_MIN,
                    new PointF(e.getX(), e.getY()));
            return true;
        }
    };

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale is multiplied onto the current rate and truncated. At 150 % with a factor
            // of 1.1 this gives 165. From 100 % a factor of 0.9 gives 90, which setZoom raises
            // back to 100, so nothing changes.
            setZoom((int) (zoomRate * detector.getScaleFactor()),
                    new PointF(detector.getFocusX(), detector.getFocusY()));
            return true;
        }
    };

    private XmdfUIBase.OnXmdfExceptionListener xmdfExceptionListener = new XmdfUIBase.OnXmdfExceptionListener() {
        @Override
        public void onXmdfException(Exception e) {
            // Engine exceptions go to the activity only. With no activity set they are dropped,
            // unlike onError, which logs them.
            if (contentEventListener != null) {
                contentEventListener.onViewerException(e);
            }
        }
    };

    /**
     * Builds nothing. initView must run before the view is used.
     */
    public XmdfBookView(Context context) {
        super(context);
    }

    /**
     * 描画面、エンジン、文字選択、動画・音声を生成し、エンジンのリスナを設定する。
     */
    public void initView() {
        // Focusable in touch mode so that requestViewFocus can give it focus for key input.
        drawView = new XmdfDrawView(getContext());
        drawView.setFocusable(true);
        drawView.setFocusableInTouchMode(true);
        // The engine draws into drawView and reports its exceptions through xmdfExceptionListener.
        // It must exist before any of the listener setters below.
        uiBase = new XmdfUIBase(drawView, xmdfExceptionListener);
        // The scrap manager is created here, so the scrap methods work once initView has run.
        uiBase.createScrapManagerInstance();
        uiBase.setXMDFDrawListener(drawListener);
        uiBase.setScrollUpdateListener(scrollUpdateListener);
        uiBase.setKeyControllerListener(keyControlListener);
        uiBase.setVibrationListener(new VibrationListenerImpl(ViewerUtils.getVibrator(getContext())));
        uiBase.setOnSizeChangedListener(surfaceListener);
        uiBase.setOutPutMediaFileDir(getContext().getFilesDir().getPath());
        uiBase.setOnTouchListener(touchListener);
        uiBase.setOnKeyListener(keyListener);
        // mediaManager is created here, and setContentEventListener calls into it, so that setter
        // also needs initView first.
        mediaManager = new MediaManager(getContext());
        uiBase.setMediaControlCommandListener(mediaCommandListener);
        // The controller works on the engine and reports back to this view through
        // SelectionListener.
        selectionController = new SelectionController(uiBase, this);
        // タップ位置でのページめくり・メニュー表示とフリックはGestureHandler2が判定する
        gestureHandler = new GestureHandler2(getContext(), this);
        gestureHandler.setGestureListener(gestureListener);
        gestureHandler.setDoubleTapListener(gestureListener);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        // Children are stacked in the order they are added: drawView at the bottom, then
        // charSelectLayout above it. open later inserts the page-turn surface at index 0, beneath
        // both.
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        charSelectLayout = new CharSelectLayout(getContext());
        charSelectLayout.setCharSelectListener(this);
        addView(charSelectLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Created last, with this view as its host, so the overlay covers the page area.
        pageEffect = new BitmapOverlayEffect(this);
    }

    // ---------------------------------------------------------------- フォント

    /**
     * 書籍共通のフォント設定をinfoへ書き込む。基準のFontInfoが未設定なら、このinfoが基準になる。
     */
    public static void setFontInfoBase(FontInfo info) {
        // The first FontInfo ever passed in becomes the shared base for the life of the process.
        // Later calls only have the fixed colours and the bold flag written into them.
        if (sFontInfoBase == null) {
            sFontInfoBase = info;
        }
        info.setBackgroundColor(getBackGroundColor());
        info.setForegroundColor(DEFAULT_FOREGROUND_COLOR);
        info.setLinkColor(DEFAULT_LINK_COLOR);
        info.setBoldFlag(false);
    }

    /**
     * ページの背景色。
     */
    public static int getBackGroundColor() {
        return DEFAULT_BACKGROUND_COLOR;
    }

    public int getBackColor() {
        return getBackGroundColor();
    }

    public void setPageBackColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * 設定(文字サイズ・拡大・ルビ)を読み込んだフォント情報を作る。
     */
    private FontInfo createFontInfo() {
        // Builds a new FontInfo on every call, so settings changed since open take effect on
        // refresh. It needs uiBase, so it only works after initView.
        FontInfo info = new FontInfo();
        setFontInfoBase(info);
        ViewerDatabase db = ViewerDatabase.getInstance();
        // 設定の文字サイズ(範囲外なら書籍の既定のまま)
        new FontInfoManager(uiBase).setCharSizeIndexFromDB(info);
        // A magnify setting of 1 means 200 %. Any other value means 100 %.
        if (db.getMagnifySetting() == 1) {
            info.setMagnifyRate(200L);
        } else {
            info.setMagnifyRate(100L);
        }
        info.setRubyFlag(db.getRubyFlag());
        return info;
    }

    // ---------------------------------------------------------------- 開閉

    /**
     * 書籍を開き、しおり位置(無ければ先頭)を表示する。
     */
    public void open(String path, BookmarkData bookmark) throws ViewerException {
        // Kept even if opening fails, because the assignment comes before the try.
        contentPath = path;
        try {
            // Order: engine core, then media, then the block layout flag, before the book itself
            // is opened.
            uiBase.initializeXmdfCore();
            mediaManager.initialize();
            uiBase.setDrawBlockLayout(false);
            // The rect stays null unless the activity reports a non-empty usable area. Only its
            // size is kept, so (0,100)-(1080,2000) becomes (0,0)-(1080,1900).
            Rect rect = null;
            if (contentEventListener != null) {
                Rect useRect = contentEventListener.getViewerUseRect();
                if (useRect != null && !useRect.isEmpty()) {
                    rect = new Rect(0, 0, useRect.width(), useRect.height());
                }
            }
            // A null bookmark becomes a null BookMark, so the engine opens at its default
            // position.
            uiBase.bookOpen(path, null, null, toBookMark(bookmark), createFontInfo(), rect, 0, 0);
            bookOpened = true;
            // The direction comes from the book's font info, so it can only be read after
            // bookOpen.
            verticalDirection = uiBase.getFontInfo().getDirection();
            gestureHandler.setDisplayMode(ViewerDatabase.getInstance().getPageMode());
            // effectView keeps its value after close, so reopening reuses the existing renderer
            // and surface instead of adding another.
            if (effectView == null) {
                // 単独で開く場合は、ページめくり効果を自分の上で描く
                effectView = new PageTurnController(this, this);
                PageTurnController.PageSurfaceView surface = createView(effectView, getContext());
                addView(surface, 0);
                bindView(effectView, this, surface);
            }
            // Dictionary-type content hands the engine straight to the dictionary search listener
            // after opening.
            if (dictSearchListener != null && uiBase.getContentsType() == XmdfUIBase.CONTENTS_TYPE_SEARCH) {
                dictSearchListener.onRequestSearch(uiBase);
            }
            // The zoom-effect call runs only for a standalone book. A ViewerWebView child, which
            // has dataHolder set, skips it.
            if (contentEventListener != null && dataHolder == null) {
                // 単独で開いたページを見せる(拡大効果は描かれず、開く前から掛かっている黒い幕が外れる)
                contentEventListener.startPageZoomEffect(false, null, this, null);
            }
        } catch (Exception e) {
            // Any failure, including one thrown by a listener called above, leaves bookOpened
            // false and is rethrown as ViewerException with fixed codes.
            bookOpened = false;
            throw new ViewerException(71006, "90009", e);
        }
    }

    public boolean isBookOpen() {
        return bookOpened;
    }

    /**
     * 現在位置を自動しおりとして保存し、書籍を閉じる。
     */
    public ViewerWebView.NamedValue close() {
        // Closing a book that is not open returns null and does nothing, so a second close is a
        // no-op.
        if (!bookOpened) {
            return null;
        }
        // The position is read before the engine is destroyed below.
        ViewerWebView.NamedValue position = getViewBookMarkData();
        if (contentEventListener != null && dataHolder != null) {
            // ViewerWebViewのViewなら、Neo XMDFのしおり(View IDと位置)で保存する
            contentEventListener.saveAutoBookmarkLvf(contentPath, position);
        } else if (contentEventListener != null) {
            // A standalone book saves a BookmarkData whose location is the path and whose text is
            // the progress label.
            contentEventListener.saveAutoBookmarkZbf(contentPath, getCurrentBookmark());
        }
        // Both flags drop before teardown, so isReady and the draw listener report closed from
        // this point on.
        bookOpened = false;
        pageLoaded = false;
        if (movieView != null) {
            // 再生中の動画を閉じ、ストリーミングのプロキシを止める
            contentEventListener.closeMovieView(movieView);
            movieView.destroy();
            movieView = null;
        }
        // Media memory and the shared session go before the engine is destroyed.
        mediaManager.releaseMemory();
        if (session != null) {
            session.close();
            session = null;
        }
        uiBase.destroyAll(true);
        return position;
    }

    public void releaseView() {
        // Teardown order: close first, while the engine and views still exist, then gestures, the
        // overlay and the surface, and finally all children are detached. Using the view again
        // needs a new initView.
        close();
        gestureHandler.release();
        if (charSelectLayout != null) {
            charSelectLayout.releaseResources();
        }
        drawView.releaseAll();
        removeAllViews();
    }

    public void onPause() {
        // Pauses engine drawing. resumeBookView in onResume undoes it.
        uiBase.pauseBookView();
    }

    public void onResume() {
        try {
            // Resume failures go to onError instead of being thrown to the lifecycle caller.
            uiBase.resumeBookView();
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * resumeDisplay, suspendView and resumeAfterLoad are aliases for the onResume and onPause pair
     * above.
     */
    public void resumeDisplay() {
        onResume();
    }

    public void suspendView() {
        onPause();
    }

    public void resumeAfterLoad() {
        onResume();
    }

    /**
     * 設定(文字サイズなど)を読み直して再レイアウトする。
     */
    public void refresh() {
        // Ignored while closed. Otherwise it builds a new FontInfo from the settings, so a changed
        // char size, magnify or ruby setting relays the book.
        if (!bookOpened) {
            return;
        }
        uiBase.setFontInfo(createFontInfo());
        uiBase.redraw();
    }

    /**
     * refreshView, refreshPage, updateView and refreshSearchResult only redraw. reloadPage and
     * refreshLayout reload the settings through refresh.
     */
    public void refreshView() {
        uiBase.redraw();
    }

    public void refreshPage() {
        uiBase.redraw();
    }

    public void reloadPage() {
        refresh();
    }

    public void refreshLayout() {
        refresh();
    }

    public void updateView() {
        uiBase.redraw();
    }

    public void updatePageDisplay() {
        // Sends the page-displayed notifications again without waiting for a draw.
        onPageDisplayed();
    }

    public void refreshSearchResult() {
        uiBase.redraw();
    }

    public void postPageLoaded(boolean loaded) {
        // Only a true value notifies. false is ignored and does not clear pageLoaded.
        if (loaded) {
            onPageDisplayed();
        }
    }

    public void onOrientationChanged(int orientation, int width, int height) {
        // Ignored while closed or when either side is zero or negative.
        if (bookOpened && width > 0 && height > 0) {
            uiBase.setWindowRect(new Rect(0, 0, width, height));
        }
    }

    public void setFoldFullyOpen(boolean isFullyOpen) {
        foldFullyOpen = isFullyOpen;
    }

    public boolean isSpreadPageState() {
        // Both conditions are needed: a fully open fold alone, or a centre-spread book on a folded
        // device, counts as a single page.
        return foldFullyOpen && uiBase.isSetCoreColumnCenterSpread();
    }

    public void setViewBounds(Rect size, Rect pos) {
        // The size rect's width and height reach the engine through onOrientationChanged.
        onOrientationChanged(0, size.width(), size.height());
    }

    public void notifyViewSizeChanged(Rect bitmapBounds, Rect workBounds) {
        setViewBounds(bitmapBounds, workBounds);
    }

    /**
     * 1ページ描画し終えたことを、ページ状態・しおりのリスナへ伝える。
     */
    private void onPageDisplayed() {
        // Runs from postXmdfDraw on every final foreground draw, and from updatePageDisplay and
        // postPageLoaded(true).
        pageLoaded = true;
        if (contentEventListener != null) {
            contentEventListener.showBookMarkIcon();
            // Runs on every page, but the dialog appears at most once for each synced bookmark,
            // because askMoveToSyncAutoBookmark clears it before showing the dialog.
            askMoveToSyncAutoBookmark();
            // めくれる方向をページ移動アイコンで示す
            gestureHandler.openViewInfo(contentEventListener, false);
        }
        if (pageStateListener != null) {
            pageStateListener.onNavigate();
        }
        // ナビからの移動が終わったことを伝える(ナビはボタンの状態を更新してリスナを外す)
        if (naviMoveCompleteListener != null) {
            // The value sent is the engine's cell number, not a percentage.
            naviMoveCompleteListener.onProgress(getCurrentRate());
        }
    }

    // ---------------------------------------------------------------- 入力

    public void prepareTouch() {
        // Touch preparation only moves focus to the drawing surface.
        requestViewFocus();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * タッチを選択処理、拡大、タップ・フリックへ振り分ける。
     */
    public void dispatchTouch(MotionEvent event) {
        // Events arriving while touch is disabled or the book is closed are dropped completely,
        // even by the pinch detector.
        if (!touchEnabled || !bookOpened) {
            return;
        }
        // While a selection is being made, the controller consumes the event, and neither zoom nor
        // gestures see it.
        if (selectionController.handleTouch(event)) {
            return;
        }
        // The pinch detector sees every remaining event so that it can recognise a pinch. While a
        // pinch is in progress, gestures are withheld so that two-finger moves do not turn pages.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureHandler.handleTouchEvent(event);
        }
    }

    public void onTouch(MotionEvent event) {
        dispatchTouch(event);
    }

    /**
     * タップ位置のマーカー・リンクを実行する。それ以外(falseを返す)はGestureHandler2が
     * 左右端でページめくり、中央でメニューを表示する。
     */
    private boolean onTap(MotionEvent e) {
        // Order of priority: a mark under the finger, then a link, and otherwise false so that
        // GestureHandler2 handles the tap zone.
        Point point = new Point((int) e.getX(), (int) e.getY());
        XmdfMarkInfo mark = uiBase.getMarkInfoByXYPos(point.x, point.y);
        // A mark under the tap opens its menu and stops there. If charSelectLayout is null the tap
        // falls through to the link check.
        if (mark != null && charSelectLayout != null) {
            charSelectLayout.setMarkInfo(mark);
            charSelectLayout.showDefaultMenu();
            return true;
        }
        PointerController pointer = uiBase.getPointerController();
        // Links are checked only when enabled and when the engine has a pointer controller. Only
        // effect events fire, and the info from releasePointer goes to openLink.
        if (pageLinkEnabled && pointer != null) {
            long eventKind = pointer.getPointerStatus(point).getEventKind();
            if (EventExecInfo.isEffectEvent(eventKind)) {
                openLink(uiBase.releasePointer(point));
                return true;
            }
        }
        return false;
    }

    /**
     * エンジンが返したリンク(URL・ストア・電話・メール)をアクティビティへ渡す。
     */
    private void openLink(EventExecInfo info) {
        // A null result or a missing activity drops the link silently.
        if (info == null || contentEventListener == null) {
            return;
        }
        String uri = info.getContentsString();
        // ViewerUtils classifies the string. Series links go out as an intent without the
        // activity, and unrecognised kinds are ignored.
        switch (ViewerUtils.getLinkStatus(uri)) {
        case ViewerUtils.LINK_HTTP:
            contentEventListener.startWebBrowser(uri);
            break;
        case ViewerUtils.LINK_STORE:
            contentEventListener.startStoreApp(uri);
            break;
        case ViewerUtils.LINK_TEL:
            contentEventListener.startTel(uri);
            break;
        case ViewerUtils.LINK_MAILTO:
            contentEventListener.startMailTo(uri);
            break;
        case ViewerUtils.LINK_SERIES:
            EBookUtil.sendSearchSeriesIntent(getContext(), uri);
            break;
        default:
            break;
        }
    }

    /**
     * Order: back key while a palette is open, then GestureHandler2's own keys, then non-down
     * actions to the selection controller, then the navigation keys on key-down.
     */
    public boolean onKeyEvent(KeyEvent event) {
        // マーカーのカラーパレットを出している間は、戻るキーで閉じる
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && selectPaletteListener != null) {
            // Both down and up are consumed, so the back key never reaches later handlers. The
            // palette closes only on up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clearPalette();
            }
            return true;
        }
        // 音量キーでのページめくり(設定ON時)
        if (gestureHandler.onKeyEvent(event)) {
            return true;
        }
        // Key-up and any other non-down action go to the selection controller, whose result
        // decides consumption.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return selectionController.onKeyUp(event);
        }
        switch (event.getKeyCode()) {
        // In vertical (right-to-left) books, LEFT moves forward and RIGHT moves back. Horizontal
        // books are the reverse. Down, page down and space always go forward, and up and page up
        // always go back.
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return turnPage(verticalDirection);
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return turnPage(!verticalDirection);
        case KeyEvent.KEYCODE_PAGE_DOWN:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_SPACE:
            return turnPage(true);
        case KeyEvent.KEYCODE_PAGE_UP:
        case KeyEvent.KEYCODE_DPAD_UP:
            return turnPage(false);
        default:
            // Any other key-down also goes to the selection controller's onKeyUp.
            return selectionController.onKeyUp(event);
        }
    }

    public boolean onViewKeyEvent(KeyEvent event) {
        return onKeyEvent(event);
    }

    public void requestViewFocus() {
        drawView.requestFocus();
    }

    public boolean isMenuShown() {
        // Reports false when no MenuManager instance exists yet.
        return MenuManager.getInstance() != null && MenuManager.getInstance().isDolyVisible();
    }

    public void resetOperation() {
        // Cancels the selection in the controller and hides the selection menu, but leaves the
        // engine's select mode alone, unlike clearSelection.
        selectionController.onCancelRequest();
        clearHandles();
    }

    public void onTransitionStart() {
        // A transition starting elsewhere stops any page overlay still running here.
        cancelPageAnimation();
    }

    public void clearInsetsListener() {
        setOnApplyWindowInsetsListener(null);
    }

    public boolean isSystemAreaVisible() {
        return MenuManager.getInstance() != null && MenuManager.getInstance().isDolyVisible();
    }

    public boolean isLandscapeLocked() {
        // Any non-zero rotation setting counts as locked.
        return ViewerDatabase.getInstance().getRotationState() != 0;
    }

    // ---------------------------------------------------------------- ページめくり

    /**
     * 1ページめくる。めくる前のページ画像を重ねてスライドさせる。
     */
    private boolean turnPage(boolean forward) {
        // Key and menu turns always animate. onPageTurned uses the two-argument form to skip the
        // overlay.
        return turnPage(forward, true);
    }

    /**
     * withEffectがfalseなら効果なしでめくる(ページめくり効果を描き終えた後)。
     */
    private boolean turnPage(boolean forward, boolean withEffect) {
        // Nothing happens and false is returned while the book is closed.
        if (!bookOpened) {
            return false;
        }
        // The engine has no page in this direction. A ViewerWebView neighbour takes the turn if
        // there is one, otherwise the turn fails.
        if (forward ? !uiBase.isEnableTurnNextPage() : !uiBase.isEnableTurnPrevPage()) {
            // ViewerWebViewのViewなら、端から隣のViewへ移る
            if (viewMoveListener != null && (forward ? viewMoveListener.hasNextView() : viewMoveListener.hasPrevView())) {
                if (forward) {
                    viewMoveListener.moveForward();
                } else {
                    viewMoveListener.movePrevious();
                }
                return true;
            }
            // Going forward at the very end of the book with an activity shows the end-of-content
            // screen and still returns false. Going back at the start just returns false.
            if (forward && uiBase.isBookEnd() && contentEventListener != null) {
                contentEventListener.showContentEnd(naviMoveCompleteListener);
            }
            return false;
        }
        // The page is captured before the engine moves, so the overlay can show the old page
        // sliding away over the new one.
        Bitmap before = drawView.getCapture();
        if (forward) {
            uiBase.getKeyController().pressPageDownKey(false, false);
        } else {
            uiBase.getKeyController().pressPageUpKey(false, false);
        }
        // false when the page-turn renderer has already animated the turn, so the overlay is not
        // shown twice.
        if (withEffect) {
            startEffectTransition(before);
        }
        return true;
    }

    private void startEffectTransition(Bitmap before) {
        // Without a capture or an overlay the page changes without animation.
        if (before == null || pageEffect == null) {
            return;
        }
        // Clearing first drops any overlay left from an earlier run. startEffect and endEffect
        // around the animation are what isEffectRunning, isBusy and canClose report.
        pageEffect.clearOverlay();
        pageEffect.showBitmap(before);
        EffectSupport.startEffect();
        pageEffect.startOverlay(new EffectListener() {
            @Override
            public void onEffectStart() {
            }

            @Override
            public void onEffectEnd(int command) {
                // The overlay is removed and the effect state ends together, so isBusy turns false
                // when the animation finishes.
                pageEffect.clearOverlay();
                EffectSupport.endEffect();
            }
        });
    }

    /**
     * 最後のページへ効果付きで移る(ViewerWebView.jumpToPreviousPositionが最後の巻へ移るのと同じ)。
     */
    public void startEffectTransition() {
        // Same capture, move, animate order as turnPage, using the engine's jumpToEnd.
        Bitmap before = drawView.getCapture();
        uiBase.getPageController().jumpToEnd();
        startEffectTransition(before);
    }

    /**
     * 先頭ページへ効果付きで移る(ViewerWebView.jumpToFirstPositionと同じ)。
     */
    public void showWithEffect() {
        // Same capture, move, animate order, jumping to the top of the book.
        Bitmap before = drawView.getCapture();
        uiBase.jumpToTop();
        startEffectTransition(before);
    }

    public void gotoPageWithEffect(int rate) {
        // rate is passed to jumpByCell, so here it is a cell index, unlike onSeekPage, which uses
        // jumpByRate.
        Bitmap before = drawView.getCapture();
        uiBase.getPageController().jumpByCell(rate);
        startEffectTransition(before);
    }

    public void cancelPageAnimation() {
        // Does nothing unless an effect is active, so repeated calls are harmless.
        if (pageEffect != null && EffectSupport.isEffectActive()) {
            pageEffect.clearOverlay();
            EffectSupport.endEffect();
        }
    }

    public boolean isEffectRunning() {
        return EffectSupport.isEffectActive();
    }

    public boolean isInitialState() {
        return !bookOpened;
    }

    public boolean isPageAvailable(int position) {
        // Valid positions run from 0 to getMaxPage inclusive. A book of 120 cells accepts 0 to
        // 119, and a closed book accepts none.
        return bookOpened && position >= 0 && position <= getMaxPage();
    }

    public boolean isNaviEnabled() {
        // True when the engine can move in at least one direction.
        return bookOpened && (uiBase.isEnableTurnNextPage() || uiBase.isEnableTurnPrevPage());
    }

    public boolean isPageTurnable() {
        return isNaviEnabled();
    }

    public boolean isEnableVerticalFlip() {
        // Vertical flicks apply when the engine allows moving up or down.
        return uiBase.getEnableMoveUp() || uiBase.getEnableMoveDown();
    }

    public void setPendingTurn(boolean pending, int index) {
        // Both values are stored together. clearPendingTurn resets them to false and -1.
        pendingTurn = pending;
        pendingTurnIndex = index;
    }

    public void clearPendingTurn() {
        setPendingTurn(false, -1);
    }

    public void setPendingPosition(int position) {
        pendingPosition = position;
    }

    public void setScrapMode(int scrapStatus) {
        // The int overload only stores the status. The boolean overload below hides the selection
        // menu.
        scrapMode = scrapStatus;
    }

    /**
     * メニューを閉じたときに呼ばれる。閉じたら文字選択の表示を消す。
     */
    public void setScrapMode(boolean scrapMode) {
        if (scrapMode) {
            clearHandles();
        }
    }

    public void applyPageState(boolean enabled, int value) {
        // Only the enabled flag is applied, to the same touch switch as setTouchEnabled.
        touchEnabled = enabled;
    }

    public void resetViewState() {
        // Clears any selection, then returns to 100 %. With a null focus setZoom zooms around the
        // view centre.
        clearSelection();
        setZoom(ZOOM_RATE_MIN, null);
    }

    public void setPageLinkEnabled(boolean enable) {
        pageLinkEnabled = enable;
    }

    public void setIsLookahead(boolean isLookaheadMode) {
        lookahead = isLookaheadMode;
    }

    public boolean isViewHidden() {
        return getVisibility() != View.VISIBLE;
    }

    public boolean handleViewportEvent(int state) {
        return false;
    }

    // ---------------------------------------------------------------- 位置・しおり

    private static BookMark toBookMark(BookmarkData data) {
        // null in gives null out, which makes open start at the engine's default position and
        // jumpToMark do nothing.
        if (data == null) {
            return null;
        }
        BookMark mark = new BookMark();
        // 保存時はstartPageにフロー番号、colorに開始オフセットを入れている
        mark.setFlowID(data.getStartPage());
        mark.setOffset(data.getColor());
        return mark;
    }

    /**
     * 現在表示位置のしおり。位置(フロー番号・オフセット)は呼び出し側がgetStartEndBookmarkで補う。
     */
    public BookmarkData getCurrentBookmark() {
        // The location is the path and the text is the progress label. Cell 30 with a maximum of
        // 119 gives 30*100/119 = 25, so "25%".
        if (!bookOpened) {
            return null;
        }
        BookmarkData data = new BookmarkData();
        data.setLocation(contentPath);
        data.setText(formatProgressPercent(getCurrentRate()));
        return data;
    }

    public BookmarkData getBookMarkInfo() {
        return getCurrentBookmark();
    }

    public BookmarkData getBookMarkInfoCurPage() {
        return getCurrentBookmark();
    }

    public BookmarkData getCurrentBookmarkInfo() {
        return getCurrentBookmark();
    }

    public ViewerWebView.NamedValue getViewBookMarkDataCurPage() {
        // Pairs the path with the current cell number, which is 0 while closed.
        return new ViewerWebView.NamedValue(contentPath, getCurrentRate());
    }

    public BookMark getBookMark() {
        return uiBase.getBookMark();
    }

    public BookMark[] getStartEndBookmark() {
        // Never null: when the engine has no page range, an array of two nulls is returned.
        BookMark[] marks = uiBase.getBookMarkTopEnd();
        return marks != null ? marks : new BookMark[2];
    }

    public void jumpToBookMark2() {
        // Jumps only when the activity holds a synced auto bookmark. Without an activity or a
        // bookmark nothing happens.
        BookmarkProperty autoBookmark = contentEventListener != null
                ? contentEventListener.getSyncAutoBookmark() : null;
        if (autoBookmark != null) {
            contentEventListener.jumpSyncAutoBookmark(autoBookmark);
        }
    }

    /**
     * しおり・マーカー位置へ移動する。
     */
    public void jumpToMark(BookmarkData mark) {
        BookMark bookMark = toBookMark(mark);
        // Ignored for a null bookmark or a closed book. Otherwise the page is captured, the engine
        // jumps, and the overlay animates.
        if (bookMark != null && bookOpened) {
            Bitmap before = drawView.getCapture();
            uiBase.jumpToBookMark(bookMark);
            startEffectTransition(before);
        }
    }

    public boolean jumpHistory(BookmarkData history) {
        // Reports false without moving when closed or when there is no entry. Otherwise it reports
        // true even though jumpToMark checks nothing more.
        if (!bookOpened || history == null) {
            return false;
        }
        jumpToMark(history);
        return true;
    }

    public void openBookmarkAndJump(BookmarkData info) {
        // 戻るキーで戻れるよう、ジャンプ前の位置を履歴に残す(toBookMarkと同じ詰め方)
        if (bookOpened) {
            // Only an open book records history. The jump below then does nothing if the book is
            // closed.
            HistoryManager.getInstance().add(getShownPosition());
        }
        jumpToMark(info);
    }

    /** 表示位置(toBookMarkと同じ詰め方: startPageにフロー番号、colorに開始オフセット)。 */
    private BookmarkData getShownPosition() {
        // Reads the engine's current bookmark, so the book must be open. The flow ID and offset
        // are cast to int when stored.
        BookMark here = uiBase.getBookMark();
        BookmarkData data = new BookmarkData();
        data.setStartPage((int) here.getFlowID());
        data.setColor((int) here.getOffset());
        return data;
    }

    /**
     * 本棚から同期した自動しおりがあれば、そこへ移動するかを尋ねる(チェックすると以後尋ねない)。
     */
    private void askMoveToSyncAutoBookmark() {
        // Callers only reach this when contentEventListener is non-null. Nothing happens without a
        // synced bookmark, or when the user has turned the question off.
        BookmarkProperty other = contentEventListener.getSyncAutoBookmark();
        if (other == null || !contentEventListener.isShowMoveAutoBookmarkDialog()) {
            return;
        }
        // Cleared before the dialog shows, so the next displayed page does not ask again about the
        // same bookmark.
        contentEventListener.clearSyncAutoBookmark();
        contentEventListener.showMoveAutoBookmarkDialog(BookmarkManager.toProperty(getShownPosition()), other,
                new MoveAutoBookmarkDialog.MoveListener() {
                    @Override
                    public void onMove(boolean isChecked, BookmarkProperty otherBookmark) {
                        // Moving first does everything staying does, closing the dialog and
                        // recording the checkbox, and then jumps.
                        onStay(isChecked);
                        contentEventListener.jumpSyncAutoBookmark(otherBookmark);
                    }

                    @Override
                    public void onStay(boolean isChecked) {
                        contentEventListener.removeMoveAutoBookmarkDialog();
                        // A checked box means the dialog is never shown again.
                        contentEventListener.setIsShowMoveAutoBookmarkDialog(!isChecked);
                    }
                });
    }

    public void showBookMarkWithEffect(BookmarkData mark) {
        jumpToMark(mark);
    }

    public void onSeekPage(int rate) {
        // rate is passed to jumpByRate, without a transition or a capture.
        uiBase.getPageController().jumpByRate(rate);
    }

    public void onPreparePage(int page) {
        onSeekPage(page);
    }

    public void prepareJump() {
        // Pauses the engine before a jump. completeJump resumes it through onResume, which reports
        // any failure to onError.
        uiBase.pauseBookView();
    }

    public void completeJump() {
        onResume();
    }

    /**
     * しおりが表示中のページ(先頭から末尾まで)にあるか。
     */
    public boolean hasBookmark(BookmarkData bookmark) {
        // True only when the mark is in the same flow as the page top and its offset lies between
        // the top and end offsets, inclusive. With a top of (flow 3, offset 100) and an end offset
        // of 450, (3, 200) matches, while (3, 451) and (4, 200) do not.
        BookMark mark = toBookMark(bookmark);
        BookMark[] topEnd = bookOpened ? getStartEndBookmark() : null;
        return mark != null && topEnd != null && topEnd[0] != null && mark.getFlowID() == topEnd[0].getFlowID()
                && topEnd[0].getOffset() <= mark.getOffset() && mark.getOffset() <= topEnd[1].getOffset();
    }

    public boolean addBookmark(BookmarkProperty bookmark) {
        // Nothing is saved here. It only reports whether a bookmark was given and the book is
        // open.
        return bookmark != null && bookOpened;
    }

    public void setBookMarkManagerListener(BookmarkManagerListener listener) {
        bookmarkManagerListener = listener;
    }

    public void showBookMarkIcon() {
        // アクティビティから呼ばれる側(ViewerWebViewと同じ向き)。描き直してしおりの状態を出す
        invalidate();
    }

    public boolean isBookmarkShown() {
        // The icon counts as shown whenever a bookmark manager listener is set.
        return bookmarkManagerListener != null;
    }

    public int getBookMarkLayoutIndex(BookmarkData bookInfo) {
        return bookInfo != null ? bookInfo.getStartPage() : 0;
    }

    public int getCurrentRate() {
        // The engine's current cell number, or 0 while closed.
        return bookOpened ? uiBase.getCurrentCellNumber() : 0;
    }

    public int[] getCurrentTopEndRate() {
        // One cell is shown at a time, so the top and end values are the same.
        int rate = getCurrentRate();
        return new int[] {rate, rate};
    }

    public int getMaxPage() {
        // The last cell index, one less than the count. It is 0 while closed, and a book of one
        // cell also gives 0.
        return bookOpened ? uiBase.getAllCellCount() - 1 : 0;
    }

    public int getPageCntInCurDisplay() {
        // A spread shows two pages and anything else shows one.
        return isSpreadPageState() ? 2 : 1;
    }

    public String getPageLabel(int rate) {
        return String.valueOf(rate) + "%";
    }

    public String formatProgressPercent(int page) {
        // Integer percentage of the last cell index: cell 119 of 119 gives "100%". A maximum of 0
        // or less gives "0%" instead of dividing by zero.
        return getPageLabel(getMaxPage() > 0 ? page * 100 / getMaxPage() : 0);
    }

    public int getChapterIndex() {
        return chapterIndexOneTime;
    }

    public void setChapterIndexOneTime(int index) {
        chapterIndexOneTime = index;
    }

    public int getBindind() {
        // Binding direction from the engine, or 0 while closed.
        return bookOpened ? uiBase.getContentsBind(0) : 0;
    }

    public int getWeight() {
        return 1;
    }

    public byte getContentsType() {
        return uiBase.getContentsType();
    }

    public boolean isFixedLayout() {
        // Comic content counts as fixed layout.
        return isComicContents();
    }

    public boolean isComicContents() {
        return uiBase.getContentsType() == XmdfUIBase.CONTENTS_TYPE_COMIC;
    }

    public boolean isComicOnly() {
        return bookOpened && uiBase.isComicOnly();
    }

    public boolean isBigImage() {
        return uiBase.getContentsType() == XmdfUIBase.CONTENTS_TYPE_BIGIMAGE;
    }

    public boolean isBigImageVertical() {
        return isBigImage() && isEnableVerticalFlip();
    }

    public ArrayList<String> getTableList() {
        // The only table is the book itself. The list is empty before open has set a path.
        ArrayList<String> list = new ArrayList<String>();
        if (contentPath != null) {
            list.add(contentPath);
        }
        return list;
    }

    public void setNaviMoveCompleteListener(ProgressListener listener) {
        naviMoveCompleteListener = listener;
    }

    public ProgressListener getNaviMoveCompleteListener() {
        return naviMoveCompleteListener;
    }

    public void refreshCompleteListener() {
        // Restarts the navigation listener's progress so that the next displayed page completes
        // it.
        if (naviMoveCompleteListener != null) {
            naviMoveCompleteListener.onStart();
        }
    }

    public void setPageStateListener(NavigateListener listener) {
        pageStateListener = listener;
    }

    public void setSettingChangeListener(ViewAttachCallback listener) {
        settingChangeListener = listener;
    }

    public void setDaoListener(IndexProvider listener) {
        daoListener = listener;
    }

    public void setContentEventListener(ViewerActivityControl listener) {
        // Needs initView first, because mediaManager and uiBase are used. The backlight listener
        // is only installed when the context is an Activity, since it adjusts that window.
        contentEventListener = listener;
        mediaManager.setContentEventListener(listener);
        // 書籍からのバックライト点滅要求は、表示中のウィンドウの輝度で行う
        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            uiBase.setBackLightListener(new BackLightListenerImpl(window, window.getAttributes(),
                    new Handler(Looper.getMainLooper()), xmdfExceptionListener, listener));
        }
    }

    public void setMenuState(MenuState state) {
        menuState = state;
    }

    public void fillMenuState(MenuState state) {
        setMenuState(state);
        // A book offers search, bookmarks, volume-key turns, brightness, the orientation item (isLandscapeLocked), the
        // rotation pair and its scrap menu; the controller then clears what the device or the window does not allow.
        // It has no thumbnail or contents table (0, 1) and is no HorizonFitControl or CallButtonState (21, 23).
        for (int id : new int[] {2, 4, 12, 20, 22, 24, 25, 28, 29}) {
            state.setSelectedIfUnset(id, true);
        }
    }

    public void setKeywords(String message, String url) {
        shareMessage = message;
        shareUrl = url;
    }

    public View getActiveView() {
        // In standalone use this view is both the active view and the display view.
        return this;
    }

    public View getDisplayView() {
        return this;
    }

    public Rect getViewRect() {
        // null when no part of the view is visible on screen.
        Rect rect = new Rect();
        return getGlobalVisibleRect(rect) ? rect : null;
    }

    public Bitmap getEffectBitmap() {
        // A new capture of the current page on every call.
        return drawView.getCapture();
    }

    public Bitmap loadBitmap(String filePath, int width, int height, int scale) {
        return loadThumbnail(filePath, width, height, scale);
    }

    public Bitmap loadThumbnail(String path, int width, int height, int size) {
        // The thumbnail is always the page shown now, whatever path is given. With a non-positive
        // width or height the capture, or null, comes back at its own size.
        Bitmap page = drawView.getCapture();
        if (page == null || width <= 0 || height <= 0) {
            return page;
        }
        return Bitmap.createScaledBitmap(page, width, height, true);
    }

    // ---------------------------------------------------------------- 拡大・ルーペ

    private void setZoom(int rate, PointF focus) {
        // The rate is clamped to 100 through ZOOM_RATE_MAX, so 80 becomes 100. An unchanged rate,
        // or a closed book, does nothing. With no focus the zoom centres on the view, which is
        // (540, 960) for a 1080x1920 view.
        int newRate = Math.max(ZOOM_RATE_MIN, Math.min(ZOOM_RATE_MAX, rate));
        if (newRate == zoomRate || !bookOpened) {
            return;
        }
        zoomRate = newRate;
        uiBase.setZoomRate(zoomRate, focus != null ? focus : new PointF(getWidth() / 2f, getHeight() / 2f), false);
    }

    public void startHiresoDecode(long pos) {
        try {
            // The long position is cast to int. Failures go to onError.
            uiBase.decodeHiResoImage(true, (int) pos);
        } catch (Exception e) {
            onError(e);
        }
    }

    public void stopHiresoDecode() {
        try {
            // Failures go to onError instead of the caller.
            uiBase.stopDecodeHiresoImage();
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * ルーペの元画像は表示中のページ。
     */
    public LoupeView.LoupeListener createLoupeListener(final BitmapCallback listener) {
        return new LoupeView.LoupeListener() {
            @Override
            public void onError(Exception ex) {
                XmdfBookView.this.onError(ex);
            }

            @Override
            public boolean isLoupeEnabled() {
                // The loupe is usable whenever a book is open.
                return bookOpened;
            }

            @Override
            public boolean isAutoMove() {
                // The loupe follows the finger while a selection is being made.
                return selectionController.isSelecting();
            }

            @Override
            public Bitmap getSourceBitmap() {
                // The loupe magnifies the drawn surface bitmap itself, not a separate rendering.
                return drawView.getBitmap();
            }
        };
    }

    // ---------------------------------------------------------------- 文字選択・マーカー

    /**
     * 長押し(ジェスチャのdown)の位置から文字選択を始める。以降のタッチはSelectionControllerが処理する。
     */
    private void startCharSelect(MotionEvent down) {
        // Called from a long press. It does nothing while closed.
        if (!bookOpened) {
            return;
        }
        if (contentEventListener != null) {
            contentEventListener.setupAnyCharSelect();
        }
        // Switches the controller into start mode and hands it the press event, so the selection
        // starts at that point. After that dispatchTouch sends every touch to the controller
        // first.
        selectionController.setModeStart();
        selectionController.handleTouch(down);
        charSelectLayout.setDirection(verticalDirection);
    }

    /**
     * 選択中の文字列。エンジンが選択終了時に返した文字選択イベントから取る。
     */
    public String getSelectedText() {
        EventExecInfo selection = selectionController.getSelection();
        // null while nothing is selected.
        return selection != null ? selection.getContentsString() : null;
    }

    /**
     * 選択範囲の始点にあるマーク。
     */
    private XmdfMarkInfo getSelectedMark() {
        Rect start = selectionController.getStartRect();
        // The mark at the centre of the selection's start rectangle, or null when there is no
        // start rectangle or no mark there.
        return start != null ? uiBase.getMarkInfoByXYPos(start.centerX(), start.centerY()) : null;
    }

    private void clearHandles() {
        // Hides the selection menu. Safe before initView because of the null check.
        if (charSelectLayout != null) {
            charSelectLayout.hideMenuView();
        }
    }

    @Override
    public void onSelectionActive(boolean disambiguationShown) {
        // Records whether the disambiguation palette is shown, for isPaletteShown.
        paletteShown = disambiguationShown;
    }

    @Override
    public void onSelectionReset() {
        clearHandles();
    }

    @Override
    public void onSelectionClear() {
        // The engine leaves select mode when the controller clears the selection.
        uiBase.clearSelectMode();
    }

    @Override
    public void onMarkCreated(XmdfMarkInfo markInfo, String selectionText, int markId) {
        // マーカーとして保存する(削除時のMarkerColorManager.deleteMarkerと同じ変換)
        BookmarkData data = toMarkerData(markInfo);
        // The raw mark colour that toMarkerData put into charOffset is replaced by its palette
        // index.
        data.setCharOffset(ColorPalette.indexOfColor(data.getCharOffset()));
        data.setLabel(selectionText);
        BookmarkProperty marker = BookmarkManager.toProperty(data);
        // The marker keeps markId as its process count.
        marker.setProcessCount(markId);
        BookPropertyUtil.insertMarker(marker);
        // Redrawn so that the new mark appears at once.
        uiBase.redraw();
    }

    /**
     * マーカーのしおりデータ。BookmarkManager.toPropertyの引数の並びで詰める
     * (flowId:種別、startPage:フロー、color:開始、displayType:終了、charOffset:色)。
     */
    private static BookmarkData toMarkerData(XmdfMarkInfo markInfo) {
        BookmarkData data = new BookmarkData();
        // A flowId of 1 marks the record as a marker.
        data.setFlowId(1);
        data.setStartPage(markInfo.getFlowKey());
        data.setColor(markInfo.getStartOffset());
        data.setDisplayType(markInfo.getEndOffset());
        data.setCharOffset(markInfo.getMarkColor());
        return data;
    }

    @Override
    public void endAnyCharSelect() {
        if (contentEventListener != null) {
            contentEventListener.endAnyCharSelect();
        }
    }

    @Override
    public int getNextProcessCount() {
        // -1 when no activity is set.
        return contentEventListener != null ? contentEventListener.getNextProcessCount() : -1;
    }

    @Override
    public void onSelectionEnded() {
        // Hides the menu and returns the controller to idle, but leaves the engine's select mode
        // alone.
        clearHandles();
        selectionController.setIdle();
    }

    /**
     * 選択範囲が決まったら(visible)、選択ハンドルと選択メニュー(コピー・辞書・Web検索・共有・マーク)を出す。
     */
    @Override
    public void setVisiblePalette(boolean visible) {
        // Hiding only records the state. Handles and the menu appear only when visible is true,
        // text exists and the controller has rectangles, and then the start and end rectangles
        // position them.
        paletteShown = visible;
        selectionController.setPaletteVisible(visible);
        String text = getSelectedText();
        if (visible && text != null && selectionController.hasSelectionRects()) {
            Rect start = selectionController.getStartRect();
            Rect end = selectionController.getEndRect();
            charSelectLayout.setMarkInfo(null);
            charSelectLayout.setSearchString(text);
            // 1:始点 2:終点
            charSelectLayout.showHandle(start, false, 1);
            charSelectLayout.showHandle(end, false, 2);
            charSelectLayout.setSelection(start, end, SelectionController.MODE_SELECTING, enableCopyCharNum,
                    text, shareUrl);
        }
    }

    @Override
    public boolean canShowShortcuts() {
        return bookOpened;
    }

    @Override
    public boolean isMarkable() {
        // True when a mark lies under the start of the selection.
        return getSelectedMark() != null;
    }

    @Override
    public boolean isMarkSelected() {
        // A colour chosen in the palette counts as a selected mark.
        return markColor != 0;
    }

    @Override
    public void onCharSelectReset() {
        // Both selection handle flags are reset together.
        selectionController.clearStartFlag();
        selectionController.clearEndFlag();
    }

    /**
     * 選択メニューの操作。1:マーク登録 2:マーク削除 3:辞書検索 5:Web検索。
     */
    @Override
    public void performMenuAction(XmdfMarkInfo markInfo, int action) {
        String text = getSelectedText();
        switch (action) {
        case 1:
            // 選択範囲にマークを付ける(タップしたマークはそのまま)。色はパレットで選んだ色
            if (markInfo == null) {
                XmdfMarkInfo info = new XmdfMarkInfo();
                info.setMarkColor(markColor);
                // The engine creates the mark in markColor. The engine's result, the selected text
                // and the next process count go to the controller.
                selectionController.applyMark(uiBase.setUserMark(info), text, getNextProcessCount());
            }
            break;
        case 2:
            // Removes the tapped mark, or otherwise the mark at the selection start. removeMark
            // ignores null.
            removeMark(markInfo != null ? markInfo : getSelectedMark());
            break;
        case 3:
            // Dictionary and Web search need an activity. Web search also needs a selected text.
            if (contentEventListener != null) {
                contentEventListener.startSearchDictionary();
            }
            break;
        case 5:
            if (contentEventListener != null && text != null) {
                contentEventListener.searchBySearchManager(text);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCharSelectEnd() {
        // Ends selection in three places, the engine, the controller and the activity, in that
        // order.
        uiBase.clearSelectMode();
        selectionController.setIdle();
        endAnyCharSelect();
    }

    @Override
    public void onChangeMarkColor() {
        // マーク色変更: マーカーのカラーパレットを出す
        if (contentEventListener != null) {
            // The palette opens first. The listener's current colour is then applied to new marks.
            contentEventListener.startMaker();
        }
        if (markerEventListener != null) {
            setMarkColor(markerEventListener.getColor());
        }
    }

    @Override
    public void onSearchText(String text) {
        // The keyword is stored, the activity opens its body search UI, and the first search runs
        // forward from the current page.
        searchKeyword = text;
        if (contentEventListener != null) {
            contentEventListener.startSearchBody();
        }
        searchNext(text, true);
    }

    @Override
    public void onChangePoint(int siteId) {
        // siteId starts selection from the keyboard.
        selectionController.startSelectByKey(siteId);
    }

    @Override
    public void onError(Exception e) {
        // Errors go to the activity when one is set, otherwise to the log.
        if (contentEventListener != null) {
            contentEventListener.onViewerException(e);
        } else {
            AppLogger.logError("XmdfBookView:" + e);
        }
    }

    @Override
    public void setMarkerEventListener(MarkerEventListener listener) {
        markerEventListener = listener;
    }

    @Override
    public void clearMarks() {
        // Clears every mark in the engine only. Unlike removeMark it does not notify
        // markerEventListener.
        uiBase.markAllClear();
        uiBase.redraw();
    }

    @Override
    public boolean removeMark(XmdfMarkInfo markInfo) {
        // null is refused with false and nothing changes.
        if (markInfo == null) {
            return false;
        }
        // The engine is cleared and redrawn first. The stored marker is then deleted through the
        // listener with the current time and the next process count. Listener failures go to
        // onError, and the result is still true.
        uiBase.markClear(markInfo);
        uiBase.redraw();
        if (markerEventListener != null) {
            try {
                markerEventListener.deleteMarker(toMarkerData(markInfo), EBookUtil.formatDateJst(new java.util.Date(),
                        EBookUtil.DATE_TIME_SLASH_FORMAT), getNextProcessCount());
            } catch (Exception e) {
                onError(e);
            }
        }
        return true;
    }

    @Override
    public boolean hasMarks() {
        // The engine's mark colour is non-zero for an open book that has marks.
        return bookOpened && uiBase.getMarkColor() != 0;
    }

    @Override
    public boolean isEditing() {
        // isEditing is about an active selection in the controller. isSelecting is about the
        // engine's book select mode.
        return selectionController.isSelecting();
    }

    @Override
    public boolean isSelecting() {
        return selectionController.isBookSelectMode();
    }

    @Override
    public void setMarkColor(int color) {
        // The colour is kept here for new marks and also sent to the engine.
        markColor = color;
        uiBase.setMarkColor(color);
    }

    @Override
    public boolean isMarkVisible() {
        return bookOpened;
    }

    @Override
    public void clearPalette() {
        // The field is cleared before hidePalette, so the back-key check stops consuming back at
        // once. The selection is only cleared when a palette was registered.
        setVisiblePalette(false);
        // マーカーのカラーパレットを閉じ、パレットを出した選択を終える
        PaletteView palette = selectPaletteListener;
        selectPaletteListener = null;
        if (palette != null) {
            palette.hidePalette();
            clearSelection();
        }
    }

    @Override
    public boolean isPaletteShown() {
        return paletteShown;
    }

    @Override
    public void setPaletShowNowListener(boolean show) {
        paletteShown = show;
    }

    @Override
    public void setISelectPaletteListener(PaletteView listener) {
        selectPaletteListener = listener;
    }

    public boolean isSelectionEnabled() {
        // 0 disables selection. Any other value allows it.
        return enableCopyCharNum != 0;
    }

    public boolean isSelectionActive() {
        return selectionController.isSelecting();
    }

    public void clearSelection() {
        // Idle first, then the engine's select mode is left, then the menu is hidden.
        selectionController.setIdle();
        uiBase.clearSelectMode();
        clearHandles();
    }

    public void setEnableCopyCharNum(int charNum) {
        enableCopyCharNum = charNum;
    }

    public int getCopyValue(boolean countChars, ValueInfo valueInfo) {
        String text = getSelectedText();
        // Counts chars or bytes of the selection, 0 when nothing is selected. getBytes uses the
        // platform charset, UTF-8 on Android, so "本" counts 1 char but 3 bytes.
        return text == null ? 0 : (countChars ? text.length() : text.getBytes().length);
    }

    // ---------------------------------------------------------------- 本文検索・辞書

    /**
     * 本文を検索し、見つかった位置へ移動する。終わったら検索パレットを入力待ちに戻す。
     */
    public boolean searchNext(String keyword, boolean forward) {
        // Returns false without searching while closed or when the keyword is null or empty.
        if (!bookOpened || keyword == null || keyword.length() == 0) {
            return false;
        }
        searchKeyword = keyword;
        // The start position is recorded only at the first search. Later next and previous
        // searches keep it until startSearchFromBookmark sets it back to null.
        if (searchStart == null) {
            searchStart = getShownPosition();
        }
        // Body search mode is entered before each search, and the engine moves to the next or
        // previous hit.
        uiBase.startSearchBody();
        boolean found = uiBase.searchBodyNextPrev(keyword, forward, false, 0);
        // The palette is reset even when nothing is found. Without a MenuManager the return button
        // is left as it is.
        if (MenuManager.getInstance() != null) {
            MenuManager.getInstance().resetSearchPalet();
            // 検索で始めたページから動いていれば、開始位置へ戻るボタンを有効にする
            MenuManager.getInstance().setSearchReturnPosEnabled(!hasBookmark(searchStart));
        }
        return found;
    }

    /**
     * searchTextWithFlag and the entry points below all funnel into searchNext with the keyword
     * and the direction.
     */
    public boolean searchTextWithFlag(String keyword, boolean forward) {
        return searchNext(keyword, forward);
    }

    public boolean searchWithOptions(String keyword, boolean forward, boolean fromCurrent) {
        return searchNext(keyword, forward);
    }

    public boolean startSearch(String keyword, boolean forward) {
        return searchNext(keyword, forward);
    }

    public boolean searchBook(String keyword) {
        return searchNext(keyword, true);
    }

    public boolean searchTextInBook(String keyword) {
        return searchNext(keyword, false);
    }

    public boolean openPath(String keyword, boolean forward) {
        return searchNext(keyword, forward);
    }

    public boolean restartSearch(int viewId) {
        // Repeats the last keyword forward. With no keyword it returns false.
        return searchNext(searchKeyword, true);
    }

    public void startSearchFromBookmark() {
        searchNext(searchKeyword, true);
        // 検索パレットの検索はここで終わる。次の検索は、その時のページから始まる
        searchStart = null;
    }

    public boolean isSearchPending(int viewId) {
        // Both methods report the engine's searching state, one directly and one inverted.
        return uiBase.isSearching();
    }

    public boolean isNotSearching() {
        return !uiBase.isSearching();
    }

    public void clearSearchStatus() {
        // The engine's search state and the stored keyword are cleared together, so restartSearch
        // then returns false.
        uiBase.clearSearchBody();
        searchKeyword = null;
    }

    @Override
    public void setDictSearchListener(ItemViewContract.OnRequestSearchListener listener) {
        dictSearchListener = listener;
    }

    // ---------------------------------------------------------------- スクラップ

    private String getContentsId() {
        // The contents ID comes from the shared ContentsManager and keys every scrap call below.
        return ContentsManager.getInstance().getContentsId();
    }

    public void startScrap() {
        scrapping = true;
    }

    /**
     * 検索パレットの開始位置ボタン: 本文検索を始めたページへ戻り、パレットを入力待ちに戻す。
     */
    public void finishScrap() {
        scrapping = false;
        // With no search started, searchStart is null, toBookMark turns it into null, and the jump
        // does nothing. The palette is still reset.
        jumpToMark(searchStart);
        MenuManager.getInstance().resetSearchPalet();
    }

    public void closeScrap() {
        // Leaves scrap mode and hides the scrap UI in one step.
        scrapping = false;
        scrapVisible = false;
    }

    public void setScrapVisible(boolean visible) {
        scrapVisible = visible;
    }

    public boolean isScrapVisible() {
        return scrapVisible;
    }

    public void clearScrap() {
        // clearScrap and resetScrap both reset the engine's scrap module.
        uiBase.resetScrapModuleEngine();
    }

    public void resetScrap() {
        uiBase.resetScrapModuleEngine();
    }

    public void notifyScrapUpdated() {
        uiBase.redraw();
    }

    public boolean isScrapping() {
        return scrapping;
    }

    public boolean isScrapFinished() {
        return !scrapping;
    }

    public boolean isScrapEnabled() {
        return scrapEnabled;
    }

    public void setScrapEnabled(boolean enabled) {
        scrapEnabled = enabled;
    }

    public boolean isScrapBusy() {
        return scrapping;
    }

    public boolean isScrapPage(int page) {
        // The engine's scrapbook flag for the whole book, whatever page is given.
        return uiBase.isScrapBookContent();
    }

    public boolean checkScrap() throws ViewerException {
        // A scrap check passes when no transition or selection is running.
        return canClose();
    }

    public void setScrapActive(boolean active) throws ViewerException {
        scrapping = active;
    }

    public int getScrapStatus(int stat, int checkType) {
        return getStatus(stat, checkType);
    }

    public int getStatus(int viewId, int mode) {
        // The engine's book view status, the same value used in onSizeChanged.
        return uiBase.getBookViewStatus();
    }

    public int getEnableScrapAdd() {
        return enableScrapAdd;
    }

    public void initEnableScrapAddMode(int mode) {
        // Replaces the bit set of allowed add modes with the menu's value.
        enableScrapAdd = mode;
    }

    public void startScrapAddMove() {
        scrapping = true;
    }

    public void cancelAddScrapAsyncTask(boolean cancel) {
        scrapping = false;
    }

    public boolean getScrapOrigContentInfo(ScrapOriginContentsInfo info) {
        return uiBase.getScrapOrigContentInfo(info);
    }

    public boolean addScrapOrigin(ScrapOriginContentsInfo info) {
        // Fills info from the engine and reports whether that worked.
        return getScrapOrigContentInfo(info);
    }

    public boolean hasScrapAt(String scrapName, CheckScrapbookInfo checkInfo) {
        return checkScrapbookAddable(scrapName, checkInfo);
    }

    public boolean checkScrapbookAddable(String scrapbookPath, CheckScrapbookInfo checkInfo) {
        // The path is stored in checkInfo before the engine check reads it.
        checkInfo.setScrapbookPath(scrapbookPath);
        return uiBase.checkScrapBook(checkInfo);
    }

    public int getScrapDisplayOrder(int flowIndex, int offset) {
        return uiBase.getScrapDspOrder(flowIndex, offset);
    }

    /**
     * Builds the page list for a scrap add when the state has none, then lets the engine build the
     * request.
     */
    public AddScrapPageInfo createAddScrapPageInfo(EBookUtil.ScrapPageState state, String dstPath) {
        List<AddScrapPageDetailInfo> pages = state.getScrapPages();
        // no pages chosen: the pages on show; a range (type 3, pages start to end as typed): each of its pages
        if (pages == null) {
            pages = new ArrayList<>();
            // First index 3 marks a range. Its first and last page come from getLastIndex and
            // getCount, and the engine jumps to each page before reading it.
            boolean range = state.getFirstIndex() == 3;
            BookMark back = uiBase.getBookMark();
            // With a last index of 5 and a count of 7, the loop visits pages 5, 6 and 7 at cells
            // 4, 5 and 6, adding three entries. Without a range it runs once, for page 0, and
            // reads the pages on show without moving.
            for (int page = range ? state.getLastIndex() : 0; page <= (range ? state.getCount() : 0); page++) {
                if (range) {
                    uiBase.getPageController().jumpByCell(page - 1);
                }
                BookMark[] shown = uiBase.getBookMarkTopEnd();
                AddScrapPageDetailInfo detail = new AddScrapPageDetailInfo();
                // Each entry records the flow index and offset of the top and end of the page that
                // is shown.
                detail.setStartPageInfo(new ScrapbookPageInfo(0, 0, (int) shown[0].getFlowIndex(), (int) shown[0].getOffset()));
                detail.setEndPageInfo(new ScrapbookPageInfo(0, 0, (int) shown[1].getFlowIndex(), (int) shown[1].getOffset()));
                pages.add(detail);
            }
            // After a range the engine jumps back to the position saved before the loop, so the
            // reader's page does not change.
            if (range) {
                uiBase.jumpToBookMark(back);
            }
        }
        // The spread state and destination path go to the engine together with the pages.
        return uiBase.createAddScrapPageInfo(getContentsId(), pages, isSpreadPageState(),
                null, dstPath);
    }

    public AddScrapPageInfo addScrap(EBookUtil.ScrapPageState state, String dstPath) {
        return createAddScrapPageInfo(state, dstPath);
    }

    public void startAddScrapTask(ScrapbookInfo scrapbookInfo, int addMode, ArrayList<BookmarkProperty> bookmarks,
            ArrayList<BookmarkProperty> scrapBookmarks, int option) {
        startScrapAdd(scrapbookInfo, addMode, bookmarks, scrapBookmarks, option);
    }

    public void startScrapAdd(ScrapbookInfo scrapbookInfo, int addMode, ArrayList<BookmarkProperty> bookmarks,
            ArrayList<BookmarkProperty> scrapBookmarks, int option) {
        // a new scrapbook (its folder from the shelf) is made first and becomes the book's scrapbook
        if (scrapbookInfo != null && uiBase.makeScrapBook(scrapbookInfo) == 0) {
            // The folder path is rewritten through sampleLvfPath before the scrapbook is
            // registered with ContentsManager and FenroLorApi, so both get the same path.
            scrapbookInfo.setContentDirPath(ContentsManager.getInstance().sampleLvfPath(scrapbookInfo.getContentDirPath()));
            ContentsManager.getInstance().addScrapbook(scrapbookInfo);
            FenroLorApi.getInstance().addScrapbook(scrapbookInfo);
        }
        // the pages the menu asked for (RequestTrigger), into the book's current scrapbook
        int result = uiBase.addScrapPage(getContentsId(), RequestTrigger.getInstance().getAddScrapPageInfo().getAddPageInfoList(),
                isSpreadPageState(), null, new BookmarkForScrapArrange(getContentsId()),
                new BookmarkForScrapArrange(getContentsId()), new ValueInfo(), false);
        // the "adding" dialog the activity showed, and its 3 s timer, end with the add
        XmdfUIActivity.removeAddingScrapDialogOf((XmdfUIActivity) getContext());
        // A non-zero engine result is shown as an API error carrying that result code.
        if (result != 0 && contentEventListener != null) {
            contentEventListener.onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus.API_ERROR, result);
        }
    }

    public int copyScrap(ViewerWebView view, CopyScrapbookInfo info) {
        // copyScrap and copyScrapbook both copy through the engine, and makeScrapBook and
        // addScrapbook both create one.
        return uiBase.copyScrapbook(info);
    }

    public int copyScrapbook(ViewerWebView view, CopyScrapbookInfo info) {
        return copyScrap(view, info);
    }

    public int makeScrapBook(ViewerWebView view, ScrapbookInfo info) {
        return uiBase.makeScrapBook(info);
    }

    public int addScrapbook(ViewerWebView view, ScrapbookInfo info) {
        return makeScrapBook(view, info);
    }

    public int sortScrapPages(List<MoveScrapPageDetailInfo> moveList, MoveInsertPageInfo sortParam,
            ValueInfo valueInfo) {
        // Each sort builds a new bookmark arrangement for this book's contents ID.
        return uiBase.sortScrapPage(getContentsId(), moveList, sortParam,
                new BookmarkForScrapArrange(getContentsId()), valueInfo);
    }

    public int moveInsertScrap(List<MoveScrapPageDetailInfo> moveList, MoveInsertPageInfo insertInfo,
            ValueInfo valueInfo) {
        return sortScrapPages(moveList, insertInfo, valueInfo);
    }

    public int deleteScrapPages(ArrayList<DeleteScrapPageDetailInfo> detailList, ValueInfo valueInfo) {
        // The count given to the engine is the list size. deleteScrapPage passes an empty list, so
        // its count is 0.
        return uiBase.delScrapPage(getContentsId(), detailList.size(), detailList,
                new BookmarkForScrapArrange(getContentsId()), valueInfo);
    }

    public int deleteScrapPage(boolean isAdd, ValueInfo valueInfo) {
        return deleteScrapPages(new ArrayList<DeleteScrapPageDetailInfo>(), valueInfo);
    }

    public int moveScrapPages(List<MoveScrapPageDetailInfo> srcPages, String srcScrapName, String destScrapName,
            ArrayList<BookmarkProperty> srcBookmarks, ArrayList<BookmarkProperty> destBookmarks,
            ValueInfo srcValueInfo, ValueInfo destValueInfo) {
        // The seven-argument form passes srcValueInfo twice, as both the scrap value info and the
        // source value info.
        return moveScrapPages(srcPages, srcScrapName, destScrapName, srcBookmarks, destBookmarks,
                srcValueInfo, srcValueInfo, destValueInfo);
    }

    public int moveScrapPages(List<MoveScrapPageDetailInfo> srcPages, String srcScrapName, String destScrapName,
            ArrayList<BookmarkProperty> srcBookmarks, ArrayList<BookmarkProperty> destBookmarks,
            ValueInfo scrapValueInfo, ValueInfo srcValueInfo, ValueInfo destValueInfo) {
        // Each side gets its own bookmark list and that list's size, with empty extra lists and
        // zero counts.
        return uiBase.moveScrapPage(srcScrapName, srcPages, destScrapName,
                new BookmarkForScrapArrange(srcScrapName, srcBookmarks, srcBookmarks.size(),
                        new ArrayList<BookmarkProperty>(), 0, new ArrayList<BookmarkProperty>(), 0, false),
                new BookmarkForScrapArrange(destScrapName, destBookmarks, destBookmarks.size(),
                        new ArrayList<BookmarkProperty>(), 0, new ArrayList<BookmarkProperty>(), 0, false),
                scrapValueInfo, srcValueInfo, destValueInfo);
    }

    public int moveScrapPagesWithValue(List<MoveScrapPageDetailInfo> srcPages, String srcScrapName,
            String destScrapName, ArrayList<BookmarkProperty> srcBookmarks, ArrayList<BookmarkProperty> destBookmarks,
            ValueInfo scrapValueInfo, ValueInfo srcValueInfo, ValueInfo destValueInfo) {
        return moveScrapPages(srcPages, srcScrapName, destScrapName, srcBookmarks, destBookmarks,
                scrapValueInfo, srcValueInfo, destValueInfo);
    }

    public void onPageRateChanged(int pageNumber, int pageCount, int restoreFlag) {
        // pageNumber is used as a rate. The other two arguments are not passed on.
        uiBase.getPageController().jumpByRate(pageNumber);
    }

    public void onScrapInfoChanged(ScrapbookInfo scrapbook, int count, ArrayList<BookmarkProperty> bmList,
            ArrayList<BookmarkProperty> scrapList, int pageCount) {
        // The updated bookmark and scrap lists go to the activity when one is set.
        if (contentEventListener != null) {
            contentEventListener.requestBookmarkInfoListUpdate(bmList, scrapList);
        }
    }

    // ---------------------------------------------------------------- ViewerWebViewの子View

    public void setDataHolder(DatabaseHolder holder) throws ViewerException {
        // A non-null holder makes this a ViewerWebView child. open then skips the page-zoom
        // effect, and close saves the position with saveAutoBookmarkLvf.
        dataHolder = holder;
    }

    /**
     * setDataHolderで渡されたXMDF VIEWのファイル(bvmrf.bvf)を開く。
     */
    public void open() {
        try {
            // The file path is the cmc manager path, then the view's root folder, then bvmrf.bvf,
            // and the bookmark comes from the holder. setDataHolder must run first. A failure goes
            // to onError and is not thrown.
            open(dataHolder.cmcManager.getPath() + File.separator + dataHolder.viewData.getCOLV_root_folder() + File.separator + "bvmrf.bvf",
                    dataHolder.bookmark);
        } catch (ViewerException e) {
            onError(e);
        }
    }

    public boolean isPageLoaded() {
        // isPageLoaded reports only the first-draw flag. isReady also requires the book to be
        // open.
        return pageLoaded;
    }

    public boolean isReady() {
        return bookOpened && pageLoaded;
    }

    public boolean isBusy() {
        // Busy while a transition runs or the engine is in select mode. canClose is its inverse.
        return isEffectRunning() || isSelecting();
    }

    public boolean canClose() {
        return !isBusy();
    }

    public void applyBookmarkInfo(BookmarkData bookmark) {
        jumpToMark(bookmark);
    }

    public void moveTo(BookmarkData bookmark, Boolean saveWhenPageNotChanged) {
        // Every bookmark entry point here moves through jumpToMark, with its capture and
        // transition.
        jumpToMark(bookmark);
    }

    public void moveToBookmark(BookmarkData bookmark) {
        jumpToMark(bookmark);
    }

    public void clearView() {
        clearSelection();
    }

    public void redraw() {
        refreshView();
    }

    public void reload(boolean initial) throws ViewerException {
        refresh();
    }

    public void onViewRestart() {
        onResume();
    }

    public boolean changeOrientation(int orientation) {
        // Resends the current view size. It reports whether a book is open, not whether anything
        // changed.
        onOrientationChanged(orientation, getWidth(), getHeight());
        return bookOpened;
    }

    public void applyDisplayArea(int pageNumber, int pageCount, int restoreFlag) {
        onPageRateChanged(pageNumber, pageCount, restoreFlag);
    }

    public boolean setDisplayMode(int mode) {
        // Reports the engine's scrapbook flag.
        return isScrapPage(mode);
    }

    public String getBookMarkText() {
        // The progress label for the current cell, for example "25%".
        return formatProgressPercent(getCurrentRate());
    }

    public ViewerWebView.NamedValue getViewBookMarkData() {
        return getViewBookMarkDataCurPage();
    }

    public void setNaviMoveToOtherViewCompleteListener(ParameterSink listener) {
        naviMoveToOtherViewCompleteListener = listener;
    }

    public void setPageCacheListener(ToggleCallback listener) {
        pageCacheListener = listener;
    }

    public void setEffectView(PageRenderer view) {
        effectView = view;
    }

    public void setLoadCompleteListener(ViewerStateListener listener) {
        loadCompleteListener = listener;
    }

    public void setViewMoveListener(ViewerLayoutCallbacks listener) {
        viewMoveListener = listener;
    }

    // ---------------------------------------------------------------- GestureHandler2・ページめくり効果

    public PageTurnController.PageSurfaceView createView(PageRenderer renderer, Context context) {
        // The renderer must be a PageTurnController, or the cast throws ClassCastException.
        return ((PageTurnController) renderer).createPageView(context);
    }

    public void bindView(PageRenderer renderer, View view, PageTurnController.PageSurfaceView surface) {
        // GestureHandler2 takes over the renderer, this view and the surface, so that it can drive
        // the page-turn effect.
        gestureHandler.attachView(renderer, view, surface);
    }

    /** 方向ごとの独自処理はない。 */
    public boolean isKeyHandled(int channel) {
        return false;
    }

    public boolean onFlingHandled(MotionEvent e1, MotionEvent e2, int direction) {
        return false;
    }

    public boolean canTurnPageOnSwipe(boolean forward) {
        // Swipes turn pages only at 100 % and when a page or a neighbouring view exists in that
        // direction.
        return zoomRate == ZOOM_RATE_MIN && canTurnPage(forward);
    }

    public boolean isNavigationKey(int channel) {
        return false;
    }

    /** 書籍内の隣のページか、ViewerWebViewの隣のViewがあればめくれる。 */
    public boolean canTurnPage(boolean forward) {
        // A page inside the book is checked first, then a ViewerWebView neighbour.
        if (hasPageAvailable(forward)) {
            return true;
        }
        return viewMoveListener != null && (forward ? viewMoveListener.hasNextView() : viewMoveListener.hasPrevView());
    }

    public boolean tryPageTurn(boolean tapTurn, boolean correctDirection, boolean trylist) {
        // A turn is refused while a transition or selection is running.
        return !isBusy();
    }

    public void hideMenu() {
        // Hiding the menu here means refreshing the navigation through MenuManager.
        MenuManager.getInstance().refreshNavi();
    }

    /** めくり中の状態はEffectSupportが持つ。 */
    public void setTransitionActive(boolean active) {
    }

    public boolean isMenuVisible() {
        return isMenuShown();
    }

    /** めくる方向はページめくり効果がonPageTurnedで返す。 */
    public void setPageDirection(boolean isForward) {
    }

    public boolean tryShowMenu(boolean exceeding) {
        return false;
    }

    /** GestureHandler2はタッチ開始ごとにこれで操作可否を読み直す。 */
    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** 拡大中はフリックでめくらない。 */
    public boolean isZoneEnabled(int zone) {
        // Any zoom disables the tap and flick zones, so while zoomed, touches pan instead of
        // turning pages.
        return zoomRate == ZOOM_RATE_MIN;
    }

    public boolean isOverlayShown() {
        // The overlay counts as shown once the first page has been displayed.
        return pageLoaded;
    }

    /** 開く途中の最初の描画でも、エンジンのページ状態で答える。 */
    public boolean hasPageAvailable(boolean forward) {
        // Reads the engine directly, without checking bookOpened or ViewerWebView neighbours.
        return forward ? uiBase.isEnableTurnNextPage() : uiBase.isEnableTurnPrevPage();
    }

    public boolean consumeSwipe(MotionEvent event) {
        // While the engine is in select mode swipes are consumed, so they extend the selection
        // instead of turning pages.
        return isSelecting();
    }

    public Rect getPageRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    public Rect getLeftPageRect() {
        // The two halves split at the integer midpoint. For a width of 1081 the left half is 0 to
        // 540 and the right half 540 to 1081.
        return new Rect(0, 0, getWidth() / 2, getHeight());
    }

    public Rect getRightPageRect() {
        return new Rect(getWidth() / 2, 0, getWidth(), getHeight());
    }

    /** 1は右から左へ進む(縦書き)。 */
    public int getPageDirection() {
        // 0 is left to right.
        return verticalDirection ? 1 : 0;
    }

    public int getBackgroundColor() {
        return getBackColor();
    }

    public float getZoomScale() {
        // The zoom as a factor: 200 % gives 2.0.
        return zoomRate / (float) ZOOM_RATE_MIN;
    }

    public boolean isSpread() {
        return isSpreadPageState();
    }

    public boolean isPageTurnReady() {
        return isReady();
    }

    /** ページ送り効果の設定1は効果なし。 */
    public boolean isAnimationEnabled() {
        // Any other page mode setting animates.
        return ViewerDatabase.getInstance().getPageMode() != 1;
    }

    /** ページめくり効果を描き終えたので、エンジンのページを効果なしで進める。 */
    public void onPageTurned(boolean forward, boolean firstDraw) {
        // The renderer has already drawn the turn, so the engine moves without the overlay slide.
        // At the end of the book the same neighbour and end-of-content handling as turnPage
        // applies.
        turnPage(forward, false);
    }

    public void onTurnCancelled() {
        // A cancelled turn only needs a redraw to show the unchanged page.
        invalidate();
    }

    /** エンジンは表示中のページだけを描くので、めくりの下にも表示中のページ画像を使う。 */
    public Bitmap getAdjacentBitmap(boolean forward) {
        // Forward and backward get the same image.
        return getPageBitmap();
    }

    /** ページめくり効果は渡された画像を使い終えると破棄するので、写しを渡す。 */
    public Bitmap getPageBitmap() {
        Bitmap capture = getEffectBitmap();
        // A mutable ARGB_8888 copy, or null when there is no capture.
        return capture == null ? null : capture.copy(Bitmap.Config.ARGB_8888, true);
    }
}
