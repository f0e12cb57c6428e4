package jp.co.welrirel.android.xmdf.scrap;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;

import app.context.ExternalStorage;

import java.util.Collections;
import java.util.TimeZone;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;

/**
 * スクラップブックのすべての管理をするクラス。
 */
public class ScrapBookModuleManager {
	static {
		// Loads the native library during class initialisation, before any JNI_ method below can
		// be called. The wrappers rely on this and do not check isInitialized().
		LoadLibraryHelper.xmdfLoadLibrary();
	}

	// スクラップ取り込み 成功ステータス
	public static final int SCRAP_ADD_NONE = 0;
	/**
	 * Status values are single bits so they can be combined. The documented return 6 of
	 * add_ScrapBookPage equals SCRAP_ADD_MOVE_PAGE | SCRAP_ADD_PAGE_NO.
	 */
	public static final int SCRAP_ADD_ONE_PAGE = 1;
	public static final int SCRAP_ADD_MOVE_PAGE = 2;
	public static final int SCRAP_ADD_PAGE_NO = 4;
	public static final int SCRAP_ADD_THUMB = 8;

	// ファイルタイプ
	public static final int SCRAP_FILE_TYPE_JPG = 0;
	public static final int SCRAP_FILE_TYPE_PNG = 1;
	public static final int SCRAP_FILE_TYPE_MIG = 2;

	// ScrapBookModule内でendThreadシグナルが取れなかった場合のエラーコード
	public static final int PROCESSCOUNT_OVERFLOW_ERROR = -19;

	//DB関連のエラー(SQLITE関連)
	public static final int SQL_DB_OPEN_ERROR  =		-21;
	public static final int SQL_PREPARE_ERROR  =		-22;
	public static final int SQL_RESET_ERROR    =		-23;
	public static final int SQL_NOT_DONE_ERROR =		-24;
	public static final int SQL_DB_CLOSE_ERROR =		-25;
	public static final int SQL_DB_VALUE_ERROR =		-26;
	public static final int SQL_DB_COMMIT_ERROR =		-27;

	//ファイル関連のエラー(open系)
	public static final int FILE_OPEN_ERROR    =		-11;
	public static final int FILE_MAKE_ERROR    =		-12;
	public static final int FILE_WRITE_ERROR   =		-13;
	public static final int FILE_ERASE_ERROR   =		-14;

	//BVA関連のエラー
	public static final int BVA_ERROR      =			-15;
	public static final int BVA_SAVE_ERROR      =		-16;

	//JSON解析エラー
	public static final int JSON_PARSE_ERROR      =		-17;

	//ファイル関連のエラー(rename系)
	public static final int FILE_RENAME_ERROR  =		-18;

	// 共通リターン値
	public static final int NO_ERROR = 0;
	public static final int MALLOC_ERROR = -1;
	public static final int ARGUMENT_ERROR = -2;
	public static final int OUT_OF_RANGE = -3;
	public static final int GENERAL_ERROR = -4;
	public static final int NO_SCRAPBOOK_ERROR = -5;

	//DB関連のエラー(BookmarkDLL関連)
	public static final int BOOKMARK_SQL_DB_OPEN_ERROR  =	-41;
	public static final int BOOKMARK_SQL_PREPARE_ERROR  =	-42;
	public static final int BOOKMARK_SQL_RESET_ERROR    =	-43;
	public static final int BOOKMARK_SQL_NOT_DONE_ERROR =	-44;
	public static final int BOOKMARK_SQL_DB_CLOSE_ERROR =	-45;
	public static final int BOOKMARK_SQL_DB_VALUE_ERROR =	-46;
	public static final int BOOKMARK_SQL_DB_COMMIT_ERROR =	-47;
	public static final int BOOKMARK_SQL_DISK_FULL_ERROR =	-48;

	public static final int BOOKMARKTYPE_FLG_AUTOBOOKMARK	= 0x0004;	// 自動しおり
	public static final int BOOKMARKTYPE_FLG_BOOKMARK		= 0x0002;	// ブックマーク
	public static final int BOOKMARKTYPE_FLG_LINEMARKER		= 0x0001;	// ラインマーカー
	public static final int BOOKMARKTYPE_FLG_VOLUME_HISTORY = 0x0008;	// 巻き戻し
	public static final int BOOKMARKTYPE_FLG_BOOKMARK_MULTIPLE= 0x0010;	// 多重しおり

	//エラー範囲調査用定数
	public static final int BOOKMARK_SQL_ERROR_START = BOOKMARK_SQL_DB_OPEN_ERROR;
	public static final int BOOKMARK_SQL_ERROR_END   = BOOKMARK_SQL_DISK_FULL_ERROR;

