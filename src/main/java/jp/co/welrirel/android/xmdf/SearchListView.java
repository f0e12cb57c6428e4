package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 拡張型のリストビュー表示クラス.
 */
public final class SearchListView extends XmdfViewer {

    /**
     * 全文検索情報通知コンテンツ名指定情報.
     */
    public static final int XE_SA_ADD_NAME = 0x04000;

    /**
     * 全文検索情報通知コンテンツ名抜け指定情報.
     */
    public static final int XE_SA_ADD_NO_NAME = 0x08000;

    /**
     * 全文検索情報通知コンテンツ名ファイル名指定情報.
     */
    public static final int XE_SA_ADD_SHORT_NAME = 0x02000;

    /**
     * 全文検索情報通知要求型指定情報.
     */
    public static final int XE_SA_OUT_TYPE_DATA = 0x02000;

    /**
     * 全文検索情報通知要求型指定情報 表示順情報.
     */
    public static final int XE_SA_OUT_TYPE_DISP = 0x08000;
    
    /**
     * 全文検索情報通知要求型指定情報 XML情報.
     */
    public static final int XE_SA_OUT_TYPE_XML = 0x04000;

    /**
     * 全文検索コールバック関数設定指定.
     */
    public static final int SETTING_SA_CALLBACK_FUNC = 0x00020;

    /**
     * 全文検索の表示情報設定指定.
     */
    public static final int SETTING_SA_CHAR_INFO = 0x00008;

    /**
     * 全文検索のプレビュー表示情報設定指定.
     */
    public static final int SETTING_SA_CHAR_INFO_PREVIEW = 0x00010;

    /**
     * 全文検索のコンテンツ指定設定指定.
     */
    public static final int SETTING_SA_CONTENTS_NAMES = 0x00080;

    /**
     * 抜粋リストの表示領域設定指定.
     */
    public static final int SETTING_SA_DRAW_CACHE = 0x00100;
    
    /**
     * 全文検索描画境域の設定指定.
     */
    public static final int SETTING_SA_DRAW_OUTPUT = 0x00001;
    
    /**
     * 全文検索のプレビュー表示領域の設定指定.
     */
    public static final int SETTING_SA_PREVIEW_WINRECT = 0x00004;
    
    /**
     * 全文検索の拡張型のリストビュー表示の設定指定.
     */
    public static final int SETTING_SA_RLIST_WINRECT = 0x00002;
    /**
     * 全文検索の最大対象カウント数設定指定.
     */
    public static final int SETTING_SA_SEARCH_MAX_COUNT = 0x00040;

