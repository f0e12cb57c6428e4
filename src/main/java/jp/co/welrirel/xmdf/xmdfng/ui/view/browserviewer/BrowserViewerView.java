/*
 * Hosts one BrowserViewerWebView that shows a book page in a browser and fits it to the viewer's
 * ScrapControl contract, where nearly every scrap, bookmark and selection member answers with a
 * fixed 0, false or null. open builds the start URL, with the title, content ID, optional bookmark
 * and an insets flag in its fragment, arms a load timeout and loads it. Requests coming back from
 * the page arrive through the BrowserViewerWebViewListener callbacks and are forwarded to the
 * ViewerActivityControl given to setContentEventListener, so that setter must run before the page
 * can send anything. close cancels the timer and tears the WebView down.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.browserviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

import app.viewer.BookmarkManagerListener;
import app.viewer.ScrapControl;
import app.viewer.ViewerActivityControl;

import app.fenrolor.web.ViewerErrorNotifier;

/**
 * BrowserViewerのメインクラス
 */
public class BrowserViewerView extends FrameLayout implements ScrapControl, BrowserViewerWebView.BrowserViewerWebViewListener {
    private static final String TAG = "BrowserViewerView";

    /**
     * Non-null from construction until close; isBookOpen and the insets listener both key off this
     * field.
     */
    private BrowserViewerWebView webView = null;
    private BrowserViewerViewListener listener;
    /**
     * Armed by startLoadTimeout in open and cancelled only in buildHeaders or close, so the page's
     * first auth request is what counts as a finished load.
     */
    private Timer timeoutTimer = null;
    /**
     * Created only on API 35 and later; on older releases it stays null, the WebView is added
     * directly and the insets paths do nothing.
     */
    private MarginInsetsController insetsHelper = null;

    /**
     * Receives every forwarded event; the methods that call it assume setContentEventListener has
     * already run.
     */
    private ViewerActivityControl contentEventListener = null;

    public BrowserViewerView(Context context) {
        // The frame itself is attached to the application context, while the caller's context is
        // passed on to initWebView.
        super(context.getApplicationContext());
        initWebView(context);
    }

