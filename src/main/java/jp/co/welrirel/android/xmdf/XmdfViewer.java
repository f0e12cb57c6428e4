package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;

/**
 * XMDF の表示処理を行うクラスです。
 * <br>
 * このクラスは処理を行うクラスのラッパーをします。
 * <br>
 * <b>＊注意＊</b>
 * <ul>
 * <li>このクラスは子クラスでしか実装が出来ないようになっています。（コンストラクタが隠蔽されているため）
 * </ul>
 */
public abstract class XmdfViewer{

	// 起動状態
	/** （起動状態） 閲覧ファイルが未設定の状態、また終了処理されている状態。*/
	public static final int STATUS_NOT_OPEN = (byte) (0x00);
	/** （起動状態） 文書は未設定だが書籍情報は取得済み。 */
	public static final int STATUS_OPENED = (byte) (0x01);
	/** （起動状態） 全文検索結果の状態。*/
	public static final int STATUS_SEARCH_RESULT = (byte) (0x02);
	/** （起動状態） 目次選択中。 */
	public static final int STATUS_INDEX = (byte) (0x03);
	/** （起動状態） 書誌表示中。 */
	public static final int STATUS_BOOKINFO = (byte) (0x04);
	/** （起動状態） ムービー再生中。 */
	public static final int STATUS_MOVIE = (byte) (0x05);
	/** （起動状態） 画像中文字選択中。 */
	public static final int STATUS_CHAR_SELECT = (byte) (0x06);
	/** （起動状態） しおり一覧画面。 */
	public static final int STATUS_MARK_SELECT = (byte) (0x07);
	/** （起動状態） マスク一覧画面。 */
	public static final int STATUS_MASK_SELECT = (byte) (0x08);
	/** （起動状態） しおり削除選択画面。 */
	public static final int STATUS_MARK_CLEAR_SELECT = (byte) (0x09);
	/** （起動状態） マスク削除選択画面。 */
	public static final int STATUS_MASK_CLEAR_SELECT = (byte) (0x0A);
	/** （起動状態） 本文検索画面。 */
	public static final int STATUS_SEARCH_BODY = (byte) (0x0B);
	/** （起動状態） 漫画 ページビュー画面。 */
	public static final int STATUS_COMIC_PAGEVIEW = (byte) (0x0D);
	/** （起動状態） 全文検索画面。 */
	public static final int STATUS_SEARCH_ALL = (byte) (0x0E);

	// 文書状態
	/** （文書状態） 表示動作停止状態 */
	public static final int ACTIVE_STATUS_NOT_ACTIVE = 0x00000000;
	/** （文書状態） メディア処理中の状態。 */
	public static final int ACTIVE_STATUS_MEDIA_BUSY = 0x00000001;
	/** （文書状態） 画像デコード中。 */
	public static final int ACTIVE_STATUS_IMAGE_DECODING = 0x00000002;
	/** （文書状態） 先読み処理中の状態。 */
	public static final int ACTIVE_STATUS_PREFETCH_BUSY = 0x00000004;
	/** （文書状態） 漫画、スクロールしているときの状態。 */
	public static final int ACTIVE_STATUS_COMIC_SCROLL = 0x00000008;
	/** （文書状態） 漫画、エフェクト中の状態。 */
	public static final int ACTIVE_STATUS_COMIC_EFFECT = 0x00000010;
	/** （文書状態） 漫画、表示振動中の状態。 */
	public static final int ACTIVE_STATUS_COMIC_DISPVIB = 0x00000020;
	/** （文書状態） 漫画、デコード画像待ちの状態 */
	public static final int ACTIVE_STATUS_COMIC_WAITDCIMG = 0x00000040;

	/** 表示フロー：本文 */
	public static final int DISPLAY_FLOW_BODY = 0x00000001;
	/** 表示フロー：検索 */
	public static final int DISPLAY_FLOW_SEARCH = 0x00000002;
	/** 表示フロー：漫画 */
	public static final int DISPLAY_FLOW_COMIC = 0x00000004;
	/** 表示フロー：ことば */
	public static final int DISPLAY_FLOW_WORD = 0x00000020;

