/*
 * Keeps the open book's bookmarks in memory as static lists split by kind (user bookmarks, line
 * markers, history entries and deleted entries), plus one auto bookmark, and mirrors them into the
 * BookProperty singleton. init splits BookProperty's combined list into the kind lists and must
 * run before the insert, delete and find methods, which use those lists without null checks. Each
 * single-entry insert or delete edits one kind list, re-sorts it and calls updateBookmarProperty,
 * which merges bookmarks, markers and history into a new position-sorted list stored back in
 * BookProperty. Deletions are also recorded in a delete list whose shallow copy is published to
 * BookProperty. The list getters return new lists holding the stored entry objects, and two
 * comparators define position order and creation-time order.
 */
package com.alvelio.app;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;

/**
 * プロパティ保持:ブックマーク関連
 *
 */
public class BookPropertyUtil {

	private static final String LogTag = "BookPropertyUtil";

	/// OFF・ON
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;

	/// ブックマーク（ユーザ/マーカー/削除/履歴）
	public static ArrayList<BookmarkProperty> bookmarkArray;
	/**
	 * Line markers; init, insertMarker, deleteMarker, replaceBookmarkAndAddDeleteBookmark and
	 * selectOnlyLineMarker all leave this list sorted by position.
	 */
	public static ArrayList<BookmarkProperty> lineMarkerArray;
	/**
	 * Entries removed through the delete methods or passed to replaceBookmarkAndAddDeleteBookmark;
	 * a shallow copy goes to BookProperty.deleteBookmarks after each addition.
	 */
	public static ArrayList<BookmarkProperty> deleteBookmarkArray;
	/**
	 * History entries; insert, delete and replace sort them by createTime, while init keeps the
	 * order they had in BookProperty.bookmarks.
	 */
	public static ArrayList<BookmarkProperty> historyArray;
	/// 自動しおり
	public static BookmarkProperty currentBookmark;

	/**
	 * Marks an entry as deleted: it gets the current contents id from ContentsManager and the
	 * given update time, both add and update flags are cleared, and processCount comes from the
	 * caller. The entry object itself is changed, not a copy, so the caller still has to remove it
	 * from its kind list. deleteBookmarkArray must already exist, which init ensures.
	 */
	private static void addDeleteBookmarkArray(BookmarkProperty deleteBookmrk, String updateTime, int processCount) {
		deleteBookmrk.contentsId = ContentsManager.getInstance().getContentsInfo().getContentsId();
		deleteBookmrk.updateTime = updateTime;
		deleteBookmrk.addFlg = false;
		deleteBookmrk.updateFlg = false;
		deleteBookmrk.processCount = processCount;
		// 削除履歴に追加
		deleteBookmarkArray.add(deleteBookmrk);
		// ArrayList.clone is shallow, so BookProperty gets its own list but shares the entry
		// objects; later additions here reach BookProperty only when this line runs again.
		BookProperty.getInstance().deleteBookmarks = (ArrayList<BookmarkProperty>) deleteBookmarkArray.clone();
	}

	/**
	 * (BOOK全削除)
	 */
	public static void deleteAllBookmarks() {

		// Each list is cleared before its reference is dropped, so any other holder of the same
		// list object also sees it empty. Until init runs again the insert, delete and find
		// methods throw NullPointerException, while the getters that check for null return empty
		// lists.
		if (bookmarkArray != null) {
			bookmarkArray.clear();
			bookmarkArray = null;
		}
		if (lineMarkerArray != null) {
			lineMarkerArray.clear();
			lineMarkerArray = null;
		}
		if (deleteBookmarkArray != null) {
			deleteBookmarkArray.clear();
			deleteBookmarkArray = null;
		}
		if (historyArray != null) {
			historyArray.clear();
			historyArray = null;
		}
		if (currentBookmark != null) {
			currentBookmark = null;
		}
		// BookProperty's stored copies are cleared as well, so a following init finds nothing to
		// split and starts from empty lists with no auto bookmark.
		if (BookProperty.getInstance().bookmarks != null) {
			BookProperty.getInstance().bookmarks.clear();
			BookProperty.getInstance().bookmarks = null;
		}
		if (BookProperty.getInstance().deleteBookmarks != null) {
			BookProperty.getInstance().deleteBookmarks.clear();
			BookProperty.getInstance().deleteBookmarks = null;
		}
		if (BookProperty.getInstance().currentBookmark != null) {
			BookProperty.getInstance().currentBookmark = null;
		}
	}

	/**
	 * (BOOKデータ[ブックマーク：文章しおり]を削除する)
	 *
	 * @param deleteBookmrk
	 * @param updateTime
	 */
	public static void deleteBookmark(BookmarkProperty deleteBookmrk, String updateTime) {
		// A null argument, or one with no matching stored entry, leaves every list and
		// BookProperty unchanged.
		if (deleteBookmrk == null) {
			return;
		}

		// 同一と判定する項目を検索[指定したしおりオブジェクト]
		BookmarkProperty targetObj = findBookmark(deleteBookmrk);
		if (targetObj == null) {
			return;
		}

		// The matched stored entry, not the argument, is the one stamped and recorded, but
		// processCount is read from the argument, so the caller's count replaces the stored one.
		addDeleteBookmarkArray(targetObj, updateTime, deleteBookmrk.processCount);
		// 指定データを削除
		bookmarkArray.remove(targetObj);
		// 並び替え
		Collections.sort(bookmarkArray, new BookPropertyUtil.HistoryDateComparator());
		// Rebuilds BookProperty.bookmarks so the removal shows there; the previous combined list
		// would still hold a reference to the removed entry.
		updateBookmarProperty();
	}

