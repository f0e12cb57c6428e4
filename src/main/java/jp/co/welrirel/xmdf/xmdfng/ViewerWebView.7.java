package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.MenuManager;

import app.error.ViewerException;
import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_scrapbook;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnail;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnailForScrap;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ContentListCheck;
import app.viewer.HorizonFitControl;
import app.viewer.NavigateListener;
import app.viewer.ProgressListener;
import app.viewer.ScrapControl;
import app.viewer.ViewerActivityControl;
import viewer.ViewerControl;
import app.viewer.ViewerView;

/*
 * Viewer web view. Members declared in other parts of this class and used here:
 *
 *   private static final int[] DEFAULT_MODES
 *   private Daotbl_viewid findViewIdByVolume(int index)
 *   private void cancelPendingMessages()
 *   private void removeOverlay()
 *   private void updateBookMarkInfo(BookmarkData data)
 *   private Daotbl_viewid findViewByRate()
 *   private Daotbl_viewid findViewByPageRate()
 *   private void startLinkJumpEffect(EffectListener listener)
 *   private Daotbl_viewid getCurrentViewIDData()
 *   private ContentListCheck getDataCheContentList()
 *   private void getTheLatestBookMarkforSearch()
 *   private ArrayList<Object> getViewIdList()
 *   private int computeVolumeTotal(ArrayList<DaoBase> list)
 *   private PageJump obtainRefreshTask(Daotbl_viewid viewId, boolean flag, int rate)
 *   private int getAbsolutePage(int rate)
 *   private int[] convertPagePositions(int[] rates)
 *   public BookmarkData createBookmarkInfo(NamedValue value, boolean flag)
 *   public void resetViewIdLists() throws Exception
 *   public boolean openFileInternal(String path, boolean flag) throws ViewerException
 *   public MenuItemData buildMenuInfo(ArrayList<DaoBase> list) throws ViewerException
 *   public void stopActiveView()
 *   public MenuItemData buildMenuItem(int index, ArrayList<DaoBase> list) throws ViewerException
 *   public final class MessageHandler extends Handler
 *   private class PageJump extends EffectListener
 *   private class EffectListener implements ViewerFeatureListener
 */
public class ViewerWebView extends WebView implements ViewerControl, ScrapControl, HorizonFitControl {
    public static final int FLAG_ON = 1;
    public static final String VIEWPORT = "viewport";
    private static final int[] DEFAULT_MODE_FLAGS = ViewTypes.appendTypeCodes(DEFAULT_MODES);
    private int mode;
    private String bookFilePath;
    private FrameLayout container;
    private ArrayList<DaoBase> viewIdList;
    private ArrayList<DaoBase> contentList;
    private ArrayList<String> bookmarkKeys;
    private ArrayList<DaoBase> imageInfo;
    private ArrayList<DaoBase> imageForScrapInfo;
    private ArrayList<DaoBase> scrapInfo;
    private Context context;
    private int backColor;
    private CmcSession cmcManager;
    private String tag = getClass().getSimpleName();
    private int currentViewId;
    private int previousViewContentIndex;
    private PageViewCache viewCache;
    private ViewerActivityControl callback;
    private String contentPath;
    private BookmarkData bookMarkInfo;
    private NavigateListener navigateListener;
    private boolean keepMode;
    private boolean reloadPending;
    private MessageHandler handler;
    private boolean contentOpened;
    private boolean contentShown;
    private int savedPosition;
    private boolean linkMoved;
    private boolean turnStarted;
    private Runnable pendingTask;
    private PageJump currentEffect;
    private ProgressListener contentEndInfo;
    private int lastViewIndex;
    private int selectionIndex;
    private boolean isLinkJump;

    /**
     * The constant names are lower case, so name() yields text such as "viewport", the same as
     * VIEWPORT.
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
     * Returns null until viewCache exists; otherwise it returns whatever the cache holds for
     * currentViewId, which may also be null. Several callers below cast the result to ViewerView
     * without a null check, so they need an active view to be present.
     */
    @Override
    public View getActiveView() {
        if (viewCache == null) {
            return null;
        }
        return viewCache.getView(currentViewId);
    }

    /**
     * Zero-based index of the last page. For example, a volume total of 5 gives 4.
     */
    public int getMaxPage() {
        return computeVolumeTotal(viewIdList) - 1;
    }

