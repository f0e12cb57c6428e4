/*
 * Preloads the items of an image list one at a time, from the first onward, while the loader has
 * no requests. update installs a list and a controller and resets the position to 0; the loader
 * checks needsDelay and calls onIdle between requests; clear ends the run and tells the controller
 * once. Each onIdle preloads a single item, so the work stays in small steps.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import java.io.IOException;

import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageList;
import jp.co.welrirel.util.logger.AppLogger;

/** 読み込み要求の無い間に、画像リストを先頭から順に先読みします。
 */
class ImageCache {
    /**
     * Used by the loader thread and by callers of ImageLoader, so every method is synchronized.
     * next is -1 when there is nothing left to preload.
     */
    private static final String logTag = "ImageCache";

    private ImageList dataSource = null;
    /**
     * Item count taken when update runs; items added to the list afterwards are not preloaded.
     */
    private int total = 0;
    private int next = -1;
    private ImageLoader.LoadController controller = null;

    /** 先読みする画像リストを設定し、先頭から始めます。
     * @param dataSource 画像リスト
     * @param controller 先読みの継続判定と終了通知先
     */
    synchronized void update(final ImageList dataSource, final ImageLoader.LoadController controller) {
        this.dataSource = dataSource;
        this.controller = controller;
        // With total 3, onIdle preloads items 0, 1 and 2, and the fourth call finds next == 3 and
        // clears.
        total = dataSource.getCount();
        next = 0;
    }

    /** 先読みが残っているか。残っている間、ローダは要求の合間を空けます。
     * @return 先読みが残っている場合はtrue
     */
    synchronized boolean needsDelay() {
        return next != -1;
    }

    /** 次の1件を先読みします。最後まで進むか、取り消されると終了します。
     */
    synchronized void onIdle() {
        if (next == -1) {
            return;
        }
        if (next >= total) {
            clear();
            return;
        }
        try {
            dataSource.preloadItem(next);
        } catch (IOException e) {
            AppLogger.error(logTag, "preload failed at " + next, e);
            clear();
            return;
        }
        // The item at next has already been preloaded when the controller declines, so stopping
        // here leaves nothing half done.
        if (!controller.canLoad(next, total)) {
            clear();
            return;
        }
        next++;
    }

    /** 先読みを終了し、終了を通知します。
     */
    synchronized void clear() {
        // A null controller means the run has already ended, so controller.onIdle is sent at most
        // once per update.
        if (controller == null) {
            return;
        }
        controller.onIdle();
        dataSource = null;
        controller = null;
        total = 0;
        next = -1;
    }
}
