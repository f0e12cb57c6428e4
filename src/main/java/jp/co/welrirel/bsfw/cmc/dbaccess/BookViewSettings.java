/*
 * Holds the book viewer's display settings in memory, filling them from the BookProperty singleton
 * in loadSettings and writing most changes back through setters that also update the matching
 * field. Construction first picks font size limits and a screen-size class, then loads, so the
 * limits exist before loading clamps font size against them. Several numeric values are clamped
 * into fixed ranges, and BookProperty conversion helpers translate between stored forms and the
 * internal int codes in both directions. The volume-key flag is static, so isVolumeKeyEnabled and
 * every instance share it. Fonts are built lazily: getFontEntries caches entries, and
 * findTypefaces resolves a family name or the current font ID against that cache into Typeface
 * arrays.
 */
package jp.co.welrirel.bsfw.cmc.dbaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import com.alvelio.app.BookProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.bsfw.cmc.provider.BookConfigTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderUtils;
import jp.co.welrirel.bsfw.serversync.StoragePaths;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 書籍ビュー画面の設定を保持・管理 (DB利用版)
 */
public class BookViewSettings {
	private static final String LOG_TAG = "KJFBookViewSetting";

	/*************** ↓ 設定値デフォルト値 (ここから) *****************/

	/***** 最小値・最大値 *****/
	// スクロール速度の最小値
    public static final int MIN_SCROLL_SPEED = 0;
	// 行ピッチの最小値
    public static final int MIN_LINE_PITCH = 50;
	// 行ピッチの最大値
    public static final int MAX_LINE_PITCH = 200;
	// 行ピッチ値(デフォルト)
    public static final int DEFAULT_LINE_PITCH = 50;
	// 基準となる文字サイズ 旧
    @Deprecated
	public static final int LEGACY_BASE_FONT_SIZE = 20;
	// 基準となる文字サイズ 大 旧
    @Deprecated
	public static final int LEGACY_LARGE_FONT_SIZE = 26;
	// 基準となる文字サイズ 特大 旧
    @Deprecated
	public static final int LEGACY_XLARGE_FONT_SIZE = 40;

	/***** 文字方向定義 *****/
	// 文字方向 - ID: 横書き
    public static final int CHAR_ORIENTATION_HORIZONTAL = 0;

	/***** フォント *****/
	// 文字ID - 明朝体
    public static final int FONT_ID_SERIF = 1000;
	/**
	 * Same ID as FONT_ID_SERIF, so code comparing against either name matches the bundled serif
	 * entry built in getFontEntries.
	 */
	public static final int FONT_ID_MINCHO = FONT_ID_SERIF;
	// 文字ID - ゴシック
    private static final int FONT_ID_GOTHIC = 1001;

	/***** 文字色プリセット *****/
	// 文字色プリセット - プリセット空白
    public static final int COLOR_PRESET_WHITE = 0;
    /**
     * Preset codes run from 0 to 4; COLOR_PRESET_DEFAULT below is also 1, the same value as
     * COLOR_PRESET_SECOND.
     */
    public static final int COLOR_PRESET_SECOND = 1;
    public static final int COLOR_PRESET_THIRD = 2;
    public static final int COLOR_PRESET_FOURTH = 3;
    public static final int COLOR_PRESET_FIFTH = 4;

	/***** ページ送り効果 *****/
	// ページ送り効果 - 効果なし
    public static final int PAGE_EFFECT_NONE = 0;
    public static final int PAGE_EFFECT_ONE = 1;

	/***** 画面の向き定義 *****/
	// 画面の向き - ID: 自動
    public static final int FIXED_ORIENTATION_AUTO = 0;
	// 画面の向き - ID: 縦画面
    public static final int FIXED_ORIENTATION_PORTRAIT = 1;
	// 画面の向き - ID: 横画面
    public static final int FIXED_ORIENTATION_LANDSCAPE = 2;
	// 画面の向き - ID: 逆縦画面
    public static final int FIXED_ORIENTATION_REVERSE_PORTRAIT = 3;
	// 画面の向き - ID: 逆横画面
    public static final int FIXED_ORIENTATION_REVERSE_LANDSCAPE = 4;
	// 画面の向き - ID: センサー
    public static final int FIXED_ORIENTATION_SENSOR = 5;
	// 画面の向き - ID: ユーザー設定
    public static final int FIXED_ORIENTATION_USER = 6;
	// 画面の向き - ID: その他
    public static final int FIXED_ORIENTATION_OTHER = 7;
	// 画像横幅調整定義
    public static final int IMAGE_SIZE_SMALL = 0;
    /**
     * Image width codes 0 to 2 end up in imageSize, and setImageSize stores whatever int it
     * receives.
     */
    public static final int IMAGE_SIZE_MEDIUM = 1;
    public static final int IMAGE_SIZE_LARGE = 2;
	// タップ種類 左右
    public static final int TAP_TYPE_LEFT_RIGHT = 1;
	// タップ種類 上下
    public static final int TAP_TYPE_UP_DOWN = 2;
    // スクラップ本棚リスト表示
    public static final int SCRAPBOOK_MENU_LIST = 3;
    // スクラップ本棚グリッド表示
    public static final int SCRAPBOOK_MENU_GRID = 4;
    // スクラップ本棚アイコン表示
    public static final int SCRAPBOOK_MENU_ICON = 5;
    // スクラップ本棚テキスト表示
    public static final int SCRAPBOOK_MENU_TEXT = 6;
    // スクラップ本棚サムネイル表示
    public static final int SCRAPBOOK_MENU_THUMBNAIL = 7;

	/***** 文字色プリセット *****/
	// 文字色プリセット - 本側デフォルト
    public static final int COLOR_PRESET_DEFAULT = 1;
	// タップ種類 なし
    public static final int TAP_TYPE_NONE = 0;

	// 画面の向き 値最大
    public static final int ORIENTATION_VALUE_MAX = 8;
	// 画面の向き 種類数
    public static final int ORIENTATION_VALUE_COUNT = ORIENTATION_VALUE_MAX;

	/********* 設定値種別 **********/
	/***** 余白 *****/
	// 余白 - OFF
    public static final int MARGIN_OFF = 0;
	// 余白 - ON
    public static final int MARGIN_ON = 1;
	// 余白 - 自動
    public static final int MARGIN_AUTO = 2;

	/***** ON / OFF 共通 *****/
	// OFF
    public static final int SWITCH_OFF = 0;
	// ON
    public static final int SWITCH_ON = 1;

