/*
 * Provides a reading navigation overlay built on a FrameLayout: a seek bar with a draggable thumb,
 * a popup with page labels and a thumbnail, chapter, first and last buttons, and up to three
 * history markers with thumbnails on the bar. Each user action registers naviMoveListener on the
 * ViewerController through setNaviMoveCompleteListener, raises MenuManager's processing flag and
 * asks the controller to move. The listener's callbacks then detach themselves, re-read progress
 * and chapter data, refresh buttons and labels, and lower the flag. The progress and progressMax
 * fields are the shared state: setProgress requests a layout, and onLayout hands off to
 * layoutViews, which derives the thumb, fill, popup and marker positions from them, mirrored in
 * right-to-left mode. History markers are mirrored in the bookmark history store, so adding or
 * dropping one also writes or deletes a stored record, and setOnNaviListener must run before
 * showNavi and the touch handlers.
 */
package com.alvelio.menu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.BookmarkProperty.BookmarkType;
import com.alvelio.menu.MenuManager;

import app.error.ViewerException;
import app.viewer.ActionCallback;
import app.viewer.ProgressListener;
import app.viewer.ViewerController;
import app.viewer.ViewerErrorCallback;

import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.menu.TitleBar;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.AnimationPresets;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.FadeInOutEffects;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class NaviPalet extends FrameLayout implements ActionCallback {
	
	/**
	 * Values compared with direction; setDirection stores navigator.getCount() here. Only
	 * DIRECTION_RTL is ever tested, so LTR and any other value, including the initial 2, take the
	 * left-to-right branches.
	 */
	private static final int DIRECTION_LTR = 0;
	private static final int DIRECTION_RTL = 1;
	
	/**
	 * Used throughout as plain true and false, for visibility flags, press flags and listener
	 * return values.
	 */
	private static final boolean DEFAULT_ON = true;
	private static final boolean DEFAULT_OFF = false;
	
	/**
	 * Zero, used both as the list index of the oldest bar item and as vertical padding.
	 */
	private static final int RESET_VALUE = 0;
	
	
	/**
	 * Pixel size of the popup thumbnail; it stays 0 until computeThumbSize finds a parent view or
	 * a controller rectangle.
	 */
	private int thumbWidth;
	private int thumbHeight;

	/**
	 * Holds the history markers and their thumbnail frames as direct children; its left and right
	 * edges also bound the thumbnails in sweepOverlaps.
	 */
	private FrameLayout barContainer = null;
	/**
	 * The control bar view; its listener swallows every touch so taps on the bar do not fall
	 * through to views behind it.
	 */
	private LinearLayout touchBlocker = null;
	
	/**
	 * Starts at 2, which matches neither constant and so behaves as left to right until
	 * setDirection runs.
	 */
	private int direction = 2;
	
	/**
	 * The popup fades in over 500 ms and starts fading out 2000 ms after the animation begins, so
	 * it is gone about 2.5 s after startPopupAnimation.
	 */
	private final int animDurationMs = 500;
	private final int hideDelayMs = 2000;
	
	private LinearLayout popupView = null;
	private ImageView popupArrow = null;
	private ImageView popupThumb = null;
	/**
	 * Chapter data from navigator.getMenu(); null when there is none or the call failed, which
	 * hides the chapter buttons and makes moveToChapter do nothing.
	 */
	private MenuItemData currentChapter = null;
	private ImageButton chapterLeftButton = null;
	private ImageButton chapterRightButton = null;
	private ImageButton navFirstButton = null;
	private ImageButton navLastButton = null;
	private ImageView seekBar = null;
	private ImageView seekProgress = null;
	private ImageView seekThumb = null;
	/**
	 * Seek position in the same units as progressMax, stored already mirrored in right-to-left
	 * mode; progressMax is taken from navigator.getIndex() in showNavi.
	 */
	private int progress = 0;
	private int progressMax = 0;
	
	
	private BookmarkData currentBookmark = null;
	/**
	 * Laid out above the control bar by layoutViews in the same way as the history markers.
	 */
	private ArrayList<BarItem> barBookmarkItems = new ArrayList<>();
	private ArrayList<BarItem> barHistoryItems = new ArrayList<>();
	/**
	 * Whether a bookmark marker or a thumbnail frame is currently shown highlighted; the MOVE
	 * handlers clear it when the finger leaves the view and set it again when it comes back.
	 */
	private boolean bookmarkPressed = false;
	private boolean historyPressed = false;
	/**
	 * Controller that performs every page move; null until setOnNaviListener and again after
	 * release.
	 */
	private ViewerController navigator = null;
	/**
	 * Receives errors from handleError; without it errors are thrown.
	 */
	private ViewerErrorCallback paletListener = null;
	
	private boolean chapterButtonsVisible = false;
	/**
	 * Raw x of the last seek-thumb ACTION_DOWN, used by resetTouchState to put the thumb back
	 * where the drag began.
	 */
	private float lastTouchX = 0.0f;
	/**
	 * Minimum height in dp for thumbnails while in multi-window mode.
	 */
	private final int heightThreshold = 290;
	private static final int THUMB_SIZE_DP = 30;
	/**
	 * Base thumb size in dp, scaled by screen density in initViews.
	 */
	private static final int THUMB_MARGIN_DP = 30;
	/**
	 * The thumbnail frame highlighted by the last DOWN, so resetTouchState can un-highlight it.
	 */
	private View pressedView = null;

	private static final int STATE_PRIMARY = 1;
	private static final int STATE_SECONDARY = 2;
	/**
	 * The bar holds at most this many history items; callers drop the oldest once the count
	 * reaches it.
	 */
	public static final int MAX_BAR_ITEMS = 3;

	private DialogInterface.OnClickListener emptyDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	/**
	 * Registering a click listener makes the thumbnail frame clickable, so its onTouchEvent claims
	 * the gesture and thumbTouchListener, which returns false, still receives the MOVE and UP
	 * events.
	 */
	private View.OnClickListener noopItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	/**
	 * Handles touches on history and bookmark markers. Only markers whose flow id is one of the
	 * two bookmark types get the press highlight on DOWN and MOVE. On UP any tagged marker
	 * triggers navigator.select, after first recording the current position when the touched
	 * marker is a history entry, or dropping the oldest history item when a highlighted bookmark
	 * marker is released with the bar full. Always returns false so the view's own clickable
	 * handling keeps the gesture; while the menu is busy nothing is handled.
	 */
	private View.OnTouchListener barItemTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (isMenuBusy()) {
				return false;
			}
			BookmarkData touchedData = (BookmarkData)v.getTag();
			// DOWN closes the menu panel and calls cancelNavigatorTouch whether or not the touch
			// lands on a highlightable marker.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				MenuManager.getInstance().hideMenuPanel();
				cancelNavigatorTouch();
				boolean hitHit = hitTest(v, (int)event.getRawX(), (int)event.getRawY());
				if (hitHit && touchedData != null &&
						(touchedData.getFlowId() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_BOOKMARK) ||
						touchedData.getFlowId() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE))) {
					FadeInOutEffects.playFadeAnimation(v);
					bookmarkPressed = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (touchedData != null &&
						(touchedData.getFlowId() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_BOOKMARK) ||
						touchedData.getFlowId() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE))) {
					if (bookmarkPressed) {
						if (!hitTest(v, (int)event.getRawX(), (int)event.getRawY())) {
							FadeInOutEffects.playFadeAnimationShown(v);
							bookmarkPressed = false;
						}
					} else if (hitTest(v, (int)event.getRawX(), (int)event.getRawY())) {
						FadeInOutEffects.playFadeAnimation(v);
						bookmarkPressed = true;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The processing flag is raised first; naviMoveListener lowers it when the
				// controller reports the move.
				try {
					setUserProcessing(DEFAULT_ON);
					if (navigator != null && touchedData != null) {
						AppLogger.logDebug("[NaviPalet]touched history. jump to position:" + touchedData.getType() + ", view_id:" + touchedData.getEndOffset());
						if ((touchedData.getFlowId() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_BOOKMARK) ||
								touchedData.getFlowId() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE)) && 
								bookmarkPressed) {
							FadeInOutEffects.playFadeAnimationShown(v);
							bookmarkPressed = false;
							if (barHistoryItems.size() >= MAX_BAR_ITEMS) {
								dropBarItem(barHistoryItems, 0);
							}
						} else if (touchedData.getFlowId() == BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_HISTORY)) {
							currentBookmark =  navigator.getPosition();
							if (currentBookmark != null) {
								addHistoryBarItem(currentBookmark);
							}
						}

						// Registered before select so the controller's callbacks for this move
						// reach naviMoveListener.
						setNaviMoveCompleteListener(naviMoveListener);
						navigator.select(touchedData);
					}
				} catch (Exception e) {
					// Failures are wrapped with code 76103, the code every move path here uses,
					// and passed to handleError.
					handleError(new ViewerException(76103, e));
				}
			}
			return false;
		}
	};
	

	/**
	 * Handles touches on the thumbnail frames above the bar. DOWN highlights the frame and saves
	 * the current position as a history item before anything moves; UP, if the finger is still on
	 * the frame, jumps to the frame's tagged position. While the menu is busy only a pending
	 * highlight is cleared on UP and the event is not consumed.
	 */
	private OnTouchListener thumbTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (isMenuBusy()) {
				if (historyPressed == DEFAULT_ON && event.getAction() == MotionEvent.ACTION_UP) {
					FadeInOutEffects.playFadeAnimationShown(v);
					historyPressed = DEFAULT_OFF;
				}
				return DEFAULT_OFF;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cancelNavigatorTouch();
				FadeInOutEffects.playFadeAnimation(v);
				historyPressed = DEFAULT_ON;
				pressedView = v;
				currentBookmark = navigator.getPosition();
				if (currentBookmark != null) {
					addHistoryBarItem(currentBookmark);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (historyPressed == DEFAULT_ON) {
					if (!hitTest(v, (int)event.getRawX(), (int)event.getRawY())) {
						FadeInOutEffects.playFadeAnimationShown(v);
						historyPressed = DEFAULT_OFF;
					}
				} else if (hitTest(v, (int)event.getRawX(), (int)event.getRawY())) {
					FadeInOutEffects.playFadeAnimation(v);
					historyPressed = DEFAULT_ON;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A release outside the frame leaves historyPressed false, so no jump happens.
				if (historyPressed == DEFAULT_ON) {
					setUserProcessing(DEFAULT_ON);
					FadeInOutEffects.playFadeAnimationShown(v);
					historyPressed = DEFAULT_OFF;
					pressedView = null;
					try {
						if (navigator != null) {
							BookmarkData pos = (BookmarkData)v.getTag();
							if (pos != null) {
								AppLogger.logDebug("[NaviPalet]touched thumbnail_frame. jump to position:" + pos.getType() + ", view_id:" + pos.getEndOffset());
								setNaviMoveCompleteListener(naviMoveListener);
								navigator.select(pos);
							}
						}
					} catch (Exception e) {
						handleError(new ViewerException(76103, e));
					}
				}
			}
			return DEFAULT_OFF;
		}
	};

	/**
	 * Hides the popup once the combined fade-in and fade-out set ends; cancelPopupAnimation
	 * detaches this listener first so cancelling can never trigger this hide.
	 */
	private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			hidePopup();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Bound to navi_first in left-to-right mode and to navi_last in right-to-left mode; see
	 * setDirection.
	 */
	private OnClickListener firstPageClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			AppLogger.logDebug("[NaviPalet]clicked navi_first");
			moveToFirst();
		}
	};

	/**
	 * Asks the controller to open(), after the same guards and oldest-history drop that
	 * moveToFirst uses; no history item is added for the current position.
	 */
	private OnClickListener lastPageClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (navigator == null || isMenuBusy()) {
				return;
			}
			AppLogger.logDebug("[NaviPalet]clicked navi_last");
			if (barHistoryItems.size() >= MAX_BAR_ITEMS) {
				dropBarItem(barHistoryItems, 0);
			}
			setNaviMoveCompleteListener(naviMoveListener);
			setUserProcessing(DEFAULT_ON);
			try {
				navigator.open();
			} catch (Exception e) {
				handleError(new ViewerException(76103, e));
			}
		}
	};

	/**
	 * Maps the two chapter buttons to moveToChapter so that in right-to-left mode the left button
	 * calls moveToChapter(true) and the right one moveToChapter(false), and the reverse otherwise.
	 */
	private OnClickListener chapterClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.navi_chapter_l) {
				AppLogger.logDebug("[NaviPalet]clicked navi_chapter_l");
				if (direction == DIRECTION_RTL) {
					moveToChapter(DEFAULT_ON);
				} else {
					moveToChapter(DEFAULT_OFF);
				}
			} else if (v.getId() == R.id.navi_chapter_r) {
				AppLogger.logDebug("[NaviPalet]clicked navi_chapter_r");
				if (direction == DIRECTION_RTL) {
					moveToChapter(DEFAULT_OFF);
				} else {
					moveToChapter(DEFAULT_ON);
				}
			}
		}
	};

	private OnTouchListener touchBlockListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return DEFAULT_ON;
		}
	};

	/**
	 * Drives the seek thumb. DOWN converts the touch x to progress and shows the popup preview;
	 * MOVE only updates progress and labels; UP fixes the final progress and commits the jump.
	 * Returning true on every event while not busy keeps the whole gesture on this view.
	 */
	private class SeekThumbTouchListener implements OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			if (isMenuBusy()) {
				return DEFAULT_OFF;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cancelNavigatorTouch();
				int[] thumbLocation = new int[2];
				seekThumb.getLocationOnScreen(thumbLocation);
				seekThumb.setPressed(DEFAULT_ON);
				// Kept so resetTouchState can restore this progress if the gesture is interrupted.
				lastTouchX = event.getRawX();
				int currentProgress = xToProgress(lastTouchX);
				setProgress(currentProgress);
				previewPage(currentProgress);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int currentProgress = xToProgress(event.getRawX());
				setProgress(currentProgress);
				refreshLabels(currentProgress);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				AppLogger.logDebug("[NaviPalet]moved mSeekBarThumb");
				setUserProcessing(DEFAULT_ON);
				seekThumb.setPressed(DEFAULT_OFF);
				setProgress(xToProgress(event.getRawX()));
				commitSeekJump();
			}
			return DEFAULT_ON;
		}
	}

	/**
	 * One-shot completion listener for every move started here. Each callback detaches itself, and
	 * both onProgress and onFinish recompute progress: the current chapter's level is used when
	 * the zoom is not -1 and a chapter exists, and the value is mirrored as navigator.getIndex() -
	 * progress in right-to-left mode. All three callbacks end by lowering MenuManager's processing
	 * flag.
	 */
	private ProgressListener naviMoveListener = new ProgressListener() {

		@Override
		public void onProgress(int progress) {
			if (navigator != null) {
				currentChapter = getChapterInfo();
				if (navigator.getZoom() != -1) {
					if (currentChapter != null) {
						progress = currentChapter.level;
						seekBar.setEnabled(true);
					}
				}
				if (direction == DIRECTION_RTL) {
					// Mirrors for right-to-left: with getIndex() 200 and a raw value 50 the stored
					// progress is 150, placing the thumb 150 units from the left end of the track.
					progress = navigator.getIndex() - progress;
				}
				setProgress(progress);
				detachNaviListener();
				navigator.reload();
				updateChapterButtons(currentChapter, DEFAULT_OFF);
				// The popup with fresh labels is shown only when the zoom is not -1; cancelling
				// first stops a running fade from hiding the new popup.
				if (navigator.getZoom() != -1) {
					cancelPopupAnimation();
					updateLabels(progress, currentChapter != null ? currentChapter.label : null);
					startPopupAnimation();
				}
				updateNavButtons();
			}
			setUserProcessing(DEFAULT_OFF);
		}

		@Override
		public void onStart() {
			if (navigator != null) {
				detachNaviListener();
			}
			setUserProcessing(DEFAULT_OFF);
		}

		@Override
		public void onFinish() {
			if (navigator != null) {
				// Unlike onProgress, onFinish falls back to navigator.getProgress() when no
				// chapter applies, and calls close() before reading anything.
				navigator.close();
				currentChapter = getChapterInfo();
				int progress;
				if (navigator.getZoom() != -1) {
					if (currentChapter != null) {
						progress = currentChapter.level;
						seekBar.setEnabled(true);
					} else {
						progress = navigator.getProgress();
					}
				} else {
					progress = navigator.getProgress();
				}
				if (direction == DIRECTION_RTL) {
					progress = navigator.getIndex() - progress;
				}
				setProgress(progress);
				detachNaviListener();
				updateChapterButtons(currentChapter, DEFAULT_OFF);
				if (navigator.getZoom() != -1) {
					cancelPopupAnimation();
					updateLabels(progress, currentChapter != null ? currentChapter.label : null);
					startPopupAnimation();
				}
				navigator.reload();
				updateNavButtons();
			}
			setUserProcessing(DEFAULT_OFF);
		}
	};

	/**
	 * The child views must exist before computeThumbSize and initNavigation touch them. At
	 * construction the view has no parent and navigator is still null, so computeThumbSize returns
	 * without setting sizes; layoutViews recomputes them later.
	 */
	public NaviPalet(Context context) {
		super(context);
		initViews();
		computeThumbSize(context);
		try {
			initNavigation();
		} catch (ViewerException e) {
			handleError(e);
		}
	}


	private void showPopup() {
		popupView.setVisibility(VISIBLE);
		popupArrow.setVisibility(VISIBLE);
	}

	/**
	 * With no chapter yet this hides the chapter buttons; syncProgress calls it again once a
	 * chapter is known, which shows them.
	 */
	private void initNavigation() throws ViewerException {
		updateChapterButtons(currentChapter, DEFAULT_OFF);
		if (barHistoryItems.size() >= MAX_BAR_ITEMS) {
			dropBarItem(barHistoryItems, RESET_VALUE);
		}
	}

	/**
	 * AnimationSet(false) lets each child keep its own interpolator; the same set is started on
	 * the popup and its arrow so both fade together, and the listener hides both when it ends.
	 */
	private void startPopupAnimation() {
		showPopup();
		Animation fadeIn = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fade_in);
		fadeIn.setDuration((long)animDurationMs);
		Animation fadeOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.fade_out);
		fadeOut.setDuration((long)animDurationMs);
		fadeOut.setStartOffset((long)hideDelayMs);
		AnimationSet show = new AnimationSet(DEFAULT_OFF);
		show.addAnimation(fadeIn);
		show.addAnimation(fadeOut);
		show.setAnimationListener(fadeOutListener);
		popupView.startAnimation(show);
		popupArrow.startAnimation(show);
	}


	/**
	 * Shows the popup without the timed fade, so it stays up for the whole drag until
	 * commitSeekJump hides it. The current position is saved as a history item here, before the
	 * jump, so the old position can be reached from the bar afterwards.
	 */
	private void previewPage(int previewProgress) {
		cancelPopupAnimation();
		updateLabels(previewProgress, null);
		showPopup();
		MenuManager.getInstance().hideMenuPanel();
			currentBookmark = navigator.getPosition();
			if (currentBookmark != null) {
				addHistoryBarItem(currentBookmark);
			}
		}
	


	/**
	 * Converts the stored progress back to a controller rate and jumps. In right-to-left mode the
	 * stored value is mirrored again, e.g. getIndex() 300 and progress 100 jump to 200. The popup
	 * is hidden first in every case, including when navigator is null.
	 */
	private void commitSeekJump() {
		hidePopup();
		try {
			if (navigator == null) {
				return;
			}
			if (barHistoryItems.size() >= MAX_BAR_ITEMS) {
				dropBarItem(barHistoryItems, RESET_VALUE);
			}
			setNaviMoveCompleteListener(naviMoveListener);
			int currentProgress = getProgress();
			AppLogger.logDebug("[NaviPalet]seek bar jump to rate:" + currentProgress);
			if (direction == DIRECTION_RTL) {
				currentProgress = navigator.getIndex() - getProgress();
			}
			navigator.jumpByRate(currentProgress);
		} catch (Exception e) {
			handleError(new ViewerException(76103, e));
		}
		return;
	}

	// Pushes the thumbnails apart from the middle one outwards so they neither overlap nor leave the bar.
	private boolean separateOverlaps(ArrayList<View> views) {
		// Both sweeps start from the middle thumbnail, index size/2 (1 of 3, 2 of 4); only the
		// second sweep's result is returned. With fewer than two thumbnails there is nothing to
		// separate.
		if (views.size() > 1) {
			sweepOverlaps(views, views.size() / 2, STATE_PRIMARY, DEFAULT_OFF);
			return sweepOverlaps(views, views.size() / 2, STATE_SECONDARY, DEFAULT_OFF);
		}
		return DEFAULT_ON;
	}

	// STATE_PRIMARY sweeps to the left, STATE_SECONDARY to the right; anchored marks that the edge was already handled.
	private boolean sweepOverlaps(ArrayList<View> views, int pivot, int side, boolean anchored) {
		// Worked case: two 80 px thumbnails at left 100 and 150 (rights 180, 230), pivot 1: the
		// left sweep sees 150 <= 180 and shifts the first one by -30 to 70..150; the later right
		// sweep finds 150 >= 150 and shifts by 0.
		if (side == STATE_PRIMARY) {
			View current = views.get(pivot);
			int nextIndx = pivot - 1;
			if (nextIndx < 0) {
				// At the leftmost thumbnail of an unanchored sweep it is pulled right to
				// barContainer's left edge if it starts before it, and a right sweep from index 0
				// then pushes the rest right so the correction does not create new overlaps.
				if (!anchored) {
					if (barContainer.getLeft() > current.getLeft()) {
						shiftViewHorizontally(current, barContainer.getLeft() - current.getLeft());
					}
					return sweepOverlaps(views, pivot, STATE_SECONDARY, DEFAULT_ON);
				} else {
					return DEFAULT_ON;
				}
			}
			View next = views.get(nextIndx);
			if (current.getLeft() <= next.getRight()) {
				shiftViewHorizontally(next, -(next.getRight() - current.getLeft()));
			}
			return sweepOverlaps(views, nextIndx, STATE_PRIMARY, anchored);
		}
		View current = views.get(pivot);
		int nextIndx = pivot + 1;
		if (nextIndx >= views.size()) {
			// Mirror case: the rightmost thumbnail is pulled back inside barContainer's right
			// edge, then a left sweep from it pushes the others left.
			if (!anchored) {
				if (barContainer.getRight() < current.getRight()) {
					shiftViewHorizontally(current, -(current.getRight() - barContainer.getRight()));
				}
				return sweepOverlaps(views, pivot, STATE_PRIMARY, DEFAULT_ON);
			} else {
				return DEFAULT_ON;
			}
		}
		View next = views.get(nextIndx);
		if (current.getRight() >= next.getLeft()) {
			shiftViewHorizontally(next, current.getRight() - next.getLeft());
		}
		return sweepOverlaps(views, nextIndx, STATE_SECONDARY, anchored);
	}

	@SuppressLint("NewApi")
	private void shiftViewHorizontally(View target, int delta) {
		target.layout(target.getLeft() + delta, target.getTop(), target.getRight() + delta, target.getBottom());
	}
	

	/**
	 * Records a position as a history item and writes it to the history store.
	 */
	private void addHistoryBarItem(BookmarkData data) {
		addBarItem(data, DEFAULT_ON);
	}

	/**
	 * Adds a marker, and a thumbnail frame when a bitmap is available, for a history position.
	 * With reflectDb false only the views and list change; with true the entry is also stored, as
	 * a scrap bookmark first when EBookUtil.isScrapBook() is true. Either way, when the bar
	 * already holds MAX_BAR_ITEMS the oldest item is dropped through dropBarItem, which also
	 * deletes its stored record.
	 */
	private void addBarItem(BookmarkData data, boolean reflectDb) {
		
		// a position that is already on the bar is not added twice
		for (BarItem item : barHistoryItems) {
			if (item.bookmark.getEndOffset() == data.getEndOffset() && 
					item.bookmark.getStartPage() == data.getStartPage() &&
					item.bookmark.getType() == data.getType() &&
					item.bookmark.getColor() == data.getColor()) {
				return;
			}
		}
		
		// getAddBarHistroyIndex returns -1 when ll_thumbnail_frame is not a direct child of
		// barContainer, and addView with index -1 appends at the end.
		int addIndex = getAddBarHistroyIndex();
		final FrameLayout barFrame = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.navi_bar_history, null);
		ImageView bar = (ImageView) barFrame.findViewById(R.id.bar);
		bar.setTag(data);
		// Clickable so the marker keeps receiving MOVE and UP events even though
		// barItemTouchListener returns false.
		bar.setClickable(true);
		bar.setOnTouchListener(barItemTouchListener);
		barContainer.addView(barFrame, addIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Bitmap bitmap = null;
		// createBitmap is given findIndex + 1, the same offset updateLabels uses with position +
		// 1; the BarItem itself stores the unshifted findIndex value.
		int position = navigator.findIndex(data) + 1;
		// Thumbnails are skipped in short multi-window layouts; then thumbFrame stays null and
		// only the marker is shown.
		if (shouldShowThumbnail(getContext())) {
			bitmap = navigator.createBitmap(position, (int)getContext().getResources().getDimension(R.dimen.bar_thumbnail_width), (int)getContext().getResources().getDimension(R.dimen.bar_thumbnail_height));
		}
		FrameLayout thumbFrame = null;
		if (bitmap != null) {
			thumbFrame = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.navi_bar_thumbnail, null);
			ImageView thumbnail = (ImageView) thumbFrame.findViewById(R.id.thumbnail);
			thumbnail.setImageBitmap(bitmap);
			int anchorIndex = findBarChildIndex(R.id.ll_title_bar);
			thumbFrame.setTag(data);
			thumbFrame.setOnTouchListener(thumbTouchListener);
			thumbFrame.setOnClickListener(noopItemClickListener);
			barContainer.addView(thumbFrame, anchorIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The cap is checked after the new views were added but before the new item joins the
		// list, so the list holds at most MAX_BAR_ITEMS afterwards.
		if (barHistoryItems.size() >= MAX_BAR_ITEMS) {
			dropBarItem(barHistoryItems, RESET_VALUE);
		}
		barHistoryItems.add(new BarItem(data, barFrame, thumbFrame, navigator.findIndex(data)));
		if (reflectDb) {
			data.setFlowId(BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_HISTORY));
			BookmarkProperty property = BookmarkManager.toProperty(data);
			// The id is cleared, and in scrap-book mode a random UUID becomes the scrap database
			// id.
			property.setId("");
			if (EBookUtil.isScrapBook()) {
				property.setScrapDbId(UUID.randomUUID().toString());
			}
			// Creation and update times get the same formatted timestamp.
			String currentTime = EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss");
			property.setCreateTime(currentTime);
			property.setUpdateTime(currentTime);
			property.setAddFlg(1);
			// A negative process count stops here, skipping the store write and the requestLayout
			// below; the views and list entry added above remain.
			int processCount = navigator.getNextProcessCount();
			if (processCount < 0) {
				return;
			}
			property.setProcessCount(processCount);
			if (EBookUtil.isScrapBook()) {
				int error = EBookUtil.addScrapBookmark(ContentsManager.getInstance().getContentsFilepath(), ContentsManager.getInstance().getContentsId(), property);
				if (error != 0) {
					AppLogger.logDebug("[NaviPalet]barHistory addScrapBookmarkData failed. error:" + error);
					// Error -48 is reported with its own exception codes, every other non-zero
					// result with a second pair; in both cases the local history insert is
					// skipped.
					if (error == -48) {
						handleError(new ViewerException(77118, "90218"));
					} else {
						handleError(new ViewerException(77119, "90219"));
					}
					return;
				}
			}
			BookPropertyUtil.insertBookmarkHistory(property);
		}
		requestLayout();
	}

	/**
	 * Converts a progress value to an x position offset by start: the left padding plus the padded
	 * track width divided by progressMax, times the position, plus 0.5 for rounding. E.g. start
	 * 20, width 560, paddings 30 and 30, max 100, position 40: 20 + 30 + 500 / 100 * 40 + 0.5 =
	 * 250.5.
	 */
	private float progressToX(int start, int position) {
		float size = getProgressMax();
		// A zero maximum would divide by zero, so it is treated as 1; in right-to-left mode the
		// position is also forced to 1, which puts the thumb at the right end of the track.
		if (size == 0.0F) {
			if (direction == DIRECTION_RTL) {
				position = 1;
			}
			size = 1.0F;
		}
		float result = start + seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / size * position + 0.5F;
		return result;
	}

	@SuppressLint("NewApi")
	private void computeThumbSize(Context context) {
		Rect rect = new Rect();
		View decor = (View)this.getParent();
		if (decor != null) {
			decor.getGlobalVisibleRect(rect);
		} else {
			if (navigator == null) {
				return;
			}
			rect = navigator.getDecorViewRect();
		}
		Point size = new Point(RESET_VALUE, RESET_VALUE);
		size.x = rect.width();
		size.y = rect.height();
		int shortSide = size.x;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			shortSide = Math.max(size.x, size.y);
		} else {
			shortSide = Math.min(size.x, size.y);
		}
		thumbHeight = shortSide / 3;
		thumbWidth = (int)(thumbHeight * 0.7F);
	}

	/**
	 * Stops any running chapter button and popup animations and hides the popup; the buttons
	 * themselves are hidden only when hide is true.
	 */
	private void resetChapterButtons(boolean hide) {
		chapterLeftButton.clearAnimation();
		chapterRightButton.clearAnimation();
		cancelPopupAnimation();
		hidePopup();
		if (hide) {
			chapterLeftButton.setVisibility(GONE);
			chapterRightButton.setVisibility(GONE);
		}
	}

	/**
	 * Each animation's listener is cleared before clearAnimation so fadeOutListener can never fire
	 * for an animation that is being discarded.
	 */
	private void cancelPopupAnimation() {
		Animation animation = popupView.getAnimation();
		
		if (animation != null) {
			animation.setAnimationListener(null);
		}
		
		popupView.clearAnimation();
		animation = popupArrow.getAnimation();
		if (animation != null) {
			animation.setAnimationListener(null);
		}
		popupArrow.clearAnimation();
	}

	/**
	 * Jumps to the next (true) or previous chapter using fields of currentChapter: count, position
	 * and visible going forward, top, width and enabled going back. A rate of -1, the value that
	 * also disables the matching chapter button, or a busy menu stops the jump. When the jumpable
	 * flag is false the seek bar is disabled and seekTo is used instead of goTo; naviMoveListener
	 * or syncProgress enables the bar again.
	 */
	private void moveToChapter(boolean next) {
		try {
			if (currentChapter == null) {
				return;
			}
			// Popup and button animations are stopped before any early return below, so the popup
			// is hidden even when no jump happens.
			resetChapterButtons(DEFAULT_OFF);
			int rate;
			int level;
			boolean jumpable;
			if (next) {
				rate = currentChapter.count;
				level = currentChapter.position;
				jumpable = currentChapter.visible;
			} else {
				rate = currentChapter.top;
				level = currentChapter.width;
				jumpable = currentChapter.enabled;
			}
			AppLogger.logDebug("[NaviPalet]chapterIndex:" + level + ", rate:" + rate);
			if (rate == -1) {
				return;
			}
			if (navigator == null || isMenuBusy()) {
				return;
			} else {
				// As in the other moves: the oldest history item is dropped when the bar is full,
				// the listener registered and the processing flag raised.
				if (barHistoryItems.size() >= MAX_BAR_ITEMS) {
					dropBarItem(barHistoryItems, RESET_VALUE);
				}
				setNaviMoveCompleteListener(naviMoveListener);
				setUserProcessing(DEFAULT_ON);
				if (jumpable) {
					navigator.goTo(level);
				} else {
					seekBar.setEnabled(DEFAULT_OFF);
					navigator.seekTo(level);
				}
				return;
			}
		} catch (Exception e) {
			handleError(new ViewerException(76103, e));
		}
		return;
	}

	/**
	 * Removes the completion listener so later controller callbacks no longer reach
	 * naviMoveListener.
	 */
	public void detachNaviListener() {
		if (navigator != null) {
			navigator.setListener(null);
		}
	}

	private void closeMenu() {
		if (MenuManager.getInstance() != null) {
			MenuManager.getInstance().cancelDialog();
		}
	}

	/**
	 * Shows or hides the chapter buttons for data, optionally with 300 ms slide animations. In
	 * left-to-right mode the left button is enabled when top is not -1 and the right when count is
	 * not -1; right-to-left swaps them, matching the button mapping in chapterClickListener.
	 */
	private void updateChapterButtons(MenuItemData data, boolean animate) {
		boolean leftNext;
		boolean rightPrev;
		if (data == null) {
			if (animate == DEFAULT_ON) {
				AnimationPresets.hideSlideOutB(chapterLeftButton, null, 300L);
				AnimationPresets.hideSlideOutA(chapterRightButton, null, 300L);
			}
			chapterLeftButton.setVisibility(GONE);
			chapterRightButton.setVisibility(GONE);
		} else {
			if (animate == DEFAULT_ON) {
				AnimationPresets.showSlideInB(chapterLeftButton, null, 300L);
				AnimationPresets.showSlideInA(chapterRightButton, null, 300L);
			}
			chapterLeftButton.setVisibility(VISIBLE);
			chapterLeftButton.setEnabled(DEFAULT_ON);
			chapterRightButton.setVisibility(VISIBLE);
			chapterRightButton.setEnabled(DEFAULT_ON);
			if (direction == DIRECTION_RTL) {
				leftNext = data.count != -1;
				rightPrev = data.top != -1;
			} else {
				leftNext = data.top != -1;
				rightPrev = data.count != -1;
			}
			if (leftNext) {
				chapterLeftButton.setEnabled(true);
			} else {
				chapterLeftButton.setEnabled(false);
			}
			if (rightPrev) {
				chapterRightButton.setEnabled(true);
			} else {
				chapterRightButton.setEnabled(false);
			}
		}
	}

	/**
	 * A registered listener means a move started here has not yet reported back; only then is the
	 * controller closed and the listener detached.
	 */
	private void stopNavigatorJump() {
		if (navigator != null && navigator.getListener() != null) {
			navigator.close();
			detachNaviListener();
		}
	}

	private void cancelNavigation() {
		stopNavigatorJump();
		detachNaviListener();
		closeMenu();
	}

	/**
	 * Index of the view with targetId among barContainer's direct children, or -1, which addView
	 * treats as append.
	 */
	private int findBarChildIndex(int targetId) {
		View target = findViewById(targetId);
		int i = 0;
		int count = barContainer.getChildCount();
		while (i < count) {
			if (target == barContainer.getChildAt(i)) {
				return i;
			} else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Text from navigator.getText for the position, shown in the popup's second label; null
	 * without a controller, and any failure is rethrown with code 76102.
	 */
	private String getSecondaryLabel(int position) throws ViewerException {
		try {
			if (navigator != null) {
				return navigator.getText(position);
			}
			return null;
		} catch (Exception e) {
			throw new ViewerException(76102, e);
		}
		
	}

	/**
	 * Title from navigator.getTitle for the position, shown in the popup's first label; failures
	 * become code 76102.
	 */
	private String getPrimaryLabel(int position) throws ViewerException {
		try {
			if (navigator != null) {
				return navigator.getTitle(position);
			}
			return null;
		} catch (Exception e) {
			throw new ViewerException(76102, e);
		}
	}


	/**
	 * Converts a raw screen x to progress. The left limit includes the left padding, but the right
	 * limit is the bar's full width, so touches on the right padding compute values above
	 * progressMax and are clamped. E.g. bar at screen x 0, width 560, paddings 30, max 100: x 280
	 * gives floor(250 * 100 / 500 + 0.05) = 50, x 545 gives 103 and is clamped to 100.
	 */
	private int xToProgress(float rawX) {
		float barWidth = seekBar.getWidth();
		float start = seekBar.getPaddingLeft();
		float end = seekBar.getPaddingRight();
		int offset[] = new int[2];
		seekBar.getLocationOnScreen(offset);
		float startPosition = offset[0] + start;
		float endPosition = offset[0] + barWidth;
		if (rawX <= startPosition) {
			return 0;
		}
		if (rawX >= endPosition) {
			return getProgressMax();
		}
		int scaleFactor = getProgressMax();
		float scaledWidth = barWidth - start - end;
		// The added 0.05 keeps a result such as 49.999 from float error from being floored to 49.
		int result = (int) Math.floor((rawX - startPosition) * (scaleFactor / scaledWidth) + 0.05F);
		if (result > getProgressMax()) {
			result = getProgressMax();
		}
		return result;
	}

	private void hidePopup() {
		popupView.setVisibility(GONE);
		popupArrow.setVisibility(GONE);
	}

	/**
	 * Compares raw screen coordinates with the view's drawing rectangle moved to its screen
	 * location, so the test works while the finger is outside the view.
	 */
	private boolean hitTest(View target, int x, int y) {
		Rect viewRect = new Rect();
		target.getDrawingRect(viewRect);
		int coords[] = new int[2];
		target.getLocationOnScreen(coords);
		viewRect.offset(coords[0], coords[1]);
		return viewRect.contains(x, y);
	}

	private int getAddBarBookmarkFirstIndex() {
		View anchor = findViewById(R.id.ll_title_bar);
		int i = 0;
		int count = this.barContainer.getChildCount();
		while (i < count) {
			if (anchor == this.barContainer.getChildAt(i)) {
				return i + 1;
			} else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Insert index for new history markers: the position of ll_thumbnail_frame among
	 * barContainer's children, so markers go before it; -1 when it is not a direct child.
	 */
	private int getAddBarHistroyIndex() {
		View anchor = findViewById(R.id.ll_thumbnail_frame);
		int i = 0;
		int count = this.barContainer.getChildCount();
		while (i < count) {
			if (anchor == this.barContainer.getChildAt(i)) {
				return i;
			} else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Errors are reported through handleError, and when that returns, null is returned, which
	 * callers treat as no chapter.
	 */
	private MenuItemData getChapterInfo() {
		try {
			return navigator.getMenu();
		} catch (Exception e) {
			handleError(new ViewerException(76103, e));
		}
		return null;
	}

	private int getProgress() {
		return progress;
	}

	private int getProgressMax() {
		return progressMax;
	}
	
	/**
	 * Inflates and binds first, since the thumb sizing below needs seekThumb and seekBar. Unless
	 * the device uses the default thumb, a square state-list thumb is built: densityDpi / 160
	 * times 30 dp, scaled up by the smallest-dp ratio. E.g. 480 dpi and ratio 1.2 give 3 * 30 *
	 * 1.2 = 108 px; the bar padding, 3 * 30 * 1.3 / 2 = 58 px, ignores the ratio.
	 */
	private void initViews() {
		DeviceCompat.useSoftwareLayer(this);

		inflateSeekLayout();
		bindViews();

		float dpi = DeviceCompat.getDensityDpi(getContext()) / 160.0F;
		float ratio = ViewerUtils.getSmallestDpRatio(getContext());
		// Ratios below 1 are raised to 1 so the thumb never shrinks below the base size.
		if (1.0F > ratio) {
			ratio = 1.0F;
		}
		if (!DeviceCompat.usesDefaultSeekBarThumb()) {
			float densityHeight = dpi * THUMB_MARGIN_DP;
			int bitmapWidth = (int) (densityHeight * ratio);
			StateListDrawable thumb = new StateListDrawable();
			Bitmap bmOn = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.navi_nav_on);
			bmOn = Bitmap.createScaledBitmap(bmOn, bitmapWidth, bitmapWidth, DEFAULT_ON);
			BitmapDrawable thumbOn = new BitmapDrawable(null, bmOn);
			// The not-pressed state comes first because a StateListDrawable uses the first
			// matching entry; the empty state set after it matches everything else, that is the
			// pressed thumb.
			thumb.addState(new int[]{-android.R.attr.state_pressed}, thumbOn);
			Bitmap bmOff = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.navi_nav);
			bmOff = Bitmap.createScaledBitmap(bmOff, bitmapWidth, bitmapWidth, DEFAULT_ON);
			BitmapDrawable thumbOff = new BitmapDrawable(null, bmOff);
			thumb.addState(new int[0], thumbOff);
			seekThumb.setImageDrawable(thumb);
			seekThumb.setLayoutParams(new FrameLayout.LayoutParams(bitmapWidth, bitmapWidth));
			int padding = (int) (densityHeight * 1.3F / 2);
			if (seekBar != null) {
				seekBar.setPadding(padding, RESET_VALUE, padding, RESET_VALUE);
			}
		}
	}

	/**
	 * True when MenuManager.isPageSelectable() says so, which the touch and click paths here take
	 * as a reason to ignore input; false when there is no MenuManager.
	 */
	private boolean isMenuBusy() {
		if (MenuManager.getInstance() != null) {
			return MenuManager.getInstance().isPageSelectable();
		}
		return DEFAULT_OFF;
	}

	/**
	 * Thumbnails are always allowed outside multi-window mode; inside it only when the available
	 * height, in dp, is above heightThreshold (290).
	 */
	private boolean shouldShowThumbnail(Context context) {
		Rect rect = new Rect();
		View decor = (View)this.getParent();
		if (decor != null) {
			decor.getGlobalVisibleRect(rect);
		} else {
			rect = navigator.getDecorViewRect();
		}
		Point screenSize = ViewerUtils.getDpSizeCus(context, rect);
		if (!ViewerUtils.isInMultiWindow(getContext()) || screenSize.y > this.heightThreshold) {
			return DEFAULT_ON;
		}
		return DEFAULT_OFF;
		
	}

	// Positions the popup, the bar items, the thumb and the progress relative to the seek bar.
	private void layoutViews(){
		// Thumb size is recomputed on each layout, since it depends on the parent rectangle and
		// orientation, which may change between layouts.
		computeThumbSize(getContext());
		int rootOffset[] = new int[2];
		getLocationOnScreen(rootOffset);
		int containerOffset[] = new int[2];
		seekBar.getLocationOnScreen(containerOffset);
		ViewerUtils.subtractOffsets(rootOffset, containerOffset);
		View container = findViewById(R.id.navi_contorl_bar);
		int navOffset[] = new int[2];
		container.getLocationOnScreen(navOffset);
		ViewerUtils.subtractOffsets(rootOffset, navOffset);
		// barPos, taken from the adjusted seek bar offset, is the start progressToX adds to; xpos
		// is the thumb's centre for the current progress.
		int barPos = containerOffset[0];
		float xpos = progressToX(barPos, getProgress());
		
		// The popup is centred on xpos and clamped to the view's width, e.g. xpos 250 and a 300 px
		// popup give left 100; a left below 0 becomes 0. It sits navi_label_margin above the
		// control bar, and the arrow is centred the same way with its bottom on the popup's
		// bottom.
		if (popupView.getVisibility() == VISIBLE) {
			int left = (int) (xpos - popupView.getWidth() / 2.0F + 0.5F);
			left = left < 0 ? 0 : left;
			if(left > getWidth() - popupView.getWidth()){
				left = getWidth() - popupView.getWidth();
			}
			int top = navOffset[1] - (int) getContext().getResources().getDimension(R.dimen.navi_label_margin) - popupView.getHeight();
			int right = left + popupView.getWidth();
			int bottom = top + popupView.getHeight();
			popupView.layout(left, top, right, bottom);
			
			left = (int) (xpos - popupArrow.getWidth() / 2.0F + 0.5F);
			left = left < 0 ? 0 : left;
			if(left > getWidth() - popupArrow.getWidth()){
				left = getWidth() - popupArrow.getWidth();
			}
			top = bottom - popupArrow.getHeight();
			right = left + popupArrow.getWidth();
			bottom = top + popupArrow.getHeight();
			popupArrow.layout(left, top, right, bottom);
		}

		for (BarItem pair : barBookmarkItems) {
			if (pair.barFrame != null) {
				int cursor = pair.position;
				// Right-to-left mirrors stored positions against progressMax, as for the thumb.
				if (direction == DIRECTION_RTL) {
					cursor = getProgressMax() - cursor;
				}
				
				int left = (int) (progressToX(barPos, cursor) - pair.barFrame.getWidth() / 2.0F + 0.5F);
			
				int right = left + pair.barFrame.getWidth();
				int top = navOffset[1] - (int) getContext().getResources().getDimension(R.dimen.bar_bookmark_margin);
				int bottom = top + pair.barFrame.getHeight();
				pair.barFrame.layout(left, top, right, bottom);
			}
		}

		ArrayList<View> visibleThumbnails = new ArrayList<View>();
		
		// Markers are centred vertically on the seek bar; thumbnails sit bar_thumbnail_margin
		// above the control bar and are collected so separateOverlaps can push neighbours apart.
		for (BarItem pair : barHistoryItems) {
			int cursor = pair.position;
			if (direction == DIRECTION_RTL) {
				cursor = getProgressMax() - cursor;
			}
			int left;
			int right;
			int top;
			int bottom;
			if (pair.barFrame != null) {
				left = (int) (progressToX(barPos, cursor) - pair.barFrame.getWidth() / 2.0F + 0.5F);
				
				right = left + pair.barFrame.getWidth();
				top = (int)(containerOffset[1] + (seekBar.getHeight() - pair.barFrame.getHeight()) / 2.0F + 0.5F);
				bottom = top + pair.barFrame.getHeight();
				pair.barFrame.layout(left, top, right, bottom);
			}
			if (pair.thumbFrame != null) {
				left = (int) (progressToX(barPos, cursor) - pair.thumbFrame.getWidth() / 2.0F + 0.5F);
				right = left + pair.thumbFrame.getWidth();
				top = navOffset[1] - (int) getContext().getResources().getDimension(R.dimen.bar_thumbnail_margin) - pair.thumbFrame.getHeight();
				bottom = top + pair.thumbFrame.getHeight();
				pair.thumbFrame.layout(left, top, right, bottom);

				// keep the thumbnails sorted by their left edge
				int order = 0;
				while (order < visibleThumbnails.size()) {
					if (left < visibleThumbnails.get(order).getLeft()) {
						break;
					} else {
						order++;
					}
				}
				visibleThumbnails.add(order, pair.thumbFrame);
			}
		}

		separateOverlaps(visibleThumbnails);
		visibleThumbnails.clear();

		// The seek thumb is centred on xpos horizontally and on the seek bar vertically.
		int left = (int) ((xpos - seekThumb.getWidth()
					/ 2.0F) + 0.5F);
		int top = (int) ((containerOffset[1] + (seekBar
					.getHeight() - seekThumb.getHeight()) / 2.0F) + 0.5F);
		int right = left + seekThumb.getWidth();
		int bottom = top + seekThumb.getHeight();
		
		seekThumb.layout(left, top, right, bottom);
		top = seekBar.getTop();
		bottom = seekBar.getBottom();
		// left here is the distance from the track start to the thumb. Left to right, the fill
		// runs from the track start to the thumb; right to left, from the thumb to the track end.
		// E.g. xpos 250.5, barPos and seekBar left both 20, padding 30: distance 201, fill
		// 50..251.
		left = (int) ((xpos - barPos) - seekBar.getPaddingLeft() + 0.5F);
		int xleftpos = (int) ((seekBar.getLeft() + seekBar
				.getPaddingLeft()) + left);
		if (direction == DIRECTION_RTL) {
			right = seekBar.getRight() - seekBar.getPaddingRight();
		} else {
			xleftpos = (int) ((seekBar.getLeft() + seekBar
					.getPaddingLeft()));
			right = (int) (xleftpos + left);
		}
		seekProgress.layout(xleftpos,
				top, right, bottom);
		
		// Chapter buttons are placed only when setChapterButtonsVisible(true) was called and they
		// are showing; their bottom is raised above the seek bar by half the spare height computed
		// from the bottom controls and TitleBar.barHeight, and their horizontal positions are
		// kept.
		if (chapterButtonsVisible) {
			if (chapterLeftButton.getVisibility() == VISIBLE) {
				int resoure[] = new int[2];
				LinearLayout titlebar = (LinearLayout) findViewById(R.id.ll_navi_bottom_controls);
				titlebar.getLocationOnScreen(resoure);
				int height = TitleBar.barHeight;
				int delta = (resoure[1] + titlebar.getHeight() - (rootOffset[1] + height) - chapterLeftButton.getHeight()) / 2;
				bottom = containerOffset[1] - delta;
				top = bottom - chapterLeftButton.getHeight();
				
				left = chapterLeftButton.getLeft();
				right  = chapterLeftButton.getRight();
				chapterLeftButton.layout(left, top, right, bottom);
				
				left = chapterRightButton.getLeft();
				right = chapterRightButton.getRight();
				chapterRightButton.layout(left, top, right, bottom);
			}
		}
		
	}

	/**
	 * Label refresh for drags, where the page title is looked up rather than given.
	 */
	private void refreshLabels(int position) {
		updateLabels(position, null);
	}


	/**
	 * position is in seek units and is mirrored back to a controller position first in
	 * right-to-left mode. When name is null the title from getPrimaryLabel is used. Empty or null
	 * labels become a single space. Label errors are reported, but the thumbnail step still runs.
	 */
	private void updateLabels(int position, String name) {
		Exception error = null;
		try {
			if (direction == DIRECTION_RTL) {
				position = navigator.getIndex() - position;
			}
		} catch (Exception e) {
			// without the page count the labels are skipped and the first page is used
			error = e;
			position = 0;
		}
		if (error == null) {
			try {
				if (name == null) {
					name = getPrimaryLabel(position);
					if (name == null || name.length() == 0) {
						name = " ";
					}
				}

				TextView label1 = (TextView) findViewById(R.id.navi_label1);
				label1.setText(name);
				name = getSecondaryLabel(position);
				if (name == null || name.length() == 0) {
					name = " ";
				}
				TextView label2 = (TextView) findViewById(R.id.navi_label2);
				label2.setText(name);
			} catch (Exception e) {
				error = e;
			}
		}
		if (error != null) {
			handleError(error);
		}
		Bitmap bitmap = null;
		if (shouldShowThumbnail(getContext())) {
			// As in addBarItem, createBitmap receives position + 1.
			bitmap = navigator.createBitmap(position + 1, thumbWidth, thumbHeight);
		}
		// With a thumbnail the popup is as wide as the thumbnail plus navi_label_thumbnail_padding
		// on each side; without one it takes 80 % of the screen width from getDpSizeCus and
		// getDisplayDensity, capped at navi_label_max_width.
		if (bitmap != null) {
			popupThumb.setImageBitmap(bitmap);
			popupThumb.setVisibility(VISIBLE);
			int cursor = (int)getContext().getResources().getDimension(R.dimen.navi_label_thumbnail_padding);
			LayoutParams params = (LayoutParams) popupView.getLayoutParams();
			params.width = thumbWidth + cursor + cursor;
			params.height = LayoutParams.WRAP_CONTENT;
			popupView.setLayoutParams(params);
		} else {
			popupThumb.setVisibility(GONE);
			int maxWidth = (int)getContext().getResources().getDimension(R.dimen.navi_label_max_width);
			Rect rect = new Rect();
			View decor = (View)this.getParent();
			if (decor != null) {
				decor.getGlobalVisibleRect(rect);
			} else if (navigator != null) {
				rect = navigator.getDecorViewRect();
			}
			Point size = ViewerUtils.getDpSizeCus(getContext(), rect);
			int width = (int)((int)(size.x * ViewerUtils.getDisplayDensity(getContext())) * 0.8);
			if (width > maxWidth) {
				width = maxWidth;
			}
			LayoutParams params = (LayoutParams) popupView.getLayoutParams();
			params.width = width;
			params.height = LayoutParams.WRAP_CONTENT;
			popupView.setLayoutParams(params);
		}
		requestLayout();
	}

	/**
	 * Inflated without a parent and added as a child here, so findViewById on this view reaches
	 * the palette views.
	 */
	private void inflateSeekLayout() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.navi_palet, null);
		this.addView(rootView);
	}

	/**
	 * The popup starts hidden; it is shown only by previewPage and startPopupAnimation.
	 */
	private void bindViews() {
		barContainer = (FrameLayout) findViewById(R.id.bar_container);
		touchBlocker = (LinearLayout) findViewById(R.id.navi_contorl_bar);
		touchBlocker.setOnTouchListener(touchBlockListener);
		seekBar = (ImageView) findViewById(R.id.seek_bar);
		seekProgress = (ImageView) findViewById(R.id.seek_progress);
		seekThumb = (ImageView) findViewById(R.id.thumb_bar);
		seekThumb.setOnTouchListener(new SeekThumbTouchListener());
		chapterLeftButton = (ImageButton) findViewById(R.id.navi_chapter_l);
		chapterRightButton = (ImageButton) findViewById(R.id.navi_chapter_r);
		chapterLeftButton.setOnClickListener(chapterClickListener);
		chapterRightButton.setOnClickListener(chapterClickListener);
		navFirstButton = (ImageButton) findViewById(R.id.navi_first);
		navLastButton = (ImageButton) findViewById(R.id.navi_last);
		navFirstButton.setOnClickListener(firstPageClickListener);
		navLastButton.setOnClickListener(lastPageClickListener);
		popupView = (LinearLayout) findViewById(R.id.navi_label_last);
		popupArrow = (ImageView) findViewById(R.id.navi_label_arrow);
		popupThumb = (ImageView) findViewById(R.id.navi_label_thumbnail);
		hidePopup();
	}


	/**
	 * Reads the controller's progress into the seek bar, mirrored against progressMax in
	 * right-to-left mode, and sets only the second label. The right-to-left label index,
	 * getIndex() - progress, gives back the controller's own value when progressMax equals
	 * getIndex(), as showNavi arranges. When a chapter is found, initNavigation shows the chapter
	 * buttons for it.
	 */
	public void syncProgress() {
		try {
			if (navigator != null) {
				seekBar.setEnabled(DEFAULT_ON);
				int progress = navigator.getProgress();
				if (direction == DIRECTION_RTL) {
					setProgress(getProgressMax() - progress);
					TextView label = (TextView) findViewById(R.id.navi_label2);
					label.setText(getSecondaryLabel(navigator.getIndex() - getProgress()));
				} else {
					setProgress(progress);
					TextView label = (TextView) findViewById(R.id.navi_label2);
					label.setText(getSecondaryLabel(getProgress()));
				}
				currentChapter = getChapterInfo();
				if (currentChapter != null) {
					initNavigation();
				}
			}
		} catch (Exception e) {
			handleError(e);
		}

		return;
	}

	/**
	 * History markers are rebuilt from BookPropertyUtil.getHistoryList() and added with reflectDb
	 * false, so loading writes nothing new; any item dropped past MAX_BAR_ITEMS still has its
	 * stored record deleted.
	 */
	public void loadBarItems(ArrayList<BookmarkData> bookmarks, ArrayList<BookmarkData> histories) {
		setBarBookmark(bookmarks);
		ArrayList<BookmarkData> historyList = new ArrayList<BookmarkData>();
		for (BookmarkProperty property : BookPropertyUtil.getHistoryList()) {
			BookmarkData item = BookmarkManager.fromProperty(property);
			historyList.add(item);
		}
		setBarHistory(historyList);
	}

	/**
	 * Direction and progressMax must be set before syncProgress, which mirrors against them.
	 */
	public void showNavi() {
		this.setVisibility(View.VISIBLE);
		if (navigator != null) {
			setDirection(navigator.getCount());
			setNaviMaxSize(navigator.getIndex());
			syncProgress();
		}
		closeMenu();
	}


	/**
	 * Calls refresh() on the controller at the start of each palette gesture; does nothing without
	 * a controller.
	 */
	public void cancelNavigatorTouch() {
		if (navigator != null) {
			navigator.refresh();
		}
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * In right-to-left mode the two end buttons swap click listeners, so navi_first runs open()
	 * and navi_last runs nextPage(); updateNavButtons then re-evaluates their enabled state.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		if (direction == DIRECTION_RTL) {
			findViewById(R.id.navi_first).setOnClickListener(lastPageClickListener);
			findViewById(R.id.navi_last).setOnClickListener(firstPageClickListener);
		} else {
			findViewById(R.id.navi_first).setOnClickListener(firstPageClickListener);
			findViewById(R.id.navi_last).setOnClickListener(lastPageClickListener);
		}
		updateNavButtons();
	}


	@Override
	public void release() {
		navigator = null;
		barContainer.setOnTouchListener(null);
		seekThumb.setOnTouchListener(null);
		popupView.setOnTouchListener(null);
		seekBar.setOnTouchListener(null);
		seekProgress.setOnTouchListener(null);
		chapterLeftButton.setOnClickListener(null);
		chapterRightButton.setOnClickListener(null);
		findViewById(R.id.navi_first).setOnClickListener(null);
		findViewById(R.id.navi_last).setOnClickListener(null);
		findViewById(R.id.navi_contorl_bar).setOnTouchListener(null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		super.dispatchKeyEvent(event);
		if ((event.getKeyCode() == 24 || event.getKeyCode() == 25) && BookViewSettings.isVolumeKeyEnabled(getContext().getApplicationContext())) {   
			return DEFAULT_ON;			
		}
		return DEFAULT_OFF;
	}

	/**
	 * A palette that is not visible returns at once. Hiding also ends any pending move, hides the
	 * chapter buttons without animation and closes the menu dialog.
	 */
	public void hideNaviPalet() {
		if (getVisibility() != VISIBLE) {
			return;
		}
		setVisibility(GONE);
		stopNavigatorJump();
		updateChapterButtons(null, DEFAULT_OFF);
		closeMenu();
	}

	public void setChapterButtonsVisible(boolean visible) {
		chapterButtonsVisible = visible;
	}


	/**
	 * Unlike the touch paths, this neither records history nor raises the processing flag, and
	 * select failures propagate to the caller.
	 */
	public void jumpToBookmark(BookmarkData position) throws ViewerException {
		setNaviMoveCompleteListener(naviMoveListener);
		navigator.select(position);
	}

	/**
	 * Nothing happens without a controller or while the menu is busy; otherwise the oldest history
	 * item is dropped at the cap and navigator.nextPage() is called.
	 */
	public void moveToFirst() {
		if (navigator == null || isMenuBusy()) {
			return;
		}
		if (barHistoryItems.size() >= MAX_BAR_ITEMS) {
			dropBarItem(barHistoryItems, 0);
		}
		setNaviMoveCompleteListener(naviMoveListener);
		setUserProcessing(DEFAULT_ON);
		try {
			navigator.nextPage();
		} catch (Exception e) {
			handleError(new ViewerException(76103, e));
		}
	}


	@Override
	protected void onLayout(boolean isChange, int left, int top, int right, int bottom) {
		super.onLayout(isChange, left, top, right, bottom);
		if (seekBar.getVisibility() != VISIBLE) {
			return;
		}
		layoutViews();
	}

	/**
	 * Does nothing until MenuManager reports it is loaded. Otherwise it hides the popup, restores
	 * the thumb to the progress at its last DOWN if a drag was in flight, and clears the pressed
	 * state of the buttons and any highlighted thumbnail frame.
	 */
	public void resetTouchState() {
		if (MenuManager.getInstance().isLoaded() == DEFAULT_OFF) {
			return;
		}
		hidePopup();
		cancelPopupAnimation();
		if (seekThumb != null && seekThumb.isPressed()) {
			seekThumb.setPressed(DEFAULT_OFF);
			setProgress(xToProgress(lastTouchX));
		}
		if (chapterLeftButton != null && chapterLeftButton.isPressed()) {
			chapterLeftButton.setPressed(DEFAULT_OFF);
		}
		if (chapterRightButton != null && chapterRightButton.isPressed()) {
			chapterRightButton.setPressed(DEFAULT_OFF);
		}
		if (navFirstButton != null && navFirstButton.isPressed()) {
			navFirstButton.setPressed(DEFAULT_OFF);
		}
		if (navLastButton != null && navLastButton.isPressed()) {
			navLastButton.setPressed(DEFAULT_OFF);
		}
		if (historyPressed == DEFAULT_ON && pressedView != null) {
			FadeInOutEffects.playFadeAnimationShown(pressedView);
			historyPressed = DEFAULT_OFF;
			pressedView = null;
		}
	}

	public void setNaviMaxSize(int max) {
		setProgressMax(max);
	}

	/**
	 * Refreshes the controller, then registers the listener that will receive the next move's
	 * callbacks; with no controller nothing is registered.
	 */
	public void setNaviMoveCompleteListener(ProgressListener listener) {
		if (navigator != null) {
			navigator.refresh();
			navigator.setListener(listener);
		}
	}

	public void setOnNaviListener(ViewerController listener) {
		navigator = listener;
	}

	public void setOnPaletEventListener(ViewerErrorCallback listener) {
		paletListener = listener;
	}

	/**
	 * Removes every history item's views but keeps their stored records.
	 */
	public void clearHistoryBarItems() {
		clearBarItems(barHistoryItems, DEFAULT_OFF);
	}

	/**
	 * Enables both end buttons, then disables one based on navigator.getSizes(): when both entries
	 * are nonzero and either reaches getIndex(), navi_last (left to right) or navi_first (right to
	 * left) is disabled; when either is zero the opposite button is. A null array leaves the
	 * buttons unchanged.
	 */
	public void updateNavButtons() {
		int[] back = navigator.getSizes();
		if (back != null) {
			findViewById(R.id.navi_first).setEnabled(DEFAULT_ON);
			findViewById(R.id.navi_last).setEnabled(DEFAULT_ON);
			if (back[0] != 0 && back[1] != 0) {
				if (back[0] >= navigator.getIndex() || back[1] >= navigator.getIndex()) {
					if(direction == DIRECTION_RTL){
						findViewById(R.id.navi_first).setEnabled(DEFAULT_OFF);
					}else{
						findViewById(R.id.navi_last).setEnabled(DEFAULT_OFF);
					}
				}
			} else if(direction == DIRECTION_RTL){
				findViewById(R.id.navi_last).setEnabled(DEFAULT_OFF);

			}else{
				findViewById(R.id.navi_first).setEnabled(DEFAULT_OFF);

			}
		}
	}
	
	
	
	private void setBarBookmark(ArrayList<BookmarkData> bookmarks) {
	}


	private void setBarHistory(ArrayList<BookmarkData> histories) {
		for (BookmarkData property : histories) {
			addBarItem(property, DEFAULT_OFF);
		}
	}

	/**
	 * Every progress change requests a layout, which is what moves the thumb and fill.
	 */
	private void setProgress(int progress) {
		this.progress = progress;
		requestLayout();
	}

	private void setProgressMax(int max) {
		this.progressMax = max;
	}

	/**
	 * MenuManager's processing flag, raised when a move starts and lowered by naviMoveListener.
	 */
	private void setUserProcessing(boolean processing) {
		if (MenuManager.getInstance() != null) {
			MenuManager.getInstance().setProcessing(processing);
		}
	}
	
	/**
	 * Removes the item at position from the list and its views from barContainer. With reflectDB
	 * the stored history record is deleted too: the matching scrap bookmark first in scrap-book
	 * mode, then the local record, stamped with the current time. A negative process count or a
	 * failed scrap delete stops before the local delete, leaving that record stored while its
	 * views are already gone.
	 */
	private void removeBarItem(ArrayList<BarItem> list, int position, boolean reflectDB) {
		BarItem item = list.remove(position);
		if (item != null) {
			if (item.barFrame != null) {
				barContainer.removeView(item.barFrame);
			}
			if (item.thumbFrame != null) {
				barContainer.removeView(item.thumbFrame);
			}
			if (reflectDB) {
				item.bookmark.setFlowId(BookmarkProperty.getBookmarkTypeInt(BookmarkType.BOOKMARK_TYPE_HISTORY));
				BookmarkProperty property = BookmarkManager.toProperty(item.bookmark);
				int processCount = navigator.getNextProcessCount();
				if (processCount < 0) {
					return;
				}
				property.setProcessCount(processCount);
				if (EBookUtil.isScrapBook()) {
					BookmarkProperty history = BookPropertyUtil.getSelectBookmarkHistory(property);
					if (history != null) {
						int error = EBookUtil.deleteScrapBookmark(ContentsManager.getInstance().getContentsFilepath(), ContentsManager.getInstance().getContentsId(), history);
						if (error != 0) {
							AppLogger.logDebug("[NaviPalet]barHistory deleteScrapBookmarkData failed. error:" + error);
							if (error == -48) {
								handleError(new ViewerException(77120, "90220"));
							} else {
								handleError(new ViewerException(77121, "90221"));
							}
							return;
						}
					}
				}
				BookPropertyUtil.deleteBookmarkHistory(property, EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss"));
			}
		}
	}

	/**
	 * Always removes index 0 until the list is empty.
	 */
	private void clearBarItems(ArrayList<BarItem> list, boolean reflectDB) {
		while (list.size() > 0) {
			removeBarItem(list, RESET_VALUE, reflectDB);
		}
	}

	/**
	 * Removes the item at position, 0 (the oldest) at every call here, and deletes its stored
	 * record.
	 */
	private void dropBarItem(ArrayList<BarItem> list, int position) {
		removeBarItem(list, position, DEFAULT_ON);
	}

	/**
	 * With a palette listener the error is handed over and this returns normally; otherwise it is
	 * thrown as a RuntimeException carrying the original as cause and its stack trace. Anything
	 * thrown along the way, including by the listener, leaves unchanged through sneakyThrow.
	 */
	private void handleError(Exception e) {
		try {
			if (paletListener != null) {
				paletListener.onError(e);
			} else {
				RuntimeException re = new RuntimeException();
				re.initCause(e);
				re.setStackTrace(e.getStackTrace());
				throw re;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable unchanged, checked exceptions included.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so it performs no check and the original throwable is
		// thrown as is; the declared return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

	/**
	 * One history or bookmark entry on the bar: its data, the marker frame, the thumbnail frame
	 * (null when no bitmap was made) and position, the findIndex value that layoutViews maps to an
	 * x on the seek bar.
	 */
	public static class BarItem { 
		public BookmarkData bookmark;
		public FrameLayout barFrame;
		public FrameLayout thumbFrame;
		public int position;

		public BarItem(BookmarkData bookmark, FrameLayout barFrame, FrameLayout thumbFrame, int position) {
			this.bookmark = bookmark;
			this.barFrame = barFrame;
			this.thumbFrame = thumbFrame;
			this.position = position;
		}
	}
}