	/**
	 * Evaluates to 0x1F (31), with every flag bit set.
	 */
	public static final int BOOKMARKTYPE_FLG_ALL = (	//すべてのブックマーク
	BOOKMARKTYPE_FLG_AUTOBOOKMARK
	|BOOKMARKTYPE_FLG_BOOKMARK
	|BOOKMARKTYPE_FLG_LINEMARKER
	|BOOKMARKTYPE_FLG_VOLUME_HISTORY
	|BOOKMARKTYPE_FLG_BOOKMARK_MULTIPLE
	);

	/**
	 * Evaluates to 0x1B (27): 0x1F with the 0x04 bit cleared.
	 */
	public static final int BOOKMARKTYPE_FLG_EXCLUDE_AUTOBOOKMARK = (	//自動ブックマークを除くすべてのブックマーク
	BOOKMARKTYPE_FLG_ALL
	&~BOOKMARKTYPE_FLG_AUTOBOOKMARK
	);

	// サムネイルの定数 仕様に定数値
	public static final int THUMB_WIDTH = 400;
	public static final int THUMB_HEIGHT = 600;

	private static boolean mIsInitialized = false;

	/**
	 * 初期化済か否か
	 *
	 * @return true：初期化済　false:初期化していない
	 */
	public static boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * 現在の時刻を取得し、Stringで返す。
	 * @return 現在時刻の文字列（JST）
	 */
	public static String createNowDateJst() {
		// ミリ秒は加味しない
		Date nowdate = new Date();
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
		// pattern has second precision.
		DateFormat dateformat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		// Fixed to Asia/Tokyo so the text does not follow the device time zone.
		dateformat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

		String mDateString = dateformat.format(nowdate);
		return mDateString;
	}

	/**
	 * 制約値情報を返す
	 *
	 * @return String JSON形式の文字列
	 */
	public static String getLimitSizeString() {
		String jsonValue = null;
		jsonValue = JNI_getLimitSizeString();

		// Callers never receive null, because a null native result becomes an empty string.
		if (jsonValue == null)
			jsonValue = "";

		return jsonValue;
	}

	/**
	 * スクラップブックモジュール初期化処理
	 *
	 * @param initInfo
	 *            スクラップモジュール初期化情報
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int init_ScrapModuleEngine(ScrapInitInfo initInfo) {
		// The flag is set only on NO_ERROR. A failed init leaves the module marked uninitialised,
		// so final_ScrapModuleEngine then skips the native call.
		int ret = JNI_initScrapModuleEngine(initInfo);
		if (ret == NO_ERROR)
			mIsInitialized = true;
		return ret;
	}

	/**
	 * スクラップブック作成
	 *
	 * @param scrapbookInfo
	 *            新しいスクラップブックの情報を格納する構造体
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int make_ScrapBook(ScrapbookInfo scrapbookInfo) {
		return JNI_makeScrapBook(scrapbookInfo);
	}

	/**
	 * スクラップブック削除
	 *
	 * @param scrapbookInfo
	 *            削除するスクラップブックの情報を格納する構造体
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int delete_ScrapBook(ScrapbookInfo scrapbookInfo) {
		return JNI_deleteScrapBook(scrapbookInfo);
	}

	/**
	 * スクラップブックコピー
	 *
	 * @param info
	 *            スクラップブックの情報を格納する構造体
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int copy_ScrapBook(CopyScrapbookInfo info) {
		return JNI_copyScrapBook(info);
	}

	/**
	 * ページ取り込み処理
	 *
	 * @param scrapId
	 *            暗号化のためのコンテンツID
	 * @param addScrapPageInfo
	 *            移動対象のスクラップブックの情報、リスト情報(はさみこみ/すでにあるブックマークの移動含む)
	 * @param bookmarkInfo
	 *            ブックマークファイルの情報
	 * @param bookmarkMoveInfo
	 *            ブックマークの移動情報
	 * @param onePageValInfo
	 *            取り込み制約情報を上書きするときの情報
	 * @return 1 : 1ページはさみこみ 2 : ページ移動のみ 6 : ページ移動+表記ページがある 13 :
	 *         同期 9 : 取り込み追加可能数を超えた場合 それ以外 : エラー
	 */
	public static int add_ScrapBookPage(long scrapId,
			AddScrapPageInfo addScrapPageInfo,
			BookmarkForScrapArrange bookmarkInfo,
			BookmarkForScrapArrange bookmarkMoveInfo,
			ValueInfo onePageValInfo) {
		// The native result is returned unchanged. Success values are bit combinations of the
		// SCRAP_ADD_* constants.
		return JNI_AddScrapPageInfo(scrapId, addScrapPageInfo, bookmarkInfo,
				bookmarkMoveInfo, onePageValInfo);
	}