	/***** 設定値範囲 *****/
    public static final int VOLUME_KEY_DEFAULT_STEP = 6;
	// 余白調整の最大値
    public static final int MARGIN_ADJUST_MAX = 15;
	// 余白調整のデフォルト値
    public static final int MARGIN_ADJUST_DEFAULT = 7;

	/***** スクロールOFF/ON *****/
	// スクロールOFF
    public static final int SCROLL_MODE_OFF = 0;
	// スクロールON
    public static final int SCROLL_MODE_ON = 1;

	// スクロール速度の最大値
    public static final int SCROLL_SPEED_MAX = 20;
	// スクロール速度(デフォルト)
    public static final int SCROLL_SPEED_DEFAULT = MIN_SCROLL_SPEED;

	/*************** ↓ DB設定値群 (ここから) *****************/

	// デフォルトの基準になる文字サイズ
    private int defaultBaseFontSize;
	// 文字サイズ - 最大値
    private int fontSizeMax;
	// 文字サイズ - 最小値
    private int fontSizeMin;

	// 画面サイズ区分 (0:XLARGE, 1:SMALL/NORMAL/LARGE)
    private int screenLayoutCode;
	// 画面サイズ区分 (0:XLARGE, 1:SMALL/NORMAL/LARGE)
    private int screenLayoutNormal;
	// 文字サイズ
    private int fontSize;
	// フォント
    private int fontFamily;
	// 太字
    private boolean boldEnabled;
	// 文字色プリセット
    private int viewColor;
	// 文字方向(縦横)
    private boolean charOrientationEnabled;
	// 画面の向き
    private int fixedOrientation;
    // 画像横幅
    private int imageSize;
	// ルビ
    private boolean rubyEnabled;
	// ページ送り効果
    private int pageEffect;
	// ２段表示
    private int columnEnabled;
	// バイブレーション
    private boolean vibrationEnabled;
	// 横幅にフィット
    private boolean horizontalFitEnabled;
	// 音量キーナビゲーション
    private static Boolean volumeKeyEnabled;

	/* キーナビゲーション */
	private boolean keyNavigationEnabled;

	/* 余白調整値 保持 */
	private int marginAdjustment;
	/* 行ピッチ値 保持 */
	private int linePitch = DEFAULT_LINE_PITCH;
	/**
	 * Kept within 0..20 by loadSettings and setScrollSpeed.
	 */
	private int scrollSpeed;

	// フォントリスト
	List<FontEntry> fontEntries = null;

	/* タップ種類 */
	private int tapType;
	/* 画像・文字切り替え */
	private boolean imageTextSwitchEnabled;
	/* 拡大鏡 */
	private boolean magnificationEnabled = false;
	/* スクラップ複ページ確認 */
	private boolean scrapSpreadPageConfirm = false;
	/* スクラップ呼び出し方 */
	private boolean selectScrapbookEachTime = false;

	/* スクラップ本棚リスト種類 */
	private int scrapbookMenuType = 1;

	/**
	 * Set by both constructors and left null when a constructor receives null; resetBookConfig
	 * inserts through it.
	 */
	private ContentResolver resolver = null;
	/**
	 * Only the Context constructor sets this; getFontEntries, loadFontList, getDisplayRotation and
	 * setScreenOrientation read it, while the deprecated ContentResolver constructor leaves it
	 * null.
	 */
	private Context context = null;

	private static AlertDialog alertDialog;

	/**
	 * Content URI of the bookconfig table; saveSettingValue updates and inserts rows against it.
	 */
	private static final Uri BOOKCONFIG_URI = Uri.withAppendedPath(
			ProviderUtils.APP_URI, "bookconfig");

	// 該当機種のフォントエイリアス取得
	private void putModelFontAlias(String key, Hashtable<String, String> table){

		String model = Build.MODEL;
		String[] elems = key.split(":");
		String[] deviceOSAPIVer = elems[0].split(",");
		for(int i = 0; i < deviceOSAPIVer.length; i++){
			String[] content = deviceOSAPIVer[i].split("/");
			String device = content[0];
			String value = content[1];
			if(device.equals(model))
				table.put(value, elems[1]);
		}
	}

	/**
	 * Any nonzero value maps to true, so 2 and -1 both read as enabled; toInt maps back only to 0
	 * or 1.
	 */
	private static boolean toBoolean(int value) {
		return value != 0;
	}

	private static int toInt(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Fills the static flag lazily by constructing a throwaway instance, whose loadSettings
	 * assigns volumeKeyEnabled. With a null context the constructor returns before loading, the
	 * field stays null and unboxing it on return throws NullPointerException.
	 */
	public static boolean isVolumeKeyEnabled(Context context) {
		if (volumeKeyEnabled == null) {
			// コンストラクタ内で設定値が読み込まれる
			new BookViewSettings(context);
		}
		return volumeKeyEnabled;
	}

	/*
     * 設定値を保存する 更新できなかった場合は挿入してfalseを返す
     */
	private static boolean saveSettingValue(ContentResolver resolver, int id,
			int value) {
		// Updates rows whose key column equals id; when the update touches anything other than
		// exactly one row, the same values are inserted as a new row and false is returned, so
		// both zero and several matches lead to an insert.
		boolean rtn = true;
		ContentValues content = new ContentValues();
		String selection = BookConfigTable.KEY_COLUMN + "=" + Integer.toString(id);
		content.put(BookConfigTable.KEY_COLUMN, id);
		content.put(BookConfigTable.VALUE_COLUMN, value);
		int updateCount = resolver.update(BOOKCONFIG_URI, content, selection,
				null);
		if (updateCount != 1) {
			resolver.insert(BOOKCONFIG_URI, content);
			rtn = false;
		}
		return rtn;
	}

    /**
     * 指定の種別が6または7か判定
     *
     * @param effectType 種別
     * @return true:6または7 false:その他
     */
    public static boolean isPageTurnType(int effectType) {
        // Only effect codes 6 and 7 give true; every other code, including PAGE_EFFECT_NONE and
        // PAGE_EFFECT_ONE, gives false.
        return (effectType == 6)
                || (effectType == 7);
    }
	/**
	 * rawリソースをファイルにコピーする
	 * @param context コンテキスト
	 * @param resId rawリソースID
	 * @param filePath コピー先パス
	 * @return true:コピー済みまたは成功 false:失敗
	 */
	private static boolean copyRawResourceToFile(final Context context, final int resId, final String filePath) {
		// An existing non-empty file counts as already copied and is left alone; a zero-length
		// file is overwritten.
		final File outFile = new File(filePath);
		if (outFile.exists() && outFile.length() > 0) {
			FenroLorLogger.info("copyRowDataToSD: file exists. " + filePath);
			return true;
		}
		// Missing parent directories are created first; if mkdirs fails the copy is abandoned with
		// false.
		final File dirName = outFile.getParentFile();
		if (!dirName.exists()) {
			if (!dirName.mkdirs()) {
				FenroLorLogger.error("copyRowDataToSD: mkdir error. "
						+ dirName.getPath());
				return false;
			}
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getResources().openRawResource(resId);
			out = new FileOutputStream(outFile);
			final byte[] temp = new byte[1024];
			int sz = 0;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((sz = in.read(temp)) >= 0) {
				out.write(temp, 0, sz);
			}
			out.flush();
			out.close();
			in.close();
			FenroLorLogger.info("copyRowDataToSD: copy OK. " + filePath);
			return true;

		} catch (Exception e) {
			// On any failure both streams are closed if they were opened and the partial output
			// file is deleted, so a later call retries the copy instead of treating a truncated
			// file as done.
			FenroLorLogger.error("copyRowDataToSD: copy error. " + filePath);
			e.printStackTrace();

			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ce) {
				FenroLorLogger.error("copyRowDataToSD: close error");
				ce.printStackTrace();
			}

			outFile.delete();
			return false;
		}
	}