    static {
        // Loads the native library before the constructor calls JNI_initialize.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * コンストラクタ.
     * 
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public SearchListView() throws RuntimeException {
        // heapPtr is not declared in this class. It is set from the native initialization, so if
        // initialization throws, no instance is created.
        heapPtr = JNI_initialize();
    }

    /**
     * 全て閉じる.
     * 
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public void closeBooks() throws IllegalStateException,
    RuntimeException {
        // -1 is the close-all target. false means the current dictionary selection is not kept.
        JNI_closeBooks(-1, false);
    }

    /**
     * 開いている辞書すべてを閉じるが、現在の辞書指定は保持する。
     * 
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public void closeBooksRemainCurrentIndex() throws IllegalStateException,
    RuntimeException {
        // Uses the same -1 target as closeBooks(), but true keeps the current dictionary
        // selection.
        JNI_closeBooks(-1, true);
    }

    /**
     * Only the native finalize runs here. heapPtr is not reset in Java, so a repeated call reaches
     * native code with the same pointer.
     */
    @Override
    public void destroy() throws RuntimeException, IllegalStateException {
        JNI_finalize();
    }

    /**
     * 現在閲覧しているコンテンツに対する対象ページ、文字ＩＤ、フローＩＤよりブックマークを作成します。
     * 
     * @param blockNo ブロック番号
     * @param charID キャラクタＩＤ
     * @param flowID フローＩＤ
     * @return コンテンツ閲覧時の一意な値
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     * @throws IllegalStateException ビューワ有効化されていない場合
     */
    public int getBookMark(int blockNo, int charID, String flowID)
    throws RuntimeException, IllegalStateException{
        // All three values are passed as given. flowID is a String here, while other parts of the
        // package use int IDs.
        return JNI_getBookMark(blockNo, charID, flowID);
    }

    /**
     * 外字データを取得します。
     * 
     * @param fileName ＣＧＩＦイメージが含まれるファイル名
     * @param gaijiCode 外字コード符号
     * @param mode 保存形式モード
     * @param bufSize 取得バッファサイズ
     * @param imageFlags イメージフラグ
     * @return 取得データ
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数不正の場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    public int[] getGaijiData(String fileName, int gaijiCode, int mode,
            int bufSize, int imageFlags) throws IllegalStateException,
            IllegalArgumentException, RuntimeException {
        // bufSize is only forwarded. The length of the returned array is set by the native side.
        return JNI_getGaijiData(fileName, gaijiCode, mode, bufSize, imageFlags);
    }

    /**
     * 外字の表示サイズを取得します。
     * 
     * @param fileName ＣＧＩＦイメージが含まれるファイル名
     * @param gaijiCode 外字コード符号
     * @param mode 保存形式モード
     * @return 外字表示時のサイズ
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数不正の場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    public int getGaijiDataSize(String fileName, int gaijiCode, int mode)
            throws IllegalStateException, IllegalArgumentException,
            RuntimeException {
        // Returns the display size for one gaiji code, using the same fileName, gaijiCode and mode
        // as getGaijiData.
        return JNI_getGaijiDataSize(fileName, gaijiCode, mode);
    }

    /**
     * 外字の表示幅サイズを取得します。
     * 
     * @param fileName ＣＧＩＦイメージが含まれるファイル名
     * @param gaijiCode 外字コード符号
     * @param mode 保存形式モード
     * @return 外字の表示幅サイズ
     * @throws IllegalStateException ビューワ有効化されていない場合
     * @throws IllegalArgumentException 引数不正の場合
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     */
    public int getGaijiDataWidth(String fileName, int gaijiCode, int mode)
            throws IllegalStateException, IllegalArgumentException,
            RuntimeException {
        // Returns the display width for one gaiji code. The arguments have the same meaning as in
        // getGaijiDataSize.
        return JNI_getGaijiDataWidth(fileName, gaijiCode, mode);
    }

    /**
     * 現在のSearchList状態を取得.
     * 
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public void getSearchStatus() throws IllegalStateException, RuntimeException {
        // The native call returns an int, and this method discards it.
        JNI_getSearchStatus();
    }

    /**
     * 指定のブックマーク情報に存在するテキストを文字列で返します。
     * 
     * @param bookMark ブックマーク情報
     * @return テキスト文字列
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     * @throws IllegalStateException ビューワ有効化されていない場合
     */
    public String getSimpleExplanation(BookMark bookMark)
    throws RuntimeException, IllegalStateException{
        // The bookmark is forwarded without a null check.
        return JNI_getSimpleExplanation(bookMark);
    }

    /**
     * 次検索文字列を検索.
     * 
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public void nextSearch() throws IllegalStateException, RuntimeException {
        // Continues the search that is already running; no search string is passed here.
        JNI_nextSearch();
    }

    /**
     * 全文検索一括取得.
     * 
     * @param isDirectionDown
     *            SearchAllListViewer：上下の関係 trueで上
     * @param searchString
     *            検索文字列
     * @param id
     *            Scheme の Scheme.FLOWINFO_IDのID
     * @param startSchemeAddress
     *            Scheme の Scheme.FLOWINFO_START_SCHEMEのアドレス
     * @param endSchemeAddress
     *            Scheme の Scheme.FLOWINFO_END_SCHEMEのアドレス
     * @param searchType
     *            開始ページ　1(そのページから始める)
     *            ,0(そのページは含まず次のページから)
     * @param maxHitNum
     *            最大オブジェクト数
     * @param isOutputXml
     *            SearchList：出力フラグ
     * @return 全文検索結果情報
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws IllegalArgumentException
     *             引数が不正な場合
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    public SearchAllListInfo searchAll(boolean isDirectionDown,
            String searchString, int id, int startSchemeAddress,
            int endSchemeAddress, int searchType, int maxHitNum,
            boolean isOutputXml) throws IllegalStateException,
            IllegalArgumentException, RuntimeException {
        // The argument order must match JNI_searchAll exactly. Several neighbouring parameters are
        // ints, so a swap still compiles.
        return JNI_searchAll(isDirectionDown, searchString, id,
                startSchemeAddress, endSchemeAddress, searchType, maxHitNum,
                isOutputXml);
    }

    /**
     * アクティブオブジェクトを全て未指定で設定する.
     */
    public void setActiveObject() {
        // Passes null for all seven parameters of the superclass setActiveObject.
        super.setActiveObject(null, null, null, null, null, null, null);
    }

    /**
     * 全文検索設定.
     * 
     * @param cacheId
     *            プリロード分の枠
     * @param c
     *            Canvas
     * @param previewRectangle
     *            ?プレビュー表示領域矩形オブジェクト
     * @param rListWinRectangle
     *            ?拡張型、リスト表示矩形オブジェクト
     * @param charInfo
     *            文字情報
     * @param charInfoPreview
     *            プレビュー時文字情報
     * @param settingFlag
     *            設定可能なフラグ: SearchList.SETTING_*
     * @param searchMaxCount
     *            最大検索数
     * @param contentsName
     *            コンテンツ名 contentsName
     * @param isDrawCache
     *            SearchList.SETTING_SA_DRAW_CACHEの場合のdraw するかどうかのフラグ
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     * @throws IllegalStateException
     *             ビューワ有効化されていない場合
     * @throws IllegalArgumentException
     *             引数が不正な場合
     */
    public void setSearchDisplaySetting(long cacheId, Canvas c,
            Rect previewRectangle, Rect rListWinRectangle, FontInfo charInfo,
            FontInfo charInfoPreview, int settingFlag, int searchMaxCount,
            String[] contentsName, boolean isDrawCache)
    throws IllegalStateException,
    IllegalArgumentException,
    RuntimeException {
        // The SETTING_SA_* values are distinct single bits from 0x00001 to 0x00100, so they
        // combine with |. For example, SETTING_SA_DRAW_OUTPUT | SETTING_SA_RLIST_WINRECT =
        // 0x00003.
        JNI_setSearchDisplaySetting(cacheId, c, previewRectangle,
                rListWinRectangle, charInfo, charInfoPreview, settingFlag,
                searchMaxCount, contentsName, isDrawCache);
    }

    /**
     * 「開いているファイル」をすべて閉じます。
     * 
     * @param type コンテントの種類
     * @return 常に-1
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     * @throws IllegalArgumentException 引数が不正な場合
     * @throws IllegalStateException ビューワ有効化されていない場合
     */
    public int closeBooks(int type) throws IllegalStateException,
    IllegalArgumentException, RuntimeException {
        // Unlike the no-argument closeBooks, this passes the caller's type as the close target and
        // does not keep the current dictionary selection.
        JNI_closeBooks(type, false);
        // The native close returns nothing, so -1 is returned whatever happened.
        return -1;
    }

    public boolean checkSearchHitCount() throws IllegalStateException,
            RuntimeException {
        return false;
    }

    public boolean checkSearchIsComplete() throws IllegalStateException,
            RuntimeException {
        return false;
    }

    public boolean checkSearchIsOverMaxCount() throws IllegalStateException,
            RuntimeException {
        return false;
    }

    /**
     * 検索関連の開放処理.
     * 
     * @throws RuntimeException
     *             その他、予期せぬエラーが発生した場合
     */
    protected void finalzie() throws RuntimeException {
    }

    /**
     * 「開いているファイル」をすべて閉じます。
     * 
     * @param shutdown 閉じる対象
     * @param isIndexSave 現在の辞書指定を保持するかどうか
     * @throws RuntimeException その他、予期せぬエラーが発生した場合
     * @throws IllegalArgumentException 引数が不正な場合
     */
    private native void JNI_closeBooks(int shutdown, boolean isIndexSave);
    private native void JNI_finalize();
    private native int JNI_getBookMark(int blockNo, int charID, String flowID);
    private native int[] JNI_getGaijiData(String fileName, int gaijiCode,
            int mode, int bufSize, int imageFlags);
    private native int JNI_getGaijiDataSize(String fileName, int gaijiCode,
            int mode);
    private native int JNI_getGaijiDataWidth(String fileName, int gaijiCode,
            int mode);
    /**
     * The int result is discarded by getSearchStatus.
     */
    private native int JNI_getSearchStatus();
    private native String JNI_getSimpleExplanation(BookMark bookMark);
    /**
     * The returned value becomes heapPtr for the lifetime of this view.
     */
    private native long JNI_initialize();
    private native void JNI_nextSearch();
    private native SearchAllListInfo JNI_searchAll(boolean isDirectionDown,
            String searchString, int id, int startSchemeAddress,
            int endSchemeAddress, int searchType, int maxHitNum,
            boolean isOutputXml);
    /**
     * This declaration must stay in step with setSearchDisplaySetting. It takes ten parameters in
     * the same order.
     */
    private native void JNI_setSearchDisplaySetting(long cacheId, Canvas c,
            Rect previewRectangle, Rect rListWinRectangle, FontInfo charInfo,
            FontInfo charInfoPreview, int settingFlag, int searchMaxCount,
            String[] contentsName, boolean isDrawCache);
}
