package app.viewer;

import android.graphics.Bitmap;

import app.error.ViewerException;
import jp.co.welrirel.xmdf.xmdfng.DatabaseHolder;
import jp.co.welrirel.xmdf.xmdfng.ViewerWebView;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

/**
 * Besides setDatabaseHolder, setActive is the only member here that declares ViewerException.
 * Listener setters and state queries do not.
 */
public interface ViewerView {
	void setDatabaseHolder(DatabaseHolder dbManager) throws ViewerException;

	void setBookMarkInfo(BookmarkData bookmarkBean);

	void reset();

	void refresh();

	ViewerWebView.NamedValue close();

	boolean isReady();

	void release();

	void show();

	String getBookMarkText();

	int getBackColor();

	ViewerWebView.NamedValue getViewBookMarkData();

	boolean isVisible();

	void invalidate();

	void updatePosition(int id, int position, int offset);

	void setMenuState(MenuState menuManager);

	void onPause();

	void onResume();

	void setActive(boolean initial) throws ViewerException;

	boolean isPageDisplayed(int id);

	Bitmap getEffectBitmap();

	void setNaviMoveToOtherViewCompleteListener(ParameterSink listener);

	void setContentEventListener(ViewerActivityControl listener);

	void setPageCacheListener(ToggleCallback listener);

	void setEffectView(PageRenderer effectView);

	void setLoadCompleteListener(ViewerStateListener listener);

	void setViewMoveListener(ViewerLayoutCallbacks listener);

	void setBookMarkManagerListener(BookmarkManagerListener listener);

	void showBookMarkIcon();

	boolean isBusy();

	boolean isFinished();

	/**
	 * The flag is a boxed Boolean, so callers may pass null. An implementation has to handle null
	 * before unboxing it.
	 */
	void saveBookmark(BookmarkData bookmarkData, Boolean saveWhenPageNotChanged);
}
