/*
 * Wraps a native book-rendering library behind a Java view object. The static initializer loads
 * the library, the constructor stores a native handle in heapPtr, and most public methods forward
 * their arguments to a matching private native method. Settings are first collected in fields: the
 * archive heap and root path through setArchiveHeap, the marker file through setMarker, and the
 * listeners through their setters. setActiveObject and open then copy these values into the
 * superclass or into the BookOpenInfo. open also caches a ContentInfo, which getTopEndBlockNo
 * needs to turn native block positions into absolute numbers; close and destroy drop that cache.
 */
package jp.co.welrirel.android.xmdf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.welrirel.util.logger.AppLogger;

/*
 * BookViewクラス
 * ブック表示クラス
 */
public final class BookView extends XmdfViewer {
    /**
     * UDTファイル無し
     */
    public static final int CHECK_UD_OFF = 0;
    /**
     * UDTファイル有り
     */
    public static final int CHECK_UD_ON = -1;
    /**
     * UDTファイルチェックエラー
     */
    public static final int CHECK_UD_ERROR = -99;
    /**
     * XE_BINDING_NONE
     */
    public static final int XE_BINDING_NONE = 0;
    /**
     * XE_BINDING_LEFT
     */
    public static final int XE_BINDING_LEFT = 2;
    /**
     * XE_BINDING_RIGHT
     */
    public static final int XE_BINDING_RIGHT = 1;

    /**
     * SEARCH_BODY_FOUND
     */
    public static final int SEARCH_BODY_FOUND = 0x0001;
    /**
     * SEARCH_BODY_NOT_FOUND
     */
    public static final int SEARCH_BODY_NOT_FOUND = 0x0002;
    /**
     * SEARCH_BODY_END
     */
    public static final int SEARCH_BODY_END = 0x0100;
    /**
     * SEARCH_BODY_DIVIDE
     */
    public static final int SEARCH_BODY_DIVIDE = 0x0200;

    /**
     * XE_OPEN_KIND_NORMAL
     */
    public static final int XE_OPEN_KIND_NORMAL = 0x0000;
    /**
     * XE_OPEN_KIND_CONNECTSUBFLOW
     */
    public static final int XE_OPEN_KIND_CONNECTSUBFLOW = 0x0001;
    /**
     * XE_OPEN_KIND_ALLVIEWMODE
     */
    public static final int XE_OPEN_KIND_ALLVIEWMODE = 0x0010;

    /**
     * DrawCacheOutput()第5引数
     */
    //更新領域 ステータスバー
    public static final int INIT_BOOK_VIEWER = 0;
    //更新領域 全てのコントロール
    public static final int INIT_SEARCH_ALL = 1;
    //ユーザーが決めた範囲を更新     
    public static final int INIT_TRANSLATE = 2;
    //ユーザーが決めた範囲を更新     
    public static final int INIT_TRANSLATE_PREVIEW = 3;

    /**
     * SelectMode
     */
    //未選択状態
    public static final int XE_SELSTR_MODE_INITIALIZED     = 0x0000;
    //単語選択状態（開始）
    public static final int XE_SELSTR_MODE_SELECTING_START = 0x0001;
    //単語選択状態（終了）
    public static final int XE_SELSTR_MODE_SELECTING_END   = 0x0002;
    //単語選択状態（確定済み）
    public static final int XE_SELSTR_MODE_SELECTED        = 0x0003;

    //文字選択なし
    public static final int CHAR_SEL_NON          = 0x0000;
    //1文字選択
    public static final int CHAR_SEL_CHAR         = 0x0001;
    //任意の範囲：1ワード＋英文単語選択
    public static final int CHAR_SEL_JWORDENGWORD = 0x0002;
    //任意の範囲：英文単語選択
    public static final int CHAR_SEL_ENGWORD      = 0x0003;
    //任意の範囲：英文単語列選択
    public static final int CHAR_SEL_ENGWORDS     = 0x0004;
    //任意の範囲：英文選択
    public static final int CHAR_SEL_ENGSENTENCE  = 0x0005;
    //任意の範囲：1ワード＋英文単語列選択
    public static final int CHAR_SEL_JWORDENGWORDS= 0x0006;
    //機種依存文字/縦中横数字選択
    public static final int CHAR_SEL_CHAR_GROUP   = 0x0007;

