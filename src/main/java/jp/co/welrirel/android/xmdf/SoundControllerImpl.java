/*
 * Implements SoundController by keeping the native heap pointer value passed to its constructor.
 */
package jp.co.welrirel.android.xmdf;

/**
 * サウンド操作クラス.
 */
public class SoundControllerImpl implements SoundController {
    /** ヒープポインタ. */
    private long heapPtr;

    public SoundControllerImpl(long objptr) {
        heapPtr = objptr;
    }
}
