package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * スクラップテーブル
 */
public class Daotbl_scrapbook extends DaoBase {

    /**
     * Column names of the table. origin_id is the primary key registered in addPrimaryKey.
     */
    public static final String COLN_origin_id = "origin_id";
    public static final String COLN_contents_id = "contents_id";
    public static final String COLN_contentName = "contentName";
    public static final String COLN_View_id = "View_id";
    public static final String COLN_startFlowIndex = "startFlowIndex";
    public static final String COLN_endFlowIndex = "endFlowIndex";
    public static final String COLN_startOffset = "startOffset";
    public static final String COLN_endOffset = "endOffset";
    public static final String COLN_blockNo = "blockNo";
    public static final String COLN_currentRate = "currentRate";
    public static final String COLN_addDate = "addDate";
    /**
     * The column itself is named expiredate_date, unlike the field and accessors, which say
     * expiredate.
     */
    public static final String COLN_expiredate = "expiredate_date";
    public static final String COLN_view = "view";

    /**
     * All values stay null until a caller sets them or setDaoDataListAllColumn fills them from a
     * row.
     */
    private Integer COLV_origin_id = null;
    private String COLV_contents_id = null;
    private String COLV_contentName = null;
    private Integer COLV_View_id = null;
    private Integer COLV_startFlowIndex = null;
    private Integer COLV_endFlowIndex = null;
    private Integer COLV_startOffset = null;
    private Integer COLV_endOffset = null;
    private Integer COLV_blockNo = null;
    private Integer COLV_currentRate = null;
    private String COLV_addDate = null;
    private String COLV_expiredate = null;
    private Integer COLV_view = null;

