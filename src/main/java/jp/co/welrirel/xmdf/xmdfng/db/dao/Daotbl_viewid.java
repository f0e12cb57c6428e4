package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * 閲覧位置管理テーブル
 */
public class Daotbl_viewid extends DaoBase {

    public static final String COLN_view_id = "view_id";
    public static final String COLN_view = "view";
    public static final String COLN_root_folder = "root_folder";
    public static final String COLN_prev_id = "prev_id";
    public static final String COLN_next_id = "next_id";
    public static final String COLN_effect = "effect";
    public static final String COLN_binding = "binding";
    public static final String COLN_caption = "caption";
    public static final String COLN_volume_num = "volume_num";
    public static final String COLN_version = "version";
    /**
     * Values of the view column that select how the content is shown.
     */
    public static final int VIEW_XMDF = 0x0000; /* コンテンツ表示方法 ： XMDF */
    public static final int VIEW_HTML = 0x0001; /* コンテンツ表示方法 ： HTML */
    public static final int VIEW_BIGIMAGE = 0x0002; /* コンテンツ表示方法 ： ビッグ画像 */
    /**
     * This column order fixes the indexes read in setDaoDataListAllColumn. version must stay last,
     * at index 9, so that the shorter query below keeps indexes 0 to 8 unchanged.
     */
    private static final String SELECT_ALL_STRING =
        "SELECT view_id,view,root_folder,prev_id,next_id,effect,binding,caption,volume_num,version FROM ";
    /**
     * Same as SELECT_ALL_STRING without the version column, for tables that lack it.
     */
    private static final String SELECT_CST_STRING =
        "SELECT view_id,view,root_folder,prev_id,next_id,effect,binding,caption,volume_num FROM ";

    private Integer COLV_view_id = null;
    private Integer COLV_view = null;
    private String COLV_root_folder = null;
    private Integer COLV_prev_id = null;
    private Integer COLV_next_id = null;
    private Integer COLV_effect = null;
    private Integer COLV_binding = null;
    private String COLV_caption = null;
    private Integer COLV_volume_num = null;
    private String COLV_version = null;

    /**
     * コンストラクタ
     * @throws SQLException DBアクセス時のエラー
     * @throws SecurityException 指定エラー
     * @throws ClassNotFoundException 指定エラー
     * @throws NoSuchMethodException 指定エラー
     */
    public Daotbl_viewid() throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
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
    public Daotbl_viewid(Context context) throws SQLException, SecurityException, ClassNotFoundException,
        NoSuchMethodException {
        super(context,"kjroot.db");
    }

    @Override
    public void addPrimaryKey() {
        // view_id is the key. prev_id and next_id hold view_id values of the neighbouring pages.
        addPrimaryKeys(COLN_view_id);
    }

    /**
     * 中央寄せ位置取得
     * @return COLV_binding 中央寄せ位置
     */
    public Integer getCOLV_binding() {
        return COLV_binding;
    }

    /**
     * タトル取得
     * @return COLV_caption タトル
     */
    public String getCOLV_caption() {
        return COLV_caption;
    }

    /**
     * 切り替え効果取得
     * @return COLV_effect 切り替え効果
     */
    public Integer getCOLV_effect() {
        return COLV_effect;
    }

    /**
     * 次頁のview_id取得
     * @return COLV_next_id 次頁のview_id
     */
    public Integer getCOLV_next_id() {
        return COLV_next_id;
    }

    /**
     * 前頁のview_id取得
     * @return COLV_prev_id 前頁のview_id
     */
    public Integer getCOLV_prev_id() {
        return COLV_prev_id;
    }

    /**
     * フォルダ格納場所取得
     * @return COLV_root_folder フォルダ格納場所
     */
    public String getCOLV_root_folder() {
        return COLV_root_folder;
    }

    /**
     * バージョン取得
     * @return COLV_version バージョン
     */
    public String getCOLV_version() {
        return COLV_version;
    }

    /**
     * プレビュー種別取得
     * @return COLV_view プレビュー種別
     */
    public Integer getCOLV_view() {
        return COLV_view;
    }

    /**
     * 閲覧位置ID取得
     * @return COLV_view_id 閲覧位置ID
     */
    public Integer getCOLV_view_id() {
        return COLV_view_id;
    }

    /**
     * 最大表示文字数取得
     * @return COLV_volume_num 最大表示文字数
     */
    public Integer getCOLV_volume_num() {
        return COLV_volume_num;
    }

    /**
     * Builds the fallback query used by selectAll. orderBy follows the same rules as in
     * getSelectAllString.
     */
    protected String getCstSelectAllString(String orderBy) throws SecurityException, ClassNotFoundException {
        StringBuffer query = new StringBuffer(SELECT_CST_STRING);

        // Get TableName for select all string make.
        query.append(getTableName());

        // Set ORDER BY string.
        if (!orderBy.equals("")) {
            // orderBy must not be null. An empty string adds no ORDER BY, and any other value is
            // appended unchanged.
            query.append(" ORDER BY ").append(orderBy);
        }

        // Return SELECT ALL string.
        return query.toString();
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
        StringBuffer query = new StringBuffer(SELECT_ALL_STRING);

        // Get TableName for select all string make.
        query.append(getTableName());

        // Set ORDER BY string.
        if (!orderBy.equals("")) {
            query.append(" ORDER BY ").append(orderBy);
        }

        // Return SELECT ALL string.
        return query.toString();
    }

