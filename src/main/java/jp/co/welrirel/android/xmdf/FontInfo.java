package jp.co.welrirel.android.xmdf;

/**
 * フォント設定情報クラス
 * 
 */
public class FontInfo {
	private boolean columnCenterSpread = false;
	/**
	 * Change mask. Every setter with a CHAR_FLAG bit ORs it in, and no method here clears it. It
	 * therefore records every item set since construction, even when the new value equals the old
	 * one. Some items share a bit: column setting and center spread share CHAR_FLAG_COLUMN, title
	 * mode and title font size share CHAR_FLAG_DISP_TITLE, and margin and the margin data array
	 * share CHAR_FLAG_MARGIN.
	 */
	private long flag;
	private String fontName = "";
	private byte size;
	private int char_pitch;
	private int line_pitch;
	private boolean bold_flag;
	private boolean dir_flag;
	private int fgcolor;
	private int bgcolor;
	private int link_fgcolor;
	private boolean link_underline_flag;
	private boolean fit_flag;
	private int margin;
	/**
	 * Holds 0 until setMagnifyRate is called, which is below the 100..200 range that setter
	 * enforces.
	 */
	private long magnify_rate;
	private boolean motitype_flag;
	private boolean ruby_flag;
	private byte text_ruby_type;
	private boolean hardware_vibration_flag;
	private boolean backlight_blink_flag;
	private long telop_rate;
	private int diaplayFlowTitleFlag = 0;
	private int columnSetting;
	/**
	 * 0 means no base size, and setCharSizeIndex then falls back to 8.
	 */
	private int mBaseFontSize = 0;
	/**
	 * Starts at 8, the same value as DEFAULT_DISP_FLOW_TITLE_FONTSIZE, without going through the
	 * range check.
	 */
	private int mDispFlowTitleFontSize = 8;
	private LtxCharPitchDataInfo charPitchData;
	private LtxFontSizeDataInfo fontSizeData;
	private LtxLinePitchDataInfo linePitchData;
	private LtxMarginDataInfo marginData;
	private boolean kintouWarituke_flag = false;
	private int bigimageBkColor;
	private boolean hfit_flag = false;
	private boolean bimgHDispOnePage = false;

	/**
	 * 文字サイズ変更フラグ
	 */
	public static final int CHAR_FLAG_SIZE = 0x00000001;
	/**
	 * 行送り変更フラグ
	 */
	public static final int CHAR_FLAG_LINE_PITCH = 0x00000004;
	/**
	 * 字送り変更フラグ
	 */
	public static final int CHAR_FLAG_CHAR_PITCH = 0x00000100;
	/**
	 * 行方向変更フラグ
	 */
	public static final int CHAR_FLAG_DIR = 0x00000002;
	/**
	 * ルビ変更フラグ
	 */
	public static final int CHAR_FLAG_RUBY = 0x00000008;
	/**
	 * テキストルビ変更フラグ
	 */
	public static final int CHAR_FLAG_TEXT_RUBY_TYPE = 0x00000010;
	/**
	 * 文字修飾変更フラグ
	 */
	public static final int CHAR_FLAG_BOLD = 0x00000020;
	/**
	 * 画像などのフィッティングを変更フラグ
	 */
	public static final int CHAR_FLAG_FIT = 0x00000040;
	/**
	 * 画像のモーティー表現変更フラグ
	 */
	public static final int CHAR_FLAG_MOTITYPE = 0x00000080;
	/**
	 * マージン変更フラグ
	 */
	public static final int CHAR_FLAG_MARGIN = 0x00000200;
	/**
	 * リンクの下線表示・非表示フラグ
	 */
	public static final int CHAR_FLAG_LINK_UNDERLINE = 0x00000400;
	/**
	 * 拡大率変更フラグ
	 */
	public static final int CHAR_FLAG_MAGNIFY = 0x00001000;
	/**
	 * フォント変更フラグ
	 */
	public static final int CHAR_FLAG_FONTNAME = 0x00002000;
	/**
	 * ハードウェアバイブ変更フラグ
	 */
	public static final int CHAR_FLAG_HARDWARE_VIBRATION = 0x00004000;
	/**
	 * フォントカラー変更フラグ
	 */
	public static final int CHAR_FLAG_FG_COLOR = 0x00008000;
	/**
	 * 背景カラー変更フラグ
	 */
	public static final int CHAR_FLAG_BG_COLOR = 0x00010000;
	/**
	 * リンクカラー変更フラグ
	 */
	public static final int CHAR_FLAG_LK_COLOR = 0x00020000;
	/**
	 * バックライト変更フラグ
	 */
	public static final int CHAR_FLAG_BACKLIGHT = 0x00040000;
	/**
	 * テロップ拡大率変更
	 */
	public static final int CHAR_FLAG_TELOP_RATE = 0x00080000;
	/**
	 * フローのタイトル表示・非表示変更
	 */
	public static final int CHAR_FLAG_DISP_TITLE = 0x00100000;
	/**
	 * コラム設定のデフォルト値変更
	 */
	public static final int CHAR_FLAG_COLUMN = 0x00800000;
	/**
	 * 禁則文字の割り付け変更
	 */
	public static final int CHAR_FLAG_KINTOUWARITUKE_FLAG = 0x00400000;
	/**
	 * 画像表示領域の背景色変更フラグ
	 */
	public static final int CHAR_BIMG_BGCOLOR = 0x10000000;
	/**
	 * COVERXMDFの文字サイズデフォルト設定フラグ
	 */
	public static final int CHAR_FLAG_BASE_FONT_SIZE = 0x04000000;
	/**
	 * 画像の横フィッティング変更
	 */
    public static final int CHAR_FLAG_HFIT = 0x08000000;
    /**
     * 大型画像の見開き表示変更フラグ
     */
    public static final int CHAR_FLAG_BIMG_HDISPONEPAGE = 0x20000000;


