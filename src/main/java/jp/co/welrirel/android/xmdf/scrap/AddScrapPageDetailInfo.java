/*
 * Holds one page range being added to a scrapbook: its start and end page, a progress rate and a
 * block count. It also keeps two separate lists of AddPageFileDetailInfo, one for thumbnail files
 * and one for XMDF body (mig) files. Each list has its own count field, set through its own
 * setter, and nothing here ties a count to its list's size. The indexed getters return null
 * instead of throwing when a list is unset or an index is out of range.
 */
package jp.co.welrirel.android.xmdf.scrap;

import java.util.List;

/**
 * AddScrapPageDetailInfoクラス
 *
 *
 */
public class AddScrapPageDetailInfo {
    /**
     * コンテンツの開始位置.
     *
     */
    private ScrapbookPageInfo mStartPageInfo = null;
    /**
     * コンテンツの終了位置.
     *
     */
    private ScrapbookPageInfo mEndPageInfo = null;
    /**
     * コンテンツ追加の進捗率.
     *
     */
    private int mCurrentRate = 0;
    /**
     * ブロック数.
     *
     */
    private int mBlockCnt = 0;
    /**
     * サムネイルのファイル詳細の数.
     * サムネイルのファイルデータの数
     *
     */
    private int mThumbnailDetailInfoListCount = 0;
    /**
     * サムネイルのファイル詳細.
     * サムネイルのファイルデータのリスト
     *
     */
    private List<AddPageFileDetailInfo> mThumbnailDetailInfoList = null;
    /**
     * XMDF本文(mig形式)のファイル詳細の数.
     * XMDF本文のファイルデータの数。
     *
     */
    private int mXmdfDetailInfoListCount = 0;
    /**
     * XMDF本文(mig形式)のファイル詳細.
     * XMDF本文のファイルデータのリスト。
     *
     */
    private List<AddPageFileDetailInfo> mXmdfDetailInfoList = null;

    /**
     * コンストラクタ.
     */
    public AddScrapPageDetailInfo () {}

    /**
     * ブロック数を取得する.
     * @return blockCnt
     */
    public int getBlockCnt() {
        // Plain stored value; stays 0 until setBlockCnt is called.
        return mBlockCnt;
    }

    /**
     * 進捗率を取得する.
     * @return currentRate 進捗率
     */
    public int getCurrentRate() {
        // Returned exactly as stored; setCurrentRate does no clamping, so the range depends on the
        // caller.
        return mCurrentRate;
    }

    /**
     * コンテンツの終了位置を取得する.
     * @return endPageInfo コンテンツの終了位置
     */
    public ScrapbookPageInfo getEndPageInfo() {
        return mEndPageInfo;
    }

    /**
     * コンテンツの開始位置を取得する.
     * @return startPageInfo コンテンツの開始位置
     */
    public ScrapbookPageInfo getStartPageInfo() {
        return mStartPageInfo;
    }

    /**
     * サムネイルのファイル詳細を取得する.
     * @return thumbnailDetailInfoList サムネイルのファイル詳細
     */
    public List<AddPageFileDetailInfo> getThumbnailDetailInfoList() {
        // Returns the same list reference given to the setter, or null if none was set, so changes
        // made through it are seen by this object.
        return mThumbnailDetailInfoList;
    }

    /**
     * サムネイルのファイル詳細の数を取得する.
     * @return thumbnailDetailInfoListCount サムネイルのファイル詳細の数
     */
    public int getThumbnailDetailInfoListCount() {
        // Independent of the list: it stays 0 after a list is set, unless
        // setThumbnailDetailInfoListCount is also called.
        return mThumbnailDetailInfoListCount;
    }

    /**
     * XMDF本文(mig形式)のファイル詳細を取得する.
     * @return xmdfDetailInfoList XMDF本文(mig形式)のファイル詳細
     */
    public List<AddPageFileDetailInfo> getXmdfDetailInfoList() {
        return mXmdfDetailInfoList;
    }