	/** 既定属性：設定なし */
	public static final int DEFAULT_ATTR_NONE = 0;
	/** 既定属性：真 */
	public static final int DEFAULT_ATTR_TRUE = 1;
	/** 既定属性：真のみ */
	public static final int DEFAULT_ATTR_TRUE_ONLY = 2;
	/** 既定属性：偽 */
	public static final int DEFAULT_ATTR_FALSE = 3;
	/** 既定属性：偽のみ */
	public static final int DEFAULT_ATTR_FALSE_ONLY = 4;

	// コンテンツごとの状態
	/** コンテンツの状態を表す定数。<br>大画像表示を表す。*/
	public static final int DISPLAY_BOOK_BIGIMG_VIEW = 0x00000080;
	/** コンテンツの状態を表す定数。<br>ことば情報が存在することを表す。*/
	public static final int DISPLAY_BOOK_WORD_INCLUDED = 0x00000040;
	/** コンテンツの状態を表す定数。<br>漫画情報が存在することを表す。*/
	public static final int DISPLAY_BOOK_COMIC_INCLUDED = 0x00000010;
	/** コンテンツの状態を表す定数。<br>漫画情報だけのコンテンツであることを表す。*/
	public static final int DISPLAY_BOOK_COMIC_ONLY = 0x00000008;

	/**
	 * Native handle passed to the decoder, the timer and every controller. Each of them takes a
	 * copy of the value when it is set or created, so it must hold its final value before those
	 * setters and getters are called.
	 */
	protected long heapPtr = 0;

	// コントローラー
	private KeyController cKeyController = null;
	/**
	 * Controllers are created lazily by their getters and then reused, so each keeps the heapPtr
	 * it was built with.
	 */
	private PointerController cPointerController = null;
	private PageController cPageController = null;
	private SoundController cSoundController = null;

	// ListenerClass
	private KeyControlListener cKeyControl = null;
	private CloseRequestListener cCloseListener = null;
	private IndicatorEventListener cIndicatorEventListener = null;

	// 画像描画、デコード関連
	private ImageUpdateListener cImageUpdate = null;
	/**
	 * Protected so subclasses can reach the drawing object; it is passed to native code only
	 * through setActiveObject.
	 */
	protected XmdfDraw cDraw = null;
	private XmdfImageDecoder cXmdfUtil = null;
	private XmdfTimer cXmdfTimer = null;

	// JNIを読み込む
	static {
		// Runs when the class is first initialised, so the native library is loaded before any
		// JNI_ method, static or not, can be called.
		LoadLibraryHelper.xmdfLoadLibrary();
	}
	/**
	 * コンストラクタ
	 */
	protected XmdfViewer(){

	}

	/**
	 * 大画像表示用に折りたたみが完全に開いているかを設定する
	 * @param fullyOpen 完全に開いている場合 true
	 */
	public static void setFoldFullyOpenForBigImage(boolean fullyOpen){
		// Static, so it can be called before any viewer instance exists; calling it still triggers
		// the static block that loads the library.
		JNI_setFoldFullyOpen(fullyOpen);
	}

	/**
	 * @return heapPtr
	 */
	public long getHeapPtr(){
		return heapPtr;
	}

