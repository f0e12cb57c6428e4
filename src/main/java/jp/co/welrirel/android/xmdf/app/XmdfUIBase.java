/*
 * Wraps a BookView rendering core for an Android view. initializeXmdfCore builds the core and its
 * drawing, image-decoder, timer and indicator helpers, then pushes the listener fields into it;
 * bookOpen opens a book and saves the open parameters, and resumeBookView replays them after
 * destroyAll has dropped the core. Most public methods forward to the core or to the indicator
 * listener and return a fixed default when mBookView is null. A body search that the core reports
 * as still in progress is continued by messages to a main-looper Handler, which also refreshes an
 * attached DictSearchView2 after draws. The scrapbook methods call static ScrapBookModuleManager
 * functions, run only while mScrapManager is set, and on most failures finalize and re-initialize
 * that engine. Call order matters: construct, initializeXmdfCore, bookOpen, then bookClose or
 * destroyAll, and releaseMemory last, since it nulls the surface and handler that other methods
 * use unchecked.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.alvelio.app.ScrapbookInfo;

import app.viewer.IndicatorUpdateListener;

import app.error.ViewerException;

import java.io.File;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.android.xmdf.BackLightRequestListener;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookOpenInfo;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.ComicController;
import jp.co.welrirel.android.xmdf.ContentInfo;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.android.xmdf.GaijiImage;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.KeyController;
import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.PreviewDispInfo;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import jp.co.welrirel.android.xmdf.SearchDisplayInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultInfo;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.SearchResultRectInfo;
import jp.co.welrirel.android.xmdf.SearchResultRectListener;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.VibrationRequestListener;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.ZoomInfo;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.android.xmdf.depend.IndicatorListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageCache;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.BookmarkForScrapArrange;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.JudgeScrapBookContent;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapBookModuleManager;
import jp.co.welrirel.android.xmdf.scrap.ScrapInitInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapPageDspOrder;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.ui.view.DictSearchView2;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * Holds one core instance at a time, plus the state that must outlive it: open parameters,
 * bookmark, zoom rate and split-search parameters. A destroyed core can therefore be rebuilt
 * without the caller supplying them again.
 */
public class XmdfUIBase {
    /**
     * Null before initializeXmdfCore and after destroyAll or releaseMemory. This null check is the
     * guard most methods use to decide whether to reach the core.
     */
    protected BookView mBookView = null;
    private XmdfImageDecoder mXmdfImageDecoder = null;
    private IndicatorListenerImpl mIndicatorListener = null;
    private XmdfTimer mXmdfTimer = null;
    private VibrationRequestListener mVibrator = null;
    private MediaControlCommandListener mMediaListener = null;
    private BackLightRequestListener mBackLightListener = null;

    /**
     * Created once in initializeXmdfCore and kept by destroyAll, which only releases its bitmap,
     * so a later initializeXmdfCore reuses the same object. Only releaseMemory drops it.
     */
    XmdfDraw mXmdfSurfaceView = null;

    /**
     * Set by the constructor, which rejects null, and cleared only by releaseMemory. Several
     * methods dereference it without a check.
     */
    XmdfDrawView mXmdfSurface = null;

    private OnXmdfExceptionListener mOnXmdfExceptionListener = null;

    private ScrollUpdateListener mScrollUpdateListener = null;

    /**
     * Switch read by isFontSizeChangable. When false, font size changes are reported unavailable
     * whatever the core's book config says.
     */
    private boolean mIsEnableFontSizeChange = true;

    /**
     * The fields from here through mXmdfRect are written by bookOpen only after the core's open
     * returns, and resumeBookView passes them back to bookOpen. bookClose also refreshes
     * mBookMark, so a reopen lands where the book was closed.
     */
    private String mOpenContentsPath = null;
    private String mOpenPassword = null;
    private int mOpenType = 0;
    private BookMark mBookMark = null;
    private FontInfo mFontInfo;
    private String mRootFileName;
    private int mBinding;
    /**
     * Holds the rect after bookOpen has replaced a null argument with the canvas size.
     * resetScrapModuleEngine reuses it to size the forward canvas again.
     */
    private Rect mXmdfRect = null;

    /**
     * One-entry cache for getContentInfo, keyed only by file name; the encode argument is not part
     * of the key.
     */
    private ContentInfo mContentInfo = null;
    private String mContentInfoFileName = null;
    /**
     * Tracks which canvas the core currently draws into: false for forward, true for back.
     * setForwardCanvas and setBackCanvas change it only when the target actually changes.
     */
    private boolean mXmdfBackDrawing = false;

    boolean mIsEnableGetSearchResult = false;
    SearchResultInfo mSearchResultInfo;

    /**
     * Parameters of a split body search, kept between handler messages and reset when the search
     * ends or is cleared.
     */
    private SearchBodyInfo mSearchBodyInfo = new SearchBodyInfo();
    /**
     * UI_STATE_SEARCHING while a split search has a restart pending or running, otherwise
     * UI_STATE_IDLE.
     */
    private int mUiBaseState = UI_STATE_IDLE;

    /**
     * True only for the duration of pressLineKey, and only while the search flow top is shown.
     * postXmdfDraw then redraws the dictionary edit areas at once instead of queueing a list
     * update.
     */
    private boolean mIsSearchTopPressLine = false;

    /**
     * Values returned by the private searchBodyNextPrev overloads, derived from the core's status
     * bits.
     */
    public static final int SEARCH_BODY_RESULT_NONE = 0;
    public static final int SEARCH_BODY_RESULT_HIT = 1;
    public static final int SEARCH_BODY_RESULT_SEARCHING = 2;

    /**
     * Values for the searchRuby mode argument. The boolean overloads map true to SEARCHBODY_RUBY
     * (1) and false to SEARCHBODY_DEFAULT (0).
     */
    public static final int SEARCHBODY_DEFAULT      = 0;
    public static final int SEARCHBODY_RUBY         = 1;

    public static final int MAX_SEARCH_LENGTH       = 255;
    public static final int PAGE_MOVE_AMOUNT        = 16;

    public static final int MARK_PERMIT_TYPE_NONE      = 0;
    public static final int MARK_PERMIT_TYPE_MASKON    = 1;
    public static final int MARK_PERMIT_TYPE_UNLIMITED = 2;

    public static final int CHECK_RECT_AGREEMENT = 0;
    public static final int CHECK_RECT_PORTRAIT = 1;
    public static final int CHECK_RECT_LANDSCAPE = 2;

    private KeyControlListener mKeyControlListener;
    
    private String mOutPutMediaFileDir;

    /**
     * The first flag enables orientation-based centre spread in
     * setColumnCenterSpreadWithWindowRect. The second records the value read back when a FontInfo
     * flag has bit 0x800000 set, and isSetCoreColumnCenterSpread returns it.
     */
    private boolean mIsEnableAutoSetColumnCenterSpread = false;
    private boolean mIsSetColumnCenterSpread = false;

    /**
     * Non-null presence is the only thing the scrapbook methods check; the engine itself is
     * reached through static ScrapBookModuleManager calls.
     */
    private ScrapBookModuleManager mScrapManager = null;

    /* UiBaseState */
    private static final int UI_STATE_IDLE = 0;
    private static final int UI_STATE_SEARCHING = 1;

    public static final byte CONTENTS_TYPE_NONE = 0;
    public static final byte CONTENTS_TYPE_BODY = 1;
    public static final byte CONTENTS_TYPE_SEARCH = 2;
    public static final byte CONTENTS_TYPE_WORD = 3;
    public static final byte CONTENTS_TYPE_COMIC = 4;
    public static final byte CONTENTS_TYPE_BIGIMAGE = 5;

    public static final byte STATE_AREA_COPY_NOT_START = 0;
    public static final byte STATE_AREA_COPY_START = 1;
    public static final byte STATE_AREA_COPY_END = 2;
    public static final byte STATE_SELECT_DISPLAY_YES = 3;
    public static final byte STATE_SELECT_DISPLAY_NO = 4;
    public static final byte STATE_SEARCH_RESULT = 5;

    /** XMDF大画像用表示倍率最大値 */
    public static final int XMDF_BIGIMG_DRAWRATE_MAX = 800;
    /** XMDF大画像用表示倍率デフォルト値 */
    private static final int XMDF_BIGIMG_DRAWRATE_DEFAULT = 100;
    /** XMDF大画像用表示倍率最小値 */
    public static final int XMDF_BIGIMG_DRAWRATE_MIN = 10;
    /** 現在XMDF大画像の表示倍率パーセント値 */
    private int mBigImgCurrentRate;

    /**
     * HIRESO_UNDECODE_NONE has no initializer, so it holds the default 0, giving the three values
     * 0, 1 and 2.
     */
    public static int HIRESO_UNDECODE_NONE;
    public static int HIRESO_UNDECODE_NEXT = 1;
    public static int HIRESO_UNDECODE_PREV = 2;

    /**
     * The caller's listener from setXMDFDrawListener. It may be null, in which case the wrapper
     * below answers with defaults.
     */
    private XmdfDraw.XMDFDrawListener mXmdfDrawListener;

