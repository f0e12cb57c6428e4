package jp.co.welrirel.android.xmdf.scrap;

/**
 * DefineScrapクラス
 * スクラップブック関連の定数定義クラス。
 *
 *
 */
public class DefineScrap {
    /**
     * ユーザー操作：なし.
     */
    public static final int SCRAPBOOK_USER_ACTION_NONE = -1;
    /**
     * ユーザー操作：新規.
     */
    public static final int SCRAPBOOK_USER_ACTION_NEW = 0;
    /**
     * ユーザー操作：詳細.
     */
    public static final int SCRAPBOOK_USER_ACTION_DETAIL = 1;
    /**
     * ユーザー操作：編集.
     */
    public static final int SCRAPBOOK_USER_ACTION_EDIT = 2;
    /**
     * ユーザー操作：コピー.
     */
    public static final int SCRAPBOOK_USER_ACTION_COPY = 3;

    /**
     * ブックマーク情報リストキー.
     */
    public static final String KEY_BOOKMARKINFO_LIST = "bookmarkinf_list";

    /**
     * コンテンツIDキー.
     */
    public static final String KEY_CONTENTS_ID = "contents_id";

    /**
     * 削除ブックマーク情報リストキー.
     */
    public static final String KEY_DELETE_BOOKMARKINFO_LIST = "delete_bookmarkinfo_list";

    /**
     * 呼び出し時のMODE.
     */
    public static final String KEY_SCRAPBOOK_USER_ACTION_TYPE = "ScrapbookUserActionType";

    /**
     * ScrapbookInfo情報キー.
     */
    public static final String KEY_SCRAPBOOK_INFO = "ScrapbookInfo";
    /**
     * リクエストトリガーキー.
     */
    public static final String KEY_SCRAPBOOK_REQUEST_TRIGGER = "ScrapbookRequestTrigger";
    /**
     * OriginScrapbookInfo情報キー.
     */
    public static final String KEY_ORIGIN_SCRAPBOOK_INFO = "OriginScrapbookInfo";

    /**
     * スクラップブックイベント：未選択状態.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_NONE = 0;

    /**
     * スクラップブックイベント：ページ追加.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_ADD_PAGE_BIG = 1;

    /**
     * スクラップブックイベント：リフローページ追加.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_ADD_PAGE_REFLOW = 2;

    /**
     * スクラップブックイベント：指定ページの範囲追加.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_ADD_RANGE = 3;

    /**
     * スクラップブックイベント：サムネイル一覧からの追加.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_ADD_FROM_THUMBNAIL = 4;

    /**
     * スクラップブックイベント：スクラップブックを新規作成して追加.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_CREATE_NEW_BOOK = 5;

    /**
     * スクラップブックイベント：ページ並べ替え.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_PAGE_SORT = 6;

    /**
     * スクラップブックイベント：ページ削除.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_PAGE_DEL = 7;

    /**
     * スクラップブックイベント：ページ移動.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_PAGE_MOVE = 8;

    /**
     * スクラップブックイベント：ページコピー.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_PAGE_COPY = 9;

    /**
     * スクラップブックイベント：スワイプ削除実行時.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_PAGE_SWIPE_DEL = 10;

    /**
     * スクラップブックイベント：スクラップブックコピー.
     */
    public static final int SCRAPBOOK_REQUEST_TRIGGER_COPY_SCRAPBOOK = 11;

    /**
     * スクラップブック選択モード 0:未選択.
     */
    public static final int SCRAPBOOK_EDIT_MODE_NONE = 0;
    /**
     * スクラップブック選択モード 1:ページコピーモード.
     */
    public static final int SCRAPBOOK_EDIT_MODE_COPY_PAGE = 1;
    /**
     * スクラップブック選択モード 2:ページ移動モード.
     */
    public static final int SCRAPBOOK_EDIT_MODE_MOVE_PAGE = 2;
    /**
     * スクラップブック選択モード 3:ページ追加モード.
     */
    public static final int SCRAPBOOK_EDIT_MODE_ADD_PAGE = 3;
    /**
     * スクラップブック選択モード 4:ページ追加移動モード.
     */
    public static final int SCRAPBOOK_EDIT_MODE_ADD_MOVE = 4;
    /**
     * スクラップブック選択モード 5:指定範囲追加モード.
     */
    public static final int SCRAPBOOK_EDIT_MODE_ADD_RANGE = 5;
    /**
     * スクラップブック選択モード 6:サムネイル.
     */
    public static final int SCRAPBOOK_EDIT_MODE_THUMBNAIL = 6;

    /**
     * 一時領域フォルダパス.
     */
    public static final String TMP_FOLDER_PATH = "/tmp/";

    /**
     * スクラップブック名.
     */
    public static final String SCRAPBOOK_NAME = "sample.lvf";

    /**
     * スクラップブックページ数上限.
     */
    public static final int SCRAPBOOK_PAGE_MAX = 1000;

}