	/**
	 * Uses the legacy size limits: base 20, maximum 40 * 2 = 80, minimum (int) (20 * 0.8) = 16.
	 * Context is left null and both screen layout fields keep 0. A null resolver returns before
	 * any limit is set or anything is loaded.
	 */
	@Deprecated
	public BookViewSettings(ContentResolver resolver) {
		if (resolver == null) {
			return;
		}
		this.defaultBaseFontSize = LEGACY_BASE_FONT_SIZE;
		this.fontSizeMax = LEGACY_XLARGE_FONT_SIZE * 2;
		this.fontSizeMin = (int) (LEGACY_BASE_FONT_SIZE * 0.8);
		this.resolver = resolver;
		loadSettings();
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public BookViewSettings(Context context) {
		// A null context returns at once, leaving fields at their initial values (sizes 0,
		// linePitch 50, scrapbookMenuType 1) with nothing loaded.
		if (context == null) {
			return;
		}

		// サイズに関する情報を取得してみる
		try {
			// If this class lookup or any FontInfoManager call throws, all three limits fall back
			// to the legacy values 20, 80 and 16.
			Class.forName("jp.co.welrirel.xmdf.xmdfng.util.q");
			this.defaultBaseFontSize = FontInfoManager
					.getDefaultBaseFontSize(context);
			this.fontSizeMax = FontInfoManager.getDefaultFontSizeMax(context);
			this.fontSizeMin = FontInfoManager.getDefaultFontSizeMin(context);
		} catch (Exception e) {
			this.defaultBaseFontSize = LEGACY_BASE_FONT_SIZE;
			this.fontSizeMax = LEGACY_XLARGE_FONT_SIZE * 2;
			this.fontSizeMin = (int) (LEGACY_BASE_FONT_SIZE * 0.8);
		}
		// 画面サイズ毎のデフォルト値設定
		int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Masks screenLayout down to its size bits: SMALL, NORMAL and LARGE set both layout fields
		// to 1, while XLARGE and any other value, including UNDEFINED, set them to 0.
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			this.screenLayoutNormal = 1;
			this.screenLayoutCode = 1;
			AppLogger.debug(LOG_TAG, "screenLayout:SMALL NORMAL LARGE");
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		default:
			this.screenLayoutNormal = 0;
			this.screenLayoutCode = 0;

			AppLogger.debug(LOG_TAG, "screenLayout:XLARGE");
		}

		this.resolver = context.getContentResolver();
		this.context = context;
		loadSettings();
	}

