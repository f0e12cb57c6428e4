/*
 * Collects host-side operations in one interface: it launches intents for web, search, mail, phone
 * and store targets, shows dialogs, toasts and a progress bar, saves and jumps to auto bookmarks,
 * runs scrapbook checks, controls orientation, runs page effects and manages margin-layout views.
 * doSynchroBookmark is the only member that declares a checked exception, ViewerException.
 * startIntent and onShowAlertToast have the same signatures as in MenuControl, endAnyCharSelect as
 * in MarkCallback, and showBookMarkIcon and getEnableScrapAdd as in ScrapControl. A class
 * implementing several of these interfaces therefore needs only one body for each shared method.
 */
package app.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alvelio.app.BookmarkProperty;

import java.util.ArrayList;

import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.ui.dialog.MoveAutoBookmarkDialog;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeLayout;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

public interface ViewerActivityControl {

	/**
	 * startWebBrowser, startMailTo, startTel and startStoreApp each take a single String and
	 * return nothing, while startIntent takes an Intent that is already built.
	 */
	void startWebBrowser(String url);

	void searchBySearchManager(String query);

	void endAnyCharSelect();

	void startMailTo(String address);

	void startTel(String tel);

	void startIntent(Intent intent);

	/**
	 * Both lists have the type ArrayList<BookmarkProperty>, with bookmarks first and scraps
	 * second, so swapped arguments still compile.
	 */
	void requestBookmarkInfoListUpdate(ArrayList<BookmarkProperty> bookmarks, ArrayList<BookmarkProperty> scraps);

	void setMenuItemEnabled(int index, boolean enabled);

	void startStoreApp(String packageName);

	void noticeDictSearchView(boolean status);

	/**
	 * Both page effects report through an EffectListener, the same type that
	 * setPageLinkJumpEffectBgListener takes.
	 */
	void startPageZoomEffect(boolean zoomOut, Bitmap bitmap, View view, EffectListener listener);

	void startPageLinkJumpEffect(int pageNumber, EffectListener listener);

	void startSearchDictionary();

	void startSearchBody();

	void doOverridePendingTransition(int scaleType, int nextActivityId);

	void resetBookmark();

	/**
	 * getCureProcessCount and setCureProcessCount form a get/set pair on one int, and
	 * getNextProcessCount has no matching setter here.
	 */
	int getCureProcessCount();

	void setCureProcessCount(int value);

	int getNextProcessCount();

	/**
	 * Returns an int rather than a boolean, so the result is a code to compare, not a truth value.
	 */
	int isEnableDuringBackupRestoreToScrapWithErrDialog(String filePath, UiDialogs.ValueCallback2 dialogHandler);

	/**
	 * Has the same int-returning shape, with the file size as a long and the page count as an int.
	 */
	int isEnabledAddPageToScrapWithErrDialog(int pageCount, String filePath, long fileSize,
	                                         AddScrapPageInfo addInfo, MoveScrapPageInfo moveInfo,
	                                         UiDialogs.ValueCallback2 dialogHandler);

	void setTotalProgressSize(int total);

	void setProgressRate(int rate);

	/**
	 * clearSyncAutoBookmark, getSyncAutoBookmark and jumpSyncAutoBookmark all work with
	 * BookmarkProperty.
	 */
	void clearSyncAutoBookmark();

	BookmarkProperty getSyncAutoBookmark();

	void jumpSyncAutoBookmark(BookmarkProperty bookmark);

	/**
	 * Each of the three saveAutoBookmark methods takes a file path, but the bookmark types differ:
	 * Lvf takes ViewerWebView.NamedValue, while Zbf and BrowserViewer take BookmarkData.
	 */
	void saveAutoBookmarkLvf(String filePath, ViewerWebView.NamedValue bookmark);

	void onPdfReturnOrientation();

	/**
	 * Takes an XmdfUIActivity.ProgressTask and returns boolean, while isProgressBarCancel,
	 * isProgressBarClosed and isProgressBarDisplayed are separate boolean queries.
	 */
	boolean onShowProgressBar(XmdfUIActivity.ProgressTask task);

	boolean reopenScrapContents(int pageNumber);

	void dismissProgressBar();

	void finishFromAlert(boolean finishActivity);

	void stopScrapAddMove(int scrapMoveStatus);

	void saveAutoBookmarkZbf(String filePath, BookmarkData bookmark);

	void saveAddScrapPageRequire(EBookUtil.ScrapPageState scrapPageState);