	/**
	 * (BOOKデータ[文章しおり履歴]を削除する)
	 *
	 * @param deleteBookmrk
	 * @param updateTime
	 */
	public static void deleteBookmarkHistory(BookmarkProperty deleteBookmrk, String updateTime) {
		// Same steps as deleteBookmark applied to the history list; findHistory ignores colour and
		// compares only view, flow and offsets.
		if (deleteBookmrk == null) {
			return;
		}

		// 同一と判定する項目を検索[指定したしおりオブジェクト]
		BookmarkProperty targetObj = findHistory(deleteBookmrk);
		if (targetObj == null) {
			return;
		}
		// Recording happens before removal and both act on the same object; the re-sort after
		// removal keeps history in creation-time order.
		addDeleteBookmarkArray(targetObj, updateTime, deleteBookmrk.processCount);
		// 指定データを削除
		historyArray.remove(targetObj);
		// 並び替え
		Collections.sort(historyArray, new BookPropertyUtil.HistoryDateComparator());
		updateBookmarProperty();
	}

	/**
	 * (BOOKデータ[ブックマーク：マーカー]を削除する)
	 *
	 * @param deleteBookmrk
	 * @param updateTime
	 */
	public static void deleteMarker(BookmarkProperty deleteBookmrk, String updateTime) {
		// Same steps as deleteBookmark for line markers; the match also needs lineMarkerColor, and
		// the marker list is re-sorted by position afterwards.
		if (deleteBookmrk == null) {
			return;
		}

		// 同一と判定する項目を検索[指定したしおりオブジェクト]
		BookmarkProperty targetObj = findLineMarker(deleteBookmrk);
		if (targetObj == null) {
			return;
		}
		// The stored marker is stamped and recorded, with processCount taken from the argument,
		// before it leaves the list.
		addDeleteBookmarkArray(targetObj, updateTime, deleteBookmrk.processCount);
		// 指定データを削除
		lineMarkerArray.remove(targetObj);
		// 並び替え
		Collections.sort(lineMarkerArray, new BookPropertyUtil.BookmarkPositionComparator());
		updateBookmarProperty();
	}

	/**
	 * (BOOKデータ[ブックマーク：文章しおり]と同一と判定する項目を検索する)<br>
	 *
	 * @param searchBookmark
	 *            : 比較対象のしおりオブジェクト
	 * @return 一致した項目のしおりオブジェクト[ない場合、null]
	 */
	public static BookmarkProperty findBookmark(BookmarkProperty searchBookmark) {

		// Linear scan returning the first stored bookmark whose view, flow index, start and end
		// offsets and bookmark colour all equal the argument's; == compares by identity for any
		// reference-typed field. bookmarkArray must not be null, and a null argument throws as
		// soon as the list has an entry.
		ArrayList<BookmarkProperty> compareTarget = bookmarkArray;
		for (BookmarkProperty obj : compareTarget) {
			// データ項目ごと判断
			if (searchBookmark.viewId == obj.viewId
				&& searchBookmark.flowIndex == obj.flowIndex
				&& searchBookmark.startOffset == obj.startOffset
				&& searchBookmark.endOffset == obj.endOffset
				&& searchBookmark.bookmarkColor == obj.bookmarkColor) {
				return obj;
			}
		}
		// Reached when nothing matches, including an empty list.
		return null;
	}

