/*
 * Declares pointer and text-selection operations on the viewer, each taking a screen coordinate as
 * an android.graphics.Point. The shown implementation takes x and y from the Point and passes them
 * to a native call, so a null Point fails before the viewer is reached. CHANGE_CHAR_SEL_START (1)
 * and CHANGE_CHAR_SEL_END (2) are the only values documented for the mode argument of
 * changeSelectRange.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

/**
 * 文字選択機能関連クラス.
 */
public interface PointerController {

    /**
     * changeSelectRangeメソッドの選択範囲変更種別（選択開始位置変更）.
     */
    public static final int CHANGE_CHAR_SEL_START = 1; // 選択開始位置変更
    /**
     * changeSelectRangeメソッドの選択範囲変更種別（選択終了位置変更）.
     */
    public static final int CHANGE_CHAR_SEL_END = 2; // 選択終了位置変更

    /**
     * Turns pen-key mode on (true) or off (false); getPenKeyStatus reads the same setting back.
     */
    public void changePenKeyStatus(boolean mode) throws IllegalStateException,
    IllegalArgumentException, RuntimeException;

    /**
     * 選択範囲を変更
     * 
     * @param point
     *            座標
     * @param mode
     *            CHANGE_CHAR_SEL_START：開始位置, CHANGE_CHAR_SEL_END：終了位置
     * @return 選択範囲が変更されたかどうかを返す。
     * 
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws IllegalArgumentException
     *             第二引数が不正な場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public boolean changeSelectRange(Point point, int mode)
    throws IllegalStateException,
    IllegalArgumentException,
    RuntimeException;

    /**
     * Returns true while pen-key mode is on.
     */
    public boolean getPenKeyStatus() throws IllegalStateException,
    RuntimeException;

    /**
     * ポインタの状態を取得
     * 
     * @param at
     *            座標
     * @return PointerStatusInfo 当該座標に対するポインタ情報クラス
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数が不正な場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    public PointerStatusInfo getPointerStatus(Point at)
    throws IllegalStateException,
    IllegalArgumentException,
    RuntimeException;

    /**
     * Returns whether the pointer coordinate actually changed.
     */
    public boolean movePointer(Point pt) throws IllegalStateException,
    IllegalArgumentException, RuntimeException;

    /**
     * Returns true only when a press event was executed at the point.
     */
    public boolean pressPointer(Point point) throws IllegalStateException,
    IllegalArgumentException, RuntimeException;

    /**
     * Returns the information about the event that ran on release.
     */
    public EventExecInfo releasePointer(Point at) throws IllegalStateException,
    IllegalArgumentException, RuntimeException;
    /**
     * Has the same signature and result type as releasePointer, but the shown implementation calls
     * a separate native entry point.
     */
    public EventExecInfo releasePointerNoCallback(Point at) throws IllegalStateException,
    IllegalArgumentException, RuntimeException;
    /**
     * A true result means something changed and the view needs redrawing.
     */
    public boolean setFocus(Point pt) throws IllegalStateException,
    IllegalArgumentException, RuntimeException;
    public String getSelectString() throws IllegalStateException, RuntimeException;

}