	/**
	 * フローのタイトル表示なし
	 */
	public static final int DISP_FLOWTITLE_OFF = 0;
	/**
	 * フローのタイトルを左ページに表示
	 */
	public static final int DISP_FLOWTITLE_LEFT = 1;
	/**
	 * フローのタイトルを右ページに表示
	 */
	public static final int DISP_FLOWTITLE_RIGHT = 2;
	/**
	 * フローのタイトルをコンテンツの設定、またはユーザー設定に従って表示します。
	 */
	public static final int DISP_FLOWTITLE_AUTO = 3;

	/**
	 * ルビ表示しない
	 */
	public static final int TEXT_RUBY_TYPE_NONE = 0x00;
	/**
	 * ルビをカッコで表示
	 */
	public static final int TEXT_RUBY_TYPE_KAKKO = 0x01;
	/**
	 * ルビを青空形式で表示
	 */
	public static final int TEXT_RUBY_TYPE_AOZORA = 0x02;

	/**
	 * コラム最小
	 */
	public static final int COLIMN_SETTING_NON = 0x00000000;
	/**
	 * コラム自動設定
	 */
	public static final int COLUMN_SETTING_AUTO = 0x0000FFFF;
	/**
	 * 自動 コラム設定
	 */
	public static final int AUTO_COLUMN_SET = 0xFFFF;

	/**
	 * フォントサイズ最小値(=0)
	 */
	public static final int FONT_SIZE_MIN = 0;
	/**
	 * フォントサイズ最大値(=255)
	 */
	public static final int FONT_SIZE_MAX = 255;

	/**
	 * 文字送り初期値(=0)
	 */
	public  static final int CHARPITCH_INDEX1 = 0;

	/**
	 * 文字送り最小値(=0)
	 */
	public static final int CHAR_PITCH_MIN = 0;
	/**
	 * 文字送り基本
	 */
	public static final int CHARPITCH_MIDDLE_INDEX = 0;
	/**
	 * 文字送り最大値(=5)
	 */
	public static final int CHAR_PITCH_MAX = 5;

