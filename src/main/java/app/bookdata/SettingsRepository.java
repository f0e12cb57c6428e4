/*
 * Stores reader display settings as integer key/value rows through a FontInfoDao and rebuilds them
 * into a FontInfo. Single settings are written with saveSetting inside a transaction and read back
 * with getIntSetting. Boolean settings are mapped to 1 and 0 on the way in and back to true and
 * false on the way out. loadFontInfo reads every row and hands the cursor to toFontInfo, which
 * dispatches each row on its key to the matching FontInfo setter.
 */
package app.bookdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.app.db.dao.FontInfoDao;

/**
 * フォント情報のDBアクセスクラス
 * 
 *
 */
public class SettingsRepository {

    public static final int KEY_DIRECTION_DEFAULT = 0;
    public static final int KEY_DIRECTION_OTHER = 1;
    /** [KEY:1]文字サイズ */
    public static final int KEY_CHAR_SIZE_INDEX = 1;
    /** [KEY:2]文字方向（規定） */
    public static final int KEY_DIRECTION = 2;
    /** [KEY:3]行間隔 */
    public static final int KEY_LINE_PITCH = 3;
    /** [KEY:4]ﾙﾋﾞ表示／非表示 */
    public static final int KEY_RUBY_FLAG = 4;
    /** [KEY:5]太字指定 */
    public static final int KEY_BOLD_FLAG = 5;
    /** [KEY:6]レイアウト優先 */
    public static final int KEY_FIT_FLAG = 6;
    /** [KEY:7]明朝／ゴシック */
    public static final int KEY_MOTI_TYPE_FLAG = 7;
    /** [KEY:8]字間隔 */
    public static final int KEY_CHAR_PITCH = 8;
    /** [KEY:9]余白 */
    public static final int KEY_MARGIN = 9;
    /** [KEY:10]拡大率 */
    public static final int KEY_MAGNIFY_RATE = 10;
    /** [KEY:11]HWｿﾌﾄ(ﾊﾞｲﾌﾞ)*/
    public static final int KEY_HARDWARE_VIBRATION_FLAG = 11;
    /** [KEY:12]文字色 */
    public static final int KEY_FOREGROUND_COLOR = 12;
    /** [KEY:13]背景色 */
    public static final int KEY_BACKGROUND_COLOR = 13;
    /** [KEY:14]リンク色 */
    public static final int KEY_LINK_COLOR = 14;
    /** [KEY:15]ﾊﾞｯｸﾗｲﾄ点滅*/
    public static final int KEY_BACKLIGHT_BLINK_FLAG = 15;
    /** [KEY:16]テロップアニメ表示率 */
    public static final int KEY_TELOP_RATE = 16;
    /** [KEY:17] */
    public static final int KEY_MAX = 17;


    /**
     * データベースアクセスクラス
     */
    private FontInfoDao dao = null;


    public SettingsRepository(SQLiteDatabase db) {
        this.dao = new FontInfoDao(db);
    }


