/*
 * Defines the numeric result codes for progressive download as long constants in an interface, so
 * implementers can use them unqualified. The values are grouped by thousands: 0 and 1 for success
 * and user cancel, and the 1000s for download communication. The 2000s cover ticket, disk and
 * scrapbook backup, and the 3000s cover memory, argument and management failures, with parser
 * errors in the 3100s and file errors in the 3200s. The last two constants hold HTTP statuses 400
 * and 200, not codes of this scheme.
 */
package jp.co.welrirel.android.xmdf.depend.progressive;

public interface ProgressiveDLErrorCode {

    //プログレッシブダウンロードのエラーコード
    public static final long PDL_NO_ERROR = 0L; //エラーなし
    public static final long PDL_USER_CANCEL = 1L; //ユーザからのキャンセル

    /**
     * Base of the download group. The next three are offsets from it, giving 1001 for timeout,
     * 1002 for read size and 1003 for checksum, so changing this value moves all four together.
     */
    public static final long PDL_DL_CONNECTION_ERROR = 1000L; //ダウンロード接続エラー
    public static final long PDL_DL_TIMEOUT_ERROR = PDL_DL_CONNECTION_ERROR + 1; //ダウンロード通信タイムアウトエラー
    public static final long PDL_DL_READSIZE_ERROR = PDL_DL_CONNECTION_ERROR + 2; //読み込みサイズエラー
    public static final long PDL_DL_SUMCHECK_ERROR = PDL_DL_CONNECTION_ERROR + 3; //サムチェックエラー

    public static final long PDL_TICKET_UPDATE_ERROR = 2000L; //ティケット更新エラー
    public static final long PDL_DISKFULL_ERROR = 2001L; //ディスク空き容量エラー
    public static final long PDL_SCRAPBOOK_BKUP_SIZE_OVER_ERROR = 2002L; //スクラップブックバックアップサイズ超過エラー

    /**
     * Only the next two codes are derived from this base (3001, 3002); 3003 onward are literals,
     * so moving the base would leave gaps or collide with them.
     */
    public static final long PDL_MALLOC_ERROR = 3000L; //メモリ確保エラー
    public static final long PDL_ARGUMENT_ERROR = PDL_MALLOC_ERROR + 1; //引数エラー
    public static final long PDL_OPENSUMCHECK_ERROR = PDL_MALLOC_ERROR + 2; //オープン時サムチェックエラー

    // 要求ファイルが見つからない
    public static final long PDL_DL_REQUESTFILE_NOT_FOUND = 3003L;

    // 管理領域が満杯
    public static final long PDL_MNG_FULLY_BOOKED = 3004L;

    // 要求した書籍が見つからない
    public static final long PDL_MNG_REQUESTBOOK_NOT_FOUND = 3005L;

    // メモリ不足
    public static final long PDL_OUT_OF_MEMORY = 3006L;

    // 共有メモリ取得エラー
    public static final long PDL_SHAREDMEMORY_OPEN_ERROR = 3007L;

    // 排他処理にて異常
    public static final long PDL_MUTUAL_EXCLUSION_ERROR = 3008L;

    // スレッドの開始失敗
    public static final long PDL_THREAD_START_ERROR = 3009L;

    // バイナリパーサー生成エラー
    public static final long PDL_BINARYPARSER_NEW_ERROR = 3100L;

    // バイナリパーサー設定エラー
    public static final long PDL_BINARYPARSER_SET_ERROR = 3101L;

    // バイナリパーサー解析エラー
    public static final long PDL_BINARYPARSER_PARSE_ERROR = 3102L;

    // ファイル作成エラー
    public static final long PDL_FILE_MAKE_ERROR = 3200L;

    // ファイル書き込みエラー
    public static final long PDL_FILE_WRITE_ERROR = 3201L;

    // ファイル削除エラー
    public static final long PDL_FILE_ERASE_ERROR = 3202L;

    // ファイルオープンエラー
    public static final long PDL_FILE_OPEN_ERROR = 3203L;

    // ファイル読み込みエラー
    public static final long PDL_FILE_READ_ERROR = 3204L;

    // ファイル移動エラー
    public static final long PDL_FILE_MOVE_ERROR = 3205L;


    // HTTPレスポンスステータス(不正なリクエスト)
    public static final long PDL_HTTP_STATUS_BAD_REQUEST = 400;

    // HTTPレスポンスステータス
    public static final long PDL_HTTP_STATUS_OK = 200;
}
