package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.menu.MenuManager;

import app.viewer.CallButtonState;
import app.viewer.HorizonFitControl;
import app.viewer.ProgressListener;
import app.viewer.ScrapControl;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerView;
import app.error.ViewerException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnail;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.DelayedImageEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

public class ViewerWebView extends WebView implements ScrapControl, CallButtonState, HorizonFitControl{
	public static final int EFFECT_NONE = 0;
	public static final int MODE_SINGLE3 = 1;
	public static final int MODE_SPREAD = 2;

	private static final String SETTINGS_FILE = "gpviewer.settings";
	private static final String PAGE_LABEL_PREFIX = "%";
	private static final int[] DEFAULT_MODES = new int[] { EFFECT_NONE, MODE_SINGLE3, MODE_SPREAD };
	/**
	 * This relies on DEFAULT_MODES being declared above it. Static fields initialise in textual
	 * order, so swapping the two lines would pass null here.
	 */
	private static final int[] DEFAULT_MODE_FLAGS = ViewTypes.appendTypeCodes(DEFAULT_MODES);

	public static final String HTML_SETTINGS_FILE = "html2.settings";
	private static final String KEY_ROTATE = "rotate";
	public static final String KEY_VIEWPORT = "viewport";

	private BookmarkData currentBookmark;

	private ArrayList<DaoBase> viewIdList;
	private ArrayList<DaoBase> contentList;
	private ArrayList<String> bookmarkKeys;
	private ArrayList<DaoBase> contentItems;
	private ArrayList<DaoBase> extraRows;
	private ArrayList<DaoBase> chapterList;

	private Context context;

	private int backColor;

	private CmcSession cmcManager;
	private BookmarkData currentPosition;
	private int currentViewId;
	private ViewerActivityControl callback;

	private DelayedImageEffect effectController;

	private BookmarkData bookMarkInfo;
	private BookmarkData altSearchPosition;
	private boolean searchStarted;
	private boolean pendingFlag;
	private boolean finishOnExit;
	private MessageHandler handler;
	private ImageView blankImage;
	private Bitmap bitmap;
	private int displayIndex;
	private boolean scrolling;
	private boolean hasLoadedHead;
	private boolean hasLoadedTail;
	private boolean busy;
	private Runnable pendingRunnable;
	private PageJump currentEffect;
	private ProgressListener contentEndInfo;
	private String contentFileName;
	private String baseFileName;
	private int lastViewIndex;

	/**
	 * 名前付き整数値を持つデータ.
	 */
	public static class NamedValue {
		private int index;
		private String fileName;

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