    //通常モード
    public static final int CHAR_SEL_ENTERTYPE_NORMAL    = 0x0010;
    //画面タッチ継続モード
    public static final int CHAR_SEL_ENTERTYPE_FOCUSKEEP = 0x0020;

    private static final int UINT32_MAX = 0xFFFFFFFF;

    /**
     * Created lazily by getComicController from heapPtr and then reused, so every call after the
     * first returns the same controller object.
     */
    private ComicController comicController = null;

    /**
     * These listener references are only held here until setActiveObject passes them, together
     * with the scroll and search listeners, to the superclass. A setter called after
     * setActiveObject does not reach the superclass until setActiveObject runs again.
     */
    private VibrationRequestListener cVibration = null;
    private BackLightRequestListener cBackLight = null;
    private MediaControlCommandListener cMediaControlListener = null;
    private MediaUpdateListener cMediaUpdateListener = null;
    // ScrollUpdateListenerコールバック群
    private ScrollUpdateListener mScrollUpdateListener = null;
    // SearchResultRectListenerコールバック群
    private SearchResultRectListener mSearchResultRectListener = null;
    // マーカ有無
    private boolean mUseMark = false;
    // アーカイブヒープ有無
    private boolean mUseArchive = false;
    // UDTファイルパス
    private String mUdtFilePath = null;
    // アーカイブヒープポインタ
    private long mArchiveHeap = 0;
    // rootFileパス
    private String mRootFilePath = null;
    // コンテンツ情報
    private ContentInfo mContentInfo = null;

/*
 * BookViewコンストラクタ
 */
    public BookView() throws RuntimeException{
        AppLogger.logDebug("JNI");
        // JNI_initialize returns the native handle kept in the inherited heapPtr field, which
        // getComicController later passes to ComicControllerImpl. The static initializer runs
        // before the first constructor call, so the library is loaded by the time this line
        // executes.
        heapPtr = JNI_initialize();
    }