	/**
	 * サムネイル画像登録
	 *
	 * @param addPageThumbnailinfo
	 *            スクラップブックサムネイルを書き出した情報を表す構造体
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int addThumbImage_ScrapBookPage(
			AddPageThumbnailInfo addPageThumbnailinfo) {
		return JNI_addThumbImageScrapBookPage(addPageThumbnailinfo);
	}

	/**
	 * 取り込みキャンセル＆確定
	 *
	 * @param scrapbookPath
	 *            スクラップブックパス
	 * @param bookmarkMoveInfo
	 *            ブックマークの移動情報
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int commitAddPage(String scrapbookPath,
			BookmarkForScrapArrange bookmarkMoveInfo) {
		return JNI_commitAddPage(scrapbookPath, bookmarkMoveInfo);
	}

	/**
	 * ページ取り込みサイズチェック
	 *
	 * @param isAtSameTime
	 *            同時取り込みか否か
	 * @param addScrapPageInfo
	 *            取り込み対象のページ情報
	 * @param vectorSize
	 *            サイズ
	 * @param bookmarkMoveList
	 *            移動するブックマークのリスト
	 * @return チェック結果
	 */
	public static int checkAddPageSize(boolean isAtSameTime,
			AddScrapPageInfo addScrapPageInfo, int vectorSize,
			ArrayList<BookmarkProperty> bookmarkMoveList) {
		return JNI_checkAddPageSize(isAtSameTime, addScrapPageInfo,
				vectorSize, bookmarkMoveList);
	}

	/**
	 * ページコピーサイズチェック
	 *
	 * @param isAtSameTime
	 *            同時取り込みか否か
	 * @param moveScrapPageInfo
	 *            コピー対象のページ情報
	 * @param targetScrapbookPath
	 *            コピー先のスクラップブックパス
	 * @param vectorSize
	 *            サイズ
	 * @param bookmarkMoveList
	 *            移動するブックマークのリスト
	 * @return チェック結果
	 */
	public static int checkCopyPageSize(boolean isAtSameTime,
			MoveScrapPageInfo moveScrapPageInfo, String targetScrapbookPath,
			int vectorSize, ArrayList<BookmarkProperty> bookmarkMoveList) {
		return JNI_checkCopyPageSize(isAtSameTime, moveScrapPageInfo,
				targetScrapbookPath, vectorSize, bookmarkMoveList);
	}

	/**
	 * スクラップブックのブックマークDBのログ出力
	 *
	 * @param scrapbookPath
	 *            スクラップブックパス
	 * @return 処理結果
	 */
	public static int debugLogScrapBookmarkDb(String scrapbookPath) {
		return JNI_debugLogScrapBookmarkDb(scrapbookPath);
	}

	/**
	 * スクラップブックページ削除
	 *
	 * @param deleteScrapPageInfo
	 *            削除対象のスクラップブックの情報を表す構造体
	 * @param bookmarkMoveInfo
	 *            ブックマークの移動情報を表す構造体
	 * @param onePageValInfo
	 *            1ページ制約情報
	 * @return 4 : ページ削除、表紙差し替え 0 : ページ移動 それ以外 : エラー
	 */
	public static int delete_ScrapBookPage(
			DeleteScrapPageInfo deleteScrapPageInfo,
			BookmarkForScrapArrange bookmarkMoveInfo, ValueInfo onePageValInfo) {
		return JNI_deleteScrapBookPage(deleteScrapPageInfo, bookmarkMoveInfo,
				onePageValInfo);
	}

	/**
	 * スクラップブックページコピー
	 *
	 * @param moveScrapPageInfo
	 *            ページ移動対象
	 * @param scrapbookPath
	 *            移動先のスクラップブックパス
	 * @param bookmarkInfo
	 *            ブックマークファイルの情報を表す構造体
	 * @param bookmarkMoveInfo
	 *            ブックマークの移動情報を表す構造体
	 * @param onePageValInfo
	 *            1ページ制約情報
	 * @param imgValInfo
	 *            画像ページ制約情報
	 * @return 0 : 画像の取り込み追加可能数あり 1 : 取り込み不可 それ以外 : エラー
	 */
	public static int copy_ScrapBookPage(MoveScrapPageInfo moveScrapPageInfo,
			String scrapbookPath, BookmarkForScrapArrange bookmarkInfo,
			BookmarkForScrapArrange bookmarkMoveInfo, ValueInfo onePageValInfo,
			ValueInfo imgValInfo) {
		return JNI_copyScrapBookPage(moveScrapPageInfo, scrapbookPath,
				bookmarkInfo, bookmarkMoveInfo, onePageValInfo, imgValInfo);
	}

