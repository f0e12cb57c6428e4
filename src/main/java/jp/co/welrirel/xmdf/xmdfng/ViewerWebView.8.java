package jp.co.welrirel.xmdf.xmdfng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import com.alvelio.app.ScrapbookInfo;

import app.error.ViewerException;
import app.viewer.BookmarkManagerListener;
import app.viewer.CallButtonState;
import app.viewer.HorizonFitControl;
import app.viewer.ProgressListener;
import app.viewer.ScrapControl;
import viewer.SettingChangeListener;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerView;

import java.io.File;
import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcManagerLoader;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.CacheStore;
import jp.co.welrirel.xmdf.xmdfng.util.CcsChecker;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.BigImageCheck;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ContentListCheck;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ViewIdCheck;

/**
 * XMDFビューア.
 */
public class ViewerWebView extends WebView implements ScrapControl, CallButtonState, HorizonFitControl {

    public static final int MODE_SINGLE3 = 1;

    private static final String KEY_ROTATE = "rotate";
    public static final String KEY_VIEWPORT = "viewport";

    private static final int[] DEFAULT_MODES = {0, 1, 2};

    /**
     * 開いているコンテンツのファイルパス.
     */
    private String contentPath;

    /**
     * View管理.
     */
    private ArrayList<DaoBase> viewIdList;

    private ArrayList<DaoBase> chapterList;

    private CacheStore.CacheEntry bookmarkListener;

    private ArrayList<DaoBase> subContentList;

    private ArrayList<DaoBase> subViewIdList;

    private Context context;

    private ArrayList<Object> viewIdObjectList;

    /**
     * コンテンツデータ内容チェック.
     */
    private ContentListCheck contentListChecker;

    /**
     * 大容量コンテンツ情報存在チェック.
     */
    private BigImageCheck bigImageChecker;

    /**
     * cmcマネージャ.
     */
    private CmcSession cmcManager;

    /**
     * ページめくり.
     */
    private PageTurnController pageEffect;

    /**
     * 利用側からの設定値.
     */
    private BookmarkData bookMarkInfo;

    private final int forcedOrientation;

    private int currentViewId;

    /**
     * ViewIDチェッククラス.
     */
    private ViewIdCheck dataChecker;

    private PageViewCache viewCache;

    /**
     * イベント.
     */
    private ViewerActivityControl callback;

    private String pendingLink;

    private BookmarkData currentPosition;

    private boolean linkLoaded;

    private MessageHandler handler;

    private BookmarkManagerListener bookMarkListener;

    private boolean menuItemEnabled;

    private Runnable pendingTask;

    private ProgressListener contentEndInfo;

    private boolean autoSwitchView;

    private boolean activeViewMissing;

    private int pendingDisplayMode;

    private int copyCharLimit;

    /**
     * ビューアオプション名.
     */
    public enum ViewerFeature {
        viewport,
        rotation,
        zoom,
        touch_event,
        gesture_event,
        turn_page,
        reload_on_rotate,
        omf
    }

    /**
     * リンク先の読み込みをハンドラへ依頼する.
     */
    public boolean loadLink(String link, boolean force) throws ViewerException {
        pendingLink = link;
        linkLoaded = false;
        handler.sendEmptyMessage(7);
        return true;
    }