	/**
	 * 表示領域の大きさを設定する
	 * @param rect 表示領域
	 * @throws IllegalArgumentException rectがnull参照の場合
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void setWindowRect(Rect rect) throws RuntimeException, IllegalStateException, IllegalArgumentException {
		JNI_setWindowRect(rect);
	}
	/**
	 * 表示領域の大きさを取得する
	 * @return rect 表示領域
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public Rect getWindowRect() throws RuntimeException, IllegalStateException {
		return JNI_getWindowRect();
	}
	/**
	 * 再描画を行わせる
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void redraw() throws RuntimeException, IllegalStateException {
		JNI_redraw();
	}
	/**
	 * コンテンツを一時停止する
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void pause() throws RuntimeException, IllegalStateException {
		JNI_pause();
	}
	/**
	 * コンテンツが一時停止しているかどうかを判定する
	 * @return true:一時停止 false:一時停止していない。
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public boolean pauseCheck() throws RuntimeException, IllegalStateException {
		return JNI_pauseCheck();
	}
	/**
	 * コンテンツの一時停止を解除する
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void resume() throws RuntimeException, IllegalStateException {
		JNI_resume();
	}
	/**
	 * 画像のデコードを停止させる
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void stopDecodeImage() throws RuntimeException, IllegalStateException {
		JNI_stopDecodeImage();
	}
	/**
	 * 高解像度画像をデコードする
	 * @param isIncremental インクリメンタルデコードを行うか？
	 * @param offset オフセット
	 * @throws XmdfException デコード中にエラーが発生した場合
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void decodeHiResoImage(boolean isIncremental, int offset) throws RuntimeException, XmdfException, IllegalStateException {
		JNI_decodeHiResoImage(isIncremental, offset);
	}
	/**
	 * 高解像度画像のデコードを停止する
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void stopDecodeHiresoImage() throws RuntimeException, IllegalStateException {
		JNI_stopDecodeHiresoImage();
	}
	/**
	 * 高解像度画像のデコード状態を取得する
	 * @param isIncremental インクリメンタルデコードの画像を判定するか？
	 * @return デコード状態
	 * @throws XmdfException エラーが発生した場合
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public int isHiResoImageDecorded(boolean isIncremental) throws RuntimeException, XmdfException, IllegalStateException {
		return JNI_isHiResoImageDecorded(isIncremental);
	}
	/**
	 * 処理を中断する
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void interrupt() throws RuntimeException, IllegalStateException {
		JNI_interrupt();
	}
	/**
	 * コンテンツ用のActiveObjectを設定する
	 * @param cVibR 振動要求Listener
	 * @param cMediaInfo メディアの状態通知Listener
	 * @param cBackLightListener バックライト要求Listener
	 * @param cMediaControl メディア制御コマンドListener
	 * @param cScrollUpdateListener スクロール状態変化Listener
	 * @param cSearchResultRectListener 検索結果矩形Listener
	 * @param licenseInfo ライセンス情報
	 * @throws IllegalArgumentException 引数がnull参照の場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	protected void setActiveObject(VibrationRequestListener cVibR, MediaUpdateListener cMediaInfo, BackLightRequestListener cBackLightListener, MediaControlCommandListener cMediaControl, ScrollUpdateListener cScrollUpdateListener, SearchResultRectListener cSearchResultRectListener, String licenseInfo) throws IllegalArgumentException, RuntimeException {
		// Passes the current values of the fields filled by the set*Class, set*Decoder, set*Timer
		// and set*Listener methods. Those setters must run first, because a later setter call only
		// changes the Java field and is not passed on until this method runs again.
		JNI_setActiveObject(cDraw, cXmdfUtil, cXmdfTimer, cImageUpdate, cVibR, cMediaInfo, cKeyControl, cIndicatorEventListener, cCloseListener, cBackLightListener, cMediaControl, cScrollUpdateListener,cSearchResultRectListener, licenseInfo);
	}
	/**
	 * 描画クラスのインスタンスをセットする
	 * @param cDraw XmdfDraw のインスタンス
	 */
	public void setDrawClass(XmdfDraw cDraw){
		this.cDraw = cDraw;
	}
	/**
	 * 画像のデコードを行うクラスをセットする
	 * @param cXmdfUtil 画像のデコードを行うクラス
	 */
	public void setXmdfImageDecoder(XmdfImageDecoder cXmdfUtil){
		this.cXmdfUtil = cXmdfUtil;
		// The decoder receives heapPtr as it is now. A null argument throws NullPointerException
		// here, after the field has already been replaced.
		this.cXmdfUtil.setHeapPtr(heapPtr);
	}
	/**
	 * タイマー処理を行うクラスをセットする
	 * @param cXmdfTimer タイマー処理を行うクラス
	 */
	public void setXmdfTimer(XmdfTimer cXmdfTimer){
		this.cXmdfTimer = cXmdfTimer;
		// Same rule as the decoder: the heapPtr value is copied now, and a null argument fails
		// here after the field is assigned.
		this.cXmdfTimer.setHeapPtr(heapPtr);
	}
	/**
	 * 高解像度の大画像を描画する
	 */
	public void BigHiResoDraw() throws RuntimeException, XmdfException, IllegalStateException {
		JNI_BigHiResoDraw();
	}
	/**
	 * 文書をクローズする通知をセットする
	 * @param cListener 文書をクローズする通知をセットする
	 */
	public void setCloseRequestListener(CloseRequestListener cListener){
		// Only stored; it reaches native code on the next setActiveObject call.
		cCloseListener = cListener;
	}
	/**
	 * インジケーター通知をセットする
	 * @param cListener インジケーター通知をセットする
	 */
	public void setIndicatorEventListener(IndicatorEventListener cListener){
		cIndicatorEventListener = cListener;
	}
	/**
	 * 画像更新をセットする
	 * @param cListener 画像更新通知をセットする
	 */
	public void setImageUpdateListener( ImageUpdateListener cListener){
		cImageUpdate = cListener;
	}
	/**
	 * キーの状態変化通知をセットする
	 * @param cListener キーの状態変化通知をセットする
	 */
	public void setKeyControlListener(KeyControlListener cListener){
		cKeyControl = cListener;
	}
	/**
	 * 起動状態を取得する
	 * @return int 起動状態
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public int getStatus() throws RuntimeException {
		return JNI_getStatus();
	}
	/**
	 * コンテンツの状態を取得する
	 * @return コンテンツの状態
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public int getActiveStatus() throws RuntimeException {
		return JNI_getActiveStatus();
	}
	/**
	 * アクティブなコンテンツの情報を取得する
	 * @return コンテンツの情報
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public int getActiveContentsInfo() throws RuntimeException {
		return JNI_getActiveContentsInfo();
	}
	/**
	 * 出力するCanvasをセットする
	 * @param canvas 出力するCanvasをセットする
	 * @throws IllegalArgumentException 引数がnull参照の場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public void setOutputImage(Canvas canvas) throws IllegalArgumentException, RuntimeException {
		JNI_setOutputImage(canvas);
	}

	// ZoomRate Method
	/**
	 * 指定した倍率をセットする
	 * @param zoominfo ズーム用インスタンス
	 */
	public void setZoomInfo(ZoomInfo zoominfo){
		// Any exception from native code is rethrown as XmdfException(-99) and the original
		// exception is dropped. XmdfException is thrown without a throws clause, so it is
		// unchecked.
		try{
			JNI_setZoomRate(zoominfo);
		}catch (Exception e) {
			throw new XmdfException(-99);
		}
	}
	/**
	 * 現在の倍率を取得する
	 * @return ズーム用インスタンス
	 * @throws XmdfException ＪＮＩ上でエラーが発生した場合
	 */
	public ZoomInfo getZoomInfo() throws Exception{
		// Empty instance that the native call fills in; it is returned only on success.
		ZoomInfo zoominfo = new ZoomInfo();
		int retVal = JNI_getZoomRate(zoominfo);

		// 0 means success; any other return value becomes the error code of the XmdfException.
		if(retVal == 0){
			return zoominfo;
		}
		throw new XmdfException(retVal);
	}
	/**
	 * トグルズームで変更可能な倍率を取得する
	 * @param zoomtype トグルズームの種類
	 * @return 変更可能な倍率
	 */
	public ZoomInfo getToggleZoomInfo(int zoomtype){
		// ズーム用インスタンス
		ZoomInfo zoominfo = new ZoomInfo();
		int retVal;

		try {
			// The native call fills zoominfo and returns 0 on success.
			retVal = JNI_getToggleZoomRate(zoomtype, zoominfo);
			if(retVal == 0){
				return zoominfo;
			}
			throw new XmdfException(retVal);

		} catch (Exception e) {
			throw new XmdfException(-99);
		}
	}

