/*
 * Describes a content view's lifecycle and navigation. This covers data binding through
 * setDataHolder, open, reload, close and canClose, pause and resume, redraw and invalidate, moves
 * to bookmark positions, and changes of display mode and orientation. Seven setters wire in
 * collaborators of the types ParameterSink, ViewerActivityControl, ToggleCallback, PageRenderer,
 * ViewerStateListener, ViewerLayoutCallbacks and BookmarkManagerListener. close and
 * getViewBookMarkData both return ViewerWebView.NamedValue.
 */
package app.viewer;

import android.graphics.Bitmap;

import app.error.ViewerException;
import jp.co.welrirel.xmdf.xmdfng.DatabaseHolder;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

/**
 * Besides setDataHolder, reload is the only member here that declares ViewerException.
 * Listener setters and state queries do not.
 */
public interface ViewerView {
	void setDataHolder(DatabaseHolder dbManager) throws ViewerException;

	void applyBookmarkInfo(BookmarkData bookmarkBean);

	void clearView();

	void redraw();

	ViewerWebView.NamedValue close();

	boolean isReady();

	void onViewRestart();

	void open();

	String getBookMarkText();

	int getBackColor();

	ViewerWebView.NamedValue getViewBookMarkData();

	boolean isPageTurnable();

	void invalidate();

	void applyDisplayArea(int id, int position, int offset);

	void fillMenuState(MenuState menuManager);

	void onPause();

	void onResume();

	void reload(boolean initial) throws ViewerException;

	/**
	 * setDisplayMode reports its outcome as a boolean, while applyDisplayArea takes an id with a
	 * position and an offset and returns nothing.
	 */
	boolean setDisplayMode(int id);

	Bitmap getEffectBitmap();

	void setNaviMoveToOtherViewCompleteListener(ParameterSink listener);

	void setContentEventListener(ViewerActivityControl listener);

	void setPageCacheListener(ToggleCallback listener);

	void setEffectView(PageRenderer effectView);

	void setLoadCompleteListener(ViewerStateListener listener);

	/**
	 * Takes ViewerLayoutCallbacks, the navigation interface declared in this package.
	 */
	void setViewMoveListener(ViewerLayoutCallbacks listener);

	void setBookMarkManagerListener(BookmarkManagerListener listener);

	void showBookMarkIcon();

	boolean isBusy();

	boolean isPageLoaded();

	/**
	 * saveWhenPageNotChanged is a boxed Boolean, so null can be passed; unboxing that null throws
	 * NullPointerException, while true or false are autoboxed.
	 */
	void moveTo(BookmarkData bookmarkData, Boolean saveWhenPageNotChanged);

	/**
	 * Takes only the orientation and returns a boolean, while ScrapControl.onOrientationChanged
	 * also receives the width and height.
	 */
	boolean changeOrientation(int orientation);

	void moveToBookmark(BookmarkData bookmarkData);

	boolean canClose();
}
