/*
 * Carries the details of one viewer event: an event-kind bit mask, the content and trigger
 * strings, a key-input type, a flow position with start and end offsets and a copy length, and
 * optional character-selection rectangles with direction values. The long constructor passes the
 * event kind and input type to ArgumentCheck, copies the scalar values, and builds each rectangle
 * only when its four coordinates are not all zero. The short constructor delegates to it with
 * zeros for all ten extra arguments. No field changes after construction, so instances are read
 * through getters only. The static isEffectEvent tests any kind mask for the bits that change what
 * is seen or heard.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

/**
 * イベント情報取得クラス
 */
public class EventExecInfo {
	/**
	 * Bit mask of XMDF_EVENT_* kinds, kept as a long although only its low 32 bits go through the
	 * constructor's check.
	 */
	private long eventExecType;
	private String contentsString;
	private short inputType;
	private String eventTriggerString;
	private int flowIndex;
	private int startOffset;
	private int endOffset;
	private int maxCopyLength;
	/**
	 * Stays null unless the constructor received a non-zero start coordinate or size.
	 */
	private Rect startCharRect;
	private Rect endCharRect;
	/**
	 * Stored as passed; the getter's documented values 1 and 2 are not enforced here.
	 */
	private int startCharDirForBig;
	private int endCharDirForBig;

	/**
	 * イベント種別 イベントなし
	 */
	public static final int XMDF_EVENT_KIND_NONE = 0x0000;

	/**
	 * イベント種別 ｘｍｄｆ実行コード
	 */
	public static final int XMDF_EVENT_EXEC = 0x0001;

	/**
	 * イベント種別 ＸＭＤＦ表示以外
	 */
	public static final int XMDF_EVENT_OTHERDISP = 0x0002;

	/**
	 * イベント種別 イメージ
	 */
	public static final int XMDF_EVENT_IMAGE = 0x0004;

	/**
	 * イベント種別 アニメーション
	 */
	public static final int XMDF_EVENT_ANIM = 0x0008;

	/**
	 * イベント種別 マスク
	 */
	public static final int XMDF_EVENT_MASK = 0x0010;

	/**
	 * イベント種別 サウンド再生
	 */
	public static final int XMDF_EVENT_PLAYSOUND = 0x0020;

	/**
	 * イベント種別 動画再生
	 */
	public static final int XMDF_EVENT_PLAYMOVIE = 0x0040;

	/**
	 * イベント種別 アニメーション再生
	 */
	public static final int XMDF_EVENT_PLAYANIM = 0x0080;

	/**
	 * イベント種別 入力エディットボックス
	 */
	public static final int XMDF_EVENT_EDITBOX = 0x0100;

	/**
	 * イベント種別 リンクジャンプ
	 */
	public static final int XMDF_EVENT_LINKJUMP = 0x0200;

	/**
	 * イベント種別 ＵＲＬ
	 */
	public static final int XMDF_EVENT_URL = 0x0400;

	/**
	 * イベント種別 電話番号
	 */
	public static final int XMDF_EVENT_TEL = 0x0800;

	/**
	 * イベント種別 メール
	 */
	public static final int XMDF_EVENT_MAILTO = 0x1000;

	/**
	 * イベント種別 画面印刷許可
	 */
	public static final int XMDF_EVENT_PRINTPERMIT = 0x2000;

	/**
	 * イベント種別 コピー許可
	 */
	public static final int XMDF_EVENT_COPYPERMIT = 0x4000;

	/**
	 * イベント種別 スキマ用コンテンツのみ印刷
	 */
	public static final int XMDF_EVENT_CPINDEVONLY = 0x8000;

	/**
	 * イベント種別 文字選択
	 */
	public static final int XMDF_EVENT_CHARSELECT = 0x10000;

	/**
	 * イベント種別 関連コンテンツ
	 */
	public static final int XMDF_EVENT_RELATEDOBJ = 0x20000;

	/**
	 * イベント種別 コンテンツ個別ジャンプ
	 */
	public static final int XMDF_EVENT_OTHERBOOKOPEN = 0x40000;

	/**
	 * イベント種別 コンテンツ個別独自処理
	 */
	public static final int XMDF_EVENT_OTHERBOOKDISP = 0x80000;

	/**
	 * イベント種別 ビュア独自処理
	 */
	public static final int XMDF_EVENT_VIEWERSPECIAL = 0x100000;

	/**
	 * イベント種別 ＸＭＤＦ実行コード(タイマ)
	 */
	public static final int XMDF_EVENT_TIMERPROC = 0x258;

	/**
	 * イベント種別 ＸＭＤＦ実行コード(画像展開コールバック)
	 */
	public static final int XMDF_EVENT_DECODEIMAGE_CALLBACK = 0x259;

