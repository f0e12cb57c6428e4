/*
 * Rounds a float to the nearest int with Math.round, so halves round upward: 2.5f gives 3, -2.5f
 * gives -2, and 2.4f gives 2.
 */
package jp.co.welrirel.android.xmdf.app;

/**
 * フォント情報の定義クラス.
 */
public class FontInfoDef {
    /**
     * float値を四捨五入してintに変換する
     * @param value 変換する値
     * @return 変換後の値
     */
    public static int FloatToInt(float value) {
        return Math.round(value);
    }
}