	/**
	 * The pre and post variants share the parameter list (ScrapStatus, int index).
	 */
	void onShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int index);

	void onPostShowDialogCheckScrapBeforeErr(EBookUtil.ScrapStatus scrapStatus, int index);

	/**
	 * A call with exactly three arguments binds to this fixed-arity overload rather than the
	 * varargs one, because Java tries non-varargs candidates first.
	 */
	void onShowAlertDialog(int offset, DialogInterface.OnClickListener positiveListener, int marginType);

	/**
	 * The trailing arguments arrive as an Object array, which is empty, not null, when none are
	 * passed.
	 */
	void onShowAlertDialog(int offset, DialogInterface.OnClickListener positiveListener, int cntElem, Object... arg);

	void onViewerException(Exception e);

	int getEnableScrapAdd();

	void setPaletFocus();

	void setPageLinkJumpEffectBgListener(EffectListener listener);

	/**
	 * Jump-effect background removal comes in two forms, plain and Immediately, and neither takes
	 * arguments.
	 */
	void removePageLinkJumpEffectBg();

	void removePageLinkJumpEffectBgImmediately();

	void changeDictionaryWindowByOldView();

	void changeDictionaryWindowByNewView();

	boolean checkSystemSettingCanWrite();

	void setIsSystemAreaDisplay(boolean flag);

	void onShowAlertToast(int errorCode);

	void saveAutoBookmarkBrowserViewer(String filePath, BookmarkData bookmark);

	/**
	 * Takes five int labels or ids and three listener kinds: click, cancel and key. posListener
	 * and neuListener share a type, so the compiler cannot catch them swapped.
	 */
	void onShowPwdDialog(int title, int msg, int posLabel, int negLabel,
	                     DialogInterface.OnClickListener posListener,
	                     int neuLabel,
	                     DialogInterface.OnClickListener neuListener,
	                     DialogInterface.OnCancelListener cancelListener,
	                     DialogInterface.OnKeyListener keyListener);

	/**
	 * Accepts the LoupeView.LoupeListener type that PaletteControl.createLoupeListener returns,
	 * and gives back a LoupeLayout.LoupeController.
	 */
	LoupeLayout.LoupeController connectLoupeManager(LoupeView.LoupeListener listener);

	void onDismissRecommendDialog();

	void setPdfOrientation();

	void setBookMovieOrientation(boolean autoRotate);

	/**
	 * Its two boolean parameters sit next to each other, so the compiler cannot catch them
	 * swapped.
	 */
	void functionCancel(boolean disableKeyboard, boolean lockPost);

	void unLockForceOrientation(int reason);

	void loadOpeningViewerOrientation();

	void addScrapCurPage();

	boolean isProgressBarCancel();

	void requestFocusToContentView();

	void setupAnyCharSelect();

	void openMovieView(View movieView);

	void closeMovieView(View movieView);

	boolean isScrapBookContent();

	void showBookMarkIcon();

	boolean isShowMoveAutoBookmarkDialog();

	void removeMoveAutoBookmarkDialog();

	/**
	 * autoBookmark and recommendBookmark share the BookmarkProperty type, so the compiler does not
	 * check their order.
	 */
	void showMoveAutoBookmarkDialog(BookmarkProperty autoBookmark, BookmarkProperty recommendBookmark,
	                                MoveAutoBookmarkDialog.MoveListener listener);

	void showContentEnd(ProgressListener listener);

	boolean doSynchroBookmark(Context baseContext) throws ViewerException;

	Rect getDecorViewRect();

	Rect getViewerUseRect();

	Window getWindow();

	void setIsShowMoveAutoBookmarkDialog(boolean flag);

	void addMarginLayoutViewAtOtherView(View view);

	void removeMarginLayoutViewAtOtherView(View view);

	void setMarginLayoutBackGroundColor(boolean flag);

	void updateMarginLayoutManagerAtViewer(boolean flag);

	/**
	 * Returns the ViewerWebView type that ScrapControl.copyScrapbook and addScrapbook take as
	 * their first argument.
	 */
	ViewerWebView getBaseWebView();

	boolean isProgressBarClosed();

	boolean isTop();

	boolean isProgressBarDisplayed();

	/**
	 * This overload takes seven booleans and the next one takes six. Because every parameter is
	 * boolean, the compiler cannot catch a value passed in the wrong position.
	 */
	void openViewInfo(boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h);

	void openViewInfo(boolean playMode, boolean searchBook, boolean bookSite, boolean pageMode,
	                  boolean menuKeyLock, boolean finishContent);

	void startMaker();

	void startMakerOnEffect(boolean zoomMode);

	ViewGroup getContentViewGroup();

	boolean isNotRotateResizeXmdf();
}