    /**
     * Listener actually installed on XmdfDraw. Each method forwards to mXmdfDrawListener when one
     * is set and otherwise returns false, or 1 for the block weight. postXmdfDraw also keeps the
     * dictionary search view in step with what was drawn.
     */
    private XmdfDraw.XMDFDrawListener mXmdfDrawListenerWithUiBase = new XmdfDraw.XMDFDrawListener() {

        public void onBigHitDraw() {
            if (mXmdfDrawListener != null) {
                mXmdfDrawListener.onBigHitDraw();
            }
        }

        public boolean isLvfOpened() {
            if (mXmdfDrawListener != null) {
                return mXmdfDrawListener.isLvfOpened();
            }
            return false;
        }

        public int getBlockWeitht() {
            if (mXmdfDrawListener != null) {
                return mXmdfDrawListener.getBlockWeitht();
            } else {
                return 1;
            }
        }

        public boolean isNeedBitmapFilter() {
            if (mXmdfDrawListener != null) {
                return mXmdfDrawListener.isNeedBitmapFilter();
            }
            return false;
        }

        public boolean isPlainText() {
            if (mXmdfDrawListener != null) {
                return mXmdfDrawListener.isPlainText();
            }
            return false;
        }

        public boolean isBackDrawing() {
            if (mXmdfDrawListener != null) {
                return mXmdfDrawListener.isBackDrawing();
            }
            return false;
        }

        public void postXmdfDraw(int displayType, boolean isBackDrawing,
                boolean isNegaPosiReverse, boolean isFinalDraw) {

            if (mXmdfDictSearchView != null) {
                // When the drawn display type lacks the CONTENTS_TYPE_SEARCH bit (2), the
                // dictionary view is emptied so it does not show search regions over other
                // content.
                if (!isDisplayType(displayType, CONTENTS_TYPE_SEARCH)) {
                    mXmdfDictSearchView.setSearchDisplayInfo(null, null);
                } else {
                    // During a line-key press the edit areas are redrawn at once. Otherwise any
                    // queued update is removed and one is put at the front of the queue, so a
                    // burst of draws yields a single full list refresh that runs before other
                    // queued messages.
                    if (mIsSearchTopPressLine) {
                        updateDictSearchListView(false);
                    } else {
                        mHandler.removeMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST);
                        mHandler.sendMessageAtFrontOfQueue(mHandler
                                .obtainMessage(MSG_ID_UPDATE_DICT_SEARCH_LIST));
                    }
                }
            }

            // The caller's listener is notified after the dictionary view handling, so it sees
            // that view already updated or scheduled.
            if (mXmdfDrawListener != null) {
                mXmdfDrawListener.postXmdfDraw(displayType, isBackDrawing,
                        isNegaPosiReverse, isFinalDraw);
            }
        }

    };

    /**
    * Returns whether the content path has the ZBK extension
    *
    */
    public static boolean checkZBKFile(String contentPath) {
        // The comparison is case-sensitive: "book.zbk" gives true and "book.ZBK" gives false. A
        // null path throws NullPointerException from endsWith. The suffix is the same as
        // ZBK_EXTENSION.
        if (contentPath.endsWith(".zbk")) {
            return true;
        }

        return false;
    }

    
    public static final String ZBK_EXTENSION = ".zbk";

    DictSearchView2 mXmdfDictSearchView;
    /**
     * Request handler built around this instance; setXmdfDictSearchView installs it on the
     * dictionary view.
     */
    private DictSearchRequestListener mDictSearchRequestListener = new SearchRequestHandler(
            this);

    /**
     * What codes for mHandler: one restarts a split body search, the other runs a deferred
     * dictionary list refresh.
     */
    private static final int MSG_ID_SEARCH_BODY_RESTART = 1;
    private static final int MSG_ID_UPDATE_DICT_SEARCH_LIST = 2;

    /**
     * Only wires the exception listener into the surface. The core is not created here, so
     * initializeXmdfCore must run before bookOpen or most other calls do anything.
     */
    public XmdfUIBase(XmdfDrawView xmdfSurface,
            OnXmdfExceptionListener onXmdfExceptionListener)
            throws NullPointerException {

        if (xmdfSurface == null) {
            throw new NullPointerException();
        }

        this.mXmdfSurface = xmdfSurface;
        this.mOnXmdfExceptionListener = onXmdfExceptionListener;
        initializeApp();
    }

    public void initializeApp() {
        mXmdfSurface.setXmdfExceptionListener(mOnXmdfExceptionListener);

    }

    /**
     * Always creates a fresh BookView and scrap manager, but builds the draw, decoder, timer and
     * indicator helpers only if they are absent. After destroyAll the same helpers are therefore
     * attached to the new core. The helpers receive mHandler, so their messages run on the main
     * looper.
     */
    public void initializeXmdfCore() {
        mBookView = new BookView();

        createScrapManagerInstance();

        if (mXmdfSurfaceView == null) {
            mXmdfSurfaceView = new XmdfDraw(mXmdfSurface, mHandler,
                    mOnXmdfExceptionListener);
            // The wrapper, not the caller's listener, is installed here, so later
            // setXMDFDrawListener calls take effect without registering again.
            mXmdfSurfaceView.setXMDFDrawListener(mXmdfDrawListenerWithUiBase);
        }
        if (mXmdfImageDecoder == null) {
            mXmdfImageDecoder = new XmdfImageDecoder(mHandler,
                    mOnXmdfExceptionListener);
        }

        if (mXmdfTimer == null) {
            mXmdfTimer = new XmdfTimer(mHandler, mOnXmdfExceptionListener);
        }

        if (mIndicatorListener == null) {
            mIndicatorListener = new IndicatorListenerImpl();
        }
        // The draw, decoder and timer are attached before updateListener pushes the listeners.
        mBookView.setDrawClass(mXmdfSurfaceView);
        mBookView.setXmdfImageDecoder(mXmdfImageDecoder);
        mBookView.setXmdfTimer(mXmdfTimer);

        updateListener();
    }

    /**
     * Pushes the current listener fields into the core. Setters such as setScrollUpdateListener
     * only store a field, so a new listener reaches the core only on the next updateListener call.
     * With no core, this method first runs initializeXmdfCore, which itself ends by calling this
     * method.
     */
    public void updateListener() {
        if (mBookView == null) {
            initializeXmdfCore();
        }
        mBookView.setImageUpdateListener(mXmdfSurfaceView);
        mBookView.setScrollUpdateListener(mScrollUpdateListener);
        mBookView.setSearchResultRectListener(mSearchResultRectListener);
        mBookView.setMediaControlCommandListener(mMediaListener);
        mBookView.setKeyControlListener(mKeyControlListener);
        mBookView.setVibrationRequestListener(mVibrator);
        mBookView.setBackLightRequestListener(mBackLightListener);
        mBookView.setIndicatorEventListener(mIndicatorListener);

        // Passes the media output directory stored by setOutPutMediaFileDir.
        mBookView.setActiveObject(mOutPutMediaFileDir);
    }

    /**
     * 書籍をオープンします.
     * 
     * @param folderPath
     *            オープン対象ファイルの絶対パス
     * @param password
     *            オープンパスワード。未指定の場合はnullを設定して下さい
     * @param rootFileName
     *            ルートファイル名。未指定の場合はnullを設定して下さい
     * @param mark
     *            ブックマーク
     * @param info
     *            フォント情報
     * @param xmdfRect
     *            表示領域。nullの場合はキャンバスのサイズを使用
     * @param type
     *            オープンタイプ
     * @param binding
     *            綴じ方向
     */
    public void bookOpen(String folderPath, String password,
            String rootFileName, BookMark mark, FontInfo info, Rect xmdfRect,
            int type, int binding) throws IllegalArgumentException,
            IllegalStateException, SecurityException, RuntimeException,
            XmdfException {

        // Returns silently if initializeXmdfCore has not run.
        if (mBookView == null || mXmdfSurfaceView == null) {
            return;
        }

        // The forward canvas is obtained for the requested rect. A null rect is then replaced by
        // the canvas's full size, and that replacement is what gets saved in mXmdfRect.
        Canvas canvas = mXmdfSurfaceView.getForwardCanvas(true, xmdfRect);
        if (xmdfRect == null) {
            xmdfRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        //init memory for ScrapModuleEngine
        initSrapManager(xmdfRect);

        // The FontInfo is updated in place: a zero base or flow-title font size is replaced with
        // the device default. The caller's object and the saved mFontInfo therefore carry the
        // filled-in sizes.
        if (info != null) {
            mXmdfSurfaceView.setDrawBlockSetting(info.getBoldFlag(),
                    info.getFontName(), info.getForegroundColor());

            if(info.getBaseFontSize() == 0){
                info.setBaseFontSize(FontInfoManager.getDefaultBaseFontSize(mXmdfSurface.getContext()));
            }
            if(info.getDispFlowTitleFontSize() == 0){
                info.setDispFlowTitleFontSize(FontInfoManager.getDefaultFlowTitleFontSize(mXmdfSurface.getContext()));
            }
        }
        // Combines the caller's values with the context-derived minimum and maximum default font
        // sizes; setBookOpenInfo then adds the dpi and fixed layout defaults.
        BookOpenInfo bookOpenInfo = new BookOpenInfo();
        bookOpenInfo.setBookFileName(folderPath);
        bookOpenInfo.setPassword(password);
        bookOpenInfo.setBookmark(mark);
        bookOpenInfo.setFontInfo(info);
        bookOpenInfo.setDrawOutput(canvas);
        bookOpenInfo.setWindowRect(xmdfRect);
        bookOpenInfo.setRootFileName(rootFileName);
        bookOpenInfo.setOpenKind(type);
        bookOpenInfo.setBinding(binding);
        bookOpenInfo.setMinDefaultFontSize(FontInfoManager.getDefaultFontSizeMin(mXmdfSurface.getContext()));
        bookOpenInfo.setMaxDefaultFontSize(FontInfoManager.getDefaultFontSizeMax(mXmdfSurface.getContext()));
        setBookOpenInfo(bookOpenInfo);
        // The dictionary view gets the final rect before the core opens, so its first refresh uses
        // it.
        if (mXmdfDictSearchView != null) {
            mXmdfDictSearchView.setWindowRect(xmdfRect);
        }

        // setColumnCenterSpreadWithWindowRect overwrites the FontInfo's centre-spread value first.
        // So when bit 0x800000 of the flag is set, mIsSetColumnCenterSpread records that computed
        // value. SetFontWindowRect repeats the same sequence.
        setColumnCenterSpreadWithWindowRect(info, xmdfRect);
        if (info != null

                && ((info.getFlag() & 0x800000L) == 0x800000L)) {
            // ユーザが設定したColumnCenterSpread値を更新
            mIsSetColumnCenterSpread = info.getColumnCenterSpread();
        }
        // The core receives a density-based dpi from getDpi here, while setBookOpenInfo put a
        // rounded x-dpi from DeviceCompat into the open info.
        mBookView.open(bookOpenInfo, Math.round(getDpi(mXmdfSurface.getContext())));

        // These fields are saved only after open returns. If open throws, they still describe the
        // previously opened book, and resumeBookView would reopen that one.
        mRootFileName = rootFileName;
        mOpenContentsPath = folderPath;
        mOpenPassword = password;
        mBookMark = mark;
        mOpenType = type;
        mFontInfo = info;
        mXmdfRect = xmdfRect;
        mBinding = binding;
        // A newly opened book starts at 100 percent zoom.
        mBigImgCurrentRate = XMDF_BIGIMG_DRAWRATE_DEFAULT;
    }

    /**
     * オープン情報に表示関連の既定値を設定します.
     * 
     * @param info オープン情報
     */
    public void setBookOpenInfo(BookOpenInfo info) {
        // Fixed values for every open that goes through bookOpen: column character limits 24 and
        // 49, and a thread interval of 33.
        info.setDpi(Math.round(DeviceCompat.getXdpi(mXmdfSurface.getContext())));
        info.setColumnMinChar(24);
        info.setColumnMaxChar(49);
        info.setThreadInterval(33);
    }

    /**
     * フォント情報と表示領域を設定します.
     * 
     * @param fontInfo
     * @param xmdfRect
     */
    public void SetFontWindowRect(FontInfo fontInfo, Rect xmdfRect) {
        // Unlike setWindowRect, this also recomputes the centre-spread value for the new rect. For
        // example, passing 1280x800 with auto mode on sets it true before the core sees the
        // FontInfo.
        if (mBookView == null) {
            return;
        }

        if (mXmdfDictSearchView != null) {
            mXmdfDictSearchView.setWindowRect(xmdfRect);
        }

        setColumnCenterSpreadWithWindowRect(fontInfo, xmdfRect);
        if (fontInfo != null

                && ((fontInfo.getFlag() & 0x800000L) == 0x800000L)) {
            // ユーザが設定したColumnCenterSpread値を更新
            mIsSetColumnCenterSpread = fontInfo.getColumnCenterSpread();
        }

        mBookView.SetFontWindowRect(fontInfo, xmdfRect);
    }

    /**
     * フォント設定.
     * 
     * @param info
     *            フォント情報
     */
    public void setFontInfo(FontInfo info) {

        if (mBookView == null) {
            return;
        }

        // Drawing is switched off around the core call and then restored to its previous state,
        // not forced on, so an outer caller's disable is kept.
        boolean isEnableDraw = mXmdfSurface.isEnableDraw();

        mXmdfSurface.setIsEnableDraw(false);

        if (info != null
                && ((info.getFlag() & 0x800000L) == 0x800000L)) {
            // ユーザが設定したColumnCenterSpread値を更新
            mIsSetColumnCenterSpread = info.getColumnCenterSpread();
        }

        mBookView.setFontInfo(info);

        // A draw during the core call may have queued a dictionary list update through
        // postXmdfDraw. Running it here, while drawing is still off, applies it before the surface
        // draws again; updateDictSearchListView also removes the queued message.
        if (mHandler.hasMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST)) {
            updateDictSearchListView(true);
        }

        mXmdfSurface.setIsEnableDraw(isEnableDraw);
    }

    /**
     * 指定された倍率で画像を表示します.<br>
     * 
     * @param isFitSize true: 画像の大きさに合わせる
     */
    public void setZoomRate(int rate, PointF point, boolean isFitSize) {
        // Uses the given fit-to-image choice, with drawing control on and the original image off.
        setZoomRate(rate, point, isFitSize, true, false);
    }

    /**
     * 指定された倍率で元画像を使用して画像を表示します.<br>
     */
    public void setZoomRateWithOrgImg(int rate, PointF point) {
        // Uses the original image, not fitted, with drawing control on.
        setZoomRate(rate, point, false, true, true);
    }

    /**
     * A null point makes this a no-op. The rate is clamped to 10..800 and sent as a fraction over
     * 100: 5 becomes 10 (0.1x), 250 stays 250 (2.5x), and 1000 becomes 800 (8x).
     */
    public void setZoomRate(int rate, PointF point, boolean isFitSize,
            boolean drawSCtrl, boolean isHighlySave) {
        ZoomInfo info = new ZoomInfo();

        if (point != null) {
            if (rate < XMDF_BIGIMG_DRAWRATE_MIN) {
                rate = XMDF_BIGIMG_DRAWRATE_MIN;
            } else if (rate > XMDF_BIGIMG_DRAWRATE_MAX) {
                rate = XMDF_BIGIMG_DRAWRATE_MAX;
            }
            info.setUseFitImgFlg(isFitSize);
            info.setUseOrgImgFlg(isHighlySave);
            info.setZoomRateNumerator(rate);
            info.setZoomRateDenominator(XMDF_BIGIMG_DRAWRATE_DEFAULT);
            info.setX((int) point.x);
            info.setY((int) point.y);
            info.setDrawCtrlFlg(drawSCtrl);
            mBookView.setZoomInfo(info);

            // Caches the clamped rate for getBigImgCurrentRate, for when the core's zoom info is
            // unavailable.
            mBigImgCurrentRate = info.getZoomRateNumerator();
        }
    }

    /**
     * 画像の拡大・縮小のトグル用の倍率情報を取得します.
     */
    public ZoomInfo getBigImgToggleZoomRate(int isZoomOut) {
        // Returns null without a core; isZoomOut is passed through unchanged.
        if (mBookView == null) {
            return null;
        }
        return mBookView.getToggleZoomInfo(isZoomOut);
    }

    /**
     * @return BookViewのステータス値。BookView未生成の場合は-1
     */
    public int getBookViewStatus() {
        if (mBookView == null) {
            return -1;
        }

        return mBookView.getStatus();
    }

    /**
     * 現在のコンテントをクローズします.<br>
     * 
     * @return BookMark bookClose時のBookMark
     */
    public BookMark bookClose() {
        // Clears the display image cache as well.
        return bookClose(true);
    }

    /**
     * 現在のコンテントをクローズします.<br>
     * 
     * @param clearCache true:キャッシュを削除
     * @return BookMark bookClose時のBookMark
     */
    public BookMark bookClose(boolean clearCache) {
    	
        // Finalizes the scrap engine and deletes its tmp folder before anything else, even when no
        // book is open. If finalization throws, the exception propagates and the core is not
        // closed.
        finalSrapManager();
            
        // Status 0 is treated as nothing open, so the bookmark from the last open or close is
        // returned unchanged.
        if (mBookView == null || getBookViewStatus() == 0) {
            return mBookMark;
        }
        mBookMark = mBookView.close();

        // 表示用イメージキャッシュをクリア
        if (clearCache) {
            // deleteInstance discards the cache obtained through getInstance, so the next use
            // builds it anew.
            XmdfImageCache.getInstance().deleteInstance();
        }
        return mBookMark;
    }

    /**
     * BookView の破棄を行います。
     */
    public BookMark destroyAll() {
        return destroyAll(true);
    }

    /**
     * BookView の破棄を行います。
     * @param clearCache true:キャッシュを削除
     * @return BookMark bookClose時のBookMark
     */
    public BookMark destroyAll(boolean clearCache) {
        // Runs in this order: close (which also finalizes the scrap engine), destroy and drop the
        // core, drop the scrap manager, then free the drawing bitmap and the decoder. The helper
        // objects stay referenced, and the next initializeXmdfCore reattaches them.
        if (mBookView == null) {
            return mBookMark;
        }

        mBookMark = bookClose(clearCache);

        mBookView.destroy();
        mBookView = null;
        
        mScrapManager = null;

        mXmdfSurfaceView.releaseBitmap();
        mXmdfImageDecoder.destroy();

        return mBookMark;
    }

    /**
     * 参照を解放します。
     */
    public void releaseMemory() {
        // The listener reset runs only while mHandler is set, that is, on the first call. A second
        // call skips it, which matters because setOnSizeChangedListener dereferences mXmdfSurface,
        // nulled below.
        if (mHandler != null) {
            setOnTouchListener(null);
            setVibrationListener(null);
            setBackLightListener(null);
            setKeyControllerListener(null);
            setOnSizeChangedListener(null);
            setMediaControlCommandListener(null);
            setScrollUpdateListener(null);
            setOnKeyListener(null);
        }
        if (mXmdfImageDecoder != null) {
            mXmdfImageDecoder.releaseMemory();
        }
        mXmdfImageDecoder = null;
        if (mXmdfSurfaceView != null) {
            mXmdfSurfaceView.releaseMemory();
        }
        mXmdfSurfaceView = null;
        if (mXmdfSurface != null) {
            mXmdfSurface.releaseAll();
        }
        mXmdfSurface = null;
        mBookView = null;
        // Pending search restarts and dictionary refreshes are removed before the handler is
        // dropped, so none runs against the cleared fields.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_ID_SEARCH_BODY_RESTART);
            mHandler.removeMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST);
        }
        mHandler = null;
        mIndicatorListener = null;
        mXmdfTimer = null;
        mVibrator = null;
        mMediaListener = null;
        mBackLightListener = null;
        mOnXmdfExceptionListener = null;
        mScrollUpdateListener = null;
        mKeyControlListener = null;
        mOutPutMediaFileDir = null;
        mOpenContentsPath = null;
        mOpenPassword = null;
        mBookMark = null;
        mFontInfo = null;
        mRootFileName = null;
        mBinding = 0;
        mXmdfRect = null;
        mContentInfo = null;
    }

    /**
     * Indicator を更新するためのリスナーを設定する
     * @param listener IndicatorUpdateListener
     */
    public void setUpdateIndicatorListener(IndicatorUpdateListener listener) {
        // Requires initializeXmdfCore to have created the indicator listener; there is no null
        // check.
        mIndicatorListener.setUpdateIndicatorListener(listener);
    }

    /**
     * 画像を等倍表示にします
     */
    public void clearZoomRate() {
        // Resets only the cached rate; the core's current zoom is not changed.
        mBigImgCurrentRate = XMDF_BIGIMG_DRAWRATE_DEFAULT;
    }

    /**
     * 現在の画像の拡大・縮小率を取得する
     * @return 拡大・縮小率
     */
    public int getBigImgCurrentRate() {
        // Bit 0x80 is the active-contents bit that getContentsType maps to CONTENTS_TYPE_BIGIMAGE.
        // In that case the core's zoom numerator is preferred. If the core call throws or returns
        // null, the rate cached by setZoomRate or bookOpen is returned.
        if (isDisplayType(0x80)) {
            ZoomInfo zoomInfo = null;
            try {
                zoomInfo = mBookView.getZoomInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(zoomInfo != null){
                return zoomInfo.getZoomRateNumerator();
            }
        }
        return mBigImgCurrentRate;
    }

    /**
     * 現在の画像の拡大・縮小率の情報を取得する
     * @return ZoomInfo拡大・縮小率の情報。
     */
    public ZoomInfo getBigimageZoomInfo() {
        // Same bit test as above. Returns null both outside big-image display and when the core
        // call throws.
        if(isDisplayType(0x80)){
            try {
                return mBookView.getZoomInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * BookViewを一時停止する。
     */
    public void pauseBookView() {
        if (mBookView == null) {
            return;
        }

        // pauseCheck is tested first, so pause is not sent to an already paused core;
        // resumeBookView mirrors this.
        if (!mBookView.pauseCheck()) {
            mBookView.pause();
        }
    }

    /**
     * BookViewを再開する。BookViewが破棄されている場合は再生成して書籍を開き直す。
     */
    public void resumeBookView() throws IllegalArgumentException,
            IllegalStateException, SecurityException, RuntimeException,
            XmdfException {
        
        // After destroyAll the core is rebuilt. If a book had been opened, it is reopened with the
        // saved parameters at the bookmark returned by the last close.
        if (mBookView == null) {
            initializeXmdfCore();
            if (mOpenContentsPath != null) {
                bookOpen(mOpenContentsPath, mOpenPassword, mRootFileName,
                        mBookMark, mFontInfo, mXmdfRect, mOpenType, mBinding);
            }
        } else if (mBookView.pauseCheck()) {
            mBookView.resume();
       }
    }

    /**
     * ブックマークへ移動します.<br>
     */
    public void jumpToBookMark(BookMark mark) {
        if (mBookView == null) {
            return;
        }
        // Same suspend, flush and restore sequence as setFontInfo, so the dictionary view reflects
        // the jump before drawing resumes.
        boolean isEnableDraw = mXmdfSurface.isEnableDraw();
        mXmdfSurface.setIsEnableDraw(false);
        getPageController().jumpToBookMark(mark);

        if (mHandler.hasMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST)) {
            updateDictSearchListView(true);
        }

        mXmdfSurface.setIsEnableDraw(isEnableDraw);
    }

    /**
     * コンテントの先頭位置へ移動します
     */
    public void jumpToTop() {
        if (mBookView == null) {
            return;
        }

        getPageController().jumpToTop();
    }

    /**
     * 総ブロック数を取得する。
     * 
     * @return int 総ブロック数
     */
    public int getAllBlock(String name, String encode) throws XmdfException {
        // Returns 0 without a core; core exceptions propagate.
        if (mBookView != null) {
            return mBookView.getAllBlock(name, encode);
        }

        return 0;
    }

    /**
     * 先頭のブロックNo.を取得する
     */
    public int getTopBlockNo() {
        // Any exception from the core is swallowed and reported as block 0, the same value as
        // having no core.
        try {
            if (mBookView != null) {
                return mBookView.getTopBlockNo();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 先頭と終端のブロックNo.を取得する
     */
    public int[] getTopEndBlockNo() {
        // Returns null both without a core and when the core throws.
        try {
            if (mBookView != null) {
                return mBookView.getTopEndBlockNo();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public Rect getRecommendRect(String name, String encode)
            throws XmdfException {

        if (mBookView != null) {
            return mBookView.getRecommendRect(name, encode);
        }

        return null;

    }

    public int getContentTypeInfo(String name, String encode)
            throws XmdfException {

        if (mBookView != null) {
            return mBookView.getContentType(name, encode);
        }

        return 0;
    }

    /**
     * コンテント情報を取得する。同じファイル名の場合は前回取得した情報を返す。
     */
    public ContentInfo getContentInfo(String fileName, String encode) throws XmdfException {
        // The core is asked only when nothing is cached or the name differs. The same name with a
        // different encode returns the cached object, and a cache hit is returned even without a
        // core.
        if (mContentInfo == null || mContentInfoFileName == null
                || !mContentInfoFileName.equals(fileName)) {
            if (mBookView == null) {
                return null;
            }
            mContentInfo = mBookView.getContentInfo(fileName, encode);
            mContentInfoFileName = fileName;
        }
        return mContentInfo;
    }

    /**
     * @return 全セル数 BookView未生成の場合は-1
     */
    public int getAllCellCount() {
        // -1 tells a missing core apart from a real count.
        if (mBookView == null) {
            return -1;
        }

        return mBookView.getAllCellCount();
    }

    public int getCurrentCellNumber() {
        if (mBookView == null) {
            return -1;
        }

        return mBookView.getCurrentCellNumber();
    }

    public void changeSelectRange(Point point, int heigth) {
        // Negative coordinates are clamped to 0 inside the caller's Point object, which is
        // modified.
        if (mBookView == null || point == null) {
            return;
        }

        if (point.x < 0) {
            point.x = 0;
        }

        if (point.y < 0) {
            point.y = 0;
        }

        PointerController pointer = mBookView.getPoinerController();
        pointer.changeSelectRange(point, heigth);
    }

    public EventExecInfo releasePointer(Point point) {

        if (mBookView == null || point == null) {
            return null;
        }

        if (point.x < 0) {
            point.x = 0;
        }

        if (point.y < 0) {
            point.y = 0;
        }

        // A copy is exposed through getReleasePointerPoint only while the core handles the
        // release, so listeners called from inside that call can read it. It is null otherwise.
        mPoint = new Point(point);

        boolean isEnableDraw = mXmdfSurface.isEnableDraw();

        // Same suspend and flush pattern as setFontInfo.
        mXmdfSurface.setIsEnableDraw(false);

        PointerController pointer = mBookView.getPoinerController();
        EventExecInfo info = pointer.releasePointer(point);

        if (mHandler.hasMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST)) {
            updateDictSearchListView(true);
        }

        mXmdfSurface.setIsEnableDraw(isEnableDraw);

        mPoint = null;
        return info;
    }

    public void startSelectMode(int x, int y) {
        if (mBookView == null) {
            return;
        }
        mBookView.startSelectMode(x, y);
    }

    /**
     * 本文検索を実行する。
     *
     * @param keyword
     *            検索対象の文字列
     * @param isForward
     *            true 前方検索 <br>
     *            false 後方検索
     * @param searchDivision 検索対象
     * @return boolean true 検索でヒットした
     */
    public boolean searchBodyNextPrev(String keyword, boolean isForward,
            boolean searchRuby, int searchDivision) {
        // Single-shot search: the core is called with isSearch false and no listener or restart.
        // An in-progress result is therefore reported as false, the same as no hit.
        if (mBookView != null) {
            return searchBodyNextPrev(keyword, isForward, searchRuby, false, searchDivision) == SEARCH_BODY_RESULT_HIT;
        }
        return false;
    }

    /**
     * 本文検索を分割して実行する。
     * 
     * @param keyword
     *            検索対象の文字列
     * @param isForward
     *            TRUE 前方検索 <br>
     *            FALSE 後方検索
     * @param searchDivision 検索対象
     * @param listener 検索終了時のリスナー
     * @return 検索結果 SEARCH_BODY_RESULT_XXX
     */
    public int searchBodyNextPrevWithDiv(final String keyword,
            final boolean isForward, final boolean searchRuby,
            final int searchDivision, final SearchBodyListener listener) {
        // Maps the boolean to SEARCHBODY_RUBY or SEARCHBODY_DEFAULT.
        return searchBodyNextPrevWithDiv(keyword, isForward,
                searchRuby ? SEARCHBODY_RUBY : SEARCHBODY_DEFAULT,
                searchDivision, listener);
    }

    /**
     * 本文検索を分割して実行する。
     * 
     * @param keyword 検索対象の文字列
     * @param isForward TRUE 前方検索 <br> FALSE 後方検索
     * @param searchRuby モード
     * @param searchDivision 検索対象
     * @param listener 検索終了時のリスナー
     * @return 検索結果 SEARCH_BODY_RESULT_XXX
     */
    public int searchBodyNextPrevWithDiv(final String keyword,
            final boolean isForward, final int searchRuby,
            final int searchDivision, final SearchBodyListener listener) {
        // isSearch true lets the core return the in-progress status, which the private overload
        // continues through the handler.
        return searchBodyNextPrev(keyword, isForward, searchRuby, true,
                searchDivision, listener);
    }

    /**
     * 本文検索を開始する。
     */
    public void startSearchBody() {
        if (mBookView != null) {
            mBookView.startSearchBody();
        }
    }

    /**
     * 行送りキーの押下を行う。
     */
    public boolean pressLineKey(boolean isDown, boolean isMultiLineSkip,
            boolean isRubi) {
        if (mBookView != null) {
            // The flag is captured before the key is handled and cleared right after, so draws
            // triggered by this key take the immediate-redraw path in postXmdfDraw. isRubi is
            // passed to the key controller unchanged.
            mIsSearchTopPressLine = isSearchFlowTop();
            boolean ret = (isDown) ? mBookView.getKeyController()
                    .pressLineDownKey(isMultiLineSkip, isRubi)
                    : mBookView.getKeyController().pressLineUpKey(
                            isMultiLineSkip, isRubi);
            mIsSearchTopPressLine = false;
            return ret;
        }
        return false;
    }

    /**
     * 制限情報の有無を取得する
     * @param fileName コンテント名
     * @return 制限情報の判定結果
     * @exception XmdfException
     */
    public int haveLimitInfo(String fileName, long limit) throws XmdfException {
        // No null check: calling this before initializeXmdfCore throws NullPointerException.
        int ret = 0;
        ret = mBookView.haveLimitInfo(fileName, limit);
        AppLogger.logDebug("haveLimitInfo ret:" + ret);
        return ret;
    }

    public void setMarker(String filePath) {
        if (mBookView != null) {
            mBookView.setMarker(filePath);
        }
    }

    public void setArchiveHeap(long heap, String name) {
        if (mBookView != null) {
            mBookView.setArchiveHeap(heap, name);
        }
    }

    public void drawFillForwardCanvas(int color) {
        if (mXmdfSurfaceView == null) {
            return;
        }

        // Fills the forward canvas starting at the origin, using the canvas's own dimensions.
        // Without a surface view or a canvas, nothing happens.
        Canvas forwardCanvas = mXmdfSurfaceView.getForwardCanvas();

        if (forwardCanvas == null) {
            return;
        }

        mXmdfSurfaceView.drawFillRectXY2(0, 0, forwardCanvas.getHeight(),
                forwardCanvas.getWidth(), color, forwardCanvas);
    }

    public void drawFillBackCanvas(int color) {
        if (mXmdfSurfaceView == null) {
            return;
        }

        // Same fill as above, applied to the back canvas.
        Canvas backCanvas = mXmdfSurfaceView.getBackCanvas();

        if (backCanvas == null) {
            return;
        }

        mXmdfSurfaceView.drawFillRectXY2(0, 0, backCanvas.getHeight(),
                backCanvas.getWidth(), color, backCanvas);
    }

    /**
     * 渡されたX,Y座標からユーザ指定マークインフォメーションを取得
     */
    public XmdfMarkInfo getMarkInfoByXYPos(int x,int y) {
        if (mBookView != null) {
            return mBookView.getMarkInfoByXYPos(x, y);
        }

        return null;
    }

    /**
     * 指定したユーザ指定マークへ移動
     * 
     * @param info
     *            ユーザ指定マークのインフォメーション
     */
    public void markJump(XmdfMarkInfo info) {
        if (mBookView != null) {
            mBookView.markJump(info);
        }
    }

    /**
     * 指定したユーザ指定マークを削除
     * 
     * @param info
     *            ユーザ指定マークのインフォメーション
     */
    public void markClear(XmdfMarkInfo info) {
        if (mBookView != null) {
            mBookView.markClear(info);
        }
    }

    /**
     * 全ユーザ指定マークを削除
     */
    public void markAllClear() {
        if (mBookView != null) {
            mBookView.markAllClear();
        }
    }

    /**
     * カラー設定
     * 
     * @param color
     *            カラーインデックス
     */
    public void setMarkColor(int color) {
        if (mBookView != null) {
            mBookView.setMarkColor(color);
        }
    }

    /**
     * カラー取得
     * 
     * @return カラーインデックス
     */
    public int getMarkColor() {
        if (mBookView != null) {
            return mBookView.getMarkColor();
        }

        return 0;

    }

    /**
     * 画面表示領域（矩形）を設定する.<br>
     * 
     * @param rect
     *            画面表示矩形
     */
    public void setWindowRect(Rect rect) {
        // The dictionary view's rect is updated before the core's. Unlike SetFontWindowRect, the
        // centre-spread value is not recomputed.
        if (mBookView == null) {
            return;
        }

        if (mXmdfDictSearchView != null) {
            mXmdfDictSearchView.setWindowRect(rect);
        }

        mBookView.setWindowRect(rect);
    }

    public Rect getWindowRect() {
        if (mBookView == null) {
            return null;
        }

        return mBookView.getWindowRect();
    }

    /**
     * タッチリスナー登録
     */
    public void setOnTouchListener(View.OnTouchListener l) {
        if (mXmdfSurface != null) {
            mXmdfSurface.setOnTouchListener(l);
        }
    }

    public void setOnSizeChangedListener(XmdfSurface.OnXMDFSurfaceListener listener) {
        // No null check, unlike setOnTouchListener, so this throws once releaseMemory has cleared
        // the surface.
        mXmdfSurface.setOnSizeChangedListener(listener);
    }

    public void drawForwardCanvas() {
        if (mXmdfSurfaceView != null) {
            mXmdfSurfaceView.drawForwardBitmap();
        }
    }

    public void drawControl(boolean isDraw) throws XmdfException {
        if (mBookView != null) {
            mBookView.drawControl(isDraw);
        }
    }

    public void redraw() {
        if (mBookView == null) {
            return;
        }
        mBookView.redraw();
    }

    /**
     * 描画面のサイズに合わせてキャンバスを作り直します.
     */
    public void reloadCanvasSize() {
        if (mXmdfSurfaceView != null) {
            mXmdfSurfaceView.reloadCanvasSize();
        }
    }

    /**
     * Border status bit tests: book end is bit 0x2 and book top is 0x1. Flow end is any bit of
     * 0x2a (0x2, 0x8, 0x20), and flow top is any bit of 0x15 (0x1, 0x4, 0x10). For status 0x10,
     * isFlowTop is true but isFlowTopExceptSubFlow, which tests only 0x5, is false.
     */
    public boolean isBookEnd() {
        return (getBorderStatus() & 0x2) != 0;
    }

    public boolean isBookTop() {
        return (getBorderStatus() & 0x1) != 0;
    }

    public boolean isFlowEnd() {
        return (getBorderStatus() & 0x2a) != 0;
    }

    public boolean isFlowTop() {
        return (getBorderStatus() & 0x15) != 0;
    }

    public boolean isFlowTopExceptSubFlow() {
        return (getBorderStatus() & 0x5) != 0;
    }

    public boolean isSearchFlowTop() {
        // Needs the search bit 0x2 in the active contents and core status 1; isSearchFlowResult
        // below is the same test with status 2.
        return (mBookView != null && isDisplayType(CONTENTS_TYPE_SEARCH) && getBookViewStatus() == 1);
    }

    public boolean isSearchFlowResult() {
        return (mBookView != null && isDisplayType(CONTENTS_TYPE_SEARCH) && getBookViewStatus() == 2);
    }

    /**
     * Requires the indicator listener created by initializeXmdfCore; there is no null check.
     */
    public int getBorderStatus() {
        return mIndicatorListener.getBorderStatus();
    }

    /**
     * The four turn checks pass masks 4, 8, 2 and 1 to the indicator. They report false only for
     * core status 0; with no core the status is -1, so the indicator is still asked.
     */
    public boolean isEnableTurnPrevPage() {
        if (getBookViewStatus() == 0) {
            return false;
        }
        return mIndicatorListener.getIsEnableTurnPage(4);
    }

    public boolean isEnableTurnNextPage() {
        if (getBookViewStatus() == 0) {
            return false;
        }
        return mIndicatorListener.getIsEnableTurnPage(8);
    }

    public boolean isEnableTurnNextLine() {
        if (getBookViewStatus() == 0) {
            return false;
        }
        return mIndicatorListener.getIsEnableTurnPage(2);
    }

    public boolean isEnableTurnPrevLine() {
        if (getBookViewStatus() == 0) {
            return false;
        }
        return mIndicatorListener.getIsEnableTurnPage(1);
    }

    /**
     * Resumes only a paused core, and not while the status is 3 or 4.
     */
    public void onOptionsMenuClosed() {
        if (mBookView == null) {
            return;
        }

        int status = getBookViewStatus();
        if (mBookView.pauseCheck()) {
            if (status != 4
                    && status != 3) {
                mBookView.resume();
            }
        }
    }

    /**
     * The menu is allowed only when the active status is 0. The core is then paused, and
     * onOptionsMenuClosed resumes it.
     */
    public boolean onPrepareOptionsMenu() {
        if (mBookView == null) {
            return false;
        }

        int status = mBookView.getActiveStatus();
        if (status != 0) {
            return false;
        }

        if (!mBookView.pauseCheck()) {
            mBookView.pause();
        }

        return true;
    }

    public String getCurrentPageLink() {
        return mIndicatorListener.getCurrentPageLink();
    }

    public int getCurrentBgColor() {
        return mIndicatorListener.getCurrentBgColor();
    }

    public boolean getEnableMoveDown() {
        return mIndicatorListener.getEnableMoveDown();
    }

    public boolean getEnableMoveLeft() {
        return mIndicatorListener.getEnableMoveLeft();
    }

    public boolean getEnableMoveRight() {
        return mIndicatorListener.getEnableMoveRight();
    }

    public boolean getEnableMoveUp() {
        return mIndicatorListener.getEnableMoveUp();
    }

    public Rect getLayoutInfoRect() {
        return mIndicatorListener.getLayoutInfoRect();
    }

    public void setBackLightListener(BackLightRequestListener backLightListener) {
        mBackLightListener = backLightListener;
    }

    public void setOnKeyListener(View.OnKeyListener l) {
        if (mXmdfSurface != null) {
            mXmdfSurface.setOnKeyListener(l);
        }
    }

    /**
     * フォントサイズ変更の可/不可を返します。
     * 
     * @return フォントサイズ変更可能/不可状態を返します mIsEnableFontSizeChange がfalse の場合は false
     *         を返す コミックの場合は false を返す
     */
    public boolean isFontSizeChangable() {

        // Checks in order: the core and the switch, then comic content, then status 1 with the
        // book config's font-size availability. Any other status gives false.
        if (mBookView == null || !mIsEnableFontSizeChange) {
            return false;
        }

        if (getContentsType() == CONTENTS_TYPE_COMIC) {
            return false;
        }

        if (getBookViewStatus() == 1) {
            return getBookConfig().fontSizeAvailable;
        }
        return false;
    }

    public void setEnableFontSizeChange(boolean isEnyable) {
        mIsEnableFontSizeChange = isEnyable;
    }

    public void openBookInfo() {
        if (mBookView == null) {
            return;
        }
        // Uses the full surface size, not the rect passed to bookOpen; openTableOfContents below
        // does the same.
        Rect rect = new Rect(0, 0, mXmdfSurface.getWidth(),
                mXmdfSurface.getHeight());

        mBookView.openBookInfo(rect);
    }

    public void openTableOfContents() {
        if (mBookView == null) {
            return;
        }
        Rect rect = new Rect(0, 0, mXmdfSurface.getWidth(),
                mXmdfSurface.getHeight());

        mBookView.openTableOfContents(rect);
    }

    // 長押しを発生させて ContextMenu を表示する
    public void openContextMenu() {
        if (mXmdfSurface != null) {
            mXmdfSurface.performLongClick();
        }
    }

    /**
     * Switches the core's output to the forward canvas only if it is drawing to the back one and
     * the status is not 0; setBackCanvas is the mirror. Closing a book does not reset the flag.
     */
    public void setForwardCanvas() {
        if (mBookView != null) {
            if (mBookView.getStatus() != 0) {
                if (mXmdfBackDrawing) {
                    mBookView.setOutputImage(mXmdfSurfaceView.getForwardCanvas());
                    mXmdfBackDrawing = false;
                }
            }
        }
    }

    public void setBackCanvas() {
        if (mBookView != null) {
            if (mBookView.getStatus() != 0) {
                if (!mXmdfBackDrawing) {
                    mBookView.setOutputImage(mXmdfSurfaceView.getBackCanvas());
                    mXmdfBackDrawing = true;
                }
            }
        }
    }

    public boolean isBackDrawing() {
        return mXmdfBackDrawing;
    }

    public void setDrawBlockLayout(boolean isDrawBlockLayout) {
        if (mXmdfSurfaceView != null) {
            mXmdfSurfaceView.setBlockLayout(isDrawBlockLayout);
        }
    }

    public XmdfMarkInfo setUserMark(XmdfMarkInfo info) {
        if (mBookView != null) {
            return mBookView.setUserMark(info);
        }

        return null;
    }

    /**
     * The selection phase (1 or 2) counts only while the core status is 6.
     */
    public boolean isCharSelectingStart() {
        return (mBookView != null && getBookViewStatus() == 6 && mBookView
                .getSelectStatus() == 1);
    }

    public boolean isCharSelectingEnd() {
        return (mBookView != null && getBookViewStatus() == 6 && mBookView
                .getSelectStatus() == 2);
    }

    public boolean isSearchMode() {
        return (mBookView != null && getBookViewStatus() == 11);
    }

    /**
     * The three wrappers clear, respectively: search, selection and result; search and selection;
     * selection only.
     */
    public void clearSearchBodyAndResultAndSelectMode() {
        clearSearchAndSelectMode(true, true);
    }

    public void clearSearchAndSelectMode() {
        clearSearchAndSelectMode(true, false);
    }

    public void clearSelectMode() {
        clearSearchAndSelectMode(false, false);
    }

    public void clearSearchResultMode() {
        if (isSearchFlowResult()) {
            getKeyController().pressClearKey();
        }
    }

    /**
     * Acts only at core status 11. The clear key ends the search in the core, then the
     * split-search state and any pending restart are dropped.
     */
    public void clearSearchBody() {
        if (mBookView == null
                || getBookViewStatus() != 11) {
            return;
        }

        AppLogger.logDebug("clearSearchBody");

        getKeyController().pressClearKey();
        clearSearchDivParam();
    }

    public boolean isDisplayType(int displayType) {

        if (mBookView != null) {
            // The status value is discarded. The same getStatus-then-getActiveContentsInfo
            // sequence appears in isComicOnly and getActiveContentsInfo.
            mBookView.getStatus();
            return isDisplayType(mBookView.getActiveContentsInfo(), displayType);
        }

        return false;
    }

    /**
     * True only when every bit of bit is set: (0x82, 0x2) gives true, while (0x82, 0x3) gives
     * false because 0x1 is missing.
     */
    public boolean isDisplayType(int displayType, int bit) {
        return (displayType & bit) == bit;
    }

    /**
     * @return Int BookViewのアクティブステータス
     */
    public int getActiveStatus() {
        // No null check on the core, unlike getBookViewStatus.
        return mBookView.getActiveStatus();
    }

    public PageController getPageController() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getPageController();
    }

    public KeyController getKeyController() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getKeyController();
    }

    public PointerController getPointerController() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getPoinerController();
    }

    public ComicController getComicController() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getComicController();
    }

    /**
     * 現在設定されているフォントを取得する。
     * 
     * @return 現在設定されているフォント
     */
    public FontInfo getFontInfo() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getFontInfo();
    }

    /**
     * @return 現在の BackCanvas Bitmap
     */
    public Bitmap getBackBitmap() {
        // No null check; requires initializeXmdfCore.
        return mXmdfSurfaceView.getBitmap(mXmdfSurfaceView.getBackCanvas());
    }

    /**
     * アクティブなコンテンツ情報からコンテンツ種別を判定する。
     * @return CONTENTS_TYPE_XXX
     */
    public byte getContentsType() {
        // Works only at core status 1, and the bits are tested in priority order. So 0x81 yields
        // CONTENTS_TYPE_BIGIMAGE rather than BODY, 0x6 yields SEARCH, and 0x8 alone yields NONE.
        if (mBookView != null && mBookView.getStatus() == 1) {
            int activeContentsInfo = mBookView.getActiveContentsInfo();
            if ((activeContentsInfo & 0x80) == 0x80) {
                return CONTENTS_TYPE_BIGIMAGE;
            }
            if ((activeContentsInfo & 0x1) == 0x1) {
                return CONTENTS_TYPE_BODY;
            }
            if ((activeContentsInfo & 0x2) == 0x2) {
                return CONTENTS_TYPE_SEARCH;
            }
            if ((activeContentsInfo & 0x20) == 0x20) {
                return CONTENTS_TYPE_WORD;
            }
            if ((activeContentsInfo & 0x4) == 0x4) {
                return CONTENTS_TYPE_COMIC;
            }
        }
        return CONTENTS_TYPE_NONE;
    }

    public boolean isComicOnly() {
        if (mBookView == null) {
            return false;
        }
        mBookView.getStatus();
        // Bit 0x8 is not one that getContentsType maps to a type.
        return (mBookView.getActiveContentsInfo() & 0x8) == 0x8;
    }

    /**
     * Does nothing unless a split search is in progress, so every clear path can call it
     * unconditionally.
     */
    private void clearSearchDivParam() {
        if (mUiBaseState == UI_STATE_SEARCHING) {
            mUiBaseState = UI_STATE_IDLE;
            mSearchBodyInfo.reset();
            mHandler.removeMessages(MSG_ID_SEARCH_BODY_RESTART);
        }

    }

    /**
     * Drives a split search one core step per call. A hit or no hit ends the search: the split
     * state is cleared and the listener is told. An in-progress result stores the parameters and
     * posts a restart; its handler calls searchBodyRestart, which calls back here with the stored
     * values. This repeats until the core gives a final result or the search is cleared.
     */
    private int searchBodyNextPrev(String keyword, boolean isForward,
            int searchRuby, boolean isSearch, int searchDivision,
            SearchBodyListener listener) {

        if (mBookView == null) {
            return SEARCH_BODY_RESULT_NONE;
        }

        int result = SEARCH_BODY_RESULT_NONE;
        result = searchBodyNextPrev(keyword, isForward, searchRuby, isSearch,
                searchDivision);

        switch (result) {
        case SEARCH_BODY_RESULT_HIT:
        case SEARCH_BODY_RESULT_NONE:
            // 分割検索中だったかどうかはクリア前に保持する
            boolean isSearching = mUiBaseState == UI_STATE_SEARCHING;
            clearSearchDivParam();

            if (listener != null) {
                listener.onSearchEnd(result == SEARCH_BODY_RESULT_HIT, isSearching);
            }
            if (result == SEARCH_BODY_RESULT_HIT) {
                AppLogger.logDebug("bodySearch:result found");
            }
            break;
        case SEARCH_BODY_RESULT_SEARCHING:
            mSearchBodyInfo.setSearchParams(keyword, isForward, searchRuby,
                    searchDivision, listener);
            mUiBaseState = UI_STATE_SEARCHING;

            // Removing first keeps at most one restart pending.
            mHandler.removeMessages(MSG_ID_SEARCH_BODY_RESTART);
            mHandler.sendEmptyMessage(MSG_ID_SEARCH_BODY_RESTART);
            break;
        }

        return result;
    }

    /**
     * Maps the boolean to 1 or 0, the values of SEARCHBODY_RUBY and SEARCHBODY_DEFAULT.
     */
    private int searchBodyNextPrev(String keyword, boolean isForward,
            boolean searchRuby, boolean isSearch, int searchDivision) {
        return searchBodyNextPrev(keyword, isForward, searchRuby ? 1 : 0,
                isSearch, searchDivision);
    }

    private int searchBodyNextPrev(String keyword, boolean isForward,
            int searchRuby, boolean isSearch, int searchDivision) {

        if (mBookView == null) {
            return SEARCH_BODY_RESULT_NONE;
        }

        int result = SEARCH_BODY_RESULT_NONE;
        int status = mBookView.searchBodyNextPrev(keyword, isForward,
                searchRuby, isSearch, searchDivision);
        // Bit 0x1 takes precedence over 0x200. Status 0x201 is a hit, 0x200 is still searching,
        // and a status with neither bit, such as 0, counts as no hit.
        if ((status & 0x1) == 0x1) {
            result = SEARCH_BODY_RESULT_HIT;
        } else if ((status & 0x200) == 0x200) {
            result = SEARCH_BODY_RESULT_SEARCHING;
        }

        return result;
    }

    /**
     * Runs on the main looper, so search restarts and list refreshes happen on that thread. An
     * exception in either is wrapped in a ViewerException with code 76506 and reported to the
     * exception listener, or dropped if there is none.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case MSG_ID_SEARCH_BODY_RESTART:
                    searchBodyRestart();
                    return;
                case MSG_ID_UPDATE_DICT_SEARCH_LIST:
                    updateDictSearchListView(true);
                    return;
                }
            } catch (Exception e) {
                if (mOnXmdfExceptionListener != null) {
                    mOnXmdfExceptionListener.onXmdfException(new ViewerException(
                            76506, e));
                }
            }
        }
    };

    /**
     * Continues only while the split state is set, the core status is still 11 and a keyword is
     * stored. Otherwise it returns no result without changing mUiBaseState or calling the
     * listener.
     */
    private int searchBodyRestart() {
        if (mUiBaseState == UI_STATE_SEARCHING
                && getBookViewStatus() == 11
                && mSearchBodyInfo.keyword != null) {
            return searchBodyNextPrev(mSearchBodyInfo.keyword,
                    mSearchBodyInfo.forward, mSearchBodyInfo.searchMode, true,
                    mSearchBodyInfo.searchDivision, mSearchBodyInfo.listener);
        }
        return SEARCH_BODY_RESULT_NONE;
    }

    public boolean isSearching() {
        return mUiBaseState == UI_STATE_SEARCHING;
    }

    /**
     * Acts at core status 6, at status 11 when clearSearch is set, or on a shown search result
     * when clearSearchResult is set. If the first clear key press leaves the core at status 6, a
     * second press clears that too.
     */
    private void clearSearchAndSelectMode(boolean clearSearch,
            boolean clearSearchResult) {
        int status = getBookViewStatus();
        if (status == 6
                || (clearSearch && status == 11)
                || (clearSearchResult && isSearchFlowResult())) {
            getKeyController().pressClearKey();
            if (getBookViewStatus() == 6) {
                getKeyController().pressClearKey();
            }
            clearSearchDivParam();
        }
    }

    /**
     * A null view throws. The request listener is installed before the first refresh, so the view
     * can call back during it.
     */
    public void setXmdfDictSearchView(DictSearchView2 xmdfDictSearchView) {
        mXmdfDictSearchView = xmdfDictSearchView;
        mXmdfDictSearchView.setDictSearchRequestListener(mDictSearchRequestListener);
        updateDictSearchListView(true);
    }

    /**
     * Drops any queued refresh so that this synchronous one replaces it.
     */
    private void updateDictSearchListView(boolean onlyInEdit) {
        if (mBookView == null || mXmdfDictSearchView == null) {
            return;
        }

        mHandler.removeMessages(MSG_ID_UPDATE_DICT_SEARCH_LIST);
        
        // With onlyInEdit true, the view gets the core's search display info and the surface
        // bitmap only at the search flow top; otherwise it is emptied. With false, only its edit
        // areas are redrawn onto the bitmap.
        if (onlyInEdit) {

            if (isSearchFlowTop()) {
                mXmdfDictSearchView.setSearchDisplayInfo(getSearchDisplayInfo(),
                        mXmdfSurface.getBitmap());
                mXmdfSurface.redraw();
            } else {
                mXmdfDictSearchView.setSearchDisplayInfo(null, null);
            }
        } else {
            mXmdfDictSearchView.drawEditAreas(mXmdfSurface.getBitmap());
            mXmdfSurface.redraw();
        }
    }

    private SearchDisplayInfo getSearchDisplayInfo() throws XmdfException {
        if (mBookView != null) {
            return mBookView.getSearchDisplayInfo();
        }

        return null;
    }

    /**
     * Defaults to true when the search flow top is not shown or the core gives no info.
     */
    public boolean getIsDrawnSearchPageEnd() {
        if (isSearchFlowTop()) {
            SearchDisplayInfo searchDisplayInfo = getSearchDisplayInfo();
            if (searchDisplayInfo != null) {
                return searchDisplayInfo.getIsDrawnSearchPageEnd();
            }
        }
        return true;
    }

    /**
     * mDpi is static, so the first computed value is shared by every instance; 0 marks not yet
     * computed.
     */
    private static final float NO_DPI_ANALYZE = 0f;
    /**
     * 補正をかけるdpiの範囲
     */
    private static final float DPI_CORRECTION_RANGE = 79f;
    private static float mDpi = NO_DPI_ANALYZE;

    /**
     * On API level R and later the context's own display is used; earlier levels take one from
     * ViewerUtils. Once a value is cached, it is returned without that lookup.
     */
    public static float getDpi(Context context) {
        float dpi = mDpi;
        if (dpi == NO_DPI_ANALYZE) {
            return getDpi(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? context.getDisplay()
                    : ViewerUtils.getDefaultDisplay(context), context);
        }

        return dpi;
    }

    /**
     * 端末のdpiを算出して保持する。一度算出した値はそれ以降そのまま返す。
     */
    public static float getDpi(Display display, Context context) {
        // On API R and later: the configuration's densityDpi if at least 120, otherwise 160.
        // Earlier: 160 when xdpi is below 120. Otherwise densityDpi when xdpi differs from
        // densityDpi or ydpi by more than 79 (xdpi 160 with densityDpi 320 gives 320), else xdpi
        // (318 with ydpi 320 and densityDpi 320 gives 318). The result is stored in mDpi.
        float dpi = mDpi;
        if (dpi == NO_DPI_ANALYZE) {
            dpi = 160;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                float densityDpi = context.getResources().getConfiguration().densityDpi;
                if (!(densityDpi < 120)) {
                    dpi = densityDpi;
                }
            } else {
                DisplayMetrics dm = ViewerUtils.getDisplayMetrics(context);
                if (dm.xdpi < 120) {
                    dpi = 160;
                } else {
                    // xdpiがdensityDpiまたはydpiと大きく異なる場合はdensityDpiを使用する
                	if ((Math.abs(dm.xdpi - dm.densityDpi) > DPI_CORRECTION_RANGE)
                			|| (Math.abs(dm.xdpi - dm.ydpi) > DPI_CORRECTION_RANGE)) {
                        dpi = dm.densityDpi;
                    } else {
                        dpi = dm.xdpi;
                    }
                }
            }
            mDpi = dpi;
            return dpi;
        }

        return dpi;
    }

    public void setXMDFDrawListener(XmdfDraw.XMDFDrawListener xmdfDrawListener) {
        mXmdfDrawListener = xmdfDrawListener;
    }

    public void setScrollUpdateListener(ScrollUpdateListener listener) {
        mScrollUpdateListener = listener;
    }

    /**
     * With a null FontInfo nothing changes. In auto mode with a rect, centre spread is set true
     * only when wider than tall: 1280x800 gives true, 800x1280 or 800x800 gives false. With auto
     * mode off or a null rect it is set false.
     */
    private void setColumnCenterSpreadWithWindowRect(FontInfo fontInfo,
            Rect xmdfRect) {
        if (fontInfo == null) {
            return;
        }

        if (mIsEnableAutoSetColumnCenterSpread && xmdfRect != null) {
            if (xmdfRect.width() > xmdfRect.height()) {
                fontInfo.setColumnCenterSpread(true);
            } else {
                fontInfo.setColumnCenterSpread(false);
            }
        } else {
            fontInfo.setColumnCenterSpread(false);
        }
    }

    public void setIsEnableAutoSetColumnCenterSpread(
            boolean isSetAutoColumnCenterSpread) {
        mIsEnableAutoSetColumnCenterSpread = isSetAutoColumnCenterSpread;
    }

    /**
     * 現在セットされているcoreの設定値を取得
     * 
     * @return ColumnCenterSpreadのcoreセット値
     */
    public boolean isSetCoreColumnCenterSpread() {
        return mIsSetColumnCenterSpread;
    }

    public int getActiveContentsInfo() {
        if (mBookView == null) {
            return -1;
        }
        // Status discarded, in the same sequence as isDisplayType.
        getBookViewStatus();

        return mBookView.getActiveContentsInfo();
    }

    public BookMark getBookMark() {
        if (mBookView == null) {
            return null;
        }

        return mBookView.getBookMark();
    }

    /**
     * フローIDと文字IDからbookmarkを生成する.<br>
     * @return BookMark
     */
    public BookMark getBookMarkFromFlowIdCharId(long flowId, long charId) {
        if (mBookView == null) {
            return null;
        }

        return mBookView.getBookMarkFromFlowIdCharId(flowId, charId);
    }

    public BookMark[] getBookMarkTopEnd() {
        if (mBookView == null) {
            return null;
        }

        return mBookView.getBookMarkTopEnd();
    }

    public SimpleBookInfo getSimpleBookInfo(String path) {
        // A path ending in .zbk returns null without asking the core.
        if (mBookView != null && !checkZBKFile(path)) {
            return mBookView.getSimpleBookInfo(path);
        }
        return null;
    }

    /**
     * -1 means no core; 0 means the core threw.
     */
    public int getCurrentRate() {
        try {
            if (mBookView == null) {
                return -1;
            }
            return mBookView.getCurrentRate();
        } catch (Exception e) {
            return 0;
        }
    }

    public String getOpenContentsPath() {
        return mOpenContentsPath;
    }

    public String getOpenPassword() {
        return mOpenPassword;
    }

    public int getOpenType() {
        return mOpenType;
    }

    /**
     * 分割検索の中断再開用パラメータ
     */
    private static class SearchBodyInfo {
        private String keyword = null;
        private boolean forward = true;
        private int searchMode = SEARCHBODY_DEFAULT;
        private int searchDivision = 1;
        private SearchBodyListener listener;

        public SearchBodyInfo() {
        }

        public void reset() {
            keyword = null;
            forward = true;
            searchMode = SEARCHBODY_DEFAULT;
            searchDivision = 1;
            listener = null;
        }

        public void setSearchParams(String keyword, boolean forward,
                int searchMode, int searchDivision,
                SearchBodyListener listener) {
            this.keyword = keyword;
            this.forward = forward;
            this.searchMode = searchMode;
            this.searchDivision = searchDivision;
            this.listener = listener;
        }
    }

    /**
     * isSearching is true when the core had reported in-progress at least once before the final
     * result; it is read before the split state is cleared.
     */
    public interface SearchBodyListener {
        public void onSearchEnd(boolean isHitted, boolean isSearching);
    }

    /**
     * Interface through which the dictionary view asks this class for pointer, jump, search and
     * preview actions; SearchRequestHandler supplies the instance used here.
     */
    public interface DictSearchRequestListener {
        public boolean isDictEditText(Point point);

        public void requestReleasePointer(Point point);

        public boolean requestJump(SearchResultData searchResultData);

        public void requestJump(BookMark bookMark);

        public boolean startSearch(String word);

        public void previewSetting(FontInfo fontInfo, Rect windowRect);

        public void previewDestroy();

        public void updatePreview(BookMark bookMark);

        public void onUpdateEditLayout();

        public void clearSearch();

        public void setXmdfDrawPreviewListener(XmdfDraw.XmdfDrawPreviewListener listener);

        public void setIsEnableDrawUpdate(boolean enable);

        public SearchResultListInfo getSearchResult(int index, boolean originIndexFlg);

        public GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener();

        public boolean isSearchFlowTop();
    }

    /**
     * Maps core error codes to viewer error strings. Codes not listed, including 0, give "90074";
     * for example, -13 yields "90067".
     */
    public static String getViewerErrCode(XmdfException e) {
        String ret = "90074";
        int errCode = e.getCode();
        switch (errCode) {
        case -1:
            ret = "90063";
            break;
        case -2:
            ret = "90064";
            break;
        case -3:
            ret = "90065";
            break;
        case -10:
            ret = "90066";
            break;
        case -13:
            ret = "90067";
            break;
        case -14:
            ret = "90068";
            break;
        case -15:
            ret = "90069";
            break;
        case -16:
            ret = "90070";
            break;
        case -18:
            ret = "90071";
            break;
        case -19:
            ret = "90072";
            break;
        case -20:
            ret = "90073";
            break;
        }
        return ret;
    }

    /**
     * Without a listener, the exception becomes the cause of a RuntimeException that copies its
     * stack trace and is thrown, so the failure still surfaces.
     */
    public static void onXmdfException(Exception e, OnXmdfExceptionListener onXmdfExceptionListener) {

        if (onXmdfExceptionListener == null) {
            RuntimeException re = new RuntimeException();
            re.initCause(e);
            re.setStackTrace(e.getStackTrace());
            throw re;

        } else {
            onXmdfExceptionListener.onXmdfException(e);
        }
    }

    /**
     * 単語検索のプレビュー設定を行う。
     */
    void previewSetting(PreviewDispInfo info) throws XmdfException {
        // The preview is set up only at core status 1 or 2, as is previewJump; previewDestruction
        // has no status check.
        if (mBookView != null) {
            int status = getBookViewStatus();
            if (status == 1 || status == 2) {
                mBookView.previewSetting(info);
            }
        }
    }

    /**
     * 単語検索のプレビューをクローズする
     */
    void previewDestruction() throws XmdfException {
        if (mBookView != null) {
            mBookView.previewDestruction();
        }
    }

    void previewJump(BookMark mark) throws XmdfException {
        if (mBookView != null) {
            int status = getBookViewStatus();
            if (status == 1 || status == 2) {
                mBookView.previewJump(mark);
            }
        }
    }

    /**
     * The request object carries kind and originIndexFlg, and the core fills it and returns it.
     */
    SearchResultListInfo getSearchResultList(int kind, boolean originIndexFlg) {
        if (mBookView != null) {
            SearchResultListInfo searchResult = new SearchResultListInfo(kind, originIndexFlg);
            return mBookView.getSearchResultList(searchResult);
        }
        return null;
    }

    boolean getSearchResultOpen(SearchResultInfo info) throws XmdfException {
        if (mBookView != null) {
            return mBookView.getSearchResultOpen(info);
        }
        return false;
    }

    GaijiImage getGaijiImg(GaijiImage gaiji) throws XmdfException {
        if (mBookView != null) {
            return mBookView.getGaijiImg(gaiji);
        }

        return null;
    }

    public void setKeyControllerListener(KeyControlListener listener) {
        mKeyControlListener = listener;
    }

    public void setSearchResultRectDisp(boolean isDisp) {
        if (mXmdfSurfaceView != null) {
            mXmdfSurfaceView.setSearchResultRectDisp(isDisp);
        }
    }

    /**
     * Registered in updateListener. It hands search-hit rectangles to XmdfDraw and ignores them
     * once releaseMemory has cleared that object.
     */
    private SearchResultRectListener mSearchResultRectListener = new SearchResultRectListener() {
        public void searchResultRect(SearchResultRectInfo info) {
            if(mXmdfSurfaceView != null){
                mXmdfSurfaceView.setSearchResultRect(info);
            }
        }
    };

    public interface OnOutOfMemoryErrorListener {
        public void OnOutOfMemoryError(OutOfMemoryError oom);
    }

    public interface OnXmdfCoreStateListener {
        public void onChange(byte state);

        public void onClickMark(XmdfMarkInfo info, int x, int y);
    }

    public int getCurrentPageExpress() {
        return mIndicatorListener.getCurrentPageExpress();
    }

    public String getPairPageLink() {
        return mIndicatorListener.getPairPageLink();
    }
    public int getPairPageLinkViewID() {
        return mIndicatorListener.getPairPageLinkViewID();
    }

    public int getPairPageExpress() {    	
        return mIndicatorListener.getPairPageExpress();
    }
    public void setVibrationListener(VibrationRequestListener vibrator) {
        mVibrator = vibrator;
    }

    public void setMediaControlCommandListener(MediaControlCommandListener mediaControlCommandListener) {
        mMediaListener = mediaControlCommandListener;
    }

    public void setOutPutMediaFileDir(String dirName) {
        mOutPutMediaFileDir = dirName;
    }

    /**
     * 0 while no book is open. As with the turn checks, a missing core (status -1) still reaches
     * the indicator.
     */
    public int getNextFlowKind() {
        if (getBookViewStatus() == 0) {
            return 0;
        }
        return mIndicatorListener.getNextFlowKind();
    }

    public int getPrevFlowKind() {
        if (getBookViewStatus() == 0) {
            return 0;
        }
        return mIndicatorListener.getPrevFlowKind();
    }

    /**
     * Short-circuits, so getSearchDisplayInfo is called only at the search flow top. The view
     * counts as active only if that info has at least one input region.
     */
    public boolean isActiveDictSearchListView() {
        return (mBookView != null && mXmdfDictSearchView != null && isSearchFlowTop()) &&
               (getSearchDisplayInfo().getInputRegionNum() > 0);
    }

    /**
     * ScrapBookAPIの関数を呼び出す前に呼び出してください。
     */
    public void createScrapManagerInstance() {
        // Replaces any existing manager. initializeXmdfCore calls this every time, and destroyAll
        // clears it.
        mScrapManager = new ScrapBookModuleManager();
    }

    /**
     * 利用する書籍を開く際に呼び出してください。
     */
    public void initSrapManager(Rect rect) throws XmdfException {
        // Sizes the forward canvas for rect before initializing the engine; a null rect is passed
        // through to getForwardCanvas.
        if (mScrapManager == null)
            return;

        mXmdfSurfaceView.getForwardCanvas(true, rect);
        initSrapManager();
    }

    /**
     * 画面とレイアウトの縦横の向きが一致するかを判定する
     */
    public int getLayoutSizeCheck (Rect rect) {
    	
        // Returns 0 (CHECK_RECT_AGREEMENT) when there is no layout info, the layout is square, or
        // rect is null. recIsLand and imageIsLand are true when height exceeds width. A 1080x1920
        // screen with a 1200x800 layout disagrees, and imageIsLand is false, giving
        // CHECK_RECT_LANDSCAPE. A 1920x1080 screen with an 800x1200 layout gives
        // CHECK_RECT_PORTRAIT.
        Rect infoRect = null;
    	
        if (mIndicatorListener != null) {
            infoRect = mIndicatorListener.getLayoutInfoRect();
        }
    	
        if (infoRect == null) {
            return 0;
        }

        // 書籍の1ページのレイアウト画像が1：1の場合は判定しない
        if (infoRect.width() == infoRect.height()) {
            return CHECK_RECT_AGREEMENT;
        }

        if (rect == null) {
            return CHECK_RECT_AGREEMENT;
        }
    	
        boolean recIsLand = (rect.height() > rect.width()) ? true : false;

        boolean imageIsLand = (infoRect.height() > infoRect.width() ) ? true : false;
    	
        // 向きが一致する場合
        if (recIsLand == imageIsLand) {
            return CHECK_RECT_AGREEMENT;
        }

        if (imageIsLand != false) {
            return CHECK_RECT_PORTRAIT;
        }

        return CHECK_RECT_LANDSCAPE;
    }

    /**
     * 利用する書籍をすべて閉じる際に呼び出してください。
     */
    private void finalSrapManager() throws XmdfException {
        
        // Deletes the engine's tmp folder under the app files directory, then finalizes. A nonzero
        // result throws XmdfException(-99). bookClose and the reset methods call this without
        // declaring that exception, so XmdfException propagates unchecked.
        if (mScrapManager == null) {
            return ;
        }
        
        AppLogger.logDebug("[XmdfUiBase]finalSrapManager");
        
        // tmpフォルダを削除しておく
        String scrapTmpFolderPath = getSurfaceContext().getFilesDir().getPath()
                + "/tmp/";
        
        File tmpFolder = new File(scrapTmpFolderPath);
        
        if (tmpFolder.exists()) {
            ViewerUtils.deleteDir(new File(scrapTmpFolderPath), true);
        }

        int result = ScrapBookModuleManager.final_ScrapModuleEngine();

        if (result != 0 ) {
            AppLogger.logDebug("[[XmdfUiBase]finalSrapManager failed. error:"
                    + result);
            throw new XmdfException(-99);
        }
    }

    /**
     * 現在開いている書籍の指定位置に相当するスクラップ上の表示順を取得します
     * @param flowIndex
     * @param offset
     * @return 表示順。失敗時は-1
     * @throws XmdfException
     */
    public int getScrapDspOrder(int flowIndex, int offset) throws XmdfException {

        // The position is interpreted against mOpenContentsPath, the book last passed to bookOpen.
        // On failure the engine is reset and -1 is returned.
        if (mScrapManager == null) {
            return -1;
        }

        // 入力パラメータセット
        ScrapPageDspOrder dspOrderInfo = new ScrapPageDspOrder(mOpenContentsPath, flowIndex, offset);

        // 表示順の取得
        int result = ScrapBookModuleManager.get_DspOrderInfo(dspOrderInfo);

        // 表示順の取得失敗
        if (result != 0) {
            AppLogger.logDebug("[getScrapDspOrder]failed. error:" + result);
            resetScrapModuleEngine();
            return -1;
        }

        // 表示順を返す
        return dspOrderInfo.getDspOrder();
    }

    /**
     * スクラップ取得元のコンテンツ情報を取得します
     * @param info
     * @return 成功した場合はtrue
     * @throws XmdfException
     */
    public boolean getScrapOrigContentInfo(ScrapOriginContentsInfo info) throws XmdfException {
        // Failure resets the engine; the caller sees only the boolean.
        if (mScrapManager == null) {
            return false;
        }

        AppLogger.logDebug("[XmdfUIBase]getScrapOrigContentInfo origContentId:" + info.getContentsID());

        int result = ScrapBookModuleManager.get_OriginalContentInfo(info);

        if (result != 0) {
            AppLogger.logDebug("[XmdfUIBase]getScrapOrigContentInfo failed. error:" + result);
            resetScrapModuleEngine();
        }

        return (result == 0);
    }

    /**
     * 現在開いている書籍のスクラップブックへページの追加を行う
     * @param contentId
     * @param addPageList
     * @param isSpread
     * @param mihiraki
     * @param srcSrapProcTgtList
     * @param dstSrapProcTgtList
     * @param srcMargeData
     * @param isLog
     * @return
     * @throws XmdfException
     */
    public int addScrapPage(String contentId, List<AddScrapPageDetailInfo> addPageList, boolean isSpread, String mihiraki,
            BookmarkForScrapArrange srcSrapProcTgtList,
            BookmarkForScrapArrange dstSrapProcTgtList,
            ValueInfo srcMargeData,
            boolean isLog) throws XmdfException {

        int result = 0;

        // -2 means there is no scrap manager, no core, or no current scrapbook from
        // ContentsManager.
        if (mScrapManager == null || mBookView == null) {
            return -2;
        }

        // 現在の書籍のスクラップブックを取得する
        ScrapbookInfo scrapInfo =
                ContentsManager.getInstance().findCurrentScrapbook();
        if (scrapInfo == null) {
            return -2;
        }
        // 追加ページの情報をパラメータとしてセットする
        AddScrapPageInfo addPageinfo =
                createAddScrapPageInfo(contentId, addPageList,
                        isSpread, mihiraki,
                        scrapInfo.getContentDirPath());

        // With isLog set, the first entry of addPageList is read, so the list must not be empty in
        // that case.
        if (isLog) {
            // 追加ページ情報を詳細出力
            AppLogger.logDebug("[XndfUIBase]addScrapPage contentId:" + addPageinfo.getContentsID()
                + ", page count:" + addPageList.size() + ", mihiraki:" + addPageinfo.getIsSpread()
                + ", fileCopy:" + addPageinfo.getIsFileCopy() + ", title:" + addPageinfo.getTitle()
                + ", addDate:" + addPageinfo.getAddDate() + ", expireDate:" + addPageinfo.getExpireDate()
                + ", mineType:" + addPageinfo.getMimeType());

            AppLogger.logDebug("startPage ViewId:" + addPageList.get(0).getStartPageInfo().getViewId()
                    + ", dsp_order:" + addPageList.get(0).getStartPageInfo().getDsp_order()
                    + ", flowIndex:" + addPageList.get(0).getStartPageInfo().getFlowIndex()
                    + ", offset:" + addPageList.get(0).getStartPageInfo().getOffset());
            AppLogger.logDebug("endPage   ViewId:" + addPageList.get(0).getEndPageInfo().getViewId()
                    + ", dsp_order:" + addPageList.get(0).getEndPageInfo().getDsp_order()
                    + ", flowIndex:" + addPageList.get(0).getEndPageInfo().getFlowIndex()
                    + ", offset:" + addPageList.get(0).getEndPageInfo().getOffset());
        }

        // 追加ページ前の情報出力
        EBookUtil.notifyArrange("add_ScrapBookPage() before src ===================", srcSrapProcTgtList);
        EBookUtil.notifyArrange("                           dst ===================", dstSrapProcTgtList);

        // スクラップブックへのページの追加
        result = ScrapBookModuleManager.add_ScrapBookPage(
                        mBookView.getHeapPtr(),
                        addPageinfo,
                        srcSrapProcTgtList,
                        dstSrapProcTgtList,
                        srcMargeData);

        // The add call is given the core's heap pointer, so it needs a live core. A nonzero result
        // resets the engine and is returned as is.
        if (result != 0) {
            AppLogger.logDebug("[addScrapPage]failed. error:" + result);
            resetScrapModuleEngine();
            return result;
        }

        // 追加ページ後の情報出力
        EBookUtil.notifyArrange("add_ScrapBookPage() after  src ===================", srcSrapProcTgtList);
        EBookUtil.notifyArrange("                           dst ===================", dstSrapProcTgtList);

        return result;
    }

    public int copyScrapbook(
            CopyScrapbookInfo info) throws XmdfException {

        // Works without reference to the open book. On failure the engine is reset without
        // touching the canvas.
        if (mScrapManager == null) {
            return -2;
        }

        AppLogger.logDebug("[XmdfUIBase]copyScrapbook src:"
                + info.getSrcContentFilePath() + ", dest:"
                + info.getDestDirectory());

        int result = ScrapBookModuleManager.copy_ScrapBook(info);

        if (result != 0) {
            AppLogger.logDebug("[copyScrapbook]failed. error:" + result);
            resetScrapModuleEngineNotOpenViewer();
        }

        return result;
    }

    public int makeScrapBook(
            ScrapbookInfo info) throws XmdfException {
        if (mScrapManager == null) {
            return -2;
        }

        AppLogger.logDebug("[XmdfUIBase]makeScrapBook");

        int result = ScrapBookModuleManager.make_ScrapBook(info);

        // Same failure handling as copyScrapbook: reset without the canvas step, and the code is
        // returned.
        if (result != 0) {
            AppLogger.logDebug("[XmdfUIBase]makeScrapBook failed. error:" + result);
            resetScrapModuleEngineNotOpenViewer();
        }

        return result;
    }

    public int copyScrapPage(String contentId,
                                List<MoveScrapPageDetailInfo> addPageList,
                                String srcSrapBookDirPath,
                                BookmarkForScrapArrange srcSrapProc,
                                BookmarkForScrapArrange dstSrapProc,
                                ValueInfo srcMargeInfo,
                                ValueInfo dstMargeInfo) throws XmdfException {
        if (mScrapManager == null) {
            return -2;
        }

        AppLogger.logDebug("[XmdfUIBase]copyScrapPage contentId:" + contentId + ", copy cnt:" + addPageList.size()
                + ", to scrapPath:" + srcSrapBookDirPath);

        // ページ追加前情報出力
        EBookUtil.notifyArrange("copyScrapPage() before src ===================", srcSrapProc);
        EBookUtil.notifyArrange("                       dst ===================", dstSrapProc);

        // パラメータのセット
        MoveScrapPageInfo moveScrapPageInfo =
                new MoveScrapPageInfo(
                        mOpenContentsPath,
                        contentId,
                        addPageList.size(),
                        addPageList,
                        true
                );

        int result = ScrapBookModuleManager.copy_ScrapBookPage(moveScrapPageInfo,
                srcSrapBookDirPath, srcSrapProc, dstSrapProc,
                srcMargeInfo, dstMargeInfo);

        if (result != 0) {
            AppLogger.logDebug("[XmdfUIBase]copyScrapPage failed. error:" + result);
            // Errors that EBookUtil.isScrapDbError classifies are returned without resetting the
            // engine; all others reset it first.
            if(!EBookUtil.isScrapDbError(result)) {
                resetScrapModuleEngine();
            }
            return result;
        }

        // ページ追加後情報出力
        EBookUtil.notifyArrange("copyScrapPage() after  src ===================", srcSrapProc);
        EBookUtil.notifyArrange("                       dst ===================", dstSrapProc);

        return result;
    }

    public int sortScrapPage(String contentId,
                             List<MoveScrapPageDetailInfo> moveList,
                             MoveInsertPageInfo sortParam,
                             BookmarkForScrapArrange srcSrapProc,
                             ValueInfo srcMargeInfo) throws XmdfException {
        if (mScrapManager == null) {
            return -2;
        }

        AppLogger.logDebug("[XmdfUIBase]sortScrapPage contentId:" + contentId + ", move cnt:" + moveList.size()
                + ", to dspOrder:" + sortParam.getThumbnailDspOrder());

        // ページ並べ替え前情報出力
        EBookUtil.notifyArrange("sortScrapPage() before src ===================", srcSrapProc);

        // パラメータのセット
        MoveScrapPageInfo moveScrapPageInfo =
                new MoveScrapPageInfo(
                        mOpenContentsPath,
                        contentId,
                        moveList.size(),
                        moveList,
                        true
                );

        // The move info is built from mOpenContentsPath with the list size as the count; failure
        // resets the engine and returns the code.
        int result = ScrapBookModuleManager.sorting_ScrapBookPage(moveScrapPageInfo, sortParam, srcSrapProc, srcMargeInfo);

        if (result != 0) {
            AppLogger.logDebug("[XmdfUIBase]sortScrapPage failed. error:" + result);
            resetScrapModuleEngine();
            return result;
        }

        // ページ並べ替え後情報出力
        EBookUtil.notifyArrange("sortScrapPage() after  src ===================", srcSrapProc);

        return result;
    }

    public int commitAddPage(String taskId, BookmarkForScrapArrange bookmarkList) throws XmdfException {
        if (mScrapManager == null) {
            return -2;
        }

        AppLogger.logDebug("[XmdfUIBase]commitAddPage");

        // コミットの実行
        int result = ScrapBookModuleManager.commitAddPage(taskId, bookmarkList);

        if (result != 0) {
            AppLogger.logDebug("[XmdfUIBase]commitAddPage failed. error:" + result);
            resetScrapModuleEngine();
            return result;
        }

        // ページ追加後情報出力
        EBookUtil.notifyArrange("add_ScrapBookPage() after  dst ===================", bookmarkList);

        return result;
    }

    /**
     * スクラップページを削除します
     * @param contentId
     * @param delCount
     * @param delPageList
     * @param srcSrapProc
     * @param srcMargeInfo
     * @return
     * @throws XmdfException
     */
    public int delScrapPage(String contentId,
                            int delCount,
                            List<DeleteScrapPageDetailInfo> delPageList,
                            BookmarkForScrapArrange srcSrapProc,
                            ValueInfo srcMargeInfo) throws XmdfException {
        if (mScrapManager == null) {
            return -2;
        }

        AppLogger.logDebug("[XmdfUIBase]delScrapPage cnt = " + delCount);

        // ページ削除前情報出力
        EBookUtil.notifyArrange("delScrapPage() before src ===================", srcSrapProc);

        // パラメータのセット
        DeleteScrapPageInfo deleteScrapPageInfo = new DeleteScrapPageInfo(
                mOpenContentsPath,
                contentId,
                delCount,
                delPageList);

        // delCount is passed as given, not taken from the list size.
        int result = ScrapBookModuleManager.delete_ScrapBookPage(deleteScrapPageInfo, srcSrapProc, srcMargeInfo);

        if (result != 0) {
            AppLogger.logDebug("[XmdfUIBase]delScrapPage failed. error:" + result);
            resetScrapModuleEngine();
            return result;
        }

        // ページ削除後情報出力
        EBookUtil.notifyArrange("delScrapPage() after  src ===================", srcSrapProc);

        return result;
    }

    /**
     * スクラップへのページの移動を行います
     * @param contentId
     * @param moveList
     * @param destDirPath
     * @param srcSrapProc
     * @param dstSrapProc
     * @param srcMargeInfo
     * @param srcValueInfo
     * @param dstValueInfo
     * @return
     * @throws XmdfException
     */
    public int moveScrapPage(String contentId,
                             List<MoveScrapPageDetailInfo> moveList,
                             String destDirPath,
                             BookmarkForScrapArrange srcSrapProc,
                             BookmarkForScrapArrange dstSrapProc,
                             ValueInfo srcMargeInfo,
                             ValueInfo srcValueInfo,
                             ValueInfo dstValueInfo) throws XmdfException {
        if (mScrapManager == null) {
            return -2;
        }

        // ページ移動前データの出力
        EBookUtil.notifyArrange("moveScrapPage() before src ===================", srcSrapProc);
        EBookUtil.notifyArrange("                       dst ===================", dstSrapProc);

        AppLogger.logDebug("[XmdfUIBase]moveScrapPage contentId:" + contentId + ", move cnt:" + moveList.size()
                + ", to scrapPath:" + destDirPath);

        // パラメータのセット
        MoveScrapPageInfo moveScrapPageInfo =
                new MoveScrapPageInfo(
                        mOpenContentsPath,
                        contentId,
                        moveList.size(),
                        moveList,
                        true
                );


        // Success needs both a zero result and a zero value in srcMargeInfo after the call; either
        // failure resets the engine.
        int result = ScrapBookModuleManager.moving_ScrapBookPage(
                moveScrapPageInfo,
                destDirPath,
                srcSrapProc,
                dstSrapProc,
                srcMargeInfo,
                srcValueInfo,
                dstValueInfo);

        if (result != 0) {
            AppLogger.logDebug("[moveScrapPage] src failed. error:" + result);
            resetScrapModuleEngine();
            return result;
        }

        if (srcMargeInfo.getValInt() != 0) {
            AppLogger.logDebug("[moveScrapPage] dest failed. error:" + result);
            resetScrapModuleEngine();
            return result;
        }

        if (result == 0 && srcMargeInfo.getValInt() == 0) {

            // ページ移動成功後データの出力
            EBookUtil.notifyArrange("moveScrapPage() after  src ===================", srcSrapProc);
            EBookUtil.notifyArrange("                       dst ===================", dstSrapProc);
        }

        return result;
    }

    /**
     * スクラップブックのチェック
     * @param moduleTestScrapData
     * @return
     * @throws XmdfException
     */
    public boolean checkScrapBook(CheckScrapbookInfo moduleTestScrapData) throws XmdfException {
        // No mScrapManager check, unlike the other scrap methods. A nonzero result resets the
        // engine and gives false.
        int result = ScrapBookModuleManager.check_ScrapBook(moduleTestScrapData);
        AppLogger.logDebug("[isEnabledAddPageToScrapWithErrDialog] checkScrapBook err:" + result);

        if (result != 0) {
            AppLogger.logDebug("[checkScrapBook]failed. error:" + result);
            resetScrapModuleEngine();
        }

        return result == 0;
    }

    /**
     * スクラップブック判定
     * @return
     */
    public boolean isScrapBookContent() throws XmdfException {
        if (mScrapManager == null) {
            return false;
        }

        JudgeScrapBookContent scrapserchInfo =
                new JudgeScrapBookContent(
                        mOpenContentsPath);

        // Failure throws XmdfException(-99) instead of resetting the engine.
        int result = ScrapBookModuleManager.is_ScrapBook(scrapserchInfo);

        if (result != 0) {
            AppLogger.logDebug("[isScrapBookContent]failed. error:" + result);
            throw new XmdfException(-99);
        }

        return scrapserchInfo.getIsScrapBook();
    }

    /**
     * スクラップページ追加のためのパラメータを作成する
     * @return
     */
    public AddScrapPageInfo createAddScrapPageInfo(
            String contentsID,
            List<AddScrapPageDetailInfo> addPageList,
            boolean isSpread,
            String mihiraki,
            String dstPath) {

        // 初期化
        AddScrapPageInfo info = new AddScrapPageInfo();

        // 書籍ファイルパスのセット
        info.setContentsPath(mOpenContentsPath);

        // スクラップブックのパスのセット
        info.setScrapbookPath(dstPath);

        // コンテンツIDのセット
        info.setContentsID(contentsID);

        // 複数ページ追加情報のセット
        info.setAddPageInfoList(addPageList);

        // 追加情報リスト数のセット
        info.setDetailInfoListCount(addPageList.size());

        // 見開き情報のセット
        info.setIsSpread(isSpread);

        // ファイルコピーフラグのセット
        info.setIsFileCopy(true);

        // The title comes from ContentsManager's current content, file copy is always requested,
        // no expiry is set, and the mihiraki argument is stored as the MIME type.
        ContentsManager contentMgr = ContentsManager.getInstance();

        // 書籍名のセット
        info.setTitle(contentMgr.getTitle());

        // 形式は"yyyy/MM/dd HH:mm:ss"
        String date = EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss");
        info.setAddDate(date);

        info.setExpireDate(null);

        info.setMimeType(mihiraki);

        return info;
    }

    /**
     * ScrapInitInfoを作成し、SCRAPMODULEのメモリ確保を行います
     *
     * @throws XmdfException
     */
    public void initSrapManager() throws XmdfException {
        // Creates the tmp folder if it is missing and gives its path to the engine; a nonzero
        // result throws XmdfException(-99).
        if (mScrapManager == null) {
            return ;
        }
        AppLogger.logDebug("[XmdfUiBase]initSrapManager");

        // tmpフォルダの作成
        String scrapTmpFolderPath = getSurfaceContext().getFilesDir().getPath()
                + "/tmp/";
        File tmpFolder = new File(scrapTmpFolderPath);
        // tmpフォルダが存在しない場合は作成する
        if (!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }

        ScrapInitInfo scrapInitInfo = new ScrapInitInfo(scrapTmpFolderPath);


        int result = ScrapBookModuleManager.init_ScrapModuleEngine(scrapInitInfo);

        if (result != 0 ) {
            AppLogger.logDebug("[XmdfUiBase]initSrapManager failed. error:"
                    + result);
            throw new XmdfException(-99);
        }
    }

    /**
     * ScrapModuleEngineを再初期化します
     */
    public void resetScrapModuleEngine() {
        // Used after failures while a book is open: finalize, then re-initialize with the rect
        // saved by bookOpen, which also resizes the forward canvas. If finalize throws,
        // re-initialization does not run.
        finalSrapManager();
        initSrapManager(mXmdfRect);
    }

    /**
     * 書籍を開いていない状態でScrapModuleEngineを再初期化します
     */
    public void resetScrapModuleEngineNotOpenViewer() {
        // Same as above without the canvas step, for operations that do not depend on an open
        // book.
        finalSrapManager();
        initSrapManager();
    }

    public Context getSurfaceContext() {
        // Depends on the surface, so it fails after releaseMemory; both scrap tmp-folder paths are
        // built from it.
        return mXmdfSurface.getContext();
    }

    public interface OnXmdfExceptionListener {
        public void onXmdfException(Exception e);
    }

    public int getCurrentPageLinkViewID() {
        return mIndicatorListener.getCurrentPageLinkViewID();
    }

    /** releasePointer処理中のポイントを取得するためのメソッド */
    public Point getReleasePointerPoint() {
        // Non-null only while releasePointer is running.
        return mPoint;
    }
    private Point mPoint;

    public BookConfig getBookConfig() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getBookConfig();
    }

    /**
     * 次方向への先読みが可能かどうかを返す
     */
    public boolean getCanNextLookAhead() {
        // Only body, word and big-image content can look ahead. If border bit 0x8 is clear the
        // answer is yes; otherwise a next-line turn must be possible and the next flow kind must
        // be 1 or 32. For example, bit 0x8 set with the next line allowed and kind 32 gives true,
        // while kind 4 gives false.
        int contentType = getContentsType();
        switch (contentType) {
            case CONTENTS_TYPE_BODY:
            case CONTENTS_TYPE_WORD:
            case CONTENTS_TYPE_BIGIMAGE:
                break;
            default:
                return false;
        }

        if ((getBorderStatus() & 0x8) == 0) {
            return true;
        }

        if (!isEnableTurnNextLine()) {
            return false;
        }

        int nextFlowKind = mIndicatorListener.getNextFlowKind();
        if (nextFlowKind != 1
            && nextFlowKind != 32) {
            return false;
        }

        return true;
    }

    /**
     * 前方向への先読みが可能かどうかを返す
     */
    public boolean getCanPrevLookAhead() {
        // Mirror of the next-direction check, using border bit 0x4, the previous-line turn and the
        // previous flow kind.
        int contentType = getContentsType();
        switch (contentType) {
            case CONTENTS_TYPE_BODY:
            case CONTENTS_TYPE_WORD:
            case CONTENTS_TYPE_BIGIMAGE:
                break;
            default:
                return false;
        }

        if ((getBorderStatus() & 0x4) == 0) {
            return true;
        }

        if (!isEnableTurnPrevLine()) {
            return false;
        }

        int prevFlowKind = mIndicatorListener.getPrevFlowKind();
        if (prevFlowKind != 1
            && prevFlowKind != 32) {
            return false;
        }

        return true;
    }

    public int getContentsBind(int id) {
        if (mBookView == null) {
            // Returns 2 when there is no core.
            return 2;
        }
        return mBookView.getContentsBinding(id);
    }

    /**
     * 高解像度画像のデコード設定
     */
    public void decodeHiResoImage(boolean doEnable, int forwardBackDraw) throws XmdfException {
        // These high-resolution calls have no core null check; drawBigHiResoImage below acts only
        // when the 0x80 big-image bit is set.
        mBookView.decodeHiResoImage(doEnable, forwardBackDraw);
    }
    /**
     * 高解像度画像のデコード状況を取得する
     */
    public int isHiResoImageDecorded(boolean forwardBackDraw) throws XmdfException {
        return mBookView.isHiResoImageDecorded(forwardBackDraw);
    }

    public void stopDecodeHiresoImage() throws XmdfException {
        mBookView.stopDecodeHiresoImage();
    }
    /**
     * 大画像表示中の場合に高解像度画像の描画を行う
     */
    public void drawBigHiResoImage() throws XmdfException {
        if (isDisplayType(0x80)) {
            mBookView.BigHiResoDraw();
        }
    }

    public void setCompleteListener(final CompleteListener listener){
        // If the active status is not 2 the listener fires at once; otherwise it waits for the
        // decoder's decode-end callback.
        if(getActiveStatus() != 2){
            if(listener != null){
                listener.fullComplete();
            }
        } else {
            mXmdfImageDecoder.setOnDecodeEndListener(getOnDecodeEndListener(listener));
        }
    }

    public interface CompleteListener{
        void fullComplete();
    }

    private XmdfImageDecoder.OnDecodeEndListener getOnDecodeEndListener(final CompleteListener listener) {
        return new XmdfImageDecoder.OnDecodeEndListener() {

            public void onDecodeEnd() {
                // Fires only once the active status has left 2, then unregisters itself so the
                // listener runs once. Decode ends that arrive while the status is still 2 are
                // ignored.
                if(getActiveStatus() != 2){
                    mXmdfImageDecoder.setOnDecodeEndListener(null);
                    listener.fullComplete();
                }
            }
        };
    }
    
}
