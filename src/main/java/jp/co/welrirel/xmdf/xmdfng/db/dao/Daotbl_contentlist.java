package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * 目次情報テーブル
 */
public class Daotbl_contentlist extends DaoBase {

    /**
     * Column names of the table. content_list_id is also the primary key registered in
     * addPrimaryKey.
     */
    public static final String COLN_content_list_id = "content_list_id";
    public static final String COLN_view_id = "view_id";
    public static final String COLN_caption = "caption";
    public static final String COLN_link = "link";
    public static final String COLN_hierarchy = "hierarchy";

    private Integer COLV_content_list_id = null;
    private Integer COLV_view_id = null;
    private String COLV_caption = null;
    private String COLV_link = null;
    private Integer COLV_hierarchy = null;
    /**
     * The four position fields below are not part of the SELECT. Rows read from the table keep -1
     * in them until a caller sets them.
     */
    private long flowIndex = -1; //XMDF:フローインデックス HTML,BigImage:フローインデックス or ページインデックス
    private long blockNumMin = -1; //XMDF:ブロック番号(最小) HTML,BigImage:コンテント内の各フローファイルのインデックス(最小)
    private long blockNumMax = -1; //XMDF:ブロック番号(最大) HTML,BigImage:コンテント内の各フローファイルのインデックス(最大)
    private long offset = -1; //XMDF,HTML,BigImage:どの状態でも同じ(フローインデックスの頭からのバイトオフセット)

