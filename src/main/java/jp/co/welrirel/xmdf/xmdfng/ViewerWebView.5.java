package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvelio.menu.MenuManager;
import app.error.ViewerException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.DelayedImageEffect;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ViewIdCheck;
import viewer.BookInfo;
import app.viewer.CallButtonSetter;
import app.viewer.CallButtonState;
import app.viewer.HorizonFitControl;
import app.viewer.NavigateListener;
import app.viewer.ScrapControl;
import app.viewer.ViewAttachCallback;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerLayoutCallbacks;
import app.viewer.ViewerView;

public class ViewerWebView extends WebView implements ScrapControl, CallButtonState, HorizonFitControl {
    public static final String KEY_VIEWPORT = "viewport";
    private static final String KEY_TOUCH_EVENT = "touch_event";
    private static final String KEY_GESTURE_EVENT = "gesture_event";
    private static final String KEY_TURN_PAGE = "turn_page";
    private static final String RELOAD_ON_ROTATE_OPTION = "reload_on_rotate";
    private static final String KEY_OMF = "omf";
    private Handler uiHandler;
    private MessageHandler handler;
    private CmcSession cmcManager;
    private Context context;

    private BookmarkData currentPosition;

    private EnumSet<ViewerFeature> features;

    private boolean pendingFlag;
    private int indexU;
    private int lastViewIndex;

    private int currentViewId;
    private int previousViewId;
    // データチェック用
    private ViewIdCheck dataChecker;

    private String contentFileName;
    private String baseFileName;

    private ViewerLayoutCallbacks contentSettings;

    private int backColor;

    private boolean busy;

    private ViewAttachCallback fontSettingsB;

    private int displayMode;
    public static final int MODE_SINGLE3 = 0x00000001;
    public static final int MODE_FIXED = 0x0004;
    private static final int[] DEFAULT_MODES = new int[] { 0, 1, 2 };

    private int backgroundMode;

    private ArrayList<DaoBase> viewIdList;
    private ArrayList<DaoBase> chapterList;
    private BookmarkData altSearchPosition;

    // ページ遷移エフェクト(ページ捲り用)
    private PageTurnController pageEffect;
    private boolean flagM;

    private int viewType;

    private FrameLayout container;
    private CallbackRegistry.Callback bookmarkListener;
    private PageViewCache viewCache;
    private PageState pageState;
    private ViewerActivityControl callback;
    private DelayedImageEffect effectController;
    private String contentPath;
    private ImageView overlayView;
    private Bitmap bitmap;
    private Runnable pendingRunnable;
    private boolean stateChanged;
    private DialogInterface.OnClickListener dialogClickListener;
    private BookInfo bookInfo;
    private ViewerException.ErrorListener errorListener;

    // 表示要求(View ID・ブックマーク・遷移種別・パラメータ)の保持
    private class PageState {
        public int viewId;
        public int moveMode;
        public BookmarkData bookmark = null;
        public Daotbl_viewid viewInfo = null;
        public HashMap<String, Object> params = null;

        /**
         * The params map is emptied, not just dropped. A caller that handed its map to set() sees
         * it cleared on the next set() or clear(), so it must not reuse that map.
         */
        public void clear() {
            bookmark = null;
            viewInfo = null;
            HashMap<String, Object> oldParams = params;
            if (oldParams != null) {
                oldParams.clear();
                params = null;
            }
        }

        /**
         * Clears first, so the previous request's params map is emptied before the new one is
         * stored.
         */
        public void set(int viewId, BookmarkData bookmark, int moveMode, Daotbl_viewid viewInfo, HashMap<String, Object> params) {
            clear();
            this.viewId = viewId;
            this.bookmark = bookmark;
            this.moveMode = moveMode;
            this.viewInfo = viewInfo;
            this.params = params;
        }
    }

    public static enum ViewerFeature {
        viewport, rotation, zoom, touch_event, gesture_event, turn_page, reload_on_rotate, omf;
    }

