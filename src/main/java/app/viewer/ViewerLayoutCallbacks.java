/*
 * Declares navigation and paging callbacks. It defines nine int mode constants, boolean queries
 * about the previous and next views and records, and moves by view id, by bookmark position or by
 * a relative amount. It also declares notifications for swipes, turning, animation, bitmaps and
 * page loading.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public interface ViewerLayoutCallbacks {

	/**
	 * Mode constants run contiguously from 0 to 8. Code that range-checks or indexes by mode
	 * relies on there being no gaps.
	 */
	public static final int MODE_0 = 0;
	/**
	 * Each MODE is a compile-time constant, so its value is copied into calling code; if the
	 * constants are renumbered, the callers must be recompiled.
	 */
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;
	public static final int MODE_7 = 7;
	public static final int MODE_8 = 8;

	void onCloseRequest();

	boolean hasPendingView();

	void setTurning(boolean flag);

	void removeChildView(View child);

	/**
	 * Takes a view id, a BookmarkData position and an int direction. moveTo(BookmarkData) is a
	 * separate call that returns a boolean and takes no view id.
	 */
	void moveToView(int viewid, BookmarkData pos, int direction);

	boolean hasNextView();

	void movePageBy(int amount);

	boolean hasViewAt(int viewId);

	void setPageVisibility(int visibility);

	void finishPageLoad();

	void showCurrentView();

	void onSwipeStart();

	boolean isMenuMoveEnabled();

	boolean moveTo(BookmarkData pos);

	boolean isContentLoading();

	boolean hasNoRecord();

	/**
	 * Takes only a Bitmap and declares no exception, unlike BitmapCallback.onBitmapReady(Bitmap,
	 * boolean), so a class implementing both interfaces has two distinct overloads.
	 */
	void onBitmapReady(Bitmap bitmap);

	void addChildView(View child, ViewGroup.LayoutParams params);

	int getPageRate();

	void moveForward();

	String getPageCaption();

	/**
	 * hasPreviousPage has no hasNextPage partner here; the checks for the next side are
	 * hasNextView and hasNoNextRecord.
	 */
	boolean hasPreviousPage();

	void movePrevious();

	boolean isSameViewAt(boolean asNext);

	void setAnimatingFlag(boolean flag);

	boolean hasNoNextRecord();

	void onSwipeEnd();

	String getViewCaption(int viewId);

	boolean hasPrevView();
}