	/**
	 * 要求サイズとの倍率が1に最も近いサムネイルを読み込む
	 */
	public Bitmap loadBestThumbnail(int page, int width, int height){
		String fileName = null;
		try {
			ArrayList<DaoBase> retList = getTblThumbnailInfo();
			int size = retList.size();
			// Starting at 100 means a row is only taken if its scale is within 99 of 1. With no
			// such row, the method returns null.
			float bestRate = 100;
			for (int idx=0 ; idx<size ; idx++) {
				Daotbl_thumbnail tbl_thumbnail = (Daotbl_thumbnail) retList.get(idx);
				int position = getVolumeOffset(tbl_thumbnail.getCOLV_view_id());
				int link = Integer.valueOf(tbl_thumbnail.getCOLV_link());
				// A row matches when its link plus its volume offset equals the requested page.
				if(page == link + position){
					int cw = tbl_thumbnail.getCOLV_width();
					int ch = tbl_thumbnail.getCOLV_height();
					float r1 = (float) width / cw;
					float r2 = (float) height / ch;
					float rate = r1 > r2 ? r2 : r1;
					if(Math.abs(1- bestRate) > Math.abs(1.0-rate)){
						fileName = tbl_thumbnail.getCOLV_file_name();
						bestRate = rate;
					}
				}else if(page < link){
					break;
				}
			}
		} catch (ViewerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(fileName != null){
			return decodeScaledBitmap(fileName, width, height, 1);
		}
		return null;
	}

	public void removeJumpEffectBackground() {
		ViewerActivityControl control = callback;
		if (control != null) {
			control.removePageLinkJumpEffectBgImmediately();
		}
	}

	public boolean isSingleViewContent() {
		return viewIdList.size() == 1 && isSinglePageContent();
	}

	public boolean isEffectRunning() {
		DelayedImageEffect effect = effectController;
		if (effect == null) {
			return false;
		}
		return effect.isRunning();
	}

	boolean reopenScrapContents(String fileName, int dispPageIdx) {
		AppLogger.logDebug("[BaseWebView]reopenScrapContents filename:" + fileName + ", dispPageIdx:" + dispPageIdx);
		try {
			resetViewIdLists();
			// A negative maximum page means there is nothing to show. The auto bookmark is reset
			// to the start and the error is reported.
			if (getMaxPage() < 0) {
				// 表示できるページがない場合、自動しおりを先頭に戻してエラーを通知する
				MenuManager.getInstance().dismiss();
				View activeView = getActiveView();
				if (activeView instanceof XmdfBookView) {
					((XmdfBookView) activeView).setPageBackColor(-16777216);
				}
				BookmarkProperty autoBookmark = BookPropertyUtil.getAutoBookmark();
				if (autoBookmark != null) {
					BookmarkProperty previous = new BookmarkProperty(autoBookmark);
					autoBookmark.setViewId(1);
					autoBookmark.setFlowIndex(0);
					autoBookmark.setStartOffset(0);
					autoBookmark.setEndOffset(0);
					autoBookmark.setPosition(0);
					autoBookmark.setPageNumber("0%");
					autoBookmark.setCurrentPosition("1");
					autoBookmark.setUpdateFlg(1);
					autoBookmark.setUpdateTime(EBookUtil.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
					// The reset bookmark is only stored and synced when it differs from the copy
					// taken before the changes.
					if (!autoBookmark.isSameAutoBookmarkWhenUpdate(previous)) {
						int nextProcessCount = callback.getNextProcessCount();
						// A negative process count ends the method with false without reporting an
						// error.
						if (nextProcessCount < 0) {
							return false;
						}
						autoBookmark.setProcessCount(nextProcessCount);
						if (EBookUtil.isSyncEnabled()) {
							EBookUtil.syncAutoBookmark(OpenBookInfo.getInstance().getBookId(),
									OpenBookInfo.getInstance().getFilePath(), autoBookmark);
						}
						BookPropertyUtil.updateAutoBookmark(autoBookmark);
						AppLogger.logDebug("save autobookmark \u30da\u30fc\u30b8\u306a\u3057 "
								+ AppLogger.toLogString(autoBookmark));
					}
				}
				// This path always returns false after reporting the error.
				callback.onViewerException(new ViewerException(79021, "90092"));
				return false;
			}
			MenuManager.getInstance().dismiss();
			// The index is clamped to the last page. The location is 1-based, so index 10 with a
			// maximum of 4 gives "5".
			int page = dispPageIdx > getMaxPage() ? getMaxPage() : dispPageIdx;
			BookmarkData bookmark = new BookmarkData();
			bookmark.setEndOffset(currentViewId);
			bookmark.setFlowIndex(0);
			bookmark.setStartOffset(0);
			bookmark.setPosition(0);
			bookmark.setLocation(String.valueOf(page + 1));
			bookmark.setSelectionStart(0);
			bookmark.setSelectionEnd(0);
			showView(currentViewId, bookmark, 8);
		} catch (Exception e) {
			// Errors are passed to the callback, and the method still returns true.
			callback.onViewerException(e);
		}
		return true;
	}

	public BookmarkData createBookmark(NamedValue value, boolean spread) {
		if (value == null) {
			return null;
		}
		BookmarkData bookmark = new BookmarkData();
		bookmark.setEndOffset(currentViewId);
		bookmark.setFlowIndex(0);
		bookmark.setStartOffset(0);
		bookmark.setPosition(0);
		bookmark.setPageIndex(value.getIndex());
		bookmark.setPageLabel(spread ? getPageLabelForSpread(value.getIndex()) : getPageLabel(value.getIndex()));
		bookmark.setLocation(value.getFileName());
		bookmark.setSelectionStart(0);
		bookmark.setSelectionEnd(0);
		return bookmark;
	}

	@Override
	public void setFileNames(String contentFileName, String baseFileName) {
		this.contentFileName = contentFileName;
		this.baseFileName = baseFileName;
	}

	public BookmarkData buildContentBookmark(int index) throws ViewerException {
		if (getActiveView() == null) return null;
		// An index outside the content list throws here and is not caught. A row that does not
		// match the view id list falls back to row 0.
		Daotbl_contentlist daotbl_contentlist = (Daotbl_contentlist) getTblContentListInfo().get(index);
		if (!getDataCheContentList().matches(getViewIdList(), daotbl_contentlist)) {
			// invalid index
			daotbl_contentlist = (Daotbl_contentlist) getTblContentListInfo().get(0);
		}
		if(daotbl_contentlist.getCOLV_link() != null && !daotbl_contentlist.getCOLV_link().equals("")){
			BookmarkData bookmark = new BookmarkData();
			bookmark.setEndOffset(daotbl_contentlist.getCOLV_view_id());
			bookmark.setLocation(daotbl_contentlist.getCOLV_link());
			BookmarkData bdi = getBookMarkInfo();
			// Side effect: the current bookmark info is posted to the event bus whenever a link
			// bookmark is built.
			AppEventBus.getInstance().post(bdi);
			return bookmark;
		}else{
			return null;
		}
	}

	public boolean canJump(){
		return true;
	}

	public void refreshActiveView() {
		View view = getActiveView();
		if (view instanceof XmdfBookView) {
			((XmdfBookView) view).refreshView();
		}
	}

	@Override
	public int moveScrapPages(List<MoveScrapPageDetailInfo> paramList,
			String paramString1, String paramString2,
			ArrayList<BookmarkProperty> paramList1,
			ArrayList<BookmarkProperty> paramList2, ValueInfo paramValueInfo1,
			ValueInfo paramValueInfo2) {
		View activeView = getActiveView();
		if(activeView instanceof XmdfBookView){
			return ((XmdfBookView)activeView).moveScrapPages(paramList, paramString1, paramString2, paramList1, paramList2, paramValueInfo1, paramValueInfo2);
		}
		return 0;
	}

	public void startSearchPos() throws ViewerException {
		// bookMarkInfo is dereferenced here before the busy check, so it must be set even when the
		// alternate position will be sent.
		AppLogger.logDebug("[startSearchPos]page:" + bookMarkInfo.getText() +
				", position:"+bookMarkInfo.getType()+", viewId:"+bookMarkInfo.getEndOffset());

		// While busy, only the alternate position is sent and the search flags are left as they
		// were.
		if(busy){
			try {
				sendPageChangeMessage(altSearchPosition);
			} catch (Exception e) {
				callback.onViewerException(new ViewerException(76506, e));
			}
			return;
		}

		// Flags are reset before the message is sent so the handler sees a fresh search.
		searchStarted = true;
		pendingFlag = true;
		hasLoadedHead = false;
		hasLoadedTail = false;

		try {
			sendPageChangeMessage(bookMarkInfo);
		} catch (Exception e) {
			callback.onViewerException(new ViewerException(76506, e));
		}
	}

	@Override
	public boolean isSelectionActive(){
		View view = getActiveView();
		if(view instanceof XmdfBookView){
			return ((XmdfBookView)view).isSelectionActive();
		}
		return false;
	}

	/**
	 * もろもろの情報を破棄し、再設定します。
	 */
	public void resetViewIdLists() throws Exception {
		// Each list is cleared and dropped. Only the view id list is reloaded, and it is read
		// after the database file is prepared.
		if(viewIdList != null){
			viewIdList.clear();
			viewIdList = null;
		}
		if(contentList != null){
			contentList.clear();
			contentList = null;
		}
		if(bookmarkKeys != null){
			bookmarkKeys.clear();
			bookmarkKeys = null;
		}
		if(contentItems != null){
			contentItems.clear();
			contentItems = null;
		}
		if(extraRows != null){
			extraRows.clear();
			extraRows = null;
		}
		if(chapterList != null){
			chapterList.clear();
			chapterList = null;
		}
		prepareDatabaseFile(null, true);
		Daotbl_viewid tDaotbl_viewid = new Daotbl_viewid(getContext());
		viewIdList = tDaotbl_viewid.selectAll("view_id");
	}

	public boolean isSameBookmark(BookmarkData bookmark){
		BookmarkData current = getBookMarkInfo();
		// A missing current bookmark, argument or location counts as the same. An empty current
		// location matches any location with the same view id.
		if(current != null && bookmark != null && bookmark.getLocation() != null){
			return bookmark.getEndOffset() == current.getEndOffset() && (bookmark.getLocation().equals(current.getLocation()) || current.getLocation().equals(""));
		}else{
			return true;
		}
	}

	@Override
	public void setPageLinkEnabled(boolean enable){
		View view = getActiveView();
		if(view instanceof XmdfBookView){
			((XmdfBookView)view).setPageLinkEnabled(enable);
		}
	}

	@Override
	public void onViewClosed() {}

	/**
	 * サムネイルデータがあるか判定します
	 * @throws ViewerException
	 */
	public boolean hasThumbnails() throws ViewerException {
		return getTblThumbnailInfo().size() > 0;
	}

	@Override
	public void setTouchEnabled(boolean enable){
		View view = getActiveView();
		if(view instanceof XmdfBookView){
			((XmdfBookView)view).postPageLoaded(enable);
		}
	}

	/**
	 * タッチ操作できるかを返す
	 */
	@Override
	public boolean isInteractive(){
		View view = getActiveView();
		if(view != null && view instanceof XmdfBookView){
			return ((XmdfBookView)view).isViewHidden();
		}
		return true;
	}

	/**
	 * 引数のアドレスへ移動
	 */
	public void moveToBookmark(BookmarkData data) throws ViewerException {
		View childView = getActiveView();
		if(childView!=null){
			((ViewerView)childView).moveTo(data, Boolean.FALSE);
			if(childView instanceof XmdfBookView){
				((XmdfBookView)childView).refreshCompleteListener();
				((XmdfBookView)childView).updatePageDisplay();
			}
		}
	}

	public void jumpToPosition(BookmarkData data) throws ViewerException {
		// -1 clears the remembered content-link index for a position jump.
		lastViewIndex = -1;
		final CmcSession cmcManager = this.cmcManager;
		try {
			// Without a session, or when the bookmark's view id is not in the list, nothing
			// happens.
			if (cmcManager != null) {
				Daotbl_viewid result = null;
				ArrayList<DaoBase> list = viewIdList;
				for(int i=0, l=list.size() ; i<l ; i++){
					Daotbl_viewid daotbl_viewid = (Daotbl_viewid)list.get(i);
					if(data.getEndOffset() == daotbl_viewid.getCOLV_view_id()){
						result = daotbl_viewid;
						break;
					}
				}

				if(result == null){
					return;
				}
				// A different view id needs a reloading refresh task. The same view only refreshes
				// and keeps its back colour in the field. -1 is used when there is no active view.
				if (currentViewId != result.getCOLV_view_id()) {
					currentEffect = obtainRefreshTask(result, true, 500);
					currentEffect.setBookmark(data);

					ViewerView view = (ViewerView) getActiveView();
					if(view != null){
						callback.startPageLinkJumpEffect(view.getBackColor(), currentEffect);
					}else{
						callback.startPageLinkJumpEffect(-1, currentEffect);
					}
				} else {
					ViewerView view = (ViewerView) getActiveView();
					if(view != null){
						backColor = view.getBackColor();
					}else{
						backColor = -1;
					}
					currentEffect = obtainRefreshTask(result, false, 500);
					currentEffect.setBookmark(data);
					callback.startPageLinkJumpEffect(backColor, currentEffect);
				}
			}

		} catch (Exception e) {
			throw new ViewerException(76101, e);
		}
	}

	/**
	 * contentの選択時に遷移処理を行う
	 */
	public void jumpToPage(int index, int targetFlag) throws ViewerException {
		final CmcSession cmcManager = this.cmcManager;
		if (cmcManager == null) {
			return;
		}

		try {
			Daotbl_viewid result;
			// With 400, index is a row of the content list and its view id is looked up. Otherwise
			// index is a 0-based volume, so volume index + 1 is searched.
			if(targetFlag == 400){
				Daotbl_contentlist daotbl_contentlist = ((Daotbl_contentlist)getTblContentListInfo().get(index));
				// リンクデータのIDと一致するviewidのDBアクセス結果を取得する
				result = null;
				ArrayList<DaoBase> list = viewIdList;
				for(int i=0, l=list.size() ; i<l ; i++){
					Daotbl_viewid temp = (Daotbl_viewid)list.get(i);
					if(daotbl_contentlist.getCOLV_view_id().intValue() == temp.getCOLV_view_id().intValue()){
						result = temp;
						break;
					}
				}
			}else{
				result = findViewIdByVolume(index + 1);
			}

			if (currentViewId != result.getCOLV_view_id()) {
				currentEffect = obtainRefreshTask(result, true, targetFlag);

				// A content-link jump uses the row index directly, while a volume jump uses that
				// volume's page offset.
				if(targetFlag == 400){
					PageJump.setJumpPage(currentEffect, index);
				}
				else{
					PageJump.setJumpPage(currentEffect, findPageOffset(index));
				}

				ViewerView view = (ViewerView) getActiveView();
				if(view != null){
					callback.startPageLinkJumpEffect(view.getBackColor(), currentEffect);
				}else{
					callback.startPageLinkJumpEffect(-1, currentEffect);
				}

				return;
			}
			else{
				ViewerView view = (ViewerView) getActiveView();
				if(view != null){
					backColor = view.getBackColor();
				}else{
					backColor = -1;
				}
				currentEffect = obtainRefreshTask(result, false, targetFlag);
				if(targetFlag == 400){
					PageJump.setJumpPage(currentEffect, index);
				}else{
					PageJump.setJumpPage(currentEffect, findPageOffset(index));
				}
				callback.startPageLinkJumpEffect(backColor, currentEffect);
				return;
			}

		} catch (Exception e) {
			throw new ViewerException(76101, e);
		}

	}

	/**
	 * 200 selects the volume path in jumpToPage.
	 */
	public void jumpToPageIndex(int index) throws ViewerException{
		lastViewIndex = -1;
		jumpToPage(index, 200);
	}

	@Override
	public int sortScrapPages(List<MoveScrapPageDetailInfo> paramList,
			MoveInsertPageInfo paramMoveInsertPageInfo,
			ValueInfo paramValueInfo) {
		View activeView = getActiveView();
		if(activeView instanceof XmdfBookView){
			return ((XmdfBookView)activeView).sortScrapPages(paramList, paramMoveInsertPageInfo, paramValueInfo);
		}
		return 0;
	}

	public BookmarkData selectPage(int index) throws ViewerException{
		BookmarkData bookmarkData = buildContentBookmark(index);
		if (bookmarkData == null) return null;
		View view = getActiveView();
		if (view==null) return null;
		if(view instanceof XmdfBookView){
			((XmdfBookView)view).setPendingTurn(true, index);
		}
		return bookmarkData;
	}

	public void jumpToContentLink(int index) throws ViewerException {
		// The index is kept before the jump so later refreshes can reuse it.
		lastViewIndex = index;
		jumpToPage(index, 400);
	}

	public void updateCurrentPage(int index) throws ViewerException {
		BookmarkData bookmarkData = buildContentBookmark(index);
		if(bookmarkData == null)return;
		View view = getActiveView();
		if(view != null){
			if(view instanceof XmdfBookView){
				((XmdfBookView)view).setPendingTurn(true, index);
			}
			((ViewerView)view).moveTo(bookmarkData, Boolean.FALSE);
			if(view instanceof XmdfBookView){
				((XmdfBookView)view).refreshCompleteListener();
				((XmdfBookView)view).updatePageDisplay();
			}
		}
	}

	public void refreshPageAndNotify(int index) throws ViewerException {
		lastViewIndex = index;
		View activeView = getActiveView();
		if(activeView instanceof XmdfBookView){
			((XmdfBookView)activeView).setPendingTurn(true, lastViewIndex);
		}
		if(contentEndInfo != null){
			contentEndInfo.onFinish();
		}
	}

	/**
	 * Callボタンの状態を切り替える
	 */
	@Override
	public void toggleTextCallMenu() {
		// The toast and the button show the new state, which is the inverse of the stored one.
		final boolean isCallText = ViewerDatabase.getInstance().isCallText();
		final boolean newStatus = !isCallText;

		AppLogger.logDebug("MENU_CALL_TEXT:current status:" + newStatus);

		if(!isCallText){
			UiDialogs.showToast(context, ConstantAliases.Messages.TEXT_CALL_ON);
		}else{
			UiDialogs.showToast(context, ConstantAliases.Messages.TEXT_CALL_OFF);
		}

		setTextCallButton(newStatus);
	}
}