    /**
     * コンストラクタ
     * @throws SQLException DBアクセス時のエラー
     * @throws SecurityException 指定エラー
     * @throws ClassNotFoundException 指定エラー
     * @throws NoSuchMethodException 指定エラー
     */
    public Daotbl_contentlist() throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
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
    public Daotbl_contentlist(Context context) throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        super(context,"kjroot.db");
    }

    @Override
    public void addPrimaryKey() {
        addPrimaryKeys(COLN_content_list_id);
    }

    /**
     * ブロック番号(最大)取得
     * @return blockNumMax ブロック番号(最大)
     */
    public long getBlockNumMax() {
        return blockNumMax;
    }

    /**
     * ブロック番号(最小)取得
     * @return blockNumMin ブロック番号(最小)
     */
    public long getBlockNumMin() {
        return blockNumMin;
    }

    /**
     * 表示名取得
     * @return COLV_caption 表示名
     */
    public String getCOLV_caption() {
        return COLV_caption;
    }

    /**
     * 内容ID取得
     * @return COLV_content_list_id 内容ID
     */
    public Integer getCOLV_content_list_id() {
        return COLV_content_list_id;
    }

    /**
     * 階層取得
     * @return COLV_hierarchy 階層
     */
    public Integer getCOLV_hierarchy() {
        return COLV_hierarchy;
    }

    /**
     * リンク情報取得
     * @return COLV_link リンク情報
     */
    public String getCOLV_link() {
        return COLV_link;
    }

    /**
     * 閲覧位置ID取得
     * @return COLV_view_id 閲覧位置ID
     */
    public Integer getCOLV_view_id() {
        return COLV_view_id;
    }

    /**
     * フローインデックス取得
     * @return flowIndex フローインデックス
     */
    public long getFlowIndex() {
        return flowIndex;
    }

    /**
     * オフセット取得
     * @return offset オフセット
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Columns are selected in the order content_list_id, view_id, caption, link, hierarchy.
     * setDaoDataListAllColumn reads them by index 0 to 4, so both must change together. orderBy must not be
     * null. An empty string adds no ORDER BY, and any other value is appended to the SQL as is.
     */
    @Override
    protected String getSelectAllString(String orderBy) throws SecurityException, ClassNotFoundException {
        // Create a new query string builder.
        StringBuffer query = new StringBuffer();

        // Set SELECT.
        query.append(" SELECT ");

        // Set column names.
        query.append(COLN_content_list_id + ", ");
        query.append(COLN_view_id + ", ");
        query.append(COLN_caption + ", ");
        query.append(COLN_link + ", ");
        query.append(COLN_hierarchy);

        // Set FROM for get TableName.
        query.append(" FROM ").append(getTableName());

        // Set ORDER BY for order by string.
        if (!orderBy.equals("")) {
            query.append(" ORDER BY ").append(orderBy);
        }

        // Return full query string.
        return query.toString();
    }

    /**
     * ブロック番号(最大)設定
     * @param blockNumMax ブロック番号(最大)
     */
    public void setBlockNumMax(long blockNumMax) {
        this.blockNumMax = blockNumMax;
    }

    /**
     * ブロック番号(最小)設定
     * @param blockNumMin ブロック番号(最小)
     */
    public void setBlockNumMin(long blockNumMin) {
        this.blockNumMin = blockNumMin;
    }

    /**
     * 表示名設定
     * @param COLV_caption 表示名
     */
    public void setCOLV_caption(String COLV_caption) {
        this.COLV_caption = COLV_caption;
    }

    /**
     * 内容ID設定
     * @param COLV_content_list_id 内容ID
     */
    public void setCOLV_content_list_id(Integer COLV_content_list_id) {
        this.COLV_content_list_id = COLV_content_list_id;
    }

    /**
     * 階層設定
     * @param COLV_hierarchy 階層
     */
    public void setCOLV_hierarchy(Integer COLV_hierarchy) {
        this.COLV_hierarchy = COLV_hierarchy;
    }

    /**
     * リンク情報設定
     * @param COLV_link リンク情報
     */
    public void setCOLV_link(String COLV_link) {
        this.COLV_link = COLV_link;
    }

    /**
     * 閲覧位置ID設定
     * @param COLV_view_id 閲覧位置ID
     */
    public void setCOLV_view_id(Integer COLV_view_id) {
        this.COLV_view_id = COLV_view_id;
    }

    /** {@inheritDoc} */
    @Override
    protected ArrayList<DaoBase> setDaoDataListAllColumn(Cursor cursor) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException, IllegalArgumentException, InvocationTargetException {

        // Create a new data list.
        ArrayList<DaoBase> datalist = new ArrayList<DaoBase>();

        // The cursor is closed here even when reading a row throws, so callers must not use it
        // afterwards. An empty cursor yields an empty list.
        try {
            // Set all row to datalist.
            while (cursor.moveToNext()) {
                // Create a new data object.
                Daotbl_contentlist dataobject = new Daotbl_contentlist();

                // Get-Set content_list_id.
                dataobject.setCOLV_content_list_id(getIntData(cursor, 0, false));

                // Get-Set view_id.
                dataobject.setCOLV_view_id(getIntData(cursor, 1, false));

                // Get-Set caption.
                dataobject.setCOLV_caption(getStrData(cursor, 2));

                // Get Hierarchy.
                Integer hierarchy = getIntData(cursor, 4, false);
                // A negative hierarchy marks an entry without a link. The link column is ignored
                // and the sign is dropped, so a stored -2 gives hierarchy 2 and a null link.
                if(hierarchy < 0) {
                    dataobject.setCOLV_link(null);
                    hierarchy = -hierarchy;
                } else {
                    dataobject.setCOLV_link(getStrData(cursor, 3));
                }

                //hierarchyの若干の特例処理
                dataobject.setCOLV_hierarchy(hierarchy);

                // Add data object to list.
                datalist.add(dataobject);
            }
        } finally {
            cursor.close();
        }

        // Return data list.
        return datalist;
    }

    /**
     * フローインデックス設定
     * @param flowIndex フローインデックス
     */
    public void setFlowIndex(long flowIndex){
        this.flowIndex = flowIndex;
    }

    /**
     * オフセット設定
     * @param offset オフセット
     */
    public void setOffset(long offset){
        this.offset = offset;
    }

}
