/*
 * Maps a table name to that table's loaded rows; putting the same table name again replaces its
 * earlier list.
 */
package jp.co.welrirel.xmdf.xmdfng.db;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;

/**
 * 大容量画像のデータ一式。テーブル名ごとに読み込んだ行を保持する。
 */
public class BigImageDataSet extends HashMap<String, ArrayList<DaoBase>> {

    private static final long serialVersionUID = 1L;
}
