/*
 * Keeps an in-memory copy of the IME settings that a content provider stores as key/value integer
 * rows. The constructor loads the rows through reload, which hands each key and value to
 * applySetting; keys it does not recognize are ignored. Each setter first updates the provider row
 * through writeSetting and changes its cached field only when exactly one row was updated, so the
 * getters return the last successful load or write. resetSettings asks the provider to restore
 * defaults through an insert on a reset URI and then reloads the whole cache.
 */
package jp.co.welrirel.bsfw.cmc.dbaccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import jp.co.welrirel.bsfw.cmc.provider.ImeSettingTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderUtils;

public class ImeSettings {

    private static final String TAG = "e";


    /**
     * Both the query in reload and the update in writeSetting use this URI, so reads and writes go
     * to the same table path.
     */
    private static final Uri SETTINGS_URI = Uri.withAppendedPath(ProviderUtils.APP_URI, "imesetting");

    private ContentResolver resolver = null;

    /**
     * Boolean fields are stored in the provider as 0 or 1; strokeWidth and timeOut hold the raw
     * integer.
     */
    private boolean autoCaps;

    private boolean clearLearnDictionary;

    private boolean learning;

    private boolean popupPreview;

    private boolean prediction;

    private boolean spellCorrection;

    private int strokeWidth;

    private int timeOut;

    private boolean wildCard;

    public ImeSettings(ContentResolver contentResolver) {
        // With a null resolver nothing is loaded, and every field keeps its Java default of false
        // or 0.
        if (contentResolver == null) {
            return;
        }
        resolver = contentResolver;
        reload();
    }

    private static int toInt(boolean val) {
        return val ? 1 : 0;
    }

    private static boolean toBoolean(int val) {
        return (val != 0);
    }

    /**
     * データベースから設定値を読み込む
     */
    private void reload() {
        // The key column is requested first and the value column second, which is why the loop
        // reads getString(0) as key and getInt(1) as value.
        String[] columns =
            {ImeSettingTable.KEY_COLUMN, ImeSettingTable.VALUE_COLUMN};
        Cursor cursor = null;
        cursor = resolver.query(SETTINGS_URI, columns, null, null, null);
        if (null != cursor) {
            int rowNum = cursor.getCount();
            cursor.moveToFirst();
            // The loop is bounded by getCount, so an empty cursor applies nothing and the fields
            // keep their current values.
            for (int i = 0; i < rowNum; i++) {
                applySetting(cursor.getString(0), cursor.getInt(1));
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            // When the query returns no cursor, the built-in DEFAULT_SETTINGS table fills the
            // cache instead, so the getters still return values.
            for (int index = 0; index < ImeSettingTable.DEFAULT_SETTINGS.length; index++) {
                ImeSettingTable.ImeSetting setting = ImeSettingTable.DEFAULT_SETTINGS[index];
                applySetting(setting.getName(), setting.getValue());
            }
        }
    }

    /**
     * Keys must match exactly, including case. For boolean settings any non-zero value counts as
     * true (a stored 2 makes learning true), while StrokeWidth and TimeOut keep the number as is.
     */
    private void applySetting(final String key, final int value) {
        if (key.equals("Learning")) {
            learning = toBoolean(value);
        } else if (key.equals("Prediction")) {
            prediction = toBoolean(value);
        } else if (key.equals("WildCard")) {
            wildCard = toBoolean(value);
        } else if (key.equals("PopupPreview")) {
            popupPreview = toBoolean(value);
        } else if (key.equals("AutoCaps")) {
            autoCaps = toBoolean(value);
        } else if (key.equals("SpellCorrection")) {
            spellCorrection = toBoolean(value);
        } else if (key.equals("StrokeWidth")) {
            strokeWidth = value;
        } else if (key.equals("TimeOut")) {
            timeOut = value;
        } else if (key.equals("ClearLearnDictionary")) {
            clearLearnDictionary = toBoolean(value);
        }
    }

    /**
     * Targets the row whose key column equals key; for example "TimeOut" gives the where clause
     * KEY_COLUMN='TimeOut'. Success means the provider reported exactly one changed row. Zero
     * rows, several rows, or an exception (which is logged) all give false.
     */
    private static boolean writeSetting(final ContentResolver resolver, final String key,
            final int value) {

        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            String keyWithQuote = "'" + key + "'";
            String where = ImeSettingTable.KEY_COLUMN + "=" + keyWithQuote;

            values.put(ImeSettingTable.KEY_COLUMN, key);
            values.put(ImeSettingTable.VALUE_COLUMN, value);

            // 該当キーが存在しない場合は updateに失敗するだけで、1行追加などはしない。
            result = (resolver.update(SETTINGS_URI, values, where, null) == 1);

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            result = false;
        }

        return result;

    }

    /**
     * 自動大文字の設定値を取得する.
     *
     * @return 自動大文字の設定値
     */
    public boolean getAutoCaps() {
        return autoCaps;
    }

    /**
     * 学習辞書クリアの設定値を取得する.
     *
     * @return 学習辞書クリアの設定値
     */
    public boolean getClearLearnDictionary() {
        return clearLearnDictionary;
    }

    /**
     * 学習の設定値を取得する.
     *
     * @return 学習の設定値
     */
    public boolean getLearning() {
        return learning;
    }

    /**
     * ポップアッププレビューの設定値を取得する
     *
     * @return ポップアッププレビューのの設定値
     */
    public boolean getPopupPreview() {
        return popupPreview;
    }