	/**
	 * スクラップブックページ移動
	 *
	 * @param moveScrapPageInfo
	 *            ページ移動対象
	 * @param scrapbookPath
	 *            移動先のスクラップブックパス
	 * @param bookmarkInfo
	 *            ブックマークファイルの情報を表す構造体
	 * @param bookmarkMoveInfo
	 *            ブックマークの移動情報を表す構造体
	 * @param onePageValInfo
	 *            1ページ制約情報
	 * @param imgValInfo
	 *            画像ページ制約情報
	 * @param mMoveValInfo
	 *            Moveの取り込み制約情報
	 * @return 8 : ページ移動+移動先ページユニークID再生成あり
	 */
	public static int moving_ScrapBookPage(MoveScrapPageInfo moveScrapPageInfo,
			String scrapbookPath, BookmarkForScrapArrange bookmarkInfo,
			BookmarkForScrapArrange bookmarkMoveInfo, ValueInfo onePageValInfo,
			ValueInfo imgValInfo, ValueInfo mMoveValInfo) {
		return JNI_movingScrapBookPage(moveScrapPageInfo, scrapbookPath,
				bookmarkInfo, bookmarkMoveInfo, onePageValInfo, imgValInfo,
				mMoveValInfo);
	}

	/**
	 * スクラップブックページ並び替え処理
	 *
	 * @param moveScrapPageInfo
	 *            スクラップブックの情報を表す構造体
	 * @param moveInsertPageInfo
	 *            並び替え時に、項目を挿入する位置
	 * @param bookmarkInfo
	 *            ブックマークファイルの情報
	 * @param mSortingValInfo
	 *            Sortingの取り込み制約情報
	 * @return 4 : +表紙差し替え 0 : ページ移動 それ以外 : エラー
	 */
	public static int sorting_ScrapBookPage(MoveScrapPageInfo moveScrapPageInfo,
			MoveInsertPageInfo moveInsertPageInfo,
			BookmarkForScrapArrange bookmarkInfo, ValueInfo mSortingValInfo) {
		return JNI_sortingScrapBookPage(moveScrapPageInfo, moveInsertPageInfo,
				bookmarkInfo, mSortingValInfo);
	}

	/**
	 * スクラップブックから更新対象一覧取得
	 *
	 * @param stScrapUpdateInfo
	 *            いずれかの配列がnullの場合、全体遷移無効
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int get_ScrapUpdateList(ScrapUpdateInfo stScrapUpdateInfo) {
		return JNI_getScrapUpdateList(stScrapUpdateInfo);
	}

	/**
	 * 原本コンテンツ情報取得
	 *
	 * @param scrapInfo
	 *            スクラップブックの情報
	 * @return 0 : 正常終了
	 */
	public static int get_OriginalContentInfo(ScrapOriginContentsInfo scrapInfo) {
		return JNI_getOriginalContentInfo(scrapInfo);
	}

	/**
	 * 登録ページ順の情報取得
	 *
	 * @param dspOrderInfo
	 *            表示順を取得したいスクラップブックのパスとユニークID
	 * @return 0 : 正常終了
	 */
	public static int get_DspOrderInfo(ScrapPageDspOrder dspOrderInfo) {
		return JNI_getDspOrderInfo(dspOrderInfo);
	}

	/**
	 * スクラップブック整合性チェック
	 *
	 * @param checkScrapbookInfo
	 *            スクラップブックの情報をを表す構造体(結果格納)
	 * @return 0 : エラーなし 7 : ブックマーク不整合 ビットのたっているエラーを返す 1 : 古いバージョン 2 : JSON解析エラー
	 *         4 : ブックマークのテーブルが無い それ以外 : エラー
	 */
	public static int check_ScrapBook(CheckScrapbookInfo checkScrapbookInfo) {
		return JNI_checkScrapBook(checkScrapbookInfo);
	}

	/**
	 * スクラップブック判定
	 *
	 * @param judgeScrapBookContent
	 *            スクラップブックかどうか判定させるパス(結果格納)
	 * @return 0 : スクラップブックではない 3 : スクラップブックである それ以外 : エラー
	 */
	public static int is_ScrapBook(JudgeScrapBookContent judgeScrapBookContent) {
		return JNI_isScrapBook(judgeScrapBookContent);
	}

	/**
	 * スクラップブッククリーニング
	 *
	 * @param scrapbookDirPath
	 *            作業ディレクトリフルパス
	 * @return 0 : 正常終了 マイナス以外 : エラー
	 */
	public static int clean_ScrapBook(String scrapbookDirPath) {
		return JNI_cleanScrapBook(scrapbookDirPath);
	}

	/**
	 * スクラップブックモジュール終了処理
	 *
	 * @return 0 :正常終了マイナス以外 : エラー
	 */
	public static int final_ScrapModuleEngine() {
		int ret = -1;
		// Without a successful init this returns NO_ERROR and never calls the native finaliser.
		// The flag is cleared only when finalisation succeeds, so a failed call can be repeated.
		if (mIsInitialized) {
			ret = JNI_finalScrapModuleEngine();
			if (ret == NO_ERROR)
				mIsInitialized = false;
		} else {
			ret = NO_ERROR;
		}
		return ret;
	}