	// FontInfo MemberMethod
	/**
	 * FontInfoインスタンスを取得する。
	 * @return FontInfo
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 * @throws IllegalStateException 状態エラーが発生した場合
	 */
	public FontInfo getFontInfo() throws RuntimeException, IllegalStateException {
		return JNI_getFontInfo();
	}
	/**
	 * FontInfoインスタンスを設定する
	 * @param info FontInfo
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws IllegalArgumentException 引数がnull参照の場合
	 */
	public void setFontInfo(FontInfo info) throws RuntimeException, IllegalStateException, IllegalArgumentException {
		JNI_setFontInfo(info);
	}
	/**
	 * FontInfoと表示領域を設定する
	 * @param info FontInfo
	 * @param rect 幅と高さの指定
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 * @throws IllegalStateException 状態異常が発生した場合
	 * @throws IllegalArgumentException 引数がnull参照の場合
	 */
	public void SetFontWindowRect(FontInfo info, Rect rect) throws RuntimeException, IllegalStateException, IllegalArgumentException {
		JNI_setFontWindowRect(info, rect);
	}
	/**
	 * ScrollBar設定情報を取得する。
	 * @return ScrollBarInfo
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public ScrollBarInfo getScrollBarInfo() throws RuntimeException {
		return JNI_getScrollBarInfo();
	}
	/**
	 * 簡易書籍情報を取得する
	 * @param filepath ファイルパス
	 * @return SimpleBookInfo
	 * @throws IllegalArgumentException 引数がnull参照の場合
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public SimpleBookInfo getSimpleBookInfo(String filepath) throws IllegalArgumentException, RuntimeException {
		return JNI_getSimpleBookInfo(filepath);
	}

	/**
	 * 文書が有する状態から対応したコントローラーを取得する
	 * @return KeyController
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public KeyController getKeyController() throws RuntimeException {
		// Created on first call with the heapPtr of that moment; later calls return the same
		// instance.
		if(cKeyController == null){
			cKeyController = new KeyControllerImpl(heapPtr);
		}
		return cKeyController;
	}
	/**
	 * 文書が有する状態から対応したコントローラーを取得する
	 * @return PointerController
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public PointerController getPoinerController() throws RuntimeException {
		// Same lazy creation as the key controller; it keeps the heapPtr of the first call.
		if(cPointerController == null){
			cPointerController = new PointerControllerImpl(heapPtr);
		}
		return cPointerController;
	}
	/**
	 * 文書が有する状態から対応したコントローラーを取得する
	 * @return PageController
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public PageController getPageController() throws RuntimeException {
		// Same lazy creation as the key controller; it keeps the heapPtr of the first call.
		if(cPageController == null){
			cPageController = new PageControllerImpl(heapPtr);
		}
		return cPageController;
	}
	/**
	 * サウンドを制御するコントローラーを取得する
	 * @return サウンドを制御するコントローラー
	 */
	public SoundController getSoundController() throws RuntimeException{
		// Same lazy creation as the key controller; it keeps the heapPtr of the first call.
		if (cSoundController == null) {
			cSoundController = new SoundControllerImpl(heapPtr);
		}
		return cSoundController;
	}

