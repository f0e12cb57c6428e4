/*
 * Stateless static helpers for the gallery. decodeSampledBitmap reads only the image bounds first,
 * asks roundSampleSize (which wraps computeInSampleSize) for a sampling factor, then decodes the
 * pixels at that factor through BitmapDecoder. shortenTitle and shortenName cut text to a budget
 * measured in textWidth units, where single-byte characters count 1 and others 2, while
 * ellipsizeTitle measures in pixels with a TextPaint instead.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import jp.co.welrirel.util.logger.AppLogger;

/**
 * 画像のデコードや文字列の短縮などの共通処理を管理するためのクラス
 */
public class GalleryUtil {
    private static final String logTag = "Util";

    /**
     * 短縮時の長さ
     */
    private static final int compactShortLength = 6;
    /**
     * 長縮時の長さ
     */
    private static final int compactLongLength = 14;
    /**
     * 短縮時の長さ
     */
    private static final int wideShortLength = 8;
    /**
     * 長縮時の長さ
     */
    private static final int wideLongLength = 18;
    /**
     * 末尾の三点リーダー文字
     */
    private static final char ellipsisChar = '…';
    /**
     * 末尾の三点リーダー
     */
    private static final String ellipsis = String.valueOf(ellipsisChar);

    private GalleryUtil() { }

    /** アサーション処理
     * @param cond 条件式
     */
    public static void checkTrue(final boolean cond) {
        // This throws even when Java assertions are disabled, because it is a plain throw rather
        // than an assert statement.
        if (!cond) { throw new AssertionError(); }
    }

    /** 画像の読み込み間隔を算出します。
     * @param options BitmapFactory.Options
     * @param minSideLength 最小の辺の長さ
     * @param maxNumOfPixels サムネイル画像の最大ピクセル数
     * @return 画像の読み込み間隔
     */
    private static int computeInSampleSize(final BitmapFactory.Options options,
                                           final int minSideLength,
                                           final int maxNumOfPixels)
    {
        int initialSize;

        final double w = options.outWidth;
        final double h = options.outHeight;

        // A pixel limit of -1 means none; otherwise the factor is the square root of how many
        // times the image exceeds the limit, rounded up.
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }

        int roundedSize;
        // With no minimum side, 128 only feeds the comparison below; otherwise this is the largest
        // whole factor that keeps both sides at least minSideLength.
        if (minSideLength == -1) {
            roundedSize = 128;
        } else {
            roundedSize = (int) Math.min(
                    Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        }

        // The larger result wins: for 2000x1500 with minSideLength 200 and maxNumOfPixels 90000,
        // initialSize is ceil(sqrt(33.3)) = 6 and roundedSize is min(10, 7) = 7, so 7 is returned.
        if (roundedSize < initialSize || maxNumOfPixels == -1 && minSideLength == -1) {
            return initialSize;
        }

        // With only the pixel limit set, the 128 is never returned; with only minSideLength set,
        // an image smaller than it gives roundedSize 0, below initialSize 1, so 1 is returned.
        return minSideLength == -1 ? initialSize : roundedSize;
    }

    /** 画像の読み込み間隔を算出します。
     * @param options BitmapFactory.Options
     * @param minSideLength 最小の辺の長さ
     * @param maxNumOfPixels サムネイル画像の最大ピクセル数
     * @return 画像の読み込み間隔
     */
    public static int roundSampleSize(final BitmapFactory.Options options,
                                      final int minSideLength,
                                      final int maxNumOfPixels)
    {
        final int samplePower = computeInSampleSize(options, minSideLength, maxNumOfPixels);
        // Factors up to 8 are rounded up to a power of two, so 7 becomes 8 and 3 becomes 4.
        if (samplePower <= 8) {
            int results = 1;
            while (results < samplePower) { results <<= 1; } // 2のべき乗に切り上げる
            return results;
        }
        // Above 8 the factor is rounded up to a multiple of 8 instead: 24 stays 24 and 25 becomes
        // 32.
        return (samplePower + 7) / 8 * 8;
    }