	/**
	 * 行送り最小値(=0)
	 */
	public static final int LINE_PITCH_MIN = 0;
	/**
	 * 行送り基本
	 */
	public static final int LINEPITCH_MIDDLE_INDEX = 0;
	/**
	 * 行送り最大値(=5)
	 */
	public static final int LINE_PITCH_MAX = 5;

	/**
	 * マージン最小値(=0)
	 */
	public static final int MARGIN_MIN = 0;
	/**
	 * MARGIN_MIDDLE_INDEX(=0)
	 */
	public static final int MARGIN_MIDDLE_INDEX = 0;
	/**
	 * マージン最大値(=4)
	 */
	public static final int MARGIN_MAX = 4;
	/**
	 * 余白フラグ初期値(=7)
	 */
	public static final int MARGIN_INDEX1 = 7;

	/**
	 * 文字拡大率最小値(=100)
	 */
	public static final int MAGNIFY_RATE_MIN = 100;
	/**
	 * 文字拡大率最大値(=200)
	 */
	public static final int MAGNIFY_RATE_MAX = 200;

	/**
	 * 行送り比率初期値(=130)
	 */
	public static final int LINEPITCH_BASERATE_INDEX1 = 130;

	/**
	 * 行送り文字比率初期値(=250)
	 */
	public static final int LINEPITCH_FONTRATEINDEX1 = 250;

	/**
	 * 行送り文字比率最小値(=50)
	 */
	public static final int LINEPITCH_MIN_RATE = 50;
	/**
	 * 行送り文字比率最大値(=200)
	 */
	public static final int LINEPITCH_MAX_RATE = 200;

	/**
	 * プレビュー表示行送り比率最小値(=25)
	 */
	public static final int LINEPITCH_MIN_RATE_PREVIEW = 25;
	/**
	 * プレビュー表示行送り比率最大値(=25)
	 */
	public static final int LINEPITCH_MAX_RATE_PREVIEW = 25;

	/**
	 * テキストフローの表示タイトルのフォントサイズ初期値
	 */
	private static final int DEFAULT_DISP_FLOW_TITLE_FONTSIZE = 8;

	/**
	 * フローのタイトルのデフォルトフォントサイズ
	 */
	public static final int DEFAULT_NO_FONTSIZE = 0;

	public boolean getBimgHDispOnePage() {
		return bimgHDispOnePage;
	}

	public void setBimgHDispOnePage(boolean bimgHDispOnePage) {
		this.bimgHDispOnePage = bimgHDispOnePage;
		// Marks the big-image spread setting as changed even if the value did not change.
		this.flag = this.flag | CHAR_FLAG_BIMG_HDISPONEPAGE;
	}

	/**
	 * コンストラクタ
	 */
	public FontInfo() {
	}

	/**
	 * 背景カラー取得
	 * 
	 * @return インデックスカラー
	 */
	public int getBackgroundColor() {
		return this.bgcolor;
	}

	/**
	 * バックライトのブリンクの有無
	 * 
	 * @return ON：(true)、OFF：(false)
	 */
	public boolean getBacklightBlinkFlag() {
		return backlight_blink_flag;
	}

	public int getBaseFontSize() {
		return mBaseFontSize;
	}

	/**
	 * 大規模画像表示の背景色取得
	 * 
	 * @return 0の場合は背景色指定なし
	 */
	public int getBigImageBkColor() {
		return bigimageBkColor;
	}

	/**
	 * 太字フラグ取得
	 * 
	 * @return 有効(true)、無効(false)
	 */
	public boolean getBoldFlag() {
		return bold_flag;
	}

	/**
	 * 文字送り取得<BR>
	 * 値の範囲：0～5
	 * 
	 * @return 文字送り
	 */
	public int getCharPitch() {
		return char_pitch;
	}

	/**
	 * フォントサイズ取得関数
	 * 
	 * @return フォントのサイズインデックス値を返す
	 */
	public byte getCharSizeIndex() {
		return size;
	}

	/**
	 * ColumnSetingが自動の場合、Centerに対応しているかどうか
	 * 
	 * @return true : Centerに対応
	 * @return false : Centerに対応していない
	 */
	public boolean getColumnCenterSpread() {
		return columnCenterSpread;
	}

