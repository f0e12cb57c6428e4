/*
 * Describes a page-deletion request: a content path, a content ID, and a list of
 * DeleteScrapPageDetailInfo entries with a separate loop count. The no-argument constructor leaves
 * every field null or 0 for the setters to fill, and the four-argument constructor sets all of
 * them at once. Nothing here derives the count from the list's size, and the indexed getter
 * returns null rather than throwing for an unset list or a bad index.
 */
package jp.co.welrirel.android.xmdf.scrap;

import java.util.List;

/**
 * DeleteScrapPageInfoクラス
 *
 *
 */
public class DeleteScrapPageInfo {
    /**
     * ドキュメントコンテンツのパスを設定する.
     *
     */
    private String mContentsPath;
    /**
     * コンテンツのID情報を設定する.
     *
     */
    private String mContentsID;
    /**
     * セパレータ情報のループ回数を設定する.
     *
     */
    private int mDetailInfoListCount;
    /**
     * セパレータ情報ループを設定する.
     *
     */
    private List<DeleteScrapPageDetailInfo> mDetailInfoList;

    /**
     * コンストラクタ.
     */
    public DeleteScrapPageInfo() {
        // Explicit defaults: getDetailInfoList returns null and the count is 0 until they are set.
        mContentsPath = null;
        mContentsID = null;
        mDetailInfoListCount = 0;
        mDetailInfoList = null;
    }

    /**
     * コンテンツIDを取得する.
     * @return コンテンツID
     */
    public String getContentsID() {
        return mContentsID;
    }

    /**
     * ドキュメントコンテンツのパスを取得する.
     * @return ドキュメントコンテンツのパス
     */
    public String getContentsPath() {
        return mContentsPath;
    }

    /**
     * 削除するページ詳細情報を取得する.
     * @param id 0〜
     * @return 削除するページ詳細情報
     */
    public DeleteScrapPageDetailInfo getDeleteScrapPageDetailInfo(int id) {
        // Checked before size() is called, which would otherwise throw on a null list.
        if ( mDetailInfoList == null ) {
            return null;
        }
        // For example, with 2 entries, ids 0 and 1 return an entry, while 2 or -1 return null.
        if ( mDetailInfoList.size() > id && id >= 0 ) {
            return mDetailInfoList.get(id);
        }
        return null;
    }

    /**
     * 削除するページ詳細情報のリストを取得する.
     * @return 削除するページ詳細情報のリスト
     */
    public List<DeleteScrapPageDetailInfo> getDetailInfoList() {
        // Returns the stored reference, or null, without copying it.
        return mDetailInfoList;
    }

    /**
     * 削除するページ詳細情報のループ回数を取得する.
     * @return 削除するページ詳細情報のループ回数
     */
    public int getDetailInfoListCount() {
        return mDetailInfoListCount;
    }

    /**
     * コンテンツIDを設定する.
     * @param contentsID コンテンツID
     */
    public void setContentsID(String contentsID) {
        mContentsID = contentsID;
    }

    /**
     * ドキュメントコンテンツのパスを設定する.
     * @param contentsPath ファイルパス
     */
    public void setContentsPath(String contentsPath) {
        mContentsPath = contentsPath;
    }

    /**
     * 削除するページ詳細情報のリストを設定する.
     * @param list 削除するページ詳細情報のリスト
     */
    public void setDetailInfoList(List<DeleteScrapPageDetailInfo> list) {
        // Only the list changes; the loop count keeps its value and must be set separately.
        mDetailInfoList = list;
    }

    /**
     * 削除するページ詳細情報のループ回数を設定する.
     * @param detailInfoListCount 削除するページ詳細情報のループ回数
     */
    public void setDetailInfoListCount(int detailInfoListCount) {
        mDetailInfoListCount = detailInfoListCount;
    }

    /**
     * コンストラクタ.
     * @param contentsPath ドキュメントコンテンツのパス
     * @param contentsID コンテンツのID情報
     * @param detailInfoListCount セパレータ情報のループ回数
     * @param detailInfoList セパレータ情報ループ
     */
    public DeleteScrapPageInfo(String contentsPath, String contentsID, int detailInfoListCount, List<DeleteScrapPageDetailInfo> detailInfoList) {
        // Each argument is stored as given, with no null or count check.
        mContentsPath = contentsPath;
        mContentsID = contentsID;
        mDetailInfoListCount = detailInfoListCount;
        mDetailInfoList = detailInfoList;
    }
}
