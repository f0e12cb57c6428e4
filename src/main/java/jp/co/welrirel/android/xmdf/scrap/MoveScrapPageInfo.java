package jp.co.welrirel.android.xmdf.scrap;

import java.util.List;

/**
 *　ページ移動 詳細情報クラス
 */
public class MoveScrapPageInfo {
	private String mContentsPath = null; // コンテンツパス
	private String mContentsID = null; // コンテンツID
	/**
	 * Kept apart from the list and never compared with its size, so update both together when
	 * either changes.
	 */
	private int mDetailInfoListCount = 0; // リスト数
	private List<MoveScrapPageDetailInfo> mDetailInfoList = null; // 各ページの詳細リスト
	private boolean mIsFileCopy = false; // 移動情報
									// true:ファイルコピーする場合、false:しない場合

	public MoveScrapPageInfo() {
	}

	/**
	 * All arguments are stored as passed. The list is held by reference, so later changes the
	 * caller makes to it show through here.
	 */
	public MoveScrapPageInfo(String contentsPath, String contentsID,
			int detailInfoListCount, List<MoveScrapPageDetailInfo> detailInfoList, boolean isFileCopy) {
		mContentsPath = contentsPath;
		mContentsID = contentsID;
		mDetailInfoListCount = detailInfoListCount;
		mDetailInfoList = detailInfoList;
		mIsFileCopy = isFileCopy;
	}

	/**
	 * コンテンツIDを取得(コピーの場合コピー先)
	 * @return　コンテンツID
	 */
	public String getContentsID() {
		return mContentsID;
	}

	/**
	 * コンテンツパスを取得（コピーの場合コピー先）
	 * @return　コンテンツパス
	 */
	public String getContentsPath() {
		return mContentsPath;
	}
	
	/**
	 * ページ詳細リスト数を取得（コピーの場合コピー先）
	 * @return ページ詳細リスト数
	 */
	public int getDetailInfoListCount(){
		return mDetailInfoListCount;
	}

	/**
	 * ファイルのコピーをするか否か
	 * @return　true：する　false:しない
	 */
	public boolean getIsFileCopy(){
		return mIsFileCopy;
	}

	/**
	 * 各ページの詳細リストを取得
	 * @return 各ページの詳細リスト
	 */
	public List<MoveScrapPageDetailInfo> getMoveScrapPageDetailInfo() {
		return mDetailInfoList;
	}

	/**
	 * コンテンツIDをセット（コピーの場合コピー先）
	 * @param contentsID　コンテンツID
	 */
	public void setContentsID(String contentsID) {
		mContentsID = contentsID;
	}

	/**
	 * コンテンツパスをせっと（コピーの場合コピー先）
	 * @param contentsPath コンテンツパス
	 */
	public void setContentsPath(String contentsPath) {
		mContentsPath = contentsPath;
	}

	/**
	 * ページ詳細リスト数をセット（コピーの場合コピー先）
	 * @param listCount ページ詳細リスト数
	 */
	public void setDetailInfoListCount(int listCount){
		mDetailInfoListCount = listCount;
	}

	/**
	 * ページ移動情報をセット（コピーの場合コピー先）
	 * @param isFileCopy　ファイルのコピーをするか否か
	 */
	public void setIsFileCopy(boolean isFileCopy){
		mIsFileCopy = isFileCopy;
	}

	/**
	 * 各ページの詳細リストをせっと（コピーの場合コピー先）
	 * @param moveScrapPageDetailInfo 各ページの詳細リスト
	 */
	public void setMoveScrapPageDetailInfo(
			List<MoveScrapPageDetailInfo> moveScrapPageDetailInfo) {
		mDetailInfoList = moveScrapPageDetailInfo;
	}

	/**
	 * ページ詳細情報取得（コピーの場合コピー先）
	 * @param arrayIndex 移動元ページ情報の配列インデックス
	 * @return　ページ詳細情報
	 */
	public MoveScrapPageDetailInfo getMoveScrapPageDetailInfo(int arrayIndex) {
		// A null list yields null instead of throwing.
		if (null == mDetailInfoList)
			return null;

		// Out-of-range indices also yield null. With three entries only 0, 1 and 2 return an
		// element, while -1 or 3 return null.
		if( mDetailInfoList.size() > arrayIndex && arrayIndex >= 0 ){
			return mDetailInfoList.get(arrayIndex);
		}else{
			return null;
		}
	}
}
