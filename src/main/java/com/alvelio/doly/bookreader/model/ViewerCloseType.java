package com.alvelio.doly.bookreader.model;

import com.alvelio.doly.bookreader.views.ViewerContract;

/**
 * ビューアを閉じる契機を列挙する。
 */
public enum ViewerCloseType {

    /**
     * 「コンテンツを閉じる」 ボタンを押して閉じる契機。
     */
    CLOSE(0, ViewerContract.CloseTarget.CLOSE, "closeBook"),

    /**
     * 「読み終わった」ボタンを押して閉じる契機。
     */
    FINISH_READING(1, ViewerContract.CloseTarget.FINISH_READING, "finishReadingBook"),

    /**
     * 元のコンテンツを開くために閉じる契機。
     */
    OPEN_ORIGINAL_CONTENTS(2, ViewerContract.CloseTarget.OPEN_ORIGINAL_CONTENTS, "openOriginalContents"),

    /**
     * 保存のみを行う契機。
     */
    SAVE_ONLY(3, ViewerContract.CloseTarget.SAVE_ONLY, "saveOnly"),

    /**
     * ビューアのエラーで閉じる契機。
     */
    VIEWER_ERROR(4, ViewerContract.CloseTarget.VIEWER_ERROR, "viewerError"),

    /**
     * ライブラリタブを選択して閉じる契機。
     */
    CLOSE_LIBRARY(-1, ViewerContract.CloseTarget.CLOSE_LIBRARY, "closeBook&library"),

    /**
     * コレクションタブを選択して閉じる契機。
     */
    CLOSE_COLLECTION(-2, ViewerContract.CloseTarget.CLOSE_COLLECTION, "closeBook&collection"),

    /**
     * ストアタブを選択して閉じる契機。
     */
    CLOSE_STORE(-3, ViewerContract.CloseTarget.CLOSE_STORE, "closeBook&store"),

    /**
     * 設定タブを選択して閉じる契機。
     */
    CLOSE_SETTING(-4, ViewerContract.CloseTarget.CLOSE_SETTING, "closeBook&setting");

    //region member
    private int code;
    private ViewerContract.CloseTarget target;
    /**
     * Keys for tab-selection closes join two action names with "&", for example "closeBook&store".
     */
    private String key;
    //endregion

    //region protected

    /**
     * コンストラクタ
     *
     * @param code   数値
     * @param target 書籍を閉じた後の遷移先
     * @param key    アクション名
     */
    ViewerCloseType(Integer code, ViewerContract.CloseTarget target, String key) {
        // Codes 0..4 are close actions and -1..-4 are tab-selection closes. Each code must be
        // unique for fromCode to find the right constant.
        this.code = code;
        this.target = target;
        this.key = key;
    }
    //endregion

    //region public

    /**
     * 数値を {@code ViewerCloseType} に変換する。
     *
     * @param code ビューアを閉じる契機の数値
     * @return {@code code} に対応する {@code ViewerCloseType}。該当する種類がない場合は、{@code null}
     */
    public static ViewerCloseType fromCode(int code) {
        // Linear search over the constants. An unknown code returns null, so callers must check
        // for null before using the result.
        ViewerCloseType[] closeTypes = ViewerCloseType.values();
        for (ViewerCloseType closeType : closeTypes) {
            if (code == closeType.code) return closeType;
        }
        return null;
    }
    //endregion

    //region getter

    /**
     * 書籍を閉じた後の遷移先を取得する。
     *
     * @return 書籍を閉じた後の遷移先
     */
    public ViewerContract.CloseTarget getTarget() {
        return target;
    }

    /**
     * ビューアを閉じる契機の数値を取得する。
     *
     * @return ビューアを閉じる契機の数値
     */
    public int getCode() {
        // Can be negative for tab-selection closes.
        return this.code;
    }

    /**
     * アクション名を取得する。
     *
     * @return アクション名
     */
    public String getKey() {
        return this.key;
    }

    //endregion

}
