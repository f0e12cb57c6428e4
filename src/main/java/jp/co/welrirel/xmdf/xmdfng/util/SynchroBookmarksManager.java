/*
 * Queues bookmark batches passed to saveUpdateBookmarks, then merges every queued batch into the
 * locally stored bookmarks in synchronizeBookmarks. All public methods synchronize on the
 * instance, so queuing, draining and the current-bookmark field do not interleave. Draining splits
 * out the auto bookmark and feeds each batch, in queue order, to mergeBookmarks against the same
 * local lists, so each batch sees the result of the ones before it. It then removes the processed
 * batches and sends one completion callback carrying the last batch's request id.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;

import app.error.ViewerException;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.BookmarkProperty.BookmarkType;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.welrirel.android.xmdf.SynchroBookmarksInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.logger.AppLogger;

public class SynchroBookmarksManager {
    /**
     * Batches waiting to be merged, in arrival order; an entry is removed only after its merge
     * returns.
     */
    private ArrayList<SynchroBookmarksInfo> mUpdateBookmarksList = new ArrayList<SynchroBookmarksInfo>();
	/**
	 * The last non-null current bookmark passed to saveUpdateBookmarks, stored as a new object;
	 * null after clearCurrentBookmark.
	 */
	private BookmarkProperty mCurrentBookmark = null;
	private boolean mEnabled = true;
    public synchronized boolean isEnabled() {
        return mEnabled;
    }
    public synchronized void setEnabled(boolean enable) {
        mEnabled = enable;
    }
    public synchronized void clearCurrentBookmark() {
		mCurrentBookmark = null;
	}
	public synchronized BookmarkProperty getCurrentBookmark() {
		return mCurrentBookmark;
	}
	public synchronized void saveUpdateBookmarks(String mimetype,
			ArrayList<BookmarkProperty> bookmarksList,BookmarkProperty currentBookmark,
			ArrayList<BookmarkProperty> deleteBookmarksList,int requestId, int numberOfBooks) {
		// mimetype must not be null. Batches of this mimetype are dropped before queuing, and
		// their current bookmark is not recorded either.
		if(mimetype.equals("application/x-sharp-neo-xmdf-scrap")){
			return;
		}
		SynchroBookmarksInfo updateBookmarks = new SynchroBookmarksInfo(bookmarksList, deleteBookmarksList, numberOfBooks, requestId);
		mUpdateBookmarksList.add(updateBookmarks);
		AppLogger.logDebug("[SynchroBookmarksManager]saveUpdateBookmarksList mUpdateBookmarksList size:" + mUpdateBookmarksList.size());
		// A null currentBookmark leaves the previously saved one in place.
		if(currentBookmark!=null){
			mCurrentBookmark = new BookmarkProperty(currentBookmark);
			AppLogger.logDebug("[SynchroBookmarksManager]saveUpdateBookmarksList mCurrentBookmark getPage():" + mCurrentBookmark.getPageNumber() );
		}
	}
	public synchronized boolean synchronizeBookmarks(
			Context context) throws ViewerException
	{
		boolean ret = false;
		// With nothing queued, local storage is not read and false is returned.
		if(mUpdateBookmarksList.size() == 0) return false;
		int requestId = -1;
		AppLogger.logDebug("[SynchroBookmarksManager]doSynchroBookmark BookmarksList cnt:" + mUpdateBookmarksList.size());
		ArrayList<BookmarkProperty> allLocalBookmarks = BookPropertyUtil.getBookmarkAll();
		ArrayList<BookmarkProperty> localDeleteBookmarks = BookPropertyUtil.getDeleteBookmarkList();
		int returnErrMsg = 77201;
		// If the local bookmark list cannot be read, this throws before any batch is taken off the
		// queue, so no callback is sent and all batches stay queued.
		if(allLocalBookmarks==null){
			throw new ViewerException(returnErrMsg,"90301");
		}
		// Zero marks success; the finally block throws only if this becomes non-zero again.
		returnErrMsg = 0;
		try{
			ArrayList<BookmarkProperty> localBookmarks = new ArrayList<BookmarkProperty>();
			BookmarkProperty autoBookmark = null;
			Iterator<BookmarkProperty> itr = allLocalBookmarks.iterator();
			while (itr.hasNext()) {
				BookmarkProperty book = itr.next();
				// At most one auto bookmark is passed on: if several exist, the last one seen
				// wins. It is left out of the lists that are merged.
				if(book.getBookmarkType() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK)){
					autoBookmark = book;
				}else{
					localBookmarks.add(book);
				}
			}
			//ローカルの管理情報で合流処理をする。
			ArrayList<SynchroBookmarksInfo> tmpBookmarksList = new ArrayList<SynchroBookmarksInfo>(mUpdateBookmarksList);
			// Iterates a snapshot so that removing each merged batch from the live queue does not
			// disturb the iteration.
			Iterator<SynchroBookmarksInfo> synchroItr = tmpBookmarksList.iterator();
			while (synchroItr.hasNext()) {
				SynchroBookmarksInfo synchroBookmarks = synchroItr.next();
				 if(mergeBookmarks(context,synchroBookmarks,localBookmarks,autoBookmark,localDeleteBookmarks)){
					ret = true;
				}
				 // Only the last batch's request id survives the loop; e.g. batches with ids 3 and
				 // 7 queued together lead to a single callback for 7.
				 requestId = synchroBookmarks.getRequestId();
				 // A batch whose merge throws is not removed and stays queued for the next call.
				 mUpdateBookmarksList.remove(synchroBookmarks);
				 
			}
			//コールバックを返す
			if(requestId != -1){
				FenroLorApi.getInstance().OnNotifyUpdateBookmarksCompleted(requestId);
				// Reset so the finally block does not send the same callback a second time.
				requestId = -1;
			}
		} catch (Exception e) {
			// Any failure in the merge loop becomes a ViewerException raised from the finally
			// block.
			returnErrMsg = 77201;
			AppLogger.logDebug("[SynchroBookmarksManager]doSynchroBookmark Exception");
		}finally{
			//未通知のコールバックを返す
			if(requestId != -1 && ret){
				FenroLorApi.getInstance().OnNotifyUpdateBookmarksCompleted(requestId);
			}
			//エラーなのでエラーコードを返す。
			if(returnErrMsg != 0){
				throw new ViewerException(returnErrMsg,"90301");
			}
		}

		return ret;
	}
	
	/**
	 * Merges one batch into copies of the local lists. Server deletes drop matching local deletes
	 * and updates. Each server bookmark then either replaces a locally added entry, is blocked by
	 * a newer local delete, or is added with an empty id. The result is written back into
	 * bookmarks and deleteBookmarks in place and published to BookProperty. Returns true
	 * whenever it completes.
	 */
	private boolean mergeBookmarks(Context context,
			SynchroBookmarksInfo synchroBookmarksInfo,
			ArrayList<BookmarkProperty> bookmarks,
			BookmarkProperty currentPage,
			ArrayList<BookmarkProperty> deleteBookmarks) 
	{
		//合流処理
		
		AppLogger.logDebug("[SynchroBookmarksManager]margeBookmarkEveryRequest requiestId:" + synchroBookmarksInfo.getRequestId());
		// Local entries whose process count is at or below this value are treated as handled by
		// this batch when deletes and flags are cleared below.
		int numberOfBooks = synchroBookmarksInfo.getProcessedCount();
		ArrayList<BookmarkProperty> tmpBookmarkList = synchroBookmarksInfo.getBookmarks();
		ArrayList<BookmarkProperty> foregroundServerHistoryBookmarkList = new ArrayList<BookmarkProperty>();
		ArrayList<BookmarkProperty> foregroundServerBookmarkList = new ArrayList<BookmarkProperty>();
		ArrayList<BookmarkProperty> tmpDeleteBookmarks = synchroBookmarksInfo.getDeleteBookmarks();
		ArrayList<BookmarkProperty> copyLocalBookmarkList = new ArrayList<BookmarkProperty>();
		ArrayList<BookmarkProperty> copyLocalDeleteBookmarkList = new ArrayList<BookmarkProperty>();
		ArrayList<BookmarkProperty> copyLocalHistoryBookmarkList = new ArrayList<BookmarkProperty>();

		//書棚から通知されたしおりを履歴とそれ以外に分ける。
		if(tmpBookmarkList!=null){
			Iterator<BookmarkProperty> it = tmpBookmarkList.iterator();
			while(it.hasNext()){
				BookmarkProperty bookmark = it.next();
				if(bookmark.getBookmarkType() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_HISTORY)){
					// Server history entries lose their id and are held apart; they later replace
					// the local history as a whole.
					bookmark.setId("");
					foregroundServerHistoryBookmarkList.add(bookmark);
				}else{
					foregroundServerBookmarkList.add(bookmark);
				}
			}
		}
		if(bookmarks!=null){
			Iterator<BookmarkProperty> it = bookmarks.iterator();
			while(it.hasNext()){
				BookmarkProperty bookmark = it.next();
				// Local entries are copied, so the caller's lists change only at the final
				// write-back.
				if(bookmark.getBookmarkType() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_HISTORY)){
					//コピーを作成する。
					BookmarkProperty copiedBookmark = new BookmarkProperty(bookmark);
					copyLocalHistoryBookmarkList.add(copiedBookmark);
				}else{
					//コピーを作成する。
					BookmarkProperty copiedBookmark = new BookmarkProperty(bookmark);
					copyLocalBookmarkList.add(copiedBookmark);
				}
			}
		}
		if(deleteBookmarks!=null){
			Iterator<BookmarkProperty> it = deleteBookmarks.iterator();
			while(it.hasNext()){
				BookmarkProperty deleteBookmark = it.next();
				//コピーを作成する。
				BookmarkProperty copiedBookmark = new BookmarkProperty(deleteBookmark);
				copyLocalDeleteBookmarkList.add(copiedBookmark);
			}
		}

		EBookUtil.logBookmarkList("\u66f8\u68da\u304b\u3089\u901a\u77e5\u3055\u308c\u305fbookmarks", tmpBookmarkList);
		EBookUtil.logBookmarkList("\u66f8\u68da\u304b\u3089\u901a\u77e5\u3055\u308c\u305fdeleteBookmarks", tmpDeleteBookmarks);
		EBookUtil.logBookmarkList("\u540c\u671f\u524d\u306edstBookmarks", copyLocalBookmarkList);
		EBookUtil.logBookmarkList("\u540c\u671f\u524d\u306edstDeleteBookmarks", copyLocalDeleteBookmarkList);
		EBookUtil.logBookmarkList("\u540c\u671f\u524d\u306edstHistoryBookmarks", copyLocalHistoryBookmarkList);
		
	
		// Server deletes are applied first: every local delete and every local bookmark for which
		// compare returns true against a server delete is dropped.
		Iterator<BookmarkProperty> deleteBookmarkIt = tmpDeleteBookmarks.iterator();
		while(deleteBookmarkIt.hasNext()){
			BookmarkProperty deleteBookmark = deleteBookmarkIt.next();
			// サーバーから通知があった差分のDELETE情報と同じDELETE情報を削除する
			Iterator<BookmarkProperty> cpyLocalDeleteBookmarkIt = new ArrayList<BookmarkProperty>(
					copyLocalDeleteBookmarkList).iterator();
			// Each loop walks a copy so that removing from the list being filtered is allowed.
			while (cpyLocalDeleteBookmarkIt.hasNext()) {
				BookmarkProperty mCopyDeleteBookmark = cpyLocalDeleteBookmarkIt.next();
				if (mCopyDeleteBookmark
						.compare(deleteBookmark)) {
					
					copyLocalDeleteBookmarkList.remove(mCopyDeleteBookmark);
				}
			}

			// サーバーから通知があった差分のDELETE情報と同じUPDATE情報を削除する
			Iterator<BookmarkProperty> cpyLocalBookmarkIt = new ArrayList<BookmarkProperty>(
					copyLocalBookmarkList).iterator();
			while (cpyLocalBookmarkIt.hasNext()) {
				BookmarkProperty mCopyLocalBookmark = cpyLocalBookmarkIt.next();
				if (mCopyLocalBookmark.compare(deleteBookmark)) {
					copyLocalBookmarkList.remove(mCopyLocalBookmark);
				}
			}
		}
		Iterator<BookmarkProperty> serverBookmarkIt = foregroundServerBookmarkList.iterator();
		while (serverBookmarkIt.hasNext()){
			BookmarkProperty serverBookmark = serverBookmarkIt.next();
			//更新日時をチェック場合により、手元のdeleteListを削除する。
			Iterator<BookmarkProperty> cpyLocalDeleteBookmarkIt = new ArrayList<BookmarkProperty>(copyLocalDeleteBookmarkList).iterator();
			// When set, the server bookmark must not be added as a new local entry.
			boolean addFlg = false;
			while(cpyLocalDeleteBookmarkIt.hasNext()){
				BookmarkProperty mCopyDeleteBookmark = cpyLocalDeleteBookmarkIt.next();
				// For each matching local delete, a compareDate result of -1 discards that delete
				// so the server bookmark may still be added; any other result keeps the delete and
				// blocks the add.
				if(mCopyDeleteBookmark.compare(serverBookmark)){
					//日時比較の結果が-1なら手元の削除情報を破棄する
					if(mCopyDeleteBookmark.compareDate(serverBookmark) == -1){
						copyLocalDeleteBookmarkList.remove(mCopyDeleteBookmark);
					}else{
						addFlg = true;//新規追加はしない
					}
				}
			}
			Iterator<BookmarkProperty> cpyLocalBookmarkIt = new ArrayList<BookmarkProperty>(copyLocalBookmarkList).iterator();
			while(cpyLocalBookmarkIt.hasNext()){
				BookmarkProperty mCopyLocalBookmark = cpyLocalBookmarkIt.next();
				// Only the first matching local bookmark is handled. With add flag 1 it is
				// replaced by the server content, keeping the local id; otherwise the local entry
				// stays as it is. Either way the server bookmark is not added again.
				if(mCopyLocalBookmark.compare(serverBookmark)){
					//追加フラグが立っている場合はサーバーの内容で置き換える（IDは手元のもの）
					if(mCopyLocalBookmark.getAddFlg()==1){
						copyLocalBookmarkList.remove(mCopyLocalBookmark);
						BookmarkProperty tmpLocalBookmark = new BookmarkProperty(serverBookmark);
						tmpLocalBookmark.setId(mCopyLocalBookmark.getId());
						copyLocalBookmarkList.add(tmpLocalBookmark);
					}
					addFlg = true;
					break;
				}
			}
			// Unmatched, unblocked server bookmarks become new local entries with an empty id.
			if(!addFlg){
				//サーバーから同期したbookmarkがローカルに無ければローカルに追加
				BookmarkProperty tmpLocalBookmark = new BookmarkProperty(serverBookmark);
				//書棚から来たBookmarkにはIDが設定されているので、IDを削除しておく。
				tmpLocalBookmark.setId("");
				copyLocalBookmarkList.add(tmpLocalBookmark);
			}
		}

		
		// サーバーから通知された履歴があればそれを、無ければローカルの履歴を使う。
		EBookUtil.logBookmarkList("\u540c\u671f\u5f8c\u306edstBookmarks", copyLocalBookmarkList);
		EBookUtil.logBookmarkList("\u540c\u671f\u5f8c\u306edstDeleteBookmarks", copyLocalDeleteBookmarkList);
		// History comes entirely from the server batch when it has any, otherwise from the local
		// copies; e.g. one server history entry and three local ones leave just the server one.
		if(foregroundServerHistoryBookmarkList.size() != 0){
			copyLocalBookmarkList.addAll(foregroundServerHistoryBookmarkList);

		} else if(copyLocalHistoryBookmarkList != null && copyLocalHistoryBookmarkList.size() > 0){
			copyLocalBookmarkList.addAll(copyLocalHistoryBookmarkList);
		}
		
		//delete/ADD/UPDATEFLGを削除する。
		//Deleteに関しては指定以前のものは消す。
		Iterator<BookmarkProperty> removeDeleteIt = new ArrayList<BookmarkProperty>(copyLocalDeleteBookmarkList).iterator();
		while(removeDeleteIt.hasNext()){
			BookmarkProperty removeDelete = removeDeleteIt.next();
			// With numberOfBooks 5, local deletes with process count 3 or 5 are dropped and one
			// with 6 is kept.
			if(removeDelete.getProcessCount() <= numberOfBooks){
				copyLocalDeleteBookmarkList.remove(removeDelete);
			}
		}
		Iterator<BookmarkProperty> removeEditFlagIt = copyLocalBookmarkList.iterator();
		while(removeEditFlagIt.hasNext()){
			BookmarkProperty removeEditFlag = removeEditFlagIt.next();
			// This also covers the history entries added above. Entries with a process count from
			// 1 up to numberOfBooks get update flag, add flag and count reset to 0; count 0
			// entries are skipped. With numberOfBooks 5, count 5 is reset and count 6 keeps its
			// flags for a later batch.
			if(removeEditFlag.getProcessCount() > 0 && removeEditFlag.getProcessCount() <= numberOfBooks){
				removeEditFlag.setUpdateFlg(0);
				removeEditFlag.setAddFlg(0);
				removeEditFlag.setProcessCount(0);
			}
		}

		// Written back in place: the caller's local lists now hold the merged result, which the
		// next batch in synchronizeBookmarks merges against.
		bookmarks.clear();
		bookmarks.addAll(copyLocalBookmarkList);
		// A null delete list is not written back; the merged deletes still reach BookProperty
		// below.
		if(deleteBookmarks!=null){
			deleteBookmarks.clear();
			deleteBookmarks.addAll(copyLocalDeleteBookmarkList);
		}
		EBookUtil.logBookmarkList("\u6700\u7d42\u306e\u3057\u304a\u308a\u60c5\u5831\u3000orgBookmarkList", bookmarks);
		
		//未同期フラグをfalseにする。
		EBookUtil.setPendingFlag(false);
	
		// BookProperty now refers to the same list object as bookmarks, so later in-place
		// write-backs are visible through it too.
		BookProperty.getInstance().bookmarks = bookmarks;
		BookPropertyUtil.selectOnlyBookmark();
		BookPropertyUtil.selectOnlyBookmarkHistory();
		BookPropertyUtil.selectOnlyLineMarker();
		// Unlike bookmarks, BookProperty gets the working delete copy, not the caller's list.
		BookProperty.getInstance().deleteBookmarks = copyLocalDeleteBookmarkList;
		
		// The auto bookmark split out by the caller, possibly null, becomes current before
		// updateAutoBookmark runs.
		BookProperty.getInstance().currentBookmark = currentPage;
		BookPropertyUtil.updateAutoBookmark();
		return true;
	}
}