    /**
     * Nothing happens without a CmcSession, a parameter map or an active view. When
     * "isAnotherViewJump" is true, the menu panel, the move and the overlay are all left alone. A
     * missing key or a wrongly typed value throws inside the try and is passed to the callback as
     * a viewer exception.
     */
    private final void handleMoveRequest(HashMap<String, Object> paramHashMap) {
        if (this.cmcManager == null)
            return;
        if (paramHashMap == null)
            return;
        try {
            View view = getActiveView();
            if (view == null)
                return;
            boolean bool1 = ((Boolean) paramHashMap.get("isAnotherViewJump")).booleanValue();
            if (!bool1)
                MenuManager.getInstance().hideMenuPanel();
            if (!bool1) {
                int i = ((Integer) paramHashMap.get("moveType")).intValue();
                // moveType 100, 200 and 300 run the XmdfBookView page effects. 400 moves by "rate"
                // and 500 jumps to "bookmark". Any other value moves nothing, but the overlay is
                // still hidden.
                if ((i != 100) && (i != 200) && (i != 300)) {
                    if (i == 400) {
                        int j = ((Integer) paramHashMap.get("rate")).intValue();
                        updateCurrentPage(j);
                    } else {
                        if (i == 500) {
                            BookmarkData localBookmarkData = (BookmarkData) paramHashMap.get("bookmark");
                            moveToBookmark(localBookmarkData);
                        }
                    }
                } else {
                    if (i == 100) {
                        if (view instanceof XmdfBookView) {
                            XmdfBookView localXmdfBookView2 = (XmdfBookView) view;
                            localXmdfBookView2.showWithEffect();
                        }
                    } else {
                        if (i == 200) {
                            int k = ((Integer) paramHashMap.get("rate")).intValue();
                            if (view instanceof XmdfBookView) {
                                XmdfBookView localXmdfBookView1 = (XmdfBookView) view;
                                localXmdfBookView1.gotoPageWithEffect(k);
                            }
                        } else {
                            // Only 300 reaches this branch.
                            if (view instanceof XmdfBookView) {
                                XmdfBookView localXmdfBookView = (XmdfBookView) view;
                                localXmdfBookView.startEffectTransition();
                            }
                        }
                    }
                }
            }
            if (!bool1) {
                setOverlayVisibility(View.GONE, false);
            }
        } catch (Exception localException) {
            this.callback.onViewerException(localException);
        }
    }

    /**
     * The static access helpers expose private state and methods to code outside this class body.
     */
    static void accessUpdateLayoutState(ViewerWebView viewer) {
        viewer.updateLayoutState();
    }

    static int accessLastViewIndex(ViewerWebView viewer) {
        return viewer.lastViewIndex;
    }

    static void accessHandlePendingNavigation(ViewerWebView viewer, boolean flag) {
        viewer.handlePendingNavigation(flag);
    }

    static FrameLayout accessContainer(ViewerWebView viewer) {
        return viewer.container;
    }

    static BookInfo accessBookInfo(ViewerWebView viewer) {
        return viewer.bookInfo;
    }

    static void accessUpdateBookMarkInfo(ViewerWebView viewer, BookmarkData bookmark) {
        viewer.updateBookMarkInfo(bookmark);
    }

    static Daotbl_viewid accessNextPageView(ViewerWebView viewer) {
        return viewer.findNextPageView();
    }

    static boolean accessFlagM(ViewerWebView viewer) {
        return viewer.flagM;
    }

    static Daotbl_viewid accessPreviousPageView(ViewerWebView viewer) {
        return viewer.findPreviousPageView();
    }

    private PageJump currentEffect;

    /**
     * A single PageJump is reused. Every later call overwrites the fields of the object returned
     * earlier, so a caller must not expect its instance to stay unchanged.
     */
    private PageJump obtainRefreshTask(
            Daotbl_viewid paramDaotbl_viewid,
            boolean paramInt,
            int paramInt1) {
        if (this.currentEffect == null) {
            this.currentEffect = new PageJump(
                    paramDaotbl_viewid,
                    paramInt,
                    paramInt1);
        } else {
            PageJump.applyJump(
                    this.currentEffect,
                    paramDaotbl_viewid, paramInt, paramInt1);
        }
        return this.currentEffect;
    }

