package jp.co.welrirel.android.xmdf.scrap;

/**
 * CheckScrapbookInfoクラス
 * スクラップブックのチェック結果を格納する情報を持つクラス。
 *
 */
public class CheckScrapbookInfo {
    /**
     * スクラップブックが存在しない.
     * getCheckResult()の戻り値
     *
     */
    public static final int RESULT_BOOK_NONE = 0x0000;
    /**
     * スクラップブックが存在する.
     * getCheckResult()の戻り値
     *
     */
    public static final int RESULT_BOOK_EXIST = 0x0001;
    /**
     * LVFファイルである.
     * getCheckResult()の戻り値
     *
     */
    public static final int RESULT_IS_LVFFILE = 0x0002;
    /**
     * 空ではない.
     * getCheckResult()の戻り値
     *
     */
    public static final int RESULT_NOT_ENPTY = 0x0004;
    /**
     * スクラップブックパスを設定する.
     *
     */
    private String mScrapbookPath;
    /**
     * チェック結果.
     *
     */
    private int mCheckResult;
    /**
     * 巻数を設定する.
     *
     */
    private long mVolumeNum;

    /**
     * コンストラクタ.
     */
    public CheckScrapbookInfo() {
        mScrapbookPath = null;
        // A new result is RESULT_BOOK_NONE (0) until setCheckResult stores another value. The
        // result constants 0x1, 0x2 and 0x4 each occupy a separate bit.
        mCheckResult = RESULT_BOOK_NONE;
        mVolumeNum = 0;
    }

    /**
     * チェック結果を取得する.
     * @return チェック結果
     */
    public int getCheckResult() {
        return mCheckResult;
    }

    /**
     * スクラップブックパスを取得する.
     * @return スクラップブックパス
     */
    public String getScrapbookPath() {
        return mScrapbookPath;
    }

    /**
     * 巻数を取得する.
     * @return 巻数
     */
    public long getVolumeNum() {
        return mVolumeNum;
    }

    /**
     * チェック結果をセットする.
     * @param res チェック結果
     */
    public void setCheckResult(int res) {
        // Any int is accepted, with no check against the RESULT_ constants.
        mCheckResult = res;
    }

    /**
     * スクラップブックパスをセットする.
     * @param path スクラップブックパス
     */
    public void setScrapbookPath(String path) {
        mScrapbookPath = path;
    }

    /**
     * 巻数をセットする.
     * @param num 巻数
     */
    public void setVolumeNum(long num) {
        mVolumeNum = num;
    }

    /**
     * コンストラクタ.
     * @param path スクラップブックパス
     */
    public CheckScrapbookInfo(String path) {
        // Same starting state as the no-argument constructor, but with the path set as given.
        mCheckResult = RESULT_BOOK_NONE;
        mVolumeNum = 0;
        mScrapbookPath = path;
    }
}
