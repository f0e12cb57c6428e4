/*
 * Overlays a dictionary-search UI on a rendered page. setSearchDisplayInfo turns a
 * SearchDisplayInfo into InputRegion records, builds one touchable edit area per region and paints
 * the region contents into the page bitmap. A touch on an edit area, or handleSelection with a
 * DictSelectionInfo, moves the view to the search state and opens the DictListView panel. The
 * panel reaches the page renderer through the request listener, and the host app through the event
 * listener. The visibility of the overlay, the panel and the edit areas is driven by the state
 * field and the active and previewing flags.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.SearchDisplayInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.app.GaijiListAdapter;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.AppEventBus;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.AnimationPresets;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

/**
 * Transparent overlay that lays an edit area over each input region of the page and opens a
 * DictListView panel for dictionary search. It has two states, STATE_IDLE and
 * STATE_DICT_SEARCH, and stays invisible until showIfReady finds regions to show.
 */
public class DictSearchView2 extends FrameLayout {

	/**
	 * Numeric equivalents of the LayoutParams size constants, used for FrameLayout and
	 * LinearLayout params.
	 */
	private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;
	/**
	 * Share of the drawing rect's bottom coordinate used as the title height in setWindowRect.
	 */
	private static final float TITLE_HEIGHT_RATIO = 0.06f;

	private static final int STATE_IDLE = 0;
	private static final int STATE_DICT_SEARCH = 1;

	/**
	 * Single params instance shared by every full-size child added in this class.
	 */
	private FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
	private FrameLayout editAreaContainer;
	private DictAppTitleTextView titleView;
	private DictListView dictListView;

	private ArrayList<InputRegion> inputRegions = new ArrayList<InputRegion>();
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();
	private ArrayList<DictAppEditAreaView> editAreaViews = new ArrayList<DictAppEditAreaView>();

	/**
	 * Page renderer side: search execution, preview drawing, pointer release and draw-update
	 * control; most calls are null-guarded.
	 */
	private XmdfUIBase.DictSearchRequestListener requestListener;
	private OnDictViewEventListener eventListener;
	private EditText focusedEditText;
	/**
	 * Starts at STATE_IDLE (0); applyState writes it only after it has compared the old value.
	 */
	private int state;

	/**
	 * True while a non-null SearchDisplayInfo is set; showIfReady and the hide paths check it
	 * before the whole overlay is hidden.
	 */
	private boolean active = false;
	/**
	 * Set by handleSelection to keep showIfReady from making the overlay visible; cleared when the
	 * panel opens through applyState.
	 */
	private boolean previewing = false;
	/**
	 * True only during onBookMarkSelected in selectResult, so a setSearchDisplayInfo(null)
	 * arriving in that call animates the return to idle.
	 */
	private boolean awaitingResult = false;
	/**
	 * Guards requestReleasePointer so it is sent once per search session; reset to false on
	 * entering the idle state.
	 */
	private boolean pointerReleased = false;

	/**
	 * Used for a newly created panel until setWindowRect computes a real height.
	 */
	private int titleHeight = 60; // initial value

