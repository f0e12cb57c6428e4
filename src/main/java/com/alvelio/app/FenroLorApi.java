/*
 * Acts as a single shared relay between a viewer pane and a bookshelf, and holds the viewer's
 * status, content ID and MIME type. Bookshelf code calls updateBookmarks, which is passed to the
 * registered bookshelf listener; viewer code calls requestBookmarks, the scrapbook methods and
 * createHeader, which are passed to the registered viewer listener. When the needed listener is
 * not registered, the passing methods do nothing or return null or an empty map. A status change
 * posts a ViewerStatusChanged event through NotificationCenter, and getViewerInfo reads the stored
 * state under the same instance lock.
 */
package com.alvelio.app;

import com.alvelio.common.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FenroLorApi {
	/**
	 * Status codes stored in mViewerStatus; getViewerInfo leaves out the content ID and MIME type
	 * only for CLOSED.
	 */
	public static final int VIEWER_STATUS_CLOSED = 0;
	public static final int VIEWER_STATUS_OPENED = 1;
	public static final int VIEWER_STATUS_PREPARING_OPEN = 2;
	public static final int VIEWER_STATUS_PREPARING_CLOSE = 3;

	/**
	 * Keys of the map built by getViewerInfo.
	 */
	public static final String VIEWER_INFO_STATUS_KEY = "viewerInfoStatus";
	public static final String VIEWER_INFO_CONTENT_ID_KEY = "viewerInfoContentID";
	public static final String VIEWER_INFO_MIME_TYPE_KEY = "viewerInfoMimeType";
	/**
	 * 本棚からViewerペインへの通知用リスナ
	 */
	public interface OnNotifyFromBookShelfListener {
		/**
		 * bookmarksの更新通知
		 * @param bookmarks ブックマーク一覧
		 * @param draggedItem ドラッグしたアイテム
		 * @param scrapbooks スクラップブック一覧
		 * @param oldIndex 移動前の位置
		 * @param index 移動後の位置
		 */
			void OnNotifyUpdateBookmarks(ArrayList<BookmarkProperty> bookmarks, 
					 BookmarkProperty draggedItem, 
					 ArrayList<BookmarkProperty> scrapbooks,
					 int oldIndex,
					 int index);
	}

	/**
	 * ビューアペインから本棚への通知用リスナ
	 */
	public interface OnNotifyFromViewerListener {
		ArrayList<BookmarkProperty> requestBookmarks(String contentId);
		Map<String, String> getAuthenticateInfo();
		void notifyBookmarks(ArrayList<BookmarkProperty> bookmarks, 
				 ArrayList<BookmarkProperty> scrapbooks);
		void OnNotifyUpdateBookmarksCompleted(int result);
		ScrapbookInfo createScrapbookInfo();
		void addScrapbook(ScrapbookInfo scrapbookInfo);
		Map<String, String> createHeader(String contentId, Map<String, Object> scrapbookContent, String scrapbookMimeType);
		void updateScrapbook(ScrapbookInfo scrapbookInfo);
	}
	
	/**
	 * クラス自身のインスタンス
	 */
	private static FenroLorApi mInstance = null;
	/**
	 * ビューア->本棚への通知リスナ
	 */
	private OnNotifyFromViewerListener mOnNotifyFromViewerListener = null;
	/**
	 * ビューア内部ステータス
	 */
	private int mViewerStatus = VIEWER_STATUS_CLOSED;
	/**
	 * ビューアで開いているコンテントID
	 */
	private String mViewerContentId = null;
	
	/**
	 * Reported by getViewerInfo next to the content ID; it is set on its own, so it keeps its last
	 * value across status changes.
	 */
	private String mViewerMimeType = null;
	/**
	 * 本棚->ビューアへの通知リスナ
	 */
	private OnNotifyFromBookShelfListener mOnNotifyFromBookShelfListener = null;

	/**
	 * コンストラクタ
	 */
	private FenroLorApi() {
	}
	/**
	 * singletonのインスタンス取得
	 */
	static public synchronized  FenroLorApi getInstance() {
		// The method holds the class lock, so concurrent first calls still create only one
		// instance.
		if(mInstance == null)
			mInstance = new FenroLorApi();
		return mInstance;
	}
	/**
	 * ビューア->本棚への通知リスナ登録
	 * @param listener 登録リスナ
	 */
	public synchronized void setOnNotifyFromViewerListener(OnNotifyFromViewerListener listener) {
		mOnNotifyFromViewerListener = listener;
	}
	/**
	 * 本棚->ビューアへの通知リスナ登録
	 * @param listener 登録リスナ
	 */
	public void setOnNotifyFromBookShelfListener(OnNotifyFromBookShelfListener listener) {
		// updateBookmarks reads this field; passing null stops forwarding.
		mOnNotifyFromBookShelfListener = listener;
	}
	/**
	 * ビューアの状態設定（外部アクセス用）
	 * @param status 変更するステータス
	 */
	public synchronized void setViewerStatus(int status) {
		// The old value is kept so the event fires only on a real change: calling
		// setViewerStatus(1) twice in a row sends one notification.
		int prevStatus = mViewerStatus;
		mViewerStatus = status;
		if(status != prevStatus){
			// The event carries only the enum ordinal and an empty payload, so receivers must call
			// getViewerStatus for the new value; it is sent while this instance's lock is held.
			NotificationCenter.getInstance().sendNotification(NotificationCenter.NotificationEvent.ViewerStatusChanged.ordinal(), "");
		}
	}
	/**
	 * ビューアの状態取得（外部アクセス用）
	 * @return ビューアの状態
	 */
	public synchronized int getViewerStatus() {
		return mViewerStatus;
	}
	/**
	 * ビューアのコンテントID設定（外部アクセス用）
	 * @param contentId 変更するコンテントID
	 */
	public synchronized void setViewerContentId(String contentId) {
		mViewerContentId = contentId;
	}
	/**
	 * ビューアのMIMEタイプ設定（外部アクセス用）
	 * @param mimeType 変更するMIMEタイプ
	 */
	public synchronized void setViewerMimeType(String mimeType) {
		mViewerMimeType = mimeType;
	}
	/**
	 * 本棚からのブックマーク更新を本棚->ビューアへの通知リスナに渡します。
	 * @param bookmarks ブックマーク一覧
	 * @param draggedItem ドラッグしたアイテム
	 * @param scrapbooks スクラップブック一覧
	 * @param oldIndex 移動前の位置
	 * @param index 移動後の位置
	 */
	public synchronized void updateBookmarks(ArrayList<BookmarkProperty> bookmarks, 
										  BookmarkProperty draggedItem, 
										  ArrayList<BookmarkProperty> scrapbooks,
										  int oldIndex,
										  int index){
		if(mOnNotifyFromBookShelfListener != null) {
			mOnNotifyFromBookShelfListener.OnNotifyUpdateBookmarks(bookmarks, draggedItem, scrapbooks, oldIndex, index);
		}
	}
	/**
	 * ビューア->本棚へのbookmarks情報要求
	 */
	public ArrayList<BookmarkProperty> requestBookmarks(String contentId) {
		// Returns null when no viewer listener is registered, so callers must check for null
		// before using the list.
		if(mOnNotifyFromViewerListener != null) 
			return mOnNotifyFromViewerListener.requestBookmarks(contentId);
		else
			return null;	
	}
	/**
	 * With no listener this gives an empty map instead of null, so callers can read it without a
	 * null check.
	 */
	public Map<String, String> getAuthenticateInfo() {
		if(mOnNotifyFromViewerListener != null) 
			return mOnNotifyFromViewerListener.getAuthenticateInfo();
		else
			return new HashMap<String, String>();	
	}
	/**
	 * ブックマークとスクラップブックの情報をビューア->本棚への通知リスナに渡します。
	 * @param bookmarks ブックマーク一覧
	 * @param scrapbooks スクラップブック一覧
	 */
	public void notifyBookmarks(ArrayList<BookmarkProperty> bookmarks, 
										  ArrayList<BookmarkProperty> scrapbooks){
		if(mOnNotifyFromViewerListener != null)
			mOnNotifyFromViewerListener.notifyBookmarks(bookmarks, scrapbooks);
	}
	/**
	 * bookmarks情報更新結果通知
	 * @param result
	 */
	public void OnNotifyUpdateBookmarksCompleted(int result){
		if(mOnNotifyFromViewerListener != null)
			mOnNotifyFromViewerListener.OnNotifyUpdateBookmarksCompleted(result);
	}
	public synchronized Map<String, Object> getViewerInfo(){
		Map<String, Object> viewerInfo = new HashMap<String, Object>();
		// The status is read once so the value stored in the map and the value tested below are
		// the same.
		int status = mViewerStatus;
		viewerInfo.put(VIEWER_INFO_STATUS_KEY, status);
		// Any status other than CLOSED adds both entries, even when their values are still null:
		// status 2 gives three entries, status 0 gives one.
		if(status == VIEWER_STATUS_OPENED || status == VIEWER_STATUS_PREPARING_OPEN || status == VIEWER_STATUS_PREPARING_CLOSE) {
			viewerInfo.put(VIEWER_INFO_CONTENT_ID_KEY, mViewerContentId);
			viewerInfo.put(VIEWER_INFO_MIME_TYPE_KEY, mViewerMimeType);
		}
		return viewerInfo;			
	}
	
	/**
	 * スクラップ情報の作成を要求します。
	 */
	public ScrapbookInfo createScrapbookInfo() {
		if(mOnNotifyFromViewerListener  != null) {
			return mOnNotifyFromViewerListener.createScrapbookInfo();
		}
		// Null means no viewer listener is registered.
		return null;
	}
	/**
	 * スクラップの更新を要求します。
	 */
	public void updateScrapbook(ScrapbookInfo scrapbookInfo) {
		if(mOnNotifyFromViewerListener  != null) {
			mOnNotifyFromViewerListener.updateScrapbook(scrapbookInfo);
		}
	}

	/**
	 * 新規スクラップの追加を要求します。
	 * @param scrapbookInfo
	 */
	public void addScrapbook(ScrapbookInfo scrapbookInfo) {
		if(mOnNotifyFromViewerListener  != null) {
			mOnNotifyFromViewerListener.addScrapbook(scrapbookInfo);
		}
	}

	/**
	 * The content ID comes from the stored mViewerContentId, not from a parameter, so
	 * setViewerContentId must be called before this for the header to refer to the open content.
	 */
	public Map<String, String> createHeader(Map<String, Object> scrapbookContent, String scrapbookMimeType) {
		if(mOnNotifyFromViewerListener  != null) {
			return mOnNotifyFromViewerListener.createHeader(mViewerContentId, scrapbookContent, scrapbookMimeType);
		}
		// With no listener this gives a new empty map, never null.
		return new HashMap<String, String>();
	}
}