    /**
     * Each view with COLV_view 1, while rotation is not a feature, sets menu item 24 to unselected
     * if it is still unset.
     */
    private final void setForceEnable(MenuState paramMenuState) {
        Iterator localIterator = this.viewIdList.iterator();
        while (localIterator.hasNext()) {
            Daotbl_viewid localDaotbl_viewid = (Daotbl_viewid) ((DaoBase) localIterator.next());
            if ((localDaotbl_viewid.getCOLV_view().intValue() == 1)
                    && (!this.features.contains(ViewerFeature.rotation)))
                paramMenuState.setSelectedIfUnset(24, false);
        }
    }

    /**
     * The value is written to the database first, so it is stored even when the active view cannot
     * show a call button.
     */
    private final void setTextCallButton(boolean paramBoolean) {
        ViewerDatabase.getInstance().setCallButtonVisible(paramBoolean);
        View localView = getActiveView();
        if ((localView == null) || (!(localView instanceof CallButtonSetter)))
            return;
        CallButtonSetter localCallButtonSetter = (CallButtonSetter) localView;
        localCallButtonSetter.setShowCallButton(paramBoolean);
    }

    private final void setUserProcessing(boolean paramBoolean) {
        if (MenuManager.getInstance() != null)
            MenuManager.getInstance().setProcessing(paramBoolean);
    }

    static boolean accessBusy(ViewerWebView viewer) {
        return viewer.busy;
    }

    static void accessSetOverlayVisibility(ViewerWebView viewer, int visibility, boolean flag) {
        viewer.setOverlayVisibility(visibility, flag);
    }

    /**
     * This turns a page index inside the current view into one across all views. Earlier views
     * count as COLV_volume_num / pages-per-view, with integer division. Example: views of 10 and 8
     * at 2 pages per view, current view second, paramInt 5, gives 10/2 + 5/2 = 7. It returns 0
     * when currentViewId is not in the list. getPagesPerView must not return 0.
     */
    private int getAbsolutePage(int paramInt) {
        int j = 0;
        Iterator localIterator = this.viewIdList.iterator();
        while (localIterator.hasNext()) {
            Daotbl_viewid localDaotbl_viewid = (Daotbl_viewid) ((DaoBase) localIterator.next());
            if (localDaotbl_viewid.getCOLV_view_id().intValue() == this.currentViewId) {
                return j + paramInt / getPagesPerView(localDaotbl_viewid);
            }
            j += localDaotbl_viewid.getCOLV_volume_num().intValue() / getPagesPerView(localDaotbl_viewid);
        }
        return 0;
    }

    static int accessDisplayMode(ViewerWebView viewer) {
        return viewer.displayMode;
    }

    static void accessResetPendingFlags(ViewerWebView viewer) {
        viewer.resetPendingFlags();
    }

    /**
     * Same offset rule as getAbsolutePage, applied to both entries; the input needs at least two
     * elements. If the current view is not found, a copy of the first two values is returned
     * unchanged.
     */
    private int[] convertPagePositions(int[] paramArrayOfInt) {
        if (paramArrayOfInt == null)
            return null;
        int[] arrayOfInt = new int[2];
        arrayOfInt[0] = paramArrayOfInt[0];
        arrayOfInt[1] = paramArrayOfInt[1];
        int k = 0;
        Iterator localIterator = this.viewIdList.iterator();
        while (localIterator.hasNext()) {
            Daotbl_viewid localDaotbl_viewid = (Daotbl_viewid) ((DaoBase) localIterator.next());
            if (localDaotbl_viewid.getCOLV_view_id().intValue() == this.currentViewId) {
                arrayOfInt[0] = (k + paramArrayOfInt[0] / getPagesPerView(localDaotbl_viewid));
                arrayOfInt[1] = (k + paramArrayOfInt[1] / getPagesPerView(localDaotbl_viewid));
                break;
            }
            k += localDaotbl_viewid.getCOLV_volume_num().intValue() / getPagesPerView(localDaotbl_viewid);
        }
        return arrayOfInt;
    }

