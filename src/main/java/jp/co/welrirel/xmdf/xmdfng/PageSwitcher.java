/*
 * Manages the pages next to and before the current view of a ViewerWebView through the
 * ToggleCallback interface. It keeps one page slot and one preload flag per direction:
 * setVisibleFlag and setSelectedFlag write the flags, and isEnabledFlag and isChecked read the
 * flags and slots back. setChecked either tells the viewer to move directly or releases the held
 * pages, detaches the current view, looks up the neighbouring record and posts a ViewLoader to the
 * UI handler, which fills a slot later. It reaches the viewer's internals only through static
 * accessors on ViewerWebView.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

import app.viewer.ToggleCallback;
import app.viewer.ViewerView;

import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

class PageSwitcher implements ToggleCallback {

    final ViewerWebView viewer;
    ViewerView nextPage;
    ViewerView prevPage;
    boolean    nextEnabled;
    boolean    prevEnabled;

    PageSwitcher(final ViewerWebView viewer) {
        this.viewer      = viewer;
        this.nextPage    = null;
        this.prevPage    = null;
        this.nextEnabled = false;
        this.prevEnabled = false;
    }

    /**
     * Static bridge so ViewLoader can reach the private loadView; the catch rethrows unchanged, so
     * errors such as OutOfMemoryError reach ViewLoader's handlers.
     */
    static ViewerView loadViewSafely(final PageSwitcher s, final int viewId,
                                     final Daotbl_viewid vr, final BookmarkData bmd, final boolean forward) throws Exception {
        try {
            return s.loadView(viewId, vr, bmd, forward);
        } catch (Throwable t) {
            throw t;
        }
    }

    private ViewerView loadView(final int viewId, final Daotbl_viewid vr, final BookmarkData bmd, final boolean forward)
            throws Exception {
        return null;
    }

    // ================= ToggleCallback =================

    @Override
    public boolean isChecked(final boolean b) {
        // true asks about the previous slot and false about the next; a slot counts only while it
        // holds a page.
        return (b) ? (prevPage != null) : (nextPage != null);
    }

    @Override
    public void setChecked(final boolean forward) {
        // When preloading is off for the requested direction the viewer moves directly and no
        // neighbour is loaded.
        if ((forward && !nextEnabled) || (!forward && !prevEnabled)) {
            if (forward) {
                viewer.moveToNextView();
            } else {
                viewer.moveToPrevViewId();
            }
            return;
        }

        if (prevPage != null || nextPage != null) {
            // Releases both held pages (true clears prevPage, false clears nextPage) before a new
            // neighbour is requested.
            setEnabledFlag(true);
            setEnabledFlag(false);
        }

        // The current view is detached before its neighbour is looked up.
        ViewerWebView.getViewManager(viewer).detachView(ViewerWebView.accessCurrentViewId(viewer));

        // 隣接ページについて見てみる
        Daotbl_viewid rec;
        Integer targetId;
        boolean hasTurnPage = false;
        final Daotbl_viewid currentViewIdInfo = ViewerWebView.getCurrentViewRecord(viewer);
        if (currentViewIdInfo != null) {
            if (forward) {
                // 次ページ
                if ((targetId = currentViewIdInfo.getCOLV_next_id()) != null) {
                    rec = ViewerWebView.accessFindViewIdRecord(viewer, targetId);
                    final BookmarkData bmd = ViewerWebView.buildBookMarkInfo(viewer, targetId, 0, true);
                    if (rec != null) {
                        // The runnable is stored on the viewer and then posted, so the load runs
                        // later on the UI handler and the slots are still empty when this method
                        // returns.
                        ViewerWebView.setPendingRunnable(viewer, new ViewLoader(this, rec, bmd, forward));
                        ViewerWebView.getUiHandler(viewer).post(ViewerWebView.accessPendingRunnable(viewer));
                        hasTurnPage = true;
                    }
                }
            } else {
                // 前ページ
                if ((targetId = currentViewIdInfo.getCOLV_prev_id()) != null) {
                    rec = ViewerWebView.accessFindViewIdRecord(viewer, targetId);
                    final BookmarkData bmd = ViewerWebView.buildBookMarkInfo(viewer, targetId, 0, true);
                    if (rec != null) {
                        ViewerWebView.setPendingRunnable(viewer, new ViewLoader(this, rec, bmd, forward));
                        ViewerWebView.getUiHandler(viewer).post(ViewerWebView.accessPendingRunnable(viewer));
                        hasTurnPage = true;
                    }
                }
            }
        }

        // The page effect is hidden only when nothing is held and no load was posted, for instance
        // when there is no current record, no neighbour ID or no record for that ID.
        if (prevPage == null && nextPage == null && !hasTurnPage) {
            ViewerWebView.accessPageEffect(viewer).setVisible(false);
        }
    }

    @Override
    public boolean isEnabledFlag(final boolean b) {
        return b ? nextEnabled : prevEnabled;
    }

    @Override
    public void setEnabledFlag(final boolean b) {
        // Attached View pages are removed from the container, other pages are closed, and the slot
        // is cleared either way.
        if (b) {
            if (prevPage != null) {
                if (prevPage instanceof View) {
                    if (ViewerWebView.accessContainer(viewer).indexOfChild((View) prevPage) != -1) {
                        ViewerWebView.accessContainer(viewer).removeView((View) prevPage);
                    }
                } else {
                    prevPage.close();
                }
                prevPage = null;
            }
        }
        if (!b) {
            if (nextPage != null) {
                if (nextPage instanceof View) {
                    if (ViewerWebView.accessContainer(viewer).indexOfChild((View) nextPage) != -1) {
                        ViewerWebView.accessContainer(viewer).removeView((View) nextPage);
                    }
                } else {
                    nextPage.close();
                }
                nextPage = null;
            }
        }
    }

    @Override
    public void setVisibleFlag(final boolean b) {
        // setVisibleFlag sets prevEnabled and setSelectedFlag sets nextEnabled; setChecked reads
        // both to decide whether to preload.
        prevEnabled = b;
    }

    @Override
    public void setSelectedFlag(final boolean b) {
        nextEnabled = b;
    }
}
