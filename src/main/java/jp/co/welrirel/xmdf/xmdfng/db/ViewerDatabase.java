/*
 * Gives the viewer one shared settings object. init or create builds a new instance that wraps
 * BookViewSettings, and getInstance returns it, or the fallback CLOSED instance once close has
 * cleared it. Stored settings pass straight through to BookViewSettings. The extra values live
 * only in plain fields of the current instance and go back to their defaults whenever create runs
 * again. Many accessors are aliases that read or write the same fixed-orientation value.
 */
package jp.co.welrirel.xmdf.xmdfng.db;

import android.content.Context;

import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;

/**
 * ビューワ設定値へのアクセス窓口
 * 本の表示設定(文字サイズ、画面の向き、ルビ、拡大鏡、スクラップ確認など)はBookViewSettingsが保持する。
 * BookViewSettingsにない設定(通話ボタン表示など)はビューワ起動中だけこのクラスが保持する。
 */
public class ViewerDatabase {

    private static ViewerDatabase instance = null;

    private final BookViewSettings settings;

    /** タッチ判定用マージン(画面サイズに対する%) */
    private int zoomPercent = 20;
    /** スクラップモード */
    private int scrapMode = 0;
    /** 通話ボタン表示 */
    private boolean callButtonVisible = false;
    /** フロー表示の既定設定 */
    private boolean defaultFlowSetting = false;
    /** 記録したログ情報 */
    private String logInfo = null;

    private ViewerDatabase(Context context) {
        settings = new BookViewSettings(context);
    }

    /**
     * 初期化(アプリケーション起動時)
     * @param context コンテキスト
     */
    public static void init(Context context) {
        create(context);
    }

    /**
     * 設定を読み込んでインスタンスを作成する
     * @param context コンテキスト
     */
    public static void create(Context context) {
        // Replaces any existing instance, so in-memory fields such as the call-button flag are
        // reset to their defaults on every call.
        instance = new ViewerDatabase(context);
    }

    /**
     * インスタンス取得(未作成なら設定を持たないインスタンス)
     */
    public static ViewerDatabase getInstance() {
        // Returning CLOSED instead of null lets callers reach the plain fields without a null
        // check after close.
        if (instance == null) {
            return CLOSED;
        }
        return instance;
    }

    /** クローズ後に返す、設定を持たないインスタンス */
    private static final ViewerDatabase CLOSED = new ViewerDatabase();

    /**
     * Only used to build CLOSED; it leaves settings null, so that instance reports isOpen() as
     * false.
     */
    private ViewerDatabase() {
        settings = null;
    }

    public static void close() {
        instance = null;
    }

    /**
     * Settings-backed methods dereference settings, so they need this to be true; plain-field
     * getters such as getZoomPercent also work on CLOSED.
     */
    public boolean isOpen() {
        return settings != null;
    }

    public int getFontSize() {
        return settings.getFontSize();
    }

    public void setFontSize(int size) {
        settings.setFontSize(size);
    }

    public boolean getRubyFlag() {
        return settings.isRubyEnabled();
    }

    /** 拡大率 0:標準 1:拡大 */
    public int getMagnifyMode() {
        // Turns the boolean setting into a mode number: enabled gives 1 and disabled gives 0.
        return settings.isMagnificationEnabled() ? 1 : 0;
    }

    public int getMagnifySetting() {
        return getMagnifyMode();
    }

    public boolean isScrapSpreadConfirm() {
        return settings.isScrapSpreadPageConfirm();
    }

    public void setScrapSpreadConfirm(boolean confirm) {
        settings.setScrapSpreadPageConfirm(confirm);
    }

    /** スクラップブックを毎回選ぶ設定 */
    public boolean isScrapbookUpdated() {
        return settings.isSelectScrapbookEachTime();
    }

    /** ページ送り効果 */
    public int getPageMode() {
        return settings.getPageEffect();
    }

    /** タップ種類 */
    public int getPendingKind() {
        return settings.getTapType();
    }

    /** 余白調整値 */
    public int getInnerMargin() {
        return settings.getMarginAdjustment();
    }

    /** 画面の向き設定 0:自動 */
    public int getOrientationSetting() {
        // This accessor and the orientation, rotation and direction accessors below all call the
        // same pair of BookViewSettings methods, so setRotationState and getMoveDirection act on
        // one value.
        return settings.getFixedOrientation();
    }

    public int getLockOrientation() {
        return settings.getFixedOrientation();
    }

    public void setViewOrientation(int orientation) {
        settings.setFixedOrientation(orientation);
    }

    public void setViewSettingOrientation(int orientation) {
        settings.setFixedOrientation(orientation);
    }

    public String describeSettings() {
        return settings.describe();
    }

    public int getRotationState() {
        return settings.getFixedOrientation();
    }

    public void setRotationState(int state) {
        settings.setFixedOrientation(state);
    }

    public void setRotationMode(int mode) {
        settings.setFixedOrientation(mode);
    }

    public int getMoveDirection() {
        return settings.getFixedOrientation();
    }

    /**
     * Starts at 20 on every new instance, CLOSED included.
     */
    public int getZoomPercent() {
        return zoomPercent;
    }

    public int getScrapMode() {
        return scrapMode;
    }

    /**
     * The three getters below all return this one flag, so setting it to true turns on all three
     * answers.
     */
    public void setCallButtonVisible(boolean visible) {
        callButtonVisible = visible;
    }

    public boolean isCallButtonEnabled() {
        return callButtonVisible;
    }

    public boolean isTextCallEnabled() {
        return callButtonVisible;
    }

    public boolean isCallText() {
        return callButtonVisible;
    }

    public boolean isDefaultFlowSettingOn() {
        return defaultFlowSetting;
    }

    /**
     * True only when logInfo is non-null; otherwise getLogInfo returns null.
     */
    public boolean hasLogInfo() {
        return logInfo != null;
    }

    public String getLogInfo() {
        return logInfo;
    }
}
