/*
 * Reads every row of the tbl_bigimage table into row objects of this same class. An instance built
 * with a context opens the named database and runs selectAll. selectAll builds the query from a
 * fixed column list plus the table name taken from the class name. It then reads each cursor row
 * by column position into a fresh row object. Row objects hold eight nullable values, with
 * dsp_order and level registered as the key columns.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * 大容量画像情報テーブル(ビューごとのBigImage<view_id>.db)
 */
public class Daotbl_bigimage extends DaoBase {

    /**
     * Column names as stored in the table; the SELECT below lists the same columns in a fixed
     * order that the reader depends on.
     */
    public static final String COLN_dsp_order = "dsp_order";
    public static final String COLN_level = "level";
    public static final String COLN_width = "width";
    public static final String COLN_height = "height";
    public static final String COLN_page_expression = "page_expression";
    public static final String COLN_file_type = "file_type";
    public static final String COLN_link_type = "link_type";
    public static final String COLN_file_name = "file_name";

    /**
     * The column order here fixes cursor indexes 0 to 7 in setDaoDataListAllColumn, so adding or
     * moving a column means changing both places.
     */
    private static final String SELECT_ALL_STRING =
        "SELECT dsp_order,level,width,height,page_expression,file_type,link_type,file_name FROM ";

    /**
     * Each value stays null until set, and a NULL column also arrives as null because every
     * integer is read as nullable.
     */
    private Integer COLV_dsp_order = null;
    private Integer COLV_level = null;
    private Integer COLV_width = null;
    private Integer COLV_height = null;
    private Integer COLV_page_expression = null;
    private Integer COLV_file_type = null;
    private Integer COLV_link_type = null;
    private String COLV_file_name = null;

    /**
     * コンストラクタ(行オブジェクト用)
     */
    public Daotbl_bigimage() throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        // A null context means no database is opened, so these objects only carry values.
        super(null, null);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param dbName データベースファイル名
     */
    public Daotbl_bigimage(Context context, String dbName) throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        super(context, dbName);
    }

    @Override
    public void addPrimaryKey() {
        // Two key columns, registered in this order.
        addPrimaryKeys(COLN_dsp_order);
        addPrimaryKeys(COLN_level);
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
     * リンク種別取得
     * @return COLV_link_type リンク種別
     */
    public Integer getCOLV_link_type() {
        return COLV_link_type;
    }

    public void setCOLV_link_type(Integer link_type) {
        this.COLV_link_type = link_type;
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

    @Override
    protected String getSelectAllString(String orderBy) throws SecurityException, ClassNotFoundException {
        // For orderBy "dsp_order" this builds SELECT dsp_order,...,file_name FROM tbl_bigimage
        // ORDER BY dsp_order.
        StringBuffer query = new StringBuffer(SELECT_ALL_STRING);
        query.append(getTableName());
        // orderBy must not be null, since equals is called on it; an empty string leaves out the
        // ORDER BY, and any other text is appended as is.
        if (!orderBy.equals("")) {
            query.append(" ORDER BY ").append(orderBy);
        }
        return query.toString();
    }

    @Override
    protected ArrayList<DaoBase> setDaoDataListAllColumn(Cursor cursor) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException, IllegalArgumentException, InvocationTargetException {
        ArrayList<DaoBase> datalist = new ArrayList<DaoBase>();
        try {
            while (cursor.moveToNext()) {
                // The no-argument constructor opens no database for each row.
                Daotbl_bigimage dataobject = new Daotbl_bigimage();
                // Index 0 is dsp_order, the first column of SELECT_ALL_STRING; nullable true keeps
                // a NULL as null instead of a number.
                dataobject.setCOLV_dsp_order(getIntData(cursor, 0, true));
                dataobject.setCOLV_level(getIntData(cursor, 1, true));
                dataobject.setCOLV_width(getIntData(cursor, 2, true));
                dataobject.setCOLV_height(getIntData(cursor, 3, true));
                dataobject.setCOLV_page_expression(getIntData(cursor, 4, true));
                dataobject.setCOLV_file_type(getIntData(cursor, 5, true));
                dataobject.setCOLV_link_type(getIntData(cursor, 6, true));
                dataobject.setCOLV_file_name(getStrData(cursor, 7));
                datalist.add(dataobject);
            }
        } finally {
            // Closing in finally releases the cursor even when a read or a setter throws.
            cursor.close();
        }
        // An empty table gives an empty list, not null.
        return datalist;
    }
}
