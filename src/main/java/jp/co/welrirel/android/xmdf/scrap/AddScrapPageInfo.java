package jp.co.welrirel.android.xmdf.scrap;

import java.util.List;

import jp.co.welrirel.util.logger.AppLogger;

/**
 * AddScrapPageInfoクラス
 * コンテンツ追加の情報を保持するクラス。
 *
 */
public class AddScrapPageInfo {
    /**
     * ドキュメントコンテンツのパスを設定する.
     *
     */
    private String mContentsPath = null;
    /**
     * コンテンツの配置ディレクトリのパスを設定する.
     *
     */
    private String mScrapbookPath = null;
    /**
     * 追加するコンテンツのID情報を設定する.
     *
     */
    private String mContentsID = null;
    /**
     * セパレータ情報のループ回数.
     *
     */
    private int mDetailInfoListCount = 0;
    /**
     * セパレータ情報.
     *
     */
    private List<AddScrapPageDetailInfo> mDetailInfoList = null;
    /**
     * ファイルコピーを行っているかの設定.
     *
     */
    private boolean mIsFileCopy = false;
    /**
     * タイトルを設定する.
     *
     */
    private String mTitle = null;
    /**
     * コンテンツの存在期限を設定する.
     *
     */
    private String mExpireDate = null;
    /**
     * コンテンツの追加日を設定する.
     *
     */
    private String mAddDate = null;
    /**
     * 追加するコンテンツのMIMEタイプ.
     *
     */
    private String mMimeType = null;
    /**
     * 見開きの場合はtrue、単ページの場合はfalse
     *
     */
    private boolean mIsSpread = false;

    /**
     * 追加日を取得する.
     * @return addDate 追加日
     */
    public String getAddDate() {
        return mAddDate;
    }

    /**
     * セパレータ情報を取得する.
     * @return detailInfoList セパレータ情報
     */
    public List<AddScrapPageDetailInfo> getAddPageInfoList() {
    	// The debug log prints the list size, or the word null when no list is set. The
    	// conditional boxes the size to Integer so that null can be concatenated.
    	AppLogger.logDebug("[AddScrapPageInfo]mDetailInfoListのサイズ:" + (mDetailInfoList != null ? mDetailInfoList.size() : null));
        // Returns the list itself, not a copy.
        return mDetailInfoList;
    }

    /**
     * 指定のセパレータ情報を取得する.
     * @param id セパレータ情報リストIndex
     * @return セパレータ情報
     */
    public AddScrapPageDetailInfo getAddScrapPageDetailInfo(int id) {
        // Returns null when no list is set or id is outside 0 to size minus 1, so callers need no
        // bounds check of their own.
        if ( mDetailInfoList == null ) {
            return null;
        }
        if ( mDetailInfoList.size() > id && id >= 0 ) {
            return mDetailInfoList.get(id);
        }
        return null;
    }

    /**
     * 追加するコンテンツのID情報を取得する.
     * @return contentsID 追加するコンテンツのID情報
     */
    public String getContentsID() {
        return mContentsID;
    }

    /**
     * ドキュメントコンテンツのパスを取得する.
     * @return contentsPath ドキュメントコンテンツのパス
     */
    public String getContentsPath() {
        return mContentsPath;
    }

    /**
     * セパレータ情報のループ回数を取得する.
     * @return detailInfoListCount セパレータ情報の数
     */
    public int getDetailInfoListCount() {
        // Stored separately from the list, and not updated when the list is set or changed.
        return mDetailInfoListCount;
    }

    /**
     * コンテンツの存在期限を取得する.
     * @return expireDate コンテンツの存在期限
     */
    public String getExpireDate() {
        return mExpireDate;
    }

    /**
     * ファイルコピー設定を取得する.
     * @return isFileCopy ファイルコピー設定
     */
    public boolean getIsFileCopy() {
        return mIsFileCopy;
    }

    /**
     * 見開きかの設定を取得する.
     * @return isSpread 見開きかの設定
     */
    public boolean getIsSpread() {
        return mIsSpread;
    }

    /**
     * 追加するコンテンツのMIMEタイプを取得する.
     * @return mMimeType 追加するコンテンツのMIMEタイプ
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * コンテンツの配置ディレクトリのパスを取得する.
     * @return scrapbookPath コンテンツの配置ディレクトリのパス
     */
    public String getScrapbookPath() {
        return mScrapbookPath;
    }

    /**
     * タイトルを取得する.
     * @return title タイトル
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 追加日を設定する.
     * @param addDate 追加日
     */
    public void setAddDate(String addDate) {
        // Dates are kept as strings, with no parsing or format check.
        mAddDate = addDate;
    }

    /*
     * セパレータ情報を設定する.
     * @param detailInfoList セパレータ情報
     */
    public void setAddPageInfoList(List<AddScrapPageDetailInfo> detailInfoList) {
        // Replaces the list reference without changing mDetailInfoListCount. Set the count as well
        // when the list size changes.
        mDetailInfoList = detailInfoList;
    }

    /*
     * 追加するコンテンツのID情報を設定する.
     * @param contentsID 追加するコンテンツのID情報
     */
    public void setContentsID(String contentsID) {
        mContentsID = contentsID;
    }

    /**
     * ドキュメントコンテンツのパスを設定する.
     * @param contentsPath ドキュメントコンテンツのパス
     */
    public void setContentsPath(String contentsPath) {
        mContentsPath = contentsPath;
    }

    /**
     * セパレータ情報のループ回数を設定する.
     * @param detailInfoListCount セパレータ情報の数
     */
    public void setDetailInfoListCount(int detailInfoListCount) {
        mDetailInfoListCount = detailInfoListCount;
    }

    /**
     * コンテンツの存在期限を設定する.
     * @param expireDate コンテンツの存在期限
     */
    public void setExpireDate(String expireDate) {
        mExpireDate = expireDate;
    }

    /**
     * ファイルコピーを行っているかを設定する.
     * @param isFileCopy ファイルコピーを行っているか
     */
    public void setIsFileCopy(boolean isFileCopy) {
        mIsFileCopy = isFileCopy;
    }

    /**
     * 見開きかの設定を設定する.
     * @param isSpread 見開きかの設定
     */
    public void setIsSpread(boolean isSpread) {
        mIsSpread = isSpread;
    }

    /**
     * 追加するコンテンツのMIMEタイプを設定する.
     * @param mimeType 追加するコンテンツのMIMEタイプ
     */
    public void setMimeType(String mimeType) {
        // The MIME type is stored as given, with no check against known types here.
        mMimeType = mimeType;
    }

    /**
     * コンテンツの配置ディレクトリのパスを設定する.
     * @param scrapbookPath 配置ディレクトリのパス
     */
    public void setScrapbookPath(String scrapbookPath) {
        mScrapbookPath = scrapbookPath;
    }

    /**
     * タイトルを設定する.
     * @param title タイトル
     */
    public void setTitle(String title) {
        mTitle = title;
    }
}