    static void accessSetUserProcessing(ViewerWebView viewer, boolean processing) {
        viewer.setUserProcessing(processing);
    }

    /**
     * This follows findViewById links from the current view until it reaches a page-type view, or
     * returns null when the chain ends. It relies on the chain ending or reaching a page view.
     */
    private Daotbl_viewid findViewForDirection(boolean paramBoolean) {
        int i = this.currentViewId;
        Daotbl_viewid localDaotbl_viewid;
        do {
            localDaotbl_viewid = findViewById(i, paramBoolean);
            if (localDaotbl_viewid == null)
                return null;
            if (isPageViewType(localDaotbl_viewid))
                return localDaotbl_viewid;
            i = localDaotbl_viewid.getCOLV_view_id().intValue();
        } while (true);
    }

    private void applyViewChange(int viewId, BookmarkData paramBookmarkData, int paramInt, HashMap<String, Object> paramHashMap) {
        updateView(viewId, paramBookmarkData, paramInt, paramHashMap);
    }

    static int accessCurrentViewId(ViewerWebView viewer) {
        return viewer.currentViewId;
    }

    static DelayedImageEffect accessEffectController(ViewerWebView viewer) {
        return viewer.effectController;
    }

    /**
     * The container and errorListener must already be set, because they are handed to the
     * PageTurnController here.
     */
    private void initialize(Context context) {
        this.cmcManager = new CmcSession(getContext().getContentResolver());
        // ディスプレイマネージャーの取得
        Display localDisplay = null;
        // Context.getDisplay() exists from API 30; older levels use the WindowManager default
        // display.
        if (Build.VERSION.SDK_INT >= 30) {
            localDisplay = context.getDisplay();
        } else {
            localDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        // DisplayMetricsを作成
        DisplayMetrics metrics = new DisplayMetrics();
        // ディスプレイマネージャーから、現在のDisplayMetricsを取得
        localDisplay.getMetrics(metrics);

        this.pageEffect = new PageTurnController(this, this.container);
        this.pageEffect.setErrorListener(this.errorListener);
        this.effectController = new DelayedImageEffect(this);
        this.context = context;
        initDisplayMetricCache();
        this.bookmarkListener = CallbackRegistry.registerCallback();
    }

    private void showPage(
            int paramInt, BookmarkData paramBookmarkData, int paramBoolean)
            throws Exception {
        showViewInternal(paramInt, paramBookmarkData, paramBoolean, null);
    }

    static BookmarkData accessAltSearchPosition(ViewerWebView viewer) {
        return viewer.altSearchPosition;
    }

    /**
     * コンテンツのContent-typeの形式を確認します。
     */
    private boolean isValidContentType(String paramString) {

        if (paramString.equals("")) {
            // Content-typeが取得できない
            FenroLorLogger.info("c-type:null");
            return false;
        }
        String str1 = paramString.substring(0, paramString.indexOf(":") + 1);
        String str2 = paramString.substring(paramString.indexOf(":") + 1, paramString.length());// Version

        if (str1.equals("") || str2.equals("")) {
            FenroLorLogger.info("c-ctypestring:" + str1 + "ctypeversion:" + str2);
            return false;
        }

        if (str1.equals("kvf:")) {
            // KVFの場合のエラーチェック
            float f = Float.parseFloat(str2);
            if (f <= 1.1F)
                return true;
            // バージョンが未対応
            FenroLorLogger.info("c-type:" + paramString);
            return false;
        }

        FenroLorLogger.info("c-type:" + paramString);
        return false;
    }

    /**
     * A missing label becomes "" so callers never get null.
     */
    private String getPageNumberText(int paramInt) {
        String str = getPageLabel(resolveViewIndex(paramInt));
        if (str == null)
            str = "";
        return str;
    }

    private void showPageWithParams(
            int paramInt, BookmarkData paramBookmarkData,
            int paramBoolean, HashMap<String, Object> paramHashMap)
            throws Exception {
        showViewInternal(paramInt, paramBookmarkData, paramBoolean, paramHashMap);
    }


    private String getPageLabel2(int paramInt) {
        return getProgressText(resolveViewIndex(paramInt));
    }

    /**
     * An unknown view id or a record failing the data check falls back to the first view. An
     * invalid effect or binding is written back to the record as 1 or 0.
     */
    private void showViewInternal(
            int paramInt, BookmarkData paramBookmarkData,
            int backMode, HashMap<String, Object> paramHashMap)
            throws Exception {
        this.bookmarkListener.onShow();
        Daotbl_viewid localDaotbl_viewid = findViewIdRecord(paramInt);
        if (localDaotbl_viewid == null) {
            paramInt = getFirstViewID();
            localDaotbl_viewid = findViewIdRecord(paramInt);
        }
        if (!this.dataChecker.matches(getViewIdList(), localDaotbl_viewid)) {
            paramInt = getFirstViewID();
            localDaotbl_viewid = findViewIdRecord(paramInt);
        }
        if (!this.dataChecker.isValidEffect(localDaotbl_viewid))
            localDaotbl_viewid.setCOLV_effect(1);
        if (!this.dataChecker.isValidViewType(localDaotbl_viewid.getCOLV_binding()))
            localDaotbl_viewid.setCOLV_binding(0);
        // Selected and visible flags are set only while no page turn is running.
        if (!this.pageEffect.isTurning()) {
            this.bookInfo.setSelectedFlag(true);
            this.bookInfo.setVisibleFlag(true);
        }
        this.backgroundMode = backMode;
        // currentViewId is not updated yet, so this is the background of the view being left. With
        // no cached view, only backMode 0 clears the background.
        View view = this.viewCache.getView(this.currentViewId);
        if (view != null) {
            updateBackground(view);
        } else {
            if (backMode == 0) {
                updateBackground(null);
            }
        }
        if (this.pageEffect.hasPage()) {
            setOverlayVisibility(View.GONE, false);
        } else {
            setOverlayVisibility(View.VISIBLE, true);
        }

        // This keeps a running delayed image above the overlay just shown.
        if (this.effectController.isRunning()) {
            this.effectController.bringImageToFront();
        }
        // The request is only stored here. Removing message 2 before sending it means repeated
        // calls leave one pending message, which handles the latest pageState.
        this.pageState.set(paramInt, paramBookmarkData, backMode, localDaotbl_viewid, paramHashMap);
        this.uiHandler.removeMessages(2);
        this.uiHandler.sendEmptyMessage(2);

        // ビューの変更を辞書ウィンドウに通知する
        callback.changeDictionaryWindowByOldView();
    }

    static int accessPreviousViewId(ViewerWebView viewer) {
        return viewer.previousViewId;
    }

    static int accessIndexU(ViewerWebView viewer) {
        return viewer.indexU;
    }

    //ビューの表示処理
    private void updateView(int paramInt1, BookmarkData paramBookmarkData, int paramInt2, HashMap<String, Object> paramHashMap) {
        try {
            if (paramInt2 == 1) {
                if (!this.pageEffect.hasPage())
                    refreshSnapshot();
                int i = findViewIdRecord(this.currentViewId).getCOLV_view().intValue();
                Daotbl_viewid localDaotbl_viewid1 = findViewIdRecord(paramInt1);
                if (localDaotbl_viewid1 == null)
                    localDaotbl_viewid1 = findViewIdRecord(getFirstViewID());
                int j = localDaotbl_viewid1.getCOLV_view().intValue();
                if ((i != j) &&
                        (i == 1))
                    this.pageEffect.cleanupViews();
            } else {
                // In other modes the bitmap is filled with -1 (opaque white, ARGB 0xFFFFFFFF) and
                // detached from the overlay.
                if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
                    Canvas localCanvas = new Canvas(this.bitmap);
                    localCanvas.drawColor(-1);
                }
                this.overlayView.setImageBitmap(null);
            }
            ViewerView localViewerView = (ViewerView) this.viewCache.getView(this.currentViewId);
            this.backColor = localViewerView.getBackColor();
            // Only mode 4 passes the params map on; other modes drop it.
            if (paramInt2 == 4) {
                showPageWithParams(paramInt1, paramBookmarkData, paramInt2, paramHashMap);
            } else {
                showPage(paramInt1, paramBookmarkData, paramInt2);
            }
        } catch (Exception localException) {
            // A failure while turning stops the animation so the controller is not left animating.
            if (this.pageEffect.isTurning())
                this.pageEffect.setAnimating(false);
            this.callback.onViewerException(new ViewerException(
                    71009, "90014", localException));
        } catch (OutOfMemoryError localOutOfMemoryError) {
            this.callback.onViewerException(
                    new ViewerException(
                            76426, localOutOfMemoryError));
        }
    }

