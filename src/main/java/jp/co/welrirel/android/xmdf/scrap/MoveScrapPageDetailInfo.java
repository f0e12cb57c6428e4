package jp.co.welrirel.android.xmdf.scrap;

/**
 * ページ移動/並び替え詳細情報クラス
 */
public class MoveScrapPageDetailInfo {
	private boolean mIsGroup = false;
	private ScrapbookPageInfo mPageInfo = null;

	/**
	 * Leaves the page info null and the group flag false until the setters fill them.
	 */
	public MoveScrapPageDetailInfo() {
	}

	/**
	 * Both values are stored as passed; a null page info is accepted.
	 */
	public MoveScrapPageDetailInfo(ScrapbookPageInfo pageInfo, boolean isGroup) {
		mPageInfo = pageInfo;
		mIsGroup = isGroup;
	}

	/**
	 * グループ配下のページか否்通知
	 * @return　true:グループ配下のページ　false:その他
	 */
	public boolean getIsGroup() {
		return mIsGroup;
	}

	/**
	 * スクラップブックページのページ移動情報を取得
	 * @return ScrapbookPageInfo
	 */
	public ScrapbookPageInfo getScrapbookPageInfo() {
		return mPageInfo;
	}

	/**
	 * グループ配下のページか否か否்通知
	 * @param isGroup　true:グループ配下のページ　false:その他
	 */
	public void setIsGroup(boolean isGroup) {
		mIsGroup = isGroup;
	}

	/**
	 * スクラップブックページのページ移動情報をセット
	 * @param pageInfo スクラップブックページのページ移動情報
	 */
	public void setScrapbookPageInfo(ScrapbookPageInfo pageInfo) {
		mPageInfo = pageInfo;
	}
}