    /**
     * An XmdfBookView's rate is converted through getAbsolutePage. A nested ViewerWebView answers
     * from its own cache. A missing view or any other view type yields 0.
     */
    public int getCurrentRate() {
        View activeView = getActiveView();
        if (activeView == null) {
            return 0;
        }
        if (activeView instanceof XmdfBookView) {
            int pageInRatio = ((XmdfBookView) activeView).getCurrentRate();
            return getAbsolutePage(pageInRatio);
        }
        if (activeView instanceof ViewerWebView) {
            return ((ViewerWebView) activeView).getCurrentRate();
        }
        return 0;
    }

    /**
     * isLinkJump is kept in a field for later use and also passed on. The isLinkMove argument is
     * always false from here.
     */
    public boolean openFile(String filePath, boolean isLinkJump) throws ViewerException {
        this.isLinkJump = isLinkJump;
        linkMoved = false;
        return openContent(filePath, false, isLinkJump);
    }

    /**
     * The actual open happens later on the handler, so the method always returns true. That value
     * only says a message was sent, not that the content opened.
     */
    public boolean openContent(String filePath, boolean isLinkMove, boolean isLinkJump) throws ViewerException {
        linkMoved = false;
        // mode survives the reopen only while keepMode is set; resetState clears that flag.
        if (!keepMode) {
            mode = 0;
        }
        // The opened and shown flags are cleared only when a different path replaces an existing
        // one. The first open (contentPath still null) and a reopen of the same path leave them as
        // they are.
        if (contentPath != null && !contentPath.equals(filePath)) {
            contentOpened = false;
            contentShown = false;
        }
        contentPath = filePath;
        // A link jump posts message 6, and every other open posts message 8.
        if (isLinkJump) {
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(8);
        }
        return true;
    }

    /**
     * Unlike openFile, this goes straight to openFileInternal on the calling thread instead of
     * posting to the handler.
     */
    public boolean openFileFromStart(String filePath) throws ViewerException {
        linkMoved = false;
        return openFileInternal(filePath, false);
    }

    public int getViewIdCount() {
        return viewIdList.size();
    }

    /**
     * Returns 0 when the list is empty or its first entry is not a Daotbl_viewid.
     */
    public int getViewID() {
        if ((0 < viewIdList.size()) && (viewIdList.get(0) instanceof Daotbl_viewid)) {
            return ((Daotbl_viewid) viewIdList.get(0)).getCOLV_view_id().intValue();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing and returns false while cmcManager is null. When no following view is found, a
     * toast is shown instead of the content-end screen.
     */
    public boolean jumpToNextView() throws ViewerException {
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            viewData = findViewByPageRate();
            if (viewData != null) {
                currentEffect = obtainRefreshTask(viewData, true, 300);
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    // -1 is passed as the background color when there is no active view to take
                    // one from.
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
                return true;
            } else {
                UiDialogs.showToast(context, ConstantAliases.MessageIds.VIEW_NOT_FOUND);
            }
        }
        return false;
    }

    /**
     * Mirrors jumpToNextView, but uses 100 instead of 300. When no earlier view exists, the
     * content-end screen is shown, and only if callback is set.
     */
    public boolean jumpToPreviousView() throws ViewerException {
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            viewData = findViewByRate();
            if (viewData != null) {
                currentEffect = obtainRefreshTask(viewData, true, 100);
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
                return true;
            } else {
                if (callback != null) {
                    callback.showContentEnd(contentEndInfo);
                }
            }
        }
        return false;
    }