	private Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Runs when the panel's hide animation ends, so the panel is reset and the overlay hidden
		// only after the fade has played.
		@Override
		public void onAnimationEnd(Animation animation) {
			dictListView.resetView();
			if (!active) {
				setVisibility(View.GONE);
			}
			if (eventListener != null) {
				eventListener.onClosed();
				eventListener.requestFocusToContentView();
			}
		}
	};

	private DictAppEditAreaView.LayoutChangeListener layoutChangeListener = new DictAppEditAreaView.LayoutChangeListener() {

		@Override
		public void onLayoutChanged(final int left, final int top, final int right, final int bottom) {
			// Ignored when no edit areas exist, e.g. after clearEditAreas, so a late layout pass
			// does not ask for a redraw of discarded areas.
			if (requestListener != null && editAreaViews.size() != 0) {
				requestListener.onUpdateEditLayout();
			}
		}
	};

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts on finger lift only, and always returns false so the EditText still gets its
			// normal touch handling.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v instanceof EditText) {
					focusedEditText = (EditText) v;
					// The host may claim the touch, in which case the panel is not opened and the
					// focused edit text stays recorded.
					if (eventListener.consumeEditTouch(false)) {
						return true;
					}
					// The pointer is released at the centre of the touched region, or at (0, 0)
					// when the tag is not an InputRegion.
					Point point = new Point(0, 0);
					if (v.getTag() instanceof InputRegion) {
						InputRegion region = (InputRegion) v.getTag();
						point.x = region.getRect().centerX();
						point.y = region.getRect().centerY();
					}
					refreshSearchPanel();
					applyState(STATE_DICT_SEARCH, true);
					requestListener.requestReleasePointer(point);
					pointerReleased = true;
				}
			}
			return false;
		}
	};

	private DictListView.DictSearchCallback panelListener = new DictListView.DictSearchCallback() {

		@Override
		public void updatePreview(BookMark emptyBookmark) {
			if (requestListener != null) {
				requestListener.updatePreview(emptyBookmark);
			}
		}

		@Override
		public void setPreviewListener(XmdfDraw.XmdfDrawPreviewListener listener) {
			if (requestListener != null) {
				requestListener.setXmdfDrawPreviewListener(listener);
			}
		}

		@Override
		public void reportError(Exception ex) {
			forwardError(ex);
		}

		@Override
		public void previewSetting(FontInfo info, Rect viewRect) {
			if (requestListener != null) {
				requestListener.previewSetting(info, viewRect);
			}
		}

		@Override
		public GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener() {
			if (requestListener != null) {
				return requestListener.getRequestGaijiImageListener();
			}
			return null;
		}

		@Override
		public SearchResultListInfo getSearchResult(final int resultCount, final boolean isWithThumbnail) {
			if (requestListener != null) {
				return requestListener.getSearchResult(resultCount, isWithThumbnail);
			}
			return null;
		}

		@Override
		public void clearSearch() {
			if (requestListener != null) {
				requestListener.clearSearch();
			}
		}

		// Destroys the preview and clears the search only with a request listener, but always
		// returns to idle with the hide animation.
		@Override
		public void onBack() {
			if (requestListener != null) {
				previewDestroy();
				requestListener.clearSearch();
			}
			applyState(STATE_IDLE, true);
		}

		@Override
		public boolean startSearch(final String keyword) {
			if (requestListener != null) {
				// If no edit touch has released the pointer yet, it is released at the centre of
				// the region whose index the panel holds; an index past the region list is
				// skipped.
				if (!pointerReleased && dictListView != null) {
					int index = dictListView.getSearchInfo().getIndex();
					if (index < inputRegions.size()) {
						InputRegion region = inputRegions.get(index);
						if (region != null) {
							Point point = new Point();
							// Midpoint by integer division, e.g. left 100 and right 301 give 100 +
							// 201 / 2 = 200.
							point.x = region.getRect().left + (region.getRect().right - region.getRect().left) / 2;
							point.y = region.getRect().top + (region.getRect().bottom - region.getRect().top) / 2;
							requestListener.requestReleasePointer(point);
							pointerReleased = true;
						}
					}
				}
				return requestListener.startSearch(keyword);
			}
			return false;
		}

		@Override
		public void previewDestroy() {
			if (requestListener != null) {
				requestListener.previewDestroy();
			}
		}

		@Override
		public void selectResult(SearchResultData resultData) {
			if (requestListener == null) {
				return;
			}
			// Results are ignored unless the panel is open, e.g. after onBack has already reset
			// the state.
			if (state != STATE_DICT_SEARCH) {
				return;
			}
			AppLogger.logDebug("[XmdfDictView]itemSelect resultString:" + resultData.getResultString());
			requestListener.clearSearch();
			if (eventListener != null) {
				// Posts the current selection with the panel's list info on the event bus as a
				// DictSelectionInfo, the type handleSelection looks for.
				BookmarkData selectedBookmark  = eventListener.getSelectionInfo();
				if (selectedBookmark != null) {
					BookmarkData combined = new DictSelectionInfo(selectedBookmark,
							dictListView.getListInfo());
					AppEventBus.getInstance().post(combined);
				}
				awaitingResult = true;
				BookMark bookMark = new BookMark();
				bookMark.setBlockNo(resultData.getBlockNo());
				bookMark.setCharID(resultData.getCharID());
				bookMark.setFlowID(resultData.getFlowID());
				// Draw updates are enabled before the jump so the target page is rendered.
				requestListener.setIsEnableDrawUpdate(true);
				eventListener.onBookMarkSelected(bookMark);
				awaitingResult = false;
			}
		}
	};

	/**
	 * Immutable description of one editable region: its rect in page coordinates, its position in
	 * the display info and the shared search parameters.
	 */
	static class InputRegion {

		private int index;
		private Rect rect;
		private long flowId;
		private short inputType;
		private String inputString;
		private short searchType;
		private String tableName;

		private boolean flagBit1 = false;
		private boolean flagBit8 = false;
		private boolean flagBit2 = false;
		private boolean flagBit4 = false;

		public InputRegion(final int index, final Rect rect,
				final long flowId, final short inputType, final short searchType,
				final String inputString, final String tableName) {
			this.index = index;
			this.rect = rect;
			this.flowId = flowId;
			this.inputType = inputType;
			this.searchType = searchType;
			this.inputString = inputString;
			this.tableName = tableName;
			// Each flag is a single bit test on inputType, e.g. inputType 0x0009 sets flagBit1 and
			// flagBit8 and leaves flagBit2 and flagBit4 false.
			if ((inputType & 0x0001) == 0x0001) {
				this.flagBit1 = true;
			}
			if ((inputType & 0x0008) == 0x0008) {
				this.flagBit8 = true;
			}
			if ((inputType & 0x0002) == 0x0002) {
				this.flagBit2 = true;
			}
			if ((inputType & 0x0004) == 0x0004) {
				this.flagBit4 = true;
			}
		}

		public long getFlowId() {
			return this.flowId;
		}

		public String getInputString() {
			return this.inputString;
		}

		public short getInputType() {
			return this.inputType;
		}

		public Rect getRect() {
			return this.rect;
		}

		public int getIndex() {
			return this.index;
		}

		public short getSearchType() {
			return this.searchType;
		}

		public String getTableName() {
			return this.tableName;
		}

		public boolean hasFlagBit2() {
			return this.flagBit2;
		}

		public boolean hasFlagBit1() {
			return this.flagBit1;
		}

		public boolean hasFlagBit8() {
			return this.flagBit8;
		}

		public boolean hasFlagBit4() {
			return this.flagBit4;
		}
	}

	public DictSearchView2(Context context) {
		super(context);

		// Starts invisible; showIfReady makes it visible once regions exist.
		super.setVisibility(View.INVISIBLE);
		this.initViews();
	}

	/**
	 * Shows the overlay only if not previewing, active, not yet visible and with at least one
	 * input region; otherwise it changes nothing.
	 */
	public void showIfReady() {
		if (previewing) {
			return;
		}
		if (!active) {
			return;
		}
		if (getVisibility() == View.VISIBLE) {
			return;
		}
		if (inputRegions.size() > 0) {
			setVisibility(View.VISIBLE);
		}
	}

	private void refreshSearchPanel() {
		if (dictListView != null) {
			dictListView.hidePreview();
		}
	}

	/**
	 * Moves between idle and search. The idle branch re-enables the edit texts and hides the
	 * panel, animated only if requested and the panel is on screen. The search branch creates the
	 * panel on first use, binds it to the focused region and shows it.
	 */
	private void applyState(int state, boolean transition) {
		if (state == STATE_IDLE) {
			setEditTextEnabled(true);
			setEditTextFocusable(true);
			showIfReady();
			pointerReleased = false;
			if (requestListener != null) {
				requestListener.setIsEnableDrawUpdate(true);
			}
			// Compares against the old state because this.state is only updated at the end of the
			// method.
			if (this.state == STATE_DICT_SEARCH && dictListView != null) {
				if (transition && dictListView.isShown()) {
					AnimationPresets.hideFadeSlideDown(dictListView, animationEndListener);
				} else {
					dictListView.setVisibility(View.GONE);
					// Without animation there is no end callback, so the overlay is hidden and
					// content focus requested here instead.
					if (!active) {
						setVisibility(View.GONE);
						if (this.eventListener != null) {
							this.eventListener.requestFocusToContentView();
						}
					}
				}
			}
		} else {
			previewing = false;
			setEditTextPressed(false);
			setEditTextFocusable(false);
			if (dictListView == null) {
				// The panel is created lazily and added after the title and edit-area container,
				// so it draws above them.
				dictListView = new DictListView(getContext(), panelListener);
				dictListView.setTitle(this.titleView.getText().toString());
				addView(dictListView, fullLayoutParams);
				dictListView.setTitleHeight(titleHeight);
			}
			if (focusedEditText != null) {
				dictListView.setSearchInfo((InputRegion) focusedEditText.getTag());
			}
			if (transition) {
				// The slide starts from the focused region's top edge measured below the title.
				AnimationPresets.showFadeSlideUp(dictListView,
						((InputRegion) focusedEditText.getTag()).getRect().top - this.titleView.getHeight());
				dictListView.requestFocus();
				dictListView.requestFocusFromTouch();
				dictListView.focusSearchField();
			} else {
				dictListView.setVisibility(View.VISIBLE);
			}
		}
		this.state = state;
	}

	/**
	 * Rebuilds the region list from the display info; per-region values come from the parallel
	 * arrays at index i, and flow ID, search type and input string are shared by all regions.
	 */
	private void buildInputRegions(SearchDisplayInfo searchDisplayInfo, Bitmap bitmapToDraw) {
		inputRegions.clear();
		if (searchDisplayInfo != null) {
			short inputRegionNum = searchDisplayInfo.getInputRegionNum();
			long flowID = searchDisplayInfo.getFlowID();
			short searchType =  searchDisplayInfo.getSearchType();
			String inputString = searchDisplayInfo.getInputString();
			for(int i=0; i < inputRegionNum; i++) {
				Rect inputRegionRect =
					new Rect(searchDisplayInfo.getEditBoxStartXList()[i],
							searchDisplayInfo.getEditBoxStartYList()[i],
							searchDisplayInfo.getEditBoxEndXList()[i],
							searchDisplayInfo.getEditBoxEndYList()[i]);
				String tableName = searchDisplayInfo.getTableNameList()[i];
				// A null table name is stored as an empty string, so getTableName never returns
				// null.
				if(tableName == null){
				    tableName = "";
				} else if(tableName.equals("")){
				    tableName = "";
                }
				InputRegion inputRegion = new InputRegion(i, inputRegionRect,
						flowID, searchDisplayInfo.getInputTypeList()[i], searchType, inputString, tableName);
				inputRegions.add(inputRegion);
			}
		}
		// Edit areas are rebuilt even when the display info is null, which leaves no areas after
		// clearing.
		buildEditAreas(bitmapToDraw);
	}

	/**
	 * Only the rect's vertical extent is applied: the view gets a top margin of rect.top, a height
	 * of rect.bottom minus rect.top and the full width.
	 */
	private View wrapEditArea(final Rect rect, final DictAppEditAreaView view) {
		ViewGroup container = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		layoutParams.topMargin = rect.top;
		layoutParams.width = MATCH_PARENT;
		layoutParams.height = rect.bottom - rect.top;
		view.setLayoutParams(layoutParams);
		container.addView(view, layoutParams);
		return container;
	}

    private void setDictAppEditAreaViewVisibility(final int visibility) {
        for (int i = 0; i < editAreaViews.size(); i++) {
            editAreaViews.get(i).setVisibility(View.GONE);
        }
    }

	/**
	 * Detaches layout listeners before discarding the views so no stale callback triggers a
	 * redraw; after this the setEditText* loops have nothing to act on.
	 */
	private void clearEditAreas() {
		for (int i = 0; i < editAreaViews.size(); i++) {
			editAreaViews.get(i).setOnLayoutChangeListener(null);
			editAreaViews.get(i).releaseIcons();
			editAreaViews.get(i).setVisibility(View.GONE);
		}
		invalidate();
		editAreaViews.clear();
		editAreaContainer.removeAllViews();
		this.editTexts.clear();
	}

	/**
	 * Single off-screen area used to paint region contents into the page bitmap; kept across
	 * rebuilds until clearPreview drops it.
	 */
	private DictAppEditAreaView previewArea;

	private void buildEditAreas(Bitmap bitmapToDraw) {
		clearEditAreas();
		for (int i = 0; i < inputRegions.size(); i++) {
			// Created once, on the first iteration when absent, with the first region's info and
			// position.
			if (previewArea == null) {
				previewArea = new DictAppEditAreaView(getContext());
				previewArea.setViewMode(2);
				previewArea.setSearchInfo(inputRegions.get(0));
				View wrapper = wrapEditArea(inputRegions.get(i).getRect(), previewArea);
				addView(wrapper, fullLayoutParams);
			}
			DictAppEditAreaView editAreaView = new DictAppEditAreaView(getContext());
			editAreaView.setViewMode(1);
			editAreaView.setSearchInfo(inputRegions.get(i));
			editAreaViews.add(editAreaView);
			EditText editText = editAreaView.getEditText();
			editText.setOnTouchListener(touchListener);
			editText.setTag(this.inputRegions.get(i));
			// Edit texts start non-focusable; entering the idle state makes them focusable.
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
			this.editTexts.add(editText);
			View wrapper = wrapEditArea(inputRegions.get(i).getRect(), editAreaView);
			editAreaContainer.addView(wrapper, fullLayoutParams);
		}
		drawEditAreas(bitmapToDraw);
	}

	/**
	 * A non-null info activates the overlay and rebuilds the regions; null deactivates it and
	 * closes the panel or disables the edit texts, depending on state.
	 */
	public void setSearchDisplayInfo(final SearchDisplayInfo sdi, Bitmap bitmapToDraw) {
		if (sdi != null) {
			buildInputRegions(sdi, bitmapToDraw);
			active = true;
			showIfReady();
		} else {
			active = false;
			if (state == STATE_DICT_SEARCH) {
				applyState(STATE_IDLE, awaitingResult);
			} else if (state == STATE_IDLE) {
				setEditTextEnabled(false);
				setDictAppEditAreaViewVisibility(View.GONE);
			}
		}
	}

	private void setEditTextEnabled(boolean enabled) {
		int size = this.editTexts.size();
		for (int i = 0; i < size; i++) {
			this.editTexts.get(i).setEnabled(enabled);
		}
	}

	private void setEditTextFocusable(boolean focusable) {
		int size = this.editTexts.size();
		for (int i = 0; i < size; i++) {
			this.editTexts.get(i).setFocusable(focusable);
			this.editTexts.get(i).setFocusableInTouchMode(focusable);
		}
	}

	private void setEditTextPressed(boolean pressed) {
		int size = this.editTexts.size();
		for (int i = 0; i < size; i++) {
			this.editTexts.get(i).setPressed(pressed);
		}
	}

	private void initViews() {
		titleView = new DictAppTitleTextView(getContext());
		titleView.setVisibility(View.INVISIBLE);
		titleView.setText("");
		addView(titleView);
		editAreaContainer = new FrameLayout(getContext());
		addView(editAreaContainer, fullLayoutParams);
	}

	private void forwardError(Exception ex) {
		if (eventListener == null) {
			// no listener to report to: rethrow wrapped with the original stack trace
			RuntimeException wrapped = new RuntimeException();
			wrapped.initCause(ex);
			wrapped.setStackTrace(ex.getStackTrace());
			throw wrapped;
		}
		eventListener.onError(ex);
	}

	/**
	 * Returns the rect with the greatest bottom edge; on a tie the earlier region wins because the
	 * comparison is strict, e.g. bottoms 300, 500, 500 select the second. Returns null with no
	 * regions.
	 */
	public Rect getLastEditTextRect() {
		int size = inputRegions.size();
		if (size <= 0) {
			return null;
		}
		Rect lastBottom = null;
		for (int i = 0; i < inputRegions.size(); i++) {
			if (lastBottom == null) {
				lastBottom = inputRegions.get(i).getRect();
			} else if (lastBottom.bottom < inputRegions.get(i).getRect().bottom) {
				lastBottom = inputRegions.get(i).getRect();
			}
		}
		return lastBottom;
	}

	/**
	 * Returns true and reopens the panel with the saved list info only for a DictSelectionInfo.
	 * previewing is set after applyState because the search branch clears it. Draw updates are
	 * turned off while the saved results are shown.
	 */
	public boolean handleSelection(final BookmarkData selectedBookmark, BookMark bookMark) {
		if (selectedBookmark instanceof DictSelectionInfo) {
			setVisibility(View.VISIBLE);
			applyState(STATE_DICT_SEARCH, false);
			previewing = true;
			dictListView.restoreListInfo(((DictSelectionInfo) selectedBookmark).getPanelInfo());
			if (requestListener != null) {
				requestListener.setIsEnableDrawUpdate(false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Copy of a BookmarkData that also carries the panel's list info; with a null source only the
	 * info is set.
	 */
	private static class DictSelectionInfo extends BookmarkData {

		private DictListView.DictListInfo info;

		public DictSelectionInfo(final BookmarkData selectedBookmark, final DictListView.DictListInfo info) {
			if (selectedBookmark != null) {
				setSequence(selectedBookmark.getSequence());
				setCharOffset(selectedBookmark.getCharOffset());
				setLocation(selectedBookmark.getLocation());
				setDisplayType(selectedBookmark.getDisplayType());
				setStartPage(selectedBookmark.getStartPage());
				setFlowId(selectedBookmark.getFlowId());
				setHighlighted(selectedBookmark.isHighlighted());
				setLabel(selectedBookmark.getLabel());
				setText(selectedBookmark.getText());
				setColor(selectedBookmark.getColor());
				setEndOffset(selectedBookmark.getEndOffset());
			}
			this.info = info;
		}
		public DictListView.DictListInfo getPanelInfo() {
			return this.info;
		}
	}

	/**
	 * Does nothing until a panel has been created; otherwise releases it, removes the preview
	 * area's wrapper and clears the edit areas, so the next build creates a new preview area.
	 */
	public void clearPreview() {
		if (dictListView != null) {
			dictListView.release();
			if (previewArea != null) {
				previewArea.releaseIcons();
				removeView((View) previewArea.getParent());
			}
			previewArea = null;
			clearEditAreas();
		}
	}

	/**
	 * Paints the title and each region into the bitmap; it returns at once for a null or recycled
	 * bitmap.
	 */
	public void drawEditAreas(Bitmap bitmapToDraw) {
		if (bitmapToDraw == null || bitmapToDraw.isRecycled()) {
			return;
		}
		Canvas canvas = new Canvas(bitmapToDraw);
		if (previewArea != null) {
			titleView.setOnLayoutChangeListener(null);
			// If the title reports it could not draw, the layout listener is attached so a later
			// layout asks the renderer to update the edit layout.
			boolean areaViewDrawn = this.titleView.drawIfSized(canvas);
			if (!areaViewDrawn) {
				titleView.setOnLayoutChangeListener(layoutChangeListener);
			}
			previewArea.setOnLayoutChangeListener(null);
			// Stops at the first region that cannot be drawn and waits for a layout change,
			// leaving later regions unpainted for this pass.
			for (int i = 0; i < inputRegions.size(); i++) {
				areaViewDrawn = previewArea.drawSearchInfo(canvas, inputRegions.get(i));
				if (!areaViewDrawn) {
					previewArea.setOnLayoutChangeListener(layoutChangeListener);
					break;
				}
			}
		}
	}

	public void setDictSearchRequestListener(XmdfUIBase.DictSearchRequestListener listener) {
		this.requestListener = listener;
	}

	public void setOnXmdfDictViewEventListener(final OnDictViewEventListener listener) {
		this.eventListener = listener;
	}

	public interface OnDictViewEventListener {

		void onBookMarkSelected(BookMark result);

		BookmarkData getSelectionInfo();

		boolean consumeEditTouch(boolean ignoreLinkCheck);

		boolean isScrapBookContent();

		void onClosed();

		void onError(Exception e);

		void requestFocusToContentView();
	}

	public void setTitle(final String title) {
		titleView.setText(title);
		if (dictListView != null) {
			dictListView.setTitle(title);
		}
	}

	/**
	 * Title height is zero for scrapbook content, otherwise 6% of the drawing rect's bottom,
	 * truncated, e.g. bottom 1280 gives 76.
	 */
	public void setWindowRect(Rect drawingRect) {
		if (eventListener != null && eventListener.isScrapBookContent()) {
			titleHeight = 0;
		} else {
			titleHeight = (int) (drawingRect.bottom * TITLE_HEIGHT_RATIO);
		}
		titleView.setLayoutParamsHeight(titleHeight);
		if (dictListView != null) {
			dictListView.setTitleHeight(titleHeight);
		}
	}

	/**
	 * Allows back only with a request listener at the top of the search flow and while the panel
	 * is not open.
	 */
	public boolean isBackAllowed() {
		if (requestListener != null) {
			if (requestListener.isSearchFlowTop()) {
				return state != STATE_DICT_SEARCH;
			}
		}
		return false;
	}

	/**
	 * Lets the panel run a pending search, only while it is open.
	 */
	public void pausePanel() {
		if (this.dictListView != null && state == STATE_DICT_SEARCH) {
			this.dictListView.searchIfPending();
		}
	}

	/**
	 * Clears the current search and discards all edit areas; they return only when
	 * setSearchDisplayInfo builds them again.
	 */
	public void onPanelLayout(final int l, final int t, final int r, final int b) {
		if (requestListener != null) {
			requestListener.clearSearch();
		}
		if (this.dictListView != null) {
			dictListView.onLayoutChanged(l, t, r, b);
		}
		clearEditAreas();
	}

	/**
	 * Empties the panel's results only while it is open.
	 */
	public void resumePanel() {
		if (this.dictListView != null && state == STATE_DICT_SEARCH) {
			this.dictListView.clearSearchResults();
		}
	}
}
