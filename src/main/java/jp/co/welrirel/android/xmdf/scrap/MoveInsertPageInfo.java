/*
 * Carries one thumbnail display-order index that sorting_ScrapBookPage hands to native code as the
 * position where moved pages are inserted.
 */
package jp.co.welrirel.android.xmdf.scrap;

/**
 * ページ挿入用クラス
 * ページ管理データに挿入する場所をセット
 */
public class MoveInsertPageInfo {
	private int mThumbnailDspOrder = 0;

	/**
	 * No range check is made, so any int, negative included, is stored as given.
	 */
	public MoveInsertPageInfo(int thumbnailIndex) {
		mThumbnailDspOrder = thumbnailIndex;
	}

	/**
	 * ページ管理データを挿入するサムネイルの表示順を取得
	 * @return サムネイルの表示順
	 */
	public int getThumbnailDspOrder() {
		return mThumbnailDspOrder;
	}

	/**
	 * ページ管理データを挿入するサムネイルの表示順をセット
	 * @param idx サムネイルの表示順
	 */
	public void setThumbnailDspOrder(int idx) {
		mThumbnailDspOrder = idx;
	}
}