	/**
	 * コンテンツの綴じ方向を取得する。<br>
	 * 引数が0以外の場合はそのまま返す。0の場合は文書の既定属性、フロー設定、保存設定の順に判定する。
	 * @param flow 綴じ方向
	 * @return 綴じ方向 (1 または 2)
	 */
	public int getContentsBinding(int flow){
		// Any nonzero flow, including values other than 1 and 2, is returned unchanged.
		if(flow != 0){
			return flow;
		}
		// Sources are checked in a fixed order: the document's default attribute, then the flow
		// setting, then the viewer database. The first one that gives a true or false value
		// decides the result.
		int defaultAttr = JNI_getContentDirectionWithFlowDefaultAttribute();
		// TRUE and TRUE_ONLY both map to 1, and FALSE and FALSE_ONLY both map to 2. NONE, or any
		// value outside 1..4, falls through to the next source.
		if(defaultAttr == DEFAULT_ATTR_TRUE || defaultAttr == DEFAULT_ATTR_TRUE_ONLY){
			return 1;
		}
		if(defaultAttr == DEFAULT_ATTR_FALSE || defaultAttr == DEFAULT_ATTR_FALSE_ONLY){
			return 2;
		}
		int flowSetting = JNI_getFlowSetting(0);
		if(flowSetting == DEFAULT_ATTR_TRUE || flowSetting == DEFAULT_ATTR_TRUE_ONLY){
			return 1;
		}
		// The database is read only when the flow setting is neither true nor false. For example,
		// a flowSetting of DEFAULT_ATTR_NONE gives 1 if the stored default is on and 2 if it is
		// off, while DEFAULT_ATTR_FALSE gives 2 without reading the database.
		if(flowSetting != DEFAULT_ATTR_FALSE && flowSetting != DEFAULT_ATTR_FALSE_ONLY && ViewerDatabase.getInstance().isDefaultFlowSettingOn()){
			return 1;
		}
		// Fallback result, so this method never returns 0.
		return 2;
	}