    /**
     * 予測の設定値を取得する
     *
     * @return 予測の設定値
     */
    public boolean getPrediction() {
        return prediction;
    }

    /**
     * スペル認識補正の設定値を取得する
     *
     * @return スペル認識補正の設定値
     */
    public boolean getSpellCorrection() {
        return spellCorrection;
    }

    /**
     * キーストローク幅の設定値を取得する
     *
     * @return キーストローク幅の設定値
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * タイムアウトの設定値を取得する
     *
     * @return タイムアウトの設定値
     */
    public int getTimeOut() {
        return timeOut;
    }

    /**
     * ワイルドカード入力の設定値を取得する
     *
     * @return ワイルドカード入力の設定値
     */
    public boolean getWildCard() {
        return wildCard;
    }

    /**
     * 自動大文字の設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val 自動大文字の新しい設定値
     * @return 設定処理の成否
     */
    public boolean setAutoCaps(boolean val) {
        // The provider write comes first and the cached field changes only after it succeeds, so
        // on false the getter still returns the old value; every setter below follows the same
        // order.
        if (!writeSetting(resolver, "AutoCaps", toInt(val))) {
            return false;
        }else {
            autoCaps = val;
        }
        return true;
    }

    /**
     * 学習辞書クリアの設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val 学習辞書クリアの新しい設定値
     * @return 設定処理の成否
     */
    public boolean setClearLearnDictionary(boolean val) {
        if (!writeSetting(resolver, "ClearLearnDictionary", toInt(val))) {
            return false;
        } else {
            clearLearnDictionary = val;
        }
        return true;
    }

    /**
     * 設定値を工場出荷状態に戻す.データベースへ反映する。
     *
     * @return 設定処理の成否
     */
    public boolean resetAll() {

        // Passing null selects every setting, which resetSettings turns into the bare "imesetting"
        // path.
        return resetSettings(null);

    }

    /**
     * 複数の設定(受け取ったパラメータの設定だけ)を初期化し、データベースへ反映する。 引数が空の場合は全ての設定を初期化する。
     *
     * @param setting リセットする対象。
     * @return 処理成功; true、失敗; false。
     */
    public boolean resetSettings(String[] setting) {
        {
            // Starts the path segment "imesetting/" and appends each requested key followed by a
            // comma.
            StringBuffer option = new StringBuffer("imesetting").append("/");
            {
                if (null != setting) {
                    for (int index = 0; index < setting.length; index++) {
                        option.append(setting[index]).append(",");
                    }
                }
                // Removes the last character. For {"Learning","TimeOut"},
                // "imesetting/Learning,TimeOut," becomes "imesetting/Learning,TimeOut". For null
                // or an empty array, "imesetting/" loses its slash and becomes "imesetting".
                option.delete(option.length() - 1, option.length());
            }

            Uri resetUri = Uri.withAppendedPath(ProviderUtils.RESET_URI, option.toString());
            // The reset is requested through insert with empty values, and the returned Uri is not
            // examined.
            resolver.insert(resetUri, new ContentValues());
        }
        // Re-reads every row so the cached fields match what the provider restored, including
        // settings not named in the request.
        reload();

        // The return value never reports a failure: the method returns true whenever it completes
        // without throwing.
        return true;
    }

    /**
     * 学習の設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val 学習の新しい設定値
     * @return 設定処理の成否
     */
    public boolean setLearning(boolean val) {
        if (!writeSetting(resolver, "Learning", toInt(val))) {
            return false;
        } else {
            learning = val;

        }
        return true;
    }

    /**
     * ポップアッププレビューの設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val ポップアッププレビューの新しい設定値
     * @return 設定処理の成否
     */
    public boolean setPopupPreview(boolean val) {
        if (!writeSetting(resolver, "PopupPreview", toInt(val))) {
            return false;
        } else {
            popupPreview = val;
        }
        return true;
    }

    /**
     * 予測の設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val 予測の新しい設定値
     * @return 設定処理の成否
     */
    public boolean setPrediction(boolean val) {
        if (!writeSetting(resolver, "Prediction", toInt(val))) {
            return false;
        } else {
            prediction = val;
        }
        return true;
    }

    /**
     * スペル認識補正の設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val スペル認識補正の新しい設定値
     * @return 設定処理の成否
     */
    public boolean setSpellCorrection(boolean val) {
        if (!writeSetting(resolver, "SpellCorrection", toInt(val))) {
            return false;
        } else {
            spellCorrection = val;
        }
        return true;
    }

    /**
     * キーストローク幅の設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val キーストローク幅の新しい設定値
     * @return 設定処理の成否
     */
    public boolean setStrokeWidth(int val) {
        // Integer settings are written as given, with no range check; only the boolean setters
        // convert their value through toInt to 0 or 1.
        if (!writeSetting(resolver, "StrokeWidth", val)) {
            return false;
        } else {
            strokeWidth = val;
        }
        return true;
    }

    /**
     * タイムアウトの設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val タイムアウトの新しい設定値
     * @return 設定処理の成否
     */
    public boolean setTimeOut(int val) {
        if (!writeSetting(resolver, "TimeOut", val)) {
            return false;
        } else {
            timeOut = val;
        }
        return true;
    }

    /**
     * ワイルドカード入力の設定値を設定する。データベース上の指定行の値を更新する。
     *
     * @param val ワイルドカード入力の新しい設定値
     * @return 設定処理の成否
     */
    public boolean setWildCard(boolean val) {
        if (!writeSetting(resolver, "WildCard", toInt(val))) {
            return false;
        } else {
            wildCard = val;
        }
        return true;
    }
}