    /** 文字列を指定幅で切り取ります。
     * @param text 入力文字列
     * @param width 指定幅
     * @return 指定された幅に収まる文字列
     */
    private static String truncateToWidth(final String text, final int width) {
        if(textWidth(text) <= width) {
            return text;
        }

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            // Two units are held back for the ellipsis, which counts as 2; for "abcdefghij" and
            // width 8 the loop keeps six letters and returns "abcdef…", exactly 8 units.
            if(textWidth(sb.toString()) + textWidth(String.valueOf(ch)) > width - 2) {
                break;
            }
            sb.append(ch);
        }
        sb.append(ellipsis);
        return sb.toString();
    }

    /** 文字列を指定幅で切り取ります。
     * @param isPort Port
     * @param wideFile 縦書き
     * @param title 入力タイトル
     * @param firstItemIndexOffset 読み込み開始位置
     * @param availableWidth 表示幅
     * @param charLimit 字数制限
     * @return 指定幅に収まる文字列
     */
    public static String ellipsizeTitle(final boolean isPort, final boolean wideFile, final String title,
                                        final int firstItemIndexOffset, final int availableWidth, final String charLimit) {
        // Only isPort, title and availableWidth affect the result; the text size is 20 in portrait
        // and 30 otherwise.
        final TextPaint paint = createTextPaint(isPort ? 20 : 30);

        // With preserveLength set to true, TextUtils.ellipsize keeps the result at the title's
        // length and pads the hidden part with zero-width characters instead of dropping it.
        CharSequence ellipsized = TextUtils.ellipsize(
                title, paint, availableWidth, TextUtils.TruncateAt.END, true, null);

        return String.valueOf(ellipsized);
    }

    /** 文字数上限に応じて文字列を短縮します。
     * @param orig 文字列
     * @return 短縮されたタイトル
     */
    protected static String shortenTitle(final String orig, final boolean isWide) {
        if (orig == null) return "";
        // The wide variant gets the smaller budget, 8 units against 18, and a null title becomes
        // an empty string.
        if (isWide) {
            return truncateToWidth(orig, wideShortLength);
        } else {
            return truncateToWidth(orig, wideLongLength);
        }
    }

    /** 文字数上限に応じて名前を短縮します。
     * @param orig 文字列
     * @return 短縮された名前
     */
    protected static String shortenName(final String orig, final boolean compact) {
        if (orig == null) return "";
        // A compact name is cut to 6 units, any other to 14.
        if (compact) {
            return truncateToWidth(orig, compactShortLength);
        } else {
            return truncateToWidth(orig, compactLongLength);
        }
    }

    /**
     * 文字の大きさを取得する。
     *
     * @param c 文字
     * @return 文字の幅
     */
    private static int charWidth(final char c) {
        // The byte count uses the platform default charset, UTF-8 on Android, so ASCII counts 1
        // and any other character, such as kana or the ellipsis, counts 2.
        if(String.valueOf(c).getBytes().length == 1) {
            return 1;
        }
        return 2; // 1バイト文字は1文字分、それ以外は2文字分。
    }

    /**
     * 文字列の幅を取得する。
     *
     * @param text 取得対象の文字列
     * @return 文字列の幅
     */
    private static int textWidth(final String text) {
        int width = 0;
        for(int index = 0; index < text.length(); index++) {
            width += charWidth(text.charAt(index));
        }
        return width;
    }

    /**
     * テキスト描画用のTextPaintを生成する。
     *
     * @param textSize テキストサイズ。
     * @return TextPaint
     */
    private static TextPaint createTextPaint(final int textSize) {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(0xFFFFFFFF);
        return paint;
    }

    /** サンプリングされたBitmapを取得します。
     *
     * @param imageSize 最小の辺の長さ
     * @param mediumThumb 最大ピクセル数
     * @param data 画像のバイト配列
     * @param options BitmapFactory.Options
     * @return デコードしたBitmap
     */
    public static Bitmap decodeSampledBitmap(final int imageSize, final int mediumThumb,
                                             final byte[] data,
                                             BitmapFactory.Options options)
    {
        if (data == null) { return null; }
        try {
            // A caller-supplied options object is reused, and its inSampleSize,
            // inJustDecodeBounds, inPreferredConfig and, before API 24, inDither are overwritten.
            if (options == null) { options = new BitmapFactory.Options(); }
            options.inSampleSize = 1;
            // The first pass only fills outWidth and outHeight, and a -1 left in either is treated
            // as a failed read.
            options.inJustDecodeBounds = true;
            BitmapDecoder.getInstance().decode(data, options);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // API 24未満ではキャンセル状態も確認する。
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
            } else {
                if (options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
            }

            // imageSize acts as minSideLength and mediumThumb as maxNumOfPixels in the sampling
            // computation.
            options.inSampleSize =
                    roundSampleSize(options, imageSize, mediumThumb);
            options.inJustDecodeBounds = false;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                options.inDither = false;
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapDecoder.getInstance().decode(data, options);
        } catch (OutOfMemoryError e) {
            AppLogger.error(logTag, "Got oom exception ", e);
        }
        return null;
    }
}