    @Override
    public ArrayList<DaoBase> selectAll(String orderBy) throws ClassNotFoundException, SecurityException,
        NoSuchMethodException, IllegalAccessException, InstantiationException, IllegalArgumentException,
        InvocationTargetException {
        ArrayList<DaoBase> arr = null;
        // The exception is kept so that the retry runs outside the catch. Any SQLiteException from
        // the full query leads to the retry, not only a missing column.
        SQLiteException sqEx = null;
        try {
            arr = super.selectAll(orderBy);
        } catch (SQLiteException ex) {
            sqEx = ex;
        }

        // Retry without the version column when it is missing.
        if (sqEx != null) {
            String sql = getCstSelectAllString(orderBy);
            // Exceptions from this second query are not caught and reach the caller.
            // setDaoDataListAllColumn closes this cursor.
            Cursor cur = _DataBase.rawQuery(sql, null);
            arr = setDaoDataListAllColumn(cur);
        }

        return arr;
    }

    /**
     * 中央寄せ位置設定
     * @param binding 中央寄せ位置
     */
    public void setCOLV_binding(Integer binding) {
        this.COLV_binding = binding;
    }

    /**
     * タトル設定
     * @param caption タトル
     */
    public void setCOLV_caption(String caption) {
        this.COLV_caption = caption;
    }

    /**
     * 切り替え効果設定
     * @param effect 切り替え効果
     */
    public void setCOLV_effect(Integer effect) {
        this.COLV_effect = effect;
    }

    /**
     * 次頁のview_id設定
     * 
     * @param next_id 次頁のview_id
     */
    public void setCOLV_next_id(Integer next_id) {
        this.COLV_next_id = next_id;
    }

    /**
     * 前頁のview_id設定
     * 
     * @param prev_id 前頁のview_id
     */
    public void setCOLV_prev_id(Integer prev_id) {
        this.COLV_prev_id = prev_id;
    }

    /**
     * フォルダ格納場所設定
     * 
     * @param root_folder フォルダ格納場所
     */
    public void setCOLV_root_folder(String root_folder) {
        this.COLV_root_folder = root_folder;
    }

    /**
     * バージョン設定
     * 
     * @param version バージョン
     */
    public void setCOLV_version(String version) {
        this.COLV_version = version;
    }

    /**
     * プレビュー種別設定
     * 
     * @param view プレビュー種別
     */
    public void setCOLV_view(Integer view) {
        this.COLV_view = view;
    }

    /**
     * 閲覧位置ID設定
     * 
     * @param view_id 閲覧位置ID
     */
    public void setCOLV_view_id(Integer view_id) {
        this.COLV_view_id = view_id;
    }

    /**
     * 最大表示文字数設定
     * 
     * @param volume_num 最大表示文字数
     */
    public void setCOLV_volume_num(Integer volume_num) {
        this.COLV_volume_num = volume_num;
    }

    /** {@inheritDoc} */
    @Override
    protected ArrayList<DaoBase> setDaoDataListAllColumn(Cursor cursor) throws ClassNotFoundException,
        SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException,
        IllegalArgumentException, InvocationTargetException {

        // Create a new data list.
        ArrayList<DaoBase> datalist = new ArrayList<DaoBase>();

        // The cursor is closed here even when reading a row throws. An empty cursor yields an
        // empty list.
        try {
            // Set all row to datalist.
            while (cursor.moveToNext()) {
                // Create a new data object.
                Daotbl_viewid dataobject = new Daotbl_viewid();

                // Get-Set view_id.
                dataobject.setCOLV_view_id(getIntData(cursor, 0, false));

                // Get-Set view.
                dataobject.setCOLV_view(getIntData(cursor, 1, false));

                // Get-Set root_folder.
                dataobject.setCOLV_root_folder(getStrData(cursor, 2));

                // Get-Set prev_id.
                dataobject.setCOLV_prev_id(getIntData(cursor, 3, true));

                // Get-Set next_id.
                dataobject.setCOLV_next_id(getIntData(cursor, 4, true));

                // Get-Set effect.
                dataobject.setCOLV_effect(getIntData(cursor, 5, false));

                // Get-Set binding.
                dataobject.setCOLV_binding(getIntData(cursor, 6, false));

                // Get-Set caption.
                dataobject.setCOLV_caption(getStrData(cursor, 7));

                // Get-Set volume_num.
                dataobject.setCOLV_volume_num(getIntData(cursor, 8, false));

                // Get-Set version.
                if (cursor.getColumnIndex(COLN_version) != -1) {
                    // Reached only when the cursor has a version column, since getColumnIndex
                    // returns -1 otherwise. Rows from the shorter query keep a null version.
                    dataobject.setCOLV_version(getStrData(cursor, 9));
                }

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