	/**
	 * colum設定を取得
	 * 
	 * @return column設定
	 */
	public int getColumnSetting() {
		return columnSetting;
	}

	/**
	 * 行方向取得
	 * 
	 * @return 縦：(true)、横：(false)
	 */
	public boolean getDirection() {
		return dir_flag;
	}

	/**
	 * テキストフローの表示タイトル表示設定を取得
	 * 
	 * @return 自動：3、左上：1、右上：2、表示しない：0
	 */
	public int getDispFlowTitleFlag() {
		return diaplayFlowTitleFlag;
	}

	/**
	 * テキストフローの表示タイトルのフォントサイズ取得
	 * 
	 * @return 値の範囲：0～255
	 */
	public int getDispFlowTitleFontSize() {
		return mDispFlowTitleFontSize;
	}

	/**
	 * フィットフラグ取得
	 * 
	 * @return ON：(true)、OFF：(false)
	 */
	public boolean getFitFlag() {
		return fit_flag;
	}

	/**
	 * flag 取得<BR>
	 * 変更前、変更後のフォント設定情報を取得して比較することができる<BR>
	 * （いずれも flag は 0 にリセットされているが） このメソッドの戻り値でどの項目が変更されたかが判る<BR>
	 * 
	 * @return フラグデータ
	 */
	public long getFlag() {
		return flag;
	}

	/**
	 * フォント名取得
	 * 
	 * @return フォント名
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * フォントカラー取得
	 * 
	 * @return インデックスカラー
	 */
	public int getForegroundColor() {
		return fgcolor;
	}

	public boolean getHFitFlag() {
		return hfit_flag;
	}

	/**
	 * ハードウェアバイブレーションの有無
	 * 
	 * @return ON：(true)、OFF：(false)
	 */
	public boolean getHardwareVibrationFlag() {
		return hardware_vibration_flag;
	}

	/**
	 * 禁則文字の割り付け
	 * 
	 * @return true: 有効に設定 false（初期値）: 無効、設定
	 */
	public boolean getKintouWaritukeFlag() {
		return kintouWarituke_flag;
	}

	/**
	 * 行送り取得<BR>
	 * 値の範囲：0～5
	 * 
	 * @return 行送り
	 */
	public int getLinePitch() {
		return line_pitch;
	}

	/**
	 * リンクカラー取得
	 * 
	 * @return インデックスカラー
	 */
	public int getLinkColor() {
		return link_fgcolor;
	}

	/**
	 * リンクに下線を表示するかを取得
	 * 
	 * @return ON：(true)、OFF：(false)
	 */
	public boolean getLinkUnderLineFlag() {
		return link_underline_flag;
	}

	/**
	 * 文字送り設定配列 取得
	 * 
	 * @return LtxCharPitchDataInfo型<BR>
	 */
	public LtxCharPitchDataInfo getLtxCharPitchDataInfo() {
		return charPitchData;
	}

	/**
	 * フォントサイズ設定配列 取得
	 * 
	 * @return LtxFontSizeDataInfo型<BR>
	 */
	public LtxFontSizeDataInfo getLtxFontSizeDataInfo() {
		return fontSizeData;
	}

	/**
	 * 行送り設定配列 取得
	 * 
	 * @return LtxLinePitchDataInfo型<BR>
	 */
	public LtxLinePitchDataInfo getLtxLinePitchDataInfo() {
		return linePitchData;
	}

	/**
	 * 余白フラグ設定配列 取得
	 * 
	 * @return LtxMarginDataInfo型<BR>
	 */
	public LtxMarginDataInfo getLtxMarginDataInfo() {
		return marginData;
	}

	/**
	 * 文字拡大率取得<BR>
	 * 値の範囲：100～200(%)
	 * 
	 * @return 拡大率
	 */
	public long getMagnifyRate() {
		return magnify_rate;
	}

	/**
	 * マージン取得<BR>
	 * 値の範囲：0～4
	 * 
	 * @return マージン
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * モーティタイプ取得
	 * 
	 * @return ON：(true)、OFF：(false)
	 */
	public boolean getMotiTypeFlag() {
		return motitype_flag;
	}

