package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

import jp.co.welrirel.util.logger.AppLogger;

/**
 * ポインタ周辺操作関連クラス.
 */
public class PointerControllerImpl implements PointerController {
    /** ヒープポインタ. */
    private long heapPtr;

    static {
        // Loads the native library before any JNI_ method of this class is bound.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * コンストラクタ.
     * @param objptr ビューワオブジェクトのポインタ
     */
    public PointerControllerImpl(long objptr) {
        // The viewer pointer is kept as given, with no check. No Java method in this class reads
        // heapPtr.
        heapPtr = objptr;
    }

    /**
     * ペンキーモードを設定
     * 
     * @param mode true: ペンキーモードON, false: ペンキーモードOFF
     * 
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws IllegalArgumentException
     *             引数が不正な場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    @Override
    public void changePenKeyStatus(boolean mode) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {
        // ログ
        String logWkStr = "JNI";
        // The requested mode is logged before the native call, so it is recorded even if the call
        // throws.
        logWkStr = logWkStr + " mode:" + mode;
        AppLogger.logDebug(logWkStr);

        JNI_changePenKeyStatus(mode);
    }

    /**
     * 選択範囲を変更する
     * 
     * @param at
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
    @Override
    public boolean changeSelectRange(Point at, int mode)
    throws IllegalStateException,
    IllegalArgumentException,
    RuntimeException {
        // at must not be null, since its fields are read directly. mode is not checked against
        // CHANGE_CHAR_SEL_START or CHANGE_CHAR_SEL_END in Java, so an IllegalArgumentException for
        // a bad mode comes from native code.
        return JNI_changeCharSelRange(at.x, at.y, mode);
    }

    /**
     * ペンキーモードを取得
     * 
     * @return true: ペンキーモードON, false: ペンキーモードOFF
     * 
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    @Override
    public boolean getPenKeyStatus() throws IllegalStateException,
    RuntimeException {
        // ログ
        String logWkStr = "JNI";
        AppLogger.logDebug(logWkStr);

        // The log line carries only the fixed "JNI" marker.
        return JNI_getPenKeyStatus();
    }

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
    @Override
    public PointerStatusInfo getPointerStatus(Point at)
    throws IllegalStateException,
    IllegalArgumentException,
    RuntimeException {
        // The point is unpacked into x and y. The returned PointerStatusInfo is built entirely by
        // the native side.
        return JNI_getPointerStatus(at.x, at.y);
    }

    /**
     * ポインタを移動する
     * 
     * @param pt
     *            座標
     * @return ポインタ座標が変更されたかどうかを返す
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws IllegalArgumentException
     *             引数が不正な場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    @Override
    public boolean movePointer(Point pt) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {
        // at must not be null. The boolean only reports whether the pointer coordinates changed.
        return JNI_movePointer(pt.x, pt.y);
    }

    /**
     * ポインタ押下時の処理を行う
     * 
     * @param point 座標
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException xy座標が不正な場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     * @return true 押下イベント実行あり, false 実行なし
     */
    @Override
    public boolean pressPointer(Point point) throws IllegalStateException,
    IllegalArgumentException,
    RuntimeException {
        // ログ
        String logWkStr;
        if( point != null ) {
            logWkStr = "JNI";
            logWkStr = logWkStr + " point:(" + point.x + ',' + point.y + ')';
            AppLogger.logDebug(logWkStr);
        }
        return JNI_pressPointer(point.x, point.y);
    }

    /**
     * ポインタ解放時の処理を行う
     * 
     * @param at 座標
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException xy座標が不正な場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     * @return 実行イベント情報クラス
     */
    @Override
    public EventExecInfo releasePointer(Point at) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {
        // ログ
        String logWkStr;
        // The coordinates are logged before the release is processed, so they appear even if the
        // native call throws.
        if( at != null ) {
            logWkStr = "JNI";
            logWkStr = logWkStr + " point:(" + at.x + ',' + at.y + ')';
            AppLogger.logDebug(logWkStr);
        }
        return JNI_releasePointer(at.x, at.y);
    }

    /**
     * Does the same unpacking as releasePointer, but writes no log line and calls
     * JNI_releasePointerNoCallback instead.
     */
    @Override
    public EventExecInfo releasePointerNoCallback(Point at) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {
        return JNI_releasePointerNoCallback(at.x, at.y);
    }

    /**
     * フォーカスの設定
     * 
     * @param pt
     *            座標
     * @return 変更が発生した場合true（再描画が必要）
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws IllegalArgumentException
     *             引数が不正な場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    @Override
    public boolean setFocus(Point pt) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {
        // The caller should redraw when this returns true. Coordinates are passed as x, then y.
        return JNI_setFocus(pt.x, pt.y);
    }

    /**
     * 文字選択範囲を変更
     * 
     * @param xPosition 座標
     * @param yPosition 座標
     * @param mode CHANGE_CHAR_SEL_START：開始位置, CHANGE_CHAR_SEL_END：終了位置
     * @return 選択範囲変更あり:true
     */
    private native boolean JNI_changeCharSelRange(int xPosition, int yPosition,
            int mode);

    /**
     * ペンキーモードを設定
     * 
     * @param mode
     *            true = ON、false = OFF
     */
    private native void JNI_changePenKeyStatus(boolean mode);

    /**
     * ペンキーモードを取得
     * 
     * @return true: ペンキーモードON, false: ペンキーモードOFF
     */
    private native boolean JNI_getPenKeyStatus();

    /**
     * ポインタの状態を取得
     * 
     * @param xPosition 座標
     * @param yPosition 座標
     * @return PointerStatusInfo 当該座標に対するポインタ情報クラス
     */
    private native PointerStatusInfo JNI_getPointerStatus(int xPosition,
            int yPosition);

    /**
     * ポインタを移動
     * 
     * @param xPosition 座標
     * @param yPosition 座標
     * @return 実行有無：true 実行あり, false 実行なし
     */
    private native boolean JNI_movePointer(int xPosition, int yPosition);

    /**
     * ポインタ押下時の処理を行う
     * 
     * @param xPosition 座標
     * @param yPosition 座標
     * @return 実行有無：true 実行あり, false 実行なし
     */
    private native boolean JNI_pressPointer(int xPosition, int yPosition);

    /**
     * ポインタ解放時の処理を行う
     * 
     * @param xPosition 座標
     * @param yPosition 座標
     * @return 実行イベント情報クラス
     */
    private native EventExecInfo JNI_releasePointer(int xPosition,
            int yPosition);
    /**
     * Has the same parameter order as JNI_releasePointer: x first, then y.
     */
    private native EventExecInfo JNI_releasePointerNoCallback(int xPosition,
            int yPosition);

    /**
     * フォーカスの設定
     * 
     * @param xPosition 座標
     * @param yPosition 座標
     * @return 変更有無：true 実行あり, false 実行なし
     */
    private native boolean JNI_setFocus(int xPosition, int yPosition);

    @Override
    public String getSelectString() throws IllegalStateException,
    RuntimeException {
        // 未実装
        return null;
    }
}
