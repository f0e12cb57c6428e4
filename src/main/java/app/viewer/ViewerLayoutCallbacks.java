package app.viewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public interface ViewerLayoutCallbacks {

	/**
	 * Mode constants run contiguously from 0 to 8, and setMode and isModeSupported take an int.
	 * Code that range-checks or indexes by mode relies on there being no gaps.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;
	public static final int MODE_7 = 7;
	public static final int MODE_8 = 8;

	void setMode(int mode);

	void clear();

	void restore();

	void addView(View view, ViewGroup.LayoutParams params);

	/**
	 * This flag is set separately from setLayoutEnabled, and the two are not declared as the same
	 * flag.
	 */
	void setLayoutAllowed(boolean allowed);

	void update();

	void attach(View container);

	void onBookmark(int state, BookmarkData bookData, int marginInfo);

	void hide();

	void clickView();

	void onLayoutChanged();

	void setBitmap(Bitmap bitmap);

	void setOrientation(int orientation);

	boolean isLayoutAllowed(boolean checkMode);

	boolean hasBookmark(BookmarkData bookData);

	String getTitle();

	String getLabel(int index);

	boolean isModeSupported(int mode);

	boolean isLayoutReady();

	int getPageCount();

	boolean isVisibleView();

	boolean isEmpty();

	boolean isPaused();

	boolean isAnimating();

	boolean canScroll();

	boolean isFullscreen();

	boolean isZoomed();

	void setLayoutEnabled(boolean enabled);

	void finishLayout();
}
