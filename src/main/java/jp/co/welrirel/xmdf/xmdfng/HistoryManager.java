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

    /** The newest position, or null when the history is empty. */
    public synchronized BookmarkData getLatest() {
        if (history.isEmpty()) {
            return null;
        }
        return history.get(history.size() - 1);
    }

    public synchronized void clear() {
        history.clear();
    }
}
