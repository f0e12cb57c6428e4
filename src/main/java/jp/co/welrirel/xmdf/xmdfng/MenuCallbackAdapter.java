/*
 * Connects the menu layer's ScrapMenuController calls to the viewer activity and to whichever
 * content view the activity holds at that moment. Most methods check the runtime type of
 * owner.mContentView. A ViewerWebView is called directly. An XmdfBookView is usually reached
 * through its getActiveView() result, cast back to XmdfBookView. Any other view, or none, gets a
 * default such as false, null, 0 or -2. The remaining methods forward to XmdfUIActivity or to
 * singletons such as MenuManager, ContentsManager and ViewerDatabase. setPageIndex acts on menu
 * item ids, and setMenuListener sets the visibility and selection of those same ids in a
 * MenuState.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;

import app.error.ViewerException;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;
import app.viewer.CallButtonState;
import app.viewer.HorizonFitControl;
import app.viewer.NavigateListener;
import app.viewer.ProgressListener;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.MenuActionIds;
import com.alvelio.menu.MenuItemTables;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.ScrapMenuController;
import com.alvelio.menu.ViewId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.bsfw.cmc.dbaccess.ContentDbAccess;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager2;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * Menu callbacks that forward to the viewer activity and its content view.
 */
class MenuCallbackAdapter implements ScrapMenuController {

	/**
	 * The only state held. mContentView is read from it on every call, so a view swapped in by the
	 * activity is picked up at once. A null content view fails every instanceof test and takes the
	 * default branch.
	 */
	final XmdfUIActivity owner;

	/**
	 * Stores the activity and does nothing else, so every method depends on the activity's own
	 * fields being ready when it is called.
	 */
	MenuCallbackAdapter(XmdfUIActivity activity) {
		this.owner = activity;
	}

	/**
	 * Used as the retry action that addScrapPage hands to checkScrapLimit. It runs dismissMenu,
	 * which marks a scrapbook as chosen once and starts the activity's async task with argument 4.
	 */
	private void retryAddScrapAndSelectScrapbook() {
		dismissMenu();
	}

	@Override
	public int getScrapCount() {
		// Returns the web view's getBindind value, or the active book view's. Any other content
		// view gets 0.
		if (this.owner.mContentView instanceof ViewerWebView) {
			return ((ViewerWebView) this.owner.mContentView).getBindind();
		}
		if (this.owner.mContentView instanceof XmdfBookView) {
			return ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getBindind();
		}
		return 0;
	}

	@Override
	public Rect getVisibleRect() {
		// The web view supplies its own viewer rect. For the book view, a rect is built from its
		// layout edges. Otherwise an empty 0,0,0,0 rect is returned, so callers never receive
		// null.
		if (this.owner.mContentView instanceof ViewerWebView) {
			return ((ViewerWebView) this.owner.mContentView).getViewerRect();
		}
		if (this.owner.mContentView instanceof XmdfBookView) {
			final XmdfBookView xmdfBookView = (XmdfBookView) this.owner.mContentView;
			// getLeft, getTop, getRight and getBottom are positions relative to the parent, so
			// this rect is in the parent's coordinates, not the view's own.
			return new Rect(xmdfBookView.getLeft(), xmdfBookView.getTop(), xmdfBookView.getRight(), xmdfBookView.getBottom());
		}
		return new Rect(0, 0, 0, 0);
	}

