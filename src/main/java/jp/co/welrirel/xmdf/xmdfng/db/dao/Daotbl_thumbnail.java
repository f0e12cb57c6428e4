/*
 * Reads every row of the tbl_thumbnail table in the fixed kjroot.db file into row objects of this
 * class. The context constructor opens that file. selectAll builds the query from a fixed
 * twelve-column list plus the table name from the class name, and copies each cursor row by
 * position into a fresh row object. Unlike the big-image reader, most integers are read as not
 * nullable; only bgcolor keeps NULL as null.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * サムネイル情報テーブル
 */
public class Daotbl_thumbnail extends DaoBase {

    /**
     * Column names as stored; the SELECT below uses the same names in a fixed order.
     */
    public static final String COLN_thumbnail_id = "thumbnail_id";
    public static final String COLN_view_id = "view_id";
    public static final String COLN_dsp_order = "dsp_order";
    public static final String COLN_level = "level";
    public static final String COLN_width = "width";
    public static final String COLN_height = "height";
    public static final String COLN_bgcolor = "bgcolor";
    public static final String COLN_page_expression = "page_expression";
    public static final String COLN_file_type = "file_type";
    public static final String COLN_file_name = "file_name";
    public static final String COLN_caption = "caption";
    public static final String COLN_link = "link";

    /**
     * This order fixes cursor indexes 0 to 11 in setDaoDataListAllColumn: thumbnail_id is 0,
     * bgcolor is 6 and link is 11.
     */
    private static final String SELECT_ALL_STRING =
        "SELECT thumbnail_id,view_id,dsp_order,level,width,height,bgcolor,page_expression,file_type,file_name,caption,link FROM ";

    /**
     * Null until a setter runs; after a read, only bgcolor and the three strings can still be
     * null.
     */
    private Integer COLV_thumbnail_id = null;
    private Integer COLV_view_id = null;
    private Integer COLV_dsp_order = null;
    private Integer COLV_level = null;
    private Integer COLV_width = null;
    private Integer COLV_height = null;
    private Integer COLV_bgcolor = null;
    private Integer COLV_page_expression = null;
    private Integer COLV_file_type = null;
    private String COLV_file_name = null;
    private String COLV_caption = null;
    private String COLV_link = null;

    /**
     * コンストラクタ(行オブジェクト用)
     */
    public Daotbl_thumbnail() throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        // With a null context the base constructor opens no database, so row objects carry values
        // only.
        super(null,"kjroot.db");
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public Daotbl_thumbnail(Context context) throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        // Always reads from kjroot.db, whatever the caller.
        super(context,"kjroot.db");
    }

    @Override
    public void addPrimaryKey() {
        addPrimaryKeys(COLN_thumbnail_id);
    }

    public void setCOLV_thumbnail_id(Integer thumbnail_id) {
        this.COLV_thumbnail_id = thumbnail_id;
    }

    /**
     * 閲覧位置ID取得
     * @return COLV_view_id 閲覧位置ID
     */
    public Integer getCOLV_view_id() {
        return COLV_view_id;
    }

    public void setCOLV_view_id(Integer view_id) {
        this.COLV_view_id = view_id;
    }

    /**
     * 表示順取得
     * @return COLV_dsp_order 表示順
     */
    public Integer getCOLV_dsp_order() {
        return COLV_dsp_order;
    }

    public void setCOLV_dsp_order(Integer dsp_order) {
        this.COLV_dsp_order = dsp_order;
    }

    public void setCOLV_level(Integer level) {
        this.COLV_level = level;
    }

    /**
     * 幅取得
     * @return COLV_width 幅
     */
    public Integer getCOLV_width() {
        return COLV_width;
    }

    public void setCOLV_width(Integer width) {
        this.COLV_width = width;
    }

    /**
     * 高さ取得
     * @return COLV_height 高さ
     */
    public Integer getCOLV_height() {
        return COLV_height;
    }

    public void setCOLV_height(Integer height) {
        this.COLV_height = height;
    }

    public void setCOLV_bgcolor(Integer bgcolor) {
        this.COLV_bgcolor = bgcolor;
    }

    /**
     * ページ表現取得
     * @return COLV_page_expression ページ表現
     */
    public Integer getCOLV_page_expression() {
        return COLV_page_expression;
    }

    public void setCOLV_page_expression(Integer page_expression) {
        this.COLV_page_expression = page_expression;
    }

    /**
     * ファイル種別取得
     * @return COLV_file_type ファイル種別
     */
    public Integer getCOLV_file_type() {
        return COLV_file_type;
    }

    public void setCOLV_file_type(Integer file_type) {
        this.COLV_file_type = file_type;
    }

    /**
     * ファイル名取得
     * @return COLV_file_name ファイル名
     */
    public String getCOLV_file_name() {
        return COLV_file_name;
    }

    public void setCOLV_file_name(String file_name) {
        this.COLV_file_name = file_name;
    }

    /**
     * タイトル取得
     * @return COLV_caption タイトル
     */
    public String getCOLV_caption() {
        return COLV_caption;
    }

    public void setCOLV_caption(String caption) {
        this.COLV_caption = caption;
    }

    /**
     * リンク取得
     * @return COLV_link リンク
     */
    public String getCOLV_link() {
        return COLV_link;
    }

    public void setCOLV_link(String link) {
        this.COLV_link = link;
    }

    @Override
    protected String getSelectAllString(String orderBy) throws SecurityException, ClassNotFoundException {
        StringBuffer query = new StringBuffer(SELECT_ALL_STRING);
        query.append(getTableName());
        // orderBy must be non-null; selectAll("") gives SELECT thumbnail_id,...,link FROM
        // tbl_thumbnail with no ORDER BY.
        if (!orderBy.equals("")) {
            // The text goes in as is, so "dsp_order, level" sorts by both columns.
            query.append(" ORDER BY ").append(orderBy);
        }
        return query.toString();
    }

    @Override
    protected ArrayList<DaoBase> setDaoDataListAllColumn(Cursor cursor) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException, IllegalArgumentException, InvocationTargetException {
        ArrayList<DaoBase> datalist = new ArrayList<DaoBase>();
        try {
            while (cursor.moveToNext()) {
                // Each row gets its own context-free object, so no database is opened for each
                // row.
                Daotbl_thumbnail dataobject = new Daotbl_thumbnail();
                // nullable false: a NULL here is not mapped to null and gets whatever
                // cursor.getInt returns for it.
                dataobject.setCOLV_thumbnail_id(getIntData(cursor, 0, false));
                dataobject.setCOLV_view_id(getIntData(cursor, 1, false));
                dataobject.setCOLV_dsp_order(getIntData(cursor, 2, false));
                dataobject.setCOLV_level(getIntData(cursor, 3, false));
                dataobject.setCOLV_width(getIntData(cursor, 4, false));
                dataobject.setCOLV_height(getIntData(cursor, 5, false));
                // bgcolor is the one integer read as nullable, so a row without a colour gives
                // null rather than a number.
                dataobject.setCOLV_bgcolor(getIntData(cursor, 6, true));
                dataobject.setCOLV_page_expression(getIntData(cursor, 7, false));
                dataobject.setCOLV_file_type(getIntData(cursor, 8, false));
                // The three strings come straight from getString, in columns 9 to 11.
                dataobject.setCOLV_file_name(getStrData(cursor, 9));
                dataobject.setCOLV_caption(getStrData(cursor, 10));
                dataobject.setCOLV_link(getStrData(cursor, 11));
                datalist.add(dataobject);
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            cursor.close();
        }
        // No rows gives an empty list.
        return datalist;
    }
}
