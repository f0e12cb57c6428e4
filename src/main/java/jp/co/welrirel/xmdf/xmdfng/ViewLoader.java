/*
 * Turns load failures into ViewerException reports through the viewer callback, and hides the page
 * effect when the switcher ends up with no page in either slot.
 */
package jp.co.welrirel.xmdf.xmdfng;

import app.error.ViewerException;
import app.viewer.ViewerView;

import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

/**
 * Runnable that setChecked posts to the UI handler. It loads one neighbouring view and
 * stores it on the switcher.
 */
class ViewLoader implements Runnable {

    final PageSwitcher switcher  ;
    final Daotbl_viewid viewRecord ;
    final BookmarkData bookmarkData ;
    final boolean forward ;

    ViewLoader(PageSwitcher switcher, Daotbl_viewid viewRecord, BookmarkData bookmarkData, boolean forward) {
        this.switcher   = switcher  ;
        this.viewRecord = viewRecord ;
        this.bookmarkData = bookmarkData ;
        this.forward = forward ;
    }

    @Override
    public void run() {
        // Nothing is loaded when the viewer's cmc manager is null; the slots and the page effect
        // stay as they are.
        if (ViewerWebView.accessCmcManager(switcher.viewer) == null) return;
        try {
            final ViewerView page = PageSwitcher.loadViewSafely(switcher, viewRecord.getCOLV_view(), viewRecord, bookmarkData, forward);
            // A forward load fills prevPage and a backward load fills nextPage.
            if (forward) {
                switcher.prevPage = page;
            } else {
                switcher.nextPage = page;
            }
        } catch (Exception e) {
            // Any Exception is reported as 71009 with "90016" and an OutOfMemoryError as 76426;
            // other Errors propagate out of run.
            ViewerWebView.getCallback(switcher.viewer).onViewerException(
                    new ViewerException(71009, "90016", e));
        } catch (OutOfMemoryError e) {
            ViewerWebView.getCallback(switcher.viewer).onViewerException(
                    new ViewerException(76426, e));
        }
        // Also reached after a failure, so the page effect is hidden whenever neither slot holds a
        // page.
        if (switcher.prevPage == null && switcher.nextPage == null) {
            ViewerWebView.accessPageEffect(switcher.viewer).setVisible(false);
        }
    }
}
