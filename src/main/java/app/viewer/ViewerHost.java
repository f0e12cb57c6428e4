/*
 * Services the viewer asks of its host: lifecycle callbacks, dialog control, index and DAO lists,
 * bookmark loading and removal, a CmcSession, and scrap-page handling. Scrap calls pass
 * AddScrapPageInfo, MoveScrapPageInfo and EBookUtil.ScrapPageState values, and some report through
 * UiDialogs.ValueCallback2. Only checkScrap, isAvailable, getScrapTitle, openScrap and getNames
 * declare ViewerException; everything else reports failure by return value or callback, if at all.
 */
package app.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.menu.KeyEventHandler;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.bsfw.cmc.dbaccess.ContentDbAccess;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

public interface ViewerHost {
    void addScrapPage(AddScrapPageInfo scrapPageInfo);

    boolean checkScrap() throws ViewerException;

    Rect getBounds();

    void hideDialog();

    ArrayList<IndexTreeList.IndexItem> getIndexList();

    void onResume();

    void dismissDialog();

    ArrayList<DaoBase> getDaoList();

    void onPause();

    boolean isAvailable(int count) throws ViewerException;

    /**
     * The removal takes its Context explicitly, like loadBookmarks, and answers with a boolean.
     */
    boolean removeBookmark(Context activity, String bookId, BookmarkProperty loadGuideStrings);

    int getTotal();

    String formatText(int index, String pattern);

    KeyEventHandler wrapMenu(KeyEventHandler menuHandler);

    CmcSession getManager();

    int getStatus();

    /**
     * Paired with getStatus as a plain int setter and getter; no valid range is declared here.
     */
    void setStatus(int value);

    Context getContext();

    String getScrapTitle(int id) throws ViewerException;

    void onError(Exception error);

    void openScrap(NavigateListener scrapDialogActClass) throws ViewerException;

    void setIndexList(ArrayList<IndexTreeList.IndexItem> indexItemList);

    void onStop();

    void updateBookmark(BookmarkProperty header);

    /**
     * This takes its Context and ContentDbAccess as arguments rather than reading them from
     * getContext.
     */
    ArrayList<BookmarkProperty> loadBookmarks(Context activity, String bookId, ContentDbAccess openHelper);

    /**
     * This and the next method form a pair with the same parameters, a ScrapStatus and a count;
     * only the names distinguish the two calls.
     */
    void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus status,
                                             int count);

    void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus status,
                                         int count);

    ArrayList<String> getNames() throws ViewerException;

    boolean isScrapBookContent();

    AddScrapPageInfo buildScrapInfo(EBookUtil.ScrapPageState scrapPageState, String text);

    void showDialog();

    /**
     * The options parameter is varargs and must stay last, so callers may pass zero or more
     * options after the listener and the int.
     */
    void showListDialog(int messageId, DialogInterface.OnClickListener lis, int optionItemKeyPageJump, Object... options);

    int getEnableScrapAdd();

    boolean isSelected(BookmarkData selectInfo);

    void jumpTo(BookmarkData selectInfo, boolean selected);

    BookmarkData getSelection();

    int computeIndex(int count, int page);

    void adjustRect(Rect displayRect, Rect contentRect);

    int getCurrentIndex();

    void updateScrap(boolean releaseStatus, UiDialogs.ValueCallback2 scrapDialogStatus);

    void saveAddScrapPageRequire(EBookUtil.ScrapPageState scrapPageState);

    void setBusy(boolean enable);

    void setScrapMode(boolean enable);

    /**
     * Returns an int rather than a boolean. The last parameter is a ValueCallback2 that receives
     * errors, alongside both add and move scrap info.
     */
    int isEnabledAddPageToScrapWithErrDialog(int scrapType, String guideFlag,
                                             long bookshelfId, AddScrapPageInfo scrapPageInfo, MoveScrapPageInfo moveScrapPageInfo,
                                             UiDialogs.ValueCallback2 onError);

    EBookUtil.ScrapPageState getScrapInfo();
}