	/*
	 * 設定値をロードする
	 */
	private void loadSettings() {

		/* 文字サイズ */
		this.fontSize = BookProperty.getInstance().getFontSize();
		// Each value is read from the BookProperty singleton. A negative font size takes the
		// default base size, and other sizes are clamped to fontSizeMin..fontSizeMax; with legacy
		// limits, 10 becomes 16 and 100 becomes 80.
		if (this.fontSize < 0) {
			this.fontSize = this.defaultBaseFontSize;
		} else if (this.fontSize < fontSizeMin) {
			this.fontSize = fontSizeMin;
		} else if (this.fontSize > fontSizeMax) {
			this.fontSize = fontSizeMax;
		}
		/* フォント */
		this.fontFamily = BookProperty.getInstance().getFontFamily();
		/* 太字 */
		this.boldEnabled = BookProperty.getInstance().getBoldEnabled();
		/* 文字色プリセット */
		this.viewColor = BookProperty.getBookColorPresetInt(BookProperty
				.getInstance().getBookColorPreset());
		/* 文字方向(縦横) - BookSannerValue -> Internal 変換付き */
		this.charOrientationEnabled = toBoolean(BookProperty
				.getCharOrientationInt(BookProperty.getInstance()
						.getCharOrientation()));
		/* 画面の向き - BookSannerValue -> Internal 変換付き */
		this.fixedOrientation = BookProperty
				.getBookFixedOrientationInt(BookProperty.getInstance()
						.getFixedOrientation());
		/* 画像横幅 - BookSannerValue -> Internal 変換付き */
		this.imageSize = BookProperty.getImageSizeInt(BookProperty
				.getInstance().getImageSize());
		/* ルビ */
		this.rubyEnabled = BookProperty.getInstance().getRubyEnabled();
		/* ページ送り効果 - BookSannerValue -> Internal 変換付き */
		this.pageEffect = BookProperty
				.getBookEffectInt(BookProperty.getInstance()
						.getPageEffect());
		/* ２段表示 */
		this.columnEnabled = toInt(BookProperty.getInstance()
				.getColumnEnabled());

		/* バイブレーション */
		this.vibrationEnabled = BookProperty.getInstance()
				.getVibrationEnabled();
		/* 横幅にフィット */
		this.horizontalFitEnabled = BookProperty.getInstance()
				.getHorizontarFitEnabled();

		/* 音量キーナビゲーション */
		this.keyNavigationEnabled = true;
		// Writes the static field shared by all instances, so building any instance refreshes what
		// isVolumeKeyEnabled returns. Key navigation, set just above, is not read from
		// BookProperty and goes back to true on every load.
		volumeKeyEnabled = BookProperty.getInstance().getVolumeKeyEnabled();

		// 余白調整、行ピッチ、スクロール速度
		// 負の値の場合、デフォルト値を設定
		// 値範囲を超えた場合、範囲内の値に丸める。

		// 余白調整
		this.marginAdjustment = BookProperty.getInstance().getMarginAdjustment();
		// A negative margin becomes the default 7, 0 to 5 are raised to 6, and values over 15 drop
		// to 15, matching the 6..15 range setMarginAdjustment enforces.
		if (this.marginAdjustment < 0) {
			// 負の値の場合、新しいデフォルトに設定
			this.marginAdjustment = MARGIN_ADJUST_DEFAULT;
		} else if (this.marginAdjustment < 6) {
			this.marginAdjustment = 6;
		} else if (this.marginAdjustment > MARGIN_ADJUST_MAX) {
			this.marginAdjustment = MARGIN_ADJUST_MAX;
		}

		/* タップ種類 - BookSannerValue -> Internal 変換付き */
		this.tapType  = BookProperty.getTapTypeInt(BookProperty.getInstance()
				.getTapType());
		/* スクロール */
		this.scrollSpeed = BookProperty.getInstance().getScrollSpeed();
		// With SCROLL_MODE_OFF and MIN_SCROLL_SPEED both 0, a negative speed becomes 0, a speed
		// over 20 becomes 20, and 0..20 pass unchanged.
		if (this.scrollSpeed < SCROLL_MODE_OFF) {
			// 負の値の場合、新しいデフォルトに設定
			this.scrollSpeed = SCROLL_SPEED_DEFAULT;
		} else if (this.scrollSpeed < MIN_SCROLL_SPEED) {
			this.scrollSpeed = SCROLL_SPEED_DEFAULT;
		} else if (this.scrollSpeed > SCROLL_SPEED_MAX) {
			this.scrollSpeed = SCROLL_SPEED_MAX;
		}

		/* 行ピッチ */
		this.linePitch = BookProperty.getInstance().getLinePitch();
		// Negative and below-50 pitches both become the default 50, which equals MIN_LINE_PITCH,
		// and values over 200 become 200; e.g. 30 gives 50 and 250 gives 200.
		if (this.linePitch < 0) {
			// 負の値の場合、新しいデフォルトに設定
			this.linePitch = DEFAULT_LINE_PITCH;
		} else if (this.linePitch < MIN_LINE_PITCH) {
			this.linePitch = DEFAULT_LINE_PITCH;
		} else if (this.linePitch > MAX_LINE_PITCH) {
			this.linePitch = MAX_LINE_PITCH;
		}

		/* 画像・文字切り替え */
		this.imageTextSwitchEnabled = BookProperty.getInstance().getImageTextSwitchEnabled();
		/* 拡大鏡 - BookSannerValue -> Internal 変換付き */
		this.magnificationEnabled = toBoolean(BookProperty.getAfterMovingInt(BookProperty
				.getInstance().getBookMagnification()));

		/* スクラップ複ページ確認 */
		this.scrapSpreadPageConfirm = BookProperty.getInstance().getScrapbookSpreadPageConfirm();
		/* スクラップ呼び出し方 */
		this.selectScrapbookEachTime = BookProperty.getInstance().getIsSelectScrapbookEachTime();

        /* スクラップ本棚リスト種類 */
        this.scrapbookMenuType = BookProperty.getInstance().getSelectScrapbookMenuType();
}

	// フォント一覧を取得
	private boolean loadFontList(ArrayList<FontEntry> arrayListFontEntry, boolean dummy) {
		/*
		 * 該当機種のエイリアス設定を取得し、
		 * OSのAPIバージョンに一致するフォント一覧を作成する
		 */
		Hashtable<String, String> fontEntry_modelAlias = new Hashtable<String, String>();
		// With dummy true, alias lines come from files/fontlist.xml next to the app directory
		// returned for "dummy"; otherwise from the font_model_alias string-array resource. Either
		// way only lines naming this Build.MODEL reach the table.
		if (dummy == true) {
			// files/fontlist.xml からエイリアス設定を読み込む
			boolean flgLoadXML = true;
			File filesDir = this.context.getDir("dummy", Context.MODE_PRIVATE);
			String pathFontListXML = filesDir.getParent() + "/files/fontlist.xml";
			File fileFontListXML = new File(pathFontListXML);
			// A missing XML file is not treated as an error: the table stays empty and the method
			// later returns false because no font string is found.
			if (fileFontListXML.exists() == false) {
				AppLogger.debug(LOG_TAG, "Font File is not found",
						pathFontListXML);
				flgLoadXML = false;
			}
			if (flgLoadXML) {
				try {
					DocumentBuilder documentBuilder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document document = documentBuilder
							.parse(fileFontListXML);
					// Scans every string-array element and reads item children only of the one
					// named font_model_alias; an element without a name attribute is logged and
					// skipped. Any parse exception returns false before an entry is added.
					NodeList sringArrayList = document
							.getElementsByTagName("string-array");
					// 全てのstring-arrayタグを検索。該当機種エイリアス設定を取得.
					for (int i = 0; i < sringArrayList.getLength(); i++) {
						Node node = sringArrayList.item(i);
						NamedNodeMap attrHash = node.getAttributes();
						Node attrNode = attrHash.getNamedItem("name");
						if (attrNode != null) {
							// aliasが記載されているstring-arrayタグ.
							if (attrNode.getNodeValue().equals(
									"font_model_alias") == true) {
								NodeList nodeList = node.getChildNodes();
								for (int index = 0; index < nodeList
										.getLength(); index++) {
									Node childnode = nodeList.item(index);
									if (childnode.getNodeName().equals("item")) {
										if (childnode.getFirstChild() != null) {
											String line = childnode
													.getFirstChild()
													.getNodeValue();
											AppLogger.debug(LOG_TAG, "line",
													line);
											// 各要素を、デバイス毎に分解し、自分のエイリアス設定だけを保存
											putModelFontAlias(line,
													fontEntry_modelAlias);
										}
									}
								}
							}
						} else {
							AppLogger
									.error(LOG_TAG,
											"attrNode NULL");
						}
					}
				} catch (Exception exception) {
					AppLogger.error(LOG_TAG, exception.getMessage());
					return false;
				}
			}
		}
		else {
			// リソースからエイリアス設定を読み込む
			String[] alias_key = this.context.getResources().getStringArray(
					jp.co.welrirel.util.ConstantAliases.ArrayIds.font_model_alias);

			for(int i = 0; i < alias_key.length; i++){
				putModelFontAlias(alias_key[i], fontEntry_modelAlias);
			}
		}
		String fonts = null;
		// The table is looked up first by the running SDK_INT as a string, e.g. "21", then by the
		// wildcard "*"; with neither present the method returns false.
		fonts = fontEntry_modelAlias.get(Integer.toString(android.os.Build.VERSION.SDK_INT));
		if(fonts == null) {
			fonts = fontEntry_modelAlias.get("*");
		}

		if(fonts != null){
			// The font string is read as name,displayName pairs. IDs start at minus half the
			// element count and rise by one, so three pairs get -3, -2 and -1, staying apart from
			// the device default 0 and the bundled IDs 1000 and 1001. An odd element count makes
			// fontInfos[i + 1] throw on the last pair.
			String[] fontInfos = fonts.split(",");
			int fontID = -fontInfos.length / 2;
			for(int i = 0; i < fontInfos.length; i += 2){
				String fontDispName = fontInfos[i + 1];
				// Plain "serif" and "sans-serif" get "-sh" appended to their alias, so
				// findTypefaces never matches these entries in place of the bundled ones whose
				// aliases are exactly "serif" and "sans-serif".
				if(fontDispName.equals("sans-serif")){
					fontDispName += "-sh";
				} else if(fontDispName.equals("serif")){
					fontDispName += "-sh";
				}
				// Every entry goes into the cached fontEntries, which must already be non-null
				// here; the caller's list skips the one display name compared below, so that font
				// stays resolvable by findTypefaces while absent from the caller's list.
				this.fontEntries.add(new FontEntry(fontID, fontInfos[i],
						fontInfos[i + 1], fontDispName));
				if (fontInfos[i+1].equals("\u898b\u51fa\u3057\u30b4\u30b7\u30c3\u30af\u4f53 H") == false) {
					arrayListFontEntry.add(new FontEntry(fontID, fontInfos[i],
							fontInfos[i + 1], fontDispName));
				}
				fontID++;
			}
			return true;
		}
		return false;
	}

