/*
 * Creates a PageSurfaceView from a PageRenderer and a Context, and binds a PageRenderer, a View
 * and such a surface view together.
 */
package app.viewer;

import android.content.Context;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;

public interface ViewFactory {
    PageTurnController.PageSurfaceView createView(PageRenderer onPageChangeListener, Context context);

    void bindView(PageRenderer onPageChangeListener, View view, PageTurnController.PageSurfaceView pageSurfaceView);
}
