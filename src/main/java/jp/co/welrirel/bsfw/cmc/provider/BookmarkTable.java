/*
 * Defines the bookmark and marker table, with its column set, a single index on contents_id and
 * overrides that adjust values before inserts and updates. prepareInsert fills in a generated _id
 * and an updated timestamp when the caller leaves them out, and prepareUpdate fills in updated the
 * same way. getSelectionFilter returns a condition that excludes rows whose delete_flag is 1
 * wherever that filter is applied. The base class turns COLUMNS and INDEXES into CREATE TABLE,
 * CREATE INDEX and DROP INDEX statements, and populateData is empty, so this table gets no seed
 * rows.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.UUID;

public class BookmarkTable extends BaseTable {

    public static final String TABLE_NAME = "all_bookmark_info"; //$NON-NLS-1$
    public static final String TABLE_KEY = "bookmarkinfo"; //$NON-NLS-1$
    /**
     * Yields "all_bookmark_info.", the prefix getSelectionFilter uses to qualify delete_flag.
     */
    public static final String TABLE_PREFIX = BookmarkTable.TABLE_NAME + "."; //$NON-NLS-1$

    /** 0:OFF */
    public static final int FLAG_OFF = 0;
    /** 1:ON */
    public static final int FLAG_ON = 1;

    public static final int KIND_1 = 1;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;

    /** 色定義（RGB値） */
    private static final int COLOR_PINK = 16745889;
    private static final int COLOR_MAGENTA = 16747775;
    private static final int COLOR_BLUE = 9026559;
    private static final int COLOR_CYAN = 9691638;
    private static final int COLOR_GREEN = 7135627;
    private static final int COLOR_YELLOW_GREEN = 12841249;
    private static final int COLOR_YELLOW = 16764490;
    private static final int COLOR_GRAY = 11513775;
    private static final int COLOR_LIGHT_PINK = 16767963;
    private static final int COLOR_LIGHT_BLUE = 11920639;
    private static final int COLOR_LIGHT_GREEN = 13958323;
    private static final int COLOR_LIGHT_YELLOW = 16580533;
    private static final int COLOR_WHITE = 16579836;
    private static final int COLOR_LIGHT_GRAY = 14079702;

    // -----------------------------------------------------------------------
    // カラム定義
    // -----------------------------------------------------------------------
    /** 列定義 */
    public static final String[][] COLUMNS = new String[][] {
            {BaseColumns._ID, "TEXT PRIMARY KEY NOT NULL"}, //$NON-NLS-1$
            {"contents_id" ,"TEXT NOT NULL" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "kind" ,"NTEGER NOT NULL"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"view_id", "INTEGER"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"flow_index", "INTEGER"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"start_offset", "INTEGER"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"end_offset", "INTEGER" }, //$NON-NLS-1$ //$NON-NLS-2$
            {"position", "INTEGER"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"page_number", "TEXT"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"marker", "TEXT"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"color", "INTEGER" }, //$NON-NLS-1$ //$NON-NLS-2$
            {"text_comment_string", "TEXT DEFAULT(null)" }, //$NON-NLS-1$ //$NON-NLS-2$
            {"text_comment_date_added", "TEXT DEFAULT(null)" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "text_comment_font_size", "INTEGER NOT NULL DEFAULT(-1)"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "text_comment_font_color", "INTEGER NOT NULL DEFAULT(-1)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"currentposition", "TEXT"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "bookmark_color" ,"INTEGER"},//ブックマーク色 //$NON-NLS-1$ //$NON-NLS-2$
            {"marker_date" ,"TEXT" },//マーカー登録日時 //$NON-NLS-1$ //$NON-NLS-2$
            {"updated", "TEXT DEFAULT(datetime('now', '+9 hours'))" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "delete_flag", "INTEGER NOT NULL DEFAULT(0)"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "update_flg", "INTEGER NOT NULL DEFAULT(0)"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "add_flg", "INTEGER NOT NULL DEFAULT(0)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"scrap_db_id" ,"TEXT"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"created" ,"TEXT"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "status", "INTEGER NOT NULL DEFAULT(0)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"process_count" , "INTEGER NOT NULL DEFAULT(0)"} }; //$NON-NLS-1$ //$NON-NLS-2$

    /** カラム「_id」 */
    public static final String ID_COLUMN = COLUMNS[0][0];
    /** カラム「contents_id」*/
    public static final String CONTENTS_ID_COLUMN = COLUMNS[1][0];
    /** カラム「kind」 */
    public static final String KIND_COLUMN = COLUMNS[2][0];
    /** カラム「view_id」 */
    public static final String VIEW_ID_COLUMN = COLUMNS[3][0];
    /** カラム「flow_index」 */
    public static final String FLOW_INDEX_COLUMN = COLUMNS[4][0];
    /** カラム「start_offset」 */
    public static final String START_OFFSET_COLUMN = COLUMNS[5][0];
    /** カラム「end_offset」 */
    public static final String END_OFFSET_COLUMN = COLUMNS[6][0];
    /** カラム「position」 */
    public static final String POSITION_COLUMN = COLUMNS[7][0];
    /** カラム「page_number」 */
    public static final String PAGE_NUMBER_COLUMN = COLUMNS[8][0];
    /** カラム「marker」 */
    public static final String MARKER_COLUMN = COLUMNS[9][0];
    /** カラム「color」 */
    public static final String COLOR_COLUMN = COLUMNS[10][0];
    /** カラム「text_comment_string」 */
    public static final String TEXT_COMMENT_COLUMN = COLUMNS[11][0];
    /** カラム「text_comment_date_added」 */
    public static final String TEXT_COMMENT_DATE_COLUMN = COLUMNS[12][0];
    /** カラム「text_comment_font_size」 */
    public static final String TEXT_COMMENT_FONT_SIZE_COLUMN = COLUMNS[13][0];
    /** カラム「text_comment_font_color」 */
    public static final String TEXT_COMMENT_FONT_COLOR_COLUMN = COLUMNS[14][0];
    /** カラム「currentposition」 */
    public static final String CURRENT_POSITION_COLUMN = COLUMNS[15][0];
    /** カラム「bookmark_color」 */
    public static final String BOOKMARK_COLOR_COLUMN = COLUMNS[16][0];
    /** カラム「marker_date」 */
    public static final String MARKER_DATE_COLUMN = COLUMNS[17][0];
    /** カラム「updated」 */
    public static final String UPDATED_COLUMN = COLUMNS[18][0];
    /** カラム「delete_flag」 */
    public static final String DELETE_FLAG_COLUMN = COLUMNS[19][0];
    /** カラム「update_flg」 */
    public static final String UPDATE_FLAG_COLUMN = COLUMNS[20][0];
    /** カラム「add_flg」 */
    public static final String ADD_FLAG_COLUMN = COLUMNS[21][0];
    /** カラム「scrap_db_id」 */
    public static final String SCRAP_DB_ID_COLUMN = COLUMNS[22][0];
    /** カラム「created」 */
    public static final String CREATED_COLUMN = COLUMNS[23][0];
    /** カラム「status」 */
    public static final String STATUS_COLUMN = COLUMNS[24][0];
    /** カラム「process_count」 */
    public static final String PROCESS_COUNT_COLUMN = COLUMNS[25][0];

    /**
     * Defines one index, abi_idx_contentsid. The base class turns it into "CREATE INDEX IF NOT
     * EXISTS abi_idx_contentsid ON all_bookmark_info (contents_id ASC);" and "DROP INDEX
     * abi_idx_contentsid;".
     */
    private static final String[][] INDEXES = new String[][]{new String[]{"abi_idx_contentsid", BookmarkTable.CONTENTS_ID_COLUMN + " ASC"}}; //$NON-NLS-1$ //$NON-NLS-2$

    /** ステータスONの定義 */
    public static final int STATUS_ON = 1 ;
    
    /** ステータスOFFの定義 */
    public static final int STATUS_OFF = 0 ;

    // -----------------------------------------------------------------------
    // public メソッド
    // -----------------------------------------------------------------------
    /**
     * 1. insertする値がない場合、自動生成値を追加：<BR>
     * _ID：UUID.randomUUID().toString()、updated：現在時刻<BR><BR>
     * 2. 値を使って、DBに挿入する情報をつくって、返す
     *
     * @param value 挿入する値
     */
    @Override
    public ContentValues prepareInsert(final ContentValues value) {

        // A null argument is returned unchanged, while a non-null one is changed in place and then
        // returned.
        if (null != value) {
            // _id is TEXT PRIMARY KEY NOT NULL, so an id supplied by the caller is kept and an id
            // is generated only when it is missing.
            if (null == value.get(ID_COLUMN)) {
                // The random UUID is stored with literal double-quote characters around it, so the
                // key is 38 characters long, not 36.
                value.put(ID_COLUMN, "\"" + UUID.randomUUID().toString() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Because updated is always set here for a non-null value, the column's SQL default,
            // datetime('now', '+9 hours'), does not apply to rows that pass through this method.
            if (null == value.get(UPDATED_COLUMN)) {
                // ProviderUtils returns Asia/Tokyo time in the form yyyy/MM/dd HH:mm:ss with a
                // single quote at each end.
                value.put(UPDATED_COLUMN, ProviderUtils.getCurrentTimestamp());
            }
        }
        return value;
    }

    /**
     * 該当のクエリに自動追加する条件を返す
     *
     * @return String セレクション条件
     */
    @Override
    public String getSelectionFilter() {
        // Produces "all_bookmark_info.delete_flag != 1", qualified with the table name so the
        // column reference stays unambiguous when a query joins another table that also has
        // delete_flag. delete_flag is NOT NULL DEFAULT(0), so new rows pass, as does any value
        // other than 1.
        return BookmarkTable.TABLE_PREFIX + DELETE_FLAG_COLUMN + " != " + "1"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * 更新値に updated が無ければ現在時刻を設定して返す
     * @see jp.co.welrirel.bsfw.cmc.provider.BaseTable#prepareUpdate(android.content.ContentValues)
     *
     * @param values 更新しようとする値
     */
    @Override
    public ContentValues prepareUpdate(ContentValues values) {

        // Only updated is filled in here. An update that sets updated explicitly keeps the
        // caller's value, and no _id is ever generated on update.
        if (null != values) {
            if (null == values.get(UPDATED_COLUMN)) {
                values.put(UPDATED_COLUMN, ProviderUtils.getCurrentTimestamp());
            }
        }
        return values;
    }

    /**
     * 列定義.
     *
     * @return 列名定義
     */
    @Override
    public String[][] getColumnDefinitions() {
        return COLUMNS;
    }

    /**
     * テーブルキーを取得する.
     *
     * @return テーブルキーを返す
     */
    @Override
    public String getTableKey() {
        return TABLE_KEY;
    }

    /**
     * 定義したIndexを返す
     *
     * @return 定義したIndex
     */
    @Override
    public String[][] getIndexDefinitions() {
        // The same array feeds both getIndexCreateStatements and getDropIndexStatements in the
        // base class, so the two stay in step.
        return INDEXES;
    }

    /**
     * テーブルネームを取得する.
     *
     * @return 定義したテーブルネームを返す
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * BaseTableの抽象メソッドをOverrideして実装。<br>
     * 初期データ登録のメソッド<br>
     * このテーブルの場合、初期データ登録はないとて空実装
     *
     * @param db データベース
     * @param defaultValues デフォルト値
     */
    @Override
    public void populateData(final SQLiteDatabase db, final String defaultValues) {
        // 初期データ登録は無い
    }

    /**
     * テーブルのスキーマバージョンを取得するメソッドです。<br>
     * 常に1を返します。
     *
     * @return バージョン
     */
    public int getSchemaVersion() {
        return 1;
    }
}
