package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvelio.menu.MenuManager;
import app.error.ViewerException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import jp.co.welrirel.android.xmdf.ContentInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.cmc.manager.ContentData;
import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.db.BigImageDataSet;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;
import app.viewer.BookmarkManagerListener;
import app.viewer.CallButtonState;
import viewer.DaoListener;
import app.viewer.HorizonFitControl;
import viewer.NaviMoveCompleteListener;
import app.viewer.NavigateListener;
import viewer.PageCacheListener;
import app.viewer.ParameterSink;
import app.viewer.ScrapControl;
import viewer.SettingChangeListener;
import app.viewer.ViewFactory;
import viewer.ViewMoveListener;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerView;

/**
 * Shows one view per view id inside the container and switches between them. The views themselves
 * are kept in viewCache, keyed by view id.
 */
public class ViewerWebView extends WebView implements ScrapControl, CallButtonState,
		HorizonFitControl {

	private static final int MSG_OPEN_VIEW = 5;
	private static final int MSG_CLOSE_VIEW = 6;
	private static final int MSG_MOVE_NEXT = 7;
	private static final int ACTION_UPDATE = 8;
	private static final int ACTION_RELOAD = 9;
	private static final int ACTION_REFRESH = 10;
	private static final int MSG_REFRESH = 11;
	private static final int DIRECTION_NONE = 0;
	private static final int DELAY_SHORT = 100;
	private static final int DELAY_MEDIUM = 200;
	private static final int DELAY_LONG = 300;
	public static final int MODE_DEFAULT = 1;
	public static final String VIEWPORT_TAG = "viewport";
	private static final int[] BASE_VIEW_TYPES = {0, 1, 2};
	private static final int[] VIEW_TYPES = ViewTypes.resolveTypes(ViewerWebView.BASE_VIEW_TYPES);

	private Vector<Integer> viewIdHistory;
	private BookmarkData currentBookmark;
	private String contentPath;
	private FrameLayout container;
	private ArrayList<DaoBase> viewIdList;
	private ArrayList<String> fileNameList;
	private ArrayList<DaoBase> contentList;
	private Context context;
	private CmcSession cmcManager;
	private PageTurnController pageEffect;
	private int currentViewId;
	private int previousViewId;
	private PageViewCache viewCache;
	private ViewerActivityControl callback;
	private EffectController effectController;
	private boolean isLoaded;
	private BookmarkData altSearchPosition;
	private NavigateListener navigateListener;
	private int pageLayout;
	private boolean pendingFlag;
	private boolean finishOnExit;
	private ViewerHandler handler;
	private BookmarkManagerListener bookMarkListener;
	private ImageView overlayImage;
	private ImageView blankImage;
	private Bitmap bitmap;
	private int snapshotViewId;
	private boolean hasLoadedHead;
	private boolean hasLoadedTail;
	private int displayMode;
	private int moveState;
	private boolean busy;
	private Runnable pendingTask;
	private NaviMoveCompleteListener contentEndInfo;
	private int pageRate;
	private boolean autoSwitchView;
	private boolean activeViewMissing;
	private int forcedOrientation;
	private boolean dataSetReady;
	private int copyCharLimit;
	private String contentFileName;
	private String baseFileName;
	private int lastViewIndex;
	private ViewMoveListener contentSettings;
	private SettingChangeListener fontSettingsB;
	private ParameterSink bookmarkManager;
	private DialogInterface.OnClickListener dialogClickListener;
	private DaoListener daoListener;
	private PageCacheListener bookInfo;
	private Handler uiHandler;

	/**
	 * Holds one page position. set() always discards the previous contents first.
	 */
	private class PageState {
		public int pageNumber;

		public BookmarkData position = null;

		public int pageIndex;

		public Daotbl_viewid viewRecord = null;

		public HashMap<String, Object> extras = null;

		public void clear() {
			position = null;
			viewRecord = null;

			if (null != extras) {
				extras.clear();
				extras = null;
			}
		}

		/**
		 * clear() empties the map it drops. Passing in the map already held would therefore hand
		 * back an empty map.
		 */
		public void set(int number, BookmarkData pos, int index,
				Daotbl_viewid record, HashMap<String, Object> extra) {
			clear();
			pageNumber = number;
			position = pos;
			pageIndex = index;
			viewRecord = record;
			extras = extra;
		}
	}

	/**
	 * Both images start GONE. If container is null they are never attached. blankImage is added
	 * last, so it draws above overlayImage in the FrameLayout.
	 */
	private void createOverlayViews() {
		overlayImage = new ImageView(context) {
			@Override
			public void onDraw(Canvas canvas) {
				// The overlay draws nothing until a page bitmap exists that has not been recycled.
				if (null != getPageBitmap(ViewerWebView.this)
						&& !getPageBitmap(ViewerWebView.this).isRecycled()) {
					super.onDraw(canvas);
					View view = getViewManager(ViewerWebView.this)
							.getView(getLayoutFlag(ViewerWebView.this));
					if (null != view) {
						getViewContainer(ViewerWebView.this).onDrawFrame(
								canvas, view);
					}
				}
			}
		};

		overlayImage.setBackgroundColor(Color.WHITE);
		overlayImage.setVisibility(View.GONE);
		overlayImage.setScaleType(ImageView.ScaleType.CENTER);
		blankImage = new ImageView(context) {
			@Override
			public void onDraw(Canvas canvas) {
				super.onDraw(canvas);
			}
		};

		blankImage.setBackgroundColor(Color.WHITE);
		blankImage.setVisibility(View.GONE);

		if (null != container) {
			container.addView(overlayImage, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(blankImage, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * A null view gives false. Only an XmdfBookView can report navigation as enabled.
	 */
	private boolean isNaviEnabledFor(View view) {
		if (null == view) {
			return false;
		}

		getActiveView();
		if (getActiveView() instanceof XmdfBookView) {
			return ((XmdfBookView) view).isNaviEnabled();
		}
		return false;
	}

	/**
	 * Runs only when activeViewMissing is set, and clears the flag before acting so the pending
	 * step is handled once.
	 */
	private void handlePendingNavigation(boolean z) {
		if (activeViewMissing) {
			activeViewMissing = false;
			if (z) {
				// フラグを戻して終了
				finishViewTransition(displayMode == 1);
				return;
			}
			// When busy, moveState 1 closes the viewer and moveState 2 or 3 moves to the saved
			// search view. Otherwise display modes 1 to 3 are passed on as handler messages.
			if (busy) {
				if (moveState == 1) {
					closeViewer();
				} else if (moveState == 2 || moveState == 3) {
					boolean flag = false;
					try {
						flag = navigateToTargetView();
					} catch (ViewerException e) {
						callback.onViewerException(new ViewerException(76506, e));
					}
					if (flag) {
						handler.sendMessage(handler
								.obtainMessage(MSG_REFRESH));
					}
				}
			} else {
				if (displayMode == 1 || displayMode == 2
						|| displayMode == 3) {

					sendHandlerMessage(displayMode);
				}
			}
		}
	}

	static NavigateListener getWebListener(ViewerWebView webView) {
		return webView.navigateListener;
	}

	static void setExitPending(ViewerWebView webView, boolean busy) {
		webView.busy = busy;
	}

	/**
	 * @param viewId
	 *            View表示設定で、表示するViewIDを指定
	 * @param bookmark
	 *            移動先の位置
	 * @param mode
	 *            遷移のモードを指定
	 * @param viewData
	 *            遷移先のViewIDのデータを指定
	 * @param interval
	 *            mode が 4 のときに渡すパラメータ
	 * @throws Exception
	 */
	private void showView(int viewId, BookmarkData bookmark, int mode,
			Daotbl_viewid viewData, HashMap<String, Object> interval)
			throws Exception {
		// -1 means no view has been shown yet, so previousViewId keeps its old value on the first
		// show.
		if (-1 != currentViewId) {
			previousViewId = currentViewId;
		}
		currentViewId = viewId;
		currentBookmark = bookmark;

		// アクティブBookViewに対する処理
		View activeBookView = viewCache.getView(previousViewId);

		if (null != activeBookView) {
			if (activeBookView instanceof XmdfBookView) {
				((XmdfBookView) activeBookView).setNaviMoveCompleteListener(null);
			}
			// 閉じる
			((ViewerView) activeBookView).close();
		}
		// 作成済みのViewを画面から削除
		removeViewFromContainer();

		bookInfo.setEnabledFlag(true);
		bookInfo.setEnabledFlag(false);
		callback.onDismissRecommendDialog();
		// 表示データの設定
		Daotbl_viewid nextview = viewData;
		// View設定
		try {
			// The exception thrown inside this try is caught below. A missing file therefore
			// surfaces as 71006/"90007" wrapping the 90006 one.
			if (checkViewFilesExist(nextview) == false) {
				throw new ViewerException(71006, "90006");
			}
		} catch (Exception e) {
			throw new ViewerException(71006, "90007", e);
		}
		// データの読み込み
		View newView = null;
		BigImageDataSet dataSet = null;
		// View types 0, 2 and 4 all use XmdfBookView. Every other type is built by ViewTypes.
		if ((0 == nextview.getCOLV_view()) || (4 == nextview.getCOLV_view())
				|| (2 == nextview.getCOLV_view())) {
			// XMDF Viewの設定
			try {
				newView = new XmdfBookView(context);
				dataSet = getXmdfDataSet();

				((XmdfBookView) newView).setDaoListener(daoListener);
				((XmdfBookView) newView).setEnableCopyCharNum(copyCharLimit);
				((XmdfBookView) newView).setKeywords(contentFileName,
						baseFileName);
			} catch (Exception e) {
				// The old view is already closed and removed at this point. Only the id is rolled
				// back.
				currentViewId = previousViewId;
				throw new ViewerException(71009, "90013", e);
			}
		} else {
			try {
				newView = ViewTypes.createView(nextview.getCOLV_view(),
						getContext());
			} catch (Exception e) {
				currentViewId = previousViewId;
				throw new ViewerException(90000, e);
			}
			if (null == newView) {
				currentViewId = previousViewId;
				throw new ViewerException(71010);
			}
		}

		// The new view stays hidden while a page effect is still running.
		if (effectController.isRunning()) {
			newView.setVisibility(View.INVISIBLE);
		}
		// Viewに対する設定
		if (!dataSetReady) {
			refreshTblContentList(cmcManager.getPath());
			dataSetReady = true;
		}
		viewCache.putView(currentViewId, newView);
		viewCache.addFileToView(currentViewId, null);
		// Only mode 4 uses the interval parameters, which go to bookmarkManager as the completion
		// listener.
		if (mode == 4) {
			bookmarkManager.putParameters(interval);
			((ViewerView) newView)
					.setNaviMoveToOtherViewCompleteListener(bookmarkManager);
			if (null != contentEndInfo && newView instanceof XmdfBookView) {
				((XmdfBookView) newView)
						.setNaviMoveCompleteListener(contentEndInfo);
			}
		}

		if (newView instanceof ViewerView) {
			((ViewerView) newView).setPageCacheListener(bookInfo);
		}
		if (null != callback) {
			((ViewerView) newView).setContentEventListener(callback);
		}
		if (null != bookMarkListener) {
			((ViewerView) newView).setBookMarkManagerListener(bookMarkListener);
		}
		// BigImageDataSetの設定
		DatabaseHolder d = new DatabaseHolder(cmcManager, nextview, dataSet,
				mode, bookmark,
				isLoaded, autoSwitchView);
		ViewerView asViewerView = (ViewerView) newView;
		asViewerView.setViewMoveListener(contentSettings);
		// A lastViewIndex of -1 means no pending page turn.
		if (newView instanceof XmdfBookView) {
			((XmdfBookView) newView).setSettingChangeListener(fontSettingsB);
			((XmdfBookView) newView).setPendingTurn((-1 == lastViewIndex) ? false
					: true, lastViewIndex);
		}

		// ViewにDatabaseHolderを設定
		asViewerView.setDataHolder(d);

		// Viewを画面方向に合わせて変更
		if (forcedOrientation != -1 && !asViewerView.changeOrientation(forcedOrientation)) {
			// 画面方向の変更に失敗したら、変更フラグを戻す
			callback.unLockForceOrientation(forcedOrientation);
		}
		// The orientation request and the isLoaded value already captured in the DatabaseHolder
		// are used by this one show only. -1 means no forced orientation.
		forcedOrientation = -1;
		isLoaded = false;

		asViewerView.setEffectView(pageEffect);
		asViewerView
				.open();
		if (asViewerView.isPageLoaded()) {
			// Mode 5 jumps only if the page was already loaded by open().
			if (mode == 5) {

				if (newView instanceof XmdfBookView) {
					XmdfBookView bookView = ((XmdfBookView) newView);
					bookView.prepareJump();
					bookView.completeJump();
				}
			}
		}
		setTextCallButton(ViewerDatabase.getInstance().isTextCallEnabled());
		if (pageEffect.hasPage()) {
			pageEffect.detachView();
			container.addView(newView);
			pageEffect.attachView();
		} else {
			// 表示
			container.addView(newView);
			if (null != overlayImage) {
				if (!effectController.isRunning()) {
					overlayImage.bringToFront();
				}

			}
		}
		if (newView instanceof ViewFactory) {
			PageTurnController.PageSurfaceView pageView = pageEffect
					.findPageView(container);
			if (null == pageView) {
				pageView = (((ViewFactory) newView).createView(pageEffect,
						context));
				// The page surface is created once and reused. Index 0 places it beneath the other
				// children of the container.
				container.addView(pageView, 0);
			}
			((ViewFactory) newView).bindView(pageEffect, newView,
					pageView);
		} else {
			removeOverlay();
		}

		if (mode == 0 && getActiveView() instanceof ViewerView
				&& !(((ViewerView) getActiveView()).isPageLoaded())) {
			callback.doOverridePendingTransition(0,
					R.anim.viewer_exit);
		}
		callback.changeDictionaryWindowByNewView();

	}

	/**
	 * Viewの種別がページ表示のものかどうかを返す
	 */
	private boolean isPageViewType(Daotbl_viewid d) {
		// Types 0 and 1 give true, types 2 and 4 give false, and a null record gives false. Other
		// types are decided by ViewTypes.isPrimaryFlag.
		if (null == d) {
			return false;
		}

		int flag = d.getCOLV_view();
		if ((0 == flag) || (1 == flag)) {
			/** 0 XMDF, 1 画像 */

			return true;
		} else if ((2 == flag) || (4 == flag)) {
			/** 2 XMDF大画像 */
			return false;
		}
		return ViewTypes.isPrimaryFlag(flag);
	}

	static boolean isFinishOnExit(ViewerWebView webView) {
		return webView.finishOnExit;
	}

	static BookmarkData buildBookMarkInfo(ViewerWebView webView, int i, int j,
			boolean flag) {
		return webView.createPosition(i, j, flag);
	}

	/**
	 * Copies the view's database out of the content into the app database folder. View type 2
	 * reads root_folder/BigImage.db and stores it per view id, for example id 12 becomes
	 * BigImage12.db. All other types use kjroot.db.
	 */
	private String prepareDatabaseFile(Daotbl_viewid d, boolean overwrite)
			throws Exception {
		// 大画像Viewのデータベース取得
		String bigimageName = "kjroot.db";
		String dbName = "kjroot.db";
		if (d != null && d.getCOLV_view() != 0) {
			if (d.getCOLV_view() == 2) { // 大画像
				String volume = d.getCOLV_root_folder();
				bigimageName = volume + "/" + "BigImage.db";
				dbName = "BigImage" + d.getCOLV_view_id() + ".db";
			}
		}

		// データベースのロード
		ContentData data = cmcManager.getFile(bigimageName);

		File f = getContext().getDatabasePath(dbName);
		// An existing copy is kept unless overwrite is set.
		if (!f.exists() || overwrite) {

			FileOutputStream fos = new FileOutputStream(f);
			fos.write(data.getBytes());
			fos.close();
		}

		cmcManager.unload(bigimageName);

		return f.getPath();
	}

	/**
	 * Linear search. data is reset after each miss, so it is null when the id is absent.
	 */
	private boolean isPageTypeById(int viewId) {
		if (null == viewIdList) {
			return false;
		}
		int size = viewIdList.size();
		Daotbl_viewid data = null;
		for (int i = 0; i < size; i++) {
			data = (Daotbl_viewid) viewIdList.get(i);
			if (data.getCOLV_view_id() == viewId) {
				break;
			}
			data = null;
		}
		if (null == data) {
			return false;
		}

		int flag = data.getCOLV_view();
		if (0 == flag) {
			/** 0 XMDF */
			return true;
		} else if ((1 == flag) || (2 == flag) || (4 == flag)) {
			/** 1 画像, 2 XMDF大画像 */
			return false;
		}
		return ViewTypes.isSecondaryFlag(viewId);
	}

	/**
	 * The menu is shown and the move is started before ACTION_RELOAD is queued with the same
	 * bookmark.
	 */
	private void sendPageChangeMessage(BookmarkData bookmark) {
		MenuManager.getInstance().showMenuPanel();
		navigateToBookmark(bookmark, MSG_OPEN_VIEW);
		Message msg = Message.obtain();
		msg.what = ACTION_RELOAD;
		msg.obj = bookmark;
		handler.sendMessage(msg);

	}

	/** 新Viewに切り替える */
	static void invokeShowView(ViewerWebView webView, int i,
			BookmarkData bookmarkdata, int j, Daotbl_viewid daotbl_viewid,
			HashMap hashmap) {
		try {
			webView.showView(i, bookmarkdata, j, daotbl_viewid, hashmap);
		} catch (Throwable throwable) {
			throw rethrow$(throwable);
		}
	}

	/**
	 * The position read before the new one is applied is the one posted on the bus.
	 */
	private void updateBookMarkInfo(BookmarkData d) {
		BookmarkData bookOffset = getBookMarkInfo();

		applyBookMarkPosition(d);
		AppEventBus.getInstance().post(bookOffset);
	}

	static void callFinishView(ViewerWebView webView) {
		webView.restoreActiveViewState();
	}

	private void handleContentInfo(String id, ContentInfo info) {
	}

	/**
	 * True only for scrap content whose views add up to no volume at all. An empty or null list
	 * also counts.
	 */
	private boolean hasScrapItems() {
		if (ContentsManager.getInstance().getMimeType()
				.equals("application/x-sharp-neo-xmdf-scrap")) {
			int volume = 0;
			if (null != viewIdList && viewIdList.size() >= 1) {
				int size = viewIdList.size();
				for (int i = 0; i < size; i++) {
					Daotbl_viewid viewRec = (Daotbl_viewid) viewIdList.get(i);
					volume += viewRec.getCOLV_volume_num();
				}
			}
			if (0 >= volume) {
				return true;
			}
		}
		return false;
	}

	private boolean navigateToTargetView() throws ViewerException {
		// The end offset of altSearchPosition is used as a view id. It must be non-null here.
		if (currentViewId != altSearchPosition.getEndOffset()) {
			gotoViewId(altSearchPosition.getEndOffset(), altSearchPosition,
					MSG_OPEN_VIEW);

			return true;
		} else {
			restoreActiveViewState();
			MenuManager.getInstance().showMenuPanel();
			return false;

		}
	}

	static boolean isLinkedFile(ViewerWebView webView, String s) {
		return webView.openContentPath(s);
	}

	private void handleDataList(String id, ArrayList<DaoBase> list) {
	}

	/**
	 * 現在位置より後ろから始まる最初のViewを返す
	 */
	private Daotbl_viewid findViewByRate() {
		// Returns the first view that starts after the current rate. Example: A (10 pages, 2 per
		// view) covers 0 to 4 and B (6, 1) covers 5 to 10. A rate of 7 returns the view after B.
		// Views with volume below 1 are skipped. Returns null if no view qualifies.
		int rate = getCurrentRate();

		int num = 0;
		int count = 0;
		int size = viewIdList.size();
		for (int i = 0; i < size; i++) {
			Daotbl_viewid data = (Daotbl_viewid) viewIdList.get(i);
			if (data.getCOLV_volume_num() < 1) {
				continue;
			}
			count = data.getCOLV_volume_num() / getPagesPerView(data) + num;
			if (rate < num) {
				return data;
			}
			num = count;
		}
		return null;
	}

	static boolean checkLinkFile(ViewerWebView webView, String s, boolean flag) {
		return webView.openWithFlags(s, flag);
	}

	private void handleDataListFlag(String id, ArrayList<DaoBase> list) {
	}

	private boolean hasLink(Daotbl_contentlist contentData) {
		return (null != contentData.getCOLV_link() && !contentData
				.getCOLV_link().equals(""));
	}

	/**
	 * 現在位置を含むViewの一つ前のViewを返す
	 */
	private Daotbl_viewid findViewByPageRate() {
		// Returns the view before the one holding the rate, or the first view if the rate falls in
		// it. With the same A and B, a rate of 7 gives A and a rate of 3 also gives A. A rate of 0
		// gives null.
		int rate = getCurrentRate();

		if (rate == 0) {
			return null;
		}
		Daotbl_viewid viewData = null;
		int num = 0;
		int size = viewIdList.size();
		for (int i = 0; i < size; i++) {
			Daotbl_viewid data = (Daotbl_viewid) viewIdList.get(i);
			// viewData starts as the first entry even when that entry is skipped.
			if (null == viewData) {
				viewData = data;
			}
			// ノンブル0の場合は、スキップ
			if (data.getCOLV_volume_num() < 1) {
				continue;
			}
			num += data.getCOLV_volume_num() / getPagesPerView(data);
			if (rate < num) {
				// ターゲットのViewIdを決定
				return viewData;
			} else {
				viewData = data;
			}
		}

		return null;
	}

	/**
	 * 現在のViewIDデータを取得する
	 */
	static Daotbl_viewid getCurrentViewRecord(ViewerWebView webView) {
		return webView.getCurrentViewIDData();
	}

	/**
	 * ビュワーを終了する
	 * 
	 * @return 常にtrue
	 */
	private boolean closeViewer() {
		// メッセージを削除
		handler.removeMessages(1);
		// Queued messages 1 to 3 are dropped before the position is saved and the finish is
		// posted.
		handler.removeMessages(2);
		handler.removeMessages(3);
		// 現在の位置を保持
		try {
			startSearchPos();
		} catch (Exception e) {
			// A failure to save the position is reported, but closing still goes ahead.
			callback.onViewerException(new ViewerException(76506, e));
		}
		// Finishing runs later on the UI thread. It clears busy and ends the activity only when
		// finishOnExit is set.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				callFinishView(ViewerWebView.this);
				setExitPending(ViewerWebView.this, false);
				// Viewerを終了させる
				if (isFinishOnExit(ViewerWebView.this)) {
					getCallback(ViewerWebView.this).finishFromAlert(true);
				}
			}
		});
		// 終了
		return true;
	}

	static boolean isAutoSwitchView(ViewerWebView webView) {
		return webView.autoSwitchView;
	}

	static int getFirstViewIdOf(ViewerWebView webView) {
		return webView.getFirstViewID();
	}

	private void refreshSnapshot() {
		if (null != bitmap && !bitmap.isRecycled()) {
			// Records which view the overlay bitmap belongs to.
			snapshotViewId = currentViewId;
			overlayImage.setImageBitmap(bitmap);
		}
	}

	static Daotbl_viewid getViewRecordFor(ViewerWebView webView, boolean flag) {
		return webView.findViewForDirection(flag);
	}

	private void setOverlayVisibility(int visibility, boolean bringTo) {

		// Showing the overlay takes on the current view's background colour. Hiding it always
		// calls PlatformStubs.pause().
		if (overlayImage.getVisibility() != visibility) {
			View view = viewCache.getView(currentViewId);
			if (null != view && visibility == View.VISIBLE) {
				int color = ((ViewerView) view).getBackColor();
				overlayImage.setBackgroundColor(color);
			}
			overlayImage.setVisibility(visibility);
		}
		if (bringTo) {
			overlayImage.bringToFront();
		}
		if (visibility != View.VISIBLE) {
			PlatformStubs.pause();
		}
	}

	static boolean isLockedFor(ViewerWebView webView) {
		return webView.pendingFlag;
	}

	static String getPageCaptionOf(ViewerWebView webView) {
		return webView.getPageCaption();
	}

	private void resetPendingFlags() {
		// Modes 1, 2 and any unlisted mode reset the tail flag. Only mode 3 resets the head flag.
		switch (displayMode) {
		case 1:
		case 2:
			hasLoadedTail = false;
			break;
		case 3:
			hasLoadedHead = false;
			break;
		default:
			hasLoadedTail = false;
			break;
		}
	}

	static int getPageRateOf(ViewerWebView webView) {
		return webView.pageRate;
	}

	static String getViewCaption(ViewerWebView webView, int viewId) {
		return webView.getPageNumberText(viewId);
	}

	private boolean checkViewFilesExist(Daotbl_viewid nextview) throws Exception {
		if (null == nextview) {
			return false;
		}
		String target = nextview.getCOLV_root_folder() + File.separator;
		switch (nextview.getCOLV_view()) {
		case 0: // XMDF VIEW
			target += "bvmrf.bvf";
			break;
		case 1: // Image VIEW
			target = getResources()
					.getString(R.string.image_view_file);
			// Only the file name part of the resource string is kept. It is then placed under the
			// view's root folder.
			target = target.substring(target.lastIndexOf(File.separator) + 1);
			target = nextview.getCOLV_root_folder() + File.separator + target;
			break;
		case 2: // BigIMage VIEW
			target += "BigImage.db";
			break;
		default:
			String trg = ViewTypes
					.getTypeName(nextview.getCOLV_view());
			// Types with no file name are treated as present without a check.
			if (TextUtils.isEmpty(trg)) {
				return true;
			}
			target += trg;
			break;
		}
		// チェックすべきファイルが存在するか存在しないかだけ
		long fileSize = cmcManager.sizeOf(target);
		// A zero-length file counts as missing.
		if (0 < fileSize) {
			return true;
		} else {
			return false;
		}
	}

}