	/**
	 * (BOOKデータ[ブックマーク：文章しおり・履歴]と同一と判定する項目を検索する)<br>
	 *
	 * @param searchBookmark
	 *            : 比較対象のしおりオブジェクト
	 * @return 一致した項目のしおりオブジェクト[ない場合、null]
	 */
	public static BookmarkProperty findHistory(BookmarkProperty searchBookmark) {
		// Same scan over historyArray without a colour check, so of two history entries covering
		// the same span the first in list order is returned.
		ArrayList<BookmarkProperty> compareTarget = historyArray;
		for (BookmarkProperty obj : compareTarget) {
			if (searchBookmark.viewId == obj.viewId
				&& searchBookmark.flowIndex == obj.flowIndex
				&& searchBookmark.startOffset == obj.startOffset
				&& searchBookmark.endOffset == obj.endOffset) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * (BOOKデータ[ブックマーク：マーカー]と同一と判定する項目を検索する)<br>
	 *
	 * @param searchBookmark
	 *            : 比較対象のしおりオブジェクト
	 * @return 一致した項目のしおりオブジェクト[ない場合、null]
	 */
	public static BookmarkProperty findLineMarker(BookmarkProperty searchBookmark) {
		// Same scan over lineMarkerArray, also requiring lineMarkerColor to match; a marker over
		// the same span in another colour is not found.
		ArrayList<BookmarkProperty> compareTarget = lineMarkerArray;
		for (BookmarkProperty obj : compareTarget) {
			if (searchBookmark.viewId == obj.viewId
				&& searchBookmark.flowIndex == obj.flowIndex
				&& searchBookmark.startOffset == obj.startOffset
				&& searchBookmark.endOffset == obj.endOffset
				&& searchBookmark.lineMarkerColor == obj.lineMarkerColor) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * (BOOKデータ[自動しおり]を取得する)
	 *
	 * @return 自動しおりの複製[ない場合、null]
	 */
	public static BookmarkProperty getAutoBookmark() {

		// Returns a clone rather than the stored object, or null when no auto bookmark is set.
		BookmarkProperty returnValue = null;
		// オートしおりがあれば複製
		if (BookPropertyUtil.currentBookmark != null) {
			returnValue = BookPropertyUtil.currentBookmark.clone();
		}
		// 結果を返す
		return returnValue;

	}

	/**
	 * (BOOKデータ[全しおり]を取得する)
	 *
	 * @return (しおりリスト)<br>
	 *         1.ブックマーク＋マーカー＋履歴＋自動しおり[位置順に並び]
	 */
	public static ArrayList<BookmarkProperty> getBookmarkAll() {

		// Builds a new list on every call, so sorting it never reorders the stored lists, but the
		// entries are the stored objects themselves, including currentBookmark rather than a
		// clone. Null kind lists are skipped.
		ArrayList<BookmarkProperty> returnValue = new ArrayList<>();
		{
			if (BookPropertyUtil.bookmarkArray != null) {
				// ブックマークを結合させる
				returnValue.addAll(BookPropertyUtil.bookmarkArray);
			}
			if (BookPropertyUtil.lineMarkerArray != null) {
				// マーカーを結合させる
				returnValue.addAll(BookPropertyUtil.lineMarkerArray);
			}
			if (BookPropertyUtil.historyArray != null) {
				// 履歴を結合させる
				returnValue.addAll(BookPropertyUtil.historyArray);
			}
			// オートしおりがあれば追加
			if (BookPropertyUtil.currentBookmark != null) {
				returnValue.add(BookPropertyUtil.currentBookmark);
			}
		}
		// 並び替え
		if (returnValue.size() > 0) {
			// Among entries with the same view and position, the comparator puts the kind with the
			// higher type number first.
			Collections.sort(returnValue, new BookPropertyUtil.BookmarkPositionComparator());
		}
		return returnValue;
	}

	/**
	 * (BOOKデータ[ブックマーク]を取得する)
	 *
	 * @return (しおりリスト)<br>
	 */
	public static ArrayList<BookmarkProperty> getBookmarkList() {

		// Copy of bookmarkArray in its current order, or empty when the list is null; no sort is
		// applied here.
		ArrayList<BookmarkProperty> returnValue = new ArrayList<>();{
			if (BookPropertyUtil.bookmarkArray != null) {
				// ブックマークを結合させる
				returnValue.addAll(BookPropertyUtil.bookmarkArray);
			}
		}
		return returnValue;
	}

	/**
	 * (BOOKデータ[ブックマーク+マーカー+ブックマーク履歴]を取得する)
	 *
	 * @return (しおりリスト)<br>
	 *         1.ブックマーク＋マーカー＋履歴[位置順に並び]
	 */
	public static ArrayList<BookmarkProperty> getBookmarkMarkerHistroyList() {

		// Same merge and position sort as getBookmarkAll, but without the auto bookmark.
		ArrayList<BookmarkProperty> returnValue = new ArrayList<BookmarkProperty>();
		{
			if (BookPropertyUtil.bookmarkArray != null) {
				// ブックマークを結合させる
				returnValue.addAll(BookPropertyUtil.bookmarkArray);
			}
			if (BookPropertyUtil.lineMarkerArray != null) {
				// マーカーを結合させる
				returnValue.addAll(BookPropertyUtil.lineMarkerArray);
			}
			if (BookPropertyUtil.historyArray != null) {
				// 履歴を結合させる
				returnValue.addAll(BookPropertyUtil.historyArray);
			}
		}
		// 並び替え
		if (returnValue.size() > 0) {
			Collections.sort(returnValue, new BookPropertyUtil.BookmarkPositionComparator());
		}
		return returnValue;
	}

	/**
	 * (BOOKデータ[ブックマーク+マーカー]を取得する)
	 *
	 * @return (しおりリスト)<br>
	 *         1.ブックマーク＋マーカー[位置順に並び]
	 */
	public static ArrayList<BookmarkProperty> getBookmarkMarkerList() {

		// Bookmarks and markers only, merged and sorted by position; history and the auto bookmark
		// are left out.
		ArrayList<BookmarkProperty> returnValue = new ArrayList<BookmarkProperty>();
		{
			if (BookPropertyUtil.bookmarkArray != null) {
				// ブックマークを結合させる
				returnValue.addAll(BookPropertyUtil.bookmarkArray);
			}
			if (BookPropertyUtil.lineMarkerArray != null) {
				// マーカーを結合させる
				returnValue.addAll(BookPropertyUtil.lineMarkerArray);
			}
		}
		// 並び替え
		if (returnValue.size() > 0) {
			Collections.sort(returnValue, new BookPropertyUtil.BookmarkPositionComparator());
		}
		return returnValue;
	}

	/**
	 * (BOOKデータ[削除ブックマーク]を取得する)
	 *
	 * @return (しおりリスト)
	 */
	public static ArrayList<BookmarkProperty> getDeleteBookmarkList() {

		// Recorded deletions in the order they were added, or an empty list when none exist.
		ArrayList<BookmarkProperty> returnValue = new ArrayList<BookmarkProperty>();

		if (BookPropertyUtil.deleteBookmarkArray != null) {
			// 削除ブックマークを結合させる
			returnValue.addAll(BookPropertyUtil.deleteBookmarkArray);
		}

		return returnValue;
	}

	/**
	 * (BOOKデータ[ブックマーク：ブックマーク履歴]を取得する)<br>
	 *
	 * @return (しおりリスト)<br>
	 *         1.ブックマーク履歴をコピー
	 */
	public static ArrayList<BookmarkProperty> getHistoryList() {

		// History keeps its stored order, which is creation-time order after an insert, delete or
		// replace.
		ArrayList<BookmarkProperty> returnValue = new ArrayList<BookmarkProperty>();
		{
			if (BookPropertyUtil.historyArray != null) {
				// 履歴を結合させる
				returnValue.addAll(BookPropertyUtil.historyArray);
			}
		}
		// 並び替え処理なし
		return returnValue;
	}

	/**
	 * (BOOKデータ[ブックマーク：マーカー]を取得する)<br>
	 *
	 * @return (しおりリスト)<br>
	 *         1.マーカーをコピー
	 */
	public static ArrayList<BookmarkProperty> getMarkerList() {

		// Markers in stored order, which every method here that changes the marker list leaves
		// sorted by position.
		ArrayList<BookmarkProperty> returnValue = new ArrayList<BookmarkProperty>();
		{
			if (BookPropertyUtil.lineMarkerArray != null) {
				// マーカーを結合させる
				returnValue.addAll(BookPropertyUtil.lineMarkerArray);
			}
		}
		// 並び替え処理なし
		return returnValue;
	}

	/**
	 * (BOOKデータ[ブックマーク]で完全一致している項目を検索する)<br>
	 *
	 * @param bookmark
	 *            : 比較対象のしおりオブジェクト
	 * @return 一致した項目のしおりオブジェクト[ない場合、null]
	 *
	 */
	public static BookmarkProperty getMatchedBookmark(BookmarkProperty bookmark) {
		// データ取得:全しおり
		ArrayList<BookmarkProperty> markerAndBookmarks = BookPropertyUtil.getBookmarkAll();

		// Scans the merged, position-sorted list from getBookmarkAll, so the auto bookmark can
		// match too; the first entry whose compare returns true is returned. The merged list is
		// built even when the argument is null.
		if (bookmark != null) {
			// 全件を順に確認
			for (BookmarkProperty bookmarkProperty : markerAndBookmarks) {
				// 同一判定
				if (bookmarkProperty.compare(bookmark) == true) {
					return bookmarkProperty;
				}
			}
		}
		return null;
	}

	/**
	 * (BOOKデータ[ブックマーク]でIDが一致している項目を検索する)<br>
	 *
	 * @param markerId
	 *            : 比較対象のしおりオブジェクトのID
	 * @return 一致した項目のしおりオブジェクト[ない場合、null]
	 *
	 */
	public static BookmarkProperty getMatchedMarkerId(String markerId) {
		// データ取得:全しおり
		ArrayList<BookmarkProperty> markerAndBookmarks = BookPropertyUtil.getBookmarkAll();

		// equals is called on markerId, so an entry whose _id is null never matches, and a null
		// markerId returns null without scanning.
		if (markerId != null) {
			// 全件を順に確認
			for (BookmarkProperty bookmarkProperty : markerAndBookmarks) {
				// 同一判定
				if (markerId.equals(bookmarkProperty._id)) {
					return bookmarkProperty;
				}
			}
		}
		return null;
	}

	/**
	 * (BOOKデータ[ブックマーク：ブックマーク履歴]で完全一致している項目を検索する)<br>
	 *
	 * @param bookmarkHistory
	 *            : 比較対象のしおりオブジェクト
	 * @return 一致した項目のしおりオブジェクト[ない場合、null]
	 *
	 */
	public static BookmarkProperty getSelectBookmarkHistory(BookmarkProperty bookmarkHistory) {
		// Matches on view, kind and currentPosition instead of the offsets findHistory uses.
		// historyArray must be non-null, and so must the argument once the list has entries.
		ArrayList<BookmarkProperty> compareTarget = historyArray;
		for (BookmarkProperty obj : compareTarget) {
			// データ項目ごと判断
			if (bookmarkHistory.viewId == obj.viewId
				&& bookmarkHistory.kind == obj.kind
				&& bookmarkHistory.currentPosition == obj.currentPosition) {
				return obj;
			}
		}
		return null;
	}

	/*
	 ***************************************************************************************************************
	 * セット関連
	 ***************************************************************************************************************/

	/**
	 * (各種プロパティ保持オブジェクトのセットアップ・設定)
	 */
	public static void init() {
		//各種しおり領域が未設定なら、初期化
		if (BookPropertyUtil.bookmarkArray == null) {
			// Each of the four kind lists is created or emptied before being refilled from
			// BookProperty, so calling init twice does not duplicate entries.
			BookPropertyUtil.bookmarkArray = new ArrayList<BookmarkProperty>();
		} else {
			// データクリアを行う。
			BookPropertyUtil.bookmarkArray.clear();
		}
		if (BookPropertyUtil.lineMarkerArray == null) {
			BookPropertyUtil.lineMarkerArray = new ArrayList<BookmarkProperty>();
		} else {
			// データクリアを行う。
			BookPropertyUtil.lineMarkerArray.clear();
		}
		if (BookPropertyUtil.deleteBookmarkArray == null) {
			BookPropertyUtil.deleteBookmarkArray = new ArrayList<BookmarkProperty>();
		} else {
			// データクリアを行う。
			BookPropertyUtil.deleteBookmarkArray.clear();
		}
		if (BookPropertyUtil.historyArray == null) {
			BookPropertyUtil.historyArray = new ArrayList<BookmarkProperty>();
		} else {
			// データクリアを行う。
			BookPropertyUtil.historyArray.clear();
		}

		/// ブックマーク初期化
		if (BookProperty.getInstance().bookmarks != null) {
			// 各しおりへ切分けるを行う
			ArrayList<BookmarkProperty> markerBookmarks = BookProperty.getInstance().bookmarks;
			for (BookmarkProperty markerBookmark : markerBookmarks) {
				// Splits the stored combined list by kind, sending single and multiple bookmarks
				// to bookmarkArray. A kind not listed falls to default and is dropped, and it also
				// disappears from BookProperty.bookmarks once that list is rebuilt below. Java
				// requires the unqualified constant names in a switch on an enum.
				switch (markerBookmark.kind) {
					case BOOKMARK_TYPE_BOOKMARK:
					case BOOKMARK_TYPE_BOOKMARKMULTIPLE:
						BookPropertyUtil.bookmarkArray.add(markerBookmark);
						break;

					case BOOKMARK_TYPE_LINEMARKER:
						BookPropertyUtil.lineMarkerArray.add(markerBookmark);
						break;

					case BOOKMARK_TYPE_HISTORY:
						// 履歴
						BookPropertyUtil.historyArray.add(markerBookmark);
						break;

					default:
						break;
				}
			}
		}

		// 位置順に並び替え
		Collections.sort(bookmarkArray, new BookPropertyUtil.BookmarkPositionComparator());
		// History is not sorted here and keeps the order it had in the stored list.
		Collections.sort(lineMarkerArray, new BookPropertyUtil.BookmarkPositionComparator());

		// Book更新
		BookPropertyUtil.updateBookmarProperty();

		// オートしおりにセット
		if (BookProperty.getInstance().currentBookmark != null) {
			// 値を変更
			BookPropertyUtil.currentBookmark = BookProperty.getInstance().currentBookmark.clone();
		} else {
			// Without a stored auto bookmark the static one is reset, so a value left from an
			// earlier book does not carry over.
			BookPropertyUtil.currentBookmark = null;
		}

		// 削除リストにセット
		ArrayList<BookmarkProperty> deletebookmarks = BookProperty.getInstance().deleteBookmarks;
		// Replaces the list prepared at the top of init with a new list copying
		// BookProperty.deleteBookmarks; the entries are shared but the list object is not.
		if (deletebookmarks != null && deletebookmarks.size() > 0) {
			BookPropertyUtil.deleteBookmarkArray = new ArrayList<BookmarkProperty>(deletebookmarks);
		} else {
			BookPropertyUtil.deleteBookmarkArray = new ArrayList<BookmarkProperty>();
		}

	}

	/**
	 * (BOOKデータの初期化)<br>
	 * 内部処理中：変数の割り振りのみ（初期設定値）
	 */
	public static void initPropertySetting() {

		// すべて初期値を設定する

		// 文字サイズ(int)
		BookProperty.getInstance().fontSize = 20;
		// 単一フォントファミリー(int)
		BookProperty.getInstance().fontFamily = 1000;

		// ルビ表示ON/OFF(boolean)
		BookProperty.getInstance().rubyEnabled = true;

		// 画像サイズ(BookImageSize)	2倍表示
		BookProperty.getInstance().imageSize = BookProperty.BookImageSize.BOOK_IMAGESIZE_2X;

		// 行ピッチ(int)
		BookProperty.getInstance().linePitch = 50;
		// 色調プリセット(BookColorPreset)
		BookProperty.getInstance().bookColorPreset = BookProperty.BookColorPreset.BOOKCOLOR_PRESET1;
		// 水平フィットON/OFF(boolean)	ON
		BookProperty.getInstance().horizontalFitEnabled = true;
		// 見開き/バラ切替(boolean)		ON
		BookProperty.getInstance().spreadsPage = true;
		// 太字ON/OFF(boolean)
		BookProperty.getInstance().boldEnabled = false;

		// 文字方向(BookCharOrientation)	縦書き
		BookProperty.getInstance().charOrientation = BookProperty.BookCharOrientation.VERTICAL_WRITING;

		// 段組オンオフ(boolean)	ON
		BookProperty.getInstance().columnEnabled = true;
		// 段組み中央(boolean)	OFF
		BookProperty.getInstance().columnCenterSpreadEnabled = false;

		// ページエフェクト(BookEffect) カード
		BookProperty.getInstance().pageEffect = BookProperty.BookEffect.PAGE_EFFECT_CARD;

		// 画像・文字切替(boolean)	ON
		BookProperty.getInstance().imageTextSwitchEnabled = true;

		// バイブレーションON/OFF(boolean)	ON
		BookProperty.getInstance().vibrationEnabled = true;
		// 追加辞書				null
		BookProperty.getInstance().additionalDictionaries = null;

		// 上下左右調整(int)
		BookProperty.getInstance().marginAdjustment = 7;
		// タップタイプ(BookTapType)	分離
		BookProperty.getInstance().tapType = BookProperty.BookTapType.BOOK_TAPTYPE_SEPARATE;
		// スクロールスピード 0
		BookProperty.getInstance().scrollSpeed = 0;
		// コピー文字数制限　-1
		BookProperty.getInstance().enableCopyCharNum = -1;
		// 共有時メッセージ
		BookProperty.getInstance().shareMessage = null;
		// 共有時URL
		BookProperty.getInstance().shareUrl = null;
		// 移動後の画像倍率　移動後も維持
		BookProperty.getInstance().imageMagnificationAfterMoving = BookProperty.BookMagnificationAfterMoving.BOOK_MAGNIFICATION_AFTERMOVING_MAINTAIN;

		//共通項目
		//デフォルト挟込みID
		BookProperty.getInstance().defaultScrapbookId = null;
		//ビューアごとの挟込み情報
		BookProperty.getInstance().scrapbooks = null;
		//見開きページ警告 初期値 ON
		BookProperty.getInstance().scrapbookSpreadPageConfirm = true;

	}

	/**
	 * (BOOKデータ[ブックマーク履歴]を設定する(単品))
	 *
	 * @param bookmarkObj : 追加する履歴
	 */
	public static void insertBookmarkHistory(BookmarkProperty bookmarkObj) {

		// A null entry is ignored. There is no duplicate check, so adding the same span twice
		// stores two entries. After the re-sort by createTime, entries whose time does not parse
		// come before those that parse.
		if (bookmarkObj == null) {
			return;
		}

		// 該当するものを追加する
		BookPropertyUtil.historyArray.add(bookmarkObj);

		// 日付昇順に並び替え
		Collections.sort(BookPropertyUtil.historyArray,
			new BookPropertyUtil.HistoryDateComparator());

		//しおり保存
		BookPropertyUtil.updateBookmarProperty();

	}

	/**
	 * (BOOKデータ[ブックマーク：マーカー]を設定する(単品))
	 *
	 * @param markerObj : 追加するマーカー
	 */
	public static void insertMarker(BookmarkProperty markerObj) {

		// Adds the given object itself, not a copy, so later changes the caller makes to it show
		// in the stored list; it is then re-sorted by position and merged into BookProperty.
		if (markerObj == null) {
			return;
		}

		// 該当するものを追加する
		BookPropertyUtil.lineMarkerArray.add(markerObj);

		// 位置順に並び替え
		Collections.sort(BookPropertyUtil.lineMarkerArray,
			new BookPropertyUtil.BookmarkPositionComparator());

		//しおり保存
		BookPropertyUtil.updateBookmarProperty();

	}

	/**
	 * (BOOKデータ[ブックマーク：ユーザーしおり]を設定する(単品))
	 *
	 * @param bookmarkGenuin : 追加するユーザーしおり
	 */
	public static void insertUserBookmark(BookmarkProperty bookmarkGenuin) {

		// Same steps as insertMarker for user bookmarks; bookmarkArray must already have been
		// created by init.
		if (bookmarkGenuin == null) {
			return;
		}

		// 該当するものを追加する
		BookPropertyUtil.bookmarkArray.add(bookmarkGenuin);

		// 位置順に並び替え
		Collections.sort(BookPropertyUtil.bookmarkArray,
			new BookPropertyUtil.BookmarkPositionComparator());

		//しおり保存
		BookPropertyUtil.updateBookmarProperty();

	}

	/**
	 * (BOOKデータ[ブックマーク]を設定する（複数）)
	 *
	 * @param bookmarks : (しおりリスト[ブックマーク,マーカー,履歴])
	 * @param deleteBookmarks : (削除しおりリスト)
	 */
	public static void replaceBookmarkAndAddDeleteBookmark(ArrayList<BookmarkProperty> bookmarks, ArrayList<BookmarkProperty> deleteBookmarks) {

		// Only a non-empty list replaces the kind lists; null or empty leaves bookmarks, markers
		// and history as they are, so this cannot clear them. The auto bookmark is not touched.
		if (bookmarks != null && bookmarks.size() > 0) {

			// データクリアを行う。
			BookPropertyUtil.bookmarkArray.clear();
			BookPropertyUtil.lineMarkerArray.clear();
			BookPropertyUtil.historyArray.clear();

			// Each incoming object is stored directly. Before it is filed by kind, an entry with a
			// null or empty id gets setId with an empty string; other ids are kept.
			for (BookmarkProperty bookmark : bookmarks) {
				// IDが未設定なら空文字を設定
				if (bookmark.getId() == null || bookmark.getId().length() == 0) {
					bookmark.setId("");
				}

				// Kinds other than the four listed are dropped, as in init.
				switch (bookmark.kind) {
					case BOOKMARK_TYPE_BOOKMARK:
					case BOOKMARK_TYPE_BOOKMARKMULTIPLE:
						BookPropertyUtil.bookmarkArray.add(bookmark);
						break;

					case BOOKMARK_TYPE_LINEMARKER:
						BookPropertyUtil.lineMarkerArray.add(bookmark);
						break;

					case BOOKMARK_TYPE_HISTORY:
						// 履歴
						BookPropertyUtil.historyArray.add(bookmark);
						break;

					default:
						break;
				}
			}

			// 並び替え（履歴は日付順）
			Collections.sort(bookmarkArray, new BookPropertyUtil.BookmarkPositionComparator());
			Collections.sort(lineMarkerArray, new BookPropertyUtil.BookmarkPositionComparator());
			// Unlike init, this also sorts history by createTime.
			Collections.sort(historyArray, new BookPropertyUtil.HistoryDateComparator());

			BookPropertyUtil.updateBookmarProperty();
		}

		// 削除リストにセット
		if (deleteBookmarks != null && deleteBookmarks.size() > 0) {
			// Deletions are appended, not replaced, so repeated calls add up, duplicates included;
			// BookProperty then gets a fresh shallow copy.
			deleteBookmarkArray.addAll(deleteBookmarks);
			BookProperty.getInstance().deleteBookmarks = (ArrayList<BookmarkProperty>) deleteBookmarkArray.clone();
		}

	}

	/**
	 * (BOOKデータ[ブックマーク：文章しおり]のみ対象のリストをセット)<br>
	 *
	 */
	public static void selectOnlyBookmark() {
		// 全データを取得する
		ArrayList<BookmarkProperty> setMarkerBookmarks = BookProperty.getInstance().bookmarks;
		// 一時格納エリア
		ArrayList<BookmarkProperty> tempBookmarkArray = new ArrayList<BookmarkProperty>();
		// １項目ずつ確認・振り分け
		for (BookmarkProperty setObj : setMarkerBookmarks) {
			// Rebuilds bookmarkArray from BookProperty.bookmarks alone, taking single and multiple
			// bookmarks; BookProperty.bookmarks must be non-null. The static list is swapped for a
			// new list instead of being edited, and BookProperty is not updated afterwards.
			if (setObj.kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK
				|| setObj.kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE) {
				//各データをブックマークを追加する。
				tempBookmarkArray.add(setObj);
			}
		}

		// 位置順に並び替え
		Collections.sort(tempBookmarkArray, new BookPropertyUtil.BookmarkPositionComparator());
		// 実体保存
		BookPropertyUtil.bookmarkArray = (ArrayList<BookmarkProperty>) tempBookmarkArray
			.clone();
	}

	/**
	 * (BOOKデータ[ブックマーク：文章しおり履歴]のみ対象のリストをセット)<br>
	 *
	 */
	public static void selectOnlyBookmarkHistory() {
		// 全データを取得する
		ArrayList<BookmarkProperty> setMarkerBookmarks = BookProperty.getInstance().bookmarks;
		// 一時格納エリア
		ArrayList<BookmarkProperty> tempBookmarkArray = new ArrayList<BookmarkProperty>();
		// １項目ずつ確認・振り分け
		for (BookmarkProperty setObj : setMarkerBookmarks) {
			// Same as selectOnlyBookmark for history entries, which are ordered by createTime
			// instead of position.
			if (setObj.kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_HISTORY) {
				//各データをブックマークを追加する。
				tempBookmarkArray.add(setObj);
			}
		}

		// 履歴の場合は日付でソートする。
		Collections.sort(tempBookmarkArray, new BookPropertyUtil.HistoryDateComparator());
		// 実体保存
		BookPropertyUtil.historyArray = (ArrayList<BookmarkProperty>) tempBookmarkArray
			.clone();
	}

	/**
	 * (BOOKデータ[ブックマーク：マーカー]のみ対象のリストをセット)<br>
	 *
	 */
	public static void selectOnlyLineMarker() {
		// 全データを取得する
		ArrayList<BookmarkProperty> setMarkerBookmarks = BookProperty.getInstance().bookmarks;
		// 一時格納エリア
		ArrayList<BookmarkProperty> tempBookmarkArray = new ArrayList<BookmarkProperty>();
		// １項目ずつ確認・振り分け
		for (BookmarkProperty setObj : setMarkerBookmarks) {
			// Same as selectOnlyBookmark for line markers, ordered by position.
			if (setObj.kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER) {
				//各データをブックマークを追加する。
				tempBookmarkArray.add(setObj);
			}
		}

		// 位置順に並び替え
		Collections.sort(tempBookmarkArray, new BookPropertyUtil.BookmarkPositionComparator());
		// 実体保存
		BookPropertyUtil.lineMarkerArray = (ArrayList<BookmarkProperty>) tempBookmarkArray
			.clone();
	}

	/*
	 ***************************************************************************************************************
	 * 個別設定系
	 ***************************************************************************************************************/

	/**
	 * (BOOKデータ[自動しおり(次回表示時表示用)]を更新する)
	 */
	public static void updateAutoBookmark() {
		// Copies BookProperty's auto bookmark into the static field as a clone; unlike init, it
		// does not check first, so it throws NullPointerException when BookProperty has none.
		BookPropertyUtil.currentBookmark = BookProperty.getInstance().currentBookmark.clone();
	}

	/**
	 * (全しおりを結合してBOOKデータに保存する)
	 */
	private static void updateBookmarProperty() {
		// Starts from a shallow clone of bookmarkArray so that adding markers and history does not
		// grow bookmarkArray itself; all three lists must be non-null. The merged list is sorted
		// by position, so history entries sit by position here even though historyArray is
		// date-sorted. The auto bookmark and deleted entries are not included.
		ArrayList<BookmarkProperty> tempArray = (ArrayList<BookmarkProperty>) BookPropertyUtil.bookmarkArray
			.clone();
		tempArray.addAll(BookPropertyUtil.lineMarkerArray);
		tempArray.addAll(BookPropertyUtil.historyArray);// 履歴

		// 並び替え
		Collections.sort(tempArray, new BookPropertyUtil.BookmarkPositionComparator());

		//設定する
		BookProperty.getInstance().bookmarks = tempArray;

	}

	/**
	 * (自動しおりを設定する)
	 *
	 * @param mark : しおりオブジェクト
	 */
	public static void updateAutoBookmark(BookmarkProperty mark) {

		// A null mark is ignored, so this cannot clear the auto bookmark. The static field keeps
		// the caller's object while BookProperty holds a separate clone, so the two are different
		// objects.
		if (mark == null) {
			return;
		}

		// 自動しおりを設定する
		BookPropertyUtil.currentBookmark = mark;
		// 実態保持
		BookProperty.getInstance().currentBookmark = BookPropertyUtil.currentBookmark.clone();
	}

	/**
	 * Orders by createTime ascending, oldest first, parsing with the pattern yyyy/MM/dd HH:mm:ss;
	 * a null on either side compares as equal. Each call creates its own formatter, so no
	 * formatter is shared between calls.
	 */
	static class HistoryDateComparator implements Comparator<BookmarkProperty>, Serializable {
		@Override
		public int compare(BookmarkProperty obj1, BookmarkProperty obj2) {
			if (obj1 == null || obj2 == null) {
				// nullの場合は同等扱い
				return 0;
			}

			//作成時間の昇順＞古い方が上。
			//日付フォーマットの作成
			java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			// These starting values are always replaced before the final comparison, because every
			// failed parse returns early.
			java.util.Date obj1Date = new Date();
			java.util.Date obj2Date = new Date();

			// createTime is read as yyyy/MM/dd HH:mm:ss. If only obj1's value does not parse it
			// goes first, if only obj2's does not it goes after, and if neither parses they are equal.
			try {
				obj1Date = format.parse(obj1.createTime);
			} catch (ParseException e) {
				try {
					format.parse(obj2.createTime);
				} catch (ParseException e2) {
					return 0;
				}
				return -1;
			}
			try {
				obj2Date = format.parse(obj2.createTime);
			} catch (ParseException e) {
				return 1;
			}

			if (obj1Date.compareTo(obj2Date) == -1) {
				return -1;
			}
			else if (obj1Date.compareTo(obj2Date) == 1) {
				return 1;
			}

			// Equal times give 0, so the stable Collections.sort keeps such entries in input
			// order.
			return 0;
		}
	}

	//同率位置の場合の比較のための値設定

	static class BookmarkPositionComparator implements Comparator<BookmarkProperty>, Serializable {
		/**
		 * Sort keys in order: viewId ascending, position ascending, kind, startOffset ascending,
		 * createTime newest first, then bookmark colour. For example, two entries with viewId 1
		 * and positions 10 and 5 sort with position 5 first; kind decides only when viewId and
		 * position both tie.
		 */
		@Override
		public int compare(BookmarkProperty obj1, BookmarkProperty obj2) {
			if (obj1 == null || obj2 == null) {
				// nullの場合は同等扱い
				return 0;
			}

			//一番目：ビューIDの昇順＞大きい方が下
			if (obj1.viewId < obj2.viewId) {
				return -1;
			} else if (obj1.viewId > obj2.viewId) {
				return 1;
			}

			//二番目：位置の昇順＞大きい方が下
			if (obj1.position < obj2.position) {
				return -1;
			} else if (obj1.position > obj2.position) {
				return 1;
			}

			//三番目：種別の降順
			BookmarkProperty.BookmarkType obj1_kind = obj1.kind;
			BookmarkProperty.BookmarkType obj2_kind = obj2.kind;

			//複数ブックマークは一緒
			if (obj1_kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE) {
				obj1_kind = BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK;
			}
			if (obj2_kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE) {
				obj2_kind = BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK;
			}

			// Kind order is descending: a lower type number returns 1, so the entry with the
			// higher number from getBookmarkTypeInt comes first.
			if (BookmarkProperty.getBookmarkTypeInt(obj1_kind) < BookmarkProperty.getBookmarkTypeInt(obj2_kind)) {
				return 1;
			} else if (BookmarkProperty.getBookmarkTypeInt(obj1_kind) > BookmarkProperty.getBookmarkTypeInt(obj2_kind)) {
				return -1;
			}

			//四番目：開始座標の昇順＞大きい方が下
			if (obj1.startOffset < obj2.startOffset) {
				return -1;
			} else if (obj1.startOffset > obj2.startOffset) {
				return 1;
			}

			//五番目：作成時間の降順＞新しい方が上。
			//日付フォーマットの作成
			java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			java.util.Date obj1Date = new Date();
			java.util.Date obj2Date = new Date();

			// Same parse rules as HistoryDateComparator, but the comparison below is reversed so a
			// later createTime sorts first; when obj1's time does not parse and obj2's does, obj1
			// still sorts first.
			try {
				obj1Date = format.parse(obj1.createTime);
			} catch (ParseException e) {
				try {
					format.parse(obj2.createTime);
				} catch (ParseException e2) {
					return 0;
				}
				return -1;
			}
			try {
				obj2Date = format.parse(obj2.createTime);
			} catch (ParseException e) {
				return 1;
			}

			if (obj1Date.compareTo(obj2Date) == -1) {
				return 1;
			}
			else if (obj1Date.compareTo(obj2Date) == 1) {
				return -1;
			}

			//六番目：ブックマーク同士は色で比較
			if (obj1_kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK) {
				// 色の比較をする
				if (BookmarkProperty.getBookmarkColorInt(obj1.bookmarkColor) < BookmarkProperty.getBookmarkColorInt(obj2.bookmarkColor)) {
					return -1;
				} else if (BookmarkProperty.getBookmarkColorInt(obj1.bookmarkColor) > BookmarkProperty.getBookmarkColorInt(obj2.bookmarkColor)) {
					return 1;
				}
			}

			// Entries tied on every key, such as markers at the same spot with equal times,
			// compare as equal and keep their input order under the stable sort.
			return 0;
		}
	}

	/**
	 * (開始・終了間にあるマーカーを取得する)<br>
	 *
	 * @param viewId        ViewId
	 * @param offsetStart   開始位置
	 * @param offsetEnd     終了位置
	 * @return マーカー(リスト)
	 */
	public static ArrayList<BookmarkProperty> getMarkerList(int viewId, BookMark offsetStart,
															BookMark offsetEnd) {
		// Collects line markers of the given view that overlap the span from offsetStart to
		// offsetEnd, which may cover several flows, with inclusive bounds. Both BookMark arguments
		// must be non-null and lineMarkerArray must exist.
		ArrayList<BookmarkProperty> markerList = new ArrayList<BookmarkProperty>();
		for (BookmarkProperty markerMaybe : BookPropertyUtil.lineMarkerArray) {
			// 対象ビュー以外は除外
			if (markerMaybe.viewId != viewId) {
				continue;
			}

			// Four cases. Start and end both in the marker's flow: plain overlap test. Only the
			// start in its flow: the marker must end at or after the start offset. Only the end in
			// its flow: it must begin at or before the end offset. Flow strictly between: always
			// included. With start at flow 2 offset 30 and end at flow 4 offset 10, a flow 2
			// marker ending at 40 and any flow 3 marker are included, but a flow 4 marker starting
			// at 15 is not.
			if (markerMaybe.flowIndex == offsetStart.getFlowIndex()
				&& markerMaybe.flowIndex == offsetEnd.getFlowIndex()
				&& offsetStart.getOffset() <= markerMaybe.endOffset
				&& markerMaybe.startOffset <= offsetEnd.getOffset()) {
				//フローインデックスが開始と終了、対象のマーカーと一緒
				markerList.add(markerMaybe);
			} else if (offsetStart.getFlowIndex() == markerMaybe.flowIndex
				&& offsetEnd.getFlowIndex() != markerMaybe.flowIndex
				&& offsetStart.getOffset() <= markerMaybe.endOffset) {
				//フローインデックスが開始、マーカーのフローインデックスと一緒
				markerList.add(markerMaybe);
			} else if (offsetEnd.getFlowIndex() == markerMaybe.flowIndex
				&& offsetStart.getFlowIndex() != markerMaybe.flowIndex
				&& markerMaybe.startOffset <= offsetEnd.getOffset()) {
				//フローインデックスが終了、マーカーのフローインデックスと一緒
				markerList.add(markerMaybe);
			} else if (offsetStart.getFlowIndex() < markerMaybe.flowIndex
				&& markerMaybe.flowIndex < offsetEnd.getFlowIndex()) {
				//フローインデックスが開始と終了の間
				markerList.add(markerMaybe);
			}

		}
		return markerList;
	}

	/**
	 * Simpler variant using each marker's position: markers of the view whose position lies
	 * between startPosition and endPosition inclusive are returned in stored order. With 100 and
	 * 200, a marker at 200 is included and one at 201 is not; if startPosition is greater than
	 * endPosition the result is empty.
	 */
	public static ArrayList<BookmarkProperty> getMarkerList(int viewId, int startPosition, int endPosition) {
		ArrayList<BookmarkProperty> markerList = new ArrayList<>();
		for (BookmarkProperty markerBookmark : lineMarkerArray) {
			// 対象ビュー以外は除外
			if (markerBookmark.viewId != viewId) {
				continue;
			}

			if (markerBookmark.position >= startPosition
				&& markerBookmark.position <= endPosition) {
				markerList.add(markerBookmark);
			}
		}
		return markerList;
	}

}
