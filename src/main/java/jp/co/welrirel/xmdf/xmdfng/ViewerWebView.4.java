package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import com.alvelio.menu.MenuManager;
import app.error.ViewerException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.ContentInfo;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.BigImageDataSet;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_bigimage;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.DelayedImageEffect;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.CacheStore;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.SimpleFenroLor;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.BigImageCheck;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ContentListCheck;
import app.viewer.CallButtonState;
import viewer.DeviceConstants;
import app.viewer.HorizonFitControl;
import app.viewer.ParameterSink;
import app.viewer.ProgressListener;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerView;

/**
 * コンテンツ一覧、ブックマーク、表示切り替えを扱うビューアのWebViewです。
 */
public class ViewerWebView extends WebView implements DeviceConstants, CallButtonState, HorizonFitControl {

	private static final int DELAY_LONG2 = 400;

	private static final int DELAY_EXTRA = 500;

	public static final int EFFECT_NONE = 0;

	public static final int MODE_SINGLE = 1;

	public static final int MODE_SPREAD = 2;

	public static final int EFFECT_FLIP = 3;

	private static final String SETTINGS_FILE = "gpviewer.settings";

	private static final String pageSuffix = "%";

	public static final String HTML_SETTINGS_FILE = "html2.settings";

	private static final String KEY_ROTATE = "rotate";

	private static final String KEY_ZOOM = "zoom";

	public static final String KEY_VIEWPORT = "viewport";

	private static final int[] DEFAULT_MODES = {0, 1, 2};

	private static final int[] DEFAULT_MODE_FLAGS = ViewTypes.appendTypeCodes(DEFAULT_MODES);

	private int mode;

	private BookmarkData currentBookmark;

	private String bookFilePath;

	private FrameLayout container;

	/** ViewIDのデータリスト */
	private ArrayList<DaoBase> viewIdList;

	private ArrayList<String> bookmarkKeys;

	private CacheStore.CacheEntry bookmarkListener;

	private Context mContext;

	private int backColor;

	private ArrayList<Object> mList;

	private ContentListCheck dataCheck;

	private BigImageCheck dataCbi;

	/** cmc session manager */
	private CmcSession cmcManager;

	/** Page effect controller */
	private PageTurnController pageEffect;

	/** 現在のViewID */
	private int currentViewId;

	/** 直前のViewID */
	private int previousViewId;

	private PageViewCache viewCache;

	private int pageIndex;

	private HashMap<Integer, Integer> densityCache;

	private ViewerActivityControl callback;

	private DelayedImageEffect effectController;

	private String contentPath;

	private BookmarkData altSearchPosition;

	private int moveState;

	private boolean flagM;

	private boolean pendingFlag;

	private MessageHandler handler;

	private ImageView overlayView;

	private boolean hasLoadedHead;

	private boolean hasLoadedTail;

	private int displayMode;

	private int displayType;

	private boolean busy;

	private boolean pendingJump;

	private Runnable pendingRunnable;

	private ProgressListener contentEndInfo;

	/** 表示中ページが存在しない場合にtrue */
	private boolean activeViewMissing;

	private EnumSet<ViewerFeature> features;

	private ParameterSink parameterSink;

	private ViewerException.ExceptionListener errorListener;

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

	static CacheStore.CacheEntry accessBookmarkListener(ViewerWebView view) {
		return view.bookmarkListener;
	}

	static ProgressListener accessContentEndInfo(ViewerWebView view) {
		return view.contentEndInfo;
	}

	static Daotbl_viewid accessFindViewById(ViewerWebView view, int index, boolean flag) {
		return view.findViewById(index, flag);
	}

