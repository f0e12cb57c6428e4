package jp.co.welrirel.android.xmdf.scrap;

/**
 * DeleteScrapPageDetailInfoクラス
 *
 *
 */
public class DeleteScrapPageDetailInfo {
    /**
     * 開始位置.
     *
     */
    private ScrapbookPageInfo mStartPageInfo;
    /**
     * 終了位置.
     *
     */
    private ScrapbookPageInfo mEndPageInfo;
    /**
     * 削除時の見開き単位の設定.
     *
     */
    private boolean mIsGroup;

    /**
     * コンストラクタ.
     */
    public DeleteScrapPageDetailInfo() {
        // Both positions start as null, and grouping starts off until it is set.
        mStartPageInfo = null;
        mEndPageInfo = null;
        mIsGroup = false;
    }

    /**
     * 終了位置を取得する.
     * @return 終了位置
     */
    public ScrapbookPageInfo getEndPageInfo() {
        return mEndPageInfo;
    }

    /**
     * 削除時の見開き単位の設定取得を行う.
     * @return 削除時の見開き単位の設定
     */
    public boolean getIsGroup() {
        return mIsGroup;
    }

    /**
     * 開始位置を取得する.
     * @return 開始位置
     */
    public ScrapbookPageInfo getStartPageInfo() {
        return mStartPageInfo;
    }

    /**
     * 終了位置を設定する.
     * @param pageInfo 終了位置
     */
    public void setEndPageInfo(ScrapbookPageInfo pageInfo) {
        mEndPageInfo = pageInfo;
    }

    /**
     * 削除時の見開き単位の設定を行う.
     * @param isGroup 削除時の見開き単位の設定
     */
    public void setIsGroup(boolean isGroup) {
        mIsGroup = isGroup;
    }

    /**
     * 開始位置を設定する.
     * @param pageInfo 開始位置
     */
    public void setStartPageInfo(ScrapbookPageInfo pageInfo) {
        mStartPageInfo = pageInfo;
    }

    /**
     * コンストラクタ.
     *
     *
     * @param startPageInfo 開始位置
     * @param endPageInfo 終了位置
     * @param isGroup 削除時の見開き単位の設定
     */
    public DeleteScrapPageDetailInfo(ScrapbookPageInfo startPageInfo, ScrapbookPageInfo endPageInfo, boolean isGroup) {
        mStartPageInfo = startPageInfo;
        mEndPageInfo = endPageInfo;
        // Start and end are stored as given. Their order is not checked here, and either may be
        // null.
        mIsGroup = isGroup;
    }
}
