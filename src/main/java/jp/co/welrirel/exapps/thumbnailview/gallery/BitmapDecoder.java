/*
 * Decodes byte arrays into bitmaps while letting another thread cancel a given thread's decodes.
 * decode records the calling thread's options for as long as BitmapFactory runs, and cancel marks
 * the thread and, when a decode is running, asks its options to stop. Both maps are weak on the
 * thread, so entries go away once a thread is garbage collected. All map access holds the instance
 * lock.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.WeakHashMap;

/**
 * スレッドごとに取り消しできる画像デコードを提供します。
 */
public class BitmapDecoder {
    /**
     * Threads are held weakly. A cancelled thread decodes nothing more; the loader makes a new
     * thread when it starts again.
     */
    private static BitmapDecoder instance = null;

    /** デコード中のスレッドとそのオプション */
    private final WeakHashMap<Thread, BitmapFactory.Options> decoding =
            new WeakHashMap<Thread, BitmapFactory.Options>();

    /** 取り消されたスレッド */
    private final WeakHashMap<Thread, Boolean> cancelled = new WeakHashMap<Thread, Boolean>();

    private BitmapDecoder() { }

    /**
     * Lazily creates the single instance; the method is synchronized so two threads cannot each
     * create one.
     */
    public static synchronized BitmapDecoder getInstance() {
        if (instance == null) {
            instance = new BitmapDecoder();
        }
        return instance;
    }

    /** バイト配列をデコードします。
     * @param data 画像のバイト配列
     * @param options BitmapFactory.Options
     * @return デコードしたBitmap。取り消されたスレッドではnull
     */
    public Bitmap decode(final byte[] data, final BitmapFactory.Options options) {
        final Thread thread = Thread.currentThread();
        // The check and the registration share one lock with cancel, so a cancel lands either
        // before the check (decode returns null) or after the registration (the running decode is
        // asked to stop).
        synchronized (this) {
            if (cancelled.containsKey(thread)) {
                return null;
            }
            decoding.put(thread, options);
        }
        try {
            // data must not be null, since its length is read here.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } finally {
            // Removed even when decoding throws, so a later cancel never touches options whose
            // decode has finished.
            synchronized (this) {
                decoding.remove(thread);
            }
        }
    }

    /** 指定スレッドのデコードを取り消します。
     * @param thread 対象スレッド
     */
    public synchronized void cancel(final Thread thread) {
        // Nothing in this class removes the mark, so every later decode on this thread returns
        // null.
        cancelled.put(thread, Boolean.TRUE);
        final BitmapFactory.Options options = decoding.get(thread);
        if (options != null) {
            // Stops a running decode on platforms below API 24; later ones ignore it.
            options.requestCancelDecode();
        }
    }
}