	/**
	 * 同一ViewIDの直前のエントリについて、ブロック範囲の終端を更新します。
	 */
	private void updateBlockRange(int index, long endBlock, ArrayList<DaoBase> list)
	{
		// Walks backwards from index and stops at the first linked entry of another view ID. The
		// first earlier linked entry whose blockNumMin differs from the current one, and every
		// earlier entry sharing that min, get their max trimmed to endBlock. Earlier entries with
		// the same min as the current entry are left unchanged.
		Daotbl_contentlist current = (Daotbl_contentlist) list.get(index);
		long startBlock;
		int j = index;

		while (true)
		{
			// If no earlier linked entry has a different min, startBlock is -1 and j is negative,
			// so the second loop does not run.
			if (--j < 0) {
				startBlock = -1;
				break;
			}

			Daotbl_contentlist entry = (Daotbl_contentlist) list.get(j);

			if (!hasLink(entry)) {
				continue;
			}

			if (!Objects.equals(current.getCOLV_view_id(), entry.getCOLV_view_id()))
			{
				return;
			}

			if (current.getBlockNumMin() != entry.getBlockNumMin())
			{
				entry.setBlockNumMax(endBlock);
				startBlock = entry.getBlockNumMin();
				j--;
				break;
			}
		}

		while (j >= 0)
		{
			Daotbl_contentlist entry = (Daotbl_contentlist) list.get(j);

			if (hasLink(entry))
			{
				if (!Objects.equals(current.getCOLV_view_id(), entry.getCOLV_view_id()))
				{
					return;
				}

				if (startBlock == entry.getBlockNumMin())
				{
					entry.setBlockNumMax(endBlock);
				}
			}

			j--;
		}

		return;
	}

	static BookmarkData accessCurrentBookmark(ViewerWebView view) {
		return view.currentBookmark;
	}

	static ParameterSink accessParameterSink(ViewerWebView view) {
		return view.parameterSink;
	}

	static void accessUpdateLatestBookMark(ViewerWebView view) {
		view.getTheLatestBookMarkforSearch();
	}

	private void initDisplayMetricCache() {
		// Context.getDisplay needs API 30. Older versions fall back to the window service's
		// default display.
		Display display = Build.VERSION.SDK_INT >= 30 ? mContext.getDisplay()
				: ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
		for(int type : DEFAULT_MODE_FLAGS) {
			// Only missing types are computed, so repeated calls keep existing entries.
			if(densityCache.containsKey(type)) {
				continue;
			}
			densityCache.put(type, ViewerUtils.getFixedRotation(display, type));
		}
	}

	static Daotbl_viewid accessFindViewIdRecord(ViewerWebView view, int index) {
		return view.findViewIdRecord(index);
	}

	private boolean finishViewTransition(boolean forceRestore)
	{
		// Cleared first so a previous failure does not survive a successful transition.
		activeViewMissing = false;

		// When navigation is not enabled for the active view, nothing is restored and the caller
		// gets false.
		if (!isNaviEnabledFor(getActiveView())) {
			activeViewMissing = true;
			return false;
		}

		if (forceRestore) {
			MenuManager.getInstance().refreshMenu();
		}
		// Restore runs before the menu panel is shown so temporary effects are finished first.
		restoreActiveViewState();
		MenuManager.getInstance().showMenuPanel();

		mode++;
		pendingFlag = false;
		flagM = false;
		// Takes the search snapshot after the view has been restored.
		getTheLatestBookMarkforSearch();
		resetPendingFlags();

		return true;
	}

	private void initBlockNumbers(String path) throws Exception {
		try {
			computeBlockNumbers(path);
			return;
		} catch (Exception e) {
			// Every failure, including a plain runtime exception, is reported as the same
			// ViewerException.
			throw new ViewerException(71010, "90089", e);
		}
	}

	private void startLinkJumpEffect(EffectListener listener) {

		callback.startPageLinkJumpEffect(backColor, listener);
	}

	static boolean accessIsInViewIds(ViewerWebView view, BookmarkData bookmark) {
		return view.isInViewIds(bookmark);
	}