	/**
	 * ルビフラグ取得
	 * 
	 * @return true : ルビを表示 false : ルビを表示しない
	 */
	public boolean getRubyFlag() {
		return ruby_flag;
	}

	/**
	 * テロップ拡大率取得
	 */
	public long getTelopRate() {
		return telop_rate;
	}

	/**
	 * テキストルビフラグ取得
	 * 
	 * @return TEXT_RUBY_TYPE_NONE: ルビを表示しない TEXT_RUBY_TYPE_KAKKO:
	 *         カッコ表示する TEXT_RUBY_TYPE_AOZORA :
	 *         青空形式で表示する
	 */
	public byte getTextRubyFlag() {
		return text_ruby_type;
	}

	/**
	 * 背景カラー設定<BR>
	 * 値の範囲は 0x000000(黒) <= bcolor <= 0xffffff(白)
	 * 
	 * @param bcolor
	 *            背景カラー<BR>
	 */
	public void setBackgroundColor(int bcolor) {
		// Colors are stored without checking the documented 0x000000..0xffffff range; the same
		// holds for the foreground and link colors.
		this.bgcolor = bcolor;
		this.flag = this.flag | CHAR_FLAG_BG_COLOR;
	}

	/**
	 * バックライトのブリンクの有無
	 * 
	 * @param b_blink
	 *            ON：(true)、OFF：(false)
	 */
	public void setBacklightBlinkFlag(boolean b_blink) {
		this.backlight_blink_flag = b_blink;
		this.flag = this.flag | CHAR_FLAG_BACKLIGHT;
	}

	/**
	 * Rejects values outside 0..255 before anything is stored. setCharSizeIndex reads this value
	 * only at the moment it runs, so the base size must be set before the character size for the
	 * fallback to use it.
	 */
	public void setBaseFontSize(int fontSize) throws IllegalArgumentException {
		ArgumentCheck ac = ArgumentCheck.getInstance();
		ac.check(FONT_SIZE_MIN, FONT_SIZE_MAX, fontSize);
		this.mBaseFontSize = fontSize;
		this.flag = this.flag | CHAR_FLAG_BASE_FONT_SIZE;
	}

	/**
	 * 大規模画像表示の背景色を設定<BR>
	 * 設定すると、画像が拡大時に背景色で余白を塗る。
	 * 
	 * @param col
	 *            背景色
	 */
	public void setBigImageBkColor(int col) {
		// The field starts at 0, which getBigImageBkColor reports as no background color.
		this.bigimageBkColor = col;
		this.flag = this.flag | CHAR_BIMG_BGCOLOR;
	}

	/**
	 * 太字設定<BR>
	 * 有効にすると、文字が太字で表示されます。
	 * 
	 * @param b_bold
	 *            有効(true)、無効(false)
	 */
	public void setBoldFlag(boolean b_bold) {
		this.bold_flag = b_bold;
		this.flag = this.flag | CHAR_FLAG_BOLD;
	}

	/**
	 * 文字送り設定関数<BR>
	 * 値の範囲：０～５
	 * 
	 * @param pitch
	 *            文字送り
	 */
	public void setCharPitch(int pitch) throws IllegalArgumentException {
		ArgumentCheck ac = ArgumentCheck.getInstance();
		// The range check runs before the assignment, so a rejected pitch leaves both the old
		// value and the change mask untouched. The line pitch and margin setters follow the same
		// order.
		ac.check(CHAR_PITCH_MIN, CHAR_PITCH_MAX, pitch);
		this.char_pitch = pitch;
		this.flag = this.flag | CHAR_FLAG_CHAR_PITCH;
	}

