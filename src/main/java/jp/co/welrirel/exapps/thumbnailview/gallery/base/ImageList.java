package jp.co.welrirel.exapps.thumbnailview.gallery.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;

/**
 * Contract for a positional list of gallery items: open loads it with a file session and database,
 * getItem and preloadItem read by position, and close releases the loaded rows.
 */
public interface ImageList {

    public abstract int getCount();

    public abstract ImageItem findItem(Uri uri);

    public abstract int indexOfItem(ImageItem item);

    public abstract ImageItem getItem(int index);

    public abstract void preloadItem(int position) throws IOException;

    public abstract void reset();

    public abstract void close();

    public abstract void open(CmcSession fileManager, SQLiteDatabase database, String sessionKey);

    public abstract boolean isEmpty();
}
