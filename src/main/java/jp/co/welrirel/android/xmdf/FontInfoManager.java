/*
 * Works out the reader's character size from the screen, keeps it within limits, and steps it up
 * or down. The base size comes from the horizontal dpi and the screen-size class. The minimum, the
 * maximum, the flow-title size and the telop rate are all derived from it and kept in static
 * fields that are filled on first use and reused for the rest of the process. Instance methods
 * read the current size from the FontInfo held by XmdfUIBase and check it against those limits,
 * which needs a surface context. Accepted values are written back through a fresh FontInfo;
 * mFontSize mirrors the value that ViewerDatabase stores. Up to three preset sizes, built lazily
 * in mFontSizeArray, drive the index-based stepping.
 */
package jp.co.welrirel.android.xmdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.app.FontInfoDef;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;

/**
 * フォントサイズ設定クラス。
 */
public class FontInfoManager {

    /** 表示フォントインデックス変化率 0 */
    public static final int FONT_INDEX0_RATE = 100;
    /** 表示フォントインデックス変化率 1 */
    public static final int FONT_INDEX1_RATE = 130;
    /** 表示フォントインデックス変化率 2 */
    public static final int FONT_INDEX2_RATE = 200;
    /** 表示フォントインデックス変化率 配列*/
    private static final int[] mFontIndexRate = {
       FONT_INDEX0_RATE,
       FONT_INDEX1_RATE,
       FONT_INDEX2_RATE,
    };

    /** フォントサイズ初期値 */
    public static final int CHARSIZE_DEFAULT = 20;

    /** フォントサイズ増減の刻み幅 */
    public static final int FONT_SIZE_SCALE = 2;

    /** 表示フォント最小インデックス */
    public static final int FONT_INDEX_MIN = 0;
    /** 表示フォント最大インデックス */
    public static final int FONT_INDEX_MAX = 2;

    /** フォントサイズIndexの指定が無い（標準）状態 */
    public static final int NO_FONT_SIZE = 0;

    /** 表示テロップ基本レート（ % ） */
    private static final int BASE_TEROP_RATE = 100;

    /** テロップレート指定無し  */
    public static final int NO_TELOP_RATE = 0;

    /** フォントサイズ 表示倍率 デフォルト値 */
    public static final int TELOPRATE_DEFAULT = 100;

    /** 基準フォントサイズ時のビューの高さ。基準フォントサイズに比例して拡大･縮小される */
    public static final int TEXT_VIEW_HEIGHT = 60;

    /** テキストのフォントサイズ */
    public static final int TEXT_FONT_SIZE = 32;

    /** 1インチあたりのミリ数 */
    public static final float INCHI_TO_MILLI = 25.4f;

    /** Large向け基準文字サイズ(2.92mm) */
    public static final float BASE_FONT_MILLI_LENGTH_LARGE = (float)2.92;
    /** XLarge向け基準文字サイズ(3.48mm) */
    public static final float BASE_FONT_MILLI_LENGTH_XLARGE = (float)3.48;
    /** Small,Normal向け基準文字サイズ(2.36mm) */
    public static final float BASE_FONT_MILLI_LENGTH = (float)2.36;

    /**
     * Cached base size in pixels; it stays 0 (NO_FONT_SIZE) until getDefaultBaseFontSize computes
     * it. Nothing in this class resets it, so the Context used on the first call decides the value
     * for the whole process.
     */
    private static int _BaseFontSize = 0;
    /**
     * Cached upper limit, 0 until getDefaultFontSizeMax fills it; capped at 127.
     */
    private static int _FontSizeMax = 0;
    /**
     * Cached lower limit, 0 until getDefaultFontSizeMin fills it; it is round(base × 0.8).
     */
    private static int _FontSizeMin = 0;
    /**
     * Cached flow-title size, 0 until getDefaultFontSizeMin's sibling getDefaultFlowTitleFontSize
     * fills it with round(base × 0.8).
     */
    private static int _DispFlowTitleFontSize = 0;