    /**
     * Booleans are stored as 1 for true and 0 for false.
     */
    private static int toDatabaseValues(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Only exactly 1 reads as true; 0, 2 or a negative value all read as false.
     */
    private static boolean toApplicationValues(int i) {
        return (i == 1) ? true : false;
    }

    /**
     * Walks every row of the cursor, applies each known key to a fresh FontInfo and closes the
     * cursor before returning. Rows whose keys are outside the handled set, such as 0 or 17, are
     * skipped. A key absent from the table leaves that FontInfo field at whatever its constructor
     * set.
     */
    private static FontInfo toFontInfo(Cursor cursor) {
        FontInfo info = new FontInfo();
        int rowCount = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < rowCount; i++) {
            int key = cursor.getInt(cursor.getColumnIndex("key"));
            int value = cursor.getInt(cursor.getColumnIndex("value"));
            // If the same key appears in more than one row, the later row's setter call overwrites
            // the earlier one.
            switch (key) {
            // 文字方向（規定）
            case KEY_DIRECTION:
                info.setDirection(toApplicationValues(value));
                break;
            // 明朝／ゴシック
            case KEY_MOTI_TYPE_FLAG:
                info.setMotiTypeFlag(toApplicationValues(value));
                break;
            // 文字サイズ
            case KEY_CHAR_SIZE_INDEX:
                // The value is narrowed to a byte, so stored values above 127 wrap: 130 becomes
                // -126.
                info.setCharSizeIndex((byte) value);
                break;
            // 行間隔
            case KEY_LINE_PITCH:
                info.setLinePitch(value);
                break;
            // ﾙﾋﾞ表示/非表示
            case KEY_RUBY_FLAG:
                info.setRubyFlag(toApplicationValues(value));
                // Loading the ruby row also sets the text ruby flag to the fixed value 2, whatever
                // value is stored.
                info.setTextRubyFlag((byte) 2);
                break;
            // 太字
            case KEY_BOLD_FLAG:
                info.setBoldFlag(toApplicationValues(value));
                break;
            // レイアウト優先
            case KEY_FIT_FLAG:
                info.setFitFlag(toApplicationValues(value));
                break;
            // 字間隔
            case KEY_CHAR_PITCH:
                info.setCharPitch(value);
                break;
            // 余白
            case KEY_MARGIN:
                info.setMargin(value);
                break;
            // 拡大率
            case KEY_MAGNIFY_RATE:
                info.setMagnifyRate(value);
                break;
            // テロップ
            case KEY_TELOP_RATE:
                info.setTelopRate(value);
                break;
            case KEY_BACKLIGHT_BLINK_FLAG:
                    info.setBacklightBlinkFlag(toApplicationValues(value));
                    break;
            case KEY_HARDWARE_VIBRATION_FLAG:
                    info.setHardwareVibrationFlag(toApplicationValues(value));
                    break;
            // 文字色
            case KEY_FOREGROUND_COLOR:
                info.setForegroundColor(value);
                break;
            // 背景色
            case KEY_BACKGROUND_COLOR:
                    info.setBackgroundColor(value);
                    break;
            // リンク色
            case KEY_LINK_COLOR:
                info.setLinkColor(value);
                break;
            default:
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return info;
    }


    /**
     * フォント情報の登録します。
     * @param key キー情報
     * @param value バリュー情報
     * @return 登録結果
     */
    public long saveSetting(int key, Integer value) {
        long resultId = 0L;
        // setTransactionSuccessful is reached only when saveValue returns, and endTransaction runs
        // in every case, so a throwing save does not leave a transaction open.
        this.dao.beginTransaction();
        try {
            // 対象データの有無
            this.getBookmarkValue(key);
            resultId = this.dao.saveValue(key, value);
            this.dao.setTransactionSuccessful();
        } finally {
            this.dao.endTransaction();
        }
        return resultId;
    }

    public long saveBooleanSetting(int key, boolean value) {
        // For example, saveBooleanSetting(KEY_BOLD_FLAG, true) stores the value 1 under key 5.
        return this.saveSetting(key, Integer.valueOf(toDatabaseValues(value)));
    }

    /**
     * フォント情報を1つ取得します。
     * @param key KEY情報
     * @return value
     */
    public int getIntSetting(int key) {
        return dao.getValue(key);
    }

    public boolean getBooleanSetting(int key) {
        return toApplicationValues(getIntSetting(key));
    }

    /**
     * フォント情報を全取得します。
     * @return 全データ
     */
    public FontInfo loadFontInfo() {
        Cursor c = null;
        FontInfo fontInfo = null;
        c = dao.queryAll();
        // toFontInfo closes the cursor, so no cleanup is needed here.
        fontInfo = toFontInfo(c);
        return fontInfo;
    }

    /**
     * Counts the rows whose key equals keyid rather than returning a stored value.
     */
    public long getBookmarkValue(int keyid) {
        return dao.countByKey(keyid);
    }

    public int countSettings() {
        Cursor cursor;
        int size = 0;
        // Loads every row only to count them; the cursor is closed before the count is returned.
        cursor = dao.queryAll();
        size = cursor.getCount();
        cursor.close();
        return size;
    }

}