	/**
	 * Content Link ごとのフロー位置とブロック範囲を計算します。<br>
	 *
	 * @throws Exception
	 */
	private void computeBlockNumbers(String nanKok) throws Exception
	{
		SimpleFenroLor adapter = new SimpleFenroLor(mContext);

		ArrayList<DaoBase> tblContentList = getTblContentListInfo();

		if (tblContentList==null)
		{
			return;
		}

		handleDataList("<tbl_contentlist> before ------------------------", tblContentList);

		// Loaded once and cached in the field. A null result from the table aborts with the same
		// error as a missing view ID.
		if (viewIdList == null && (viewIdList = new Daotbl_viewid(getContext()).selectAll("view_id")) == null) {
			throw new ViewerException(71010, "90089");
		}

		handleDataListFlag("<tbl_viewID> before ------------------------", viewIdList);

		// Starts at -1 so the first linked entry always runs the per-view-ID setup.
		int view_id_ = -1;
		ContentInfo ci = null;
		XmdfUIBase book = null;
		Daotbl_viewid viewid = null;
		int baseCount = 0;

		int size = tblContentList.size();
		for (int i = 0; i < size; i++)
		{
			Daotbl_contentlist tblContent = (Daotbl_contentlist) tblContentList.get(i);

			Integer view_id = tblContent.getCOLV_view_id();

			if( !hasLink(tblContent) )
			{
				continue;
			}

			// ViewID 毎の初回時の処理 //
			if(view_id.intValue() != view_id_)
			{
				// 先行するViewIDのボリューム数の合計
				baseCount = 0;
				if (viewIdList != null)
				{
					int vsize = viewIdList.size();
					// Sums volume_num in viewIdList order up to the matching ID. For example,
					// volumes 10 and 20 before it give baseCount 30. If the ID is not in the list,
					// all volumes are summed.
					for(int k = 0; k < vsize; k++)
					{
						Daotbl_viewid vId = (Daotbl_viewid) viewIdList.get(k);
						if(vId.getCOLV_view_id().equals(view_id)){
							break;
						}
						baseCount += vId.getCOLV_volume_num().intValue();
					}
				}

				viewid = findViewIdRecord(view_id);

				if (viewid == null)
				{
					throw new ViewerException(71010, "90089");
				}

				// Book および ContentInfo を取得
				int cType = viewid.getCOLV_view();
				// Closes the book of the previous view ID before a new one is opened. The same
				// adapter is reused across view IDs.
				adapter.close();

				if (cType == 0)
				{
					book = adapter.openBook(nanKok, cType, viewid.getCOLV_root_folder(), viewid, cmcManager);
					if (book != null) {
						ci = book.getContentInfo(nanKok, null);
						handleContentInfo("<ContentInfo> after ------------------------",ci);
					} else {
						ci = null;
					}
				}
				else
				{
					// Only view type 0 is opened as a book. For other types the block comes from
					// the link text.
					ci = null;
					book = null;
				}
			}

			long offset = -1;
			long flowIdx = 0;
			long block;

			if(book != null){
				BookMark bm = createBookMark(ci.getContentType(), tblContent.getCOLV_link(), book);

				if (bm != null)
				{
					flowIdx = bm.getFlowIndex();
					block   = bm.getBlockNo();

					// The value 4294967295 leaves offset at -1.
					if (bm.getOffset() != 4294967295L)
					{
						offset = bm.getOffset();
					}
				}
				else
				{
					block = 0;
				}
			}
			else{
				if(tblContent.getCOLV_link()!=null && tblContent.getCOLV_link().length()>0){
					String link = tblContent.getCOLV_link();
					try {
						block = Integer.valueOf(link).intValue();
					} catch (NumberFormatException e) {
						block = 0;
					}
				} else {
					block = 0;
				}

				if(block > 0){
					// Link numbers are 1-based. For example, link "5" gives block 4. Empty or
					// non-numeric links give block 0.
					block -= 1; // ブロック開始値は0
				}
				// Without a book, the view ID itself is used as the flow index.
				flowIdx = view_id.intValue();
				offset = -1;
			}

			long volumeNum = viewid.getCOLV_volume_num().intValue();
			int volumeCal = 0;
			short blockArr[];

			if(ci != null && (blockArr = ci.getBlockNumArray())!=null && blockArr.length > 0)
			{
				for (int j = 0; j < blockArr.length && j < flowIdx; j++)
				{
					volumeCal += blockArr[j];
				}
			}

			// Global start block is the link block, plus the blocks of earlier flows, plus the
			// volumes of earlier view IDs. For example, block 3, blockArr {5, 8}, flowIdx 2 and
			// baseCount 30 give 3 + 13 + 30 = 46.
			long blockNumMin = block + (volumeCal + baseCount);
			tblContent.setFlowIndex(flowIdx);
			tblContent.setBlockNumMin(blockNumMin);
			// Initially the range runs to the last block of this view ID. For example, baseCount
			// 30 and volumeNum 20 give 49. A later entry may shorten it through updateBlockRange.
			tblContent.setBlockNumMax(baseCount + volumeNum - 1);
			tblContent.setOffset(offset);

			// Trims the preceding range of this view ID so it ends just before this entry. For
			// example, if blockNumMin is 46, earlier entries end at 45.
			updateBlockRange(i, blockNumMin - 1, tblContentList);

			view_id_ = view_id;
		}

		adapter.close();

		handleDataList("<tbl_contentlist> after ------------------------", tblContentList);
	}

