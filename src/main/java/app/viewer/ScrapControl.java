/*
 * Collects scrapbook and bookmark operations, view access, key and touch input, and lifecycle
 * calls behind one interface. The scrapbook copy, add, move and delete calls return int codes, and
 * each except add also takes a ValueInfo. ViewerException is declared by open, checkScrap,
 * setScrapActive and isSystemAreaVisible. Collaborators of type BookmarkManagerListener and
 * ViewerActivityControl are passed in through setters. fillMenuState, onPause, onResume, close,
 * getEffectBitmap, showBookMarkIcon and both listener setters have the same signatures as their
 * counterparts in ViewerView, so a class implementing both interfaces needs only one body for each
 * of them.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;

import java.util.ArrayList;
import java.util.List;

import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public interface ScrapControl {
	/**
	 * This is a compile-time constant, so the value 0 is copied into calling code; if it changes,
	 * the callers must be recompiled.
	 */
	int DEFAULT_VALUE = 0;

	void fillMenuState(MenuState menuManager);

	void onResume();

	void onPause();

	boolean isSelectionEnabled();

	void setBookMarkManagerListener(BookmarkManagerListener listener);

	void setContentEventListener(ViewerActivityControl listener);

	boolean hasBookmark(BookmarkData bookmark);

	void setKeywords(String fileName, String contentName);

	boolean addBookmark(BookmarkProperty bController);

	int getPageCntInCurDisplay();

	/**
	 * This is overloaded by setScrapMode(boolean). An int argument binds here and a boolean
	 * argument binds to the other overload.
	 */
	void setScrapMode(int scrapStatus);

	void startScrap();

	void finishScrap();

	void closeScrap();

	void setScrapVisible(boolean scrapVisible);

	boolean isScrapVisible();

	void clearScrap();

	void resetScrap();

	void notifyScrapUpdated();

	Bitmap getEffectBitmap();

	Rect getViewRect();

	View getActiveView();

	View getDisplayView();

	/**
	 * Most scrap operations return an int code rather than throwing. Only open,
	 * checkScrap and setScrapActive declare ViewerException.
	 */
	int getCopyValue(boolean countChars, ValueInfo valueInfo);

	/**
	 * Differs from MenuControl.copyScrapbook(CopyScrapbookInfo) only by the leading ViewerWebView,
	 * so one class can implement both as overloads.
	 */
	int copyScrapbook(ViewerWebView view, CopyScrapbookInfo copyInfo);

	/**
	 * Checks a named scrap against a CheckScrapbookInfo and returns a boolean, unlike the
	 * int-returning copy and add calls next to it.
	 */
	boolean hasScrapAt(String scrapName, CheckScrapbookInfo checkInfo);

	int addScrapbook(ViewerWebView view, ScrapbookInfo scrapInfo);

	/**
	 * This is the seven-argument form. The eight-argument overload inserts scrapValueInfo before
	 * the source and destination ValueInfo. The source and destination arguments share their
	 * types, so swapped arguments still compile.
	 */
	int moveScrapPages(List<MoveScrapPageDetailInfo> srcPages,
			String srcScrapName,
			String destScrapName,
			ArrayList<BookmarkProperty> srcBookmarks,
			ArrayList<BookmarkProperty> destBookmarks,
			ValueInfo srcValueInfo,
			ValueInfo destValueInfo);

	/**
	 * Requires an ArrayList, while the move methods accept any List.
	 */
	int deleteScrapPages(ArrayList<DeleteScrapPageDetailInfo> detailList, ValueInfo valueInfo);

	int moveInsertScrap(List<MoveScrapPageDetailInfo> orderInfoList,
			MoveInsertPageInfo insertInfo, ValueInfo valueInfo);

	boolean isScrapping();

	boolean onKeyEvent(KeyEvent event);

	void onTouch(MotionEvent event);

	int getEnableScrapAdd();

	void setEnableCopyCharNum(int charNum);

	int getScrapStatus(int stat, int checkType);

	boolean isScrapFinished();

	boolean isScrapEnabled();

	void setScrapEnabled(boolean enabled);

	boolean isScrapBusy();

	void showBookMarkIcon();

	boolean isScrapPage(int page);

	BookmarkData getCurrentBookmark();

	boolean addScrapOrigin(ScrapOriginContentsInfo originInfo);

	/**
	 * One of the four members here that declare ViewerException, along with checkScrap,
	 * setScrapActive and isSystemAreaVisible.
	 */
	void open(String contentId, BookmarkData bookmark) throws ViewerException;

	boolean checkScrap() throws ViewerException;

	void setScrapActive(boolean active) throws ViewerException;

	BookmarkData getBookMarkInfo();

	BookmarkData getBookMarkInfoCurPage();

	Bitmap loadBitmap(String filePath, int width, int height, int scale);

	int moveScrapPages(List<MoveScrapPageDetailInfo> srcPages,
			String srcScrapName,
			String destScrapName,
			ArrayList<BookmarkProperty> srcBookmarks,
			ArrayList<BookmarkProperty> destBookmarks,
			ValueInfo scrapValueInfo,
			ValueInfo srcValueInfo,
			ValueInfo destValueInfo);

	void onPageRateChanged(int pageNumber, int pageCount, int restoreFlag);

	/**
	 * Its result type, AddScrapPageInfo, is also a parameter type of
	 * ViewerActivityControl.isEnabledAddPageToScrapWithErrDialog.
	 */
	AddScrapPageInfo createAddScrapPageInfo(EBookUtil.ScrapPageState scrapPageState, String filePath);

	/**
	 * bmList and scrapList share the type ArrayList<BookmarkProperty>, and count and pageCount are
	 * both int, so the compiler does not check their order.
	 */
	void onScrapInfoChanged(ScrapbookInfo gScrapbook, int count,
			ArrayList<BookmarkProperty> bmList, ArrayList<BookmarkProperty> scrapList, int pageCount);

	/**
	 * Returns ViewerWebView.NamedValue, the same type that ViewerView.close returns and
	 * ViewerActivityControl.saveAutoBookmarkLvf accepts.
	 */
	ViewerWebView.NamedValue close();

	void refresh();

	void releaseView();

	void resetOperation();

	boolean jumpHistory(BookmarkData history);

	boolean isMenuShown();

	boolean isBookOpen();

	boolean isSearchPending(int viewId);

	void prepareTouch();

	void onTransitionStart();

	void clearInsetsListener();

	/**
	 * Delivers the orientation together with the width and height in one call, all as ints.
	 */
	void onOrientationChanged(int orientation, int width, int height);

	boolean isLandscapeLocked();

	/**
	 * Declares ViewerException even though it is a boolean query, so callers must catch or declare
	 * it.
	 */
	boolean isSystemAreaVisible() throws ViewerException;

	/**
	 * Boolean overload of setScrapMode(int).
	 */
	void setScrapMode(boolean scrapMode);

}