    /** テロップ表示時の表示文字サイズ倍率指定  % */
    private static int _TelopRate = 0;

    /** テロップレート算出の基準dpi */
    private static final float BASE_TEROP_RATE_DPI = 248.81633F;

    /**
     * Supplies the surface context, the displayed FontInfo and the book view status; every
     * instance method depends on it.
     */
    private XmdfUIBase mXmdfUiBase = null;

    /** フォントサイズリスト */
    private ArrayList<Integer> mFontSizeArray;

    /** フォントサイズ */
    private int mFontSize = 0;

    /**
     * インスタンスを生成します。
     * @param xmdfUIBase XmdfUIBase
     */
    public FontInfoManager(XmdfUIBase xmdfUIBase) {
        // Starts empty, so the first makeFontSizeArray call always builds the preset list.
        mFontSizeArray = new ArrayList<Integer>();
        mXmdfUiBase = xmdfUIBase;
    }

    /**
     * FontInfoに文字サイズを設定
     * @param font_info サイズを設定するフォント情報
     * @param index 文字サイズ
     * @return 設定が成功したらtrue
     */
    public boolean setCharSizeIndex(FontInfo font_info, int index) {
        // Without a surface context the range check is not attempted and false is returned.
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {
            FenroLorLogger.warn("context == null");
            return false;
        }
        // The index is a size value in the same units as the limits; for example, base 30 gives an
        // accepted range of 24 to 120.
        if (index < getDefaultFontSizeMin(context) || index > getDefaultFontSizeMax(context)) {
            return false; // 範囲外
        }

        // The value is narrowed to a byte, and the 127 cap on the maximum keeps every accepted
        // value inside byte range.
        font_info.setCharSizeIndex((byte)index);
        return true;
    }

    /**
     * データベースのフォントサイズをFontInfoに設定
     * @param font_info サイズを設定するフォント情報
     * @return 設定が成功したらtrue
     */
    public boolean setCharSizeIndexFromDB(FontInfo font_info) {
        // mFontSize takes the stored value before validation, so it holds the database value even
        // when setCharSizeIndex rejects it.
        mFontSize = getFontSizeFromDB();
        return setCharSizeIndex(font_info, mFontSize);
    }


    /**
     * 現在、フォントアップ可能かどうかを通知
     * @return フォントアップが可能ならTrue
     */
    public boolean isIncFontIndex() {
        // The presets must exist before the last element is read; the list is strictly ascending,
        // so the last entry is the largest.
        makeFontSizeArray();
        int size = getFontSize();
        // Going up is possible only while the current size is below the largest preset, even if it
        // is still below the hard maximum.
        if (size < mFontSizeArray.get(mFontSizeArray.size() - 1)) {
            return true;
        }
        return false;
    }

    /**
     * 設定されたフォントサイズを取得
     * @return フォントに設定されたサイズ情報
     */
    public int getFontSize() {
        // Reads the FontInfo currently held by XmdfUIBase, not mFontSize, so it reflects what was
        // last handed to the core.
        return getFontInfo().getCharSizeIndex();
    }

    /**
     * 現在のフォントデータを取得
     * @return フォントデータ
     */
    public FontInfo getFontInfo() {
        return mXmdfUiBase.getFontInfo();
    }

    /**
     * 指定フォントサイズをコアに設定します。
     * @param fontsize フォントサイズ
     */
    public void setFontSizeToCore(int fontsize) {
        // Uses a newly constructed FontInfo, so no other settings of the current FontInfo are
        // copied into what the core receives.
        setFontSizeToCore(new FontInfo(), fontsize);
    }