	/**
	 * 終了処理を行う
	 * @throws RuntimeException なんらかのエラーが発生した場合
	 */
	public abstract void destroy() throws RuntimeException, IllegalStateException ;

	// jni control method
	private native void JNI_setActiveObject(XmdfDraw draw, XmdfImageDecoder decode, XmdfTimer timer, ImageUpdateListener image, VibrationRequestListener vibr,MediaUpdateListener media, KeyControlListener key, IndicatorEventListener indic, CloseRequestListener closereq, BackLightRequestListener blr, MediaControlCommandListener mediaCont, ScrollUpdateListener scrollUpdateListener, SearchResultRectListener cSearchResultRectListener, String path);
	private native void JNI_setWindowRect(Rect rect);
	private native Rect JNI_getWindowRect();
	private native void JNI_redraw();
	private native void JNI_pause();
	private native boolean JNI_pauseCheck();
	private native void JNI_resume();
	private native void JNI_stopDecodeImage();
	private native void JNI_decodeHiResoImage(boolean isIncremental, int offset);
	private native void JNI_stopDecodeHiresoImage();
	private native int JNI_isHiResoImageDecorded(boolean isIncremental);
	private native void JNI_interrupt();

	private native int JNI_getActiveContentsInfo();
	private native int JNI_getStatus();
	private native int JNI_getActiveStatus();
	private native void JNI_setOutputImage(Canvas canvas);
	private native void JNI_BigHiResoDraw();
	// ZoomRate
	private native void JNI_setZoomRate(ZoomInfo zoomRate);
	private native int JNI_getZoomRate(ZoomInfo zoomRate);
	private native int JNI_getToggleZoomRate(int mode, ZoomInfo zoomRate);
	// FontInfo
	private native FontInfo JNI_getFontInfo();
	private native void JNI_setFontInfo(FontInfo info);
	private native void JNI_setFontWindowRect(FontInfo info, Rect rect);
	// ScrollBar
	private native ScrollBarInfo JNI_getScrollBarInfo();
	// Book Info
	private native SimpleBookInfo JNI_getSimpleBookInfo(String filepath);
	private native int JNI_getFlowSetting(int attribute);
	private native int JNI_getContentDirectionWithFlowDefaultAttribute();

	/**
	 * Only static native method; it needs no instance.
	 */
	private static native void JNI_setFoldFullyOpen(boolean fullyOpen);
}
