/*
 * Carries the parameters of a scrapbook copy: the full path of the source content file, the
 * destination directory, the destination content ID, and a bookmark list for the destination
 * content. Values are stored and returned as given, with no validation.
 */
package jp.co.welrirel.android.xmdf.scrap;

import com.alvelio.app.BookmarkProperty;

import java.util.ArrayList;

/**
 * CopyScrapbookInfoクラス
 * スクラップブックコピーの情報を保持するクラス。
 *
 */
public class CopyScrapbookInfo {
    /**
     * コピー元のコンテンツ（LVFファイル）のフルパスを設定する.
     *
     */
    private String mSrcContentFilePath = null;
    /**
     * コピー先のディレクトリパスのフルパスを設定する.
     *
     */
    private String mDestDirectory = null;
    /**
     * コピー先のコンテンツのIDを設定する.
     *
     */
    private String mDestContentId = null;
    /**
     * コピー先コンテンツのブックマークリスト.
     */
    private ArrayList<BookmarkProperty> mDestBookmarkList;

    /**
     * コンストラクタ.
     * @param srcContentFilePath コピー元のコンテンツファイルパス
     * @param destDirectory コピー先ディレクトリのフルパス
     * @param destContentId コピー先のコンテンツID
     */
    public CopyScrapbookInfo(String srcContentFilePath, String destDirectory, String destContentId) {
        // Created here so that a new object returns an empty, non-null list from
        // getDestBookmarkList, which callers can add bookmarks to directly.
        mDestBookmarkList = new ArrayList<BookmarkProperty>();
        mSrcContentFilePath = srcContentFilePath;
        mDestDirectory = destDirectory;
        mDestContentId = destContentId;
    }

    /**
     * コピー先のブックマークリストを取得する.
     * @return コピー先のブックマークリスト
     */
    public ArrayList<BookmarkProperty> getDestBookmarkList () {
        // Returns the held list itself, so bookmarks added through the result change this object's
        // list.
        return mDestBookmarkList;
    }

    /**
     * コピー先のcontentIdを取得する.
     * @return コピー先のcontentId
     */
    public String getDestContentId() {
        return mDestContentId;
    }

    /**
     * コピー先のディレクトリパスのフルパスを取得する.
     * @return コピー先のディレクトリパスのフルパス
     */
    public String getDestDirectory() {
        return mDestDirectory;
    }

    /**
     * コピー元のコンテンツ（LVFファイル）のフルパスを取得する.
     * @return コピー元のコンテンツ（LVFファイル）のフルパス
     */
    public String getSrcContentFilePath() {
        return mSrcContentFilePath;
    }

    /**
     * コピー先のブックマークリストを設定する.
     * @param list コピー先のブックマークリスト
     */
    public void setDestBookmarkList (ArrayList<BookmarkProperty> list) {
        // Replaces the whole list; passing null makes getDestBookmarkList return null from then
        // on.
        mDestBookmarkList = list;
    }

    /**
     * コピー先のcontentIdを設定する.
     * @param destContentId コピー先のcontentId
     */
    public void setDestContentId(String destContentId) {
        // Only the stored ID changes; the bookmark list is left as it was.
        mDestContentId = destContentId;
    }

    /**
     * コピー先のディレクトリパスのフルパスを設定する.
     * @param destDirectory コピー先のディレクトリパスのフルパス
     */
    public void setDestDirectory(String destDirectory) {
        mDestDirectory = destDirectory;
    }

    /**
     * コピー元のコンテンツ（LVFファイル）のフルパスを設定する.
     * @param srcContentFilePath コピー元のコンテンツファイルパス
     */
    public void setSrcContentFilePath(String srcContentFilePath) {
        mSrcContentFilePath = srcContentFilePath;
    }
}