    /**
     * フォントの設定
     * <pre>
     * 実際にコアのフォントを設定します。
     * </pre>
     * @param fontInfo		FontInfo
     * @param fontSizeIndex 実際に設定したいサイズindex
     */
    public void setFontSizeToCore(FontInfo fontInfo, int fontSizeIndex) {
        // Narrowed to a byte in the same way as setCharSizeIndex; callers are expected to have
        // checked the range.
        fontInfo.setCharSizeIndex((byte)fontSizeIndex);
        setFontInfo(fontInfo);
    }

    /**
     * FontInfoを設定します。
     * @param fontInfo FontInfo
     */
    public void setFontInfo(FontInfo fontInfo) {
        // Every size change ends here, replacing the FontInfo held by XmdfUIBase.
        mXmdfUiBase.setFontInfo(fontInfo);
    }

    /**
     * フォントデータベースからフォントサイズを取得
     * @return フォントに設定するサイズ情報
     */
    public int getFontSizeFromDB() {
        // Also caches the value in mFontSize, so the no-argument setFontSizeToDB later writes the
        // same value back.
        mFontSize = ViewerDatabase.getInstance().getFontSize();
        return mFontSize;
    }

    /**
     * フォントデータベースにフォントサイズを設定
     * @param fontsize フォントサイズ
     */
    public void setFontSizeToDB(int fontsize) {
        // mFontSize is updated before the write, keeping the cache and the database in step.
        mFontSize = fontsize;
        ViewerDatabase.getInstance().setFontSize(mFontSize);
    }


    /**
     * フォントデータベースに現在保持している指定フォントサイズを登録
     */
    public void setFontSizeToDB() {
        // Persists whatever setFontSize, getFontSizeFromDB or setCharSizeIndexFromDB last put into
        // mFontSize.
        setFontSizeToDB(mFontSize);
    }


    /**
     * フォントの設定
     * <pre>
     * 実際にコアのフォントを設定します。
     * </pre>
     * @param charSizeIndex 設定したい文字サイズ
     * @return 設定が成功したか否か
     */
    public boolean setFontSize(int charSizeIndex) {
        // All size changes go through this check, so inc, dec and preset stepping share one range
        // rule.
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {
            FenroLorLogger.warn("context == null");
            return false;
        }

        // 文字サイズIndexの上限、下限チェック
        if (charSizeIndex < getDefaultFontSizeMin(context) ||
            charSizeIndex > getDefaultFontSizeMax(context)) {
            // 制御範囲外
            return false;
        }

        // 現状のFontCharSizeを更新
        mFontSize = charSizeIndex;

        // mFontSize is updated first, so a later setFontSizeToDB() persists the value just
        // applied.
        setFontSizeToCore(charSizeIndex);

        return true;
    }

    /**
     * 現在保持している指定フォントサイズを1段階ダウン設定
     */
    public boolean decFontSize() {
        // As in setFontSize, no change is attempted without a context.
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {
            FenroLorLogger.warn("context == null");
            return false;
        }

        boolean ret = false;
        int index = getFontSize();
        // At or below the minimum nothing changes and false is returned.
        if (index > getDefaultFontSizeMin(context)) {

            // The size drops by 2 and never goes below the minimum: with min 24, size 26 becomes
            // 24, and size 25 would give 23, which is raised to 24.
            int newFontSize = index - FONT_SIZE_SCALE;
            if (newFontSize <= getDefaultFontSizeMin(context)) {
                // 最小のフォントサイズに設定
                ret = setFontSize(getDefaultFontSizeMin(context));
            } else {
                // 1段階フォントサイズを小さくします。
                ret = setFontSize(newFontSize);
            }
        }
        return ret;
    }
    
    /**
     * インデックスに対応するフォントサイズの変化率を取得
     * @return 変化率（%）
     */
    public int getRate(int index) {
    	// Indexes past the table fall back to 100 %; a negative index is not checked and indexes
    	// the array directly.
    	if (index < mFontIndexRate.length) {
    		return mFontIndexRate[index];
    	}
    	return FONT_INDEX0_RATE;
    }