    /**
     * コンテンツ読み込み処理。
     */
    public boolean openContent(String paramString) throws ViewerException {
        // busy is cleared before the open request; opening always goes through message 8.
        this.busy =false ;
        return sendOpenMessage(paramString, false);
    }

    @Override
    public boolean isBigImageVertical() {
        View localView = this.getActiveView();
        if ((localView instanceof XmdfBookView)) {
            XmdfBookView localDrawImageView = (XmdfBookView) localView;
            return localDrawImageView.isBigImageVertical();
        }

        return false;
    }

    /**
     * This is the sum of COLV_volume_num for the views before paramInt. With volumes 10, 8, 6 and
     * the third view it gives 18. An id not in the list gives the total of all views.
     */
    public int getVolumeOffset(int paramInt) {
        int j = 0;
        Iterator localIterator = this.viewIdList.iterator();
        while (localIterator.hasNext()) {
            Daotbl_viewid localDaotbl_viewid = (Daotbl_viewid) ((DaoBase) localIterator.next());
            if (paramInt == localDaotbl_viewid.getCOLV_view_id().intValue())
                break;
            j += localDaotbl_viewid.getCOLV_volume_num().intValue();
        }
        return j;
    }

    /**
     * This always returns true; open failures come later from the message handler. true sends
     * message 10, false sends message 8.
     */
    public boolean sendOpenMessage(String paramString, boolean paramBoolean) throws ViewerException {
        this.contentPath = paramString;
        this.pendingFlag = false;
        // メッセージハンドラへのメッセージ送信
        if (paramBoolean == true)
            this.handler.sendEmptyMessage(10);
        else
            this.handler.sendEmptyMessage(8);

        return true;
    }

