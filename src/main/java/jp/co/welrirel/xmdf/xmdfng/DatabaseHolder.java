/*
 * Bundles the session, the view row, the image data set, the mode, the bookmark and two flags into
 * one object so they travel together. Every field is public and final, set once by the constructor
 * and never changed afterwards.
 */
package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.xmdf.xmdfng.db.BigImageDataSet;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

/**
 * ViewerWebView.showView が表示するViewへ渡す、表示データ一式。
 */
public class DatabaseHolder {
    public final CmcSession cmcManager;
    public final Daotbl_viewid viewData;
    public final BigImageDataSet dataSet;
    public final int mode;
    public final BookmarkData bookmark;
    public final boolean isLoaded;
    public final boolean autoSwitchView;

    /**
     * Stores each argument as given, with no checks, so any reference may be null and the holder
     * shares the caller's objects.
     */
    public DatabaseHolder(CmcSession cmcManager, Daotbl_viewid viewData, BigImageDataSet dataSet,
            int mode, BookmarkData bookmark, boolean isLoaded, boolean autoSwitchView) {
        this.cmcManager = cmcManager;
        this.viewData = viewData;
        this.dataSet = dataSet;
        this.mode = mode;
        this.bookmark = bookmark;
        this.isLoaded = isLoaded;
        this.autoSwitchView = autoSwitchView;
    }
}