	/**
	 * ブックマークのテーブル存在チェック
	 *
	 * @param dbPath
	 *            ブックマークDBパス
	 * @param mode
	 *            bmldのモード
	 * @return チェック結果
	 */
	public static int isExistTblBookmark(String dbPath, String mode) {
		return JNI_isExistTblBookmark(dbPath, mode);
	}

	/**
	 * ブックマークのテーブル再作成
	 *
	 * @param bookmarkPath
	 *            ブックマークDBパス
	 * @param mode
	 *            bmldのモード
	 * @param nVersion
	 *            バージョン
	 * @param bookmarkList
	 *            バージョンアップ処理として入れ替え処理
	 * @return 正常に解除できた場合0 エラーの場合マイナスの値
	 */
	public static int createTblBookmark(String bookmarkPath, String mode,
			int nVersion, ArrayList<BookmarkProperty> bookmarkList) {

		return JNI_createTblBookmark(bookmarkPath, mode, nVersion, bookmarkList);
	}

	/**
	 * ブックマーク機能の不具合解除
	 *
	 * @param bookmarkPath
	 *            ブックマークDBパス
	 * @param mode
	 *            bmldのモード
	 * @param backBookMark
	 *            退避していたブックマーク
	 * @param getBackBookMark
	 *            取得したブックマーク
	 * @param failedReturnCode
	 *            不正データの件数が何件あったかを返すための引数
	 * @return 正常に解除できた場合0 エラーの場合マイナスの値
	 */
	public static int fixBookmarkData(String bookmarkPath, String mode,
			ArrayList<BookmarkProperty> backBookMark,
			ArrayList<BookmarkProperty> getBackBookMark,
			ValueInfo failedReturnCode) {

		return JNI_fixBookmarkData(bookmarkPath, mode, backBookMark,
				getBackBookMark, failedReturnCode);
	}

	/**
	 * ブックマーク機能の不具合チェック
	 *
	 * @param bookmarkPath
	 *            ブックマークDBパス
	 * @param mode
	 *            bmldのモード
	 * @param returnAfterBackup
	 *            退避後の結果
	 * @return  不具合があった場合0 不具合がなかった場合プラスの値(分からない時は0以外)
	 */
	public static int checkDamageTblBookmark(String bookmarkPath,
			String mode, ValueInfo returnAfterBackup) {
		return JNI_checkDamageTblBookmark(bookmarkPath, mode, returnAfterBackup);
	}

	/**
	 * ブックマークデータ取得 JNIより呼び出し用。
	 * @param bookmarkDbFullPath
	 * @param bookId
	 * @param bookmarkType
	 * @param bookmarkList
	 * @return
	 */
	 public static int getBookmarkData(String bookmarkDbFullPath, String bookId,
              int bookmarkType , ArrayList<BookmarkProperty> bookmarkList) {
		 return JNI_getBookmarkData(bookmarkDbFullPath,bookId,bookmarkType,bookmarkList);
	}

	/**
	* ブックマーク機能：ブックマーク更新
	*
	* @param bookmarkPath
	*            ブックマークDBファイルのフルパス
	* @param cid
	*            ブックマークを更新する書籍のID
	* @param bookmarkType
	*            ブックマークの種類
	* @param bookmarkList
	*            更新するブックマークのリスト
	* @return	エラーコード
	*/
	public static int updateBookmarkData(		String bookmarkPath,
				String  cid,
				int bookmarkType,
				ArrayList<BookmarkProperty> bookmarkList
			){
		return JNI_updateBookmarkData(bookmarkPath,cid,bookmarkType,bookmarkList);
	}


	/**
	* ブックマーク機能：ブックマーク追加サイズ判定
	*
	* @param bookmarkPath
	*            ブックマークDBファイルのフルパス
	* @param bookmarkType
	*            ブックマークの種類
	* @return	エラーコード
	*/
	public static int checkAddBookmarkDataSize(String bookmarkPath, int bookmarkType){
		return JNI_checkAddBookmarkDataSize(bookmarkPath, bookmarkType);
	}

	/**
	* ブックマーク機能：ブックマーク追加
	*
	* @param bookmarkPath
	*            ブックマークDBファイルのフルパス
	* @param cid
	*            ブックマークを追加する書籍のID
	* @param bookmarkType
	*            ブックマークの種類
	* @param bookmarkList
	*            追加するブックマークのリスト
	* @return	エラーコード
	*/
	public static int addBookmarkData(String bookmarkPath, String  cid ,int bookmarkType ,ArrayList<BookmarkProperty> bookmarkList){
		return JNI_addBookmarkData(bookmarkPath,cid,bookmarkType, bookmarkList);
	}


