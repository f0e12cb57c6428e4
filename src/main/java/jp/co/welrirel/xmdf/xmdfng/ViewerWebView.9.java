package jp.co.welrirel.xmdf.xmdfng;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.menu.MenuManager;
import app.error.ViewerException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.xmdf.xmdfng.db.BigImageDataSet;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.DelayedImageEffect;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ViewIdCheck;
import app.viewer.BookmarkManagerListener;
import app.viewer.CallButtonState;
import app.viewer.HorizonFitControl;
import app.viewer.ParameterSink;
import app.viewer.ScrapControl;
import app.viewer.ViewAttachCallback;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerLayoutCallbacks;
import app.viewer.ViewerView;

public class ViewerWebView extends WebView implements
        ScrapControl, CallButtonState, HorizonFitControl {

    public static final int MODE_DOUBLE = 2;

    private static final int MODE_PREV = 1;

    private static final int MODE_SCROLL = 3;

    /**
     * These values double as Message.what codes in MessageHandler and as move modes carried in
     * STATE_ERROR messages and ToastInfo. Renumbering changes dispatch.
     */
    private static final int STATE_MODE1 = 1;
    private static final int STATE_MODE2 = 2;
    private static final int STATE_ERROR = 4;

    private static final int MSG_OPEN_VIEW = 5;
    private static final int MSG_CLOSE_VIEW = 6;

    /**
     * handleMessage matches 7, 8 and 11 as literals. 8 has the same value as ACTION_UPDATE.
     */
    private static final int ACTION_UPDATE = 8;
    private static final int ACTION_RELOAD = 9;
    private static final int ACTION_REFRESH = 10;

    /** Move types handed to a page jump. */
    private static final int MOVE_TYPE_RATE = 100;
    private static final int MOVE_TYPE_RATE_TOP = 300;
    private static final int MOVE_TYPE_PAGE = 400;
    private static final int MOVE_TYPE_BOOKMARK = 500;

    public static final int EFFECT_NONE = 0;

    public static final int MODE_SINGLE = 1;

    /**
     * Shares the value 2 with MODE_DOUBLE, so the two cannot be told apart once stored as an int.
     */
    public static final int MODE_SPREAD = 2;

    public static final int EFFECT_FLIP = 3;

    private static final String SETTINGS_FILE = "gpviewer.settings";
    public static final String HTML_SETTINGS_FILE = "html2.settings";

    private static final String KEY_ROTATE = "rotate";
    public static final String KEY_VIEWPORT = "viewport";

    private static final int[] DEFAULT_MODES = {
            0,
            1,
            2
    };

    private static final int[] DEFAULT_MODE_FLAGS = ViewTypes
            .appendTypeCodes(DEFAULT_MODES);

    public enum ViewerFeature {
        viewport, rotation, zoom, touch_event, gesture_event, turn_page,
        reload_on_rotate, omf
    };

    private String bookFilePath;
    private String className = getClass().getSimpleName();
    private int displayMode;
    private int lastViewIndex;
    private int pageOffset;
    private final int initialPage;

    private MessageHandler handler;
    private Handler uiHandler;

    private DelayedImageEffect effectController;
    private PageViewCache viewCache;
    private ViewAttachCallback attachCallback;
    private ViewerActivityControl callback;
    private ViewerLayoutCallbacks contentSettings;

    private ParameterSink bookmarkManager;
    private HashMap<Integer, Integer> densityCache;

    private FrameLayout container;
    private BookmarkData currentPosition;
    private ImageView overlayImage;

    private Bitmap bitmap;

    private int moveState;
    private boolean busy;
    private Runnable pendingRunnable;
    private BookmarkData bookMarkInfo;
    private BookmarkData altSearchPosition;
    private String baseFileName;
    private PageState pageState;
    private boolean isLinkJump;
    private Vector<Integer> pageHistory;

    private CmcSession cmcManager;
    private BookmarkManagerListener bookMarkListener;
    private ArrayList<DaoBase> contentList;
    private ArrayList<DaoBase> viewIdList;

    private ArrayList<DaoBase> chapterList;
    private ViewIdCheck dataChecker;
    private ArrayList<String> bookmarkKeys;

    private boolean jumpPending;
    private PageTurnController pageEffect;

    /**
     * Generic throw trick. T is inferred as an unchecked type at the call site, so any Throwable,
     * checked or not, leaves without a throws clause. The RuntimeException return type only lets
     * callers write "throw rethrowUnchecked(t)" so the compiler sees the branch end; the method
     * never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(
            Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public int deleteScrapPages(ArrayList<DeleteScrapPageDetailInfo> scrapList,
            ValueInfo valueInfo) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).deleteScrapPages(scrapList,
                    valueInfo);
        }

        // -2 is returned when the active view is not an XmdfBookView. moveScrapPages returns 0 and
        // addBookmark returns false in the same case.
        return -2;
    }

    /**
     * Returns null when there is no content list or no linked entry covers blockNo. If linked
     * ranges overlap, the last covering entry wins.
     */
    public String getCaption(int blockNo) throws ViewerException {
        String caption = null;

        ArrayList<DaoBase> contentList = getTblContentListInfo();

        if (contentList == null) {
            return caption;
        }

        int count = contentList.size();

        for (int i = 0; i < count; i++) {
            Daotbl_contentlist content = (Daotbl_contentlist) contentList
                    .get(i);

            if (hasLink(content)) {

                long from = content.getBlockNumMin();
                long to = content.getBlockNumMax();

                if (from <= blockNo && blockNo <= to) {
                    caption = content.getCOLV_caption();
                }
                else if (caption != null && blockNo > to) {
                    break;
                }
            }
        }

        return caption;
    }

    @Override
    public int moveScrapPages(List<MoveScrapPageDetailInfo> moveScrapList,
            String contentsXml, String sourceEpubName,
            ArrayList<BookmarkProperty> bookmarkList,
            ArrayList<BookmarkProperty> chapterList,
            ValueInfo secretKeyDataInfo, ValueInfo ocfDataInfo,
            ValueInfo tagDataInfo) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).moveScrapPages(moveScrapList,
                    contentsXml, sourceEpubName, bookmarkList,
                    chapterList, secretKeyDataInfo, ocfDataInfo, tagDataInfo);
        }

        return 0;
    }

    @Override
    public boolean addBookmark(BookmarkProperty bookmarkProperty) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).addBookmark(bookmarkProperty);
        }

        return false;
    }

    @Override
    public void notifyScrapUpdated() {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).notifyScrapUpdated();
        }

    }

    public boolean handleViewportEvent(int state) {
        // Re-entrant calls while busy are swallowed. The method always returns true. busy is set
        // here and not cleared on any path below.
        if (busy) {
            return true;
        }

        busy = true;
        cancelPendingMessages();

        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            if (!((XmdfBookView) view).handleViewportEvent(state)) {
                // Runs only when the view does not handle the event itself. State 1 closes, states
                // 2 and 3 navigate, and any other state does nothing.
                switch (moveState) {
                case 1:
                    closeViewer();
                    break;

                case 2:
                case 3:
                    boolean hasLink = false;
                    try {
                        hasLink = navigateToTargetView();
                    } catch (ViewerException e) {
                        callback.onViewerException(new ViewerException(76506, e));
                    }

                    if (hasLink) {
                        handler.sendMessage(handler.obtainMessage(11));
                    }
                }
            }
        }

        return true;
    }

    public void setViewBounds(Rect size, Rect pos) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).setViewBounds(size, pos);
        }
    }

    /** Counts the pages of all views before the bookmark's view and adds its page. */
    public int getAbsolutePage(BookmarkData bookmark) {
        // viewIdList must be set. A null list throws here.
        ArrayList<DaoBase> viewIds = viewIdList;
        int count = viewIds.size();
        int pageCount = 0;

        // Sums the volume counts of views before the bookmark's view. With volumes 10, 20 and 5, a
        // bookmark in the third view at page index 4 gives 10 + 20 + 4 = 34. If no view id
        // matches, every volume is counted. An empty list returns just the page index.
        for (int i = 0; i < count; i++) {
            Daotbl_viewid viewId = (Daotbl_viewid) viewIds.get(i);

            if (viewId.getCOLV_view_id().intValue() == bookmark.getViewId()) {
                break;
            }

            pageCount += viewId.getCOLV_volume_num().intValue();
        }

        return pageCount + bookmark.getPageIndex();
    }

    public final class MessageHandler extends Handler {

        private void processPageJump(final int jumpType) throws Exception {
            boolean cmServerAccessFlag;

            // cmServerAccessFlag is true only when not busy and the menu allows page moves. It
            // gates both the toast and the menu state update further down.
            if (!isBusy(ViewerWebView.this)
                    && MenuManager.getInstance().isPageMoveEnabled()) {
                notifyPageEdge(ViewerWebView.this);
                cmServerAccessFlag = true;
            }
            else {
                cmServerAccessFlag = false;
            }

            int alertMessageCode = 78015;
            int jumpAlertCode = 78009;

            try {
                // Alert code choice: it starts at 78015 with a jump code of 78009. It becomes
                // 78010 when the type is neither STATE_MODE1 nor STATE_MODE2 and the view is
                // unlocked. Mode 0 always keeps 78015, because the jump code is copied over only
                // when getMode is non-zero.
                if (jumpType != STATE_MODE1 && !isLockedFor(ViewerWebView.this)) {
                    if (jumpType == STATE_MODE2) {
                        setScrolling(ViewerWebView.this, true);
                    }
                    else {
                        setBusy(ViewerWebView.this, true);
                        jumpAlertCode = 78010;
                    }
                }
                else {
                    if (getMode(ViewerWebView.this) == 0) {
                        jumpAlertCode = 78015;
                    }

                    if (getPageOffset(ViewerWebView.this) == 3) {
                        setBusy(ViewerWebView.this, true);
                    }
                    else {
                        setScrolling(ViewerWebView.this, true);
                    }
                }

                if (getMode(ViewerWebView.this) != 0) {
                    alertMessageCode = jumpAlertCode;
                }

                // When the bookmark lies in another view, the switch happens first. The toast is
                // deferred by posting MSG_OPEN_VIEW, so the immediate toast and menu update below
                // are skipped.
                if (getCurrentViewId(ViewerWebView.this) != getBookmark(ViewerWebView.this)
                        .getViewId()) {
                    View contentView = getActiveView();

                    if (contentView instanceof XmdfBookView) {
                        ((XmdfBookView) contentView).cancelPageAnimation();
                    }

                    gotoViewId(getBookmark(ViewerWebView.this).getViewId(),
                            getBookmark(ViewerWebView.this),
                            5);

                    ToastInfo toastInfo = new ToastInfo(jumpType,
                            alertMessageCode);
                    Message message = getPageHandler(ViewerWebView.this)
                            .obtainMessage(MSG_OPEN_VIEW, toastInfo);
                    getPageHandler(ViewerWebView.this).sendMessage(message);
                    return;
                }

                if (cmServerAccessFlag) {
                    getCallback(ViewerWebView.this)
                            .onShowAlertToast(alertMessageCode);
                }

                callFinishView(ViewerWebView.this);

                if (cmServerAccessFlag) {
                    MenuManager.getInstance().updateMenuState();
                }

                MenuManager.getInstance().showMenuPanel();
            } catch (Exception e) {
                throw new ViewerException(76506, e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // All messages are dropped while there is no page handler.
            if (getPageHandler(ViewerWebView.this) == null) {
                return;
            }

            int what = msg.what;

            switch (what) {
            case STATE_MODE1:
            case STATE_MODE2:
            case 3:
                try {
                    if (isViewerClosed(ViewerWebView.this)) {
                        break;
                    }

                    // The flag is true for STATE_MODE1 and STATE_MODE2 and false for 3. A null
                    // record means no target view, so the move falls back to processPageJump.
                    Daotbl_viewid viewRecord = getViewRecordFor(ViewerWebView.this,
                            what == STATE_MODE1
                                    || msg.what == STATE_MODE2);

                    if (viewRecord == null) {
                        setSkipNextMove(ViewerWebView.this, true);
                        processPageJump(what);
                        return;
                    }

                    int targetViewId = viewRecord.getCOLV_view_id();

                    BookmarkData newBookmark = null;
                    // Only type 3 builds a bookmark at page 0 of the target view. Types 1 and 2
                    // switch with a null bookmark.
                    if (what != STATE_MODE1
                            && what != STATE_MODE2) {
                        newBookmark = buildBookMarkInfo(ViewerWebView.this,
                                targetViewId, 0, true);
                    }

                    ViewerWebView.this.gotoViewId(targetViewId, newBookmark,
                            5);

                    // The follow-up is posted as STATE_ERROR carrying the original move type, so
                    // it runs after gotoViewId has been processed on this looper.
                    Message msgRequest = getPageHandler(ViewerWebView.this)
                            .obtainMessage(STATE_ERROR, Integer.valueOf(what));
                    getPageHandler(ViewerWebView.this).sendMessage(msgRequest);
                    return;
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                    // This break ends the switch. Cases 1 to 3 never fall through into
                    // STATE_ERROR.
                    break;
                }

            case STATE_ERROR:
                if ((msg.obj == null) || !(msg.obj instanceof Integer)) {
                    break;
                }

                try {
                    if (isViewerClosed(ViewerWebView.this)) {
                        break;
                    }

                    int moveMode = (Integer) msg.obj;

                    if (getViewManager(ViewerWebView.this)
                            .getView(getCurrentViewId(ViewerWebView.this)) == null) {
                        processPageJump(moveMode);
                        return;
                    }

                    // A non-ViewerView active view throws ClassCastException here, which the catch
                    // below reports as 76506.
                    if (!((ViewerView) getActiveView()).isReady()) {
                        callFinishView(ViewerWebView.this);
                        MenuManager.getInstance().updateMenuState();
                        MenuManager.getInstance().showMenuPanel();
                        return;
                    }

                    if (!isBusy(ViewerWebView.this)) {
                        setPendingTarget(ViewerWebView.this, moveMode);
                    }

                    // Move modes other than 1, 2 and 3 do nothing further and reach the break.
                    switch (moveMode) {
                    case 3:
                        setOpening(ViewerWebView.this, false);
                        validatePath(ViewerWebView.this, getFile(ViewerWebView.this),
                                false);
                        return;

                    case ViewerWebView.STATE_MODE1:
                    case ViewerWebView.STATE_MODE2:
                        isLinkedFile(ViewerWebView.this, getFile(ViewerWebView.this));
                        return;
                    }
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                }
                break;

            case MSG_OPEN_VIEW:
                if ((msg.obj == null) || !(msg.obj instanceof ToastInfo)) {
                    break;
                }

                try {
                    ToastInfo toastInfo = (ToastInfo) msg.obj;

                    if (getMode(ViewerWebView.this) > 0) {
                        if (toastInfo.getMode() == STATE_MODE1
                                || toastInfo.getMode() == STATE_MODE2) {
                            setViewType(ViewerWebView.this, 0);
                            setOpening(ViewerWebView.this, false);
                            validatePath(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        } else if (toastInfo.getMode() == 3) {
                            setViewType(ViewerWebView.this, 0);
                            checkLinkFile(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        }
                    }

                    // While busy, both the toast and the menu state update are suppressed. The
                    // panel is still shown and the exit flag is still cleared.
                    if (!isBusy(ViewerWebView.this)) {
                        getCallback(ViewerWebView.this).onShowAlertToast(toastInfo.getCode());
                    }

                    callFinishView(ViewerWebView.this);

                    if (!isBusy(ViewerWebView.this)) {
                        MenuManager.getInstance().updateMenuState();
                    }

                    MenuManager.getInstance().showMenuPanel();

                    setExitPending(ViewerWebView.this, false);
                    return;
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                }
                break;

            case MSG_CLOSE_VIEW:
                isLinkedFile(ViewerWebView.this, getFile(ViewerWebView.this));
                break;

            case 7:
                tryJumpTo(ViewerWebView.this, getFile(ViewerWebView.this));
                break;

            case 8:
                checkContentPath(ViewerWebView.this, getFile(ViewerWebView.this));
                break;

            case ACTION_RELOAD:
                // The effect is finished before the menu or view state is touched. Reset failures
                // are reported as 76502, not 76506.
                getEffectManager(ViewerWebView.this).postFinish();

                if (MenuManager.getInstance().isLoaded()) {
                    MenuManager.getInstance().showMenuPanel();
                }
                else {
                    try {
                        ViewerWebView.this.resetViewState();
                    } catch (ViewerException e) {
                        getCallback(ViewerWebView.this).onViewerException(
                                new ViewerException(76502, e));
                    }
                }

                // Only when not busy is the bookmark's location and view id overwritten from the
                // next position.
                if (!isBusy(ViewerWebView.this)) {
                    getBookmark(ViewerWebView.this).setLocation(
                            getNextPosition(ViewerWebView.this)
                                    .getLocation());
                    getBookmark(ViewerWebView.this).setViewId(
                            getNextPosition(ViewerWebView.this)
                                    .getViewId());
                }

                setViewType(ViewerWebView.this, 0);
                break;

            case ACTION_REFRESH:
                validatePath(ViewerWebView.this, getFile(ViewerWebView.this), true);
                break;

            // Like MSG_OPEN_VIEW, but keyed on the render state instead of a ToastInfo. It shows
            // no toast and skips updateMenuState.
            case 11:
                try {
                    if (getMode(ViewerWebView.this) > 0) {
                        if (getRenderState(ViewerWebView.this) == STATE_MODE1
                                || getRenderState(ViewerWebView.this) == STATE_MODE2) {
                            setViewType(ViewerWebView.this, 0);
                            setOpening(ViewerWebView.this, false);
                            validatePath(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        } else if (getRenderState(ViewerWebView.this) == 3) {
                            setViewType(ViewerWebView.this, 0);
                            checkLinkFile(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        }
                    }

                    callFinishView(ViewerWebView.this);
                    MenuManager.getInstance().showMenuPanel();

                    setExitPending(ViewerWebView.this, false);
                    return;
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                    break;
                }

            default:
                break;
            }
        }
    }

    private class PageJump extends EffectListener {
        private Daotbl_viewid targetView;
        private boolean isAnotherViewJump;
        private int moveType = 0;
        private int rate;
        private BookmarkData bookmark = null;

        private PageJump(Daotbl_viewid move, boolean isAnotherView,
                int moveType) {
            super();
            setJumpInfo(move, isAnotherView, moveType);
        }

        private void setJumpInfo(Daotbl_viewid move, boolean isAnotherView,
                int moveType) {
            // Every PageJump forces effect 4, overriding EffectListener's default of 3.
            setEffect(this, 4);
            targetView = move;
            isAnotherViewJump = isAnotherView;
            this.moveType = moveType;
        }

        private void setRateValue(int v) {
            rate = v;
        }

        @Override
        public void onEffectEnd(int effectId) {
            // Returns before touching any state when there is no session. In that case moveType is
            // also not reset.
            if (getCmcManager(ViewerWebView.this) == null) {
                return;
            }

            try {
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("rate", new Integer(rate));
                map.put("moveType", new Integer(moveType));
                map.put("isAnotherViewJump", new Boolean(isAnotherViewJump));

                // Stored for every move type, so it may be null when the move is not a bookmark
                // jump.
                map.put("bookmark", bookmark);

                // Jumps to another view hide the menu and pick the bookmark from moveType.
                // Same-view jumps clear the document parameters and pass the map to
                // updateSettingsMap instead.
                if (isAnotherViewJump) {
                    MenuManager.getInstance().hideMenuPanel();

                    BookmarkData bookMark;
                    switch (moveType) {
                    case MOVE_TYPE_RATE_TOP:
                        bookMark = buildBookMarkInfo(ViewerWebView.this,
                                targetView.getCOLV_view_id().intValue(), rate, true);
                        break;
                    case MOVE_TYPE_PAGE:
                        bookMark = selectPage(rate);
                        break;
                    case MOVE_TYPE_BOOKMARK:
                        bookMark = bookmark;
                        break;
                    // MOVE_TYPE_RATE (100) and the reset value 0 have no case here, so both build
                    // the bookmark with the false flag.
                    default:
                        bookMark = buildBookMarkInfo(ViewerWebView.this,
                                targetView.getCOLV_view_id().intValue(), rate, false);
                        break;
                    }

                    // Parameters are stored before applyViewPosition runs, which receives the same
                    // map.
                    getDocumentHandle(ViewerWebView.this).putParameters(map);
                    applyViewPosition(ViewerWebView.this,
                            targetView.getCOLV_view_id(),
                            bookMark, 4, map);
                }
                else {
                    getDocumentHandle(ViewerWebView.this).putParameters(null);
                    updateSettingsMap(ViewerWebView.this, map);
                }

                // Reset on success and on failure, so a later callback without a new setJumpInfo
                // takes the default branch.
                moveType = 0;
            } catch (Exception e) {
                moveType = 0;
                ViewerException.handleWithListener(e, getErrorListener(ViewerWebView.this));
            }
        }

        static void applyJump(PageJump controller, Daotbl_viewid move,
                boolean isAnotherView, int moveType) {
            controller.setJumpInfo(move, isAnotherView, moveType);
        }

        static void setRate(PageJump controller, int v) {
            controller.setRateValue(v);
        }

        public void setBookmark(BookmarkData data) {
            bookmark = data;
        }
    }

    private class EffectListener implements EffectCallback {
        private int effectType = 3;

        private void applyEffect(int selection) {
            effectType = selection;
        }

        static void setEffect(EffectListener listener, int selection) {
            listener.applyEffect(selection);
        }

        @Override
        public void onEffectStart() {
        }

        @Override
        public void onEffectEnd(int effect) {
            if (getCmcManager(ViewerWebView.this) == null) {
                return;
            }

            getWebListener(ViewerWebView.this).finish();

            setPageTransition(ViewerWebView.this, null);

            // Restart and bookmark move happen only when the current view id equals the page
            // counter. Failures go to the error listener, not up the effect callback.
            if (getCurrentViewId(ViewerWebView.this) == getPageCounter(ViewerWebView.this)) {
                ViewerWebView.this.onViewRestart();

                try {
                    View view = getActiveView();
                    ((ViewerView) view).moveToBookmark(getPendingMark(ViewerWebView.this));
                } catch (Exception e) {
                    ViewerException.handleWithListener(e, getErrorListener(ViewerWebView.this));
                }
            }

            // The background is removed immediately only when the views match and the active view
            // is done. Otherwise the non-immediate removal is used.
            if (getCurrentViewId(ViewerWebView.this) == getPageCounter(ViewerWebView.this)
                    && ViewerWebView.this.isActiveDone()) {
                getCallback(ViewerWebView.this).removePageLinkJumpEffectBgImmediately();
            }
            else {
                getCallback(ViewerWebView.this).removePageLinkJumpEffectBg();
            }

            // Runs on every path past the session check, including after a bookmark move failure.
            EffectSupport.release();
        }
    }

    public static class NamedValue {
        private String fileName;
        private int index;

        public NamedValue(String fileName, int index) {
            this.fileName = fileName;
            this.index = index;
        }

        public String getFileName() {
            return fileName;
        }

        public int getIndex() {
            return index;
        }
    }

    private static class ToastInfo {
        private int mode;
        private int code;

        public ToastInfo(int mode, int code) {
            this.mode = mode;
            this.code = code;
        }

        public int getMode() {
            return mode;
        }

        public int getCode() {
            return code;
        }
    }

    private class PageState {
        public BookmarkData position = null;
        public int pageIndex;
        public Daotbl_viewid viewRecord = null;
        public int pageNumber;
        public HashMap<String, Object> extras = null;

        /**
         * Empties the extras map itself, not just this reference. A map passed to set() is
         * therefore wiped on the next set() or clear(), so callers must not keep using it
         * afterwards. pageIndex and pageNumber are left as they were.
         */
        public void clear() {
            position = null;
            viewRecord = null;

            if (extras != null) {
                extras.clear();
                extras = null;
            }
        }

        public void set(int pageNumber, BookmarkData period, int pageIndex,
                Daotbl_viewid v,
                HashMap<String, Object> m) {
            // Clearing first empties the previous extras map before the new one replaces it.
            clear();
            this.pageNumber = pageNumber;
            this.position = period;
            this.pageIndex = pageIndex;
            viewRecord = v;
            extras = m;
        }
    }

    public int getWeight() {
        return 1;
    }

    private BigImageDataSet getXmdfDataSet() {
        return null;
    }
}
