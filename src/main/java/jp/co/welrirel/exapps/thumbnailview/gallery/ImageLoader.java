/*
 * Loads thumbnails on one background thread. enqueue appends to the requests list and wakes the
 * thread, which serves requests in FIFO order and passes each bitmap to its callback. When the
 * queue is empty it waits for work, or, if the cache asks for a pause, waits out the rest of one
 * second since the last load and then calls the cache's onIdle. cancel and takeIndices drop
 * pending requests; stop ends and joins the thread and clears the cache, and a later enqueue
 * starts a new thread.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageList;
import jp.co.welrirel.util.logger.AppLogger;

/** 違うスレッドから画像データを取得します。
 */
public class ImageLoader {
    private static final String logTag = "ImageLoader";
    // Thread related
    private boolean stopped;
    private Thread loaderThread;

    public interface LoadController {
        void onIdle();

        boolean canLoad(int pos, int totalCount);
    }

    public interface BitmapCallback {
        // Called on the loader thread.
        void onBitmapLoaded(final Bitmap bitmap);
    }

    private static class LoadRequest {
        ImageItem image;
        BitmapCallback callback;
        int position;

        LoadRequest(final ImageItem image,
                    final BitmapCallback callback,
                    final int position) {
            this.image = image;
            this.callback = callback;
            this.position = position;
        }
    }

    private class LoaderRunnable implements Runnable {
        private static final int nanosPerMillisecond = 1000000;
        private static final long nanosPerSecond = 1000000000L;

        /**
         * Time of the last finished load, from which the idle pause is measured; it starts at the
         * runnable's creation.
         */
        private long lastRunNanos = System.nanoTime();

        @Override
        public void run() {
            while (true) {
                LoadRequest request = null;
                synchronized (requests) {
                    // The stop flag is checked under the lock at the top of each pass, so no
                    // queued request is started after stop() has woken the thread.
                    if (stopped) { return; }
                    if (!requests.isEmpty()) {
                        request = requests.remove(0);
                    } else if (cache.needsDelay()) {
                        final long endNanos = System.nanoTime();
                        // The pause fills the rest of one second since the last load: if that was
                        // 300 ms ago the wait is (1e9 - 3e8) / 1e6 = 700 ms.
                        final long delay = (nanosPerSecond - (endNanos - lastRunNanos))
                                / nanosPerMillisecond;
                        if (delay > 0) {
                            try {
                                requests.wait(delay);
                            } catch (InterruptedException e) {
                                AppLogger.error(logTag, "ignore the exception", e);
                            }
                            // After the wait the loop starts over, so a request that arrived
                            // meanwhile is served before onIdle.
                            continue;
                        }
                    } else {
                        // requests.isEmpty() is true, stopped is false,
                        // and no pause is needed.
                        try {
                            requests.wait();
                        } catch (InterruptedException e) {
                            AppLogger.errorWithThrowable(logTag, e, "ignore the exception");
                        }
                        continue;
                    }
                }

                // request stays null only when a pause was due but the second had already passed,
                // and onIdle then runs outside the lock.
                if (request == null) {
                    cache.onIdle();
                    continue;
                }
                // The thumbnail is fetched after the lock is released, so enqueue and cancel are
                // not blocked while it loads.
                Bitmap bm = request.image.getThumbnail();
                if (request.callback != null) {
                    request.callback.onBitmapLoaded(bm);
                }
                lastRunNanos = System.nanoTime();
            }
        }
    }

    // NOTE: synchronize the access of this field before use.
    private final ArrayList<LoadRequest> requests = new ArrayList<LoadRequest>();
    private ImageCache cache = new ImageCache();

    public ImageLoader(final Handler handler) {
        startThread();
    }

    /**
     * Matches by reference and returns the first hit; callers must hold the requests lock, as
     * cancel does.
     */
    private int indexOf(final ImageItem image) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).image == image) {
                return i;
            }
        }
        return -1;
    }

    private void startThread() {
        if (loaderThread == null) {
            // stopped is reset here so a thread started after stop() runs its loop.
            stopped = false;
            loaderThread = new Thread(new LoaderRunnable());
            loaderThread.setName("image-loader");
            loaderThread.start();
        }
    }

    /** 指定画像の読み込み要求を取り消します。
     * @param image 画像アイテム
     * @return 取り消した場合はtrue
     */
    public boolean cancel(final ImageItem image) {
        synchronized (requests) {
            final int index = indexOf(image);
            // Only the first pending request for the image is removed; one the thread has already
            // taken is not affected.
            if (index < 0) { return false; } else {
                requests.remove(index);
                return true;
            }
        }
    }

    /** 待機中の要求の位置番号を取り出し、要求を消去します。
     * @return 画像の位置番号リスト
     */
    public int[] takeIndices() {
        synchronized (requests) {
            final int size = requests.size();
            // Positions come back in queue order, and the cleared requests are not loaded unless
            // enqueued again.
            final int[] indices = new int[size];
            for (int i = 0; i < size; i++) {
                indices[i] = requests.get(i).position;
            }
            requests.clear();
            return indices;
        }
    }

    /** 画像の読み込み要求を追加します。
     * @param image 画像アイテム
     * @param callback 読み込み完了時のコールバック
     * @param position 画像の位置番号
     */
    public void enqueue(final ImageItem image,
                        final BitmapCallback callback,
                        final int position) {
        // loaderThread is null again after a completed stop(), so enqueuing restarts the loader.
        if (loaderThread == null) { startThread(); }
        synchronized (requests) {
            requests.add(new LoadRequest(image, callback, position));
            requests.notifyAll();
        }
    }

    public void updateData(final ImageList dataSource, final LoadController controller) {
        cache.update(dataSource, controller);
        // The notify makes a waiting thread re-check the cache after the data source changes.
        synchronized (requests) { requests.notifyAll(); }
    }

    /** 画像の取得処理を中止し、キャッシュを消去します。
     */
    public void stop() {
        // The flag is set before the wake-up so the woken loop sees it and returns.
        stopped = true;
        synchronized (requests) { requests.notifyAll(); }
        // Cancel decode job first, because while decoding, loader thread is blocked.
        final Thread thread = loaderThread;
        if (thread != null) {
            try {
                BitmapDecoder.getInstance().cancel(thread);
                // If join is interrupted, loaderThread keeps its old value and the cache is still
                // cleared below.
                thread.join();
                loaderThread = null;
            } catch (InterruptedException e) {
                AppLogger.error(logTag, "ignore the exception", e);
            }
        }
        clearCache();
    }

    public void clearCache() {
        cache.clear();
    }
}
