/*
 * Holds app-wide constants: the base package name, display mode codes, a store-app URI, the manual
 * content type and dictionary IDs.
 */
package jp.co.welrirel.util;

/**
 * 共通定数定義
 *
 */
public class AppConstants {

    /** ベースパッケージ名 */
    public static final String PACKAGE_NAME = "jp.co.welrirel.exapps";
    /** 表示モード */
    public static final int MODE_NORMAL = 0;
    /**
     * Display mode codes run from 0 to 3, with MODE_NORMAL first.
     */
    public static final int MODE_FIT = 1;
    public static final int MODE_SCROLL = 2;
    public static final int MODE_ALT = 3;

    /** Store App 起動用URI */
    public static final String STORE_APP_URI = "jump://storeapp";

    /** Manual専用コンテンツタイプ */
    public static final String MANUAL_TYPE = "MANUAL";

    // 辞書のID
    public static final String MEIKYO_JP_ID = "MX_MEIKYO_JP";
    public static final String GENIUS_EJ_ID = "MX_GENIUS_EJ";
    public static final String GENIUS_JE_ID = "MX_GENIUS_JE";

    /**
     * ベースパッケージ名を返す。
     * @return パッケージ名
     */
    public static String getBasePackage() {
        return PACKAGE_NAME;
    }

    /**
     * デフォルトの表示モードを返す。
     */
    public static int getDefaultMode(){
        // The default display mode is MODE_FIT (1), not MODE_NORMAL (0).
        return MODE_FIT;
    }
}