	/**
	 * フォントサイズ設定関数<BR>
	 * フォントのインデックス値で、値の範囲は0～255
	 * 
	 * <BR>
	 * 0以下だった場合は{@link #getBaseFontSize} を使い、<br>
	 * それも0以下だった場合は8を使う。<br>
	 * 
	 * 引数が変更されている場合には、内部で設定しなおす。<br>
	 * この引数を使ってフォントプロパティを生成すると<br>
	 * 実際に使用したフォントサイズで生成されます。<br>
	 * 使用出来ないサイズの場合変更される可能性がある。
	 * 
	 * @param font_size
	 *            フォントのサイズインデックス値を返す
	 */
	// 0の時ユーザ設定のBaseFontSizeを利用するようにする。
	public void setCharSizeIndex(byte font_size) throws IllegalArgumentException {
		// byte is signed, so indices 128..255 arrive as -128..-1 and take this fallback path too,
		// as does 0. For example, a base size of 12 gives 12, and a base size of 0 gives 8.
		if (font_size <= 0) {
			// The int base size is narrowed to a byte. A base size of 200 becomes -56, which is
			// not positive, so 8 is used instead.
			byte font_size_s = (byte) this.getBaseFontSize();
			font_size = (byte) (font_size_s > 0 ? font_size_s : 8);
		}
		// By this point the value is positive, in 1..127.
		ArgumentCheck ac = ArgumentCheck.getInstance();
		ac.check(FONT_SIZE_MIN, FONT_SIZE_MAX, (short) font_size);

		// The substituted size is what gets stored, so getCharSizeIndex returns the size actually
		// used rather than the argument.
		size = font_size;
		flag = flag | CHAR_FLAG_SIZE;
	}

	/**
	 * Shares CHAR_FLAG_COLUMN with setColumnSetting, so the mask cannot show which of the two
	 * changed.
	 */
	public void setColumnCenterSpread(boolean spread) {
		this.columnCenterSpread = spread;
		this.flag = this.flag | CHAR_FLAG_COLUMN;
	}

	/**
	 * コラム数設定
	 * 
	 * @param column
	 *            コラム値（レイアウト）
	 */
	public void setColumnSetting(int column) {
		// Stored without a range check. COLUMN_SETTING_AUTO (0xFFFF) selects automatic columns,
		// the case in which the center spread setting applies.
		columnSetting = column;
		this.flag = this.flag | CHAR_FLAG_COLUMN;
	}

	/**
	 * 行方向設定<BR>
	 * 縦または横に設定する。
	 * 
	 * @param dir
	 *            縦：(true)、横：(false)
	 */
	public void setDirection(boolean dir) {
		this.dir_flag = dir;
		this.flag = this.flag | CHAR_FLAG_DIR;
	}

	/**
	 * テキストフローの表示タイトル表示設定
	 * 
	 * @param status
	 *            自動：3、左上：1、右上：2、表示しない：0
	 */
	public void setDispFlowTitleFlag(int status) {
		// Any int is stored; it is not checked against DISP_FLOW_TITLE_OFF..DISP_FLOW_TITLE_AUTO.
		// It shares CHAR_FLAG_DISP_TITLE with the title font size setter.
		this.diaplayFlowTitleFlag = status;
		this.flag = this.flag | CHAR_FLAG_DISP_TITLE;
	}

	/**
	 * テキストフローの表示タイトルのフォントサイズ設定<BR>
	 * 範囲外の値の場合は IllegalArgumentException となる<BR>
	 * 
	 * @param fontsize
	 *            0～255
	 */
	public void setDispFlowTitleFontSize(int fontsize) throws IllegalArgumentException {

		// A value outside 0..255 throws here, leaving the previous size and the mask unchanged.
		ArgumentCheck ac = ArgumentCheck.getInstance();
		ac.check(FONT_SIZE_MIN, FONT_SIZE_MAX, fontsize);

		this.mDispFlowTitleFontSize = fontsize;
		this.flag = this.flag | CHAR_FLAG_DISP_TITLE;
	}

	/**
	 * フィットフラグ設定<BR>
	 * このフラグはデータカウントのみの設定で、実際のサイズ関係の処理はコンテンツ側で行います。<BR>
	 * 
	 * @param fit_flag
	 *            有効にする場合：true 無効にする場合：false<BR>
	 */
	public void setFitFlag(boolean fit_flag) {
		this.fit_flag = fit_flag;
		this.flag = this.flag | CHAR_FLAG_FIT;
	}