    /**
     * 直接index値を指定
     * @return 設定が成功したか否か
     */
    public boolean setFontIndex(int index) {

        // Only indexes 0 to 2 are accepted, matching the three rate entries.
        if (index < FONT_INDEX_MIN || index > FONT_INDEX_MAX) {
            // 範囲外
           return false;
        }

        // フォントサイズリストの作成
        makeFontSizeArray();

        int setIndex = index;
        // Clamping can merge presets. With base 100 the rates give 100, 130 and 200, which clamp
        // to 100, 127 and 127; the duplicate is dropped, so index 2 maps to the last entry, 127.
        if (index >= mFontSizeArray.size()) {
            // フォントインデックスを超えた場合、最大フォントサイズに設定
            setIndex = mFontSizeArray.size() - 1;
        }

        // The preset passes through the same range check as any other size.
        return setFontSize(mFontSizeArray.get(setIndex));
    }

    /**
     * 現在保持している指定フォントサイズを1段階アップ設定
     */
    public boolean incFontSize() {
        // As in setFontSize, no change is attempted without a context.
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {
            FenroLorLogger.warn("context == null");
            return false;
        }

        boolean ret = false;

        // 最大の文字サイズの場合はそれ以上増加させない
        int currentIndex = getFontSize();
        // A size already at the maximum, or below the minimum, is left unchanged and false is
        // returned.
        if (currentIndex < getDefaultFontSizeMin(context) ||
            currentIndex >= getDefaultFontSizeMax(context)) {

            // Error
            return ret;
        }

        // 1段階フォントサイズを大きくします。
        int newFontSize = currentIndex + FONT_SIZE_SCALE;
        // The size rises by 2 and never goes above the maximum: with max 120, size 119 would give
        // 121, which is lowered to 120.
        if (newFontSize >= getDefaultFontSizeMax(context)) {
            // 最大のフォントサイズに設定
            ret = setFontSize(getDefaultFontSizeMax(context));
        } else {
            // 1段階フォントサイズを大きくします。
            ret = setFontSize(newFontSize);
        }

        return ret;
    }


    /**
     * フォントアップ
     * @return フォントアップが成功したらtrue
     */
    public boolean incFontIndex() {

        // フォントアップ可能かを判定する。
        if (!isIncFontIndex()) {
            // isIncFontIndex has also built or refreshed mFontSizeArray, which the loop below
            // relies on.
            return false;
        }

        // The current size need not equal any preset; the loop finds the next larger one.
        int currentFontSize = getFontSize();

        // 現在より大きい最初のフォントサイズに設定
        for (int index = 0;index < mFontSizeArray.size(); index++) {
            // The list ascends, so the first larger entry is the next step up: with current 28 and
            // presets 30, 39, 60, the result is 39.
            if (currentFontSize < mFontSizeArray.get(index)) {
                setFontSize(mFontSizeArray.get(index));
                return true;
            }
        }

        return false;
    }


    /**
     * 現在、フォントダウン可能かどうかを通知
     * @return フォントダウンが可能ならTrue
     */
    public boolean isDecFontIndex() {
        // Builds the presets before reading the smallest one.
        makeFontSizeArray();
        int size = getFontSize();
        // Going down is possible only while the current size is above the smallest preset.
        if (size > mFontSizeArray.get(0)) {
            return true;
        }
        return false;
    }


    /**
     * フォントダウン
     * @return フォントダウンが成功したらtrue
     */
    public boolean decFontIndex() {

        if (!isDecFontIndex()) {
            return false;
        }

        int currentFontSize = getFontSize();

        // 現在より小さい最大のフォントサイズに設定
        for (int index = mFontSizeArray.size()-1;index >= 0; index--) {

            // Scanning from the top gives the largest preset below the current size: with current
            // 40 and presets 30, 39, 60, the result is 39.
            if (currentFontSize > mFontSizeArray.get(index)) {
                setFontSize(mFontSizeArray.get(index));
                return true;
            }
        }

        return false;
    }