    // OPEN用のbookContent取得処理
    public void loadBook() throws Exception {
        prepareDatabaseFile(null, true);
        this.viewIdList = new Daotbl_viewid(getContext()).selectAll("view_id");
        if (hasScrapItems()) {
            ViewerException.handleWithListener(
                    new ViewerException(
                            79020, "90091"), this.errorListener);
            return;
        }
        this.dataChecker.validateAll(this.viewIdList);
        loadSettings();
        loadSettings2();
        // Single-view pages are rejected with a different error for OMF content.
        if (hasSingleViewPages()) {
            if (isOmf()) {
                ViewerException.handleWithListener(
                        new ViewerException(
                                71019,
                                "90094"), this.errorListener);
                return;
            }
            ViewerException.handleWithListener(
                    new ViewerException(
                            71020,
                            "90095"), this.errorListener);
            return;
        }

        // The orientation is loaded before message 1 is queued and the overlays are created.
        loadOpeningOrientation();

        this.uiHandler.sendEmptyMessage(1);

        createOverlayViews();
    }

    @Override
    public void setPendingPosition(int paramInt) {
        View localView = getActiveView();
        if ((localView instanceof XmdfBookView)) {
            XmdfBookView localDrawImageView = (XmdfBookView) localView;
            localDrawImageView.setPendingPosition(paramInt);
        }
    }

    /**
     * Back is consumed only while the menu is in page-move or scrap mode; otherwise false lets the
     * caller handle it.
     */
    public boolean handleBackPress() {
        if ((MenuManager.getInstance() != null)
                && ((MenuManager.getInstance()
                .isPageMoveEnabled())
                || (MenuManager.getInstance()
                .isScrapMode()))) {
            cancelPendingMessages();
            restoreActiveViewState();

            return true;
        }

        return false;
    }