	// 同梱ゴシック体フォントのパス一覧
	private static String[] getBundledSansFontPaths() {
		// Index 0 is the primary file that getFontEntries uses as the entry path; findTypefaces
		// requires all three files to exist before loading the set.
		return new String[] { StoragePaths.getFontDirPath() + "ipag.ttf",
				StoragePaths.getFontDirPath() + "GothicP_Latin.ttf",
				StoragePaths.getFontDirPath() + "opensans-regular.ttf" };
	}

	// 同梱明朝体フォントのパス一覧
	private static String[] getBundledSerifFontPaths() {
		return new String[] { StoragePaths.getFontDirPath() + "aokin-mincho.ttf",
				StoragePaths.getFontDirPath() + "MinchoP_Latin.ttf",
				StoragePaths.getFontDirPath() + "alfios_r3.otf" };
	}

	/**
	 * The three limit getters return values fixed at construction, which loadSettings and
	 * setFontSize use to clamp fontSize.
	 */
	public int getDefaultBaseFontSize() {
		return this.defaultBaseFontSize;
	}

	public int getFontSizeMax() {
		return this.fontSizeMax;
	}

	public int getFontSizeMin() {
		return this.fontSizeMin;
	}
	/**
	 * 現在の画面の回転から画面の向き定数を求める
	 * @param setup 1:縦向き系を返す それ以外:横向き系を返す
	 * @return 画面の向き定数 取得できない場合は-1
	 * @hide
	 */
	public int getDisplayRotation(int setup) {

		// getRotation is looked up by name among the methods declared directly on the display's
		// runtime class; if it is not found there, or the reflective call throws, the result is
		// -1.
		Display display = ViewerUtils.getDefaultDisplay(context);

		Method methodGetRotation = null;
		Method[] methodArray = display.getClass().getDeclaredMethods();
		int methodNum = methodArray.length;
		for (int i = 0; i < methodNum; i++) {
			Method method = methodArray[i];
			String methodName = method.getName();

			if (methodName.equals("getRotation")) {
				methodGetRotation = method;
				break;
			}
		}

		if (methodGetRotation == null) {
			return -1;
		}

		int rotation = -1;
		try {
			Integer ret = (Integer) methodGetRotation.invoke(display);
			rotation = ret.intValue();
		} catch (Exception e) {
			return -1;
		}

		// With setup 1, rotations 0 and 270 give PORTRAIT and 90 and 180 give REVERSE_PORTRAIT;
		// otherwise 0 and 90 give LANDSCAPE and 180 and 270 give REVERSE_LANDSCAPE. Any other
		// rotation value returns -1.
		switch (rotation) {
		case Surface.ROTATION_0:
			return (setup == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		case Surface.ROTATION_90:
			return (setup == 1 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		case Surface.ROTATION_180:
			return (setup == 1 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

		case Surface.ROTATION_270:
			return (setup == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		return -1;
	}

	/**
	 * フォント一覧を取得
	 * @return フォント一覧
	 */
	public List<FontEntry> getFontEntries() {
		// The cache is built only on the first call; later calls return the cached list itself, so
		// changes a caller makes to it reach the cache. The building call instead returns this
		// local list, holding the same bundled entry objects plus a separate device-default entry.
		ArrayList<FontEntry> removeH = new ArrayList<FontEntry>();
		if (this.fontEntries != null) {
			return this.fontEntries;
		}
		this.fontEntries = new ArrayList<FontEntry>();

		// Paths
		String[] pathsSerif = getBundledSerifFontPaths();
		// Bundled entries use the primary file as path and the exact aliases "serif" and
		// "sans-serif", which findTypefaces matches by name; each is added only when that file
		// exists.
		FontEntry fontEntry = new FontEntry(FONT_ID_SERIF, context.getString(jp.co.welrirel.util.ConstantAliases.StringIds.font_name_serif), pathsSerif[0], "serif");
		String[] pathsSansSerif = getBundledSansFontPaths();
		FontEntry fontEntry2 = new FontEntry(FONT_ID_GOTHIC, context.getString(jp.co.welrirel.util.ConstantAliases.StringIds.font_name_sans_serif), pathsSansSerif[0], "sans-serif");

		if (new File(fontEntry.getPath()).exists()) {
			removeH.add(fontEntry);
			this.fontEntries.add(fontEntry);
		}

		if (new File(fontEntry2.getPath()).exists()) {
			removeH.add(fontEntry2);
			this.fontEntries.add(fontEntry2);
		}

		if (context != null) {
			String terminalDefaultText = context.getResources().getString(jp.co.welrirel.util.ConstantAliases.StringIds.font_name_device_default);
			// The device-default entry has ID 0 and empty path and alias, which findTypefaces maps
			// to the system default typeface.
			this.fontEntries.add(new FontEntry(0, terminalDefaultText, "", ""));
			removeH.add(new FontEntry(0, terminalDefaultText,"",""));
		}

		return removeH;
	}

	/**
	 * フォントを取得
	 * @param familyName フォントファミリ名
	 * @return フォント
	 */
	public Typeface[] findTypefaces(String familyName) {
        // An empty name returns null at once. A null name never equals an alias, so the loop then
        // only tracks entries whose ID equals the current fontFamily; a non-null name that matches
        // no alias returns null.
        if (familyName != null && familyName.equals("")) {
            return null;
        }

		if (this.fontEntries == null) {
			getFontEntries();
		}
		List<FontEntry> entries = this.fontEntries;

		boolean find = false;
		int ids = fontFamily;
		String path = null;
		Iterator<FontEntry> iterator = null;
		// The first alias match supplies both path and ID and ends the loop. Before that, each
		// entry whose ID equals fontFamily overwrites path, so with a null name the last such
		// entry wins.
		for (iterator = entries.iterator(); iterator.hasNext();) {
			FontEntry fontEntry = iterator.next();
			if (fontEntry.getAlias().equals(familyName)) {
				path = fontEntry.getPath();
				ids = fontEntry.getId();
				find = true;
				break;
			} else {
				if (fontEntry.getId() == fontFamily) {
					path = fontEntry.getPath();
				}
			}
		}
		if (familyName != null && !find) {
			return null;
		}

		// ID 0 or no path found gives the single system default typeface; e.g. fontFamily 0 with a
		// null name lands here.
		if (ids == 0 || path == null) {
			return new Typeface[] { Typeface.defaultFromStyle(Typeface.NORMAL) };
		}

		if(ids >= 0){
			File file4 = new File(path);
			// IDs 1000 and 1001 load the three bundled files in array order, only when the entry's
			// path and the other two bundled files all exist; any missing file, or another ID of
			// 1000 or above, falls back to the default typeface.
			if(ids >= FONT_ID_SERIF){
				File file5 = null;
				File file6 = null;
				String[] arrayOfString = null;
				if(ids == FONT_ID_SERIF){
					arrayOfString = getBundledSerifFontPaths();
					file5 = new File(arrayOfString[1]);
					file6 = new File(arrayOfString[2]);
				} else if(ids == FONT_ID_GOTHIC){
					arrayOfString = getBundledSansFontPaths();
					file5 = new File(arrayOfString[1]);
					file6 = new File(arrayOfString[2]);
				}
				if(file4.exists() && file5 != null && file5.exists() && file6 != null && file6.exists()){
					return new Typeface[]{ Typeface.createFromFile(arrayOfString[0]),
								 			Typeface.createFromFile(arrayOfString[1]),
								 			Typeface.createFromFile(arrayOfString[2])
									};
				}
				else {
					return new Typeface[] { Typeface.defaultFromStyle(Typeface.NORMAL) };
				}
			}
			else {
				// Positive IDs below 1000 load the single file at path when it exists.
				if(file4.exists()){
					return new Typeface[]{ Typeface.createFromFile(path) };
				}
				else {
					return new Typeface[] { Typeface.defaultFromStyle(Typeface.NORMAL) };
				}
			}
		}
		else {
			// Negative IDs come from loadFontList, whose path field holds a font name rather than
			// a file, so it is passed to Typeface.create.
			return new Typeface[] { Typeface.create(path, Typeface.NORMAL) };
		}
	}

	/**
	 * 全設定値を文字列にする
	 * @return settingの情報
	 * @hide
	 */
	public String describe() {

		// Joins most fields in a fixed order for logging; tapType, scrollSpeed,
		// keyNavigationEnabled, selectScrapbookEachTime and scrapbookMenuType are left out, and
		// the current content ID from ContentsManager is appended last.
		String settingInfoString = "[settingInfo]"
				+ "charSize:" + this.fontSize
				+ ", fontIndex:" + this.fontFamily
				+ ", bold:" + this.boldEnabled
				+ ", viewColor:" + this.viewColor
				+ ", charOrientation:" + this.charOrientationEnabled
				+ ", screenOrientation:" + this.fixedOrientation
				+ ", pictSize:" + this.imageSize
				+ ", ruby:" + this.rubyEnabled
				+ ", pageEffect:" + this.pageEffect
				+ ", columnComposing:" + this.columnEnabled
				+ ", vibration:" + this.vibrationEnabled
				+ ", fitHorizon:" + this.horizontalFitEnabled
				+ ", volumeKey:" + BookViewSettings.volumeKeyEnabled
				+ ", marginAdjust:" + this.marginAdjustment
				+ ", linePitch:" + this.linePitch
				+ ", textSwitch:" + this.imageTextSwitchEnabled
				+ ", isExpanded:" + this.magnificationEnabled
				+ ", isScrapSpreadConfirm:" + this.scrapSpreadPageConfirm;

		// スクラップIDを取得
		settingInfoString += ", defaultScrapId:" + ContentsManager.getInstance().getContentId();

		return settingInfoString;
	}

	/**
	 * フォント
	 * @return フォント
	 */
	public int getFontFamily() {
		return this.fontFamily;
	}

	/**
	 * 行ピッチ
	 * @return 行ピッチ
	 */
	public int getLinePitch() {
		return this.linePitch;
	}

	/**
	 * 余白調整
	 * @return 余白調整
	 */
	public int getMarginAdjustment() {
		return this.marginAdjustment;
	}

	/**
	 * スクロール速度
	 * @return スクロール速度
	 */
	public int getScrollSpeed() {
		return this.scrollSpeed;
	}

	/**
	 * 画像横幅
	 * @return 画像横幅
	 */
	public int getImageSize() {
		return this.imageSize;
	}

	/**
	 * ページ送り効果
	 * @return ページ送り効果
	 */
	public int getPageEffect() {
		return this.pageEffect;
	}

	/**
	 * 文字サイズ
	 * @return 文字サイズ
	 */
	public int getFontSize() {
		return this.fontSize;
	}

	/**
	 * 文字色プリセット
	 * @return 文字色プリセット
	 */
	public int getViewColor() {
		return this.viewColor;
	}

	/**
	 * 太字
	 * @return 太字
	 */
	public boolean getBoldEnabled() {
		return this.boldEnabled;
	}

	/**
	 * 文字方向(縦横)
	 * @return 文字方向(縦横)
	 */
	public boolean getCharOrientationEnabled() {
		return this.charOrientationEnabled;
	}

	/**
	 * ルビ
	 * @return ルビ
	 */
	public boolean isRubyEnabled() {
		return this.rubyEnabled;
	}

	/**
	 * 画面の向き
	 * @return 画面の向き
	 */
	public int getFixedOrientation() {
		return this.fixedOrientation;
	}

	/**
	 * ２段表示
	 * @return ２段表示
	 */
	public int getColumnEnabled() {
		return this.columnEnabled;
	}

	/**
	 * バイブレーション
	 * @return バイブレーション
	 */
	public boolean isVibrationEnabled() {
		return this.vibrationEnabled;
	}

	/**
	 * 横幅にフィット
	 * @return 横幅にフィット
	 */
	public boolean getHorizontalFitEnabled() {
		return this.horizontalFitEnabled;
	}

	/**
	 * キーナビゲーション
	 * @return キーナビゲーション
	 */
	public boolean getKeyNavigationEnabled() {
		// True right after every load, since loadSettings resets it; only setKeyNavigationEnabled
		// changes it until the next load.
		return this.keyNavigationEnabled;
	}

	/**
	 * Internal tap code produced by getTapTypeInt during loading; setTapType converts it back with
	 * getTapType.
	 */
	public int getTapType() {
		return this.tapType;
	}

	public boolean isImageTextSwitchEnabled() {
		return this.imageTextSwitchEnabled;
	}

	public boolean isMagnificationEnabled() {
		return this.magnificationEnabled;
	}

	public boolean isScrapSpreadPageConfirm() {
		return this.scrapSpreadPageConfirm;
	}

	public boolean isSelectScrapbookEachTime() {
		return this.selectScrapbookEachTime;
	}

	/**
	 * フォントを設定
	 * @param value フォント
	 * @return true:設定完了
	 */
	public boolean setFontFamily(int value) {
		// Setters write to BookProperty first and then mirror the value in the field; each one
		// returns true.
		BookProperty.getInstance().setFontFamily(value);
		this.fontFamily = value;
		return true;
	}

	/**
	 * 行ピッチを設定
	 * @param value 行ピッチ
	 * @return true:設定完了
	 */
	public boolean setLinePitch(int value) {
		// Clamps into 50..200 before storing, e.g. 10 gives 50 and 300 gives 200.
		if (value < MIN_LINE_PITCH) {
			value = MIN_LINE_PITCH;
		}
		if (value > MAX_LINE_PITCH) {
			value = MAX_LINE_PITCH;
		}
		BookProperty.getInstance().setLinePitch(value);
		this.linePitch = value;
		return true;
	}

	/**
	 * 余白調整を設定
	 * @param value 余白調整
	 * @return true:設定完了
	 */
	public boolean setMarginAdjustment(int value) {
		// Clamps to 6..15, the range loadSettings also enforces; e.g. 3 gives 6 and 20 gives 15.
		if (value < 6) {
			value = 6;
		}
		if (value > MARGIN_ADJUST_MAX) {
			value = MARGIN_ADJUST_MAX;
		}
		BookProperty.getInstance().setMarginAdjustment(value);
		this.marginAdjustment = value;
		return true;
	}

	/**
	 * 画像横幅を設定
	 * @param value 画像横幅
	 * @return true:設定完了
	 */
	public boolean setImageSize(int value) {
		// getImageSize turns the internal code into its stored form, the reverse of
		// getImageSizeInt in loadSettings; the field keeps the raw code.
		BookProperty.getInstance().setImageSize(BookProperty.getImageSize(value));
		this.imageSize = value;
		return true;
	}

	/**
	 * スクロール速度を設定
	 * @param value スクロール速度
	 * @return true:設定完了
	 */
	public boolean setScrollSpeed(int value) {
		// Negative speeds become 0 and speeds over 20 become 20.
		if (value < SCROLL_MODE_OFF) {
			value = SCROLL_MODE_OFF;
		}
		if (value > SCROLL_SPEED_MAX) {
			value = SCROLL_SPEED_MAX;
		}
		BookProperty.getInstance().setScrollSpeed(value);
		this.scrollSpeed = value;
		return true;
	}

	/**
	 * ページ送り効果を設定
	 * @param value ページ送り効果
	 * @return true:設定完了
	 */
	public boolean setPageEffect(int value) {
		// getBookEffect converts the code for storage, mirroring getBookEffectInt in loadSettings.
		BookProperty.getInstance().setPageEffect(BookProperty.getBookEffect(value));
		this.pageEffect = value;
		return true;
	}

	/**
	 * 文字サイズを設定
	 * @param value 文字サイズ
	 * @return true:設定完了
	 */
	public boolean setFontSize(int value) {
		// Clamps to the limits chosen at construction; an instance built from a null context has
		// both limits at 0, so every size becomes 0.
		if (value < fontSizeMin) {
			value = fontSizeMin;
		}
		if (value > fontSizeMax) {
			value = fontSizeMax;
		}
		BookProperty.getInstance().setFontSize(value);
		this.fontSize = value;
		return true;
	}

	/**
	 * 文字色プリセットを設定
	 * @param value 文字色プリセット
	 * @return true:設定完了
	 */
	public boolean setViewColor(int value) {
		BookProperty.getInstance().setBookColorPreset(BookProperty.getBookColorPreset(value));
		this.viewColor = value;
		return true;
	}

	/**
	 * 太字の設定をする
	 * @param value 太字
	 * @return true:設定完了
	 */
	public boolean setBoldEnabled(boolean value) {
		BookProperty.getInstance().setBoldEnabled(value);
		this.boldEnabled = value;
		return true;
	}

	/**
	 * 文字方向(縦横)を設定
	 * @param value 文字方向(縦横)
	 * @return true:設定完了
	 */
	public boolean setCharOrientationEnabled(boolean value) {
		// The boolean passes through toInt, so true becomes 1 and false 0, before
		// getCharOrientation converts it.
		BookProperty.BookCharOrientation charOrientation = BookProperty.getCharOrientation(toInt(value));
		BookProperty.getInstance().setCharOrientation(charOrientation);
		this.charOrientationEnabled = value;
		return true;
	}

	/**
	 * ルビを設定
	 * @param value ルビ
	 * @return true:設定完了
	 */
	public boolean setRubyEnabled(boolean value) {
		BookProperty.getInstance().setRubyEnabled(value);
		this.rubyEnabled = value;
		return true;
	}

	/**
	 * 音量キーナビゲーションを設定
	 * @param value 音量キーナビゲーション
	 * @return true:設定完了
	 */
	public boolean setVolumeKeyEnabled(boolean value) {
		// 保存値とクラス変数(static)は共有
		BookProperty.getInstance().setVolumeKeyEnabled(value);
		// Static, so the new value is seen by every instance and by isVolumeKeyEnabled without
		// reloading.
		BookViewSettings.volumeKeyEnabled = value;
		return true;
	}

	/**
	 * ２段表示を設定
	 * @param value ２段表示
	 * @return true:設定完了
	 */
	public boolean setColumnEnabled(int value) {
		// Any nonzero value is persisted as enabled, but the field keeps the exact int, so
		// getColumnEnabled can return 2 until the next load turns it into 1.
		BookProperty.getInstance().setColumnEnabled(toBoolean(value));
		this.columnEnabled = value;
		return true;
	}

	/**
	 * キーナビゲーションを設定
	 * @param value キーナビゲーション
	 * @return true:設定完了
	 */
	public boolean setKeyNavigationEnabled(boolean value) {
		// Kept only in memory; nothing is persisted and the next loadSettings resets it to true.
		this.keyNavigationEnabled = value;
		return true;
	}

	/**
	 * 横幅にフィットを設定
	 * @param value 横幅にフィット
	 * @return true:設定完了
	 */
	public boolean setHorizontalFitEnabled(boolean value) {
		BookProperty.getInstance().setHorizontarFitEnabled(value);
		this.horizontalFitEnabled = value;
		return true;
	}

	/**
	 * バイブレーションを設定
	 * @param value バイブレーション
	 * @return true:設定完了
	 */
	public boolean setVibrationEnabled(boolean value) {
		BookProperty.getInstance().setVibrationEnabled(value);
		this.vibrationEnabled = value;
		return true;
	}

	/**
	 * 画面の向きを設定
	 * @param value int 画面の向き
	 * @return true:設定完了
	 */
	public boolean setFixedOrientation(int value) {
		// getBookFixedOrientation converts the code for storage, mirroring
		// getBookFixedOrientationInt in loadSettings.
		BookProperty.getInstance().setFixedOrientation(BookProperty.getBookFixedOrientation(value));
		this.fixedOrientation = value;
		return true;
	}

	/**
	 * Activityの画面の向きを設定
	 * @param value int 画面の向き
	 */
	public void setScreenOrientation(int value) {
		((Activity)this.context).setRequestedOrientation(value);
	}

	/**
	 * タップ種類を設定
	 * @param value タップ種類
	 * @return true:設定完了
	 */
	public boolean setTapType(int value) {
		BookProperty.getInstance().setTapType(BookProperty.getTapType(value));
		this.tapType = value;
		return true;
	}

	/**
	 * 画像・文字切り替えを設定
	 * @param value 画像・文字切り替え
	 * @return true:設定完了
	 */
	public boolean setImageTextSwitchEnabled(boolean value) {
		BookProperty.getInstance().setImageTextSwitchEnabled(value);
		this.imageTextSwitchEnabled = value;
		return true;
	}

	/**
	 * 拡大鏡を設定
	 * @param value 拡大鏡
	 * @return true:設定完了
	 */
	public boolean setMagnificationEnabled(boolean value) {
		// True and false become 1 and 0 and pass through getAfterMoving, mirroring
		// getAfterMovingInt plus toBoolean in loadSettings.
		BookProperty.getInstance().setBookMagnification(BookProperty.getAfterMoving(toInt(value)));
		this.magnificationEnabled = value;
		return true;
	}

	/**
	 * Stored as a plain boolean with no conversion, as loadSettings reads it back.
	 */
	public boolean setScrapSpreadPageConfirm(boolean value) {
		BookProperty.getInstance().setScrapbookSpreadPageConfirm(value);
		this.scrapSpreadPageConfirm = value;
		return true;
	}

	public boolean setSelectScrapbookEachTime(boolean value) {
		BookProperty.getInstance().setIsSelectScrapbookEachTime(value);
		this.selectScrapbookEachTime = value;
		return true;
	}

    public boolean setScrapbookMenuType(int value) {
		// Stored without any range check.
		BookProperty.getInstance().setSelectScrapbookMenuType(value);
		this.scrapbookMenuType = value;
		return true;
	}

    /**
     * Stays at its initial 1 until loadSettings reads the stored value; the SCRAPBOOK_MENU
     * constants run from 3 to 7.
     */
    public int getScrapbookMenuType() {
		return this.scrapbookMenuType;
	}

	/**
	 * 全設定をデフォルトに戻して再読み込みする
	 */
	public boolean resetBookConfig() {
		// Inserts empty values at the reset URI and then reloads every field through loadSettings,
		// so this object reflects whatever BookProperty returns afterward. The result is true
		// whatever the insert does, and the resolver must be non-null.
		boolean flg = true;

		/*** reset all book config to default value ***/
		StringBuffer KeyList = new StringBuffer();
		// Builds "bookconfig/1,2,...,19", listing keys 1 to 19.
		KeyList.append("bookconfig").append("/")
			.append("1,2,3,")
			.append("4,5,6,")
			.append("7,8,9,")
			.append("10,11,12,")
			.append("13,14,15,")
			.append("16,17,18,")
			.append(19);

		Uri content_uri = Uri.withAppendedPath(ProviderUtils.RESET_URI, KeyList.toString());
		ContentValues values = new ContentValues();
		this.resolver.insert(content_uri, values);
		flg = true;
		loadSettings(); // 再読み込み

		return flg;
	}
}
