/*
 * Keeps one process-wide stack of bookmark positions: add pushes onto the end and getLatest pops
 * from the end, so positions come back newest first. Every method locks the single instance.
 */
package jp.co.welrirel.xmdf.xmdfng;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

/**
 * Jump history of the viewer: the positions to return to, newest last.
 */
public class HistoryManager {

    private static final HistoryManager instance = new HistoryManager();

    private final ArrayList<BookmarkData> history = new ArrayList<BookmarkData>();

    public static HistoryManager getInstance() {
        return instance;
    }

    /** Keeps the position left by a jump, to return to with the back key. */
    public synchronized void add(BookmarkData position) {
        history.add(position);
    }

    /** The newest position, taken off the history (the back key returns to it), or null when the history is empty. */
    public synchronized BookmarkData getLatest() {
        if (history.isEmpty()) {
            return null;
        }
        // Removing the last index pops in LIFO order: after add(A) and add(B), successive calls
        // return B, then A, then null.
        return history.remove(history.size() - 1);
    }

    public synchronized void clear() {
        history.clear();
    }
}
