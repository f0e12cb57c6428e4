/*
 * Single shared instance that supplies typefaces and metrics for drawing. init records the font
 * directory path, and getFontTypeface2 then loads a font file by name from there, falls back to
 * the default typeface, and caches the result per name. The metric methods return values computed
 * from the size alone. fontLockStart and fontLockEnd bracket font use with a reentrant lock, and
 * calls must be paired on the same thread.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.welrirel.bsfw.serversync.StoragePaths;

/**
 * 描画に使用するフォントの情報を管理するクラス.
 */
public class XmdfFontInfo {
    private static final XmdfFontInfo sInstance = new XmdfFontInfo();

    /** ラテン文字の上限（Latin Extended-B まで） */
    private static final char LATIN_MAX = 0x024F;
    /** ベースラインの比率 */
    private static final float BASE_LINE_RATE = 0.88f;

    private final ReentrantLock mLock = new ReentrantLock();
    private final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();
    private static String sFontDir = null;

    private XmdfFontInfo() {
    }

    /**
     * インスタンスを取得する
     * @return XmdfFontInfo
     */
    public static XmdfFontInfo getInstace() {
        return sInstance;
    }

    /**
     * 初期化する
     * @param context コンテキスト
     */
    public static void init(Context context) {
        sFontDir = StoragePaths.getFontDirPath();
    }

    /**
     * ラテン文字であるかを判定する
     * @param c 文字
     * @param surrogate サロゲート文字
     * @return ラテン文字の場合 true
     */
    public static boolean is_Latin(char c, char surrogate) {
        // Example: c = 0x00E9 returns true and c = 0x3042 returns false. The surrogate argument is
        // not consulted.
        return c <= LATIN_MAX;
    }

    /**
     * フォントの参照を開始する
     */
    public void fontLockStart(String fontName, int fontSize) {
        // The lock is reentrant, so each start on a thread needs a matching end. The font name and
        // size are not used here.
        mLock.lock();
    }

    /**
     * フォントの参照を終了する
     */
    public void fontLockEnd() {
        // An end call from a thread that does not hold the lock is ignored, but a thread that
        // started twice must end twice to release it.
        if (mLock.isHeldByCurrentThread()) {
            mLock.unlock();
        }
    }

    /**
     * フォント名に対応する書体を取得する（本文用、ラテン文字用）
     */
    public Typeface[] getTypeface(String fontName) {
        // Both array slots hold the same Typeface object.
        Typeface typeface = getFontTypeface2(fontName);
        return new Typeface[] { typeface, typeface };
    }

    /**
     * フォント名に対応する書体を取得する。フォントディレクトリにファイルがあればそれを使用する
     */
    public Typeface getFontTypeface2(String fontName) {
        if (fontName == null) {
            return Typeface.DEFAULT;
        }
        // The cache map is read and written here without taking mLock.
        Typeface typeface = mTypefaces.get(fontName);
        if (typeface == null) {
            // Before init, sFontDir is null, so every name falls back to Typeface.DEFAULT.
            File file = (sFontDir == null) ? null : new File(sFontDir, fontName);
            if (file != null && file.isFile()) {
                typeface = Typeface.createFromFile(file);
            } else {
                typeface = Typeface.DEFAULT;
            }
            // Fallbacks are cached too, so a file added after a name's first lookup is not picked
            // up for that name.
            mTypefaces.put(fontName, typeface);
        }
        return typeface;
    }

    /**
     * 補正後のフォントサイズを取得する
     */
    public int getReviseSize(String fontName, int fontSize) {
        return fontSize;
    }

    /**
     * ベースライン位置を取得する
     */
    public float getBaseLine(String fontName, int fontSize) {
        // Example: size 20 gives a baseline of 17.6.
        return fontSize * BASE_LINE_RATE;
    }

    /**
     * プロポーショナルフォントであるかを取得する
     */
    public boolean getFontPitchFlag(String fontName) {
        return false;
    }

    /**
     * 使用可能なフォント名を取得する
     */
    public String getUsableFontName(String fontName) {
        return fontName;
    }

    /**
     * 文字位置の補正テーブルを持つかを取得する
     */
    public boolean hasShiftTable(String fontName) {
        return false;
    }

    /**
     * 文字位置の補正値を取得する
     */
    public int[] getShiftValue(String fontName, int fontSize, char c) {
        // Returns a new two-element array of zeros on every call.
        return new int[2];
    }
}