	/**
	 * キー入力種別なし
	 */
	public static final int XE_KEYINPUT_TYPE_NONE = 0;
	/**
	 * キー入力種別ひらがな
	 */
	public static final int XE_KEYINPUT_TYPE_HIRAGANA = 1;
	/**
	 * キー入力種別英字
	 */
	public static final int XE_KEYINPUT_TYPE_ALPHABET = 2;
	/**
	 * キー入力種別 数字
	 */
	public static final int XE_KEYINPUT_TYPE_NUMBER = 4;
	/**
	 * キー入力種別 漢字
	 */
	public static final int XE_KEYINPUT_TYPE_KANJI = 8;

	/**
	 * イベント情報取得コンストラクタ
	 * 
	 * @param event_type
	 *            イベント種別
	 * @param contents_string
	 *            文字列
	 * @param input_type
	 *            入力タイプ
	 * @param event_trigger_str
	 *            XMDFイベント情報
	 * @param flow
	 *            ブックマーク用情報
	 * @param start
	 *            ブックマーク用情報
	 * @param end
	 *            ブックマーク用情報
	 * @param max_copy_length
	 *            ブックマーク用情報
	 * @throws IllegalArgumentException
	 *             引数不正例外
	 */
	public EventExecInfo(long event_type, String contents_string,
			short input_type, String event_trigger_str, int flow, int start,
			int end, int max_copy_length) throws IllegalArgumentException {
		// Zero for all ten extra arguments, so both selection rectangles stay null and both
		// direction values are 0.
		this(event_type, contents_string, input_type, event_trigger_str, flow,
				start, end, max_copy_length, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * イベント情報取得コンストラクタ
	 */
	public EventExecInfo(long event_type, String contents_string,
			short input_type, String event_trigger_str, int flow, int start,
			int end, int max_copy_length, int sc_left, int sc_top,
			int sc_width, int sc_height, int ec_left, int ec_top, int ec_width,
			int ec_height, int start_move_flag, int end_move_flag)
			throws IllegalArgumentException {

		// The one ArgumentCheck instance is reused for both checks below.
		ArgumentCheck ac = ArgumentCheck.getInstance();

		// Zero means no event and skips the check, since XMDF_EVENT_KIND_NONE is not in the list
		// passed to checkflag.
		if (event_type != 0) {
			// The cast keeps only the low 32 bits, so 0x100000001L reaches the check as 1.
			ac
					.checkflag(
							(int) event_type,
							new int[] { XMDF_EVENT_EXEC, XMDF_EVENT_OTHERDISP,
									XMDF_EVENT_IMAGE, XMDF_EVENT_ANIM,
									XMDF_EVENT_MASK, XMDF_EVENT_PLAYSOUND,
									XMDF_EVENT_PLAYMOVIE, XMDF_EVENT_PLAYANIM,
									XMDF_EVENT_EDITBOX, XMDF_EVENT_LINKJUMP,
									XMDF_EVENT_URL, XMDF_EVENT_TEL,
									XMDF_EVENT_MAILTO, XMDF_EVENT_PRINTPERMIT,
									XMDF_EVENT_COPYPERMIT,
									XMDF_EVENT_CPINDEVONLY,
									XMDF_EVENT_CHARSELECT,
									XMDF_EVENT_RELATEDOBJ,
									XMDF_EVENT_OTHERBOOKOPEN,
									XMDF_EVENT_OTHERBOOKDISP,
									XMDF_EVENT_VIEWERSPECIAL,
									XMDF_EVENT_TIMERPROC,
									XMDF_EVENT_DECODEIMAGE_CALLBACK });
		}

		// A zero input type is stored without a check, as XE_KEYINPUT_TYPE_NONE is not in the
		// list.
		if (input_type != 0) {
			ac.checkflag(input_type, new int[] { XE_KEYINPUT_TYPE_HIRAGANA,
					XE_KEYINPUT_TYPE_ALPHABET, XE_KEYINPUT_TYPE_NUMBER,
					XE_KEYINPUT_TYPE_KANJI });
		}

		eventExecType = event_type;
		contentsString = contents_string;
		inputType = input_type;
		eventTriggerString = event_trigger_str;
		// Flow index, offsets and copy length are copied without any range check.
		flowIndex = flow;
		startOffset = start;
		endOffset = end;
		maxCopyLength = max_copy_length;

		// Any one non-zero value builds the rectangle, so a zero-size rectangle at (0,0) cannot be
		// told apart from none and stays null.
		if (sc_left != 0 || sc_top != 0 || sc_width != 0 || sc_height != 0) {
			// Width and height become the right and bottom edges: left 10, top 20, width 5, height
			// 8 gives Rect(10, 20, 15, 28).
			startCharRect = new Rect(sc_left, sc_top, sc_left + sc_width,
					sc_top + sc_height);
		}
		// Same rule as the start rectangle, applied to the end character.
		if (ec_left != 0 || ec_top != 0 || ec_width != 0 || ec_height != 0) {
			endCharRect = new Rect(ec_left, ec_top, ec_left + ec_width, ec_top
					+ ec_height);
		}
		startCharDirForBig = start_move_flag;
		endCharDirForBig = end_move_flag;

	}

	/**
	 * 文字選択開始座標を取得
	 * 
	 * @return 文字選択開始座標右上
	 */
	public Rect getStartCharRect() {
		// Null when the start coordinates were all zero, which includes every instance built by
		// the eight-argument constructor, so callers need a null check.
		return startCharRect;
	}

	/**
	 * 文字選択終了座標を取得
	 * 
	 * @return 文字選択終了座標左下
	 */
	public Rect getEndCharRect() {
		// Null under the same rule, driven by the four end-character coordinates.
		return endCharRect;
	}

	/**
	 * 文字選択開始座標(大画像)進行方向取得
	 * 
	 * @return 1:左ページ側 2:右ページ側
	 */
	public int getStartCharDirForBig() {
		return startCharDirForBig;
	}

	/**
	 * 文字選択終了座標(大画像)進行方向取得
	 * 
	 * @return 1:左ページ側 2:右ページ側
	 */
	public int getEndCharDirForBig() {
		return endCharDirForBig;
	}

	/**
	 * イベント種別取得
	 * 
	 * @return long型 イベント種別
	 */
	public long getEventExecType() {
		// Returns the mask unchanged, including any bits above the low 32 that the constructor's
		// check never saw.
		return eventExecType;
	}

	/**
	 * イベント種別判定<BR>
	 * サウンド再生、動画再生、アニメーション再生、リンクジャンプ、ＵＲＬ、電話番号、メール、ビュア独自処理のいずれかの場合に<BR>
	 * 視覚効果、音声効果が変化する可能性があるイベントと判定し、trueを返す。
	 * @return true：サウンド再生/動画再生/アニメーション再生/リンク/ＵＲＬ/電話番号/メール/ビュア独自処理いずれかの場合
	 */
	public static boolean isEffectEvent(long event_exec_type) {
		
		// Each branch masks one bit, and the first of the eight that is set returns true, so the
		// branch order does not change the result. For 0x0420 the 0x0020 sound bit matches at
		// once; for 0x0001 every branch fails. XMDF_EVENT_TIMERPROC (0x258) contains the 0x200 and
		// 0x40 bits, so it also tests true.
		if ((event_exec_type & XMDF_EVENT_PLAYSOUND) 
				== XMDF_EVENT_PLAYSOUND) {
			/** サウンド再生 */
			return true;
			
		} else if ((event_exec_type & XMDF_EVENT_PLAYMOVIE) 
				== XMDF_EVENT_PLAYMOVIE) {
			/** 動画再生 */
			return true;
			
		} else if ((event_exec_type & XMDF_EVENT_PLAYANIM) 
				== XMDF_EVENT_PLAYANIM) {
			/** アニメーション再生 */
			return true;
			
		} else if ((event_exec_type & XMDF_EVENT_LINKJUMP) 
				== XMDF_EVENT_LINKJUMP) {
			/** リンクジャンプ */
			return true;
			
		} else if ((event_exec_type & XMDF_EVENT_URL) 
				== XMDF_EVENT_URL) {
			/** ＵＲＬ呼び出し */
			return true;
			
		} else if ((event_exec_type & XMDF_EVENT_TEL) 
				== XMDF_EVENT_TEL) {
			/** 電話番号 */
			return true;
			
		} else if ((event_exec_type & XMDF_EVENT_MAILTO) 
				== XMDF_EVENT_MAILTO) {
			/** メール */
			return true;
			
		} else if ((event_exec_type & XMDF_EVENT_VIEWERSPECIAL) 
				== XMDF_EVENT_VIEWERSPECIAL) {
			/** ビュア独自処理 */
			return true;
			
		}
		
		// Reached only when none of the eight bits is set, including for a mask of 0.
		return false;
	}	// end of isEffectEvent()

	/**
	 * コンテンツ文字列取得
	 * 
	 * @return String型 コンテンツ文字列
	 */
	public String getContentsString() {
		return contentsString;
	}

	/**
	 * 入力種別取得
	 * 
	 * @return short型 入力種別
	 */
	public short getInputType() {
		return inputType;
	}

	/**
	 * ＸＭＤＦコンテンツ情報取得
	 * 
	 * @return String型 ＸＭＤＦコンテンツ情報
	 */
	public String getEventTriggerString() {
		return eventTriggerString;
	}

	/**
	 * 開始フロー取得
	 * 
	 * @return int型 開始フロー
	 */
	public int getFlowIndex() {
		return flowIndex;
	}

	/**
	 * 開始オフセット取得
	 * 
	 * @return int型 開始オフセット
	 */
	public int getStartOffset() {
		// Offsets are returned as given; nothing here requires the start offset to be at or below
		// the end offset.
		return startOffset;
	}

	/**
	 * 終了オフセット取得
	 * 
	 * @return int型 終了オフセット
	 */
	public int getEndOffset() {
		return endOffset;
	}

	/**
	 * 最大コピー長取得
	 * 
	 * @return int型 最大コピー長
	 */
	public int getMaxCopyLength() {
		return maxCopyLength;
	}
	
	

}