    /**
     * 現在、フォントダウン可能かどうかを通知
     * @return フォントダウンが可能ならTrue
     */
    public boolean isDecFontSize() {
        // Mirrors the guard in decFontSize, so a true here means a dec call would change the size.
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {
            FenroLorLogger.warn("context == null");
            return false;
        }

        boolean ret = true;

        // フォントダウン可能かチェック
        // 現在のFontCharSizeを取得
        int currentIndex = getFontSize();

        int min = getDefaultFontSizeMin(context);
        // At the minimum, or below it, shrinking is reported as impossible.
        if (currentIndex <= min) {
            ret = false;
        }

        return ret;
    }

    /**
     * 現在、フォントアップ可能かどうかを通知
     * @return フォントアップが可能ならTrue
     */
    public boolean isIncFontSize() {
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {
            FenroLorLogger.warn("context == null");
            return false;
        }

        boolean ret = true;

        // フォントアップ可能かチェック
        // 現在のFontCharSizeを取得
        int currentIndex = getFontSize();

        int min = getDefaultFontSizeMin(context);
        int max = getDefaultFontSizeMax(context);

        // Uses the same conditions as incFontSize: a size at the maximum, or below the minimum,
        // cannot grow.
        if (currentIndex < min || currentIndex >= max) {
            ret = false;
        }

        return ret;
    }

    /**
     * 指定位置の文字サイズを取得
     * @param index 0～2の３種類FONT_INDEX0_RATE FONT_INDEX1_RATE FONT_INDEX2_RATE
     * @return 文字サイズ
     */
    public int getFontSizeFromIndex(int index) {
        // 誤差が出ないように浮動小数点にして処理を行う
        float ppiNormal = (float)getBaseFontSize();

        // 指定率を割り出して求めます
    	float ppiIndi = (float)((float)(ppiNormal * getRate(index)) / 100);

        // 最小値、最大値の範囲内に補正
        return getRevisedFontSizeByLimit(FontInfoDef.FloatToInt(ppiIndi));
    }

    /**
     * フォントサイズを最小値、最大値の範囲内に補正
     * @param fontSize フォントサイズ
     * @return 補正後のフォントサイズ
     */
    public int getRevisedFontSizeByLimit(int fontSize) {
        // Without a context the size is returned unclamped.
        Context context = mXmdfUiBase.getSurfaceContext();
        if (context == null) {
            FenroLorLogger.warn("context == null");
            return fontSize;
        }
        // The maximum is checked first; both limits come from the static caches, so a value of 0
        // can only be raised to the minimum.
        if (fontSize > getDefaultFontSizeMax(context)) {
            return getDefaultFontSizeMax(context);
        }
        if (fontSize < getDefaultFontSizeMin(context)) {
            return getDefaultFontSizeMin(context);
        }
        return fontSize;
    }

    /**
     * 基準フォントサイズに応じて値を換算します。
     * @return 換算後の値
     */
    public static float getSizeFromBaseFontSize(Context context, float pt) {
        // Scales a value meant for the default base of 20 to the device base; for example, pt 16
        // with base 25 gives 20.
        return ((float)(pt * getDefaultBaseFontSize(context))) / CHARSIZE_DEFAULT;
    }


    /**
     * 基準フォントサイズに合わせてTextViewの高さを設定します。
     * @param context Context
     * @param textView 高さを設定するTextView
     */
    public static void setTextViewSize(Context context, TextView textView) {

        // Uses the cached device base, not the size of any displayed FontInfo.
        int dispFontSize = getDefaultBaseFontSize(context);

        // 高さのみ変更し、横幅は変更しない
        float rate = dispFontSize / (float)CHARSIZE_DEFAULT;

        ViewGroup.LayoutParams param = textView.getLayoutParams();
        // Only the height is scaled, and it is truncated: base 25 gives rate 1.25 and a height of
        // 75 from the nominal 60.
        param.height = (int)(rate * TEXT_VIEW_HEIGHT);
        textView.setLayoutParams(param);
    }

