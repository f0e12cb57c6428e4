/*
 * Declares every operation that menu code calls on its host viewer: scrapbook and scrap-page
 * editing, bookmark loading and removal, page navigation and text lookup, thumbnails, and dialog,
 * toast and menu visibility control. Every member is abstract with no default body, so an
 * implementing class must provide all of them. Many of the operations declare ViewerException, and
 * callers must catch or propagate it. Listeners and handlers reach the host through
 * setMenuListener, setViewerListener and setKeyHandler, and the last of these ties this contract
 * to KeyEventHandler.
 */
package com.alvelio.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;

import app.error.ViewerException;
import app.viewer.NavigateListener;
import app.viewer.ProgressListener;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.bsfw.cmc.dbaccess.ContentDbAccess;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

import java.util.ArrayList;
import java.util.List;

public interface ScrapMenuController {
    int getScrapCount();

    Rect getVisibleRect();

    void refreshBookmarks() throws ViewerException;

    boolean isScrapAddable();

    /**
     * Together with setIndexItems and clearIndexItems, this is the read side of a list of
     * IndexTreeList.IndexItem entries exchanged with the host.
     */
    ArrayList<IndexTreeList.IndexItem> getIndexItems();

    void clearIndexItems();

    String getPageText(int pageNo) throws ViewerException;

    boolean isPageScrapped(int pageNo);

    int getCurrentPageNo();

    /**
     * The two boolean flags are positional, so callers must keep the order openIfError then dev;
     * swapping them still compiles.
     */
    boolean openScrapBook(String path, boolean openIfError, boolean dev) throws ViewerException;

    boolean isScrapTarget(BookmarkData data);

    boolean hasScrapContent()throws ViewerException;

    void computeRects(Rect rectA,Rect rectB) ;

    /**
     * Despite its name, the declared return type is EBookUtil.ScrapPageState, the same type that
     * buildAddScrapInfo and saveAddScrapPageRequire take.
     */
    EBookUtil.ScrapPageState getUiManager();

    void showScrapDialog(boolean isForce, UiDialogs.ValueCallback2 value2);


    void setViewerMode(int mode);

    void updateMenuState();

    void onViewerTouch(MotionEvent motionEvent);

    void reloadContents() throws ViewerException;

    /**
     * getDaoList, getSelectedDaos and getBookmarkDaos all return ArrayList<DaoBase>, so callers
     * handle their results alike.
     */
    ArrayList<DaoBase> getDaoList();

    void closeMenu();

    void dismissMenu();

    boolean canJumpTo(int x) throws ViewerException;

    boolean isMenuVisible();

    /**
     * Returns MenuItemData rather than a controller object, and may throw ViewerException.
     */
    MenuItemData getMenuController()throws ViewerException;

    public void setMenuPosition(int menuNo);

    int copyScrapbook(CopyScrapbookInfo copyScrapbookInfo);

    void refreshMenuItems();

    boolean isScrapbookNameValid(String name, boolean allowEmpty) throws ViewerException;

    void showNotice(int posX, String text);

    /**
     * The target page number and available page count arrive as Strings, not ints.
     * moveScrapPagesWithValue takes the same seven arguments plus one more ValueInfo.
     */
    int moveScrapPages(List<MoveScrapPageDetailInfo> pages,
                       String targetPageNo,
                       String availPageCount,
                       ArrayList<BookmarkProperty> bookmarkPropertyList,
                       ArrayList<BookmarkProperty> unExecutedDuplicateBmList,
                       ValueInfo moveScrapPageInfo,
                       ValueInfo nextAddPageValueInfo);

    void setScrapPageNo(int scrapPageNo);

    boolean canDelete(String path,boolean fromDisk) throws ViewerException;

    boolean isScrapSelected();

    /**
     * Unlike removeBookmark, this variant also takes a Context and a path and reports a boolean
     * outcome.
     */
    boolean removeBookmarkOrMarker(Context context, String path, BookmarkProperty property);

    boolean isBookmarkMode();

    boolean isMultiSelect();

    int registerScrapbook(ScrapbookInfo si);

    int getScrapPageCount();

    void clearScrapSelection();

    void addScrapPage(AddScrapPageInfo addScrapPageInfo);

    boolean isAddAllowed();

    /**
     * getScrapIndex and getScrapbookIndex both return an int position, one keyed by BookmarkData
     * and the other by ScrapbookInfo.
     */
    int getScrapIndex(BookmarkData target);
    BookMark getLastBookMark();

    public void deleteScrapPage(int pageNo) throws ViewerException;

    public ArrayList<DaoBase> getSelectedDaos();

    public void handleAction(NavigateListener navigateListener) throws ViewerException;

    void setLastUpdate(long lastUpdate);


    /**
     * Uses the same page list type as moveScrapPages, but takes a MoveInsertPageInfo and a single
     * ValueInfo in place of the String page fields and the bookmark lists.
     */
    int insertMovedPages(List<MoveScrapPageDetailInfo> pages, MoveInsertPageInfo moveInsertPageInfo, ValueInfo moveTmpAddPageValueInfo);

    void resetScrapState();

    boolean isFileExists(String path) throws ViewerException;

    /**
     * showListDialog declares the identical parameter list. messageArgs is varargs, so callers may
     * pass no arguments at all.
     */
    void showOptionDialog(int titleRes, DialogInterface.OnClickListener listener, int messageRes, Object... messageArgs);

    /**
     * The return type is also KeyEventHandler, so installing a handler hands a handler object back
     * to the caller.
     */
    KeyEventHandler setKeyHandler(KeyEventHandler handler);

    void saveScrapState() throws ViewerException;

    void setPageIndex(int pageIndex);

    void addScrapCurPage();