	static int accessDisplayType(ViewerWebView view) {
		return view.displayType;
	}

	static void accessSendHandlerMessage(ViewerWebView view, int what) {
		view.sendHandlerMessage(what);
	}

	/**
	 * 一時的な表示を片付け、アクティブなビューを表示状態に戻します。
	 */
	private void restoreActiveViewState()
	{
		activeViewMissing = false;
		closeMenu();

		effectController.finishNow();

		if (getActiveView() != null) getActiveView().setVisibility(View.VISIBLE);
		// The overlay is raised above other children unless it is itself the active view.
		if (overlayView != null && getActiveView() != overlayView) {
			overlayView.bringToFront();
		}
	}

	static CmcSession accessCmcManager(ViewerWebView view) {
		return view.cmcManager;
	}

	static ViewerException.ExceptionListener accessErrorListener(ViewerWebView view) {
		return view.errorListener;
	}

	static boolean accessJumpToPath(ViewerWebView view, String path) {
		return view.jumpToPath(path);
	}

	/**
	 * ブックにある大容量画像を取得します。
	 */
	private BigImageDataSet getBigImageDataSet() throws Exception {
		BigImageDataSet bigImageData = new BigImageDataSet();
		// Each view ID has its own database file, and rows are read in dsp_order, level order.
		DaoBase bgImage = new Daotbl_bigimage(getContext(), "BigImage" + getCurrentViewIDData().getCOLV_view_id() + ".db");
		ArrayList<DaoBase> bigImageList = bgImage.selectAll("dsp_order,level");
		bigImageData.put(bgImage.getTableName(), bigImageList);
		return bigImageData;
	}

	private Daotbl_viewid getCurrentViewIDData() {

		return findViewIdRecord(currentViewId);
	}

	private BigImageCheck getDataCheBigImage() {

		if(dataCbi==null){
			dataCbi = new BigImageCheck();
		}

		return dataCbi;
	}

	private ContentListCheck getDataCheContentList() {

		if(dataCheck==null)
		{
			dataCheck = new ContentListCheck();
		}

		return dataCheck;
	}

	private int getFirstViewID() {

		// Falls back to 1 when the list is empty or the first ID is null.
		if(viewIdList == null || viewIdList.size() < 1 ){
			return 1;
		}

		Daotbl_viewid viewid = (Daotbl_viewid) viewIdList.get(0);
		Integer id = viewid.getCOLV_view_id();
		if(id != null) {
			return id.intValue();
		}
		return 1;
	}

	private String getPageCaption() {
		View activeView = getActiveView();
		if (activeView instanceof XmdfBookView) {
			return getPageNumberText(((XmdfBookView) activeView).getCurrentRate());
		}

		return null;
	}