    public boolean isPageTurnActive() {
        View localView = getActiveView();
        if ((localView instanceof XmdfBookView)) {
            XmdfBookView localDrawImageView = (XmdfBookView) localView;
            return localDrawImageView.isComicContents();
        }

        return false;
    }

    /**
     * Only an INVISIBLE (4) page view becomes VISIBLE (0); GONE views are left as they are.
     */
    public void showHiddenView() {
        View localView = this.pageEffect.findPageView(this.container);
        if ((localView != null) && (localView.getVisibility() == 4))
            localView.setVisibility(0);
    }

    /**
     * getEndOffset() is compared as a view id. true means a jump to another view was started. For
     * the same view the bookmark is applied in place and false is returned, as it is for null.
     */
    public boolean navigateToBookmark(BookmarkData paramBookmarkData, int paramInt) {
        if (paramBookmarkData != null) {
            if (paramBookmarkData.getEndOffset() != this.currentViewId) {
                gotoViewId(
                        paramBookmarkData.getEndOffset(), paramBookmarkData, paramInt);
                return true;
            }
            View localView = getActiveView();
            if ((localView != null) && ((localView instanceof ViewerView))) {
                ViewerView localViewerView = (ViewerView) localView;
                try {
                    localViewerView.applyBookmarkInfo(paramBookmarkData);
                } catch (Exception localException) {
                    ViewerException.handleWithListener(localException, this.errorListener);
                }

            }
        }
        return false;
    }

    public boolean isFixedLayout() {
        View localView = getActiveView();
        if ((localView instanceof XmdfBookView)) {
            XmdfBookView localXmdfBookView = (XmdfBookView) localView;
            return localXmdfBookView.isInitialState();
        }
        return false;
    }

    /**
     * With updateOnly, the bookmark info is only refreshed and no jump is made.
     */
    public void openBookmarkAsync(final BookmarkData bookmand,
                                  final boolean updateOnly) {
        try {

            beginNavigate(new NavigateListener() {
                @Override
                public void onNavigate() {
                    if (updateOnly) {
                        updateBookMarkInfo(bookmand);
                    } else {
                        ViewerWebView.applyBookMark(
                                ViewerWebView.this, bookmand);
                    }
                }
            });
        } catch (Exception localException) {
            ViewerWebView.this.callback.onViewerException(localException);
        }
    }

    @Override
    public void dispatchTouch(MotionEvent paramMotionEvent) {
        View localView = getActiveView();
        if ((localView instanceof XmdfBookView)) {
            XmdfBookView localXmdfBookView = (XmdfBookView) localView;
            localXmdfBookView.dispatchTouch(paramMotionEvent);
        }
    }

    /**
     * Single-content books show progress text; otherwise the given page number is passed through
     * Convert.delSpFromPageNum.
     */
    public String formatPageNumber(int paramInt, String paramString) {
        if (isSingleContentPage())
            return getProgressText(paramInt);
        return Convert.delSpFromPageNum(paramString);
    }

    /**
     * This is false if any COLV_view 1 view exists while rotation is not a feature. An empty list
     * gives true.
     */
    public boolean allViewsFixed() {
        boolean bool = true;
        Iterator localIterator = this.viewIdList.iterator();
        while (localIterator.hasNext()) {
            Daotbl_viewid localDaotbl_viewid = (Daotbl_viewid) ((DaoBase) localIterator.next());
            if ((localDaotbl_viewid.getCOLV_view().intValue() == 1)
                    && (!this.features.contains(ViewerFeature.rotation)))
                bool = false;
        }
        return bool;
    }

    /**
     * -2 is returned when the active view is not an XmdfBookView.
     */
    @Override
    public int copyScrap(ViewerWebView paramWebView, CopyScrapbookInfo paramCopyScrapbookInfo) {
        View localView = getActiveView();
        if ((localView instanceof XmdfBookView)) {
            XmdfBookView localXmdfBookView = (XmdfBookView) localView;
            return localXmdfBookView.copyScrap(this, paramCopyScrapbookInfo);
        }
        return -2;
    }
}
