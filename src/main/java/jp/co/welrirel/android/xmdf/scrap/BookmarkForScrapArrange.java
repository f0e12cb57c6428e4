package jp.co.welrirel.android.xmdf.scrap;

import com.alvelio.app.BookmarkProperty;

import java.util.ArrayList;

/**
 * BookmarkForScrapArrangeクラス
 * ブックマーク情報の戻り値を格納したクラス。
 *
 */
public class BookmarkForScrapArrange {
    /**
     * 本文のID.
     */
    private String mContentId;
    /**
     * 現在のブックマークリスト.
     */
    private ArrayList<BookmarkProperty> mOldBookmarkList;
    /**
     * 現在のブックマークカウント.
     */
    private int mOldListCount;
    /**
     * 更新するブックマークリスト.
     */
    private ArrayList<BookmarkProperty> mNewBookmarkList;
    /**
     * 更新するブックマークカウント.
     */
    private int mNewListCount;
    /**
     * 削除するブックマーク.
     */
    private ArrayList<BookmarkProperty> mDeleteBookmarkList;
    /**
     * 削除するブックマークカウント.
     */
    private int mDeleteListCount;
    /**
     * 変更があればtrue.
     */
    private boolean mIsChange;

    /**
     * コンストラクタ.
     * @param id 本文のID
     */
    public BookmarkForScrapArrange (String id) {
        // With only an ID, all three lists start as null rather than empty and all counts start at
        // 0. Callers must check for null before iterating.
        mOldBookmarkList = null;
        mOldListCount = 0;
        mNewBookmarkList = null;
        mNewListCount = 0;
        mDeleteBookmarkList = null;
        mDeleteListCount = 0;
        mIsChange = false;
        // The ID is stored as given, including null.
        mContentId = id;
    }

    /**
     * コンストラクタ.
     *
     * @param id                    本文のID
     * @param oldBookmarkList       現在のブックマークリスト
     * @param oldListCount          現在のブックマークカウント
     * @param newBookmarkList       更新するブックマークリスト
     * @param newListCount          更新するブックマークカウント
     * @param deleteBookmarkList    削除するブックマーク
     * @param deleteListCount       削除するブックマークカウント
     * @param isChange              変更があればtrue
     */
    public BookmarkForScrapArrange (String id, ArrayList<BookmarkProperty> oldBookmarkList,
            int oldListCount, ArrayList<BookmarkProperty> newBookmarkList, int newListCount,
            ArrayList<BookmarkProperty> deleteBookmarkList, int deleteListCount, boolean isChange) {
        mContentId = id;
        // All three lists are kept by reference, so later changes by the caller show through the
        // getters.
        mOldBookmarkList = oldBookmarkList;
        // Each count is stored apart from its list and is not checked against that list's size.
        mOldListCount = oldListCount;
        mNewBookmarkList = newBookmarkList;
        mNewListCount = newListCount;
        mDeleteBookmarkList = deleteBookmarkList;
        mDeleteListCount = deleteListCount;
        // isChange is taken as given and is not computed from the lists.
        mIsChange = isChange;
    }

    /**
     * 本文のIDを取得する.
     * @return contentsId 本文のID
     */
    public String getContentsId() {
        return mContentId;
    }

    /**
     * 削除するブックマークを取得する.
     * @return 削除するブックマーク
     */
    public ArrayList<BookmarkProperty> getDeleteBookmarkList() {
        // May return null when the ID-only constructor was used and no list has been set since.
        return mDeleteBookmarkList;
    }

    /**
     * 削除するブックマークカウントを取得する.
     * @return 削除するブックマークカウント
     */
    public int getDeleteListCount() {
        return mDeleteListCount;
    }

    /**
     * 変更があればtrueを取得する.
     * @return 変更があればtrue
     */
    public boolean getIsChange() {
        return mIsChange;
    }

    /**
     * 更新するブックマークリストを取得する.
     * @return 更新するブックマークリスト
     */
    public ArrayList<BookmarkProperty> getNewBookmarkList() {
        return mNewBookmarkList;
    }

    /**
     * 更新するブックマークカウントを取得する.
     * @return 更新するブックマークカウント
     */
    public int getNewListCount() {
        return mNewListCount;
    }

    /**
     * 現在のブックマークリストを取得する.
     * @return 現在のブックマークリスト
     */
    public ArrayList<BookmarkProperty> getOldBookmarkList() {
        return mOldBookmarkList;
    }

    /**
     * 現在のブックマークカウントを取得する.
     * @return 現在のブックマークカウント
     */
    public int getOldListCount() {
        return mOldListCount;
    }

    /**
     * contentsIdを設定する.
     * @param id 本文のID
     */
    public void setContentsId(String id) {
        mContentId = id;
    }

    /**
     * 削除するブックマークを設定する.
     * @param list 削除するブックマーク
     */
    public void setDeleteBookmarkList(ArrayList<BookmarkProperty> list) {
        mDeleteBookmarkList = list;
    }

    /**
     * 削除するブックマークカウントを設定する.
     * @param listCount 削除するブックマークカウント
     */
    public void setDeleteListCount(int listCount) {
        mDeleteListCount = listCount;
    }

    /**
     * 変更があればtrueを設定する.
     * @param flag 変更があればtrue
     */
    public void setIsChange(boolean flag) {
        // Nothing here sets this flag automatically. The list and count setters leave it
        // unchanged.
        mIsChange = flag;
    }

    /**
     * 更新するブックマークリストを設定する.
     * @param list 更新するブックマークリスト
     */
    public void setNewBookmarkList(ArrayList<BookmarkProperty> list) {
        mNewBookmarkList = list;
    }

    /**
     * 更新するブックマークカウントを設定する.
     * @param listCount 更新するブックマークカウント
     */
    public void setNewListCount(int listCount) {
        mNewListCount = listCount;
    }

    /**
     * 現在のブックマークリストを設定する.
     * @param list 現在のブックマークリスト
     */
    public void setOldBookmarkList(ArrayList<BookmarkProperty> list) {
        mOldBookmarkList = list;
    }

    /**
     * 現在のブックマークカウントを設定する.
     * @param listCount 現在のブックマークカウント
     */
    public void setOldListCount(int listCount) {
        mOldListCount = listCount;
    }
}
