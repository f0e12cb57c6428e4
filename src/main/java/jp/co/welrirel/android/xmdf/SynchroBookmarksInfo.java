/*
 * Snapshots one bookmark list to keep and one to delete, together with a processed count and a
 * request id. The constructor builds a new BookmarkProperty from each entry into new lists, so
 * adding to or removing from the caller's lists later does not affect this object. The getters
 * return the internal lists themselves, so a caller who changes them changes this snapshot.
 */
package jp.co.welrirel.android.xmdf;

import com.alvelio.app.BookmarkProperty;

import java.util.ArrayList;

public class SynchroBookmarksInfo {
    private ArrayList<BookmarkProperty> mBookmarks = null;
    private ArrayList<BookmarkProperty> mDeleteBookmarks = null;
    private int mProcessedCount = 0;
    private int mRequestId = 0;

    public SynchroBookmarksInfo(
                    ArrayList<BookmarkProperty> bookmarks,
                    ArrayList<BookmarkProperty> delBookmarks,
                    int changeBookmarksCount,
                    int requestId) {

        //ここで領域を生成
        mBookmarks = new ArrayList<BookmarkProperty>();
        mDeleteBookmarks = new ArrayList<BookmarkProperty>();
        mProcessedCount = 0;
        mRequestId = 0;

        //クローン作る。
        if (bookmarks != null)
        {
            // A null argument leaves the matching list empty rather than null, so neither getter
            // returns null.
            for (BookmarkProperty bm :bookmarks)
            {
                mBookmarks.add(new BookmarkProperty(bm));
            }
        }
        if (delBookmarks != null)
        {
            for (BookmarkProperty bm :delBookmarks)
            {
                mDeleteBookmarks.add(new BookmarkProperty(bm));
            }

        }
        // These assignments replace the zeros set at the top of the constructor.
        mProcessedCount = changeBookmarksCount;
        mRequestId = requestId;
    }

    public ArrayList<BookmarkProperty> getBookmarks(){
        return mBookmarks;
    }

    public ArrayList<BookmarkProperty> getDeleteBookmarks(){
        return mDeleteBookmarks;
    }

    public int getProcessedCount() {
        return mProcessedCount;
    }

    public int getRequestId() {
        return mRequestId;
    }
}