	/**
	* ブックマーク機能：ブックマーク削除
	*
	* @param bookmarkPath
	*            ブックマークDBファイルのフルパス
	* @param cid
	*            ブックマークを削除する書籍のID
	* @param bookmarkType
	*            ブックマークの種類
	* @param bookmarkList
	*            削除するブックマークのリスト
	* @return	エラーコード
	*/
	public static int deleteBookmarkData(String bookmarkPath,
			String  cid,
			int bookmarkType,
			ArrayList<BookmarkProperty> bookmarkList){
		return JNI_deleteBookmarkData(bookmarkPath,cid, bookmarkType, bookmarkList);
	}

	/**
	 * 仕様：排他用
	 */
	public static boolean LockStartOtherProcess(String targetScrapPathStr){

		// The lock file sits next to the target path with a .lock suffix, and LockEndOtherProcess
		// must build the same name.
		String lockFilePath = targetScrapPathStr + ".lock";
		File lockFile = new File( lockFilePath);
		FileOutputStream mFileOutputStream = null;
		FileChannel mFileChannel = null;
		FileLock mFileLock = null;
		try{
			// Opening the stream creates the file if needed and truncates it. Any failure here,
			// including a missing parent directory, falls through to the catch and returns false.
			mFileOutputStream = new FileOutputStream(lockFile);
			try{
				mFileChannel = mFileOutputStream.getChannel();
				try{
					// Blocks until an exclusive lock on the whole file is granted. The class
					// monitor is not held while waiting, so synchronized static calls from other
					// threads can still run.
					mFileLock =	mFileChannel.lock();
				}finally{
					// The channel and stream are closed only when no lock was obtained. On success
					// they must stay open, because closing the channel releases the lock.
					if(mFileLock==null){
						mFileChannel.close();
					}
				}
			}finally{
				if(mFileLock==null){
					mFileOutputStream.close();
				}
			}
		}catch(Exception fnfe){
			return false;
		}

		// The open stream, channel and lock are kept under the lock file path so
		// LockEndOtherProcess can release and close them later. A second success for the same path
		// replaces the earlier handle.
		FileLockHandle mHandle = new FileLockHandle(mFileOutputStream,mFileChannel,
				mFileLock);
		synchronized(ScrapBookModuleManager.class){
			lockObjMap.put(lockFilePath,mHandle);
		}
		return true;
	}

	/**
	 * 仕様：排他用
	 */
	public synchronized static boolean LockEndOtherProcess(String targetScrapPathStr){

		String lockFilePath = targetScrapPathStr + ".lock";

		boolean returnBoolean = false;
		// An empty map, or no handle for this path, means nothing was locked here, so false is
		// returned.
		if(lockObjMap.isEmpty() == true){
			return returnBoolean;
		}
		//else
		FileLockHandle handle = lockObjMap.get(lockFilePath);
		// The handle is removed before its parts are checked, so an incomplete handle leaves the
		// map even though false is returned.
		lockObjMap.remove(lockFilePath);

		if(handle == null){
			return returnBoolean;
		}
		//else
		if(handle.stream==null || handle.channel == null){
			return returnBoolean;
		}
		//else

		if(handle.fileLock == null){
			return returnBoolean;
		}
		//else
		// The lock file is kept: another process may already hold it open and wait for its lock,
		// and a deleted file would let a third process lock a new file at the same path.
		try{
			handle.fileLock.release();
		}catch(Exception releaseException){
			return returnBoolean;
		}finally{
			try{
				// The channel is closed before the stream, and a failure at either step returns
				// false.
				handle.channel.close();
			}catch(Exception channelCloseException){
				return returnBoolean;
			}finally{
				try{
					handle.stream.close();
				}catch(Exception streamCloseException){
					return returnBoolean;
				}
			}
		}
		return true;
	}

	/**
	*インプロセス用のlockClass
	*/
	private static Map<String, LockEntry> mlockMapInProcess = Collections.synchronizedMap(new HashMap<String, LockEntry>());
	/**
	 * Pairs a ReentrantLock with a count of holds taken through lockStartInProcess. The entry is
	 * dropped from the map when the count returns to zero.
	 */
	private static class LockEntry {
	public LockEntry(int rc, final Lock l) { refCount = rc; lock = l; }
			public void setRefCount(int rc) { refCount = rc; }
			public int getRefCount() { return refCount; }
			public int incrementRefCount() {
			return ++refCount;
	}
		public int decrementRefCount() {
			// The count never goes below zero.
			if (refCount > 0) --refCount;
			return refCount;
	}
			public Lock getLock() { return lock; }
		private int refCount;
		private Lock lock;
	};
	/**
	*インプロセス用の、ロック開始
	*/
	public static void lockStartInProcess(String targetScrapPathStr){
		LockEntry entry = null;
		// The map monitor makes the lookup and the insert one step, so two threads that find no
		// entry cannot each insert their own.
		synchronized(mlockMapInProcess) {
			entry = mlockMapInProcess.get(targetScrapPathStr);
	        if (entry == null) {
				entry = new LockEntry(0, new ReentrantLock());
				mlockMapInProcess.put(targetScrapPathStr, entry);
	        }
			entry.incrementRefCount();
		}
		// The lock is taken outside the map monitor, so a thread waiting on one path does not
		// block lookups for other paths. The count rises before waiting, so the entry stays while a thread waits.
		entry.getLock().lock();
	}

