/*
 * Static helpers for dictionary screens: a file-existence check, null-tolerant bitmap recycling,
 * downscaled RGB_565 bitmap decoding, removal of external-character markers from headings, and
 * pulling hit strings out of a full-text search result. Both public decodeLiteBitmap overloads
 * feed the private one, which reads the image size first and then decodes with a sample size.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import jp.co.welrirel.android.xmdf.SearchAllListInfo;

/**
 * 辞書利用時に使う共通処理ユーティリティ
 */
public class DictUtil {

	/**
	 * Marker char; getTitleText drops it and the one char that follows it.
	 */
	public static final char GAIZI_CODE = (char) 0xFFFF;
	/**
	 * ファイルが存在するかを判定する。
	 * @param filePath ファイルパス。
	 */
	public static boolean isExistsFile(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	/**
	 * Bitmap をリサイクルする
	 * @param bitmap リサイクルするBitmap
	 */
	public static void releaseBitmap(Bitmap bitmap) {
		if(bitmap!=null) {
			bitmap.recycle();
		}
	}
	/**
	 * リソースファイルより画像を読み込むための処理
	 * @param res リソースファイル
	 * @param id R.からの指定
	 * @param minWidth もっとも小さくなる幅
	 * @param minHeight もっとも小さくなる高さ
	 * @return リサイズされたBitmap
	 */
	public static Bitmap decodeLiteBitmap(Resources res, int id, int minWidth,int minHeight){
		return decodeLiteBitmap(null, res, id, minWidth, minHeight);
	}
	/**
	 * 指定されたデータより画像を読み込むための処理
	 * @param data 画像データ
	 * @param minWidth もっとも小さくなる幅
	 * @param minHeight もっとも小さくなる高さ
	 * @return リサイズされたBitmap
	 */
	public static Bitmap decodeLiteBitmap(byte[] data, int minWidth,int minHeight){
		return decodeLiteBitmap(data, null, 0,minWidth,minHeight);
	}

	private static Bitmap decodeLiteBitmap(byte[] data, Resources res, int id,int minWidth, int minHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();

		// With neither bytes nor resources there is nothing to decode, so null is returned.
		if(data==null&&res==null) return null;

		// まずは対象に対して仮の読み込みを行う。
		opt.inJustDecodeBounds = true;
		if(data!=null){
			BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		}else {
			BitmapFactory.decodeResource(res, id, opt);
		}
		// Each division plus one keeps the scale at least 1; for example, 800x600 with minimum
		// 200x200 gives max(5, 4) = 5. A zero minimum throws ArithmeticException.
		int scale = Math.max(opt.outWidth/minWidth+1, opt.outHeight/minHeight+1);

		opt.inJustDecodeBounds = false;
		// 伸縮率は0でも1でもないと伸縮しない
		opt.inSampleSize = scale;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		// デコード処理
		if(data!=null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		}

		return BitmapFactory.decodeResource(res, id, opt);
	}
	/**
	 * 見出しから外字（外字コードとその次の1文字）を除去
	 * @param src 変換したい文字列
	 * @return 変換された文字列
	 */
	public static String getTitleText(String src) {

		StringBuilder builder = new StringBuilder();
		boolean gaizi = false;
		for (char c : src.toCharArray()) {
			if (gaizi) {
				gaizi = false;
				continue;
			}

			if (c == GAIZI_CODE) {
				gaizi = true;
				continue;
			}

			builder.append(c);
		}

		return builder.toString();
	}

	/**
	 * 引数の情報における結果文字列のみを配列として戻す。
	 * @param info SearchAllListInfo
	 * @return 結果文字列の配列
	 */
	public static String[] getResultString(SearchAllListInfo info) {
		String[] resultString = null;
		if(info==null) return null;

		int hitCount = info.getHitCount();
		// Zero hits give null, not an empty array, so callers must handle null in both cases.
		if(hitCount == 0) return null;
		resultString = new String[hitCount];

		for(int i=0; i<hitCount; i++){
			resultString[i] = info.getHitDataResultString(i);
		}
		return resultString;
	}
}
