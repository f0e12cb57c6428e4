/*
 * Static helpers for the bookshelf screens: mapping sort codes to resource ids from
 * ConstantAliases, formatting byte counts as B, KB, MB or GB text, and loading thumbnail bitmaps
 * with a default image as fallback. The default image is decoded once and kept in a static field
 * until clearCache drops it, together with the other cached bitmaps. loadBitmap and
 * isDefaultBitmap both depend on that cached instance. The private constructor keeps the class
 * from being instantiated.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.math.BigDecimal;

import jp.co.welrirel.util.ConstantAliases;

public class BookshelfUtil {

	
	public static final String DATE_TIME_FORMAT 		= "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_TIME_SHORT_FORMAT 	= "yyyy/MM/dd HH:mm";
   	public static final String DATE_FORMAT 				= "yyyy/MM/dd";
   	/**
   	 * Subtracted from a scaled size before truncating in formatSizeUnit, so the shown value leans
   	 * downward: RATIO_SMALL for two-decimal values, RATIO_LARGE for one-decimal values.
   	 */
   	private static final float RATIO_SMALL = 0.005F;
	private static final float RATIO_LARGE = 0.050F;
	/** キャッシュしているビットマップ */
	private static Bitmap cachedBitmapC;
	/** キャッシュしているビットマップ */
	private static Bitmap cachedBitmapD;
	/** キャッシュしているビットマップ */
	private static Bitmap cachedBitmapE;
	private static boolean sInitialized;
	private static boolean sDebugEnabled;
	/** デバッグ用タグ */
	private static final String TAG = "BookshelfUtil";

	private static final int KILOBYTE = 1024;
	private static final int MAX_DIGITS = 10;
	private static final int MAX_PERCENT = 100;

	private static Bitmap cachedDefaultBitmap;
	private static final int SECONDS_PER_MINUTE = 60;
	private static final int MINUTES_PER_HOUR = 60;

	public static final int FLAG_0 							= 0;
	public static final int FLAG_1 							= 1;
	public static final int FLAG_2 							= 2;
	public static final int FLAG_4 							= 4;
	private static final int TYPE_A = 1;
	private static final int TYPE_B = 0;
	private static final int TYPE_C = 1;
	private static final int TYPE_D = 2;
	private static final int TYPE_E = 3;
	private static final int TYPE_F = 4;
	private static final int TYPE_G = 5;
	private static final int ORDER_0 = 0;
	private static final int ORDER_1 = 1;
	private static final int ORDER_2 = 2;
	private static final int ORDER_3 = 3;
	private static final int ORDER_4 = 4;
	private static final int ORDER_5 = 5;
	private static final int ORDER_6 = 6;
	private static final int ORDER_7 = 7;


	/**
	 * コンストラクタ
	 */
	private BookshelfUtil() {
    }


    public static String orEmpty(String str) {
        return (str == null) ? "" : str;
    }


    /**
	 * ビットマップを初期化
	 */
	public static void clearCache() {
		// Until getDefaultBitmap runs again, isDefaultBitmap returns false for every bitmap.
		cachedDefaultBitmap = null;
		cachedBitmapC = null;
		cachedBitmapD = null;
		cachedBitmapE = null;		
	}	
	

	/**
	 * 並び順の表示ラベルを取得
	 *
	 * @param targetTextBookSortType ソート種別
	 * @return ラベル
	 */
	public static int getLabelForCode(int targetTextBookSortType) {
		// Codes 0 to 5 map to labels 0 to 5; anything else falls back to label 0.
		switch (targetTextBookSortType) {
			case TYPE_B:
				return ConstantAliases.IntAliasGroupG.sort_type_label_0;
			case TYPE_C:
				return ConstantAliases.IntAliasGroupG.sort_type_label_1;
			case TYPE_D:
				return ConstantAliases.IntAliasGroupG.sort_type_label_2;
			case TYPE_E:
				return ConstantAliases.IntAliasGroupG.sort_type_label_3;
			case TYPE_F:
				return ConstantAliases.IntAliasGroupG.sort_type_label_4;
			case TYPE_G:
				return ConstantAliases.IntAliasGroupG.sort_type_label_5;
			default:
				break;
		}

		return ConstantAliases.IntAliasGroupG.sort_type_label_0;
	}
	
	
	public static String formatFileSize(Context context, long size) {
		StringBuffer string = new StringBuffer("");
		// Thresholds are powers of 1024. Only the byte unit comes from a string resource; the
		// other units are fixed text. For example, 20000 bytes is 19.53 KB and formatSizeUnit
		// shows it as "19.4KB".
		if (size < KILOBYTE) {
			string.append(size);
			string.append(context.getString(ConstantAliases.IntAliasGroupK.byte_unit));
		} else if ((size >= KILOBYTE) && (size < KILOBYTE * KILOBYTE)) {
			string = formatSizeUnit((double) size / KILOBYTE, "KB");
		} else if ((size >= KILOBYTE * KILOBYTE)
				&& (size < KILOBYTE * KILOBYTE * KILOBYTE)) {
			string = formatSizeUnit((double) size / (KILOBYTE * KILOBYTE), "MB");
		} else {
			string = formatSizeUnit((double) size
					/ (KILOBYTE * KILOBYTE * KILOBYTE), "GB");
		}
		return string.toString();
	}
	
	
	/**
	 * Picks precision from the size already scaled to unit: [1, 10) gets two decimals, [10, 100)
	 * one, and anything else a truncated whole number. For example, 5000 bytes is 4.8828 KB, minus
	 * RATIO_SMALL gives 4.8778, shown as "4.87KB"; 500000 bytes is 488.28 KB, shown as "488KB".
	 */
	private static StringBuffer formatSizeUnit(double size, String unit) {
		StringBuffer string = new StringBuffer("");
		// MAX_PERCENT / 10 is integer division, giving the threshold 10.
		if ((size >= 1) && (size < MAX_PERCENT / 10)) {
			string.append(
					BigDecimal.valueOf(size - RATIO_SMALL)
							.setScale(2, BigDecimal.ROUND_DOWN).toString())
					.append(unit);
		} else if (size >= MAX_PERCENT / 10 && size < MAX_PERCENT) {
			string.append(
					BigDecimal.valueOf(size - RATIO_LARGE)
							.setScale(1, BigDecimal.ROUND_DOWN).toString())
					.append(unit);
		} else {
			string.append((long) size).append(unit);
		}
		return string;
	}
	
	/**
	 * 並び順のspnner表示名を取得
	 *
	 * @param code ソート種別
	 * @return 表示名
	 */
	public static int getSortNameRes(int code) {
		// Codes 0 to 7 each have their own name; unknown codes get name 0. getSortDescRes follows
		// the same mapping for descriptions.
		switch (code) {
			case ORDER_0:
				return ConstantAliases.IntAliasGroupG.sort_name_0;
			case ORDER_1:
				return ConstantAliases.IntAliasGroupG.sort_name_1;
			case ORDER_2:
				return ConstantAliases.IntAliasGroupG.sort_name_2;
			case ORDER_3:
				return ConstantAliases.IntAliasGroupG.sort_name_3;
			case ORDER_4:
				return ConstantAliases.IntAliasGroupG.sort_name_4;
			case ORDER_5:
				return ConstantAliases.IntAliasGroupG.sort_name_5;
			case ORDER_6:
				return ConstantAliases.IntAliasGroupG.sort_name_6;
			case ORDER_7:
				return ConstantAliases.IntAliasGroupG.sort_name_7;
			default:
				return ConstantAliases.IntAliasGroupG.sort_name_0;
		}
	}
	
	/**
	 * 並び順のトースト表示名を取得
	 *
	 * @param targetSortType 並び順
	 * @return ラベル
	 */
	public static int getSortDescRes(int targetSortType) {
		switch (targetSortType) {
			case ORDER_0:
				return ConstantAliases.IntAliasGroupG.sort_desc_0;
			case ORDER_1:
				return ConstantAliases.IntAliasGroupG.sort_desc_1;
			case ORDER_2:
				return ConstantAliases.IntAliasGroupG.sort_desc_2;
			case ORDER_3:
				return ConstantAliases.IntAliasGroupG.sort_desc_3;
			case ORDER_4:
				return ConstantAliases.IntAliasGroupG.sort_desc_4;
			case ORDER_5:
				return ConstantAliases.IntAliasGroupG.sort_desc_5;
			case ORDER_6:
				return ConstantAliases.IntAliasGroupG.sort_desc_6;
			case ORDER_7:
				return ConstantAliases.IntAliasGroupG.sort_desc_7;
			default:
				return ConstantAliases.IntAliasGroupG.sort_desc_0;
		}
	}
	
	/**
	 * キャッシュしているデフォルト画像を取得.
	 * 未取得時は取得する。
	 * @param context Context
	 */
	public static Bitmap getDefaultBitmap(Context context) {
		
		// Decoded only on the first call or after clearCache, and context is used only then. If
		// decoding returns null, the next call tries again.
		if (cachedDefaultBitmap == null) {
			cachedDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), ConstantAliases.IntAliasGroupG.default_thumbnail);
		}
		
		return cachedDefaultBitmap;
	}
	
	
	/**
	 * ビットマップ読み込み。
	 * @param context コンテキスト
	 * @param path サムネイルパス
	 * @return ビットマップ
	 */
	public static Bitmap loadBitmap(Context context, String path, boolean isBookView) {
		
		Bitmap src = null;
		
		// ファイルチェック
		if(null != path) {
			// A missing file returns the default at once. A null path skips both blocks and also
			// ends with the default.
			File file = new File(path);
			if(!file.exists()) {
				return BookshelfUtil.getDefaultBitmap(context);
			}
		}
	
		// サムネイル取得
		if(null != path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only decode fills outWidth and outHeight without allocating pixels. For
			// an unreadable file both are -1, whose product 1 stays below 3600 and sends it to the
			// plain decode, which then returns null.
			BitmapFactory.decodeFile(path, options);
			// Either branch decodes at full size: the first reuses the options with bounds-only
			// mode off and inSampleSize 1, and the second uses default options.
			if(true == isBookView && ((options.outHeight * options.outWidth) > (60 * 60))){
			// 高解像度画像指定
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
			    src = BitmapFactory.decodeFile(path, options);
			} else {
			// 低解像度画像指定		
				src = BitmapFactory.decodeFile(path);			
			}
		}
		
		// 画像代入なし
		if(null == src) {
			// Also covers a file that exists but cannot be decoded.
			src = BookshelfUtil.getDefaultBitmap(context);			
		}
				
		return src;
	}
	/**
	 * 指定文字列が空（null or "" or スペースのみ）かどうかの判定
	 *
	 * @param string 判定対象の文字列
	 * @return TRUE：引数の文字列がNULL、空文字、スペースのみ、FALSE：それ以外
	 */
	public static boolean isBlank(final String string) {
		// trim drops every char up to 0x20, so tabs and line breaks also count as blank.
		// ServerSyncUtils.isEmpty, by contrast, does not trim.
		return ((null == string) || (0 == string.trim().length()));
	}


	/**
	 * デフォルト画像判定
	 * @param bitmap
	 * @return
	 */
	public static boolean isDefaultBitmap(final Bitmap bitmap) {
		// Returns false while nothing is cached, that is before getDefaultBitmap has run or after
		// clearCache.
		return cachedDefaultBitmap != null && cachedDefaultBitmap.equals(bitmap);
	}

}