	/**
	*インプロセス用の、ロック終了
	*/
	public static void lockEndInProcess(String targetScrapPathStr){
		LockEntry entry = null;
		synchronized(mlockMapInProcess) {
			entry = mlockMapInProcess.get(targetScrapPathStr);
			// Without an entry for the path this does nothing.
			if (entry != null) {
				// Must run on the thread that called lockStartInProcess, because ReentrantLock
				// throws IllegalMonitorStateException when a thread that does not hold it unlocks
				// it.
				entry.getLock().unlock();
				if (entry.decrementRefCount() == 0) {
					mlockMapInProcess.remove(targetScrapPathStr);
				}
			}
		}
	}
	/**
	 * Takes the in-process lock first so only one thread per path asks for the file lock.
	 * FileChannel.lock() throws OverlappingFileLockException when the same JVM already holds an
	 * overlapping lock.
	 */
	public static boolean scrapDependLockStart(String scrapDirPathStr_use){
		// The path is the app cache directory joined with the given name, so scrapDependLockEnd
		// must receive the same name to find both locks.
		String targetScrapPathStr = ExternalStorage.getContext().getApplicationContext().getCacheDir()
							.getPath() + File.separator + scrapDirPathStr_use;
		lockStartInProcess(targetScrapPathStr);
		// When the file lock fails, the in-process hold is given back before returning false so
		// none is left behind.
		if (false == LockStartOtherProcess(targetScrapPathStr)) {
			lockEndInProcess(targetScrapPathStr); // ロックを解放
			return false;
		}
		return true;
	}

	public static boolean scrapDependLockEnd(String scrapDirPathStr_use){
		String targetScrapPathStr = ExternalStorage.getContext().getApplicationContext().getCacheDir()
		.getPath() + File.separator + scrapDirPathStr_use;
		// Releases in reverse order of scrapDependLockStart: the file lock, then the in-process
		// lock. The in-process lock is released even when the file step fails, and only that step
		// decides the result.
		boolean result = LockEndOtherProcess(targetScrapPathStr);
		lockEndInProcess(targetScrapPathStr);
		return result;
	}

	/**
	 * Touched only while the class monitor is held, so the class monitor guards it.
	 */
	private static HashMap <String,FileLockHandle> lockObjMap = new HashMap<String,FileLockHandle>();

	private static class FileLockHandle{
	public FileOutputStream stream;
	public FileChannel channel;
	public FileLock fileLock;
	public FileLockHandle(FileOutputStream mStream,FileChannel mChannel,FileLock mFileLock){
		stream = mStream;
		channel = mChannel;
		fileLock = mFileLock;
	}
	}

	/**
	 * 取り込み後にコピーバックにファイルを移動する。
	 *
	 * @param oldPath
	 *            backuppath
	 * @param newPath
	 *            copypath
	 * @return true：正常終了 false：異常終了
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		boolean result = false;
		File originalFile = new File(oldPath);
		File copyFile = new File(newPath);
		// File.renameTo reports failure as false rather than throwing. It can fail when the paths
		// lie on different file systems or the target already exists.
		result = originalFile.renameTo(copyFile);
		return result;
	}

	/**
	 * 仕様：バックアップ、DBの排他に使用 アプリ専用のキャッシュフォルダの取得→プロセス間排他処理用の専用フォルダを作成
	 * @parm dirName
	 */
	public static String getBackUpAndAccessDbLockFilePath(String dirName,
			String scrapId, String fileTail) {
		// Builds <cache dir>/<dirName>/<scrapId><fileTail>. With dirName "bk", scrapId "12" and
		// fileTail ".lock", the result ends in bk/12.lock.
		String returnStr = ExternalStorage.getContext().getApplicationContext().getCacheDir()
				.getPath()
				+ File.separator;
		returnStr += dirName + File.separator;
		File mDir = new File(returnStr);
		// The directory is created when absent, but a false mkdirs() result is ignored and the
		// path is returned anyway.
		if (!mDir.exists()) {
			mDir.mkdirs();
		}
		returnStr += scrapId + fileTail;
		return returnStr;
	}