    public BrowserViewerView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        initWebView(context);
    }

    private void initWebView(Context context) {
        webView = new BrowserViewerWebView(context);
        webView.setBrowserViewerWebViewListener(this);
        // Pinch zoom is on with the on-screen buttons hidden, and text zoom is pinned at 100
        // percent so the system font scale does not resize page text.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(100);

        // On API 35 and later the WebView sits inside the MarginInsetsController layout so inset
        // changes reach insetsListener; the same API check in open adds use-insets=true to the
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            insetsHelper = new MarginInsetsController(context, true);
            webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            insetsHelper.addView(webView);
            insetsHelper.setListener(insetsListener);
            addView(insetsHelper.getBaseMarginLayout());
        } else {
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Wraps the code and message in a ViewerErrorNotifier and hands what it delivers to the
     * activity control; the load timeout and page-reported errors both end here.
     */
    private void reportViewerException(int error, String message) {
        new ViewerErrorNotifier(error, message).deliverError(e -> {
            contentEventListener.onViewerException(e);
        });
    }

    /**
     * Converts raw insets to dp with ViewerUtils before pushing them to the page through
     * sendInsets; the null check skips callbacks that arrive after close.
     */
    private final MarginInsetsController.InsetsListener insetsListener = new MarginInsetsController.InsetsListener() {
        @Override
        public void onInsetsChanged(Insets insets) {
            if (webView != null) {
                Insets modifiedInsets = ViewerUtils.toDpInsets(getContext(), insets);
                webView.sendInsets(modifiedInsets);
            }
        }
    };

    /**
     * Schedules a one-shot task TIMEOUT_MS (30,000 ms) after open; if neither buildHeaders nor
     * close cancels it first, it reports error 10110001 with the message "10110001: WebView load
     * timed out." The task runs on the Timer's own background thread, not the main thread.
     */
    private void startLoadTimeout() {
        Timer newTimeoutTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                String message = String.format("%d: WebView load timed out.", 10110001);
                reportViewerException(10110001, message);
            }
        };
        newTimeoutTimer.schedule(timerTask, BrowserViewerWebView.TIMEOUT_MS);
        // Only the newest timer is kept, and that is the one buildHeaders and close cancel.
        timeoutTimer = newTimeoutTimer;
    }

    /**
     * From here on the scrap, bookmark and selection members give fixed answers; this view keeps
     * no scrap state for the browser page.
     */
    @Override
    public int getScrapStatus(int pageKind, int page) {
        return 0;
    }

    @Override
    public void showBookMarkIcon() {
    }

    @Override
    public int getPageCntInCurDisplay() {
        return 0;
    }

    @Override
    public boolean isScrapFinished() {
        return false;
    }

    @Override
    public boolean isScrapping() {
        return false;
    }

    @Override
    public boolean addBookmark(BookmarkProperty targetBookmarkProperty) {
        return false;
    }

    @Override
    public void notifyScrapUpdated() {
    }

    @Override
    public boolean hasScrapAt(String opsPath, CheckScrapbookInfo chkScrapInf) {
        return false;
    }

    @Override
    public int getCopyValue(boolean copyChar, ValueInfo copyInfo) {
        return 0;
    }

    /**
     * Both the active view and the display view are this frame, not the inner WebView.
     */
    @Override
    public View getActiveView() {
        return this;
    }

    @Override
    public Bitmap getEffectBitmap() {
        return null;
    }

    @Override
    public boolean isScrapVisible() {
        return false;
    }

    @Override
    public void setEnableCopyCharNum(int blockRectCount) {
    }

    @Override
    public AddScrapPageInfo createAddScrapPageInfo(EBookUtil.ScrapPageState pageState, String memo) {
        return null;
    }

    @Override
    public BookmarkData getBookMarkInfoCurPage() {
        return null;
    }

    @Override
    public BookmarkData getBookMarkInfo() {
        return null;
    }

    @Override
    public boolean jumpHistory(BookmarkData bookmarkData) {
        return false;
    }

    @Override
    public int deleteScrapPages(ArrayList<DeleteScrapPageDetailInfo> scrapList, ValueInfo semInfo) {
        return 0;
    }

    @Override
    public boolean isScrapBusy() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public int getEnableScrapAdd() {
        return 0;
    }

    @Override
    public void startScrap() {
    }

    @Override
    public void setKeywords(String oldBookId, String newBookId) {
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public void setScrapVisible(boolean enabled) {
    }

    @Override
    public void setBookMarkManagerListener(BookmarkManagerListener listener) {
    }

    /**
     * The timer is cancelled first so a late timeout cannot report on a closed view, then loading
     * stops and both clients are detached before destroy. Always returns null, so nothing is
     * handed back to the caller.
     */
    @Override
    public ViewerWebView.NamedValue close() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();

        // Removing the WebView from the insets layout and dropping the helper keeps later insets
        // callbacks away from the destroyed view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (insetsHelper != null) {
                insetsHelper.removeView(webView);
                insetsHelper = null;
            }
        }

        // Clearing the field makes isBookOpen return false and makes insetsListener skip any
        // further updates.
        webView = null;
        return null;
    }

    @Override
    public Bitmap loadBitmap(String imageLocation, int resourceType, int requestedPosition, int resourceSize) {
        return null;
    }

    @Override
    public boolean isScrapEnabled() {
        return false;
    }

    @Override
    public boolean isScrapPage(int markingColor) {
        return false;
    }

    @Override
    public void setIsSystemAreaDisplay(boolean isDisplay) {
        // Reached on the main thread from handleShowMenuChange when the page toggles its menu, and
        // passed straight on.
        contentEventListener.setIsSystemAreaDisplay(isDisplay);
    }

    @Override
    public void setContentEventListener(ViewerActivityControl contentEventListener) {
        this.contentEventListener = contentEventListener;
    }

    @Override
    public int copyScrapbook(ViewerWebView fromView, CopyScrapbookInfo copyScrapInf) {
        return 0;
    }

    @Override
    public int moveInsertScrap(List<MoveScrapPageDetailInfo> detailInfolist, MoveInsertPageInfo moveInsertPageInfo, ValueInfo semInfo) {
        return 0;
    }

    @Override
    public View getDisplayView() {
        return this;
    }

    @Override
    public boolean addScrapOrigin(ScrapOriginContentsInfo scrapOriginContentsInfo) {
        return false;
    }

    @Override
    public int addScrapbook(ViewerWebView viewerWebView, ScrapbookInfo scrapbookInfo) {
        return 0;
    }

    @Override
    public void setScrapActive(boolean enable) {
    }

    @Override
    public int moveScrapPages(List<MoveScrapPageDetailInfo> moveScrapPageDetailInfo, String selOpsPath, String insertOpsPath, ArrayList<BookmarkProperty> selBookmarkPropertyList, ArrayList<BookmarkProperty> insertBookmarkPropertyList, ValueInfo semSrcInfo, ValueInfo semSelInfo, ValueInfo semInsertInfo) {
        return 0;
    }

    @Override
    public int moveScrapPages(List<MoveScrapPageDetailInfo> moveScrapPageDetailInfo, String selOpsPath, String insertOpsPath, ArrayList<BookmarkProperty> selBookmarkPropertyList, ArrayList<BookmarkProperty> insertBookmarkPropertyList, ValueInfo semSrcInfo, ValueInfo semSelInfo) {
        return 0;
    }

    @Override
    public void fillMenuState(MenuState mMenuState) {
    }

    /**
     * Always true; page turning is left to the page.
     */
    public boolean isPageTurnable() {
        return true;
    }

    @Override
    public void setScrapEnabled(boolean enableScrapAdd) {
    }

    @Override
    public void closeScrap() {
    }

    @Override
    public void finishScrap() {
    }

    @Override
    public void onScrapInfoChanged(ScrapbookInfo scrapbookInfo, int scrapCount, ArrayList<BookmarkProperty> bookmarkPropertyList, ArrayList<BookmarkProperty> bookmarkPropertyList1, int semaphore) {
    }

    @Override
    public void onPageRateChanged(int currentPosition, int currentPage, int maxPage) {
    }

    @Override
    public void resetScrap() {
    }

    /**
     * Detaches the insets callback without closing the view; on releases before API 35
     * insetsHelper is null and this does nothing.
     */
    @Override
    public void clearInsetsListener() {
        if (insetsHelper != null) {
            insetsHelper.clearListener();
            insetsHelper.setListener(null);
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public void onOrientationChanged(int displayState, int width, int height) {
    }

    /**
     * Errors the page reports, and bridge messages that fail to parse, take the same route as the
     * load timeout.
     */
    @Override
    public void onViewerError(int errorCode, String errorDetail) {
        reportViewerException(errorCode, errorDetail);
    }

    /**
     * Builds the rectangle from the on-screen position plus the current size; a 1080x2000 view at
     * screen position (0, 100) gives Rect(0, 100, 1080, 2100).
     */
    @Override
    public Rect getViewRect() {
        int[] viewPosition = new int[2];
        BrowserViewerView.this.getLocationOnScreen(viewPosition);
        return new Rect(viewPosition[0], viewPosition[1], viewPosition[0] + getWidth(), viewPosition[1] + getHeight());
    }

    /**
     * The page reports whether it closed at the end of the content: true shows the content end
     * with a null argument, false finishes from an alert with false.
     */
    @Override
    public void onLastPageDialog(boolean isLastPage) {
        if (isLastPage) {
            contentEventListener.showContentEnd(null);
        } else {
            contentEventListener.finishFromAlert(false);
        }
    }

    /**
     * The page's auth request is taken as proof that loading got through, so the pending timeout
     * is cancelled before the shared API singleton builds the headers. This runs on the thread
     * that delivered the bridge notice.
     */
    @Override
    public Map<String, String> buildHeaders(Map<String, Object> headers, String body) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        return FenroLorApi.getInstance().createHeader(headers, body);
    }

    @Override
    public void onAutoBookmark(BookmarkData bookmarkData) {
        // Every automatic bookmark from the page is saved with this fixed label string.
        contentEventListener.saveAutoBookmarkBrowserViewer("auto bookmark from java script", bookmarkData);
    }

    /**
     * Values are appended to the fragment as they are; startHtml "index.html", title "T", ID "C"
     * and bookmark location "L" on API 35 give
     * "index.html#title=T&cid=C&bookmark=L&use-insets=true".
     */
    @Override
    public void open(String startHtml, BookmarkData mpBookMarkInfo) {
        StringBuilder fullUrl = new StringBuilder(startHtml);
        fullUrl.append("#");

        fullUrl.append(BrowserViewerWebView.PARAM_TITLE);
        fullUrl.append(ContentsManager.getInstance().getTitle());

        fullUrl.append("&");
        fullUrl.append(BrowserViewerWebView.PARAM_CID);
        fullUrl.append(ContentsManager.getInstance().getContentsId());

        BookmarkData bookmark = mpBookMarkInfo;
        // The bookmark parameter is left out when there is no bookmark or its location is null or
        // empty.
        if (bookmark != null) {
            if (bookmark.getLocation() != null && !bookmark.getLocation().equals("")) {
                fullUrl.append("&");
                fullUrl.append(BrowserViewerWebView.PARAM_BOOKMARK);
                fullUrl.append(bookmark.getLocation());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            fullUrl.append("&");
            fullUrl.append(BrowserViewerWebView.PARAM_USE_INSETS);
            fullUrl.append("true");
        }
        // The timeout is armed before loadUrl so it covers the whole load.
        startLoadTimeout();
        AppLogger.logDebug("[time]onLoad-s-");
        webView.loadUrl(fullUrl.toString());

        requestLayout();
    }

    public void setBrowserViewerViewListener(BrowserViewerViewListener listener) {
        this.listener = listener;
    }

    public interface BrowserViewerViewListener {

    }

    @Override
    public void refresh() {
    }

    @Override
    public void releaseView() {
    }

    @Override
    public void resetOperation() {
    }

    @Override
    public boolean isMenuShown() {
        return false;
    }

    /**
     * True from construction until close clears the WebView field.
     */
    @Override
    public boolean isBookOpen() {
        return webView != null;
    }

    @Override
    public boolean isSearchPending(int viewId) {
        return false;
    }

    @Override
    public void prepareTouch() {
    }

    @Override
    public void onTransitionStart() {
    }

    @Override
    public boolean isLandscapeLocked() {
        return false;
    }

    @Override
    public boolean isSystemAreaVisible() {
        return false;
    }

    @Override
    public void setScrapMode(boolean scrapMode) {
    }

    @Override
    public void setScrapMode(int scrapStatus) {
    }

    @Override
    public void clearScrap() {
    }

    @Override
    public boolean checkScrap() {
        return false;
    }

    @Override
    public boolean hasBookmark(BookmarkData bookmark) {
        return false;
    }

    @Override
    public BookmarkData getCurrentBookmark() {
        return null;
    }
}