    /**
     * Targets volume 1. A different view is refreshed with the flag true. When the target is
     * already the current view, the flag is false and the background color is captured first.
     */
    public void jumpToFirstPosition() {
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            viewData = findViewIdByVolume(1);
            if (currentViewId != viewData.getCOLV_view_id()) {
                currentEffect = obtainRefreshTask(viewData, true, 100);
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
            } else {
                // The ids are equal in this branch, so currentViewId keeps its value and is also
                // recorded as previousViewContentIndex.
                previousViewContentIndex = currentViewId;
                currentViewId = viewData.getCOLV_view_id();
                View primary = getActiveView();
                if ((primary != null) && (primary instanceof ViewerView)) {
                    // If no ViewerView is found, backColor keeps whatever value it held before.
                    backColor = ((ViewerView) primary).getBackColor();
                } else if (null == primary) {
                    View virtual = viewCache.getView(currentViewId);
                    if (virtual instanceof ViewerView) {
                        backColor = ((ViewerView) virtual).getBackColor();
                    }
                }
                currentEffect = obtainRefreshTask(viewData, false, 100);
                currentEffect.setState(0);
                callback.startPageLinkJumpEffect(backColor, currentEffect);
            }
        }
    }

    /**
     * Targets the last volume, numbered by computeVolumeTotal, and otherwise follows
     * jumpToFirstPosition with 300 in place of 100.
     */
    public void jumpToPreviousPosition() {
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            int volume_num = computeVolumeTotal(viewIdList);
            viewData = findViewIdByVolume(volume_num);
            if (currentViewId != viewData.getCOLV_view_id()) {
                currentEffect = obtainRefreshTask(viewData, true, 300);
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
            } else {
                previousViewContentIndex = currentViewId;
                currentViewId = viewData.getCOLV_view_id();
                View primary = getActiveView();
                if ((primary != null) && (primary instanceof ViewerView)) {
                    backColor = ((ViewerView) primary).getBackColor();
                } else if (null == primary) {
                    View virtual = viewCache.getView(currentViewId);
                    if (virtual instanceof ViewerView) {
                        backColor = ((ViewerView) virtual).getBackColor();
                    }
                }
                currentEffect = obtainRefreshTask(viewData, false, 300);
                currentEffect.setState(0);
                callback.startPageLinkJumpEffect(backColor, currentEffect);
            }
        }
    }

    /**
     * The menu panel is hidden before the lookup. listIndex must be within the content list,
     * because ArrayList.get throws otherwise.
     */
    public boolean jumpToContentListLink(int listIndex) throws ViewerException {
        MenuManager.getInstance().hideMenuPanel();
        Daotbl_contentlist selectedPage = null;
        selectedPage = (Daotbl_contentlist) getTblContentListInfo().get(listIndex);
        ContentListCheck check = getDataCheContentList();
        ArrayList<Object> viewIdList = getViewIdList();
        // When the check rejects the chosen entry, the first content-list entry is used instead.
        if (!check.matches(viewIdList, selectedPage)) {
            selectedPage = (Daotbl_contentlist) getTblContentListInfo().get(0);
        }
        // An entry with a null or empty link returns false and leaves the bookmark info untouched.
        if (selectedPage.getCOLV_link() == null || selectedPage.getCOLV_link().equals("")) {
            return false;
        } else {
            BookmarkData data = new BookmarkData();
            // The entry's view id is stored as the end offset, next to the link as the location.
            data.setEndOffset(selectedPage.getCOLV_view_id());
            data.setLocation(selectedPage.getCOLV_link());
            updateBookMarkInfo(data);
        }
        return true;
    }

    /**
     * Any running effect is cancelled before the new listener is stored and a fresh effect starts.
     * This requires an active ViewerView.
     */
    public void beginNavigate(NavigateListener handler) throws ViewerException {
        EffectSupport.cancelEffect();
        navigateListener = handler;
        backColor = ((ViewerView) getActiveView()).getBackColor();
        startLinkJumpEffect(new EffectListener());
    }

    public void setPageState(boolean enabled, int value) {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).applyPageState(enabled, value);
        }
    }

    public void resetSelection() {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).clearSelection();
        }
        // -1 marks that nothing is selected.
        selectionIndex = -1;
    }

    /**
     * Clears every flag the open sequence sets and drops pending handler messages before the view
     * itself is reset.
     */
    public void resetState() throws ViewerException {
        keepMode = false;
        reloadPending = false;
        turnStarted = false;
        contentOpened = false;
        contentShown = false;
        cancelPendingMessages();
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).resetViewState();
        }
    }

    @Override
    public void refreshView() {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).refreshPage();
        }
    }

    @Override
    public void clearView() {
        removeOverlay();
        if (getActiveView() != null && getActiveView() instanceof ViewerView) {
            ((ViewerView) getActiveView()).clearView();
        }
    }

    public void reloadView() throws ViewerException {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).reloadPage();
        }
    }

    /**
     * -1 means there is no chapter; getChapterInfo relies on that value to choose buildMenuInfo.
     */
    public int getChapterIndex() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).getChapterIndex();
        }
        return -1;
    }

    /**
     * getCurrentViewIDData must not return null here.
     */
    public int getCurViewMode() {
        return getCurrentViewIDData().getCOLV_view();
    }

    @Override
    public int getPageCntInCurDisplay() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).getPageCntInCurDisplay();
        }
        return 0;
    }

    public Rect getViewerRect() {
        View view = getActiveView();
        if (view != null) {
            return new Rect(view.getTop(), view.getLeft(), view.getRight(), view.getBottom());
        }
        // An empty rect rather than null is returned when nothing is shown.
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public boolean getCallButtonState() {
        return ViewerDatabase.getInstance().isCallButtonEnabled();
    }

    public ProgressListener getNaviMoveCompleteListener() {
        View primary = getActiveView();
        if (primary instanceof XmdfBookView) {
            return ((XmdfBookView) primary).getNaviMoveCompleteListener();
        }
        return null;
    }

    public void setActiveViewPosition(long pos) {
        View primary = getActiveView();
        if (primary instanceof XmdfBookView) {
            ((XmdfBookView) primary).startHiresoDecode(pos);
        }
    }

    @Override
    public boolean isPageTurnable() {
        View v = getActiveView();
        if (v instanceof ViewerView) {
            return ((ViewerView) v).isPageTurnable();
        }
        return false;
    }

    public int getBindind() {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            return ((XmdfBookView) activeView).getBindind();
        }
        return 0;
    }

    public BookmarkData getCurrentBookmarkInfo() {
        return getBookMarkInfo();
    }

    /**
     * Built once and then cached. Each caption lines up by index with the content list, and a null
     * caption becomes "" so the positions stay aligned.
     */
    public ArrayList<String> getTableList() throws ViewerException {
        if (bookmarkKeys == null) {
            bookmarkKeys = new ArrayList<String>();
            ArrayList<DaoBase> tableList = getTblContentListInfo();
            for (DaoBase dao : tableList) {
                Daotbl_contentlist contentList = (Daotbl_contentlist) dao;
                if (contentList.getCOLV_caption() == null) {
                    bookmarkKeys.add("");
                } else {
                    bookmarkKeys.add(contentList.getCOLV_caption());
                }
            }
        }
        return bookmarkKeys;
    }

    /**
     * Loaded lazily on the first call. The ordering clause casts content_list_id to a number, so
     * id 10 sorts after 9 rather than after 1. Any failure in the query or validation is rethrown
     * as ViewerException 70003.
     */
    public ArrayList<DaoBase> getTblContentListInfo() throws ViewerException {
        if (contentList == null) {
            try {
                Daotbl_contentlist dbContentList = new Daotbl_contentlist(this.getContext());
                contentList = dbContentList.selectAll("CAST(content_list_id AS INTERGER)");
                ContentListCheck check = this.getDataCheContentList();
                check.validateAll(contentList);
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return contentList;
    }

    /**
     * Loaded lazily once. A database failure becomes ViewerException 70003.
     */
    public ArrayList<DaoBase> getTblScrapInfo() throws ViewerException {
        if (scrapInfo == null) {
            try {
                scrapInfo = new Daotbl_scrapbook(getContext()).selectAll();
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return scrapInfo;
    }

    /**
     * Calls resetViewIdLists before reading. The getter queries only while its cached list is
     * null.
     */
    public ArrayList<DaoBase> getTblScrapInfoFromCmc() throws Exception {
        resetViewIdLists();
        return getTblScrapInfo();
    }

    /**
     * Ordered by dsp_order and cached after the first successful load.
     */
    public ArrayList<DaoBase> getTblThumbnailForScrapInfo() throws ViewerException {
        if (imageForScrapInfo == null) {
            try {
                imageForScrapInfo = new Daotbl_thumbnailForScrap(getContext()).selectAll("dsp_order");
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return imageForScrapInfo;
    }

    public ArrayList<DaoBase> getTblThumbnailInfo() throws ViewerException {
        if (imageInfo == null) {
            try {
                imageInfo = new Daotbl_thumbnail(getContext()).selectAll("dsp_order");
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return imageInfo;
    }

    /**
     * Resets first, then returns the scrap thumbnail list.
     */
    public ArrayList<DaoBase> getTblThumbnailInfoFromCmc() throws Exception {
        resetViewIdLists();
        return getTblThumbnailForScrapInfo();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean result = false;
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            result = ((XmdfBookView) view).onViewKeyEvent(event);
        }
        return result;
    }

    /**
     * Returns null for a missing or empty content list. Without a chapter index, the whole list is
     * turned into menu info.
     */
    public MenuItemData getChapterInfo() throws ViewerException {
        ArrayList<DaoBase> tableList = getTblContentListInfo();
        if (tableList == null) {
            return null;
        }
        if (tableList.size() == 0) {
            return null;
        }
        int index = this.getChapterIndex();
        if (index != -1) {
            return buildMenuItem(index, tableList);
        } else {
            return buildMenuInfo(tableList);
        }
    }

    /**
     * Requires an active ViewerView; createBookmarkInfo receives false.
     */
    @Override
    public BookmarkData getBookMarkInfo() {
        ViewerView view = (ViewerView) getActiveView();
        return createBookmarkInfo(view.getViewBookMarkData(), false);
    }

    @Override
    public BookmarkData getBookMarkInfoCurPage() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            XmdfBookView bookView = (XmdfBookView) view;
            NamedValue value = bookView.getViewBookMarkDataCurPage();
            BookmarkData data = this.createBookmarkInfo(value, false);
            return data;
        }
        return null;
    }

    /**
     * bookMarkInfo is refreshed from the active view before getTheLatestBookMarkforSearch runs.
     * The search results are refreshed last.
     */
    public void refreshBookMarkSearch() throws ViewerException {
        ViewerView primary = (ViewerView) getActiveView();
        BookmarkData savedata = createBookmarkInfo(primary.getViewBookMarkData(), false);
        bookMarkInfo = savedata;
        getTheLatestBookMarkforSearch();
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).refreshSearchResult();
        }
    }

    public void updateActiveView() throws ViewerException {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).updateView();
        }
    }

    @Override
    public void onViewRestart() {
        View primary = getActiveView();
        if (primary instanceof ViewerView) {
            ((ViewerView) primary).onViewRestart();
        }
    }

    /**
     * Closing is allowed when no ViewerView is active.
     */
    @Override
    public boolean canClose() throws ViewerException {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            return ((ViewerView) view).canClose();
        }
        return true;
    }

    @Override
    public void updateDisplayArea(int action, int x, int y) {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).applyDisplayArea(action, x, y);
        }
    }

    /**
     * Returns null unless an XmdfBookView is active. Otherwise the view's rates are converted by
     * convertPagePositions.
     */
    public int[] getCurrentTopEndRate() {
        View view = getActiveView();
        if ((view != null) && (view instanceof XmdfBookView)) {
            int[] rates = ((XmdfBookView) view).getCurrentTopEndRate();
            return convertPagePositions(rates);
        }
        return null;
    }

    @Override
    public void onScrapInfoChanged(ScrapbookInfo ci, int currentLongTapScrapIndex, ArrayList<BookmarkProperty> arrivalbooks,
                                   ArrayList<BookmarkProperty> scrapbooks, int tableID) {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).startScrapAdd(ci, currentLongTapScrapIndex, arrivalbooks, scrapbooks, tableID);
        }
    }

    /**
     * Adding scraps is reported as 0 whenever more than one view id exists. Only a single-view
     * book asks its XmdfBookView.
     */
    @Override
    public int getEnableScrapAdd() {
        int result = 0;
        if (getViewIdList().size() > 1) {
            result = 0;
        } else {
            View primary = getActiveView();
            if (primary instanceof XmdfBookView) {
                result = ((XmdfBookView) primary).getEnableScrapAdd();
            }
        }
        return result;
    }

    @Override
    public boolean hasScrapAt(String serialVersionUID, CheckScrapbookInfo pos) {
        View primary = getActiveView();
        if (primary instanceof XmdfBookView) {
            return ((XmdfBookView) primary).checkScrapbookAddable(serialVersionUID, pos);
        }
        return false;
    }

    @Override
    public boolean getHorizonFitState() {
        View view = getActiveView();
        if (view != null && view instanceof HorizonFitControl) {
            return ((HorizonFitControl) view).getHorizonFitState();
        }
        return false;
    }

    /**
     * Created on the first call from the stored context, and the same instance is returned
     * afterwards.
     */
    @Override
    public View getDisplayView() {
        if (container == null) {
            container = new FrameLayout(context);
        }
        return container;
    }

    @Override
    public Bitmap getEffectBitmap() {
        if (getActiveView() == null) {
            return null;
        }
        return ((ViewerView) getActiveView()).getEffectBitmap();
    }

    /**
     * Screen coordinates of the container. For example, a location of (10, 20) and a size of
     * 100x50 give Rect(10, 20, 110, 70). Returns null until getDisplayView has created the
     * container.
     */
    @Override
    public Rect getViewRect() {
        View view = container;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            return new Rect(left, location[1], container.getWidth() + left, location[1] + container.getHeight());
        }
        return null;
    }

    public BookMark getBookMark() {
        View view = getActiveView();
        if ((view != null) && (view instanceof XmdfBookView)) {
            return ((XmdfBookView) view).getBookMark();
        }
        return null;
    }

    public CmcSession getConnector() {
        return cmcManager;
    }
}
