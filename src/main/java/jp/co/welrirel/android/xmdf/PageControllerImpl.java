package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.util.logger.AppLogger;

/**
 * コンテンツページ操作関連クラス.
 */
public class PageControllerImpl implements PageController {
    /** ヒープポインタ. */
    private long heapPtr;

    static {
        // Loads the native library when the class is first used, before any JNI_ method below is
        // called; a native method called without it throws UnsatisfiedLinkError.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * コンストラクタ.
     * 
     * @param objptr ビューワオブジェクトのポインタ
     */
    public PageControllerImpl(long objptr) {
        // The viewer pointer is stored as given, with no check. No Java method in this class reads
        // heapPtr again.
        heapPtr = objptr;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#hasBackwardPage()
     */
    @Override
    public boolean hasBackwardPage() throws IllegalStateException,
    RuntimeException {

        // Nothing is checked in Java. Any exception in the throws clause can only come from the
        // native call.
        return JNI_checkTurnBackward();
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#hasForwardPage()
     */
    @Override
    public boolean hasForwardPage() throws IllegalStateException,
    RuntimeException {

        // A pure pass-through, like hasBackwardPage. The result is whatever the native check
        // returns.
        return JNI_checkTurnForward();
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByBlockNo(int)
     */
    @Override
    public void jumpByBlockNo(int blockNo) throws 
    RuntimeException {
        // ログ
        String logWkStr = "JNI";
        // The log line is built before the jump, so the requested block number is recorded even if
        // the native call throws.
        logWkStr = logWkStr + " block:" + blockNo;
        AppLogger.logDebug(logWkStr);

        JNI_jumpByBlockNo(blockNo);
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByCell(int)
     */
    @Override
    public void jumpByCell(int cell) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {

        // The cell value goes to native code unchecked. Any IllegalArgumentException for a bad
        // value comes from there.
        JNI_jumpByCell(cell);
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByIndex(int, int, boolean, boolean)
     */
    @Override
    public void jumpByIndex(int flowKey, int offset, boolean isSolid,
            boolean onNowPage) throws IllegalStateException, 
            IllegalArgumentException, RuntimeException {

        // The arguments map one to one onto the native parameters: flowKey to flow, offset to
        // position, isSolid to solid, onNowPage to nowPage. Keep this order if either signature
        // changes.
        JNI_jumpByIndex(flowKey, offset, isSolid, onNowPage);
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#jumpByRate(int)
     */
    @Override
    public void jumpByRate(int rate) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {

        // The rate is passed through as the native percent value, with no clamping or range check
        // in Java.
        JNI_jumpByRate(rate);
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#jumpToBookMark(jp.co.welrirel.android.xmdf.BookMark)
     */
    @Override
    public void jumpToBookMark(BookMark bookMark) 
    throws IllegalStateException, IllegalArgumentException, 
    RuntimeException {
        String logWkStr;
        // A null bookmark only skips the log. It is still passed to the native call below, so null
        // handling is decided there.
        if(bookMark != null) {
            // ログ
            logWkStr = "JNI";
            logWkStr = logWkStr + " blockNo:" + bookMark.getBlockNo();
            logWkStr = logWkStr + ", charID:" + bookMark.getCharID();
            logWkStr = logWkStr + ", flowID:" + bookMark.getFlowID();
            AppLogger.logDebug(logWkStr);
        }

        JNI_jumpToBookMark(bookMark);
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#jumpToEnd()
     */
    @Override
    public void jumpToEnd() throws IllegalStateException, RuntimeException {

        // ログ
        String logWkStr = "JNI";
        // Only the fixed "JNI" marker is logged. No position information is written.
        AppLogger.logDebug(logWkStr);

        JNI_jumpToEnd();
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#jumpToTop()
     */
    @Override
    public void jumpToTop() throws IllegalStateException, RuntimeException {

        // ログ
        String logWkStr = "JNI";
        AppLogger.logDebug(logWkStr);
        
        JNI_jumpToTop();
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#nextHistory()
     */
    @Override
    public void nextHistory() throws IllegalStateException, RuntimeException {

        // Unlike prevHistory, no debug log is written before the move.
        JNI_nextHistory();
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.PageController#prevHistory()
     */
    @Override
    public void prevHistory() throws IllegalStateException, RuntimeException {

        // ログ
        String logWkStr = "JNI";
        AppLogger.logDebug(logWkStr);
        
        // Moves to the previous node of the history; nextHistory moves the other way.
        JNI_prevHistory();
    }

    /**
     * 現在表示しているコンテンツの前方へのページ移動存在確認
     * 
     * @return true: あり, false: なし
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native boolean JNI_checkTurnBackward();

    /**
     * コンテンツフォアードページ存在確認
     * 
     * @return true: あり, false: なし
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native boolean JNI_checkTurnForward();

    /**
     * ブロック番号によるジャンプ
     * 
     * @param blockNo
     *            ブロック番号
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_jumpByBlockNo(int blockNo);

    /**
     * ノンリニア遷移による指定ページの表示
     *
     * @param cell 遷移ID
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数が不正な場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_jumpByCell(int cell);

    /**
     * テキストインデックスによるページ移動
     * 
     * @param flow ＦｌｏｗＩＤ
     * @param position 文字オフセット座標
     * @param solid 文字単位指定フラグ
     * @param nowPage 上下向き推定処理判定フラグ
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数が不正な場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_jumpByIndex(int flow, int position, 
            boolean solid, boolean nowPage);

    /**
     * 指定のパーセント位置に移動
     * 
     * @param percent 表示比率
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数が不正な場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_jumpByRate(int percent);

    /**
     * マークによるジャンプ
     * 
     * @param bookmark
     *            ブックマーク構造体
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数が不正な場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_jumpToBookMark(BookMark bookmark);

    /**
     * コンテンツ最後尾ページへ移動
     * 
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_jumpToEnd();

    /**
     * コンテンツ先頭ページへ移動
     * 
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_jumpToTop();

    /**
     * 展開情報の次方向のノードへ移動
     * 
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_nextHistory();

    /**
     * 展開情報の前方向のノードへ移動
     * 
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    private native void JNI_prevHistory();

}