	@Override
	public void refreshBookmarks() throws ViewerException {
		// The web view jumps back to its previous position, and the active book view starts its
		// effect transition. Other views are left alone.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) owner.mContentView).jumpToPreviousPosition();
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).startEffectTransition();
		}
	}

	@Override
	public boolean isScrapAddable() {
		if (this.owner.mContentView instanceof ViewerWebView) {
			// Unlike most calls here, isBigImageVertical is called on the book view itself, not on
			// its active view. Any other content view returns false.
			return ((ViewerWebView) this.owner.mContentView).isBigImageVertical();
		}
		if (this.owner.mContentView instanceof XmdfBookView) {
			return ((XmdfBookView) this.owner.mContentView).isBigImageVertical();
		}

		return false;
	}

	@Override
	public ArrayList<IndexTreeList.IndexItem> getIndexItems() {
		// Returns the activity's list itself, which may be null. isScrapSelected uses a null here
		// as the signal to build the list.
		return this.owner.mDataArray;
	}

	@Override
	public void clearIndexItems() {
		// Despite the method name, mDataArray is not touched. The call goes to the activity's
		// static removeAddingScrapDialogOf.
		XmdfUIActivity.removeAddingScrapDialogOf(this.owner);
	}

	@Override
	public String getPageText(final int viewID) throws ViewerException {
		// Only the web view can supply a caption for viewID. A book view, like no view, yields
		// null.
		if (this.owner.mContentView instanceof ViewerWebView) {
			return ((ViewerWebView) this.owner.mContentView).getCaption(viewID);
		}
		return null;
	}

	@Override
	public boolean isPageScrapped(final int viewID) {
		boolean result = false;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view answers with handleViewportEvent. The active book view answers by
			// calling restartSearch with the same id. Any other view leaves the result false.
			result = ((ViewerWebView) this.owner.mContentView).handleViewportEvent(viewID);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).restartSearch(viewID);
		}

		return result;
	}

	@Override
	public int getCurrentPageNo() {
		if (this.owner.mContentView instanceof ViewerWebView) {
			// Only the web view reports a view id. A book view gets 0, the same as no view.
			return ((ViewerWebView) this.owner.mContentView).getViewID();

		}

		return 0;
	}

	@Override
	public boolean openScrapBook(String string, boolean iscData, boolean increment)
			throws ViewerException {

		boolean result = false;

		// All three arguments pass through unchanged, to openContent on the web view or to
		// searchWithOptions on the active book view. The result stays false for other views.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).openContent(string, iscData, increment);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).searchWithOptions(string, iscData, increment);
		}
		return result;
	}

	@Override
	public boolean isScrapTarget(BookmarkData bookInfo) {
		boolean result = false;
		// Only a web view can match the bookmark. Book views always get false here.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).isSameBookmark(bookInfo);
		}

		return result;
	}

	@Override
	public boolean hasScrapContent() throws ViewerException {
		boolean result = false;
		// Only the web view's hasThumbnails counts. setMenuListener reads this result to set item
		// 1.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).hasThumbnails();
		}

		return result;
	}

	@Override
	public void computeRects(
			Rect bitmapBounds,
			Rect workBounds) {
		// Both rects are handed to the view as they are. For a book view, the view itself, not its
		// active view, receives notifyViewSizeChanged.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).setViewBounds(bitmapBounds,
					workBounds);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) this.owner.mContentView).notifyViewSizeChanged(bitmapBounds, workBounds);
		}
	}

	@Override
	public EBookUtil.ScrapPageState getUiManager() {
		// Returns the scrap page state last stored on the activity. saveAddScrapPageRequire is the
		// matching path that stores it.
		return this.owner.mAddScrapPageRequire;
	}

	@Override
	public void showScrapDialog(final boolean isAddScrapBook,
			final UiDialogs.ValueCallback2 cb) {
		// setPageIndex uses this for cases 30, 31, 32 and 37, each time with a different callback
		// object. The activity decides whether a confirmation is shown before the callback runs.
		this.owner.showScrapSpreadConfirmIfNeed(isAddScrapBook, cb);
	}

	@Override
	public void setViewerMode(int flags) {
		((ViewerWebView) this.owner.mContentView).setChapterIndexOneTime(flags);
	}

	@Override
	public void updateMenuState() {
		// Only ends the activity's body-search event. No menu item is changed here.
		this.owner.endSearchBodyEvent();
	}

	@Override
	public void onViewerTouch(final MotionEvent event) {
		// Touch events go to the web view's onTouch or to the active book view's dispatchTouch.
		// With any other view the event is dropped.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).onTouch(event);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).dispatchTouch(event);
		}
	}

	@Override
	public void reloadContents() throws ViewerException {
		// The web view shows its hidden view, and the active book view resumes after loading.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).showHiddenView();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView).getActiveView()).resumeAfterLoad();
		}
	}

	@Override
	public ArrayList<DaoBase> getDaoList() {
		// Only a web view yields the content list. Any exception is reported through
		// onViewerException and null is returned, so callers such as isScrapSelected may receive
		// null.
		ArrayList<DaoBase> result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			try {
				result = ((ViewerWebView) this.owner.mContentView).getTblContentListInfo();

			} catch (Exception e) {
				this.owner.onViewerException(e);
			}
		}
		return result;
	}

	@Override
	public void closeMenu() {
		// Shows the adding-scrap dialog. setScrapPageNo calls this before it asks the activity to
		// create a scrapbook.
		this.owner.showAddingScrapDialog();
	}

	@Override
	public void dismissMenu() {
		// The order matters: the once-selected flag is set before the async task with argument 4
		// starts, so the task runs with the flag already set.
		this.owner.setOnceScrapbookSelected();
		this.owner.startNewScrapAndAddScrapAsyncTask(4);
	}

	@Override
	public boolean canJumpTo(final int _position) throws ViewerException {
		boolean result = false;
		// The web view tests the position with jumpToContentListLink. The active book view tests
		// it with isPageAvailable.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).jumpToContentListLink(_position);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).isPageAvailable(_position);
		}
		return result;
	}

	@Override
	public boolean isMenuVisible() {
		boolean result = false;
		// Any content view that implements CallButtonState is asked, whether it is a web view or a
		// book view. Case 23 of setPageIndex toggles the same state.
		if (this.owner.mContentView != null && this.owner.mContentView instanceof CallButtonState) {
			result = ((CallButtonState)this.owner.mContentView).getCallButtonState();
		}
		return result;
	}

	@Override
	public MenuItemData getMenuController() throws ViewerException {

		MenuItemData result = null;
		// Only the web view provides chapter info. Every other view yields null.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).getChapterInfo();
		}
		return result;
	}

	@Override
	public void setMenuPosition(final int type) {
		// Only type 37 has an effect: it selects the scrap menu panel. Any other type is ignored.
		// A missing activity shows the browser-not-found toast, and other errors go to the
		// activity.
		if (type == 37) {
			try {
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_ADD_THIS_PAGE");
				MenuManager.getInstance().selectView(ViewId.SCRAP_MENU_PANEL);
			} catch (ActivityNotFoundException e) {
				UiDialogs.showToast(this.owner,
						ConstantAliases.StringIds.BROWSER_NOT_FOUND);
				AppLogger.logWarn("browser does not exist ... ActivityNotFoundException ");
			} catch (Exception e) {
				this.owner.onViewerException(e);
			}
		}
	}

	@Override
	public int copyScrapbook(CopyScrapbookInfo info) {
		int result = 0;
		// Both views receive null as the first argument. The book view itself, not its active
		// view, does the copy. When neither view is present, -2 is returned.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).copyScrapbook(null, info);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) this.owner.mContentView).copyScrap(null, info);
		} else {
			result = -2;
		}

		return result;
	}

	@Override
	public void refreshMenuItems() {
		// Removes the activity's scrap add-range dialog. clearScrapSelection is the call that
		// shows it.
		this.owner.removeScrapAddRangeDialog();
	}

	@Override
	public boolean isScrapbookNameValid(String valueStr, boolean lined)
			throws ViewerException {

		boolean result = false;
		// The web view handles the text through sendOpenMessage, and the active book view through
		// searchTextWithFlag, each with the lined flag.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).sendOpenMessage(valueStr, lined);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).searchTextWithFlag(valueStr, lined);
		}

		return result;
	}

	@Override
	public void showNotice(final int msgId, final String folderName) {
		// Forwards the message id and folder name to a static request on the activity.
		XmdfUIActivity.requestScrapBookmarkOf(this.owner, msgId, folderName);
	}

	@Override
	public int moveScrapPages(List<MoveScrapPageDetailInfo> moveInfo,
			 String fromBookmarkFile, String toBookmarkFile,
			ArrayList<BookmarkProperty> listdeleteinfolist,
			ArrayList<BookmarkProperty> listinsertinfolist,
			ValueInfo fromonfmafirmationinfo,
			ValueInfo tonfmafirmationinfo) {
		int result = 0;
		// All seven arguments pass to the web view, or to the book view itself. A result of -2
		// means neither view was present; otherwise the view's own result is returned.
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).moveScrapPages(moveInfo,
					fromBookmarkFile,
					toBookmarkFile,
					listdeleteinfolist,
					listinsertinfolist,
					fromonfmafirmationinfo,
					tonfmafirmationinfo);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView)this.owner.mContentView).moveScrapPages(moveInfo,
					fromBookmarkFile, toBookmarkFile, listdeleteinfolist, listinsertinfolist,
					fromonfmafirmationinfo, tonfmafirmationinfo);
		} else {
			result = -2;
		}
		return result;
	}

	@Override
	public void setScrapPageNo(int type) {
		// The order matters: closeMenu shows the adding-scrap dialog first, then the activity's
		// static helper is asked to create a scrapbook of the given type.
		closeMenu();
		XmdfUIActivity.requestCreateScrapbookOf(this.owner,
				type);
	}

	@Override
	public boolean canDelete(String valueStr, boolean lined)
			throws ViewerException {
		boolean result = false;
		// The debug line marks this as the first body search. It goes to the web view's openFile
		// or to the active book view's searchNext.
		AppLogger.logDebug("bodySearch:start first search:" + valueStr);
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).openFile(valueStr, lined);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).searchNext(valueStr, lined);
		}
		return result;
	}

	@Override
	public boolean isScrapSelected() {
		boolean result = false;
		// Builds the index list on demand. If the activity has none, the list is built from
		// getDaoList and stored in mDataArray, so later calls reuse it. The result is true when at
		// least one item exists; for example, a list of 2 items gives true.
		ArrayList<IndexTreeList.IndexItem> indexItems = this.getIndexItems();
		if (indexItems == null) {
			ArrayList<DaoBase> daos = this.getDaoList();
			this.owner.mDataArray = IndexTreeList.IndexItem
					.buildItems(daos);
			indexItems = this.owner.mDataArray;
		}
		final int size = indexItems.size();
		if (size > 0) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean removeBookmarkOrMarker(Context context,
			String folderName, BookmarkProperty userBookmark) {
		// A missing bookmark, or a null or empty folder name, returns false before any store or
		// view is touched.
		if (userBookmark == null || folderName == null || "".equals(folderName)) {
			return false;
		}

		final int bookmarkType = userBookmark.getBookmarkType();
		final BookmarkProperty.BookmarkType type =
				BookmarkProperty.getBookmarkType(bookmarkType);
		int linemarkColor = 0;
		BookmarkProperty deleteBook = null;
		// Line markers keep their colour in the mark colour, while other types keep it in the
		// bookmark colour. The one chosen is copied into the deletion record.
		if (type == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER) {
			linemarkColor = userBookmark.getMarkColor();
		} else {
			linemarkColor = userBookmark.getBookmarkColor();
		}
		final int start = userBookmark.getStartOffset();
		final int end = userBookmark.getEndOffset();
		// Builds a deletion record in the target folder from the original's type, positions,
		// offsets, colour and mark text. The remaining fields are left null or 0, and the status
		// is the default.
		deleteBook = new BookmarkProperty(folderName,
				bookmarkType,
				userBookmark.getViewId(),
				userBookmark.getFlowIndex(),
				start,
				end,
				userBookmark.getPosition(),
				userBookmark.getPageNumber(),
				userBookmark.getCurrentPosition(),
				linemarkColor,
				userBookmark.getMarkString(),
				null,
				0,
				0,
				null,
				null,
				BookmarkProperty.getPropertyStatusInt(
						BookmarkProperty.BookmarkPropertyStatus.BOOKMARK_PROPERTY_STATUS_DEFAULT),
				0);
		// The deletion record carries the original's id, not a new one.
		deleteBook.setId(userBookmark.getId());
		final int processCount = this.getNextProcessCount();
		// A negative process count returns true right away. Nothing is deleted and no error is
		// shown.
		if (processCount < 0) {
			return true;
		}
		deleteBook.setProcessCount(processCount);

		// Line markers take this branch. Bookmarks take the branch below, and any other type falls
		// through to false.
		if (bookmarkType == BookmarkProperty.getBookmarkTypeInt(
				BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER)) {
			// delete the mark from the scrap book data
			if (EBookUtil.isScrapBook()) {
				// Only for scrapbook content, the mark is first removed from the scrapbook's
				// bookmark data. A nonzero error is logged and reported: -48 maps to 77116 and
				// "90216", and any other code to 77117 and "90217". The method then returns true.
				final int err = EBookUtil.deleteScrapBookmark(ContentsManager.getInstance()
								.getContentsFilepath(), ContentsManager.getInstance()
								.getContentsId(),
						userBookmark);
				if (err != 0) {
					AppLogger.logDebug("[XmdfUIActivity]userBookmark deleteScrapBookmarkData failed. error:"
									+ err);
					if (err == -48) {
						this.owner.onViewerException(new ViewerException(77116, "90216"));
					} else {
						this.owner.onViewerException(new ViewerException(77117, "90217"));
					}
					return true;
				}
			}
			final Date date = new Date();
			// Each deletion is stamped with the current time, formatted as year/month/day
			// hour:minute:second with formatDateJst.
			final String uptime = EBookUtil.formatDateJst(date,
					"yyyy/MM/dd HH:mm:ss");
			// The deletion is recorded with the timestamp. The same deletion record is then passed
			// to the current view's addBookmark, on the web view or the active book view, so the
			// view's marks follow the stored state.
			BookPropertyUtil.deleteMarker(deleteBook, uptime);
			// マーカー
			if (this.owner.mContentView instanceof ViewerWebView) {
				((ViewerWebView) this.owner.mContentView).addBookmark(deleteBook);

			} else if (this.owner.mContentView instanceof XmdfBookView) {
				((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
						.getActiveView()).addBookmark(deleteBook);
			}

			return true;
		} else if (bookmarkType == BookmarkProperty
				.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE)
				|| bookmarkType == BookmarkProperty
						.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK)) {
			// delete the bookmark from the scrap book data
			if (EBookUtil.isScrapBook()) {
				// Same scrapbook step as for markers, with different error codes: -48 maps to
				// 77112 and "90212", and anything else to 77113 and "90213".
				final int err = EBookUtil.deleteScrapBookmark(ContentsManager.getInstance().getContentsFilepath(),
						ContentsManager.getInstance().getContentsId(), userBookmark);
				if (err != 0) {
					AppLogger.logDebug("[XmdfUIActivity]userBookmark deleteScrapBookmarkData failed. error:" + err);
					if (err == -48) {
						this.owner.onViewerException(new ViewerException(77112, "90212"));
					} else {
						this.owner.onViewerException(new ViewerException(77113, "90213"));
					}
					return true;
				}
			}
			final Date date = new Date();
			final String uptime = EBookUtil.formatDateJst(date,
					"yyyy/MM/dd HH:mm:ss");

			// Unlike the marker branch, the view is not called. The original userBookmark, not the
			// deletion record, is removed from the activity's bookmark manager.
			BookPropertyUtil.deleteBookmark(deleteBook, uptime);
			this.owner.mBookMarkManager
					.removeBookmark(userBookmark);
			return true;
		}

		// Bookmark types other than line marker, bookmark and multiple bookmark reach this return,
		// so false here means nothing was removed.
		return false;
	}

	@Override
	public boolean isBookmarkMode() {
		boolean result = false;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view reports whether all its views are fixed. Any other content view,
			// including none, counts as true.
			result = ((ViewerWebView) this.owner.mContentView).allViewsFixed();

		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isMultiSelect() {
		boolean result = false;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view or the active book view reports whether an effect is running. Other
			// views give false.
			result = ((ViewerWebView) this.owner.mContentView).isEffectRunning();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).isEffectRunning();
		}
		return result;
	}

	@Override
	public int registerScrapbook(ScrapbookInfo bookInfo) {
		// A null info is logged and returns -2, the same failure value the view calls here use.
		if (bookInfo == null) {
			AppLogger.logDebug("[createNewScrapBookAndThumb]bookInfo is null");
			return -2;
		}
		// The thumbnail path and title are set to their current values. The index then comes from
		// the listener returned by getOnDolyMenuListener for this activity.
		bookInfo.setThumbnailFilePath(bookInfo.getThumbnailFilePath());
		bookInfo.setContentTitle(bookInfo.getContentTitle());
		return XmdfUIActivity.getOnDolyMenuListener(this.owner).getScrapbookIndex(bookInfo);
	}

	@Override
	public int getScrapPageCount() {
		int result = 0;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The maximum page is read from the web view or from the active book view. It is 0
			// when neither is present.
			result = ((ViewerWebView) this.owner.mContentView).getMaxPage();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getMaxPage();
		}
		return result;
	}

	@Override
	public void clearScrapSelection() {
		// Shows the activity's scrap add-range dialog. refreshMenuItems removes it again.
		this.owner.showScrapAddRangeDialog();
	}

	@Override
	public void addScrapPage(final AddScrapPageInfo info) {

		// When the activity shows the scrapbook chooser, the info is stored as a pending request
		// with argument 4 and the chooser opens with ScrapAddSelectCallback. Otherwise the
		// scrapbook limit is checked first.
		if (this.owner.showsSelectScrapDialog()) {
			RequestTrigger.getInstance().setPendingRequest(info, 4);
			MenuManager.getInstance().showScrapSelectBookView(
					new ScrapAddSelectCallback(this, info));

			// check whether the scrap book has room for the new pages
		} else {
			// The page count comes from the size of the add list; for example, 3 entries in
			// getAddPageInfoList are checked as 3 pages. The retry lambda runs dismissMenu.
			this.owner.checkScrapLimit(true, info.getAddPageInfoList().size(),
					info, () -> retryAddScrapAndSelectScrapbook());
		}
	}

	@Override
	public boolean isAddAllowed() {
		boolean result = false;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view answers with isFixedLayout, and the active book view with
			// isInitialState. Other views give false.
			result = ((ViewerWebView) this.owner.mContentView).isFixedLayout();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).isInitialState();

		}
		return result;
	}

	@Override
	public int getScrapIndex(BookmarkData bookInfo) {
		int result = 0;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view maps the bookmark to an absolute page, and the active book view maps it
			// to a layout index. Other views give 0.
			result = ((ViewerWebView) this.owner.mContentView).getAbsolutePage(bookInfo);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getBookMarkLayoutIndex(bookInfo);
		}
		return result;
	}

	@Override
	public BookMark getLastBookMark() {
		BookMark result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The current BookMark comes from the web view or the active book view. Otherwise it
			// is null.
			result = ((ViewerWebView) this.owner.mContentView).getBookMark();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getBookMark();
		}
		return result;
	}

	@Override
	public void deleteScrapPage(final int valueIndex) throws ViewerException {
		// The web view refreshes and notifies for the index, while the active book view seeks to
		// it. Nothing happens for other views.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).refreshPageAndNotify(valueIndex);

		} else if (this.owner.mContentView instanceof XmdfBookView) {

			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).onSeekPage(valueIndex);
		}
	}

	@Override
	public ArrayList<DaoBase> getSelectedDaos() {
		ArrayList<DaoBase> result = null;
		// Same error handling as getDaoList, with the scrap table read from the content service:
		// exceptions are reported and null is returned.
		if (this.owner.mContentView instanceof ViewerWebView) {
			try {
				result = ((ViewerWebView) this.owner.mContentView).getTblScrapInfoFromCmc();

			} catch (Exception e) {
				this.owner.onViewerException(e);
			}
		}
		return result;
	}

	@Override
	public void handleAction(NavigateListener listener)
			throws ViewerException {
		// The web view starts navigating with the listener, while the active book view only
		// registers it as its page state listener.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).beginNavigate(listener);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).setPageStateListener(listener);
		}

	}

	@Override
	public void setLastUpdate(long time) {
		// The same long goes to setActiveViewPosition on the web view or to startHiresoDecode on
		// the active book view.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).setActiveViewPosition(time);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).startHiresoDecode(time);
		}
	}

	@Override
	public int insertMovedPages(List<MoveScrapPageDetailInfo> moveInfo,
			MoveInsertPageInfo sortInfo, ValueInfo fromnfmafirmationinfo) {
		int result = 0;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view calls moveInsertScrap, and the book view itself calls sortScrapPages.
			// -2 means neither view was present.
			result = ((ViewerWebView) this.owner.mContentView).moveInsertScrap(moveInfo, sortInfo,
					fromnfmafirmationinfo);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) this.owner.mContentView).sortScrapPages(moveInfo, sortInfo,
					fromnfmafirmationinfo);
		} else {
			result = -2;
		}
		return result;
	}

	@Override
	public void resetScrapState() {
		// Clears the once-selected flag that setMenuListener reads for item 38. dismissMenu,
		// addScrapCurPage and updateScrapView set it.
		owner.resetOnceScrapbookSelected();
	}

	@Override
	public boolean isFileExists(String valueStr)
			throws ViewerException {
		boolean result = false;
		// The debug line marks this as the next body search. The web view searches from the start,
		// and the active book view through searchBook.
		AppLogger.logDebug("bodySearch:start next search:" + valueStr);
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).openFileFromStart(valueStr);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).searchBook(valueStr);
		}
		return result;
	}

	@Override
	public void showOptionDialog(
			final int msgId,
			final DialogInterface.OnClickListener ok,
			final int dialogId,
			final Object... args) {
		// Goes through postShowAlertDialog, while showListDialog goes through onShowAlertDialog.
		// The arguments are the same in both.
		this.owner.postShowAlertDialog(msgId, ok, dialogId, args);

	}

	@Override
	public KeyEventHandler setKeyHandler(final KeyEventHandler listener) {
		// The previous handler is read through the static getter before the field is overwritten,
		// then returned so the caller can put it back later.
		final KeyEventHandler oldValue = XmdfUIActivity
				.getOnKeyEventHookListener(this.owner);
		this.owner.mOnKeyEventHookListener = listener;
		return oldValue;
	}

	@Override
	public void saveScrapState() throws ViewerException {

		// The web view jumps to its first position, and the active book view shows with an effect.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).jumpToFirstPosition();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).showWithEffect();
		}
	}

	@Override
	public void setPageIndex(final int type) {

		try {
			// Each menu item id selects one action. All errors are caught below: a missing
			// activity for an intent shows a toast, and any other exception goes to the activity.
			switch (type) {
			case 0: // ブラウジングナビ
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_NABI");
				try {
					if (this.owner.mContentView instanceof ViewerWebView) {
						// Navigation, thumbnails and the bookmark/marker list share
						// setSearchResults and differ only in the last argument: 3 for case 0, 2
						// for case 1 and 1 for case 3. A web view passes its thumbnail table and
						// getBindind value, while other views pass null and -1.
						MenuManager.getInstance().setSearchResults(ContentsManager.getInstance().getContentsId(),
								((ViewerWebView) this.owner.mContentView)
										.getTblThumbnailInfo(),
								((ViewerWebView) this.owner.mContentView).getBindind(), 3);

					} else {
						// For a non-web view, null and -1 take the place of the thumbnail table
						// and the current index.
						MenuManager.getInstance().setSearchResults(ContentsManager.getInstance().getContentsId(),
								null, -1, 3);
					}
				} catch (Exception e) {
					this.owner.onViewerException(e);
				}
				break;

			case 1:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_THUMBNAIL");
				try {
					if (this.owner.mContentView instanceof ViewerWebView) {
						MenuManager.getInstance().setSearchResults(ContentsManager.getInstance().getContentsId(),
								((ViewerWebView) this.owner.mContentView)
										.getTblThumbnailInfo(),
								((ViewerWebView) this.owner.mContentView).getBindind(), 2);

					} else {
						MenuManager.getInstance().setSearchResults(ContentsManager.getInstance().getContentsId(),
								null, -1, 2);
					}
				} catch (Exception e) {
					this.owner.onViewerException(e);
				}
				break;

			case 2: // 本文内検索
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SEARCH_BODY");
				// Opens the search text palette. The matching search methods are canDelete,
				// isFileExists and hasScrapbook.
				MenuManager.getInstance().toggleSearchTextPalet(true);
				break;

			case 3:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_BOOKMARK_MARKERLIST");
				try {
					if (this.owner.mContentView instanceof ViewerWebView) {
						MenuManager.getInstance().setSearchResults(ContentsManager.getInstance().getContentsId(),
								((ViewerWebView) this.owner.mContentView).getTblThumbnailInfo(),
								((ViewerWebView) this.owner.mContentView).getBindind(), 1);
					} else {
						MenuManager.getInstance().setSearchResults(
								ContentsManager.getInstance().getContentsId(), null, -1, 1);
					}
				} catch (Exception e) {
					this.owner.onViewerException(e);
				}
				break;

			case 4: // 音量調整
				AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_VOLUME_ADJUSTMENT");
				// Only resets the menu through MenuManager. No volume value is changed here.
				MenuManager.getInstance().resetMenu();
				break;

			case 10001:
				AppLogger.logDebug("[onSelecteMenuItem]top:DOLY_MENU_SETTING_PANEL");
				// Case labels must be distinct constants for the switch to compile, so 10001 and
				// the MenuActionIds constants below cannot equal the literal ids.
				MenuManager.getInstance().selectView(ViewId.SETTING_PANEL);
				break;

			case 12: // しおりの挟み込み
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_INSERT_BOOKMARK");
				MenuManager.getInstance().toggleBookmarkList();
				break;

			case 13: // シリーズ商品表示画面
				AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_SERIES");
				Intent intent = new Intent(
						Intent.ACTION_VIEW);
				// Starting from a non-activity context needs the new-task flag. If no activity can
				// handle the view intent, the outer catch shows the browser-not-found toast.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri
						.parse("http://www.shop.example/ec/books/index.html"));
				this.owner.startActivity(intent);
				break;

			case 14: // SNS共有
				AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_SHARE");
				// Shares the activity's share message together with its mShareUrl.
				EBookUtil.shareText(this.owner,
						XmdfUIActivity.getShareMessage(this.owner),
						this.owner.mShareUrl);
				break;

			case 20:
				// The content view's landscape-lock state is stored as 1 for true and 0 for false
				// in ViewerDatabase.
				boolean newState = this.owner.mContentView.isLandscapeLocked();
				AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENUCHARA_ORIENTATION current status:" + newState);
				ViewerDatabase.getInstance().setRotationState(newState ? 1 : 0);
				break;

			case 21:
				AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_HORIZON_FIT");
				// Only content views that implement HorizonFitControl are toggled.
				// getHorizonFitState reads the same interface.
				if (this.owner.mContentView != null && this.owner.mContentView instanceof HorizonFitControl) {
					((HorizonFitControl)this.owner.mContentView).toggleHorizonFit();
				}
				break;

			case 22: // 明るさ設定
				// Brightness attaches the menu to the window only when the activity can write
				// system settings. Otherwise nothing happens.
				if (this.owner.checkSystemSettingCanWrite()) {
					AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_BRIGHTNESS");
					MenuManager.getInstance().attachWindow(this.owner.getWindow());
				}
				break;

			case 23:
				AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_CALL_TEXT");
				// Toggles the call button on any CallButtonState view. isMenuVisible reads that
				// same state.
				if (this.owner.mContentView != null && this.owner.mContentView instanceof CallButtonState) {
					((CallButtonState)this.owner.mContentView).toggleCallButton();
				}
				break;

			case 24: // 画面の回転ロック解除
			case 25: // 画面の回転ロック
				// Ids 24 and 25 act the same way. Which way depends only on the stored rotation
				// state, not on the id chosen.
				MenuManager.getInstance().pauseMenu();
				// A nonzero stored state unlocks rotation. The orientation follows the sensor, the
				// rotation mode is reset to 0, the icon is set to true and the unlocked toast is
				// shown.
				if (ViewerDatabase.getInstance().getRotationState() != 0) {
					// On devices matched by DeviceCompat.isUnsupportedS, system auto-rotate is
					// switched on first if it is off, so that sensor orientation can take effect.
					if (DeviceCompat.isUnsupportedS() && !ViewerUtils.isAutoRotateEnabled(this.owner.getContentResolver())) {
						ViewerUtils.setAutoRotate(this.owner.getContentResolver(), true);
					}
					this.owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					ViewerDatabase.getInstance().setRotationMode(0);
					MenuManager.getInstance().setRotationScreenIcon(true);
					UiDialogs.showToast(this.owner, ConstantAliases.StringIds.ROTATION_UNLOCKED);
				} else {
					// A zero stored state locks rotation. The current display rotation is read
					// before setMachineOrientation and passed to setViewSettingOrientation, so the
					// screen stays as it is now.
					int rotation = ViewerUtils.getDefaultDisplay(this.owner).getRotation();
					this.owner.setMachineOrientation();
					this.owner.setViewSettingOrientation(rotation);
					MenuManager.getInstance().setRotationScreenIcon(false);
					UiDialogs.showToast(this.owner, ConstantAliases.StringIds.ROTATION_LOCKED);
				}
				AppLogger.logDebug("[onSelecteMenuItem]setting panel:MENU_ROTATION_SCREEN current status:" + ViewerDatabase.getInstance().getRotationState());
				break;

			case 28:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_BOOK_MENU");
				MenuManager.getInstance().selectView(ViewId.SCRAP_MENU_PANEL);
				break;

			case 29:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_ADD_MENU");
				MenuManager.getInstance().selectView(ViewId.SCRAP_MENU_PANEL);
				break;

			case 30:
			case 37:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_ADD");
				// Cases 30 and 37 pause the menu and ask for the scrap save flow with
				// ScrapSaveCallback. Whether the book is addable comes from the listener returned
				// by getOnDolyMenuListener.
				MenuManager.getInstance().pauseMenu();
				showScrapDialog(XmdfUIActivity
						.getOnDolyMenuListener(this.owner).isScrapAddable(),
						new ScrapSaveCallback(this));
				break;

			case 31:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_ADD_MOVE");
				// Unlike 30 and 32, this case does not pause the menu before the dialog. Its
				// callback is ScrapSaveNoSelectCallback.
				showScrapDialog(XmdfUIActivity
						.getOnDolyMenuListener(this.owner).isScrapAddable(),
						new ScrapSaveNoSelectCallback(this));
				break;

			case 32:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_ADD_RANGE");
				// The range case pauses the menu and uses ScrapClearCallback.
				MenuManager.getInstance().pauseMenu();
				showScrapDialog(XmdfUIActivity
						.getOnDolyMenuListener(this.owner).isScrapAddable(),
						new ScrapClearCallback(this));
				break;

			case 33:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_LIST");
				// Scrap lists are built only for a web view, with getPageCount as the first
				// argument. The last argument is 0 for case 33 and 1 for case 34. A book view does
				// nothing here.
				if (this.owner.mContentView instanceof ViewerWebView) {
					try {
						MenuManager.getInstance().setBookmarkItems(getPageCount(),
								((ViewerWebView) this.owner.mContentView)
										.getTblThumbnailForScrapInfo(),
								((ViewerWebView) this.owner.mContentView)
										.getTblScrapInfo(),
								((ViewerWebView) this.owner.mContentView).getBindind(), 0);
					} catch (Exception e) {
						this.owner.onViewerException(e);
					}
				}
				break;

			case 34:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_LIST_LIST");
				if (this.owner.mContentView instanceof ViewerWebView) {
					try {
						MenuManager.getInstance().setBookmarkItems(getPageCount(),
								((ViewerWebView) this.owner.mContentView)
										.getTblThumbnailForScrapInfo(),
								((ViewerWebView) this.owner.mContentView)
										.getTblScrapInfo(),
								((ViewerWebView) this.owner.mContentView).getBindind(), 1);
					} catch (Exception e) {
						this.owner.onViewerException(e);
					}
				}
				break;

			case 35:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_DEL_CURPAGE");
			{
				MenuManager.getInstance().pauseMenu();
				// Pauses the menu, then asks for confirmation with message 78033 and dialog id 2.
				// DeleteConfirmListener handles the answer.
				final DeleteConfirmListener listener = new DeleteConfirmListener(this);
				showListDialog(78033, listener, 2);
			}
				break;

			case 36:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_OPEN_ORIG");
				this.owner.OpenOrigContent();
				break;

			case 38:
				AppLogger.logDebug("[onSelecteMenuItem]top:MENU_SCRAP_CHANGE_SCRAPBOOK");
				// Reopens the scrapbook chooser with EmptySelectCallback instead of an add
				// request.
				MenuManager.getInstance().showScrapSelectBookView(new EmptySelectCallback(this));
				break;

			case MenuActionIds.ITEM_ID_2:
				// This id is accepted and does nothing.
				break;

			case MenuActionIds.BACK_TO_LIBRARY:
				AppLogger.logDebug("[onSelecteMenuItem]bottom:BACK_TO_LIBRARY");
				// Each return target passes its own id to startLibraryActivity.
				this.owner.startLibraryActivity(MenuActionIds.BACK_TO_LIBRARY);
				break;

			case MenuActionIds.BACK_TO_COLLECTION:
				AppLogger.logDebug("[onSelecteMenuItem]bottom:BACK_TO_COLLECTION");
				this.owner.startLibraryActivity(MenuActionIds.BACK_TO_COLLECTION);
				break;

			case MenuActionIds.BACK_TO_STORE:
				AppLogger.logDebug("[onSelecteMenuItem]bottom:BACK_TO_STORE");
				this.owner.startLibraryActivity(MenuActionIds.BACK_TO_STORE);
				break;

			case MenuActionIds.BACK_TO_SETTINGS:
				AppLogger.logDebug("[onSelecteMenuItem]bottom:BACK_TO_SETTINGS");
				this.owner.startLibraryActivity(MenuActionIds.BACK_TO_SETTINGS);
				break;

			case MenuActionIds.BACK_TO_BOOKSHELF:
				AppLogger.logDebug("[onSelecteMenuItem]top:DOLY_MENU_BACK_TO_BOOKSHELF");
				this.owner.startLibraryActivity(MenuActionIds.BACK_TO_BOOKSHELF);
				break;

			default:
				// Any id not listed above is handed to MenuItemTables.setVisibleState, together
				// with this adapter.
				MenuItemTables.setVisibleState(this, type);
				break;
			}

		} catch (ActivityNotFoundException e) {
			// Reached when startActivity finds no activity for the intent of case 13, or when a
			// direct menu call throws it.
			UiDialogs.showToast(this.owner,
					ConstantAliases.StringIds.BROWSER_NOT_FOUND);
			AppLogger.logWarn("browser does not exist ... ActivityNotFoundException ");

		} catch (Exception e) {
			// Any other failure that escapes a case, including ones raised outside the inner try
			// blocks, goes to the activity.
			owner.onViewerException(e);
		}

	}

	@Override
	public void addScrapCurPage() {
		// Marks a scrapbook as chosen once before adding the current page, so that item 38 shows
		// on the next menu build.
		this.owner.setOnceScrapbookSelected();
		this.owner.addScrapCurPage();
	}

	@Override
	public CmcSession getConnector() {
		CmcSession session = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// Only the web view has a content session. Other views give null.
			session = ((ViewerWebView) this.owner.mContentView).getConnector();
		}
		return session;
	}

	@Override
	public boolean checkFileWritable(String filePath, boolean lined)
			throws ViewerException {
		boolean result = false;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view goes through the static checkLinkFile, and the active book view through
			// openPath, each with the lined flag.
			result = ViewerWebView.checkLinkFile((ViewerWebView) this.owner.mContentView, filePath, lined);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).openPath(filePath, lined);
		}
		return result;
	}

	@Override
	public void setPageNumber(int offset) {
		try {
			// The bookmark colour is the id of the colour entry found for offset.
			int color = BookmarkManager2.getColorEntry(offset).getId();
			AppLogger.logDebug("inserted bookmark. color:" + color);
			// With no content view, nothing is saved and no popup is shown.
			if (this.owner.mContentView != null) {
				MenuManager.getInstance().clearSelection();
				BookmarkData bookmark = this.owner.mContentView.getBookMarkInfoCurPage();
				// A missing current-page bookmark is thrown as an Exception, so it ends up in the
				// same 76001 error as any other failure below.
				if (bookmark == null) {
					throw new Exception("BookMarkInfo is null.");
				}
				// The activity may adjust the bookmark's flow index, as getCurrentScrapTarget also
				// does. The type is then stored as a multiple bookmark through setFlowId.
				bookmark = this.owner.addFlowIndexOffsetWhenXmdf(bookmark);
				AppLogger.logDebug("new bookmark page:" + bookmark.getText());
				// Type設定
				bookmark.setFlowId(BookmarkProperty.getBookmarkTypeInt(
						BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE));

				// Saves with the computed colour and an empty string, then shows the menu popup.
				this.owner.mBookMarkManager.saveBookmark(this.owner.getApplicationContext(),
												bookmark, color, "");
				MenuManager.getInstance().showPopup();
			}

		} catch (Exception e) {
			// Every failure is wrapped as 76001, with NoOpClickListener as the dialog's click
			// handler.
			owner.onViewerException(new ViewerException(
					76001, e, new NoOpClickListener(this)));
		}
	}

	@Override
	public String formatPageLabel(int ratio, String fallback) {
		// Passes the ratio and the fallback text to the activity's percent formatter.
		return this.owner.convertPageNumberPercent(ratio, fallback);
	}

	@Override
	public ArrayList<String> getScrapTitles()
			throws ViewerException {
		ArrayList<String> result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The table list comes from the web view or the active book view. Otherwise it is
			// null.
			result = ((ViewerWebView) this.owner.mContentView).getTableList();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getTableList();
		}
		return result;
	}

	@Override
	public ArrayList<DaoBase> getBookmarkDaos() {
		ArrayList<DaoBase> result = null;
		// Same pattern as getDaoList, using the thumbnail table read from the content service:
		// exceptions are reported and null is returned.
		if (this.owner.mContentView instanceof ViewerWebView) {
			try {
				result = ((ViewerWebView) this.owner.mContentView).getTblThumbnailInfoFromCmc();
			} catch (Exception e) {
				this.owner.onViewerException(e);
			}
		}
		return result;
	}

	@Override
	public void showError(Exception exception) {
		this.owner.onViewerException(exception);
	}

	@Override
	public BookmarkData getCurrentScrapTarget() {
		BookmarkData result = null;
		// Takes the current view's bookmark and lets the activity add its flow-index offset. With
		// no bookmark the result stays null.
		final BookmarkData current = this.getViewerTarget();
		if (current != null) {
			result =  this.owner.addFlowIndexOffsetWhenXmdf(current);
		}

		return result;
	}

	@Override
	public void showDialog(Dialog dialog) {
		this.owner.showCustomDialog(dialog);

	}

	@Override
	public void removeBookmark(final BookmarkProperty bookmark) {
		// Despite the name, this opens a bookmark rather than deleting one. It finds the stored
		// bookmark that matches, converts it to BookmarkData and moves the view there. A null
		// bookmark or no match does nothing.
		if (bookmark != null) {
			final BookmarkProperty find = BookPropertyUtil.getMatchedBookmark(bookmark);
			if (find != null) {

				try {
					final BookmarkData info = BookmarkManager.fromProperty(find);
					if (info != null) {
						if (this.owner.mContentView instanceof ViewerWebView) {
							((ViewerWebView) this.owner.mContentView).openBookmarkAsync(info, false);

						} else if (this.owner.mContentView instanceof XmdfBookView) {
							((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
									.getActiveView()).openBookmarkAndJump(info);
						}
					}
				} catch (Exception e) {
					// Conversion or navigation failures are reported as 71007.
					this.owner.onViewerException(new ViewerException(71007, e));
				}
			}
		}
	}

	@Override
	public void hideMenu() {
		// Removes the activity's custom dialog, the one showDialog puts up.
		this.owner.removeCustomDialog();
	}

	@Override
	public Bitmap createThumbnail(
			final int width,
			final int height,
			final int pageNo) {

		Bitmap result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// Only the web view builds a thumbnail for the size and page. Otherwise the result is
			// null.
			result = ((ViewerWebView) this.owner.mContentView).loadBestThumbnail(width, height, pageNo);
		}
		return result;
	}

	@Override
	public void onMenuShown() {
		// When the menu appears, the web view clears its scrap and the active book view stops its
		// hi-res decoding.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).clearScrap();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView).getActiveView()).stopHiresoDecode();
		}
	}

	@Override
	public void onMenuHidden() {
		// Only the web view reacts when the menu hides, by removing its jump-effect background.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).removeJumpEffectBackground();
		}
	}

	@Override
	public int getCureProcessCount() {
		// The process counter lives on the activity. setCureProcessCount writes it.
		return this.owner.getCureProcessCount();
	}

	@Override
	public Rect getDecorViewRect() {
		return this.owner.getDecorViewRect();
	}

	@Override
	public int getEnableScrapAdd() {
		// setMenuListener reads this value as bit flags: 1 for item 30, 2 for item 31 and 4 for
		// item 32.
		return this.owner.getEnableScrapAdd();
	}

	@Override
	public boolean getHorizonFitState() {
		boolean result = false;
		// Only HorizonFitControl views report a state. Every other view gives false.
		if (this.owner.mContentView != null && this.owner.mContentView instanceof HorizonFitControl) {
			result = ((HorizonFitControl)this.owner.mContentView).getHorizonFitState();
		}
		return result;
	}

	@Override
	public int getNextProcessCount() {
		// removeBookmarkOrMarker uses this value: a negative count makes it stop without deleting.
		return this.owner.getNextProcessCount();
	}

	@Override
	public Context getHostContext() {
		// The activity itself serves as the Context.
		return this.owner;
	}

	@Override
	public void setIndexItems(ArrayList<IndexTreeList.IndexItem> items) {
		// A null list is ignored. Otherwise the old list is cleared before the new one replaces
		// it, so anything still holding the old list sees it empty.
		if (items != null) {
			if (this.owner.mDataArray != null) {
				this.owner.mDataArray.clear();
				this.owner.mDataArray = null;
			}
			this.owner.mDataArray = items;
		}
	}

	@Override
	public boolean isScrapBookOpen() {
		boolean isDisplaying = false;
		try {
			// Asks the content view whether a scrapbook is open. On SDK 35 and above, a true
			// answer also turns on the activity's system-area display.
			isDisplaying = this.owner.mContentView.checkScrap();
			if (Build.VERSION.SDK_INT >= 35) {
				if (isDisplaying) {
					this.owner.setIsSystemAreaDisplay(true);
				}
			}
		} catch (final ViewerException e) {
			// A ViewerException is reported and the method returns false.
			this.owner.onViewerException(e);
		}
		return isDisplaying;
	}

	@Override
	public void openPage(int page) throws ViewerException {
		// The web view jumps to the content link, and the active book view prepares the page.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).jumpToContentLink(page);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).onPreparePage(page);
		}
	}

	@Override
	public int isEnableDuringBackupRestoreToScrapWithErrDialog(String message,
			UiDialogs.ValueCallback2 callback) {
		// Forwards both arguments to the activity and returns its result unchanged.
		return this.owner.isEnableDuringBackupRestoreToScrapWithErrDialog(message, callback);
	}

	@Override
	public int isEnabledAddPageToScrapWithErrDialog(int pageCount, String scrapName, long scrapId,
			AddScrapPageInfo addInfo, MoveScrapPageInfo moveInfo, UiDialogs.ValueCallback2 callback) {
		// Forwards all six arguments to the activity and returns its result unchanged.
		return this.owner.isEnabledAddPageToScrapWithErrDialog(pageCount, scrapName, scrapId,
				addInfo, moveInfo, callback);
	}

	@Override
	public boolean isScrapBookContent() {
		return this.owner.isScrapBookContent();
	}

	@Override
	public int getPageCount() {
		int result = 0;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The value is each view's current rate. Cases 33 and 34 of setPageIndex pass it to
			// setBookmarkItems.
			result = ((ViewerWebView) this.owner.mContentView).getCurrentRate();
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView).getActiveView()).getCurrentRate();

		}
		return result;
	}

	@Override
	public String getPageTitle(final int page) {
		String result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view supplies its progress text for the page, and the active book view a
			// percent string.
			result = ((ViewerWebView) this.owner.mContentView).getProgressText(page);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).formatProgressPercent(page);
		}
		return result;
	}

	@Override
	public void jumpByRate(int rate) throws ViewerException {
		// The web view jumps to a page index, and the active book view moves to the page with an
		// effect.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).jumpToPageIndex(rate);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).gotoPageWithEffect(rate);
		}
	}

	@Override
	public void showCommonDialog(MessageDialogFragment dialog) {
		// Shows the dialog through the activity's progress-dialog path. getCommonDialog supplies
		// such a dialog.
		this.owner.showProgressDialog(dialog);
	}

	@Override
	public void reloadScrap() throws ViewerException {
		// The web view runs onResume, while the active book view runs suspendView.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).onResume();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).suspendView();

		}
	}

	@Override
	public AddScrapPageInfo buildAddScrapInfo(
			final EBookUtil.ScrapPageState ui,
			final String comment) {
		// The activity builds the add request from the stored state and the comment.
		return this.owner.createAddScrapPageInfo(ui, comment);
	}

	@Override
	public ArrayList<BookmarkProperty> loadBookmarks(
			final Context context,
			final String contentId,
			final ContentDbAccess sharedState) {

		ArrayList<BookmarkProperty> list = new ArrayList<BookmarkProperty>();
		// A null or empty content id gives a new empty list. Any other id returns the list from
		// BookPropertyUtil.
		if (contentId == null || "".equals(contentId)) {
			return list;
		}
		list = BookPropertyUtil.getBookmarkMarkerList();

		return list;
	}

	@Override
	public int getBookmarkCount() {
		return ViewerUtils.getScreenWidthPx(this.owner);
	}

	@Override
	public void setBookmarkShown(boolean shown) {
		// Both view kinds get setIsLookahead with the same flag.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).setIsLookahead(shown);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).setIsLookahead(shown);
		}
	}

	@Override
	public int calcPageIndex(
			final int valueA,
			final int valueB) {
		// Starts at 1, not 0, so 1 is returned when neither view is present. The book view itself,
		// not its active view, computes the order.
		int result = 1;
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).getScrapStatus(valueA, valueB);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) this.owner.mContentView)
					.getScrapDisplayOrder(valueA, valueB);
		}
		return result;
	}

	@Override
	public BookmarkData getViewerTarget() {
		BookmarkData result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view gives its current bookmark, and the active book view its current
			// bookmark info. getCurrentScrapTarget builds on this.
			result = ((ViewerWebView) this.owner.mContentView).getCurrentBookmark();
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getCurrentBookmarkInfo();

		}
		return result;
	}

	@Override
	public void setMenuListener(MenuState result) {
		// The content view fills the state first. The steps below then adjust items one by one, so
		// the order of these calls decides which setting is applied last.
		this.owner.mContentView.fillMenuState(result);

		// In multi-window mode, item 24 is set unselected through setSelectedIfUnset.
		if (ViewerUtils.isInMultiWindow(this.owner)) {
			result.setSelectedIfUnset(24, false);
		}

		// The rotation icon is set from the stored state: true for 0, false for any other value.
		if (ViewerDatabase.getInstance().getRotationState() == 0) {
			MenuManager.getInstance().setRotationScreenIcon(true);
		} else {
			MenuManager.getInstance().setRotationScreenIcon(false);
		}

		// Devices that EBookUtil does not count as normal get resetDefaults here, before the later
		// items are set.
		if (!EBookUtil.isNormalDevice()) {
			result.resetDefaults();
		}

		result.setSelectedIfUnset(4, true);

		// Items 13 and 14 are selected only when purchasing is allowed for the current content id.
		if (!EBookUtil.isPurchaseAllowed(this.owner, ContentsManager.getInstance().getContentsId())) {
			result.setSelectedIfUnset(14, false);
			result.setSelectedIfUnset(13, false);
		} else {
			result.setSelectedIfUnset(14, true);
			result.setSelectedIfUnset(13, true);
		}

		result.setSelectedIfUnset(3, true);
		try {
			// If hasScrapContent throws, item 1 is treated as having no content and set
			// unselected.
			if (!hasScrapContent()) {
				result.setSelectedIfUnset(1, false);
			} else {
				result.setSelectedIfUnset(1, true);
			}
		} catch (ViewerException e) {
			result.setSelectedIfUnset(1, false);
		}

		// isScrapSelected may build and store the index list as a side effect of this check.
		if (!isScrapSelected()) {
			result.setSelectedIfUnset(0, false);
		} else {
			result.setSelectedIfUnset(0, true);
		}

		// Item 4 is hidden when the volume key setting is off, and item 14 when the share-menu
		// resource is false.
		if (!BookViewSettings.isVolumeKeyEnabled(this.owner)) {
			result.setVisible(4, false);
		}

		if (!this.owner.getResources().getBoolean(
				ConstantAliases.BoolIds.SHARE_MENU_ENABLED)) {
			result.setVisible(14, false);
		}
		// スクラップブックメニュー表示処理
		if (isScrapBookContent()) {
			// Scrapbook content: the add mode is reported as 0. Items 28, 33, 35 and 36 are shown,
			// and items 29 to 32, 37 and 38 are hidden.
			this.owner.notifyInitEnableScrapAddMode(0);
			result.setSelectedIfUnset(33, true);
			result.setSelectedIfUnset(35, true);
			result.setSelectedIfUnset(36, true);
			result.setVisible(29, false);
			result.setVisible(30, false);
			result.setVisible(31, false);
			result.setVisible(32, false);
			result.setVisible(28, true);
			result.setVisible(33, true);
			result.setVisible(35, true);
			result.setVisible(36, true);
			result.setVisible(37, false);
			result.setVisible(38, false);
		} else {
			// Other content: each add-mode bit selects one item. For example, mode 6 is binary
			// 110, so 30 is unselected while 31 and 32 are selected.
			final int addMode = this.getEnableScrapAdd();
			this.owner.notifyInitEnableScrapAddMode(addMode);
			if ((addMode & 1) == 1) {
				result.setSelectedIfUnset(30, true);
			} else {
				result.setSelectedIfUnset(30, false);
			}
			if ((addMode & 2) == 2) {
				result.setSelectedIfUnset(31, true);
			} else {
				result.setSelectedIfUnset(31, false);
			}
			if ((addMode & 4) == 4) {
				result.setSelectedIfUnset(32, true);
			} else {
				result.setSelectedIfUnset(32, false);
			}

			// When ContentsManager is enabled, items 30 to 32 are shown. Scrap mode 1 shows 37
			// instead of 29 and selects 37 from bit 1. When ContentsManager is disabled, all five
			// items are hidden and unselected.
			if (ContentsManager.getInstance().isEnabled()) {
				if (ViewerDatabase.getInstance().getScrapMode() == 1) {
					result.setVisible(37, true);
					result.setVisible(29, false);
					if ((addMode & 1) == 1) {
						result.setSelectedIfUnset(37, true);
					} else {
						result.setSelectedIfUnset(37, false);
					}
				} else {
					result.setVisible(37, false);
					result.setVisible(29, true);
				}
				result.setVisible(30, true);
				result.setVisible(31, true);
				result.setVisible(32, true);
			} else {
				result.setVisible(37, false);
				result.setVisible(29, false);
				result.setVisible(30, false);
				result.setVisible(31, false);
				result.setVisible(32, false);
				result.setSelectedIfUnset(37, false);
				result.setSelectedIfUnset(29, false);
				result.setSelectedIfUnset(30, false);
				result.setSelectedIfUnset(31, false);
				result.setSelectedIfUnset(32, false);
			}
			// The result passes to the activity's search-flow helper after the add items are
			// decided and before the scrapbook-only items are hidden.
			XmdfUIActivity.setDisableScrapAddMenuIfSearchFlowOf(this.owner, result);

			result.setVisible(28, false);

			result.setVisible(33, false);
			result.setVisible(35, false);
			result.setVisible(36, false);
			// Item 38 is selected and shown only while the once-selected flag is set.
			// resetScrapState clears that flag.
			result.setSelectedIfUnset(38, XmdfUIActivity.isOnceScrapbookSelected(this.owner));
			result.setVisible(38, XmdfUIActivity.isOnceScrapbookSelected(this.owner));
		}

	}

	@Override
	public int getMenuState() {
		int result = 0;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The chapter index comes from the web view or the active book view. It is 0 for other
			// views.
			result = ((ViewerWebView) this.owner.mContentView).getChapterIndex();
		} else if (this.owner.mContentView instanceof XmdfBookView)  {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView).getActiveView()).getChapterIndex();
		}
		return result;
	}

	@Override
	public void onPostShowDialogCheckScrapBeforeErr(
			final EBookUtil.ScrapStatus status,
			final int position) {
		// Forwards the status and position to the activity's handler.
		this.owner.onPostShowDialogCheckScrapBeforeErr(status, position);
	}

	@Override
	public void onShowAlertToast(final int stringResId) {
		this.owner.onShowAlertToast(stringResId);
	}

	@Override
	public void onShowDialogCheckScrapBeforeErr(
			final EBookUtil.ScrapStatus status,
			final int position) {
		// Forwards the status and position to the activity's handler.
		this.owner.onShowDialogCheckScrapBeforeErr(status, position);
	}

	@Override
	public Dialog getCurrentDialog() {
		// Returns whatever dialog the activity's createTransparentDialog yields.
		return this.owner.createTransparentDialog();
	}

	@Override
	public int getScrapbookIndex(final ScrapbookInfo info) {

		// Starts at -2, so -2 is returned when neither view is present. The web view adds the
		// scrapbook and the book view itself makes it, both with null as the first argument.
		int result = -2;
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).addScrapbook(null, info);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) this.owner.mContentView).makeScrapBook(null, info);
		}
		return result;
	}

	@Override
	public void showListDialog(
			final int messageStringId,
			final DialogInterface.OnClickListener ok,
			final int dialogId,
			final Object... args) {
		// Goes straight to onShowAlertDialog. Case 35 of setPageIndex uses this for its delete
		// confirmation.
		this.owner.onShowAlertDialog(messageStringId, ok, dialogId, args);
	}

	@Override
	public void finishScrap() throws ViewerException {
		// The web view refreshes its bookmark search, and the active book view finishes its scrap.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).refreshBookMarkSearch();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).finishScrap();
		}
	}

	@Override
	public void setScrapMode(final boolean value) {
		try {
			// On SDK 35 and above, system-area display is switched off first; isScrapBookOpen
			// switches it on again. Any failure, including a missing content view, goes to the
			// activity.
			if (Build.VERSION.SDK_INT >= 35) {
				this.owner.setIsSystemAreaDisplay(false);
			}
			this.owner.mContentView.setScrapMode(value);
		} catch (final Exception e) {
			this.owner.onViewerException(e);
		}
	}

	@Override
	public int applyValue(
			final boolean isAdd,
			final ValueInfo valueInfo) {
		// -2 when neither view is present. The web view computes a copy value, and the book view
		// itself calls deleteScrapPage with the same arguments.
		int result = -2;
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).getCopyValue(isAdd, valueInfo);
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) this.owner.mContentView).deleteScrapPage(isAdd, valueInfo);
		}
		return result;
	}

	@Override
	public boolean reopenScrapContents(final int lineNo) {
		// Reopens through the activity and returns its success flag.
		return this.owner.doReopenScrapContents(lineNo);
	}

	@Override
	public void requestBookmarkInfoListUpdate(
			final ArrayList<BookmarkProperty> listAdd,
			final ArrayList<BookmarkProperty> listDel) {
		// Both lists pass to the activity unchanged.
		this.owner.requestBookmarkInfoListUpdate(listAdd, listDel);
	}

	@Override
	public MessageDialogFragment getCommonDialog() {
		// Returns the activity's progress dialog, which showCommonDialog can then display.
		return this.owner.createProgressDialog();
	}

	@Override
	public void saveScrap() throws ViewerException {
		// The web view resets its state, and the active book view clears its search status.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).resetState();
		}
		else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).clearSearchStatus();
		}
	}

	@Override
	public void saveAddScrapPageRequire(final EBookUtil.ScrapPageState ui) {
		// Stores the state on the activity, where getUiManager reads it.
		this.owner.saveAddScrapPageRequire(ui);
	}

	@Override
	public void setCureProcessCount(int procount) {
		// Writes the activity's process counter, which getCureProcessCount returns.
		this.owner.setCureProcessCount(procount);
	}

	@Override
	public void showBookMarkIcon() {
		// Both view kinds show their bookmark icon.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).showBookMarkIcon();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).showBookMarkIcon();
		}

	}

	@Override
	public Bitmap loadThumbnail(
			final String path,
			final int width,
			final int height,
			final int size) {

		Bitmap result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The path and the three sizes pass unchanged to the web view or to the active book
			// view. Otherwise the result is null.
			result = ((ViewerWebView) this.owner.mContentView).loadBitmap(
					path, width, height, size);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView).getActiveView())
					.loadThumbnail(path, width, height, size);
		}
		return result;
	}

	@Override
	public void setScrapTarget(
			BookmarkData info,
			boolean isAdd) {
		// Only the web view opens the bookmark, with the isAdd flag passed through. removeBookmark
		// calls the same method with false.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).openBookmarkAsync(info, isAdd);
		}
	}

	@Override
	public void copyTarget(final BookmarkData mark) throws ViewerException {
		// The web view jumps to the mark, and the active book view shows it with an effect.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).jumpToPosition(mark);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).showBookMarkWithEffect(mark);
		}
	}

	@Override
	public int[] getSelectedIndices() {
		int[] result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The array comes from each view's getCurrentTopEndRate. It is null for other views.
			result = ((ViewerWebView) this.owner.mContentView).getCurrentTopEndRate();
		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getCurrentTopEndRate();

		}
		return result;
	}

	@Override
	public String getScrapTitle(final int val)
			throws ViewerException {
		String result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view returns a link for the value, and the active book view a page label.
			result = ((ViewerWebView) this.owner.mContentView).getLink(val);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getPageLabel(val);
		}
		return result;
	}

	@Override
	public int deleteScrapPages(
			final ArrayList<DeleteScrapPageDetailInfo> list,
			final ValueInfo deleteInfo) {
		// -2 when neither view is present. For a book view, the view itself, not its active view,
		// deletes the pages.
		int result = -2;
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView) this.owner.mContentView).deleteScrapPages(list, deleteInfo);

		} else	if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) this.owner.mContentView).deleteScrapPages(list, deleteInfo);
		}

		return result;
	}

	@Override
	public void setViewerListener(ProgressListener listener) {
		// getViewerInfo reads back the listener set here.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView) this.owner.mContentView).setNaviMoveCompleteListener(listener);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).setNaviMoveCompleteListener(listener);
		}

	}

	@Override
	public boolean hasScrapbook(final String text) throws ViewerException {
		boolean result = false;
		// The debug line marks this as the previous body search. The web view goes through its
		// static accessJumpToPath.
		AppLogger.logDebug("bodySearch:start prev search:" + text);
		if (this.owner.mContentView instanceof ViewerWebView) {
			result =  ViewerWebView.accessJumpToPath((ViewerWebView) this.owner.mContentView, text);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).searchTextInBook(text);
		}
		return result;
	}

	@Override
	public int moveScrapPagesWithValue(
			final List<MoveScrapPageDetailInfo> moveInfo,
			final String fromBookmarkFile,
			final String toBookmarkFile,
			final ArrayList<BookmarkProperty> listdeleteinfolist,
			final ArrayList<BookmarkProperty> listinsertinfolist,
			final ValueInfo fromonfmafirmationinfo,
			final ValueInfo tonfmafirmationinfo,
			final ValueInfo valueinfo) {
		// Like moveScrapPages but with an extra ValueInfo. Unlike there, -2 is the initial value,
		// set before any view check.
		int result = -2;
		if (this.owner.mContentView instanceof ViewerWebView) {
			result = ((ViewerWebView)this.owner.mContentView).moveScrapPages(moveInfo,
					fromBookmarkFile, toBookmarkFile, listdeleteinfolist, listinsertinfolist,
					fromonfmafirmationinfo, tonfmafirmationinfo, valueinfo);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView)this.owner.mContentView).moveScrapPagesWithValue(moveInfo,
					fromBookmarkFile, toBookmarkFile, listdeleteinfolist, listinsertinfolist,
					fromonfmafirmationinfo, tonfmafirmationinfo, valueinfo);
		}
		return result;
	}

	@Override
	public void reloadAll() throws ViewerException, Exception {
		// The web view starts searching from a position, and the active book view from a bookmark.
		if (this.owner.mContentView instanceof ViewerWebView) {
			((ViewerWebView)this.owner.mContentView).startSearchPos();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).startSearchFromBookmark();

		}

	}

	@Override
	public ProgressListener getViewerInfo() {
		ProgressListener result = null;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// Returns the listener registered through setViewerListener, or null for other views.
			result = ((ViewerWebView) this.owner.mContentView).getNaviMoveCompleteListener();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).getNaviMoveCompleteListener();
		}
		return result;
	}

	@Override
	public void updateScrapView() {
		// The same two steps as addScrapCurPage, followed by the activity's move-add flow.
		this.owner.setOnceScrapbookSelected();
		this.owner.addScrapCurPage();
		this.owner.startScrapAddMove();
	}

	@Override
	public boolean isScrapEnabled() {
		boolean result = false;
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view answers with canJump, and the active book view with isNotSearching.
			result = ((ViewerWebView)this.owner.mContentView).canJump();

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			result = ((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).isNotSearching();
		}
		return result;
	}

	@Override
	public void refreshScrapView() {
		if (this.owner.mContentView instanceof ViewerWebView) {
			// The web view's pending flags are reset through a static accessor. The active book
			// view clears its pending page turn.
			ViewerWebView.accessResetPendingFlags((ViewerWebView) this.owner.mContentView);

		} else if (this.owner.mContentView instanceof XmdfBookView) {
			((XmdfBookView) ((XmdfBookView) this.owner.mContentView)
					.getActiveView()).clearPendingTurn();
		}
	}
}