    /**
     * フォントサイズを取得
     * @return フォントサイズ
     */
    public int getBaseFontSize()
    {
        // While a book is displayed, the base comes from its FontInfo; otherwise the device
        // default is used.
        int fontSize = 0;
        if (isFontInfo()) {
            // 画面表示中の場合
            fontSize = getFontInfo().getBaseFontSize();
        }
        else {
            // 画面表示中以外の場合
            Context context = mXmdfUiBase.getSurfaceContext();
            if (context == null) {
                FenroLorLogger.warn("context == null");
                // With no context the default of 20 is used in place of a computed base.
                return CHARSIZE_DEFAULT;
            }

            fontSize = getDefaultBaseFontSize(context);
        }

        return fontSize;
    }


    /**
     * Fontが取得できる表示状態か判定を行う
     * @return フォントが取得できる表示状態の場合、true
     */
    public boolean isFontInfo() {
        boolean result = false;
        // Only status values 1, 2, 6 and 14 count as a state in which FontInfo can be read; any
        // other value gives false.
        int bookViewStatus = mXmdfUiBase.getBookViewStatus();
        switch (bookViewStatus) {
        case 1:
        case 2:
        case 6:
        case 14:
            result = true;
            break;
        }
        return result;
    }

    /**
     * フォントサイズリストの作成
     * <pre>
     * 重複チェックを行い、フォントサイズを配列に登録する
     * </pre>
     */
    private void makeFontSizeArray() {
        makeFontSizeArray(mFontSizeArray);
    }

    /**
     * フォントサイズリストの作成
     * <pre>
     * 重複チェックを行い、フォントサイズを配列に登録する
     * </pre>
     * @param arrayList 設定するリスト
     */
    private void makeFontSizeArray(ArrayList<Integer> arrayList) {

        // The list is reused while its first entry equals the current base. The first entry is the
        // 100 % preset, so it matches unless clamping moved it; when it was clamped, the list is
        // rebuilt on every call. Integer is unboxed here, so values are compared, not references.
        if (arrayList.size() > 0 && arrayList.get(0) == getBaseFontSize()) {
            // FontSizeMAP作成済み
            return;
        }

        // FontSizeListの作成
        arrayList.clear();
        // One candidate per rate index, in ascending rate order, so the list comes out ascending.
        for (int index = FONT_INDEX_MIN; index <= FONT_INDEX_MAX; index++) {

            int charSizeIndex = getFontSizeFromIndex(index);
            // Duplicates produced by clamping are skipped, keeping the entries strictly
            // increasing.
            if (!arrayList.contains(charSizeIndex)) {
                arrayList.add(charSizeIndex);
            }
        }
    }

    /**
     * 基準フォントサイズを取得
     * @return 基準フォントサイズ
     */
    public static int getDefaultBaseFontSize(Context context) {

        // Computed only once; later calls return the cache whatever Context they pass.
        if (_BaseFontSize == NO_FONT_SIZE) {
            // The horizontal dpi is the one used for the physical-length conversion.
            final float hdpi = DeviceCompat.getXdpi(context);

            // Worked example: a normal-size screen at 320 dpi gives 2.36 × 320 / 25.4 ≈ 29.7,
            // rounded to 30 px.
            float milliLength;
            // Despite its name, this holds the screen-size class masked out of screenLayout, not
            // the orientation.
            int orientation = context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;

            // Small and normal screens share the 2.36 mm length; every other class, including
            // undefined, goes to default.
            switch (orientation) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                milliLength = BASE_FONT_MILLI_LENGTH;
                break;

            default:
                // Large and xlarge screens use the normal length when DeviceCompat.isAltQuirkModel() is
                // true.
                if (DeviceCompat.isAltQuirkModel()) {
                    // 対象機種では標準の基準文字サイズを使用
                    milliLength = BASE_FONT_MILLI_LENGTH;
                } else if (orientation == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    // Used for large screens unless DeviceCompat.isAltQuirkModel() is true.
                    milliLength = BASE_FONT_MILLI_LENGTH_LARGE;
                } else {
                    // Used for xlarge screens, and also for any size class not matched above, when
                    // the quirk check is false.
                    milliLength = BASE_FONT_MILLI_LENGTH_XLARGE;
                }
                break;
            }

            // milliLength 表示文字[mm] * (1/25.4)[in/mm] * dpi[dot/inch]
            _BaseFontSize = Math.round((milliLength * hdpi) / INCHI_TO_MILLI);
            FenroLorLogger.debug(">>> DefaultBaseFontSize:" + _BaseFontSize);
        }

