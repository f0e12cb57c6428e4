/*
 * Page operations on an open book: checks for pages before and after, and jumps by block, cell,
 * index, rate or bookmark, to either end, or through history. Every declared exception is
 * unchecked, so callers are not forced to catch any. Methods that take a position value also list
 * IllegalArgumentException.
 */
package jp.co.welrirel.android.xmdf;

/**
 * コンテンツページ操作インタフェース.
 */
public interface PageController {
    boolean hasBackwardPage() throws IllegalStateException, RuntimeException;

    boolean hasForwardPage() throws IllegalStateException, RuntimeException;

    /**
     * Unlike the other jumps, this one declares only RuntimeException.
     */
    void jumpByBlockNo(int blockNo) throws RuntimeException;

    void jumpByCell(int cell) throws IllegalStateException, IllegalArgumentException, RuntimeException;

    /**
     * onNowPage and isSolid are passed straight through to the implementation along with the flow
     * key and offset.
     */
    void jumpByIndex(int flowKey, int offset, boolean isSolid, boolean onNowPage)
            throws IllegalStateException, IllegalArgumentException, RuntimeException;

    void jumpByRate(int rate) throws IllegalStateException, IllegalArgumentException, RuntimeException;

    void jumpToBookMark(BookMark bookMark) throws IllegalStateException, IllegalArgumentException, RuntimeException;

    void jumpToEnd() throws IllegalStateException, RuntimeException;

    void jumpToTop() throws IllegalStateException, RuntimeException;

    void nextHistory() throws IllegalStateException, RuntimeException;

    void prevHistory() throws IllegalStateException, RuntimeException;
}