    public void refreshBookLayout() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).refreshLayout();
        }
    }

    @Override
    public boolean moveToPoint(BookmarkData dest) {
        return navigateToBookmark(dest, 6);
    }

    @Override
    public int addScrapbook(ViewerWebView viewer, ScrapbookInfo tarea) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).addScrapbook(this, tarea);
        }
        return -2;
    }

    @Override
    public AddScrapPageInfo addScrap(EBookUtil.ScrapPageState state, String palette) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).addScrap(state, palette);
        }
        return null;
    }

    @Override
    public void applyHorizonFit() {
        View v = getActiveView();
        if (null != v && v instanceof HorizonFitControl) {
            ((HorizonFitControl) v).applyHorizonFit();
        }
    }

    /**
     * 現在の表示位置を含む目次項目からメニュー情報を作成する.
     */
    public MenuItemData createCurrentChapterMenuData(ArrayList<DaoBase> list) throws ViewerException {
        int[] currentTopEndRate = getCurrentTopEndRate();
        int topBlock = currentTopEndRate[0];
        int listSize = list.size();
        View activeView = getActiveView();
        long offset = activeView != null && activeView instanceof XmdfBookView
                ? ((XmdfBookView) activeView).getBookMark().getOffset() : -1L;
        int count = list.size();
        String caption = null;
        int index = 0;
        int pos = 0;
        int currentBlock = -1;
        int currentIndex = -1;
        int prevBlock = -1;
        int prevIndex = -1;
        int nextBlock;
        while (true) {
            if (pos >= count) {
                nextBlock = -1;
                index = -1;
                break;
            }
            Object item = list.get(pos);
            pos++;
            Daotbl_contentlist contentItem = (Daotbl_contentlist) item;
            long blockNumMin = contentItem.getBlockNumMin();
            long blockNumMax = contentItem.getBlockNumMax();
            contentItem.getOffset();
            contentItem.getCOLV_view_id();
            if (isValidContentItem(contentItem) && blockNumMin != -1L && blockNumMax != -1L) {
                long top = topBlock;
                if (blockNumMin <= top && top <= blockNumMax) {
                    // 表示先頭を含む項目
                    caption = contentItem.getCOLV_caption();
                    currentBlock = (int) blockNumMin;
                    if (blockNumMin >= top) {
                        if (blockNumMin == top && activeView != null
                                && activeView instanceof XmdfBookView) {
                            XmdfBookView bookView = (XmdfBookView) activeView;
                            if (!bookView.isFixedLayout() && bookView.getContentsType() != 5) {
                                prevBlock = currentBlock;
                                currentIndex = index;
                                prevIndex = currentIndex;
                            } else {
                                currentIndex = index;
                            }
                        } else {
                            currentIndex = index;
                        }
                    } else {
                        prevBlock = currentBlock;
                        currentIndex = index;
                        prevIndex = currentIndex;
                    }
                } else if (blockNumMin > top) {
                    // 表示先頭より後ろの項目
                    if (currentTopEndRate[1] != blockNumMin || listSize - 1 <= index + 1) {
                        nextBlock = (int) blockNumMin;
                        break;
                    }
                } else {
                    prevBlock = (int) blockNumMin;
                    prevIndex = index;
                }
            }
            index++;
        }
        boolean[] flags = getChapterMoveFlags(list, currentTopEndRate, offset, currentBlock, prevBlock, prevIndex,
                nextBlock, index);
        return new MenuItemData(caption, currentBlock, currentIndex, prevBlock, prevIndex, flags[0], nextBlock,
                index, flags[1]);
    }

    @Override
    public void redraw() {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).redraw();
        }
    }

    /**
     * コンテンツを閉じ、終了時の表示位置を返す.
     */
    @Override
    public BookmarkData closeBook() {
        BookmarkData position = createBookmarkInfo(viewCache.get(currentViewId), true);
        viewCache.clear();
        viewCache.release();
        destroy();
        DaoFactory.closeDBAll();
        // 作業用DBを削除する
        File databasePath = context.getDatabasePath("kjroot.db");
        if (databasePath.exists()) {
            databasePath.delete();
        }
        CmcSession session = cmcManager;
        if (session != null) {
            session.close();
        }
        BookmarkData result = hasSavedPosition() ? currentPosition : position;
        clearContentState();
        cmcManager = null;
        return result;
    }

    /**
     * 指定の目次項目とその前後の有効な項目からメニュー情報を作成する.
     */
    public MenuItemData createChapterMenuData(int index, ArrayList<DaoBase> list) throws ViewerException {
        Daotbl_contentlist contentItem = (Daotbl_contentlist) list.get(index);
        String caption = contentItem.getCOLV_caption();
        int blockNumMin = (int) contentItem.getBlockNumMin();
        int prevIndex = index - 1;
        int prevBlock;
        while (true) {
            if (prevIndex < 0) {
                prevBlock = -1;
                prevIndex = -1;
                break;
            }
            Daotbl_contentlist prevItem = (Daotbl_contentlist) list.get(prevIndex);
            if (isValidContentItem(prevItem)) {
                prevBlock = (int) prevItem.getBlockNumMin();
                break;
            }
            prevIndex--;
        }
        int nextIndex = index + 1;
        int nextBlock;
        while (true) {
            if (nextIndex >= list.size()) {
                nextBlock = -1;
                nextIndex = -1;
                break;
            }
            Daotbl_contentlist nextItem = (Daotbl_contentlist) list.get(nextIndex);
            if (isValidContentItem(nextItem)) {
                nextBlock = (int) nextItem.getBlockNumMin();
                break;
            }
            nextIndex++;
        }
        View activeView = getActiveView();
        long offset = activeView != null && activeView instanceof XmdfBookView
                ? ((XmdfBookView) activeView).getBookMark().getOffset() : -1L;
        boolean[] flags = getChapterMoveFlags(list, getCurrentTopEndRate(), offset, index, prevBlock, prevIndex,
                nextBlock, nextIndex);
        return new MenuItemData(caption, blockNumMin, index, prevBlock, prevIndex, flags[0], nextBlock, nextIndex,
                flags[1]);
    }

    @Override
    public int getStatus(int viewId, int mode) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            int targetViewId = viewId == -1 ? getViewID() : viewId;
            return ((XmdfBookView) view).getStatus(targetViewId, mode);
        }
        return 1;
    }

    /**
     * メニューの状態を設定する。
     *
     * @param ms メニュー状態
     */
    @Override
    public void fillMenuState(MenuState ms) {
        try {
            ms.setSelectedIfUnset(1, hasThumbnails());
            ms.setSelectedIfUnset(23, menuItemEnabled);
            View view = getActiveView();
            if (view != null && view instanceof ViewerView) {
                ((ViewerView) view).fillMenuState(ms);
            }
            setForceEnable(ms);
        } catch (ViewerException e) {
            callback.onViewerException(e);
        }
    }

    /**
     * コンテンツを開く. CMCのチェックとオープンを行い、成功時に表示を開始する.
     */
    @Override
    public void openContent(String path, BookmarkData position) throws ViewerException {
        contentPath = path;
        this.bookMarkInfo = position;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "kjViewerComp");
        try {
            String[] contentInfo = CmcManagerLoader.readContentInfo(contentPath);
            if (contentInfo == null) {
                handleOpenError();
            }
            if (!isValidContentType(contentInfo[7])) {
                FenroLorLogger.error("c-type  error!!");
                throw new ViewerException(79007);
            }
            if (!CcsChecker.isValid(contentInfo[9])) {
                FenroLorLogger.error("CCS  error!!");
                throw new ViewerException(71006, "90075");
            }
            int result = cmcManager.open(contentPath, DeviceInfo.getDeviceId(getContext()));
            if (result >= 0) {
                loadBook();
                return;
            }
            FenroLorLogger.error("cmc open error:" + result);
            AppLogger.logError("cmc open error:" + result);
            handleOpenError();
        } catch (Exception e) {
            throw new ViewerException(71006, "90002", e);
        }
    }

    /**
     * 文字列で指定された位置からしおりを作成する.
     * flagsの0x80が立っている場合はページ番号(1始まり)として扱う.
     */
    @SuppressLint("NewApi")
    public BookMark createBookMark(int flags, String position, XmdfUIBase base) {
        BookMark mark = new BookMark();
        mark.setFlowIndex(0L);
        int pageNo = 0;
        mark.setBlockNo(0);
        if ((flags & 0x80) == 128) {
            if (position != null && !position.isEmpty()) {
                try {
                    pageNo = Integer.valueOf(position);
                } catch (NumberFormatException e) {
                    // 数値でない場合は先頭とする
                }
            }
            mark.setFlowIndex(pageNo > 0 ? pageNo - 1 : pageNo);
        } else {
            BookMark parsed = Convert.stringToBookMark(position);
            if (parsed != null) {
                BookMark found = base.getBookMarkFromFlowIdCharId(parsed.getFlowID(), parsed.getCharID());
                if (found != null) {
                    mark.setFlowIndex(found.getFlowIndex());
                    if (found.getBlockNo() != 65535) {
                        mark.setBlockNo(found.getBlockNo());
                    }
                    mark.setOffset(found.getOffset());
                    return mark;
                }
            }
        }
        return mark;
    }

    public boolean hasNextPage() {
        return findPage(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onPause() {
        View view = getActiveView();
        if (view != null && view instanceof XmdfBookView) {
            ((ViewerView) view).onPause();
        }
    }

    @Override
    public void onResume() {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).onResume();
        }
    }

    @Override
    public boolean addScrapOrigin(ScrapOriginContentsInfo ninfo) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).addScrapOrigin(ninfo);
        }
        return false;
    }

    public String getPageLabel(int curPos /* 現在ページ (0start) */) {
        curPos++; /* 現在ページを1ベース */

        String s = null;
        int n, offs;
        boolean isCaptionPage = false;
        if (viewIdList.size() == 1 && isPageTurnActive()) {
            Daotbl_viewid ts = (Daotbl_viewid) viewIdList.get(0);
            s = ts.getCOLV_caption();
            if (s != null) {
                isCaptionPage = (s.indexOf("%d") >= 0);
            }
        }
        if (isCaptionPage) {
            offs = 0;
            for (DaoBase item : viewIdList) {
                Daotbl_viewid ts = (Daotbl_viewid) item;
                n = ts.getCOLV_volume_num().intValue() / getPagesPerView(ts);
                if (offs <= curPos && curPos <= offs + n) {
                    s = ts.getCOLV_caption();
                    if (s != null && s.indexOf("%d") >= 0) {
                        s = s.replace("%d", Integer.toString(curPos - offs));
                    }
                    break;
                }
                offs += n;
            }
        } else {
            n = (int) (((float) curPos / (getMaxPage() + 1)) * 100);
            s = String.valueOf(n) + '%';
        }

        return s;
    }

    public void moveToNextView() {
        Daotbl_viewid d = getCurrentViewIDData();
        if (d != null && d.getCOLV_next_id() != null) {
            gotoViewId(d.getCOLV_next_id(), null, 1);
        } else { /* 次ページがない場合はページめくりがアクティブの場合に終了する */
            if (pageEffect.isActive()) {
                pageEffect.setActive(false);
            }
        }
    }

    public String getProgressText(int curPos /* 現在ページ (0start) */) {
        curPos++; /* 現在ページを1ベース */

        int n = (int) (((float) curPos / (getMaxPage() + 1)) * 100);
        return String.valueOf(n) + '%';
    }

    public void moveToCurrentView() {
        Daotbl_viewid d = getCurrentViewIDData();
        if (d != null) {
            gotoViewId(d.getCOLV_view_id(), null, 1);
        } else if (pageEffect.isActive()) {
            pageEffect.setActive(false);
        }
    }

    @Override
    public void reload(boolean force) throws ViewerException {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).reload(force);
        }
    }

    @Override
    public int getCopyValue(boolean f, ValueInfo palette) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).getCopyValue(f, palette);
        }
        return -2;
    }

    public String getLink(int itemidx) throws ViewerException {

        String curLink = null;
        Daotbl_contentlist contentItem = (Daotbl_contentlist) getTblContentListInfo().get(itemidx);
        if (!getDataCheContentList().matches(getViewIdList(), contentItem)) {
            // 表示中のView一覧に含まれない場合は先頭項目のリンクを使う
            contentItem = (Daotbl_contentlist) getTblContentListInfo().get(0);
        }
        curLink = contentItem.getCOLV_link();

        return curLink;
    }

    public boolean hasPrevPage() {
        return findPage(false);
    }

    @Override
    public boolean setDisplayMode(int mode) {
        if (getActiveView() != null) {
            this.pendingDisplayMode = -1;
            return ((ViewerView) getActiveView()).setDisplayMode(mode);
        }
        // ビューがまだない場合は値を保持しておく
        this.pendingDisplayMode = mode;
        return true;
    }

    public void moveToPrevViewId() {
        Daotbl_viewid d = getCurrentViewIDData();
        if (d != null && d.getCOLV_prev_id() != null) {
            BookmarkData bm = createPosition(d.getCOLV_prev_id(), 0, true);
            gotoViewId(d.getCOLV_prev_id(), bm, 1);
        } else { /* 前ページがない場合はページめくりがアクティブの場合に終了する */
            if (pageEffect.isActive()) {
                pageEffect.setActive(false);
            }
        }
    }

    @Override
    public void setBookMarkManagerListener(BookmarkManagerListener listener) {
        this.bookMarkListener = listener;
    }

    public void setChapterIndexOneTime(int index) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).setChapterIndexOneTime(index);
        }
    }

    @Override
    public void setContentEventListener(ViewerActivityControl evHndl) {
        this.callback = evHndl;
    }

    @Override
    public void setEnableCopyCharNum(int copyCharLimit) {
        this.copyCharLimit = copyCharLimit;
    }

    public void setIsLookahead(boolean isLookaheadMode) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).setIsLookahead(isLookaheadMode);
        }
    }

    /**
     * ナビゲーション移動完了リスナを登録する.
     */
    public void setNaviMoveCompleteListener(ProgressListener ev) {
        contentEndInfo = ev;
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            ((XmdfBookView) v).setNaviMoveCompleteListener(ev);
        }
    }

    public void setSettingChangeListener(SettingChangeListener listener) {
    }

    @Override
    public void showBookMarkIcon() {
        if (getActiveView() instanceof ViewerView) {
            ((ViewerView) getActiveView()).showBookMarkIcon();
        }
    }

    @Override
    public Bitmap loadBitmap(String fpath, int offset, int lineHeight, int rebootCount) {
        Bitmap bitmap = null;
        bitmap = decodeScaledBitmap(fpath, offset, lineHeight, rebootCount);
        return bitmap;
    }

    /**
     * 前後方向にページ表示のViewを探して移動する.
     */
    public boolean findPage(boolean next) {
        int viewId = currentViewId;
        Daotbl_viewid d;
        for (;;) {
            d = findViewById(viewId, next);
            if (d == null) {
                return false;
            }
            if (isPageViewType(d)) {
                break;
            }
            viewId = d.getCOLV_view_id();
        }
        View view = gotoViewId(d.getCOLV_view_id(), null, 5);
        return (view != null);
    }

    @Override
    public boolean isBusy() {
        return ((ViewerView) getActiveView()).isBusy();
    }

    public View gotoViewId(int viewId, BookmarkData bm, int moveKind) {
        showView(viewId, bm, moveKind, null);
        return null;
    }

    @Override
    public boolean isReady() {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            return ((ViewerView) view).isReady();
        }
        return true;
    }
}