    static {
        // Runs once when the class is initialized, so the native methods below, including the
        // public static ones, are bound before any of them is called.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * ファイナライズメソッド<br>
     * 何も行いません。リソースの解放はdestroyで行います。<br>
     */
    @Override
    protected void finalize() throws RuntimeException{}

/*
 * close
 * ブック表示を終了する。
 */
    public BookMark close() throws RuntimeException, IllegalStateException {
        AppLogger.logDebug("JNI");
        // Dropping the cached content info makes the next open fetch it again, so a different book
        // opened with the same viewer gets its own block table.
        mContentInfo = null;
        // Returns the bookmark the native side reports for the book being closed.
        return JNI_close();
    }

/*
 * destroy
 * Viewerオブジェクトのリソースを破棄する。
 */
    @Override
    public void destroy() throws RuntimeException, IllegalStateException {
        AppLogger.logDebug("JNI");
        // Cleared as in close; after this, getTopEndBlockNo needs a new open before it can run,
        // because it dereferences mContentInfo.
        mContentInfo = null;
        JNI_finalize();
    }


/*
 * getCloseInfo
 * 常にnullを返す。
 */
      public BookMark getCloseInfo() throws RuntimeException, IllegalStateException {
              return null;
      }

/*
 * setCloseInfo
 * 何も行わない。
 */
    public void setCloseInfo(CloseInfo closeInfo) throws RuntimeException, IllegalStateException, IllegalArgumentException {
    }

/*
 * drawCacheOutput
 * 指定領域を描画する。
 */
    public void drawCacheOutput(Canvas canvas, int dispXLength, int dispYLength, int x_pos, int y_pos, int type) throws RuntimeException, IllegalStateException{
        JNI_drawCacheOutput(canvas, dispXLength, dispYLength, x_pos, y_pos , type);
    }

/*
 * drawControl
 * 指定領域を描画する。
 */
    public int drawControl(boolean clearBackground) throws XmdfException, RuntimeException{
        return JNI_drawControl(clearBackground);
    }

/*
 * getAllBlock
 * 全ブロック数の取得する。
 */
    public int getAllBlock(String contentsPath,  String cryptKey) throws XmdfException, RuntimeException{
        // Uses the root path, archive heap and archive flag stored by setArchiveHeap; before that
        // call they are null, 0 and false.
        return getAllBlock(mRootFilePath, contentsPath, cryptKey, mArchiveHeap, mUseArchive);
    }

    /**
     * Lets a caller supply the archive settings directly instead of the stored ones.
     */
    public int getAllBlock(String rootFilePath, String contentsPath,  String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException, RuntimeException{
        return JNI_getAllBlockCount(rootFilePath, contentsPath,  cryptKey, archiveHeap, useArchive);
    }

/*
 * getAllCellCount
 * ブック表示中のアクティブブロックの全セル数。
 */
    public int getAllCellCount() throws RuntimeException, IllegalStateException{
        return JNI_getAllCellCount();
    }

/*
 * getBookConfig
 * ベースレイヤとしてのconfigオブジェクトを取得する。
 */
    public BookConfig getBookConfig() throws RuntimeException, IllegalStateException{
        AppLogger.logDebug("JNI");
        return JNI_getBookConfig();
    }

/*
 * getBookMark
 * 指定範囲の栞情報を取得する。
 */
    public BookMark getBookMark() throws RuntimeException, IllegalStateException{
        return JNI_getBookMark();
    }

/*
 * getBookMarkTopEnd
 * 指定範囲の先頭と最終にある栞情報を取得する。
 */
    public BookMark[] getBookMarkTopEnd() throws RuntimeException, IllegalStateException{
        return JNI_getBookMarkTopEnd();
    }

/*
 * getBookMarkFromFlowIdCharId
 * ブックマーク情報取得する。
 */
    public BookMark getBookMarkFromFlowIdCharId(long    flowID, long charID) throws RuntimeException, IllegalStateException{
        // The narrowing casts keep only the low 32 bits of each ID, so for example 0x100000005L
        // arrives at the native side as 5.
        return JNI_getBookMarkFromFlowIdCharId((int)flowID, (int)charID);
    }
/**
 * コミックコントローラを取得します。<br>
 * @return コミックコントローラを保持するComicControllerオブジェクト
 * @throws RuntimeException 予期しないエラーが発生。<br>
 *
 */
    public ComicController getComicController() throws RuntimeException {
        // heapPtr must already hold the handle set by the constructor. The controller is built
        // only on the first call and keeps the handle it saw then.
        if(null == comicController){
            comicController = new ComicControllerImpl(heapPtr);
        }
        return comicController;
    }

/**
 * コンテンツの推奨画面サイズを取得する。<br>
 * @param contentsPath コンテンツファイルパス<br>
 * @param cryptKey 暗号鍵<br>
 * @return 推奨画面サイズ
 * @throws RuntimeException 予期しないエラーが発生。<br>
 * @throws XmdfException 推奨画面サイズの取得に失敗<br>
 */
    public Rect getRecommendRect(String contentsPath,  String cryptKey) throws XmdfException, RuntimeException{
        // Same stored defaults as getAllBlock: null, 0 and false until setArchiveHeap has run.
        return getRecommendRect(mRootFilePath, contentsPath, cryptKey, mArchiveHeap, mUseArchive);
    }

    public Rect getRecommendRect(String rootFilePath, String contentsPath,  String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException, RuntimeException{
        return JNI_getRecommendRect(rootFilePath, contentsPath,  cryptKey, archiveHeap, useArchive);
    }

/**
 * コンテンツタイプと全ブロック数を取得する。<br>
 * @param cryptKey 暗号鍵<br>
 * @return ContentInfoオブジェクトのコンテンツタイプ、全ブロック数<br>
 * @throws RuntimeException 予期しないエラーが発生。<br>
 */
    public ContentInfo getContentInfo(String contentsPath,  String cryptKey) throws XmdfException, RuntimeException{
        // open calls this overload with mRootFilePath as contentsPath, so in that call the root
        // path fills both path arguments of the five-argument version.
        return getContentInfo(mRootFilePath, contentsPath, cryptKey, mArchiveHeap, mUseArchive);
    }

    public ContentInfo getContentInfo(String rootFilePath, String contentsPath,  String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException, RuntimeException{
        AppLogger.logDebug("JNI rootFilePath:" + rootFilePath + ", contentsPath:" + contentsPath + ", archiveHeap:" + archiveHeap + ", useArchive:" + useArchive);
        return JNI_getContentInfo(rootFilePath, contentsPath, cryptKey, archiveHeap, useArchive);
    }

/**
 * コンテンツ種別情報を取得する。<br>
 * アーカイブ対応<br>
 * @param contentsPath コンテンツファイルパス<br>
 * @param cryptKey 暗号鍵<br>
 * @return コンテンツ種別<br>
 * @throws RuntimeException 予期しないエラーが発生。<br>
 * @throws XmdfException コンテンツ種別の取得に失敗<br>
 */
    public int getContentType(String contentsPath, String cryptKey) throws XmdfException, RuntimeException{
        // Uses the same stored archive settings as the other two-argument content queries.
        return getContentType(mRootFilePath, contentsPath, cryptKey, mArchiveHeap, mUseArchive);
    }

    public int getContentType(String rootFilePath, String contentsPath, String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException, RuntimeException{
        return JNI_getContentType(rootFilePath, contentsPath, cryptKey, archiveHeap, useArchive);
    }

/*
 * getCurrentCellNumber
 * ブック表示の現在地情報を取得する。
 */
     public int getCurrentCellNumber() throws RuntimeException, IllegalStateException{
         return JNI_getCurrentCellNumber();
     }

/*
 * getCurrentRate
 * 最後に表示した1 ページ目の百分率情報を取得する。
 */
    public int getCurrentRate() throws RuntimeException{
        return JNI_getCurrentRate();
    }

/*
 * getFocusedEventKind
 * 現在フォーカスしているイベント種別を取得する。
 */
    public int getFocusedEventKind() throws RuntimeException, IllegalStateException{
        return JNI_getFocusedEventKind();
    }

/*
 * getGaijiImg
 * 外字文字指定。
 */
    public GaijiImage getGaijiImg(GaijiImage gaijiImage) throws IllegalArgumentException ,RuntimeException{
        return JNI_getGaijiImage(gaijiImage);
    }

/*
 * getMarkColor
 * マーカー表示色取得する。
 */
    public int getMarkColor() {
        return JNI_getMarkColor();
    }

/*
 * getMarkInfoByXYPos
 * 指定座標に存在するマーカーを取得する。
 */
    public XmdfMarkInfo getMarkInfoByXYPos(int x_pos, int y_pos) {
        AppLogger.logDebug("JNI x:"+x_pos+", y:"+y_pos);
        return JNI_getMarkInfoByXYPos(x_pos, y_pos);
    }

/*
 * getSearchDisplayInfo
 * 検索文字の表示情報を取得する。
 */
    public SearchDisplayInfo getSearchDisplayInfo() throws RuntimeException{
        AppLogger.logDebug("JNI");
        return JNI_getSearchDisplayInfo();
    }

/*
 * getSearchResultList
 * 検索文字のリストを取得する。
 */
    public SearchResultListInfo getSearchResultList(SearchResultListInfo slistInfo) throws RuntimeException{
        // The null check guards only the log call; the argument is passed to the native side
        // either way.
        if(null != slistInfo){
            AppLogger.logDebug("JNI isPrev:"+slistInfo.getIsPrev()+", searchNum:"+slistInfo.getSearchNum());
        }
        return JNI_getSearchResultList(slistInfo);
    }

/*
 * getSearchResultOpen
 * 検索一覧から選択された文字列があったページを表示する。
 */
    public boolean getSearchResultOpen(SearchResultInfo sinfo) throws IllegalArgumentException, RuntimeException{
        // As in getSearchResultList, a null sinfo skips only the logging and is still handed to
        // the native call.
        if(null != sinfo){
            AppLogger.logDebug("JNI SearchWord:"+sinfo.getSearchWord()+", SearchDrawType:"+sinfo.getSearchDrawType());
        }
        return JNI_searchResultOpen(sinfo);
    }


/*
 * searchBodyNextPrev
 * 本文の次、又は前を検索する。
 */
    public int searchBodyNextPrev(String searchWord, boolean isPrev, int searchNum, boolean isCaseSense, int searchDrawType) throws RuntimeException{
        // The native declaration names these parameters differently; they are matched by position
        // only, so searchNum goes third and searchDrawType fifth.
        return JNI_searchBodyNextPrev(searchWord, isPrev, searchNum, isCaseSense, searchDrawType);
    }

/*
 * getSelectMode
 * 選択モードを取得する。
 */
    public int getSelectMode() throws RuntimeException, IllegalStateException {
        return JNI_getCharSelMode();
    }

/*
 * getSelectStatus
 * 選択状態を取得する。
 */
    public int getSelectStatus() throws RuntimeException, IllegalStateException{
        AppLogger.logDebug("JNI");
        return JNI_getCharSelStatus();
    }

/*
 * getTopBlockNo
 * 表示単位分のおおよその先頭ブロック番号を取得する。
 */
    public int getTopBlockNo() throws RuntimeException{
        int[] blockNoArray = getTopEndBlockNo();
        // Returns only the first element of the pair computed by getTopEndBlockNo, so it has that
        // method's need for a prior open.
        return blockNoArray[0];
    }

/*
 * getTopEndBlockNo
 * 表示単位分のおおよその先頭と最終セルのブロック番号を取得する。
 */
    public int[] getTopEndBlockNo() throws RuntimeException{
        // The native call returns four ints, read by position below: the top block index, the
        // offset within it, the end block index and the offset within that.
        int[] topEndBlockNo = JNI_getTopEndBlockNo();
        int topBlockNo = topEndBlockNo[0];
        int topBlockNoOffset = topEndBlockNo[1];
        int endBlockNo = topEndBlockNo[2];
        int endBlockNoOffset = topEndBlockNo[3];
        int top = 0;
        int end = 0;
        // mContentInfo is set by open and cleared by close and destroy, so this line throws
        // NullPointerException when no book is open. A block index of -1 or a book with zero
        // blocks yields 0.
        if(mContentInfo.getAllBlockNum() == 0 || topBlockNo == -1){
            top = 0;
        }
        else{
            // Converts the index and offset to an absolute number by adding the per-block counts
            // of all earlier entries to the offset. With blockNumArray {10, 20, 5}, topBlockNo 2
            // and offset 3, top becomes 10 + 20 + 3 = 33.
            top += topBlockNoOffset;
            for(int i = 0; i < topBlockNo; i++){
                top += mContentInfo.getBlockNumArray()[i];
            }
        }
        if(mContentInfo.getAllBlockNum() == 0 || endBlockNo == -1){
            end = 0;
        }
        else{
            // Same conversion for the end position; with endBlockNo 0 the loop adds nothing and
            // end equals endBlockNoOffset.
            end += endBlockNoOffset;
            for(int i = 0; i < endBlockNo; i++){
                end += mContentInfo.getBlockNumArray()[i];
            }
        }
        // Element 0 holds the top and element 1 the end; getTopBlockNo reads element 0.
        int[] blockNoArray = {top, end};
        return blockNoArray;
    }

/*
 * haveLimitInfo
 * XMDF拡張領域に有効期限情報が記録されているかどうかを取得する。
 */
    public int haveLimitInfo(String contentsPath, long archiveHeap) throws XmdfException, RuntimeException{
        AppLogger.logDebug("JNI contentsPath:"+contentsPath);
        // Unlike the content queries, this takes the archive heap as an argument instead of using
        // mArchiveHeap.
        return JNI_haveLimitInfo(contentsPath, archiveHeap);
    }

/*
 * jumpDots
 * 移動するドット数を指定、移動する。
 */
    public void jumpDots(int pageCount) throws RuntimeException, IllegalStateException{
        JNI_jumpDots(pageCount);
    }

/*
 * markAllClear
 * マーカーを全て削除する。
 */
    public void markAllClear(){
        JNI_markAllClear();
    }

/*
 * markClear
 * マーカーを取り消す。
 */
    public void markClear(XmdfMarkInfo mark){
        AppLogger.logDebug("JNI " + AppLogger.describeMarkInfo(mark));
        JNI_markClear(mark);
    }

/*
 * markJump
 * 引数で指定にしているマーカーに移動する。
 */
    public void markJump(XmdfMarkInfo mark){
        JNI_markJump(mark);
    }

/*
 * open
 * 指定したコンテンツを表示する。
 */
    public void open(BookOpenInfo bookOpenInfo, int type) {
        if(null != bookOpenInfo){
            AppLogger.logDebug("JNI binding:"+bookOpenInfo.getBinding());
        }
        // Copies the marker path and flag from setMarker and the heap from setArchiveHeap into the
        // open info, so both setters must run before open for their values to take effect.
        bookOpenInfo.setUdtFileName(mUdtFilePath);
        bookOpenInfo.setUseUdtFile(mUseMark);
        bookOpenInfo.setArchiveHeap(mArchiveHeap);
        // The archive heap and archive flag are also passed as separate arguments next to the open
        // info.
        JNI_open(bookOpenInfo, mArchiveHeap, mUseArchive, type);
        // Fetched at most once per open book: close and destroy reset the cache, and a second open
        // without a close keeps the earlier table.
        if (mContentInfo == null) {
            // This is the two-argument getContentInfo, so mRootFilePath becomes contentsPath and
            // the book password becomes the crypt key; that overload then adds the stored root
            // path and archive settings.
            mContentInfo = getContentInfo(mRootFilePath, bookOpenInfo.getPassword());
        }
    }

/*
 * openBookInfo
 * ブック情報を表示する。
 */
    public void openBookInfo(Rect rect) throws RuntimeException, IllegalStateException{
        JNI_openBookInfo(rect);
    }

/*
 * openTableOfContents
 * 目次を表示する。
 */
    public void openTableOfContents(Rect rect) throws RuntimeException, IllegalStateException{
        JNI_openTableOfContents(rect);
    }

/*
 * previewDestruction
 * プレビューを終了する。
 */
    public void previewDestruction() throws RuntimeException{
        AppLogger.logDebug("JNI");
        JNI_previewDestruction();
    }

/*
 * previewJump
 * 引数で指定にしている栞情報を持つページにプレビュージャンプする。
 */
    public void previewJump(BookMark bookMark) throws RuntimeException{
        // The null check covers only the log line; a null bookmark is still passed to the native
        // preview jump.
        if(null != bookMark){
            AppLogger.logDebug("JNI blockNo:"+bookMark.getBlockNo()+", charID:"+bookMark.getCharID()+", flowID:"+bookMark.getFlowID());
        }
        JNI_previewJump(bookMark);
    }

/*
 * previewSetting
 * プレビュー表示のパラメータを設定する。
 */
    public void previewSetting(PreviewDispInfo previewDispInfo) throws RuntimeException{
        AppLogger.logDebug("JNI");
        JNI_previewSetting(previewDispInfo);
    }

/*
 * setBackLightRequestListener
 * BackLightRequestListenerを設定する。
 */
    public void setBackLightRequestListener(BackLightRequestListener listener) {
        cBackLight = listener;
    }

/*
 * setActiveObject
 * 各種設定。
 */
    public void setActiveObject(String tempPath) {
        // Hands the listener fields, as they are at this moment, and tempPath to the superclass;
        // any listener not yet set is passed as null.
        super.setActiveObject(cVibration, cMediaUpdateListener, cBackLight, cMediaControlListener, mScrollUpdateListener, mSearchResultRectListener ,tempPath);
    }

/*
 * setArchiveHeap
 * アーカイブヒープを設定する。
 */
    public void setArchiveHeap(long heapPtr, String contentPath) {
        // The three fields change together, and nothing in this class sets mUseArchive back to
        // false, so archive mode stays on for all later calls.
        mUseArchive = true;
        mArchiveHeap = heapPtr;
        // contentPath becomes the root path used by open and by the two-argument content queries.
        mRootFilePath = contentPath;
    }


/*
 * setMarkColor
 * マーカーの色を設定する。
 */
    public void setMarkColor(int color) {
        JNI_setMarkColor(color);
    }

/**
 * ユーザーのマーカーを設定する<br>
 * @param markInfo 設定するマーカーの情報<br>
 * @return 設定されたマーカーの情報<br>
 */
    public XmdfMarkInfo setUserMark(XmdfMarkInfo markInfo) {
        return JNI_setUserMark(markInfo);
    }

/**
 * マーカファイルパスを設定する。<br>
 *
 * @param udtPath UDTファイルパス
 *
 */
    public void setMarker(String udtPath) {
        // A null path is ignored, which leaves any earlier path and the marker flag as they were.
        if (null == udtPath) {
            return;
        }
        mUseMark = true;
        mUdtFilePath =udtPath;
    }

/*
 * setMediaControlCommandListener
 * MediaControlCommandListenerを設定する。
 */
    public void setMediaControlCommandListener(MediaControlCommandListener listener) {
        cMediaControlListener = listener;
    }

/*
 * setMediaUpdateListener
 * MediaUpdateListenerを設定する。
 */
    public void setMediaUpdateListener(MediaUpdateListener listener) {
        cMediaUpdateListener = listener;
    }

/*
 * setScrollUpdateListener
 * スクロール更新リスナー登録を行う。
 */
    public void setScrollUpdateListener(ScrollUpdateListener scrollUpdateListener) {
        mScrollUpdateListener = scrollUpdateListener;
    }

/*
 * setSearchResultRectListener
 * 検索文字位置リスナー登録を行う。
 */
    public void setSearchResultRectListener(SearchResultRectListener searchResultRectListener) {
        mSearchResultRectListener = searchResultRectListener;
    }

/*
 * setVibrationRequestListener
 * VibrationRequestListenerを設定する。
 */
    public void setVibrationRequestListener(VibrationRequestListener listener) {
        cVibration = listener;
    }

/*
 * startSearchBody
 * 本文の検索設定。
 */
    public void startSearchBody() throws RuntimeException{
        AppLogger.logDebug("JNI");
        JNI_startSearchBody();
    }

/*
 * startSelectMode
 * 文字選択モードを開始する。
 */
    public void startSelectMode(int maxCount, int mode) throws RuntimeException, IllegalArgumentException, IllegalStateException {
        AppLogger.logDebug("JNI maxLength:"+maxCount+", mode:"+mode);
        JNI_startSelectMode(maxCount, mode);
    }

    /**
     * Native entry points bound to the library loaded in the static initializer; the wrappers
     * above reach them with their arguments unchanged, apart from the casts in
     * getBookMarkFromFlowIdCharId.
     */
    private native BookMark JNI_close();
    private native void JNI_drawCacheOutput(Canvas canvas,int dispXLength, int dispYLength, int x ,int y, int screenType);
    private native int JNI_drawControl(boolean clearBackground);
    private native int JNI_getAllBlockCount(String root_filePath, String contentsPath, String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException;
    private native int JNI_getAllCellCount();
    private native BookConfig JNI_getBookConfig();
    private native BookMark JNI_getBookMark();
    private native BookMark JNI_getBookMarkFromFlowIdCharId(int flowID, int charID);
    private native BookMark[] JNI_getBookMarkTopEnd();
    private native ContentInfo JNI_getContentInfo(String rootFilePath, String contentsPath,  String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException;
    private native int JNI_getContentType(String rootFilePath, String contentsPath, String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException;
    private native int JNI_getCurrentCellNumber();
    private native int JNI_getCurrentRate();
    private native int JNI_getFocusedEventKind();
    private native GaijiImage JNI_getGaijiImage(GaijiImage gaijiImage) throws XmdfException;
    private native int JNI_getMarkColor();
    private native XmdfMarkInfo JNI_getMarkInfoByXYPos(int x_pos, int y_pos) ;
    private native Rect JNI_getRecommendRect(String rootFilePath, String contentsPath,  String cryptKey, long archiveHeap, boolean useArchive) throws XmdfException;
    private native SearchDisplayInfo JNI_getSearchDisplayInfo() throws XmdfException;
    private native SearchResultListInfo JNI_getSearchResultList(SearchResultListInfo searchResultListInfo);
    private native boolean JNI_searchResultOpen(SearchResultInfo sInfo);
    private native int JNI_searchBodyNextPrev(String searchWord, boolean searchDirection, int searchFlags, boolean typeChk, int searchStart);
    private native int JNI_getCharSelMode();
    private native int JNI_getCharSelStatus();
    private native int JNI_getTopBlockNo();
    /**
     * Returns the four-element array that getTopEndBlockNo reads and converts.
     */
    private native int[] JNI_getTopEndBlockNo();
    private native int JNI_haveLimitInfo(String contentsPath, long archiveHeap);
    private native long JNI_initialize();
    private native void JNI_jumpDots(int pageCount);
    private native void JNI_markAllClear();
    private native void JNI_markClear(XmdfMarkInfo mark);
    private native void JNI_markJump(XmdfMarkInfo mark);
    private native void JNI_open(BookOpenInfo bookOpenInfo,long archiveHeap, boolean useArchive, int type) throws XmdfException;
    private native void JNI_openBookInfo(Rect rect);
    private native void JNI_openTableOfContents(Rect rect);
    private native void JNI_previewDestruction() throws XmdfException;
    private native void JNI_previewJump(BookMark bookMark) throws XmdfException;
    private native void JNI_previewSetting(PreviewDispInfo previewDispInfo) throws XmdfException;
    private native void JNI_setMarkColor(int color);
    private native XmdfMarkInfo JNI_setUserMark(XmdfMarkInfo markInfo);
    private native void JNI_startSearchBody();
    private native void JNI_startSelectMode(int maxlength, int mode);
    private native void JNI_finalize();
    /**
     * Static and public, so callers can use these without an instance; touching them still
     * initializes the class, which loads the library first.
     */
    public static native int JNI_checkUD(ContentResolver mContent, ApplicationInfo appInfo);
    public static native int JNI_setSI(Context con, ContentResolver mContent, ApplicationInfo appInfo);
}
