/*
 * Callbacks for a book id being opened, for a clear, and for a bookmark added or updated, each
 * bookmark given by its start and end page and offset.
 */
package app.viewer;

public interface BookmarkCallback {
    void onOpen(String bookId);

    void onClear();

    void onAddBookmark(String bookId, int startPage, int startOffset, int endPage, int endOffset, String text, int count);

    void onUpdateBookmark(String bookId, int startPage, int startOffset, int endPage, int endOffset, String text, int count, boolean bottomVisible, boolean isVertical);
}