	/**
	 * import：JNI-C++のメソッド呼び出し
	 */
	private static native int JNI_getBookmarkData(	String bookmarkDbFullPath,
						String cid,
						int bookmarkType,
						ArrayList<BookmarkProperty> bookmarkList
						);
	private static native int JNI_updateBookmarkData(String bookmarkPath,
			String  cid,
			int bookmarkType,
			ArrayList<BookmarkProperty> bookmarkList
			);
	private static native int JNI_checkAddBookmarkDataSize(String bookmarkPath,
					int bookmarkType);
	private static native int JNI_addBookmarkData(String bookmarkPath,
			String  cid,
			int bookmarkType,
			ArrayList<BookmarkProperty> bookmarkList
			);
	private static native int JNI_deleteBookmarkData(String bookmarkPath, String  cid ,int bookmarkType ,ArrayList<BookmarkProperty> bookmarkList);
	private static native String JNI_getLimitSizeString();
	private static native int JNI_initScrapModuleEngine(ScrapInitInfo initInfo);
	private static native int JNI_finalScrapModuleEngine();
	private static native int JNI_makeScrapBook(ScrapbookInfo scrapbookInfo);
	private static native int JNI_deleteScrapBook(ScrapbookInfo scrapbookInfo);
	private static native int JNI_copyScrapBook(CopyScrapbookInfo info);
	private static native int JNI_AddScrapPageInfo(long scrapId,
			AddScrapPageInfo addScrapPageInfo,
			BookmarkForScrapArrange bookmarkInfo,
			BookmarkForScrapArrange bookmarkMoveInfo, ValueInfo onePageValInfo);
	private static native int JNI_addThumbImageScrapBookPage(
			AddPageThumbnailInfo addPageThumbnailinfo);
	private static native int JNI_commitAddPage(String scrapbookPath,
			BookmarkForScrapArrange bookmarkMoveInfo);
	private static native int JNI_deleteScrapBookPage(
			DeleteScrapPageInfo deleteScrapPageInfo,
			BookmarkForScrapArrange bookmarkMoveInfo, ValueInfo onePageValInfo);
	private static native int JNI_copyScrapBookPage(
			MoveScrapPageInfo moveScrapPageInfo, String scrapbookPath,
			BookmarkForScrapArrange bookmarkInfo,
			BookmarkForScrapArrange bookmarkMoveInfo, ValueInfo onePageValInfo,
			ValueInfo imgValInfo);
	private static native int JNI_movingScrapBookPage(
			MoveScrapPageInfo moveScrapPageInfo, String scrapbookPath,
			BookmarkForScrapArrange bookmarkInfo,
			BookmarkForScrapArrange bookmarkMoveInfo, ValueInfo onePageValInfo,
			ValueInfo imgValInfo, ValueInfo mMoveValInfo);
	private static native int JNI_sortingScrapBookPage(
			MoveScrapPageInfo moveScrapPageInfo,
			MoveInsertPageInfo moveInsertPageInfo,
			BookmarkForScrapArrange bookmarkInfo, ValueInfo mSortingValInfo);
	private static native int JNI_getScrapUpdateList(
			ScrapUpdateInfo stScrapUpdateInfo);
	private static native int JNI_getOriginalContentInfo(
			ScrapOriginContentsInfo scrapInfo);
	private static native int JNI_getDspOrderInfo(ScrapPageDspOrder dspOrderInfo);
	private static native int JNI_checkScrapBook(
			CheckScrapbookInfo checkScrapbookInfo);
	private static native int JNI_isScrapBook(
			JudgeScrapBookContent judgeScrapBookContent);
	private static native int JNI_cleanScrapBook(String scrapbookDirPath);
	private static native int JNI_fixBookmarkData(String mBookmarkDbFullPath,
												  String mMode,
												  ArrayList<BookmarkProperty> getBackBookMark,
												  ArrayList<BookmarkProperty> backBookMark,
												  ValueInfo restoreResultCount
												  );
	private static native int JNI_checkDamageTblBookmark(String bookmarkPath,
														 String mode,
														 ValueInfo returnAfterBackup);
	private static native int JNI_isExistTblBookmark(String bookmarkPath, String mode);
	private static native int JNI_createTblBookmark(String bookmarkPath,
													String mode,
													int nVersion,
													ArrayList<BookmarkProperty> bookmarkList
													);
	private static native int JNI_checkAddPageSize(boolean isAtSameTime,
												   AddScrapPageInfo moveScrapPageInfo,
												   int vectorSize,
												   ArrayList<BookmarkProperty> mBookmarkMoveList);
	private static native int JNI_checkCopyPageSize(boolean isAtSameTime,
													MoveScrapPageInfo moveScrapPageInfo,
													String mTargetScrapbookPath,
													int vectorSize,
													ArrayList<BookmarkProperty> mBookmarkMoveList);
	private static native int JNI_debugLogScrapBookmarkDb(String scrapbookPath);

}
