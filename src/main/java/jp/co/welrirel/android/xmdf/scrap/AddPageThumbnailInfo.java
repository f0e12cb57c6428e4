package jp.co.welrirel.android.xmdf.scrap;

import java.util.List;

/**
 * AddPageThumbnailInfoクラス
 * コンテンツ追加の情報を保持するクラス（サムネイル用追加情報）。
 *
 */
public class AddPageThumbnailInfo {
    /**
     * 追加するコンテンツの配置ディレクトリのパスを設定する.
     *
     */
    private String mContentsPath = null;
    /**
     * 追加するコンテンツのID情報を設定する.
     *
     */
    private String mContentsID = null;
    /**
     * ファイル詳細情報の数.
     * コンテンツ追加するファイルデータの数
     *
     */
    private int mDetailInfoListCount = 0;
    /**
     * ファイル詳細情報.
     * コンテンツ追加するファイルデータのリスト。
     *
     */
    private List<AddPageFileDetailInfo> mDetailInfoList = null;

    /**
     * 追加するコンテンツのID情報を取得する.
     * @return contentsID 追加するコンテンツのID情報
     */
    public String getContentsID() {
        return mContentsID;
    }

    /**
     * 追加するコンテンツの配置ディレクトリのパスを取得する.
     * @return contentsPath 追加するコンテンツの配置ディレクトリのパス
     */
    public String getContentsPath() {
        return mContentsPath;
    }

    /**
     * 指定のファイル詳細情報を取得する.
     * @param id ファイル詳細情報リストIndex
     * @return ファイル詳細情報
     */
    public AddPageFileDetailInfo getDetailInfo(int id) {
        // Returns null both when no list has been set and when id is outside 0 to size minus 1.
        // For a list of 3, ids 0, 1 and 2 give entries, while 3 or -1 give null.
        if ( mDetailInfoList == null ) {
            return null;
        }
        if ( mDetailInfoList.size() > id && id >= 0 ) {
            return mDetailInfoList.get(id);
        }
        return null;
    }

    /**
     * ファイル詳細情報を取得する.
     * @return detailInfoList ファイル詳細情報
     */
    public List<AddPageFileDetailInfo> getDetailInfoList() {
        // Returns the list itself, so callers that add or remove entries change this object's
        // list.
        return mDetailInfoList;
    }

    /**
     * ファイル詳細情報の数を取得する.
     * @return detailInfoListCount ファイル詳細情報の数
     */
    public int getDetailInfoListCount() {
        return mDetailInfoListCount;
    }

    /**
     * 追加するコンテンツのID情報を設定する.
     * @param contentsID 追加するコンテンツのID情報
     */
    public void setContentsID(String contentsID) {
        mContentsID = contentsID;
    }

    /**
     * 追加するコンテンツの配置ディレクトリのパスを設定する.
     * @param contentsPath 追加するコンテンツの配置ディレクトリのパス
     */
    public void setContentsPath(String contentsPath) {
        mContentsPath = contentsPath;
    }

    /**
     * ファイル詳細情報を設定する.
     * @param detailInfoList ファイル詳細情報
     */
    public void setDetailInfoList(List<AddPageFileDetailInfo> detailInfoList) {
        mDetailInfoList = detailInfoList;
    }

    /**
     * ファイル詳細情報の数を設定する.
     * @param detailInfoListCount ファイル詳細情報の数
     */
    public void setDetailInfoListCount(int detailInfoListCount) {
        // The count is kept apart from the list and is never compared with its size.
        mDetailInfoListCount = detailInfoListCount;
    }
}