	/**
	 * フォント名設定 重要：引数として渡されるフォント名は適合する必要有り！
	 * 
	 * @param font_name
	 *            フォント名<BR>
	 */
	public void setFontName(String font_name) {
		// Stored without validation, so null replaces the initial empty name if passed.
		this.fontName = font_name;
		this.flag = this.flag | CHAR_FLAG_FONTNAME;
	}

	/**
	 * フォントカラー設定<BR>
	 * 値の範囲は 0x000000(黒) <= fcolor <= 0xffffff(白)
	 * 
	 * @param fcolor
	 *            フォントカラー
	 */
	public void setForegroundColor(int fcolor) {
		this.fgcolor = fcolor;
		this.flag = this.flag | CHAR_FLAG_FG_COLOR;
	}

	public void setHFitFlag(boolean b) {
		this.hfit_flag = b;
		this.flag = this.flag | CHAR_FLAG_HFIT;
	}

	/**
	 * ハードウェアバイブレーションの有無
	 * 
	 * @param b_vib
	 *            ON：(true)、OFF：(false)
	 */
	public void setHardwareVibrationFlag(boolean b_vib) {
		this.hardware_vibration_flag = b_vib;
		this.flag = this.flag | CHAR_FLAG_HARDWARE_VIBRATION;
	}

	/**
	 * 禁則文字をぶら下げにするか設定
	 * 
	 * @param flag
	 *            true: 有効に設定 false（初期値）: 無効、設定
	 */
	public void setKintouWaritukeFlag(boolean flag) {
		this.kintouWarituke_flag = flag;
		this.flag = this.flag | CHAR_FLAG_KINTOUWARITUKE_FLAG;
	}

	/**
	 * 行送り設定関数<BR>
	 * 値の範囲：０～５
	 * 
	 * @param pitch
	 *            行送り
	 */
	public void setLinePitch(int pitch) throws IllegalArgumentException {
		ArgumentCheck ac = ArgumentCheck.getInstance();
		ac.check(LINE_PITCH_MIN, LINE_PITCH_MAX, pitch);
		this.line_pitch = pitch;
		this.flag = this.flag | CHAR_FLAG_LINE_PITCH;
	}

	/**
	 * リンクカラー設定<BR>
	 * 値の範囲は 0x000000(黒) <= lcolor <= 0xffffff(白)
	 * 
	 * @param lcolor
	 *            リンクカラー
	 */
	public void setLinkColor(int lcolor) {
		this.link_fgcolor = lcolor;
		this.flag = this.flag | CHAR_FLAG_LK_COLOR;
	}

	/**
	 * リンクの下線表示・非表示設定有効にすると、リンクは下線を付けて表示されます。
	 * 
	 * @param link_under
	 *            有効(true)、無効(false)
	 */
	public void setLinkUnderLineFlag(boolean link_under) {
		this.link_underline_flag = link_under;
		this.flag = this.flag | CHAR_FLAG_LINK_UNDERLINE;
	}

	/**
	 * 文字送り設定配列 設定<BR>
	 * 
	 * @param ldci
	 *            文字送り設定配列<BR>
	 *            @ LtxCharPitchDataInfo
	 */
	public void setLtxCharPitchDataInfo(LtxCharPitchDataInfo ldci) {
		// Unlike the margin array, this array and the font size and line pitch arrays set no mask
		// bit, so getFlag cannot show that they changed. Their getters return null until they are
		// set.
		this.charPitchData = ldci;
	}

	/**
	 * フォントサイズ設定配列 設定<BR>
	 * 
	 * @param ldfi
	 *            フォントサイズ設定配列<BR>
	 *            @ LtxFontSizeDataInfo
	 */
	public void setLtxFontSizeDataInfo(LtxFontSizeDataInfo ldfi) {
		this.fontSizeData = ldfi;
	}