    CmcSession getConnector();

    boolean checkFileWritable(String path, boolean makeIt) throws ViewerException;

    void setPageNumber(int pageNumber);
    String formatPageLabel(int pageNumber, String label);

    ArrayList<String> getScrapTitles() throws ViewerException;

    ArrayList<DaoBase> getBookmarkDaos();

    void showError(Exception e);

    public BookmarkData getCurrentScrapTarget();

    void showDialog(Dialog dialog);

    void removeBookmark(BookmarkProperty property);

    void hideMenu();

    Bitmap createThumbnail(int posStart, int posEnd, int type);

    void onMenuShown();

    void onMenuHidden();

    /**
     * Pairs with setCureProcessCount, whose parameter is named cureOffset; getNextProcessCount has
     * no setter in this contract.
     */
    int getCureProcessCount();

    Rect getDecorViewRect() ;

    int getEnableScrapAdd();

    boolean getHorizonFitState();

    int getNextProcessCount();

    Context getHostContext();

    void setIndexItems(ArrayList<IndexTreeList.IndexItem> items);

    boolean isScrapBookOpen();

    void openPage(int currentPage) throws ViewerException;

    /**
     * This method and the one below return an int rather than a boolean, and take a
     * UiDialogs.ValueCallback2, the callback type that showScrapDialog also accepts.
     */
    int isEnableDuringBackupRestoreToScrapWithErrDialog(String path, UiDialogs.ValueCallback2 callback);

    /**
     * Takes both an AddScrapPageInfo and a MoveScrapPageInfo in a single call, along with a type,
     * a path and a long id.
     */
    int isEnabledAddPageToScrapWithErrDialog(int type, String path, long id, AddScrapPageInfo addScrapPageInfo,
                                             MoveScrapPageInfo moveScrapPageInfo, UiDialogs.ValueCallback2 callback);

    boolean isScrapBookContent();

    int getPageCount();

    String getPageTitle(int curPage);

    void jumpByRate(int pageNo) throws ViewerException;

    void showCommonDialog(MessageDialogFragment dialog);

    void reloadScrap() throws ViewerException;

    AddScrapPageInfo buildAddScrapInfo(EBookUtil.ScrapPageState scrapPageState, String recPageNo);

    /**
     * The ContentDbAccess parameter is named callback. The result is a list of BookmarkProperty,
     * the element type used by requestBookmarkInfoListUpdate and by both move methods.
     */
    ArrayList<BookmarkProperty> loadBookmarks(Context context, String path, ContentDbAccess callback);

    int getBookmarkCount();

    void setBookmarkShown(boolean isVisible);

    int calcPageIndex(int recIndex, int pageIndex);

    BookmarkData getViewerTarget();

    void setMenuListener(MenuState listener);

    int getMenuState();

    /**
     * onShowDialogCheckScrapBeforeErr declares the same two parameters, an EBookUtil.ScrapStatus
     * and an int dialog id.
     */
    void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int dialogId);

    void onShowAlertToast(int msgResId);

    void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int dialogId);

    Dialog getCurrentDialog();

    int getScrapbookIndex(ScrapbookInfo scrapbookInfo);

    void showListDialog(int titleRes, DialogInterface.OnClickListener listener, int messageRes,Object... messageArgs);

    void finishScrap() throws ViewerException;

    void setScrapMode(boolean isScrapMode);

    int applyValue(boolean addNext, ValueInfo valueInfo);

    boolean reopenScrapContents(int i);

    void requestBookmarkInfoListUpdate(ArrayList<BookmarkProperty> bookmarkPropertyList, ArrayList<BookmarkProperty> unExecutedDuplicateBmList);

    /**
     * Returns the same MessageDialogFragment type that showCommonDialog accepts.
     */
    MessageDialogFragment getCommonDialog();

    public void saveScrap() throws ViewerException;

    void saveAddScrapPageRequire(EBookUtil.ScrapPageState addScrapPageState);

    void setCureProcessCount(int cureOffset);

    public void showBookMarkIcon();

    Bitmap loadThumbnail(String recPageNo, int cureOffset, int nextOffset, int scrapId);

    void setScrapTarget(BookmarkData bookmarkData, boolean isTarget);

    void copyTarget(BookmarkData bookmarkData)throws ViewerException;

    int[] getSelectedIndices();

    String getScrapTitle(int pageNo) throws ViewerException;

    /**
     * Takes an ArrayList of DeleteScrapPageDetailInfo, while the move methods accept any List of
     * MoveScrapPageDetailInfo.
     */
    int deleteScrapPages(ArrayList<DeleteScrapPageDetailInfo> pages, ValueInfo deleteScrapPageInfo);

    void setViewerListener(ProgressListener listener);

    boolean hasScrapbook(String path)throws ViewerException;

    /**
     * Identical to moveScrapPages except for the trailing deleteScrapPageInfo; both methods return
     * an int.
     */
    int moveScrapPagesWithValue(List<MoveScrapPageDetailInfo> pages,
                       String targetPageNo,
                       String availPageCount,
                       ArrayList<BookmarkProperty> bookmarkPropertyList,
                       ArrayList<BookmarkProperty> unExecutedDuplicateBmList,
                       ValueInfo moveScrapPageInfo,
                       ValueInfo nextAddPageValueInfo,
                       ValueInfo deleteScrapPageInfo);

    /**
     * Declares Exception besides ViewerException, so callers must handle any checked exception and
     * not only ViewerException.
     */
    public void reloadAll() throws ViewerException, Exception;

    /**
     * Returns a ProgressListener, the type that setViewerListener takes.
     */
    ProgressListener getViewerInfo();

    void updateScrapView();

    boolean isScrapEnabled();

    void refreshScrapView();

}
