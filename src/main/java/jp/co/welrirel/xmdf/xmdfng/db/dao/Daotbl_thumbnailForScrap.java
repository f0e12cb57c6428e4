package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * サムネイル情報テーブル
 */
public class Daotbl_thumbnailForScrap extends Daotbl_thumbnail {

    /**
     * Extra column read after the inherited thumbnail columns, as the last column of the SELECT.
     */
    public static final String COLN_origin_id = "origin_id";

    private Integer COLV_origin_id = null;

    /**
     * コンストラクタ
     * @throws SQLException DBアクセス時のエラー
     * @throws SecurityException 指定エラー
     * @throws ClassNotFoundException 指定エラー
     * @throws NoSuchMethodException 指定エラー
     */
    public Daotbl_thumbnailForScrap() throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        // Delegates to the thumbnail constructor, so the database used is whatever
        // Daotbl_thumbnail passes.
        super();
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @throws SQLException DBアクセス時のエラー
     * @throws SecurityException 指定エラー
     * @throws ClassNotFoundException 指定エラー
     * @throws NoSuchMethodException 指定エラー
     */
    public Daotbl_thumbnailForScrap(Context context) throws SQLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
        super(context);
    }

    /**
     * スクラップ追加位置ID取得
     * @return COLV_origin_id スクラップ追加位置ID
     */
    public Integer getCOLV_origin_id() {
        return COLV_origin_id;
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
        query.append("thumbnail_id" + ", ");
        // Column names are written out here rather than taken from constants. Their order, with
        // origin_id last at index 12, must match the indexes read in setDaoDataListAllColumn.
        query.append("view_id" + ", ");
        query.append("dsp_order" + ", ");
        query.append("level" + ", ");
        query.append("width" + ", ");
        query.append("height" + ", ");
        query.append("bgcolor" + ", ");
        query.append("page_expression" + ", ");
        query.append("file_type" + ", ");
        query.append("file_name" + ", ");
        query.append("caption" + ", ");
        query.append("link" + ", ");
        // The FROM that follows removes every "ForScrap" from the table name, so a name xForScrap
        // becomes x, and this class reads the table without that suffix.
        query.append(COLN_origin_id);

        // Set FROM for get TableName.
        query.append(" FROM ").append(getTableName().replace("ForScrap", ""));

        // Set ORDER BY for order by string.
        if (!orderBy.equals("")) {
            // orderBy must not be null. An empty string adds no ORDER BY, and any other value is
            // appended as is.
            query.append(" ORDER BY ").append(orderBy);
        }

        // Return full query string.
        return query.toString();
    }

    /**
     * スクラップ追加位置ID設定
     * @param COLV_origin_id スクラップ追加位置ID
     */
    public void setCOLV_origin_id(Integer COLV_origin_id) {
        this.COLV_origin_id = COLV_origin_id;
    }

    /** {@inheritDoc} */
    @Override
    protected ArrayList<DaoBase> setDaoDataListAllColumn(Cursor cursor) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalAccessException, InstantiationException, IllegalArgumentException, InvocationTargetException {

        // Create a new data list.
        ArrayList<DaoBase> datalist = new ArrayList<DaoBase>();

        // The cursor is closed here even when reading a row throws. An empty cursor yields an
        // empty list.
        try {
            // Set all row to datalist.
            while (cursor.moveToNext()) {
                // Create a new data object.
                Daotbl_thumbnailForScrap dataobject = new Daotbl_thumbnailForScrap();

                // Get-Set thumbnail_id.
                dataobject.setCOLV_thumbnail_id(getIntData(cursor, 0,false));

                // Get-Set view_id.
                dataobject.setCOLV_view_id(getIntData(cursor, 1,false));

                // Get-Set dsp_order.
                dataobject.setCOLV_dsp_order(getIntData(cursor, 2,false));

                // Get-Set level.
                dataobject.setCOLV_level(getIntData(cursor, 3,false));

                // Get-Set width.
                dataobject.setCOLV_width(getIntData(cursor, 4,false));

                // Get-Set height.
                dataobject.setCOLV_height(getIntData(cursor, 5,false));

                // Get-Set bgcolor.
                dataobject.setCOLV_bgcolor(getIntData(cursor, 6,true));

                // Get-Set page_expression.
                dataobject.setCOLV_page_expression(getIntData(cursor, 7,false));

                // Get-Set file_type.
                dataobject.setCOLV_file_type(getIntData(cursor, 8,false));

                // Get-Set file_name.
                dataobject.setCOLV_file_name(getStrData(cursor, 9));

                // Get-Set caption
                dataobject.setCOLV_caption(getStrData(cursor, 10));

                // Get-Set link
                dataobject.setCOLV_link(getStrData(cursor, 11));

                // Get-Set origin_id.
                dataobject.setCOLV_origin_id(getIntData(cursor, 12,false));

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