    /**
     * コンストラクタ
     * @throws SQLException DBアクセス時のエラー
     * @throws SecurityException 指定エラー
     * @throws ClassNotFoundException 指定エラー
     * @throws NoSuchMethodException 指定エラー
     */
    public Daotbl_scrapbook() throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        // Used for the row objects built in setDaoDataListAllColumn, which pass no context.
        super(null,"kjroot.db");
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @throws SQLException DBアクセス時のエラー
     * @throws SecurityException 指定エラー
     * @throws ClassNotFoundException 指定エラー
     * @throws NoSuchMethodException 指定エラー
     */
    public Daotbl_scrapbook(Context context) throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        super(context,"kjroot.db");
    }

    @Override
    public void addPrimaryKey() {
        addPrimaryKeys(COLN_origin_id);
    }

    /**
     * 閲覧位置ID取得
     * @return COLV_View_id 閲覧位置ID
     */
    public Integer getCOLV_View_id() {
        return COLV_View_id;
    }

    /**
     * 追加日時取得
     * @return COLV_addDate 追加日時
     */
    public String getCOLV_addDate() {
        return COLV_addDate;
    }

    /**
     * ブロック番号取得
     * @return COLV_blockNo ブロック番号
     */
    public Integer getCOLV_blockNo() {
        return COLV_blockNo;
    }

    /**
     * コンテンツ名取得
     * @return COLV_contentName コンテンツ名
     */
    public String getCOLV_contentName() {
        return COLV_contentName;
    }

    /**
     * コンテンツID取得
     * @return COLV_contents_id コンテンツID
     */
    public String getCOLV_contents_id() {
        return COLV_contents_id;
    }

    /**
     * 読書率取得
     * @return COLV_currentRate 読書率
     */
    public Integer getCOLV_currentRate() {
        return COLV_currentRate;
    }

    /**
     * 範囲終端フローインデックス取得
     * @return COLV_endFlowIndex 範囲終端フローインデックス
     */
    public Integer getCOLV_endFlowIndex() {
        return COLV_endFlowIndex;
    }

    /**
     * 範囲終端オフセット取得
     * @return COLV_endOffset 範囲終端オフセット
     */
    public Integer getCOLV_endOffset() {
        return COLV_endOffset;
    }

    /**
     * 有効期限取得
     * @return COLV_expiredate 有効期限
     */
    public String getCOLV_expiredate() {
        return COLV_expiredate;
    }

    /**
     * スクラップ追加位置ID取得
     * @return COLV_origin_id スクラップ追加位置ID
     */
    public Integer getCOLV_origin_id() {
        return COLV_origin_id;
    }

    /**
     * 範囲開始フローインデックス取得
     * @return COLV_startFlowIndex 範囲開始フローインデックス
     */
    public Integer getCOLV_startFlowIndex() {
        return COLV_startFlowIndex;
    }

    /**
     * 範囲開始オフセット取得
     * @return COLV_startOffset 範囲開始オフセット
     */
    public Integer getCOLV_startOffset() {
        return COLV_startOffset;
    }

    /**
     * ビュー種別値取得
     * @return COLV_view ビュー種別値
     */
    public Integer getCOLV_view() {
        return COLV_view;
    }

    /**
     * 全てのデータを検索して取得する為のSQL文取得
     * @param orderBy ORDER BYの指定
     * @return SQL文
     * @throws SecurityException セキュリティ例外
     * @throws ClassNotFoundException クラス未検出例外
     */
    @Override
    protected String getSelectAllString(String orderBy) throws SecurityException, ClassNotFoundException {
        // Create a new query string builder.
        StringBuffer query = new StringBuffer();

        // Set SELECT.
        query.append(" SELECT ");

        // Set column names.
        query.append(COLN_origin_id + ", ");
        // The thirteen columns are selected in this order, from origin_id at index 0 to view at
        // index 12. setDaoDataListAllColumn reads them by those indexes, so any column added,
        // removed or moved here must be matched there.
        query.append(COLN_contents_id + ", ");
        query.append(COLN_contentName + ", ");
        // SQLite compares column names without regard to case, so the capital V does not change
        // which column is read.
        query.append(COLN_View_id + ", ");
        // The start pair and the end pair of flow index and offset give the two ends of the
        // scrapped range.
        query.append(COLN_startFlowIndex + ", ");
        query.append(COLN_endFlowIndex + ", ");
        query.append(COLN_startOffset + ", ");
        query.append(COLN_endOffset + ", ");
        query.append(COLN_blockNo + ", ");
        query.append(COLN_currentRate + ", ");
        query.append(COLN_addDate + ", ");
        query.append(COLN_expiredate + ", ");
        // The last column takes no trailing comma, because FROM follows directly.
        query.append(COLN_view);

        // Set FROM for get TableName.
        query.append(" FROM ").append(getTableName());

        // Set ORDER BY for order by string.
        if (!orderBy.equals("")) {
            // orderBy must not be null. An empty string adds no ORDER BY, and any other value is
            // appended to the SQL unchanged.
            query.append(" ORDER BY ").append(orderBy);
        }

        // Return full query string.
        return query.toString();
    }

    /**
     * 閲覧位置ID設定
     * @param COLV_View_id 閲覧位置ID
     */
    public void setCOLV_View_id(Integer COLV_View_id) {
        this.COLV_View_id = COLV_View_id;
    }

    /**
     * 追加日時設定
     * @param COLV_addDate 追加日時
     */
    public void setCOLV_addDate(String COLV_addDate) {
        this.COLV_addDate = COLV_addDate;
    }

    /**
     * ブロック番号設定
     * @param COLV_blockNo ブロック番号
     */
    public void setCOLV_blockNo(Integer COLV_blockNo) {
        this.COLV_blockNo = COLV_blockNo;
    }

    /**
     * コンテンツ名設定
     * @param COLV_contentName コンテンツ名
     */
    public void setCOLV_contentName(String COLV_contentName) {
        this.COLV_contentName = COLV_contentName;
    }

    /**
     * コンテンツID設定
     * @param COLV_contents_id コンテンツID
     */
    public void setCOLV_contents_id(String COLV_contents_id) {
        this.COLV_contents_id = COLV_contents_id;
    }

    /**
     * 読書率設定
     * @param COLV_currentRate 読書率
     */
    public void setCOLV_currentRate(Integer COLV_currentRate) {
        this.COLV_currentRate = COLV_currentRate;
    }

    /**
     * 範囲終端フローインデックス設定
     * @param COLV_endFlowIndex 範囲終端フローインデックス
     */
    public void setCOLV_endFlowIndex(Integer COLV_endFlowIndex) {
        this.COLV_endFlowIndex = COLV_endFlowIndex;
    }

    /**
     * 範囲終端オフセット設定
     * @param COLV_endOffset 範囲終端オフセット
     */
    public void setCOLV_endOffset(Integer COLV_endOffset) {
        this.COLV_endOffset = COLV_endOffset;
    }

    /**
     * 有効期限設定
     * @param COLV_expiredate 有効期限
     */
    public void setCOLV_expiredate(String COLV_expiredate) {
        this.COLV_expiredate = COLV_expiredate;
    }

    /**
     * スクラップ追加位置ID設定
     * @param COLV_origin_id スクラップ追加位置ID
     */
    public void setCOLV_origin_id(Integer COLV_origin_id) {
        this.COLV_origin_id = COLV_origin_id;
    }

    /**
     * 範囲開始フローインデックス設定
     * @param COLV_startFlowIndex 範囲開始フローインデックス
     */
    public void setCOLV_startFlowIndex(Integer COLV_startFlowIndex) {
        this.COLV_startFlowIndex = COLV_startFlowIndex;
    }

    /**
     * 範囲開始オフセット設定
     * @param COLV_startOffset 範囲開始オフセット
     */
    public void setCOLV_startOffset(Integer COLV_startOffset) {
        this.COLV_startOffset = COLV_startOffset;
    }

    /**
     * ビュー種別値設定
     * @param COLV_view ビュー種別値
     */
    public void setCOLV_view(Integer COLV_view) {
        this.COLV_view = COLV_view;
    }

    /** {@inheritDoc} */
    @Override
    protected ArrayList<DaoBase> setDaoDataListAllColumn(Cursor cursor) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException, IllegalArgumentException, InvocationTargetException {

        // Create a new data list.
        ArrayList<DaoBase> datalist = new ArrayList<DaoBase>();

        // The cursor is closed here even when reading a row throws, so callers must not use it
        // afterwards. Every row becomes a new object, and an empty cursor yields an empty list.
        try {
            // Set all row to datalist.
            while (cursor.moveToNext()) {
                // Create a new data object.
                Daotbl_scrapbook dataobject = new Daotbl_scrapbook();

                // Get-Set origin_id.
                dataobject.setCOLV_origin_id(getIntData(cursor, 0, false));

                // Get-Set contents_id.
                dataobject.setCOLV_contents_id(getStrData(cursor, 1));

                // Get-Set contentName.
                dataobject.setCOLV_contentName(getStrData(cursor, 2));

                // Get-Set View_id.
                dataobject.setCOLV_View_id(getIntData(cursor, 3, false));

                // Get-Set startFlowIndex.
                dataobject.setCOLV_startFlowIndex(getIntData(cursor, 4, false));

                // Get-Set endFlowIndex.
                dataobject.setCOLV_endFlowIndex(getIntData(cursor, 5, false));

                // Get-Set startOffset.
                dataobject.setCOLV_startOffset(getIntData(cursor, 6, false));

                // Get-Set endOffset.
                dataobject.setCOLV_endOffset(getIntData(cursor, 7, false));

                // Get-Set blockNo.
                dataobject.setCOLV_blockNo(getIntData(cursor, 8, false));

                // Get-Set currentRate.
                dataobject.setCOLV_currentRate(getIntData(cursor, 9, false));

                // Get-Set addDate.
                dataobject.setCOLV_addDate(getStrData(cursor, 10));

                // Get-Set expiredate.
                dataobject.setCOLV_expiredate(getStrData(cursor, 11));

                // Get-Set view.
                dataobject.setCOLV_view(getIntData(cursor, 12, false));

                // Add data object to list.
                datalist.add(dataobject);
            }
        } finally {
            cursor.close();
        }

        // Return data list.
        return datalist;
    }

}