	/**
	 * アクティブなビューのブックマーク位置を検索用に保持します。
	 */
	private void getTheLatestBookMarkforSearch() {

		// A single instance is reused and overwritten on each call.
		if(altSearchPosition == null) {
			altSearchPosition = new BookmarkData();
		}
		// Assumes the active view is a ViewerView. Any other view type fails on the cast.
		altSearchPosition.setLocation(((ViewerView) getActiveView()).getBookMarkText());

		// The end offset field carries the view ID. applyBookMarkPosition compares it with
		// currentViewId.
		altSearchPosition.setEndOffset(currentViewId);
	}

	private ArrayList<Object> getViewIdList() {

		// Built only once from viewIdList. Later changes to viewIdList are not reflected, and
		// viewIdList must be non-null on the first call.
		if(mList==null) {
			mList = new ArrayList<Object>();
			Iterator<DaoBase> it = viewIdList.iterator();
			while (it.hasNext()) {
				Daotbl_viewid viewid = (Daotbl_viewid) it.next();
				mList.add(viewid.getCOLV_view_id());
			}
		}
		return mList;
	}

	static int accessMoveState(ViewerWebView view) {
		return view.moveState;
	}

	static void accessApplyBookMarkPosition(ViewerWebView view, BookmarkData bookmark) {
		view.applyBookMarkPosition(bookmark);
	}

	private void sendHandlerMessage(int index_) {
		handler.sendEmptyMessage(index_);
	}

	static void accessUpdateSettingsMap(ViewerWebView view, HashMap map) {
		view.updateSettingsMap(map);
	}

	private boolean openContentPath(String path) {
		return openWithFlags(path, false);
	}

	private void showProgressMenu() throws Exception {
		// The dialog is skipped while busy, but the color effect always starts.
		if (!busy) {
			MenuManager.getInstance().showDialog(callback.getWindow().getContext(), null, (FragmentActivity) mContext);
		}
		effectController.startColorInContainerNoListener(container, -1);
	}

	static PageTurnController accessPageEffect(ViewerWebView view) {
		return view.pageEffect;
	}

	static void accessApplyViewChange(ViewerWebView view, int index, BookmarkData bookmark, int position, HashMap map) {
		view.applyViewChange(index, bookmark, position, map);
	}

	/**
	 * @param fileUrl
	 * @param b
	 * @return
	 */
	private boolean openWithFlags(String fileUrl, boolean b) {
		flagM = false;
		pendingFlag = false;
		// A pending jump is consumed once. In that case the head and tail flags and the display
		// mode from the earlier request are kept.
		if (pendingJump) {
			pendingJump = false;
		} else {
			hasLoadedHead = false;
			hasLoadedTail = false;
			displayMode = MODE_SINGLE;
		}
		contentPath = fileUrl;

		try {
			showProgressMenu();
			View activeView = getActiveView();
			if (activeView instanceof XmdfBookView && ((XmdfBookView) activeView).searchWithOptions(contentPath, b, true)) {
				finishViewTransition(true);
			} else {
				// When the search cannot finish right away, the handler continues the work.
				sendHandlerMessage(1);
			}
		} catch (Exception es) {
			callback.onViewerException(new ViewerException(76506, es));
		}
		// Always returns true. Failures are reported through callback.onViewerException instead.
		return true;
	}

