/*
 * Opens and closes content, moves through it with goTo, nextPage, seekTo, jumpByRate and select,
 * and reports position as BookmarkData or an index. It also captures bitmaps, and it holds a
 * ProgressListener that can be set and read back. Navigation and menu calls declare
 * ViewerException, while queries such as getIndex, getZoom and getCount do not.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.error.ViewerException;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public interface ViewerController {
    MenuItemData getMenu() throws ViewerException;

    void open() throws ViewerException;

    String getTitle(int index) throws ViewerException;

    int getProgress();

    String getText(int depth);

    int getIndex();

    void goTo(int pageMode) throws ViewerException;

    void nextPage() throws ViewerException;

    BookmarkData getPosition();

    Bitmap createBitmap(int compression, int offsetX, int quality);

    void refresh();

    void close();

    Rect getDecorViewRect();

    int getNextProcessCount();

    void seekTo(int percent) throws ViewerException;

    void select(BookmarkData bookmarkData) throws ViewerException;

    void jumpByRate(int direction) throws ViewerException;

    int getZoom();

    int[] getSizes();

    void setListener(ProgressListener progressListener);

    ProgressListener getListener();

    void reload();

    int findIndex(BookmarkData bookmarkData);

    int getCount();
}