    /**
     * XMDF本文(mig形式)のファイル詳細の数を取得する.
     * @return xmdfDetailInfoListCount XMDF本文(mig形式)のファイル詳細の数
     */
    public int getXmdfDetailInfoListCount() {
        return mXmdfDetailInfoListCount;
    }

    /**
     * ブロック数を設定する.
     * @param cnt ブロック数
     */
    public void setBlockCnt(int cnt) {
        mBlockCnt = cnt;
    }

    /**
     * 進捗率を設定する.
     * @param rate 進捗率
     */
    public void setCurrentRate(int rate) {
        // No range check is applied to the rate here.
        mCurrentRate = rate;
    }

    /**
     * コンテンツの終了位置を設定する.
     * @param pageInfo ScrapbookPageInfo
     */
    public void setEndPageInfo(ScrapbookPageInfo pageInfo) {
        mEndPageInfo = pageInfo;
    }

    /**
     * コンテンツの開始位置を設定する.
     * @param pageInfo ScrapbookPageInfo
     */
    public void setStartPageInfo(ScrapbookPageInfo pageInfo) {
        mStartPageInfo = pageInfo;
    }

    /**
     * サムネイルのファイル詳細を設定する.
     * @param thumbnailDetailInfoList サムネイルのファイル詳細
     */
    public void setThumbnailDetailInfoList(List<AddPageFileDetailInfo> thumbnailDetailInfoList) {
        // Stores the reference only; the thumbnail count is not updated.
        mThumbnailDetailInfoList = thumbnailDetailInfoList;
    }

    /**
     * サムネイルのファイル詳細の数を設定する.
     * @param thumbnailDetailInfoListCount サムネイルのファイル詳細の数
     */
    public void setThumbnailDetailInfoListCount(int thumbnailDetailInfoListCount) {
        mThumbnailDetailInfoListCount = thumbnailDetailInfoListCount;
    }

    /**
     * XMDF本文(mig形式)のファイル詳細を設定する.
     * @param xmdfDetailInfoList XMDF本文(mig形式)のファイル詳細
     */
    public void setXmdfDetailInfoList(List<AddPageFileDetailInfo> xmdfDetailInfoList) {
        // Stores the reference only; the XMDF count keeps its previous value.
        mXmdfDetailInfoList = xmdfDetailInfoList;
    }

    /**
     * XMDF本文(mig形式)のファイル詳細の数を設定する.
     * @param xmdfDetailInfoListCount XMDF本文(mig形式)のファイル詳細の数
     */
    public void setXmdfDetailInfoListCount(int xmdfDetailInfoListCount) {
        mXmdfDetailInfoListCount = xmdfDetailInfoListCount;
    }

    /**
     * 指定のサムネイルのファイル詳細情報を取得する.
     * @param id サムネイルのファイル詳細情報リストIndex
     * @return サムネイルのファイル詳細情報
     */
    public AddPageFileDetailInfo getThumbnailDetailInfoList(int id) {
        // The null check must come first, because size() below would throw on a null list.
        if ( mThumbnailDetailInfoList == null ) {
            return null;
        }
        // Both bounds are checked, so a negative or too-large id gives null. For example, with 3
        // elements ids 0 to 2 return an entry, while 3 or -1 return null.
        if ( mThumbnailDetailInfoList.size() > id && id >= 0 ) {
            return mThumbnailDetailInfoList.get(id);
        }
        return null;
    }
    /**
     * 指定のXMDF本文のファイル詳細情報を取得する.
     * @param id XMDF本文のファイル詳細情報リストIndex
     * @return XMDF本文のファイル詳細情報
     */
    public AddPageFileDetailInfo getXmdfDetailInfoList(int id) {
        // Same lookup rule as the thumbnail version, applied to the XMDF body list.
        if ( mXmdfDetailInfoList == null ) {
            return null;
        }
        // With an empty list no id passes, because size() is 0 and never greater than id when id
        // >= 0.
        if ( mXmdfDetailInfoList.size() > id && id >= 0 ) {
            return mXmdfDetailInfoList.get(id);
        }
        return null;
    }
}
