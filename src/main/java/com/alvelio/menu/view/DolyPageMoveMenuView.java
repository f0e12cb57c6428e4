/*
 * Implements a full-screen page-move menu that swaps between three panels inside one marker
 * layout: a marker list, a thumbnail list that is built only for some inputs, and an index tree.
 * The host registers a ViewerHost with setOnDolyMenuListener, calls initMenu to build the panels
 * and saveMenuBounds to record its bounds, then calls show to pick a panel and make the menu
 * visible. Radio buttons on the shared CommonButton bar call applyMode, which keeps the mode field
 * in step with the visible panel. Closing goes through markerListener.onStateChanged, which plays
 * a close animation and then either resumes the host or hands it a jump marker; hideMenu and
 * releaseViews hide or tear the panels down.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

import app.viewer.ViewerHost;

import com.alvelio.menu.MenuManager;

public class DolyPageMoveMenuView extends FrameLayout {

	private static final String LOG_TAG = "DolyPageMoveMenuView";
	private MarkerListView pageListView = null;
	private ThumbnailListView thumbnailView = null;
	private CommonButton returnButton = null;
	private ViewerHost dolyMenuListener = null;
	private Rect menuBounds;
	private IndexView bookmarkView = null;
	private Animation slideAnimation=null;

	/**
	 * Mode values run from 0 to 3. show takes one of them, and getMode reports the value that
	 * applyMode last set.
	 */
	public static final int MODE_NONE=0;
	public static final int MODE_PAGE=MODE_NONE+1;
	public static final int MODE_THUMBNAIL=MODE_PAGE+1;
	public static final int MODE_BOOKMARK=MODE_THUMBNAIL+1;

	public static final String MODE_KEY="Mode";
	public static final String ID_KEY="ID";
	public static final String CONTENT_ID_KEY="ContentID";
	public static final String MARKER_ID_KEY="MarkerID";
	public static final String BACK_KEY="back";

	private String contentId;
	private int mode= MODE_NONE;
	
	public boolean edited;
	public EditText pageInput;
	public int pageNumber;
	
	/**
	 * 状態保持
	 */
	private boolean menuShown=false;
	/**
	 * Every show call clears this flag. In this class only the setter sets it, and
	 * getPrepareAfterHideMenu lets the host read it.
	 */
	private boolean prepareAfterHide=false;
	
	public static final int RESTART_NORMAL=0;
	public static final int RESTART_REINPUT=1;
	public static final int GRAVITY_CENTER = Gravity.CENTER;
	
	public int selectedIndex = 0;
	/**
	 * A return press clears the pressed look on the bar's inner button and puts the marker list
	 * back into its default mode; the menu itself stays open.
	 */
	private CommonButton.OnReturnClickListener returnClickListener=new CommonButton.OnReturnClickListener() {
		@Override
		public void onReturn(Bundle bundle) {
			returnButton.returnButton.setPressed(false);
			pageListView.switchToDefaultMode();
		}
	};
	
	/**
	 * On a radio selection in the bar, applyMode switches the panel and mode first, and the choice
	 * is logged afterwards.
	 */
	private CommonButton.OnBookmarkSelectedListener bookmarkClickListener=new CommonButton.OnBookmarkSelectedListener(){

		@Override
		public void onBookmarkSelected(RadioGroup radioGroup, int checkedId) {
			applyMode(checkedId);
			logSelectedMenu(checkedId);
		}

		// Logs only while this menu is visible; ids other than the three button ids log nothing.
		private void logSelectedMenu(int checkedId){
			if (DolyPageMoveMenuView.this.getVisibility()== View.VISIBLE){
				if (checkedId==ConstantAliases.IntAliasGroupH.MODE_BOOKMARK_BUTTON){
					AppLogger.logDebug("selected move menu:MODE_BOOKMARK");
				} else if (checkedId== ConstantAliases.IntAliasGroupH.MODE_THUMBNAIL_BUTTON){
					AppLogger.logDebug("selected move menu:MODE_THUMBNAIL");
				} else if (checkedId== ConstantAliases.IntAliasGroupH.MODE_INDEX_BUTTON){
					AppLogger.logDebug("selected move menu:MODE_INDEX");
				}
			}
		}
	};

	/**
	 * Receives marker-list callbacks. onStateChanged is also the close path that handleBackKey
	 * uses.
	 */
	MarkerListView.MarkerListListener markerListener =new MarkerListView.MarkerListListener(){
		@Override
		public void onStateChanged(int mode) {
			// dismissMenu runs first, so menuShown is already false and the thumbnail list is
			// paused before the animation starts. It needs saveMenuBounds to have run.
			dismissMenu();

			slideAnimation = AnimationUtils.loadAnimation(getContext(), ConstantAliases.IntAliasGroupA.MENU_CLOSE_ANIMATION);
			startAnimation(slideAnimation);

			slideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Cleanup waits for the close animation to end: the effect started in
					// onAnimationStart is ended and the marker list is destroyed.
					EffectSupport.endEffect();
					if(pageListView!=null)
						pageListView.onDestroy();
					// Mode 2 stops and pauses the host, then passes it the list's jump marker. Any
					// other value, such as the 1 sent by handleBackKey, only resumes the host.
					if(mode==2){
						if(pageListView!=null && dolyMenuListener!=null) {
							dolyMenuListener.onStop();
							dolyMenuListener.onPause();
							dolyMenuListener.updateBookmark(pageListView.getJumpMarker());
						}

					}else{
						if(dolyMenuListener!=null) {
							dolyMenuListener.onResume();
						}
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
					EffectSupport.startEffect();
				}
			});

		}
		@Override
		public String formatText(int pageNumber, String titleName) {
			// Without a host, the title is returned unformatted and the page number is ignored.
			if (dolyMenuListener!=null){
				return dolyMenuListener.formatText(pageNumber, titleName);
			} else {
				return titleName;
			}
		}
	};

	/**
	 * Builds the index tree from the host's index list and adds it, hidden, to the marker layout.
	 * It calls dolyMenuListener directly, so the host must be set before initMenu.
	 */
	private void initBookmarkView(){
		bookmarkView=new IndexView(getContext());
		ArrayList<BookmarkData> indexList=new ArrayList<BookmarkData>();
		bookmarkView.setTreeItems(dolyMenuListener.getIndexList());
		bookmarkView.open(dolyMenuListener, indexList);
		android.view.ViewGroup.LayoutParams params=new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout markerLayout = findViewById(ConstantAliases.IntAliasGroupH.MARKER_LAYOUT);
		markerLayout.addView(bookmarkView,params);
		bookmarkView.setVisibility(View.GONE);
	}

	
	/**
	 * Builds the thumbnail list only when an array is given and direction is not -1; direction 1
	 * passes true to setContent and any other value passes false. Otherwise thumbnailView stays
	 * null, which most thumbnail calls below check for.
	 */
	private void initThumbnailView(ArrayList<DaoBase> array,int direction){
		if(array!=null && direction!=-1) {
			thumbnailView = new ThumbnailListView(getContext());
			thumbnailView.setContent(direction == 1, array, dolyMenuListener);
			android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout markerLayout = findViewById(ConstantAliases.IntAliasGroupH.MARKER_LAYOUT);
			markerLayout.addView(thumbnailView, params);
			thumbnailView.setVisibility(View.GONE);
		}
	}

	/**
	 * Detaches, releases and empties the thumbnail list, then drops the reference so that a later
	 * initMenu builds a new one. A null field makes this a no-op.
	 */
	private void removeThumbnailView(){
		if (thumbnailView != null) {
			removeView(thumbnailView);
			thumbnailView.release();
			thumbnailView.removeAllViews();
			thumbnailView = null;
		}
	}
	/**
	 * Returns the single cached bar, creating it on the first call from the first inflater
	 * argument. initLayout, which both constructors run, makes that first call, so later calls
	 * with no argument get the cached instance. If inflation fails, the error is logged and null
	 * is returned.
	 */
	private CommonButton inflateReturnButton(LayoutInflater... args) {
		if (returnButton == null) {
			try {
				CommonButton layout = (CommonButton) args[0].inflate(ConstantAliases.IntAliasGroupJ.COMMON_BUTTON_LAYOUT, null);
				layout.setFocusable(false);
				layout.setOnReturnClickListener(returnClickListener);
				layout.setOnBookMarkBtnClickListener(bookmarkClickListener);

				returnButton = layout;
			} catch (InflateException e) {
				AppLogger.errorWithThrowable(LOG_TAG, e);
			}
		}
		return returnButton;
	}
	/**
	 * Clears the marker layout before adding a new marker list. initMenu must therefore add the
	 * thumbnail and index views after this step, or they would be removed.
	 */
	private void initPageListView() {

		LinearLayout markerLayout = findViewById(ConstantAliases.IntAliasGroupH.MARKER_LAYOUT);
		pageListView = new MarkerListView(getContext());

		markerLayout.removeAllViews();

		markerLayout.addView(pageListView);
	}
	
	/**
	 * Rebuilds this view's children: it inflates the menu layout and puts the shared bar into its
	 * page layout. Both constructors call it, and this is where the bar gets created.
	 */
	private void initLayout(){
		removeAllViews();
		
		LayoutParams params=new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		
		LayoutInflater lflater=LayoutInflater.from(getContext());
		
		View contentsLayout = lflater.inflate(ConstantAliases.IntAliasGroupJ.PAGE_MOVE_MENU_LAYOUT, null);
		addView(contentsLayout);
		
		LinearLayout pageLayout=contentsLayout.findViewById(ConstantAliases.IntAliasGroupH.PAGE_LAYOUT);
		pageLayout.addView(inflateReturnButton((LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))));
	}

	/**
	 * Takes a bar button id, not a mode value. The thumbnail and index ids show their own panels;
	 * any other id shows the marker list. It needs the marker and index views that initMenu
	 * builds, and it ends by checking the matching radio button.
	 */
	private void applyMode(int position){
		if (ConstantAliases.IntAliasGroupH.MODE_THUMBNAIL_BUTTON == position){
			pageListView.setVisibility(View.GONE);

			if(thumbnailView!=null) {
				thumbnailView.show();
			}
			bookmarkView.setVisibility(View.GONE);

			mode= MODE_THUMBNAIL;

		} else if (ConstantAliases.IntAliasGroupH.MODE_INDEX_BUTTON == position){
			pageListView.setVisibility(View.GONE);

			if(thumbnailView!=null) {
				thumbnailView.hide();
			}
			bookmarkView.setVisibility(View.VISIBLE);
			
			mode= MODE_BOOKMARK;

		}
		else {
			pageListView.setVisibility(View.VISIBLE);

			if(thumbnailView!=null) {
				thumbnailView.hide();
			}
			bookmarkView.setVisibility(View.GONE);

			mode= MODE_PAGE;
		}
		inflateReturnButton().checkBookmarkListButton(position);
	}
	
	public DolyPageMoveMenuView(Context context) {
		super(context);
		initLayout();
	}
	
	public void refreshThumbnail(){
		if(thumbnailView!=null){
			thumbnailView.onPause();
		}
	}
	
	public void clearThumbnail(){
		if(thumbnailView!=null){
			thumbnailView.enterModifyMode();
		}
	}
	
	public int getMode(){
		return mode;
	}
	
	/**
	 * @return the prepareAfterHide
	 */
	public boolean getPrepareAfterHideMenu() {
		return prepareAfterHide;
	}
	
	/**
	 * Reads the selection from the thumbnail list, which exists only from initMenu until hideMenu
	 * or releaseViews.
	 */
	public ArrayList<DragThumbListAdapter.ThumbRef> getThumbSelectData() {
		return thumbnailView.getThumbSelectData();
	}

	/**
	 * Enables the bookmark, index and thumbnail buttons from menuSet flags 3, 0 and 1,
	 * respectively.
	 */
	public void setButtonLabels(MenuState menuSet){
		CommonButton commonbutton=inflateReturnButton();
		commonbutton.setBookmarkButtonEnabled(ConstantAliases.IntAliasGroupH.MODE_BOOKMARK_BUTTON, menuSet.isSelected(3));
		commonbutton.setBookmarkButtonEnabled(ConstantAliases.IntAliasGroupH.MODE_INDEX_BUTTON, menuSet.isSelected(0));
		commonbutton.setBookmarkButtonEnabled(ConstantAliases.IntAliasGroupH.MODE_THUMBNAIL_BUTTON, menuSet.isSelected(1));
	}

	public void resetMenuManager() {
		MenuManager menuManager = MenuManager.getInstance();
		menuManager.resumeMenu();
	}

	/**
	 * Cancels any running slide animation, then destroys the marker list, removes the thumbnail
	 * list and closes the index tree. Each field is nulled, so a repeat call does nothing more.
	 */
	public void releaseViews(){

		if(slideAnimation!=null){
			slideAnimation.cancel();
		}
		if (pageListView != null){
			pageListView.onDestroy();
			pageListView = null;
		}

		if(thumbnailView!=null){
			removeThumbnailView();
		}
		
		if(bookmarkView!=null){
			bookmarkView.close();
			bookmarkView=null;
		}
		
	}
	
	/**
	 * Hands the index tree items back to the host before hiding, so their state is kept. The
	 * thumbnail list is removed, while the other panels are only hidden.
	 */
	public void hideMenu(){
		if(dolyMenuListener!=null && bookmarkView!=null) {
			dolyMenuListener.setIndexList(bookmarkView.getTreeItems());
		}
		if(pageListView!=null){
			pageListView.setVisibility(View.GONE);
		}
		if(thumbnailView!=null){
			removeThumbnailView();
		}
		if(bookmarkView!=null){
			bookmarkView.setVisibility(View.GONE);
		}
		setVisibility(View.GONE);
	}
	
	public boolean isMenuShown(){
		return menuShown;
	}
	
	/**
	 * Forwards a configuration change to the marker list and resumes the thumbnail list.
	 */
	public void onConfigurationChanged(){
		AppLogger.debug(LOG_TAG, "onConfigurationChanged");
		if (pageListView != null){
			pageListView.handleConfigurationChanged();
		}
		if (thumbnailView != null) thumbnailView.onResume();
	}
	
	public void setAllButtonEnabled(boolean flag){
		AppLogger.verbose(LOG_TAG, "setAllButtonEnabled:", flag);
		CommonButton commonButton=inflateReturnButton();
		commonButton.setReturnEnabled(flag);
	}
	
	public void setOnDolyMenuListener(ViewerHost listner){
		dolyMenuListener=listner;
	}

	/**
	 * @param prepareAfterHide the prepareAfterHide to set
	 */
	public void setPrepareAfterHideMenu(boolean prepareAfterHide) {
		this.prepareAfterHide = prepareAfterHide;
	}
	
	public DolyPageMoveMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	/**
	 * Needs saveMenuBounds and a host. If the host's current width or height differs from the
	 * saved one, for example 1080x1920 saved and 1920x1080 now, the host is asked to adjust
	 * between the two; equal sizes skip the adjustment.
	 */
	public void dismissMenu(){
		menuShown=false;
		if (thumbnailView != null) thumbnailView.onPause();

		Rect current = dolyMenuListener.getBounds();
		if (menuBounds.width() != current.width() || menuBounds.height() != current.height()){
			dolyMenuListener.adjustRect(current, menuBounds);
		}
	}

	/**
	 * Consumes only the release of Back, and only when a panel other than the marker list is
	 * shown; in that case it closes the menu through onStateChanged(1). Otherwise it returns false
	 * so the caller handles the key.
	 */
	public boolean handleBackKey(KeyEvent e){
		if (e.getAction() == KeyEvent.ACTION_UP && e.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if (getMode() != MODE_PAGE) {
				markerListener.onStateChanged(1);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Must run before dismissMenu, which compares the host's bounds against this snapshot.
	 */
	public void saveMenuBounds(){
		menuBounds = dolyMenuListener.getBounds();
	}
	
	/**
	 * Order matters here. The marker list is created first because doing so clears the marker
	 * layout; the thumbnail and index views are then added hidden. The content id is stored and
	 * the list started last.
	 */
	public void initMenu(String id, ArrayList<DaoBase> tEBlockArray, int direction){
		
		initPageListView();
		
		if (pageListView != null) {
			pageListView.setMarkerListViewListner(markerListener);	
			pageListView.setPageMoveMenuListener(dolyMenuListener);
			pageListView.setVisibility(View.GONE);
		}

		initThumbnailView(tEBlockArray,direction);

		initBookmarkView();
		if (pageListView != null){
			contentId = id;
			pageListView.onStart(id);
		}
	}
	
	public void showDefault(){
		show(MODE_NONE);
	}
	
	/**
	 * Maps a mode value to a bar button id and applies it. MODE_PAGE maps to the bookmark button
	 * id, which applyMode treats as the default marker list, so the mode stays MODE_PAGE.
	 * MODE_NONE reuses the currently checked button, and the mode then becomes whatever that
	 * button selects.
	 */
	public void show(int position){
		int data;
		if (position == MODE_PAGE) data = ConstantAliases.IntAliasGroupH.MODE_BOOKMARK_BUTTON;
		else if (position == MODE_THUMBNAIL) data = ConstantAliases.IntAliasGroupH.MODE_THUMBNAIL_BUTTON;
		else if (position == MODE_BOOKMARK) data = ConstantAliases.IntAliasGroupH.MODE_INDEX_BUTTON;
		else data = inflateReturnButton().getCheckedBookmarkListButtonId();
		// applyMode overwrites this value with the mode derived from the button id.
		mode = position;
		applyMode(data);
		this.setVisibility(View.VISIBLE);
		menuShown=true;
		prepareAfterHide=false;
	}
}