        // The cache is never reset here; a later change of configuration does not recompute it.
        return _BaseFontSize;
    }

    /**
     * フローモード向け　タイトル表示サイズの基準値取得
     * @return フォントサイズ基準値
     */
    public static int getDefaultFlowTitleFontSize(Context context) {
        if (_DispFlowTitleFontSize == NO_FONT_SIZE) {
            // 基準フォントサイズの80%
            double rate = 0.80;
            // Rounded after the product is converted to float: base 30 gives 24.
            _DispFlowTitleFontSize = Math.round((float)(getDefaultBaseFontSize(context) * rate));
            FenroLorLogger.debug(">>> DefaultFlowTileFontSize:" + _DispFlowTitleFontSize);
        }

        return _DispFlowTitleFontSize;
    }

    /**
     * テロップ表示の文字サイズ倍率(%)を取得
     * @param dpi_rate 表示デバイスのdpi
     * @return テロップ表示の文字サイズ倍率
     */
    public static int getTelopRate(float dpi_rate) {

        // Computed once; dpi_rate from later calls is ignored.
        if (_TelopRate == NO_TELOP_RATE) {
            int telopRate;

            // On models for which DeviceCompat.isQuirkModel() is true, the rate stays at 100
            // whatever the dpi.
            if (DeviceCompat.isQuirkModel()) {
                // 対象機種では基本レートを使用
                telopRate = BASE_TEROP_RATE;
            } else {
                // 機種毎の dpi 差異を考慮： dpiからの変換式を取得
                telopRate = Math.round(BASE_TEROP_RATE * (dpi_rate / BASE_TEROP_RATE_DPI));
            }

            // A computed rate of 0, from a tiny dpi, would leave the cache unset, so the rate
            // would be recomputed on the next call.
            _TelopRate = telopRate;

            FenroLorLogger.debug(">>> TelopRate:" + _TelopRate);
        }

        return _TelopRate;
    }

    /**
     * フォントサイズの最大値を取得
     * @return フォントサイズ最大値
     */
    public static int getDefaultFontSizeMax(Context context) {
        // For example, base 30 gives 120, while base 40 gives 160 and is capped at 127.
        if (_FontSizeMax == NO_FONT_SIZE) {

            // 基準値 * 4.0 （標準文字の4倍まで）
            int max = getDefaultBaseFontSize(context) * 4;

            // フォントサイズ最大値の制限
            int limit = 127;
            // The cap keeps the maximum inside the byte that FontInfo stores.
            if (max > limit) {
                max = limit;
            }
            _FontSizeMax = max;
            FenroLorLogger.debug(">>> DefaultFontSizeMax:" + _FontSizeMax);
        }

        return _FontSizeMax;
    }

    /**
     * フォントサイズの最小値を取得
     * @return フォントサイズ最小値
     */
    public static int getDefaultFontSizeMin(Context context) {
        // For example, base 30 gives round(24.0) = 24, and base 23 gives round(18.4) = 18.
        if (_FontSizeMin == NO_FONT_SIZE) {
            // 基準値 * 0.8 （標準文字の4/5）
            _FontSizeMin = Math.round((float)(getDefaultBaseFontSize(context) * 0.8));
            FenroLorLogger.debug(">>> DefaultFontSizeMin:" + _FontSizeMin);
        }

        return _FontSizeMin;
    }

    /**
     * TextViewの表示領域の高さに収まるテキストサイズを設定します。
     * @param textView 適正なフォントサイズを設定したいTextView
     * @return 求めたテキストサイズ
     */
    public static float setTextSizeForFit(TextView textView) {
        float textSize = 0;
        // A null view returns 0 without touching anything.
        if (textView == null) {
            return textSize;
        }

        // ドキュメント表示領域のビューサイズを取得
        int contentsViewHeight =
                textView.getHeight() -
                textView.getPaddingTop() -
                textView.getPaddingBottom();

        // A view that has not been laid out, or whose padding fills it, yields 0 and is left
        // unchanged.
        if (contentsViewHeight <= 0) {
            return textSize;
        }

        // The usable pixel height is passed as the target, and the result is applied even if it is
        // larger than the current size.
        textSize = adjustTextSize(
                        textView, contentsViewHeight, true);

        return textSize;
    }

    /**
     * 指定の高さに収まるテキストサイズを求め、現在より小さい場合に設定します。
     * @param textView 適正なフォントサイズを設定したいTextView
     * @param charSizeIndex 収める高さ
     * @return 求めたテキストサイズ
     */
    public static float setTextSizeForAdjust(TextView textView, int charSizeIndex) {
        float textSize = 0;
        if (textView == null) {
            return textSize;
        }

        // charSizeIndex is treated as a target height in pixels, and the text is only ever shrunk.
        textSize = adjustTextSize(textView,
                                charSizeIndex,
                                false);

        return textSize;
    }

    /**
     * ＴｅｘｔＶｉｅｗにサイズ調整
     * @param textView 適正なフォントサイズを設定したいTextView
     * @param charSizeIndex 収める高さ
     * @param isLarge 現在のサイズより大きくても設定する場合true
     * @return 求めたテキストサイズ
     */
    public static float adjustTextSize(
                        TextView textView,
                        int charSizeIndex,
                        boolean isLarge) {
        float textSize = 0;
        // A separate Paint measures candidate sizes without disturbing the TextView's own paint.
        Paint paint = new Paint();
        // 対象のTextViewのフォントを取得
        Typeface font = textView.getTypeface();

        // Paintのフォントと対象のTextViewのフォントを合わせる
        if (paint.getTypeface() != font) {
            // Metrics must be taken with the view's typeface, or the fitted size would not match
            // what is drawn.
            paint.setTypeface(font);
        }

        // getTextSize returns pixels, the same unit that setTextSize uses below with
        // COMPLEX_UNIT_PX.
        float currentSize = textView.getTextSize();

        // 適正なフォントサイズを求める
        int i;
        // Tries sizes downward from the target height and stops at the first one whose glyph
        // height fits. If none fits, the loop ends with i at 0, and 0 is the result.
        for (i = charSizeIndex; i >= 1; i --) {

            paint.setTextSize(i);

            // フォントの寸法を取得
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            // 行間スペースを差し引いたフォントの実サイズを計算する
            float textHeight = (fontMetrics.descent - fontMetrics.ascent) -
                               fontMetrics.leading;

            // ascent is negative, so descent minus ascent is the full glyph height; leading is
            // then subtracted from it.
            if (textHeight <= charSizeIndex) {
                break;
            }
        }

        textSize = i;

        // 適正なフォントサイズをTextViewへ設定
        if (isLarge || (!isLarge && textSize < currentSize)) {
            // Applied as pixels, so the value set matches the pixel value that was measured.
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    textSize);
        }

        // The fitted size is returned even when it was not applied because it was not smaller.
        return textSize;
    }

}