	/**
	 * 行送り設定配列 設定<BR>
	 * 
	 * @param ldpi
	 *            行送り設定配列<BR>
	 *            @ LtxLinePitchDataInfo
	 */
	public void setLtxLinePitchDataInfo(LtxLinePitchDataInfo ldpi) {
		this.linePitchData = ldpi;
	}

	/**
	 * 余白フラグ設定配列 設定<BR>
	 * 
	 * @param ldmi
	 *            余白フラグ設定配列<BR>
	 *            @ LtxMarginDataInfo
	 */
	public void setLtxMarginDataInfo(LtxMarginDataInfo ldmi) {
		// Sets the same CHAR_FLAG_MARGIN bit as setMargin.
		this.marginData = ldmi;
		this.flag = this.flag | CHAR_FLAG_MARGIN;
	}

	/**
	 * 文字拡大率設定関数<BR>
	 * 値の範囲：１００～２００<BR>
	 * 
	 * @param rate
	 *            文字の拡大率（％）
	 */
	public void setMagnifyRate(long rate) throws IllegalArgumentException {
		ArgumentCheck ac = ArgumentCheck.getInstance();
		// The bounds are widened to long so the full long rate is compared. 99 and 201 are
		// rejected, while 100 and 200 are accepted.
		ac.check((long) MAGNIFY_RATE_MIN, (long) MAGNIFY_RATE_MAX, rate);
		this.magnify_rate = rate;
		this.flag = this.flag | CHAR_FLAG_MAGNIFY;
	}

	/**
	 * マージン設定関数<BR>
	 * 値の範囲：０～４
	 * 
	 * @param margin
	 *            マージン
	 */
	public void setMargin(int margin) throws IllegalArgumentException {
		ArgumentCheck ac = ArgumentCheck.getInstance();
		ac.check(MARGIN_MIN, MARGIN_MAX, margin);
		this.margin = margin;
		this.flag = this.flag | CHAR_FLAG_MARGIN;
	}

	/**
	 * モーティタイプ設定有効にすると、表示物はモーティタイプに加工されて表示されます。
	 * 
	 * @param motitype_flag
	 *            ON：(true)、OFF：(false)
	 */
	public void setMotiTypeFlag(boolean motitype_flag) {
		this.motitype_flag = motitype_flag;
		this.flag = this.flag | CHAR_FLAG_MOTITYPE;

	}

	/**
	 * ルビフラグ設定<BR>
	 * 設定時の引き数の値により、相当する処理を行う。
	 * 
	 * <PRE>
	 * true・・・・ルビの表示
	 * false・・・ルビの非表示
	 * </PRE>
	 * 
	 * @param ruby_flag
	 *            ルビフラグ
	 */
	public void setRubyFlag(boolean ruby_flag) {
		this.ruby_flag = ruby_flag;
		this.flag = flag | CHAR_FLAG_RUBY;
	}

	/**
	 * テロップ要素の拡大率設定
	 */
	public void setTelopRate(long rate) {
		// No range check here, unlike the magnify rate.
		this.telop_rate = rate;
		this.flag = this.flag | CHAR_FLAG_TELOP_RATE;
	}

	/**
	 * テキストルビフラグ設定
	 * 
	 * <PRE>
	 * TEXT_RUBY_TYPE_NONE				0	ルビを表示しない
	 * TEXT_RUBY_TYPE_KAKKO			1	カッコ表示する
	 * TEXT_RUBY_TYPE_AOZORA			2	青空形式で表示する
	 * </PRE>
	 * 
	 * @param type
	 *            テキストルビフラグ
	 */
	public void setTextRubyFlag(byte type) throws IllegalArgumentException {
		// Only 0, 1 and 2 are accepted. The byte is widened to int for the check, so negative
		// bytes fail.
		int[] array = {TEXT_RUBY_TYPE_NONE, TEXT_RUBY_TYPE_KAKKO, TEXT_RUBY_TYPE_AOZORA};
		ArgumentCheck ac = ArgumentCheck.getInstance();
		ac.checkdefineFlag((int)type, array);
		this.text_ruby_type = type;
		this.flag = this.flag | CHAR_FLAG_TEXT_RUBY_TYPE;

	}
}