	static void accessShowPage(ViewerWebView view, int index, BookmarkData bookmark, int position) {
		try {
			view.showPage(index, bookmark, position);
		} catch (Throwable thrown) {
			// Lets checked throwables from showPage pass through a method that declares none.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * ボリューム数の合計ページ数を返します。設定済みの場合はその値を返します。<br>
	 */
	private int computeVolumeTotal(ArrayList<DaoBase> result) {
		// A nonzero pageIndex is returned as is. Otherwise volumes are divided by pages per view
		// with integer division, so 21 volumes at 2 per view count as 10.
		int cntV = pageIndex;
		if (cntV == 0) {
			Iterator<DaoBase> it = result.iterator();
			while (it.hasNext()) {
				Daotbl_viewid status = (Daotbl_viewid) it.next();
				cntV += status.getCOLV_volume_num().intValue() / getPagesPerView(status);
			}
		}
		return cntV;
	}

	private boolean jumpToPath(String pathStr) {
		return jumpToPathWithFlag(pathStr, false);

	}

	private void openCmcContent() throws ViewerException {

		if (cmcManager == null) {
			cmcManager = new CmcSession(getContext().getContentResolver());
		}

		// The session is opened only while its state is -1, so repeated calls reuse an open
		// session.
		if (cmcManager.getState() == -1) {
			cmcManager.open(bookFilePath, DeviceCompat.getModelLimitIndex(getContext()));
		}

		int status = cmcManager.getStatus();
		if (status == -1) {
			throw new ViewerException(71004, "90101");
		}
		switch (status) {
		case -22:
			throw new ViewerException(79016);
		case -21:
			throw new ViewerException(79012, "90104");
		case -20:
			throw new ViewerException(71004, "90103");
		case -19:
			throw new ViewerException(71004, "90102");
		default:
			if (cmcManager.getStatus() == -18) {
				AppLogger.logError("ticket error.");
			} else {
				AppLogger.logError("content broken error.");
			}
			FenroLorLogger.warn("cmc open error:");
			throw new ViewerException(71004, "90001");
		}
	}

	static boolean accessSearch(ViewerWebView view, String path) {
		return view.search(path);
	}

	/**
	 * @param path
	 * @param b
	 * @return
	 */
	private boolean jumpToPathWithFlag(String path, boolean b) {
		contentPath = path;
		try {
			if (hasLoadedHead) {
				// Mode 0 picks a different alert message from other modes.
				int text = mode == 0 ? 78015 : 78009;
				callback.onShowAlertToast(text);
				MenuManager.getInstance().showMenuPanel();
				return true;
			}
			if (pendingJump) {
				pendingJump = false;
			} else {
				displayMode = MODE_SPREAD;
			}
			if (flagM) {
				openContent(path, b, true);
				return true;
			}
			showProgressMenu();
			View activeView = getActiveView();
			if (activeView instanceof XmdfBookView && ((XmdfBookView) activeView).startSearch(contentPath, b)) {
				displayMode = MODE_SPREAD;
				finishViewTransition(false);
			} else{
				sendHandlerMessage(2);
			}
		} catch (Exception es) {
			// Puts the active view back before reporting the error so temporary effects do not
			// stay on screen.
			restoreActiveViewState();
			callback.onViewerException(new ViewerException(76506, es));
		}
		flagM = false;
		return true;
	}

	static boolean accessSearchText(ViewerWebView view, String path, boolean flag) {
		return view.searchText(path, flag);
	}

	private void applyBookMarkPosition(BookmarkData bookmarkData) {
		// If the target is the same view ID, only the stored bookmark and back color are updated.
		// Otherwise the view is switched.
		if (currentViewId == bookmarkData.getEndOffset()) {
			previousViewId  = currentViewId;
			currentViewId  = bookmarkData.getEndOffset();
			View activeView = getActiveView();
			if ((activeView != null) && (activeView instanceof ViewerView)) {
				backColor = ((ViewerView) activeView).getBackColor();
			} else if (activeView == null) {
				// With no active view, the back color is read from the cached view for this ID.
				activeView = viewCache.getView(currentViewId);
				if(activeView instanceof ViewerView){
					backColor = ((ViewerView)activeView).getBackColor();
				}
			}
			currentBookmark = bookmarkData;
			return;
		}
		gotoViewId(bookmarkData.getEndOffset(), bookmarkData, 3);
	}

	static Runnable accessPendingRunnable(ViewerWebView view) {
		return view.pendingRunnable;
	}

	static void accessRecycleBitmap(ViewerWebView view) {
		view.recycleBitmap();
	}

	private int resolvePage(int index) {
		return getAbsolutePage(index);
	}
}
