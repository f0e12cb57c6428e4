/*
 * Keeps the native pointer passed to its constructor; ComicController declares no methods.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 漫画操作クラス.
 */
public class ComicControllerImpl implements ComicController {
    /** ヒープポインタ. */
    private long heapPtr;

    public ComicControllerImpl(long objptr) {
        heapPtr = objptr;
    }
}
