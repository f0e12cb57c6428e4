package jp.co.welrirel.android.xmdf.scrap;

/**
 * JudgeScrapBookContentクラス
 * スクラップブックのコンテンツなのかの情報を持つクラス。
 *
 */
public class JudgeScrapBookContent {
    /**
     * コンテンツパスを設定する.
     *
     */
    private String mContentsPath;
    /**
     * スクラップブックのコンテンツかを設定する.
     *
     * falseを設定時；スクラップブック内のコンテンツではない
     *
     */
    private boolean mIsScrapBook;

    /**
     * コンストラクタ.
     */
    public JudgeScrapBookContent() {
        mContentsPath = null;
        // A new object reports not being scrapbook content until setIsScrapBook(true) is called.
        mIsScrapBook = false;
    }

    /**
     * コンテンツパスを取得する.
     * @return コンテンツパス
     */
    public String getContentsPath() {
        return mContentsPath;
    }

    /**
     * スクラップブックのコンテンツかを取得する.
     * @return スクラップブックのコンテンツか
     */
    public boolean getIsScrapBook() {
        return mIsScrapBook;
    }

    /**
     * コンテンツパスをセットする.
     * @param path コンテンツパス
     */
    public void setContentsPath(String path) {
        mContentsPath = path;
    }

    /**
     * スクラップブックのコンテンツかをセットする.
     * @param isScrapBook スクラップブックのコンテンツか
     */
    public void setIsScrapBook(boolean isScrapBook) {
        mIsScrapBook = isScrapBook;
    }

    /**
     * コンストラクタ.
     * @param path 入力ファイルパス
     */
    public JudgeScrapBookContent(String path) {
        mIsScrapBook = false;
        // Only the path is taken, and the flag still starts as false.
        mContentsPath = path;
    }
}
