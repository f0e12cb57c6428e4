package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.alvelio.menu.MenuManager;
import app.error.ViewerException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Vector;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.xmdf.xmdfng.db.ViewerDatabase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.DelayedImageEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.BigImageCheck;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ContentListCheck;
import jp.co.welrirel.xmdf.xmdfng.util.datachecks.ViewIdCheck;
import app.viewer.BookmarkManagerListener;
import app.viewer.CallButtonState;
import app.viewer.HorizonFitControl;
import app.viewer.IndexProvider;
import app.viewer.NavigateListener;
import app.viewer.PageRenderer;
import app.viewer.ParameterSink;
import app.viewer.ScrapControl;
import app.viewer.ToggleCallback;
import app.viewer.ViewAttachCallback;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerLayoutCallbacks;
import app.viewer.ViewerStateListener;
import app.viewer.ViewerView;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import com.alvelio.app.BookmarkProperty;
import jp.co.welrirel.bsfw.cmc.manager.ContentData;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import android.text.TextUtils;
import java.io.File;
import java.io.FileOutputStream;
import jp.co.welrirel.android.xmdf.ContentInfo;
import jp.co.welrirel.util.R;
import jp.co.welrirel.xmdf.xmdfng.db.BigImageDataSet;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;
import app.viewer.ViewFactory;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import androidx.fragment.app.FragmentActivity;
import java.util.Iterator;
import java.util.Objects;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_bigimage;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.SimpleFenroLor;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import app.viewer.ProgressListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuState;
import app.viewer.CallButtonSetter;
import com.alvelio.app.BookPropertyUtil;
import java.util.Date;
import java.util.List;
import jp.co.welrirel.android.xmdf.scrap.MoveInsertPageInfo;
import jp.co.welrirel.android.xmdf.scrap.MoveScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ValueInfo;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnail;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import android.view.KeyEvent;
import com.alvelio.app.ScrapbookInfo;
import jp.co.welrirel.android.xmdf.scrap.CheckScrapbookInfo;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_scrapbook;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnailForScrap;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemData;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import android.annotation.SuppressLint;
import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapOriginContentsInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcManagerLoader;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.util.CcsChecker;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

public class ViewerWebView extends WebView implements ScrapControl,CallButtonState,HorizonFitControl {

	/**
	 * Snapshot of a requested view switch: showViewInternal fills it through set, and the
	 * uiHandler MSG_LOAD_PAGE branch reads the fields back and passes them to invokeShowView. A
	 * newer request made before that message runs overwrites it, so only the latest request
	 * reaches showView.
	 */
	private class PageState {
		public int pageNumber;
		public int pageIndex;
		public BookmarkData position = null;
		public Daotbl_viewid viewRecord = null;
		public HashMap<String, Object> extras = null;

		/**
		 * Drops the stored position and record. The extras map is emptied in place before the
		 * reference is dropped, and since set keeps the caller's map by reference, the map the
		 * caller handed over is emptied too.
		 */
		public void clear() {
			position = null;
			viewRecord = null;
			HashMap<String, Object> map = extras;
			if (map != null) {
				map.clear();
				extras = null;
			}
		}

		/**
		 * Calls clear first, so the previous request's extras map is emptied before the new
		 * arguments are stored. pageIndex carries the caller's move kind, which showView later
		 * receives as its mode.
		 */
		public void set(int pageNumber, BookmarkData position, int pageIndex, Daotbl_viewid viewRecord, HashMap<String, Object> extras) {
			clear();
			this.pageNumber = pageNumber;
			this.position = position;
			this.pageIndex = pageIndex;
			this.viewRecord = viewRecord;
			this.extras = extras;
		}
	}

	/**
	 * Feature flags read from html2.settings by loadSettings2, each enum name matching the key
	 * text used there. rotation also decides whether reload_on_rotate survives parsing, omf is
	 * read by isOmfEnabled, and rotation is consulted by setForceEnable and allViewsFixed.
	 */
	public enum ViewerFeature {viewport,rotation,zoom,touch_event,gesture_event,
			turn_page,reload_on_rotate,omf}

	/**
	 * Page rate values: finishPageLoad compares pageRate with MODE_FIXED. MODE_NONE is compared
	 * with the mode counter in searchText, and MODE_SINGLE and MODE_DOUBLE are stored into
	 * displayMode by openWithFlags and jumpToPathWithFlag.
	 */
	public static final int MODE_NONE						= 0;
	public static final int MODE_SINGLE						= 1;
	public static final int MODE_DOUBLE						= 2;
	public static final int MODE_FIXED						= 4;

	private static final int MOVE_PREV = 1;
	private static final int MOVE_NEXT = 2;
	private static final int MOVE_SCROLL = 3;

	/**
	 * Message codes. uiHandler handles only 1 to 3 (open the first bookmark, run the stored view
	 * switch, check that a view exists), while MessageHandler gives the same numbers other
	 * meanings: 1 to 3 step to a neighbouring page view and 4 to 11 drive search, reload and
	 * return follow-ups. A value's meaning therefore depends on which handler receives it.
	 */
	private static final int MSG_OPEN_BOOKMARK = 1;
	private static final int MSG_LOAD_PAGE = 2;
	private static final int MSG_CHECK_VIEW = 3;
	private static final int MSG_UPDATE_VIEW = 4;
	private static final int MSG_OPEN_VIEW = 5;
	private static final int MSG_CLOSE_VIEW = 6;
	private static final int MSG_MOVE_NEXT = 7;
	/**
	 * On MessageHandler, 8 queues a backward search, 9 the reload step posted by
	 * sendPageChangeMessage, and 10 a forward search.
	 */
	private static final int ACTION_UPDATE_CODE = 8;
	private static final int ACTION_RELOAD_CODE = 9;
	private static final int ACTION_REFRESH_CODE = 10;
	private static final int MSG_REFRESH = 11;

	private static final int DELAY_NONE = 0;
	private static final int DELAY_SHORT = 100;
	private static final int DELAY_MEDIUM = 200;
	private static final int DELAY_LONG = 300;
	private static final int DELAY_LONG2 = 400;
	private static final int DELAY_EXTRA = 500;

	public static final int EFFECT_NONE						= 0;
	public static final int EFFECT_SINGLE					= 1;
	public static final int EFFECT_SPREAD					= 2;
	public static final int EFFECT_FLIP						= 3;

	/**
	 * Name of the settings entry whose presence checkGpViewerSettings records; only whether it
	 * exists is used.
	 */
	private static final String SETTINGS_FILE = "gpviewer.settings";
	private static final String PERCENT_SIGN = "%";
	/**
	 * Settings entry parsed by loadSettings2, one key=value pair per line. The KEY_ constants
	 * below name the keys it recognises, but the parser compares most of them through string
	 * literals, so a renamed key has to be changed in both places.
	 */
	public static final String HTML_SETTINGS_FILE = "html2.settings";
	private static final String KEY_ROTATE = "rotate";
	private static final String KEY_ZOOM = "zoom";
	public static final String KEY_VIEWPORT = "viewport";
	private static final String KEY_TOUCH_EVENT = "touch_event";
	private static final String KEY_GESTURE_EVENT = "gesture_event";
	private static final String KEY_TURN_PAGE ="turn_page";
	private static final String RELOAD_ON_ROTATE_OPTION = "reload_on_rotate";
	private static final String KEY_OMF = "omf";

	/**
	 * Base view types for which initDisplayMetricCache stores a pages-per-view value;
	 * DEFAULT_MODE_FLAGS appends whatever extra type codes ViewTypes supplies.
	 */
	private static final int[] DEFAULT_MODES = {0, 1, 2};

	private static final int[] DEFAULT_MODE_FLAGS =
		ViewTypes.appendTypeCodes(DEFAULT_MODES);

	private Vector<Integer> pageHistory;
	private int lastViewId;
	/**
	 * Bookmark of the current position, set by showView, applyBookMarkPosition,
	 * refreshBookMarkSearch and open. startSearchPos and the reload message read it, so it has to
	 * be set before either runs.
	 */
	private BookmarkData currentBookmark;
	private String bookFilePath;
	private FrameLayout container;
	/**
	 * View records ordered by view_id, loaded by loadBook or resetViewIdLists, and by
	 * computeBlockNumbers when still null. Nearly every lookup walks this list in order and all
	 * page totals depend on that order; release sets it to null.
	 */
	private ArrayList<DaoBase> viewIdList;
	/**
	 * Content-list rows loaded once by getTblContentListInfo; computeBlockNumbers later writes
	 * block ranges into these same row objects.
	 */
	private ArrayList<DaoBase> contentList;
	/**
	 * Caption list built by getTableList from the content list, holding "" for a missing caption
	 * so its indices match the rows.
	 */
	private ArrayList<String> bookmarkKeys;
	private ArrayList<DaoBase> contentItems;
	private ArrayList<DaoBase> scrapList;
	private ArrayList<DaoBase> bookmarkList;
	private Context context;
	private int bookmarkStatus;
	private ArrayList<Object> pageStack;
	private ContentListCheck contentListChecker;
	private BigImageCheck bigImageChecker;
	/**
	 * Session over the opened content. A null value marks the viewer as closed: isViewerClosed,
	 * isBookOpen, the jump methods and the effect listeners test it and stop early.
	 */
	private CmcSession cmcManager;
	private PageTurnController pageEffect;
	/**
	 * Bookmark handed to open; the uiHandler open-bookmark message starts at its view id and drops
	 * it when that id isn't in the list.
	 */
	private BookmarkData loadingPosition;
	private String className = getClass().getSimpleName();
	private final int initialPage = -1;
	/**
	 * Id of the view record being shown, -1 until the first showView. previousViewId keeps the
	 * value before the latest switch; applyBookMarkPosition makes the two equal for an in-place
	 * move, which JumpEffectListener checks.
	 */
	private int currentViewId = -1;
	private int previousViewId = -1;
	/**
	 * Validates records: showViewInternal uses it to reject ids and to reset effect and binding
	 * values, and loadBook checks the whole list with it.
	 */
	private ViewIdCheck viewIdChecker = new ViewIdCheck();
	/**
	 * Child views keyed by view id; getActiveView reads the entry for currentViewId. Null after
	 * release, which makes getActiveView answer null.
	 */
	private PageViewCache viewCache = new PageViewCache();
	private PageState pageState = new PageState();
	/**
	 * Cached page total read by computeVolumeTotal: zero means recompute from viewIdList and any
	 * other value is returned as is. The attach callback resets it to 0.
	 */
	private int pageIndex = 0;
	/**
	 * Pages per view keyed by view type. initDisplayMetricCache fills the default types once and
	 * the attach callback overwrites an entry with a child's weight. Every page count in this
	 * class divides COLV_volume_num by one of these values.
	 */
	private HashMap<Integer, Integer> densityCache = new HashMap<Integer, Integer>();
	/**
	 * Activity-side control that receives errors, toasts and effect requests; it is set through
	 * setContentEventListener and most paths call it directly, so it is expected to be set before
	 * content is opened.
	 */
	private ViewerActivityControl callback = null;
	private DelayedImageEffect effectController = null;
	/**
	 * Passed into the DatabaseHolder of the next view and cleared right after, so only the first
	 * view built after construction receives true.
	 */
	private boolean isLoaded = true;
	private String currentUrl = null;
	private BookmarkData currentPosition = null;
	/**
	 * Position a search started from, captured by getTheLatestBookMarkforSearch and by the reload
	 * message. navigateToTargetView and processPageJump return to its view when a search runs past
	 * the last view in its direction.
	 */
	private BookmarkData altSearchPosition = null;
	private NavigateListener navigateListener = null;
	/**
	 * Set together with displayMode by setPendingTarget when MessageHandler re-enters a search in
	 * a new view. searchText, openWithFlags and jumpToPathWithFlag consume it, so that re-entry
	 * keeps the stored displayMode instead of choosing its own.
	 */
	private boolean pendingJump = false;
	/**
	 * Marks an exit-style move in progress. While set, handleViewportEvent ignores new events,
	 * showProgressMenu skips the dialog, the open-view message skips its toast and startSearchPos
	 * returns to altSearchPosition; setExitPending and onCloseRequest clear it.
	 */
	private boolean busy = false;
	private boolean isLinkJump = false;
	private boolean finishOnExit = false;
	/**
	 * MessageHandler uses Handler's no-argument constructor, so it binds to the looper of the
	 * thread that constructs the viewer.
	 */
	private MessageHandler handler = new MessageHandler();
	private BookmarkManagerListener bookMarkListener = null;
	private ImageView frontImage = null;
	/**
	 * White full-size view that createOverlayViews adds above overlayImage; it starts hidden.
	 */
	private ImageView blankImage = null;
	/**
	 * Snapshot of the last page, shown by the overlay while a new view is built; onBitmapReady
	 * replaces it and recycleBitmap frees it.
	 */
	private Bitmap bitmap = null;
	private int lastPageIndex = -1;
	private boolean showLastPageRequest = false;
	private boolean hasLoadedHead = false;
	private boolean hasLoadedTail = false;
	/**
	 * Records which search entry started the current move: 1 from openWithFlags, 2 from
	 * jumpToPathWithFlag, 3 from searchText. handlePendingNavigation resends it as a message code
	 * and resetPendingFlags uses it to pick the loaded flag to clear.
	 */
	private int displayMode = 2;
	/**
	 * Starts at 1; handlePendingNavigation and handleViewportEvent close the viewer for 1 and try
	 * to return to the search start for 2 or 3.
	 */
	private int moveState = 1;
	private boolean exitPending = false;
	private boolean pendingFlag = false;
	private Runnable pendingTask = null;
	private PageRenderer renderer = null;
	private int copyCharLimit = 0;
	private boolean gpViewerSettingsFound = false;
	private boolean autoSwitchView = false;
	/**
	 * Starts empty; loadSettings2 adds its defaults and then applies the settings file.
	 */
	private EnumSet<ViewerFeature> features = EnumSet.noneOf(ViewerFeature.class);
	private int deviceRotation = -1;
	/**
	 * Set by finishViewTransition when the active view can't take a navigation step;
	 * handlePendingNavigation acts only while it is set, and clears it.
	 */
	private boolean activeViewMissing = false;
	/**
	 * Move kind of the latest showViewInternal call, reused by updateBackground to pick a black
	 * (0), white (1) or view-coloured overlay background.
	 */
	private int backgroundMode = 0;
	/**
	 * Keyword or path shared between the entry points and MessageHandler: callers store it before
	 * queueing a code, and the handler reads it back through getFile.
	 */
	private String contentPath = null;
	private String contentFileName = null;
	private int lastOrientation = -1;
	private boolean dataSetReady = true;

	/**
	 * Callbacks handed to each child view in showView through setViewMoveListener. Children use
	 * them to move between views, toggle the overlay, add or remove container children and ask
	 * about neighbouring records, so each method here only forwards to the viewer's own state.
	 */
	private ViewerLayoutCallbacks contentSettings = new ViewerLayoutCallbacks() {

		@Override
		public void onCloseRequest() {
			// Order matters: restoreActiveViewState runs before resetState cancels the queued
			// messages, and busy is cleared last, so nothing in between sees the exit as finished.
			MenuManager.getInstance().resetSearchPalet();
			callFinishView(ViewerWebView.this);
			resetViewState(ViewerWebView.this);
			setExitPending(ViewerWebView.this, false);
		}

		@Override
		public boolean hasPendingView() {
			// True once showViewInternal has stored a record in pageState; PageState.clear, called
			// from set and release, drops it.
			return getPendingViewRecord(ViewerWebView.this) != null;
		}

		@Override
		public void setTurning(boolean flag) {
			setTurningState(ViewerWebView.this, flag);
		}

		@Override
		public void removeChildView(View child) {
			accessContainer(ViewerWebView.this).removeView(child);
		}

		@Override
		public void moveToView(int viewid, BookmarkData pos, int direction) {
			ViewerWebView.this.gotoViewId(viewid, pos, direction);
		}

		@Override
		public boolean hasNextView() {
			Daotbl_viewid current = getCurrentViewRecord(ViewerWebView.this);
			return current != null && current.getCOLV_next_id() != null;
		}

		@Override
		public void movePageBy(int amount) {
			// Adds to the mode counter that searchText and MessageHandler read; a forward amount
			// also records the current position in altSearchPosition and refreshes navigation.
			setViewType(ViewerWebView.this, getMode(ViewerWebView.this) + amount);
			if (amount > 0) {
				accessUpdateLatestBookMark(ViewerWebView.this);
				MenuManager.getInstance().refreshNavi();
			}
		}

		@Override
		public boolean hasViewAt(int viewId) {
			return (accessFindViewIdRecord(ViewerWebView.this, viewId) != null);
		}

		@Override
		public void setPageVisibility(int visibility) {
			// When showing, the overlay takes the current child's background colour so it matches
			// the page; with no child the colour is -1, which as an ARGB int is opaque white.
			if (visibility == View.VISIBLE) {
				View currentView = getViewManager(ViewerWebView.this).getView(accessCurrentViewId(ViewerWebView.this));
				int color = (currentView != null)?((ViewerView) currentView).getBackColor():-1;
				getImageView(ViewerWebView.this).setBackgroundColor(color);
				getImageView(ViewerWebView.this).bringToFront();
			}
			getImageView(ViewerWebView.this).setVisibility(visibility);
		}

		@Override
		public void finishPageLoad() {
			// The overlay stays up while a MSG_LOAD_PAGE switch is still queued, so the next view
			// isn't exposed half built; otherwise it is hidden once the page effect is released.
			if(getPageRateOf(ViewerWebView.this) == MODE_FIXED && renderer!=null){
				renderer.finishRender();
			}
			accessPageEffect(ViewerWebView.this).release();
			if(!getUiHandler(ViewerWebView.this).hasMessages(MSG_LOAD_PAGE))
				accessSetOverlayVisibility(ViewerWebView.this, View.GONE,false);
			accessBookmarkListener(ViewerWebView.this).onDismiss();
		}

		@Override
		public void showCurrentView() {
			ViewerWebView.this.moveToCurrentView();
		}

		@Override
		public void onSwipeStart() {
			// Posts code 2 to MessageHandler, which moves forward to the next page-type view.
			accessSendHandlerMessage(ViewerWebView.this, 2);
		}

		@Override
		public boolean isMenuMoveEnabled() {
			return MenuManager.getInstance().isPageMoveEnabled();
		}

		@Override
		public boolean moveTo(BookmarkData pos) {
			// Routes through moveToPoint to navigateToBookmark with move kind 6; the answer is
			// true only when the bookmark lies in another view.
			return ViewerWebView.this.moveToPoint(pos);
		}

		@Override
		public boolean isContentLoading() {
			return isLoading(ViewerWebView.this);
		}

		@Override
		public boolean hasNoRecord() {
			// findViewById with next false returns the record before the current one, so this is
			// true when the current view is first or isn't in the list.
			return accessFindViewById(ViewerWebView.this, accessCurrentViewId(ViewerWebView.this), false) == null;
		}

		@Override
		public void onBitmapReady(Bitmap bitmap) {
			// The stored bitmap is recycled before the new one is kept, so at most one snapshot
			// bitmap is held; a null or recycled input leaves bitmap null.
			accessRecycleBitmap(ViewerWebView.this);
			if(bitmap!=null && !bitmap.isRecycled())
				setPageBitmap(ViewerWebView.this, Bitmap.createBitmap(bitmap));
		}

		@Override
		public void addChildView(View child, ViewGroup.LayoutParams params) {
			accessContainer(ViewerWebView.this).addView(child, params);
		}

		@Override
		public int getPageRate() {
			return getPageRateOf(ViewerWebView.this);
		}

		@Override
		public void moveForward() {
			ViewerWebView.this.moveToNextView();
		}

		@Override
		public String getPageCaption() {
			return getPageCaptionOf(ViewerWebView.this);
		}

		@Override
		public boolean hasPreviousPage() {
			return accessPreviousPageView(ViewerWebView.this) != null;
		}

		@Override
		public void movePrevious() {
			ViewerWebView.this.moveToPrevViewId();
		}

		@Override
		public boolean isSameViewAt(boolean asNext) {
			// Compares the view types of the current record and its neighbour, the next one when
			// asNext is set and the previous one otherwise. Example: current type 0 with a next
			// record of type 0 gives true; a next record of type 2, a missing neighbour or a null
			// type gives false.
			Daotbl_viewid current = getCurrentViewRecord(ViewerWebView.this);
			if (current != null) {
				Daotbl_viewid candidate = null;
				Integer id;

				id = asNext ? current.getCOLV_next_id() : current.getCOLV_prev_id();
				if (id != null) {
					candidate = accessFindViewIdRecord(ViewerWebView.this, id);
				}
				if (candidate != null) {
					Integer candidateContent = candidate.getCOLV_view();
					if (candidateContent != null) {
						return candidateContent.equals(current.getCOLV_view());
					}
				}
			}
			return false;
		}

		@Override
		public void setAnimatingFlag(boolean flag) {
			accessPageEffect(ViewerWebView.this).setVisible(flag);
		}

		@Override
		public boolean hasNoNextRecord() {
			// True when findViewById finds no record after the current one, i.e. the current view
			// is last or unknown.
			return accessFindViewById(ViewerWebView.this, accessCurrentViewId(ViewerWebView.this), true) == null;
		}

		@Override
		public void onSwipeEnd() {
			// Posts code 3 to MessageHandler, which moves back to the previous page-type view and
			// opens it at its top.
			accessSendHandlerMessage(ViewerWebView.this, 3);
		}

		@Override
		public String getViewCaption(int viewId) {
			return ViewerWebView.getViewCaption(ViewerWebView.this, viewId);
		}

		@Override
		public boolean hasPrevView() {
			Daotbl_viewid current = getCurrentViewRecord(ViewerWebView.this);
			return current != null && current.getCOLV_prev_id() != null;
		}

	};

	/**
	 * Set on each XmdfBookView as its setting-change listener. It stores the child's weight as the
	 * pages-per-view value for the child's type index (index -1 is stored under 0, and a child
	 * that isn't an XmdfBookView stores 0) and zeroes pageIndex so the cached page total is
	 * recomputed.
	 */
	private ViewAttachCallback fontSettingsB = new ViewAttachCallback() {

		@Override
		public void onViewAttached(View child) {
			int page = ViewTypes.indexOf(child);
			if (page == -1) {
				page = 0;
			}
			int weight = child instanceof XmdfBookView ? ((XmdfBookView)child).getWeight() : 0;
			getViewPageCounts(ViewerWebView.this).put(page, weight);
			setPageIndex(ViewerWebView.this, 0);
		}

	};

	/**
	 * Holds the parameter map of a cross-view jump until the new view reports that its move
	 * finished. showView registers it as the new view's move-to-other-view listener in mode 4, and
	 * commit then applies the map through handleMoveRequest.
	 */
	private ParameterSink parameterSink = new ParameterSink() {
		HashMap<String, Object> params = null;

		@Override
		public void putParameters(HashMap<String, Object> params) {
			this.params = params;
		}

		@Override
		public void commit() {
			// With no stored map only the listener is detached. Detaching from the active view at
			// the end keeps commit from running again for the same view.
			HashMap<String, Object> current = params;
			if (current != null) {
				accessUpdateSettingsMap(ViewerWebView.this, current);
				if (getLayoutCallbacks(ViewerWebView.this) != null) {
					getLayoutCallbacks(ViewerWebView.this).finishPageLoad();
				}
			}
			View activeView = ViewerWebView.this.getActiveView();
			if (activeView != null && activeView instanceof ViewerView) {
				((ViewerView) activeView).setNaviMoveToOtherViewCompleteListener(null);
			}
		}
	};

	private DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			getCallback(ViewerWebView.this).finishFromAlert(false);
		}
	};

	/**
	 * Index provider handed to each XmdfBookView. getIndex counts the records of type 0 or 1 and
	 * keeps the count in indexU, where -1 means not counted yet; a null list answers 0 without
	 * caching anything.
	 */
	private IndexProvider daoListener = new IndexProvider() {
		@Override
		public int getIndex() {
			ArrayList views = getViews(ViewerWebView.this);
			if (views == null) {
				return 0;
			}

			// count lazily, only the entries whose view type is 0 or 1
			if (accessIndexU(ViewerWebView.this) == -1) {
				// Example: records of types 0, 2, 1, 4 give a count of 2. The loop re-reads indexU
				// on each hit, so the running total lives only in that field.
				setViewCount(ViewerWebView.this, 0);

				for (Object basedao : getViews(ViewerWebView.this)) {
					Daotbl_viewid dao = (Daotbl_viewid)basedao;
					if (dao.getCOLV_view() == 1 || dao.getCOLV_view() == 0) {
						setViewCount(ViewerWebView.this, accessIndexU(ViewerWebView.this) + 1);
					}
				}
			}

			return accessIndexU(ViewerWebView.this);
		}

		@Override
		public boolean hasIndex() {
			// True when at least one record of type 0 or 1 exists.
			int count = getIndex();
			return count > 0;
		}
	};

	/**
	 * Page-cache listener given to every child in showView; showViewInternal and stateListener set
	 * its selected, visible, enabled and checked flags, and release sets it to null.
	 */
	private ToggleCallback bookInfo = new PageSwitcher(this);

	/**
	 * Public listener reporting page-turn state. state starts at 1000 and drops to 0 whenever a
	 * turn can't proceed; setMode 0 also clears bookInfo's selected and visible flags.
	 */
	public ViewerStateListener stateListener = new ViewerStateListener() {
		private static final int STATE_UNSELECTED = 0;
		private static final int STATE_ORIGINAL = 1000;
		private int state = STATE_ORIGINAL;

		private boolean canTurn(boolean isPrev) {
			if (getLayoutCallbacks(ViewerWebView.this) != null) {
				return getLayoutCallbacks(ViewerWebView.this).isSameViewAt(isPrev);
			}
			return false;
		}

		@Override
		public int getState() {
			return state;
		}

		@Override
		public void onStateChanged(boolean isBitmap, Bitmap bitmap) {
			// Draws the bitmap on the page effect, as a page when isBitmap is set and as a
			// thumbnail otherwise, in the active view's background colour. Then no bitmap, or a
			// previous record of a different view type, resets state to 0 and hides the effect,
			// while a turnable page unchecks bookInfo. Any exception, including an active view
			// that isn't a ViewerView, goes to the callback.
			try {
				int mode = ViewerDatabase.getInstance().getPageMode();
				if (isBitmap) {
				    if (accessPageEffect(ViewerWebView.this) != null) {
				        accessPageEffect(ViewerWebView.this).renderPage(bitmap, ((ViewerView) ViewerWebView.this.getActiveView()).getBackColor(), mode);
				    }
				} else if (accessPageEffect(ViewerWebView.this) != null) {
				    accessPageEffect(ViewerWebView.this).renderThumbnail(bitmap, ((ViewerView) ViewerWebView.this.getActiveView()).getBackColor(), mode);
				}
				if (accessBookInfo(ViewerWebView.this) != null) {
					accessBookInfo(ViewerWebView.this).setEnabledFlag(isBitmap);
				}

				if (!isBitmap) {
					state = STATE_UNSELECTED;
					accessPageEffect(ViewerWebView.this).setVisible(false);
					return;
				}

				if (!canTurn(false)) {
					state = STATE_UNSELECTED;
					accessPageEffect(ViewerWebView.this).setVisible(false);
					return;
				}

				if (accessBookInfo(ViewerWebView.this) != null) {
					accessBookInfo(ViewerWebView.this).setChecked(false);
					return;
				}
			} catch (Exception e) {
				getCallback(ViewerWebView.this).onViewerException(e);
			}
		}

		@Override
		public void setMode(int mode) {
			this.state = mode;
			if (mode == STATE_UNSELECTED) {
				accessBookInfo(ViewerWebView.this).setSelectedFlag(false);
				accessBookInfo(ViewerWebView.this).setVisibleFlag(false);
			}
		}

		@Override
		public void setEnabled(boolean isEnable) {
			// Reports ViewerException 70006 to the callback on every call, after disabling
			// bookInfo and resetting state when bookInfo exists.
			if (accessBookInfo(ViewerWebView.this) != null) {
				accessBookInfo(ViewerWebView.this).setEnabledFlag(isEnable);
				state = STATE_UNSELECTED;
			}
			getCallback(ViewerWebView.this).onViewerException(new ViewerException(70006));
		}
	};

	private ViewerException.ExceptionListener errorListener = new ViewerException.ExceptionListener() {
		@Override
		public void onException(Exception e) {
			// Without a callback the error is rethrown inside a RuntimeException that copies the
			// original stack trace, so it surfaces on the calling thread instead of being dropped.
			if (getCallback(ViewerWebView.this) == null) {
				RuntimeException wrapped = new RuntimeException();
				wrapped.initCause(e);
				wrapped.setStackTrace(e.getStackTrace());
				throw wrapped;
			}
			getCallback(ViewerWebView.this).onViewerException(e);
		}
	};

	/**
	 * Runs on the main looper. Code 1 opens the initial bookmark, code 2 performs the view switch
	 * stored in pageState, code 3 checks that the switch produced a view; other codes are ignored.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what) {
					case MSG_OPEN_BOOKMARK:
						// Chooses the start view: loadingPosition's view when its id is in the
						// list, otherwise the first view id with loadingPosition dropped. With no
						// loadingPosition the id 0 is passed on, and showViewInternal replaces it
						// by the first view id when no record has id 0.
						try {
							int viewId;
							if (getLoadingPosition(ViewerWebView.this) != null) {
								if (accessIsInViewIds(ViewerWebView.this, getLoadingPosition(ViewerWebView.this))) {
									viewId = getLoadingPosition(ViewerWebView.this).getEndOffset();
								} else {
									viewId = getFirstViewIdOf(ViewerWebView.this);
									setLoadingPosition(ViewerWebView.this, null);
								}
							} else {
								viewId = 0;
							}
							accessShowPage(ViewerWebView.this, viewId, getLoadingPosition(ViewerWebView.this), 0);
							// showPage has already queued code 2, and this handler takes its
							// messages in order, so the check runs after the view switch it
							// depends on.
							getUiHandler(ViewerWebView.this).sendEmptyMessage(MSG_CHECK_VIEW);
						} catch (Exception e) {
							getCallback(ViewerWebView.this).onViewerException(e);
						} catch (OutOfMemoryError e) {
							getCallback(ViewerWebView.this).onViewerException(new ViewerException(76426, e));
						}
						return;
					case MSG_LOAD_PAGE:
						// Leaves the switch so the stored view switch runs below, under its own
						// exception handling.
						break;
					case MSG_CHECK_VIEW:
						// Reports 71009 when no child view was registered for currentViewId.
						if (getViewManager(ViewerWebView.this).getView(accessCurrentViewId(ViewerWebView.this)) == null) {
							getCallback(ViewerWebView.this).onViewerException(new ViewerException(71009, "90017"));
						}
						return;
					default:
						return;
				}
			} catch (Exception e) {
				getCallback(ViewerWebView.this).onViewerException(e);
				return;
			}

			Exception error;
			try {
				// A failure hides a running page effect and reports 71009; an OutOfMemoryError
				// reports 76426. If reporting itself throws, that second exception is reported at
				// the end.
				if (getPageState(ViewerWebView.this) != null) {
					invokeShowView(ViewerWebView.this, getPageState(ViewerWebView.this).pageNumber, getPageState(ViewerWebView.this).position, getPageState(ViewerWebView.this).pageIndex, getPageState(ViewerWebView.this).viewRecord, getPageState(ViewerWebView.this).extras);
				}
				return;
			} catch (Exception e) {
				try {
					if (accessPageEffect(ViewerWebView.this).isRunning()) {
						accessPageEffect(ViewerWebView.this).setVisible(false);
					}
					getCallback(ViewerWebView.this).onViewerException(new ViewerException(71009, "90017", e));
					return;
				} catch (Exception ee) {
					error = ee;
				}
			} catch (OutOfMemoryError e) {
				try {
					getCallback(ViewerWebView.this).onViewerException(new ViewerException(76426, e));
					return;
				} catch (Exception ee) {
					error = ee;
				}
			}
			getCallback(ViewerWebView.this).onViewerException(error);
		}
	};


    private static final int MODE_PREV = 1;
    private static final int MODE_SCROLL = 3;

	private static final int MODE_SINGLE2 = 1;
	private static final int MODE_DOUBLE2 = 2;

    private static final int STATE_READY = 3;
    /**
     * MessageHandler code 4: after a move to a neighbouring view, resumes the request whose
     * original code, 1 to 3, travels as an Integer in obj.
     */
    private static final int STATE_ERROR = 4;

    public static final int MODE_SINGLE3 = 1;
    private static final String PERCENT_PREFIX = "%";
    /**
     * Counter raised by finishViewTransition and movePageBy and reset to 0 by openContent (unless
     * keepMode), the reload message and the return messages. searchText and processPageJump pick a
     * different toast code when it is 0, and the return messages re-run the search only while it
     * is above 0.
     */
    private int mode;
    private Runnable pendingRunnable;
    private boolean flagV;
    /**
     * The one PageJump reused for every link jump: obtainRefreshTask creates it on first use and
     * reconfigures it afterwards, so starting a new jump replaces the settings of one that hasn't
     * finished.
     */
    private PageJump currentEffect;
    /**
     * Handle from CallbackRegistry registered in initialize: showViewInternal calls onShow,
     * finishPageLoad calls onDismiss, and release removes it.
     */
    private CallbackRegistry.CallbackHandle bookmarkListener;

    /**
     * Orientation to force on the next view built, -1 meaning none. showView applies it once and
     * resets it, unlocking the activity orientation when the view refuses it.
     */
    private int forcedOrientation = -1;
    private boolean isAutoOrientationAllowed;
    private ArrayList<DaoBase> extraRows;
	private static final int ACTION_UPDATE = 8;
	private static final int ACTION_RELOAD = 9;
	private static final int ACTION_REFRESH = 10;
	private static final int DIRECTION_NONE = 0;
	public static final int MODE_DEFAULT = 1;
	public static final String VIEWPORT_TAG = "viewport";
	private static final int[] BASE_VIEW_TYPES = {0, 1, 2};
	private static final int[] VIEW_TYPES = ViewTypes.appendTypeCodes(ViewerWebView.BASE_VIEW_TYPES);

	private Vector<Integer> viewIdHistory;
	private ArrayList<String> fileNameList;
	private int pageLayout;
	/**
	 * ImageView created by createOverlayViews on top of the container; it shows the bitmap
	 * snapshot of the previous page while a new view is built.
	 */
	private ImageView overlayImage;
	/**
	 * View id the overlay snapshot was taken from; the overlay's onDraw lets the page effect draw
	 * against that view.
	 */
	private int snapshotViewId;
	private int pageRate;
	private String baseFileName;
	/**
	 * Content-list index a pending link turn should land on, or -1 for none; showView passes it to
	 * each new XmdfBookView through setPendingTurn.
	 */
	private int lastViewIndex = -1;
	private DialogInterface.OnClickListener dialogClickListener;

	private static final String pageSuffix = "%";

	/**
	 * Background colour for the next link-jump effect, taken from the active view before the
	 * effect starts.
	 */
	private int backColor;

	/**
	 * View ids boxed as Integers, built from viewIdList on the first getViewIdList call and reused
	 * afterwards.
	 */
	private ArrayList<Object> mList;

	/**
	 * Set when MessageHandler finds no page view in the requested direction; while set,
	 * jumpToPathWithFlag opens the content directly instead of searching the active view.
	 * openWithFlags, finishViewTransition and jumpToPathWithFlag clear it.
	 */
	private boolean flagM;

	private int displayType;

	/**
	 * Navigation-complete listener from setNaviMoveCompleteListener. It goes to new XmdfBookViews
	 * in mode 4, to showContentEnd when no next view exists, and gets onFinish from
	 * refreshPageAndNotify.
	 */
	private ProgressListener contentEndInfo;
    /**
     * Cached count of type 0 and 1 records for daoListener; -1 until counted.
     */
    private int indexU = -1;
    private ArrayList<DaoBase> chapterList;

    private int viewType;
    private boolean stateChanged;
	private static final String PAGE_LABEL_PREFIX = "%";
	private boolean searchStarted;
	private int displayIndex;
	private boolean scrolling;
    public static final int FLAG_ON = 1;
    public static final String VIEWPORT = "viewport";
    private ArrayList<DaoBase> imageInfo;
    private ArrayList<DaoBase> imageForScrapInfo;
    private ArrayList<DaoBase> scrapInfo;
    private String tag = getClass().getSimpleName();
    private int previousViewContentIndex;
    private boolean keepMode;
    private boolean reloadPending;
    private boolean contentOpened;
    private boolean contentShown;
    private int savedPosition;
    private boolean linkMoved;
    private boolean turnStarted;
    private int selectionIndex;

    private ArrayList<DaoBase> subContentList;

    private ArrayList<DaoBase> subViewIdList;

    private ArrayList<Object> viewIdObjectList;

    private String pendingLink;

    private boolean linkLoaded;

    private boolean menuItemEnabled;

    private int pendingDisplayMode;

    private static final int STATE_MODE1 = 1;
    private static final int STATE_MODE2 = 2;

    /** Move types handed to a page jump. */
    private static final int MOVE_TYPE_RATE = 100;
    /**
     * 300 opens the target view at its top, 400 treats the jump value as a content-list index and
     * 500 carries a ready bookmark; PageJump.onEffectEnd switches on these, and other values such
     * as 100 build a position from the page value instead.
     */
    private static final int MOVE_TYPE_RATE_TOP = 300;
    private static final int MOVE_TYPE_PAGE = 400;
    private static final int MOVE_TYPE_BOOKMARK = 500;
    private int pageOffset;
    private ViewAttachCallback attachCallback;

    private boolean jumpPending;

	/**
	 * The WebView itself gets the application context, while initialize keeps the given context
	 * for child views, dialogs and display lookups; showProgressMenu casts it to FragmentActivity,
	 * so that path needs an activity context.
	 */
	public ViewerWebView(Context context) {
		super(context.getApplicationContext());
		initialize(context);
	}

	/**
	 * Package-level static accessors like this one let the inner classes and handlers reach
	 * private state; each reads or assigns the named field or calls one method.
	 */
	static BookmarkData getLoadingPosition(ViewerWebView viewer) {
		return viewer.loadingPosition;
	}

	static PageState getPageState(ViewerWebView viewer) {
		return viewer.pageState;
	}

	/**
	 * Returns two false flags for any input; both chapter-menu builders pass them into
	 * MenuItemData as they are.
	 */
	private boolean[] computeFlags(ArrayList<DaoBase> list, int[] ids, long stamp, int start, int end, int width, int height, int flags) {
		return new boolean[]{false, false};
	}

	// Returns the entry before the given view id, or the one after it when next is set.
	private Daotbl_viewid findViewById(int viewId, boolean next) {
	    if (viewIdList == null) {
	        return null;
	    }

	    final int iCount = viewIdList.size();
	    Daotbl_viewid data;
	    boolean wasFound = false;
	    Daotbl_viewid previousItem = null;
	    // Example with ids 10, 20, 30 in list order: (20, false) gives 10, (20, true) gives 30,
	    // (10, false) and (30, true) give null, and an id missing from the list gives null either
	    // way.
	    for (int i = 0; i < iCount; i++) {
	        data = (Daotbl_viewid)viewIdList.get(i);

	        if (wasFound) {
	            return data;
	        }

	        if (data.getCOLV_view_id() == viewId) {
	            if (!next) {
	                return previousItem;
	            }
	            wasFound = true;
	            continue;
	        }

	        previousItem = data;
	    }

	    return null;
	}

	static String getCurrentUrl(ViewerWebView viewer) {
		return viewer.currentUrl;
	}

	// Consumes the gpviewer settings entry when the feature is enabled.
	private void checkGpViewerSettings() {
		if (!ViewerConfig.isSettingsEnabled()) {
			gpViewerSettingsFound = false;
			return;
		}
		// Only presence is recorded; unloading straight away releases the entry without reading
		// it.
		if (cmcManager.getFile(SETTINGS_FILE) != null) {
			gpViewerSettingsFound = true;
			cmcManager.unload(SETTINGS_FILE);
		}
	}

	static ArrayList getViews(ViewerWebView viewer) {
		return viewer.viewIdList;
	}

	static void setPageIndex(ViewerWebView viewer, int index) {
		viewer.pageIndex = index;
	}

	static ViewerActivityControl getCallback(ViewerWebView viewer) {
		return viewer.callback;
	}

	static PageViewCache getViewManager(ViewerWebView viewer) {
		return viewer.viewCache;
	}

	static ImageView getImageView(ViewerWebView viewer) {
		return viewer.overlayImage;
	}

	static Handler getUiHandler(ViewerWebView viewer) {
		return viewer.uiHandler;
	}

	static MessageHandler accessPageHandler(ViewerWebView viewer) {
		return viewer.handler;
	}

	static ViewerLayoutCallbacks getLayoutCallbacks(ViewerWebView viewer) {
		return viewer.contentSettings;
	}

	static HashMap<Integer, Integer> getViewPageCounts(ViewerWebView viewer) {
		return viewer.densityCache;
	}

	static void setViewCount(ViewerWebView viewer, int count) {
		viewer.indexU = count;
	}

	static int getMode(ViewerWebView viewer) {
		return viewer.mode;
	}

	static void setViewType(ViewerWebView viewer, int mode) {
		viewer.mode = mode;
	}

	static void setTurningState(ViewerWebView viewer, boolean flag) {
		viewer.turnStarted = flag;
	}

	static void resetViewState(ViewerWebView viewer) {
		try {
			viewer.resetState();
		} catch (ViewerException e) {
			ViewerException.handleWithListener(e, viewer.errorListener);
		}
	}

	static Daotbl_viewid getPendingViewRecord(ViewerWebView viewer) {
		return viewer.pageState.viewRecord;
	}

	static boolean isLoading(ViewerWebView viewer) {
		return viewer.uiHandler.hasMessages(MSG_LOAD_PAGE);
	}

	static Bitmap getPageBitmap(ViewerWebView viewer) {
		return viewer.bitmap;
	}

	static void setPageBitmap(ViewerWebView viewer, Bitmap bitmap) {
		viewer.bitmap = bitmap;
	}

	static void setLoadingPosition(ViewerWebView viewer, BookmarkData position) {
		viewer.loadingPosition = position;
	}

	static int getLayoutFlag(ViewerWebView viewer) {
		return viewer.snapshotViewId;
	}

	static String getFile(ViewerWebView viewer) {
		return viewer.contentPath;
	}

	static boolean isViewerClosed(ViewerWebView viewer) {
		return viewer.cmcManager == null;
	}

	static void setOpening(ViewerWebView viewer, boolean opened) {
		viewer.contentOpened = opened;
	}

	static void setScrolling(ViewerWebView viewer, boolean scrolling) {
		viewer.scrolling = scrolling;
	}

	static void setSkipNextMove(ViewerWebView viewer, boolean skip) {
		viewer.flagM = skip;
	}

	static void setPendingTarget(ViewerWebView viewer, int mode) {
		viewer.displayMode = mode;
		viewer.pendingJump = true;
	}

	static int getPageOffset(ViewerWebView viewer) {
		return viewer.pageOffset;
	}

	static void setPageTransition(ViewerWebView viewer, NavigateListener listener) {
		viewer.navigateListener = listener;
	}

    /**
     * Searches the active view backward; MessageHandler code 8 lands here.
     */
    private boolean search(String keyword) {
    	return this.searchText(keyword, false);
    }

    /**
     * 任意の文字列を検索する。
     *
     * @param keyword 検索する任意の文字列
     * @return 検索処理実行結果：true
     */
    private boolean searchText(String keyword, boolean forward) {
        //XMDF画面本文を検索する。
        contentPath = keyword;

        try {
            // With hasLoadedTail set the search ends at once with a toast, whose code depends on
            // whether the mode counter is MODE_NONE, and the search palette is reset.
            if (hasLoadedTail) {
                int errorId = mode == MODE_NONE ? 78015 : 78010;
                callback.onShowAlertToast(errorId);
                MenuManager.getInstance().resetSearchPalet();

                return true;
            }

            // A pending re-entry from MessageHandler keeps the displayMode it stored; a fresh
            // search marks displayMode 3 so later steps know searchText started it.
            if (pendingJump) {
            	pendingJump = false;
            } else {
            	displayMode = 3;
            }

            // 本文読み込み中メニューを出す。
            showProgressMenu();

        	View activeView = getActiveView();

            Boolean searchResult = false;

            // Only an XmdfBookView is searched; any other view counts as no hit.
            if (activeView instanceof XmdfBookView) {
            	searchResult = ((XmdfBookView) activeView).searchTextWithFlag(contentPath, forward);
            }

            if (searchResult) {
                displayMode = 3;

                finishViewTransition(false);
            } else {
                // No hit here: code 3 makes MessageHandler step to the previous page view, and its
                // code 4 follow-up calls searchText again in that view.
                sendHandlerMessage(3);
            }
        } catch (Exception e) {
            //操作によるアクティブビューの復旧
            restoreActiveViewState();

            callback.onViewerException(new ViewerException(76506, e));
        }

        return true;
    }

    /**
     * このクラスのリソースを解放するときに呼び出す。<br>
     * 以下の操作を行う。<br>
     * ・表示位置をクリアする。<br>
     * ・DAOを解放する。<br>
     */
    private void release() {
    	// Order matters: removeOverlay needs container and pageEffect, and both are dropped
    	// further down.
    	removeOverlay();
        setNaviMoveCompleteListener(null);

        if (container != null) {
            if (overlayImage != null) {
            	overlayImage.setVisibility(View.GONE);
            }

            container.clearAnimation();
        }

        // Runs while overlayImage is still set, so the bitmap is detached from the view before it
        // is recycled.
        recycleBitmap();

        overlayImage = null;

        container = null;
        if (viewIdList != null) {
            viewIdList.clear();
        }
        viewIdList = null;
        if (contentList != null) {
            contentList.clear();
        }
        contentList = null;
        if (bookmarkKeys != null) {
            bookmarkKeys.clear();
        }
        bookmarkKeys = null;
        if (contentItems != null) {
            contentItems.clear();
        }
        contentItems = null;
        if (extraRows != null) {
            extraRows.clear();
        }
        extraRows = null;
        if (densityCache != null) {
            densityCache.clear();
        }
        densityCache = null;
        if (pageHistory != null) {
            pageHistory.clear();
        }
        pageHistory = null;
        viewCache = null;

        // Queued MessageHandler messages are removed while the handler is still reachable; any
        // that still arrive find handler null and return at once.
        if (handler != null) {
            cancelPendingMessages();
        }
        handler = null;

        cmcManager = null;
        currentPosition = null;
        currentBookmark = null;

        // pageEffect is released only here, after removeOverlay above has used it to find its
        // overlay.
        if (pageEffect != null) {
            pageEffect.release();
        }
        pageEffect = null;

        if (effectController != null) {
            effectController.release();
        }
        effectController = null;

        bookFilePath = null;
        contentPath = null;

        callback = null;

        if (uiHandler != null && pendingRunnable != null) {
            uiHandler.removeCallbacks(pendingRunnable);
        }
        // Drops queued view switches (2), bookmark opens (1) and view checks (3) before uiHandler
        // is cleared, so none runs on a released viewer.
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_LOAD_PAGE);
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(3);
            uiHandler = null;
        }

        // Clearing pageState also empties the extras map of the last stored request.
        if (pageState != null) {
            pageState.clear();
            pageState = null;
        }

        pendingRunnable = null;
        bookInfo = null;

        if (MenuManager.getInstance() != null) {
            MenuManager.getInstance().dismissSearchPaletDelayed();
        }

        daoListener = null;
        currentEffect = null;
        forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        context = null;

        ViewerUtils.clearErrorCache();

        // The bookmark-listener handle registered in initialize is removed last.
        CallbackRegistry.removeCallback(bookmarkListener);
    }

    /**
     * メッセージ用ハンドラに積まれたメッセージをすべて取り除く。
     */
    private void cancelPendingMessages() {
        // Removes every code MessageHandler handles, 1 through 11, so no search or move step runs
        // afterwards.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(5);
            handler.removeMessages(4);
            handler.removeMessages(6);
            handler.removeMessages(7);
            handler.removeMessages(8);
            handler.removeMessages(9);
            handler.removeMessages(10);
            handler.removeMessages(11);
        }
    }

    /**
     * 表示中のページのビットマップを解放する。
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            if (overlayImage != null) {
                overlayImage.setImageBitmap(null);
            }

            // The overlay lets go of the bitmap first, so it isn't left holding a recycled bitmap
            // to draw.
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * ページ効果のオーバーレイをコンテナから取り除く。
     */
    private void removeOverlay() {
        // Only the page-effect overlay found inside the container is removed; pageEffect must
        // still be set.
        if (container != null) {
            View overlay = pageEffect.findOverlayView(container);
            if (overlay != null) {
                container.removeView(overlay);
            }
        }
    }

    /**
     * Reads the whole entry from the session into memory, decodes it, scales it to fit width by
     * height and places it by alignment. Returns null for a null or empty path, a non-positive
     * size or read count, or bytes that don't decode.
     */
    private Bitmap decodeScaledBitmap(String filePath, int width, int height, int alignment) {
        if ((filePath == null) || (filePath.equals("")))
            return null;
        int size = cmcManager.sizeOf(filePath);
        if (size <= 0)
            return null;
        byte data[] = new byte[size];
        int readCount = cmcManager.readBytes(filePath, 0, size, data);
        if (readCount <= 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
        options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        // The second assignment above is the one in effect, so decoding and the result both use
        // ARGB_8888; a new bitmap of that config starts fully transparent, so the area outside
        // destRect stays transparent.
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, size, options);
        if (decoded == null) {
            return null;
        }

        // 縦横比を保ったまま指定サイズに収まる倍率
        float scale = Math.min((float) width / decoded.getWidth(), (float) height / decoded.getHeight());
        // Scales to fit inside width by height while keeping the aspect ratio, rounding to the
        // nearest pixel. For example, an 800x600 image fitted to 400x400 gives
        // scale = min(0.5, 0.667) = 0.5, so the result is 400x300.
        int scaledWidth = (int)((scale*decoded.getWidth())+0.5f);
        int scaledHeight = (int)((scale*decoded.getHeight())+0.5f);

        int left;
        int top;
        // alignment sets where the scaled image sits. Cases 1 to 3 keep the full width by height
        // canvas. For the 400x300 example, case 1 puts it at top 50 and left 0, case 2 at left 0,
        // and case 3 at left width - scaledWidth. Any other alignment shrinks the canvas to the
        // scaled size and draws at the origin.
        switch (alignment) {
            case 1: //中央
                top = (height - scaledHeight)/2;
                left = (width - scaledWidth)/2;
                break;
            case 2: //左寄せ・上下中央
                top = (height - scaledHeight)/2;
                left = 0;
                break;
            case 3: //右寄せ・上下中央
                left = width - scaledWidth;
                top = (height - scaledHeight)/2;
                break;
            default: //縮小後のサイズそのまま
                height = scaledHeight;
                width = scaledWidth;
                left = 0;
                top = 0;
                break;
        }

        Bitmap result = Bitmap.createBitmap(width, height, options.inPreferredConfig);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(android.graphics.Color.TRANSPARENT);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawRect(rect, paint);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        Rect destRect = new Rect(left, top, scaledWidth + left, scaledHeight + top);
        // A null source rectangle draws the whole decoded image, stretched into destRect. Filtering
        // smooths the resampling.
        canvas.drawBitmap(decoded, null, destRect, bitmapPaint);

        return result;
    }

    private void refreshMenuPanel() {
        MenuManager.getInstance().dismissSearchPaletDelayed();
    }


    private void loadOpeningOrientation() {
        if (callback != null) {
            callback.loadOpeningViewerOrientation();
        }
    }

    /**
     * Linear search by view id; null when the list is null or no record has that id, and several
     * callers then fall back to the first view id.
     */
    private Daotbl_viewid findViewIdRecord(int viewCode) {
        if (viewIdList != null) {
            for (DaoBase entry : viewIdList) {
                Daotbl_viewid viewRecord = (Daotbl_viewid) entry;
                if (viewRecord.getCOLV_view_id() == viewCode) {
                    return viewRecord;
                }
            }
        }
        return null;
    }

    /**
     * Reads html2.settings into features; turn_page and reload_on_rotate start on even when the
     * entry is absent.
     */
    private void loadSettings2() {
        ContentData contentInfo = cmcManager.getFile(HTML_SETTINGS_FILE);

        features.add(ViewerFeature.turn_page);
        features.add(ViewerFeature.reload_on_rotate);

        BufferedReader reader;
        String line;
        String[] parts;
        if (contentInfo != null) {
            reader = new BufferedReader(new StringReader(contentInfo.toString()));
            try {
                while ((line = reader.readLine()) != null) {
                    // Spaces are removed before splitting on '=', so "rotate = true" reads as key
                    // rotate and value true. Only the values true and false change a flag; other
                    // values and unknown keys leave features as they are.
                    parts = line.replace(" ", "").split("=");
                    //rotateオプション設定時
                    if (parts[0].equals("rotate")) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.rotation);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.rotation);
                        }
                    //zoomオプション設定時
                    } else if (parts[0].equals("zoom")) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.zoom);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.zoom);
                        }
                    //viewportオプション設定時
                    } else if (parts[0].equals(KEY_VIEWPORT)) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.viewport);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.viewport);
                        }
                    } else if (parts[0].equals("touch_event")) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.touch_event);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.touch_event);
                        }
                    } else if (parts[0].equals("gesture_event")) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.gesture_event);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.gesture_event);
                        }
                    } else if (parts[0].equals("turn_page")) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.turn_page);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.turn_page);
                        }
                    } else if (parts[0].equals(RELOAD_ON_ROTATE_OPTION)) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.reload_on_rotate);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.reload_on_rotate);
                        }
                    } else if (parts[0].equals("omf")) {
                        if (parts[1].equals("true")) {
                            features.add(ViewerFeature.omf);
                        } else if (parts[1].equals("false")) {
                            features.remove(ViewerFeature.omf);
                        }
                    }
                }

                // Rotate 機能を持っていない場合、ReloadOnRotate オプションを削除しておく
                if (!features.contains(ViewerFeature.rotation)) {
                    features.remove(ViewerFeature.reload_on_rotate);
                }

                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The entry is unloaded after parsing whether or not reading failed. The rotation
            // check above runs only when a file was present, so without one both defaults remain.
            cmcManager.unload(HTML_SETTINGS_FILE);
        }
    }

    /**
     * Finds the record whose page range holds the 1-based page volume, with pages per record =
     * COLV_volume_num / pages per view and both range ends included. Example: volumes 10 and 8 at
     * 2 pages per view give counts 5 and 4 and ranges 0..5 and 5..9; volume 5 matches the first
     * record, 6 the second, 10 none (null). Records without a whole page never match.
     */
    private Daotbl_viewid findViewIdByVolume(int volume) {
        int pageStart = 0;

        for (Object entry : viewIdList) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) entry;
            int pageCount = viewRecord.getCOLV_volume_num() / getPagesPerView(viewRecord);

            if (pageCount >= 1 && pageStart <= volume && volume <= pageStart + pageCount) {
                return viewRecord;
            }

            pageStart += pageCount;
        }

        return null;
    }

    /**
     * 通しページ番号から、そのページを含むビュー内でのページ位置を求める。
     */
    private int getPageIndexInView(int page) {
        // Example: volumes 10 and 8 at 2 pages per view give ranges 0..4 and 5..8, so page 7
        // returns 2 and a page past the end returns 0. Pages per view come straight from
        // densityCache by view type, without getPagesPerView's mapping of types 0 and 4 to one
        // entry.
        int pageStart = 0;

        for (Object entry : viewIdList) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) entry;

            if (viewRecord.getCOLV_volume_num() >= 1) {
                int pagesPerView = densityCache.get(viewRecord.getCOLV_view());
                int pageEnd = viewRecord.getCOLV_volume_num() / pagesPerView + pageStart;

                if (pageStart <= page && page <= pageEnd - 1) {
                    return page - pageStart;
                }

                pageStart = pageEnd;
            }
        }

        return 0;
    }

    /**
     * loadBook stops with an error when this finds any record of type 1.
     */
    private boolean hasSingleModeView() {
        if (viewIdList != null && viewIdList.size() >= 1) {
            for (DaoBase entry : viewIdList) {
                if (((Daotbl_viewid) entry).getCOLV_view() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In the bookmarks this class builds, getEndOffset holds a view id; it is compared with the
     * cached list of ids.
     */
    private boolean isInViewIdList(BookmarkData position) {
        for (Object entry : getViewIdList()) {
            if (entry != null && entry instanceof Integer && ((Integer) entry).intValue() == position.getEndOffset()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types 0 and 4 share the entry stored for 0. densityCache must hold an entry for the type,
     * since unboxing a missing value throws NullPointerException; initDisplayMetricCache fills the
     * default types.
     */
    private int getPagesPerView(Daotbl_viewid viewRecord) {
        switch (viewRecord.getCOLV_view()) {
	    case 1:
	    	return this.densityCache.get(1);
	    case 2:
	    	return this.densityCache.get(2);
	    case 0:
	    case 4:
            return this.densityCache.get(0);
        default:
            return this.densityCache.get(viewRecord.getCOLV_view());
        }
    }

    /**
     * Removes the view stored under previousViewId from both the container and the cache; showView
     * calls this after updating previousViewId and closing that view.
     */
    private void removeViewFromContainer() {
        container.removeView(viewCache.getView(previousViewId));

        viewCache.detachView(previousViewId);
    }

    private boolean checkPagesInRange(int rangeStart, int rangeEnd, long referenceBlock, ArrayList<DaoBase> pageItems) throws ViewerException {

        for (int idx = rangeStart; idx < rangeEnd; idx++) {
            Daotbl_contentlist page = (Daotbl_contentlist) pageItems.get(idx);

            if (hasLink(page) && referenceBlock != page.getBlockNumMin()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 指定ビューの自動しおり情報を作成する。
     * @return 該当ビューがない場合は null
     */
    private BookmarkData createPosition(int viewId, int page, boolean atViewTop) {
        // Builds an auto-bookmark with the view id in the end offset and start page 0 at the view
        // top or page otherwise; returns null when the id has no record.
        BookmarkData bookmark = new BookmarkData();
        Daotbl_viewid viewRecord = findViewIdRecord(viewId);
        if (viewRecord == null) {
            return null;
        }

        bookmark.setEndOffset(viewId);
        bookmark.setType(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
        bookmark.setBlockNumber(0);
        bookmark.setCharOffset(0);
        bookmark.setLineNumber(0);
        bookmark.setStartPage(atViewTop ? 0 : page);
        bookmark.setNote(null);
        bookmark.setTopOfView(atViewTop);

        // Labels are set only away from the top: a type 2 view gets the 1-based page number (page
        // 4 gives "5"), other types get "%" followed by the page (page 4 gives "%4").
        if (!atViewTop) {
            if (viewRecord.getCOLV_view() == 2) {
                bookmark.setLabel(Integer.toString(page + 1));
            } else {
                bookmark.setLabel(PERCENT_PREFIX + page);
            }
        }

        bookmark.setScrollX(0);
        bookmark.setScrollY(0);

        return bookmark;
    }

    private boolean isOmfEnabled() {
        if (features.contains(ViewerFeature.omf)) {
            return true;
        }
        return false;
    }

    /**
     * backgroundMode 0 paints the overlay background black and 1 white; other values use the
     * active view's colour, or white without one. The overlay is then hidden through
     * setPageVisibility.
     */
    private void updateBackground(View activeView) {
        if (backgroundMode == 0) {
            overlayImage.setBackgroundColor(Color.BLACK);
        } else if (backgroundMode == 1) {
            overlayImage.setBackgroundColor(Color.WHITE);
        } else if (activeView != null) {
            overlayImage.setBackgroundColor(((ViewerView) activeView).getBackColor());
        } else {
            overlayImage.setBackgroundColor(Color.WHITE);
        }

        overlayImage.requestLayout();

        if (contentSettings != null) {
            contentSettings.setPageVisibility(View.GONE);
        }
    }

	/**
	 * Creates the snapshot overlay and a blank white view, both hidden and full size. They are
	 * added only when the container exists, so getDisplayView must have run first; blankImage is
	 * added second and so sits above the overlay.
	 */
	private void createOverlayViews() {
		overlayImage = new ImageView(context) {
			@Override
			public void onDraw(Canvas canvas) {
				// Draws only while the snapshot bitmap is present and not recycled, so after
				// recycling the overlay shows just its background.
				if (null != getPageBitmap(ViewerWebView.this)
						&& !getPageBitmap(ViewerWebView.this).isRecycled()) {
					super.onDraw(canvas);
					View view = getViewManager(ViewerWebView.this)
							.getView(getLayoutFlag(ViewerWebView.this));
					if (null != view) {
						accessPageEffect(ViewerWebView.this).drawOverlay(
								canvas, view);
					}
				}
			}
		};

		overlayImage.setBackgroundColor(Color.WHITE);
		overlayImage.setVisibility(View.GONE);
		overlayImage.setScaleType(ImageView.ScaleType.CENTER);
		blankImage = new ImageView(context) {
			@Override
			public void onDraw(Canvas canvas) {
				super.onDraw(canvas);
			}
		};

		blankImage.setBackgroundColor(Color.WHITE);
		blankImage.setVisibility(View.GONE);

		if (null != container) {
			container.addView(overlayImage, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(blankImage, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * The type check is on the active view while the cast is on the argument; the only caller
	 * passes getActiveView(), so both refer to the same view.
	 */
	private boolean isNaviEnabledFor(View view) {
		if (null == view) {
			return false;
		}

		getActiveView();
		if (getActiveView() instanceof XmdfBookView) {
			return ((XmdfBookView) view).isNaviEnabled();
		}
		return false;
	}

	/**
	 * Acts only after finishViewTransition found no navigable view. finishOnly retries that
	 * finish; otherwise a busy exit closes the viewer (moveState 1) or returns toward the search
	 * start (2 or 3, posting code 11 on success), and a non-busy move resends displayMode 1, 2 or
	 * 3 to MessageHandler to step to a neighbouring view.
	 */
	private void handlePendingNavigation(boolean finishOnly) {
		if (activeViewMissing) {
			activeViewMissing = false;
			if (finishOnly) {
				// フラグを戻して終了
				finishViewTransition(displayMode == 1);
				return;
			}
			if (busy) {
				if (moveState == 1) {
					closeViewer();
				} else if (moveState == 2 || moveState == 3) {
					boolean flag = false;
					try {
						flag = navigateToTargetView();
					} catch (ViewerException e) {
						callback.onViewerException(new ViewerException(76506, e));
					}
					if (flag) {
						handler.sendMessage(handler
								.obtainMessage(MSG_REFRESH));
					}
				}
			} else {
				if (displayMode == 1 || displayMode == 2
						|| displayMode == 3) {

					sendHandlerMessage(displayMode);
				}
			}
		}
	}

	static NavigateListener getWebListener(ViewerWebView webView) {
		return webView.navigateListener;
	}

	static void setExitPending(ViewerWebView webView, boolean busy) {
		webView.busy = busy;
	}

	/**
	 * @param viewId
	 *            View表示設定で、表示するViewIDを指定
	 * @param bookmark
	 *            移動先の位置
	 * @param mode
	 *            遷移のモードを指定
	 * @param viewData
	 *            遷移先のViewIDのデータを指定
	 * @param interval
	 *            mode が 4 のときに渡すパラメータ
	 * @throws Exception
	 */
	private void showView(int viewId, BookmarkData bookmark, int mode,
			Daotbl_viewid viewData, HashMap<String, Object> interval)
			throws Exception {
		// previousViewId is updated only once a view has been shown, so the first call keeps it at
		// -1.
		if (-1 != currentViewId) {
			previousViewId = currentViewId;
		}
		currentViewId = viewId;
		currentBookmark = bookmark;

		// アクティブBookViewに対する処理
		View activeBookView = viewCache.getView(previousViewId);

		// The outgoing view loses its completion listener and is closed before it is taken out of
		// the container.
		if (null != activeBookView) {
			if (activeBookView instanceof XmdfBookView) {
				((XmdfBookView) activeBookView).setNaviMoveCompleteListener(null);
			}
			// 閉じる
			((ViewerView) activeBookView).close();
		}
		// 作成済みのViewを画面から削除
		removeViewFromContainer();

		bookInfo.setEnabledFlag(true);
		bookInfo.setEnabledFlag(false);
		callback.onDismissRecommendDialog();
		// 表示データの設定
		Daotbl_viewid nextview = viewData;
		// View設定
		try {
			// A missing file raises 90006 inside the try, which the catch wraps as 90007; other
			// failures of the check get the same 90007 wrapper.
			if (checkViewFilesExist(nextview) == false) {
				throw new ViewerException(71006, "90006");
			}
		} catch (Exception e) {
			throw new ViewerException(71006, "90007", e);
		}
		// データの読み込み
		View newView = null;
		BigImageDataSet dataSet = null;
		// Types 0, 4 and 2 are shown by an XmdfBookView and other types come from
		// ViewTypes.createView. On any creation failure currentViewId goes back to previousViewId
		// before the exception leaves.
		if ((0 == nextview.getCOLV_view()) || (4 == nextview.getCOLV_view())
				|| (2 == nextview.getCOLV_view())) {
			// XMDF Viewの設定
			try {
				newView = new XmdfBookView(context);
				((XmdfBookView) newView).initView();
				dataSet = getXmdfDataSet();

				((XmdfBookView) newView).setDaoListener(daoListener);
				((XmdfBookView) newView).setEnableCopyCharNum(copyCharLimit);
				((XmdfBookView) newView).setKeywords(contentFileName,
						baseFileName);
			} catch (Exception e) {
				currentViewId = previousViewId;
				throw new ViewerException(71009, "90013", e);
			}
		} else {
			try {
				newView = ViewTypes.createView(nextview.getCOLV_view(),
						getContext());
			} catch (Exception e) {
				currentViewId = previousViewId;
				throw new ViewerException(90000, e);
			}
			if (null == newView) {
				currentViewId = previousViewId;
				throw new ViewerException(71010);
			}
		}

		// A new view stays invisible while the delayed image effect runs, so the effect isn't
		// covered.
		if (effectController.isRunning()) {
			newView.setVisibility(View.INVISIBLE);
		}
		// Viewに対する設定
		if (!dataSetReady) {
			initBlockNumbers(cmcManager.getPath());
			dataSetReady = true;
		}
		// Registered before the listeners below, so getActiveView already returns the new view
		// while it is being set up.
		viewCache.putView(currentViewId, newView);
		viewCache.addFileToView(currentViewId, null);
		// Only mode 4 uses the interval parameters, which go to parameterSink as the completion
		// listener.
		if (mode == 4) {
			parameterSink.putParameters(interval);
			((ViewerView) newView)
					.setNaviMoveToOtherViewCompleteListener(parameterSink);
			if (null != contentEndInfo && newView instanceof XmdfBookView) {
				((XmdfBookView) newView)
						.setNaviMoveCompleteListener(contentEndInfo);
			}
		}

		// Listeners are attached before open so the view can report back while opening.
		if (newView instanceof ViewerView) {
			((ViewerView) newView).setPageCacheListener(bookInfo);
		}
		if (null != callback) {
			((ViewerView) newView).setContentEventListener(callback);
		}
		if (null != bookMarkListener) {
			((ViewerView) newView).setBookMarkManagerListener(bookMarkListener);
		}
		// BigImageDataSetの設定
		DatabaseHolder d = new DatabaseHolder(cmcManager, nextview, dataSet,
				mode, bookmark,
				isLoaded, autoSwitchView);
		// Child views talk back through contentSettings, and setDataHolder gives the view the
		// session, record, move kind and bookmark before it opens.
		ViewerView asViewerView = (ViewerView) newView;
		asViewerView.setViewMoveListener(contentSettings);
		if (newView instanceof XmdfBookView) {
			((XmdfBookView) newView).setSettingChangeListener(fontSettingsB);
			((XmdfBookView) newView).setPendingTurn((-1 == lastViewIndex) ? false
					: true, lastViewIndex);
		}

		// ViewにDatabaseHolderを設定
		asViewerView.setDataHolder(d);

		// Viewを画面方向に合わせて変更
		if (forcedOrientation != -1 && !asViewerView.changeOrientation(forcedOrientation)) {
			// 画面方向の変更に失敗したら、変更フラグを戻す
			callback.unLockForceOrientation(forcedOrientation);
		}
		// The orientation request is used once, and isLoaded goes false so later views don't
		// receive the first-load flag.
		forcedOrientation = -1;
		isLoaded = false;

		asViewerView.setEffectView(pageEffect);
		asViewerView
				.open();
		// For move kind 5, used by the neighbour-view and return moves, a view that finished
		// loading during open completes its pending jump at once.
		if (asViewerView.isPageLoaded()) {
			if (mode == 5) {

				if (newView instanceof XmdfBookView) {
					XmdfBookView bookView = ((XmdfBookView) newView);
					bookView.prepareJump();
					bookView.completeJump();
				}
			}
		}
		// The stored call-button setting is applied to each new view.
		setTextCallButton(ViewerDatabase.getInstance().isTextCallEnabled());
		// With a page-effect page present, drawing pauses while the view is added and the effect
		// then finishes its render. Otherwise the overlay is raised above the new view, unless the
		// delayed effect runs, so the snapshot keeps covering it until finishPageLoad hides it.
		if (pageEffect.hasPage()) {
			pageEffect.stopDrawing();
			container.addView(newView);
			pageEffect.finishRender();
		} else {
			// 表示
			container.addView(newView);
			if (null != overlayImage) {
				if (!effectController.isRunning()) {
					overlayImage.bringToFront();
				}

			}
		}
		// ViewFactory views share one page surface: an existing one in the container is reused,
		// otherwise one is created and inserted at index 0, beneath the other children. Other
		// views have the effect overlay removed.
		if (newView instanceof ViewFactory) {
			PageTurnController.PageSurfaceView pageView = pageEffect
					.findPageView(container);
			if (null == pageView) {
				pageView = (((ViewFactory) newView).createView(pageEffect,
						context));
				container.addView(pageView, 0);
			}
			((ViewFactory) newView).bindView(pageEffect, newView,
					pageView);
		} else {
			removeOverlay();
		}

		// For move kind 0 the exit animation is applied only while the new view hasn't loaded its
		// page yet.
		if (mode == 0 && getActiveView() instanceof ViewerView
				&& !(((ViewerView) getActiveView()).isPageLoaded())) {
			callback.doOverridePendingTransition(0,
					R.anim.viewer_exit);
		}
		callback.changeDictionaryWindowByNewView();

	}

	/**
	 * Viewの種別がページ表示のものかどうかを返す
	 */
	private boolean isPageViewType(Daotbl_viewid d) {
		// Types 0 and 1 count as page views, 2 and 4 don't, and other types defer to
		// ViewTypes.isPrimaryFlag; neighbour moves skip records this rejects.
		if (null == d) {
			return false;
		}

		int flag = d.getCOLV_view();
		if ((0 == flag) || (1 == flag)) {
			/** 0 XMDF, 1 画像 */

			return true;
		} else if ((2 == flag) || (4 == flag)) {
			/** 2 XMDF大画像 */
			return false;
		}
		return ViewTypes.isPrimaryFlag(flag);
	}

	static boolean isFinishOnExit(ViewerWebView webView) {
		return webView.finishOnExit;
	}

	static BookmarkData buildBookMarkInfo(ViewerWebView webView, int viewId, int page,
			boolean atViewTop) {
		return webView.createPosition(viewId, page, atViewTop);
	}

	/**
	 * Copies a database entry from the content into the app's database directory and returns its
	 * path. A null or type 0 record uses kjroot.db for both names; a type 2 record copies
	 * <root>/BigImage.db to BigImage<id>.db, so id 3 gives BigImage3.db. The file is written only
	 * when missing or when overwrite is set.
	 */
	private String prepareDatabaseFile(Daotbl_viewid d, boolean overwrite)
			throws Exception {
		// 大画像Viewのデータベース取得
		String bigimageName = "kjroot.db";
		String dbName = "kjroot.db";
		if (d != null && d.getCOLV_view() != 0) {
			if (d.getCOLV_view() == 2) { // 大画像
				String volume = d.getCOLV_root_folder();
				bigimageName = volume + "/" + "BigImage.db";
				dbName = "BigImage" + d.getCOLV_view_id() + ".db";
			}
		}

		// データベースのロード
		ContentData data = cmcManager.getFile(bigimageName);

		File f = getContext().getDatabasePath(dbName);
		if (!f.exists() || overwrite) {

			FileOutputStream fos = new FileOutputStream(f);
			fos.write(data.getBytes());
			fos.close();
		}

		// The content entry is unloaded whether or not a copy was written.
		cmcManager.unload(bigimageName);

		return f.getPath();
	}

	private boolean isPageTypeById(int viewId) {
		if (null == viewIdList) {
			return false;
		}
		int size = viewIdList.size();
		Daotbl_viewid data = null;
		for (int i = 0; i < size; i++) {
			data = (Daotbl_viewid) viewIdList.get(i);
			if (data.getCOLV_view_id() == viewId) {
				break;
			}
			data = null;
		}
		if (null == data) {
			return false;
		}

		int flag = data.getCOLV_view();
		if (0 == flag) {
			/** 0 XMDF */
			return true;
		} else if ((1 == flag) || (2 == flag) || (4 == flag)) {
			/** 1 画像, 2 XMDF大画像 */
			return false;
		}
		return ViewTypes.isSecondaryFlag(viewId);
	}

	/**
	 * Moves to the bookmark with move kind 5, then queues the reload message, which resets the
	 * mode counter and, when not busy, copies currentBookmark into altSearchPosition.
	 */
	private void sendPageChangeMessage(BookmarkData bookmark) {
		MenuManager.getInstance().resetSearchPalet();
		navigateToBookmark(bookmark, MSG_OPEN_VIEW);
		Message msg = Message.obtain();
		msg.what = ACTION_RELOAD;
		msg.obj = bookmark;
		handler.sendMessage(msg);

	}

	/** 新Viewに切り替える */
	static void invokeShowView(ViewerWebView webView, int viewId,
			BookmarkData bookmark, int mode, Daotbl_viewid viewData,
			HashMap interval) {
		// rethrowUnchecked lets showView's checked exceptions pass through this signature, so
		// uiHandler's catch blocks receive the original exception.
		try {
			webView.showView(viewId, bookmark, mode, viewData, interval);
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	/**
	 * The position before the move is captured first and posted afterwards, so subscribers learn
	 * where the reader came from.
	 */
	private void updateBookMarkInfo(BookmarkData d) {
		BookmarkData bookOffset = getBookMarkInfo();

		applyBookMarkPosition(d);
		AppEventBus.getInstance().post(bookOffset);
	}

	static void callFinishView(ViewerWebView webView) {
		webView.restoreActiveViewState();
	}

	private void handleContentInfo(String id, ContentInfo info) {
	}

	/**
	 * True only for scrap content, recognised by MIME type, whose records total no pages,
	 * including an empty list; loadBook stops with an error then.
	 */
	private boolean hasScrapItems() {
		if (ContentsManager.getInstance().getMimeType()
				.equals("application/x-sharp-neo-xmdf-scrap")) {
			int volume = 0;
			if (null != viewIdList && viewIdList.size() >= 1) {
				int size = viewIdList.size();
				for (int i = 0; i < size; i++) {
					Daotbl_viewid viewRec = (Daotbl_viewid) viewIdList.get(i);
					volume += viewRec.getCOLV_volume_num();
				}
			}
			if (0 >= volume) {
				return true;
			}
		}
		return false;
	}

	/**
	 * altSearchPosition must already be set. When its view differs from the current one a move
	 * kind 5 switch back starts and true is returned; otherwise the active view is restored and
	 * false returned.
	 */
	private boolean navigateToTargetView() throws ViewerException {
		if (currentViewId != altSearchPosition.getEndOffset()) {
			gotoViewId(altSearchPosition.getEndOffset(), altSearchPosition,
					MSG_OPEN_VIEW);

			return true;
		} else {
			restoreActiveViewState();
			MenuManager.getInstance().resetSearchPalet();
			return false;

		}
	}

	static boolean isLinkedFile(ViewerWebView webView, String path) {
		return webView.openContentPath(path);
	}

	private void handleDataList(String id, ArrayList<DaoBase> list) {
	}

	/**
	 * 現在位置より後ろから始まる最初のViewを返す
	 */
	private Daotbl_viewid findViewByRate() {
		// Returns the first record whose page range starts after the current absolute page.
		// Example: page counts 5, 4, 3 give starts 0, 5, 9; rate 3 gives the second record, rate 7
		// the third, rate 10 null. Records without a whole page are skipped.
		int rate = getCurrentRate();

		int num = 0;
		int count = 0;
		int size = viewIdList.size();
		for (int i = 0; i < size; i++) {
			Daotbl_viewid data = (Daotbl_viewid) viewIdList.get(i);
			if (data.getCOLV_volume_num() < 1) {
				continue;
			}
			count = data.getCOLV_volume_num() / getPagesPerView(data) + num;
			if (rate < num) {
				return data;
			}
			num = count;
		}
		return null;
	}

	static boolean checkLinkFile(ViewerWebView webView, String fileUrl, boolean forward) {
		return webView.openWithFlags(fileUrl, forward);
	}

	private void handleDataListFlag(String id, ArrayList<DaoBase> list) {
	}

	private boolean hasLink(Daotbl_contentlist contentData) {
		return (null != contentData.getCOLV_link() && !contentData
				.getCOLV_link().equals(""));
	}

	/**
	 * 現在位置を含むViewの一つ前のViewを返す
	 */
	private Daotbl_viewid findViewByPageRate() {
		// Page 0 has nothing before it, so null. Otherwise the result is the record before the one
		// holding the page, or the first record while the page is in it. Example: counts 5, 4, 3;
		// rate 3 and rate 7 give the first, rate 10 the second, rate 12 or more null.
		int rate = getCurrentRate();

		if (rate == 0) {
			return null;
		}
		Daotbl_viewid viewData = null;
		int num = 0;
		int size = viewIdList.size();
		for (int i = 0; i < size; i++) {
			Daotbl_viewid data = (Daotbl_viewid) viewIdList.get(i);
			if (null == viewData) {
				viewData = data;
			}
			// ノンブル0の場合は、スキップ
			if (data.getCOLV_volume_num() < 1) {
				continue;
			}
			num += data.getCOLV_volume_num() / getPagesPerView(data);
			if (rate < num) {
				// ターゲットのViewIdを決定
				return viewData;
			} else {
				viewData = data;
			}
		}

		return null;
	}

	/**
	 * 現在のViewIDデータを取得する
	 */
	static Daotbl_viewid getCurrentViewRecord(ViewerWebView webView) {
		return webView.getCurrentViewIDData();
	}

	/**
	 * ビュワーを終了する
	 * 
	 * @return 常にtrue
	 */
	private boolean closeViewer() {
		// メッセージを削除
		handler.removeMessages(1);
		// Pending neighbour moves (codes 1 to 3) are dropped before the position is saved, so they
		// can't move the viewer once the exit starts.
		handler.removeMessages(2);
		handler.removeMessages(3);
		// 現在の位置を保持
		try {
			// startSearchPos queues the move back to the saved position; a failure is reported and
			// the exit continues.
			startSearchPos();
		} catch (Exception e) {
			callback.onViewerException(new ViewerException(76506, e));
		}
		// The finish is posted to the main looper so it runs after the work queued above;
		// finishFromAlert is called only when finishOnExit is set.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				callFinishView(ViewerWebView.this);
				setExitPending(ViewerWebView.this, false);
				// Viewerを終了させる
				if (isFinishOnExit(ViewerWebView.this)) {
					getCallback(ViewerWebView.this).finishFromAlert(true);
				}
			}
		});
		// 終了
		return true;
	}

	static boolean isAutoSwitchView(ViewerWebView webView) {
		return webView.autoSwitchView;
	}

	static int getFirstViewIdOf(ViewerWebView webView) {
		return webView.getFirstViewID();
	}

	/**
	 * Shows the stored bitmap in the overlay and records which view it belongs to; skipped when
	 * there is no live bitmap.
	 */
	private void refreshSnapshot() {
		if (null != bitmap && !bitmap.isRecycled()) {
			snapshotViewId = currentViewId;
			overlayImage.setImageBitmap(bitmap);
		}
	}

	static Daotbl_viewid getViewRecordFor(ViewerWebView webView, boolean flag) {
		return webView.findViewForDirection(flag);
	}

	/**
	 * The background colour is copied from the current view only when the overlay turns visible;
	 * bringTo raises it above the other children.
	 */
	private void setOverlayVisibility(int visibility, boolean bringTo) {

		if (overlayImage.getVisibility() != visibility) {
			View view = viewCache.getView(currentViewId);
			if (null != view && visibility == View.VISIBLE) {
				int color = ((ViewerView) view).getBackColor();
				overlayImage.setBackgroundColor(color);
			}
			overlayImage.setVisibility(visibility);
		}
		if (bringTo) {
			overlayImage.bringToFront();
		}
		if (visibility != View.VISIBLE) {
			PlatformStubs.pause();
		}
	}

	static boolean isLockedFor(ViewerWebView webView) {
		return webView.pendingFlag;
	}

	static String getPageCaptionOf(ViewerWebView webView) {
		return webView.getPageCaption();
	}

	/**
	 * displayMode 3 clears hasLoadedHead; 1, 2 and any other value clear hasLoadedTail.
	 */
	private void resetPendingFlags() {
		switch (displayMode) {
		case 1:
		case 2:
			hasLoadedTail = false;
			break;
		case 3:
			hasLoadedHead = false;
			break;
		default:
			hasLoadedTail = false;
			break;
		}
	}

	static int getPageRateOf(ViewerWebView webView) {
		return webView.pageRate;
	}

	static String getViewCaption(ViewerWebView webView, int viewId) {
		return webView.getPageNumberText(viewId);
	}

	/**
	 * Checks that the file a view type needs has a positive size in the content: bvmrf.bvf for
	 * type 0, the last path segment of a string resource for type 1, BigImage.db for type 2 and a
	 * ViewTypes name for others. A null record fails, and a type with no name passes unchecked.
	 */
	private boolean checkViewFilesExist(Daotbl_viewid nextview) throws Exception {
		if (null == nextview) {
			return false;
		}
		String target = nextview.getCOLV_root_folder() + File.separator;
		switch (nextview.getCOLV_view()) {
		case 0: // XMDF VIEW
			target += "bvmrf.bvf";
			break;
		case 1: // Image VIEW
			target = getResources()
					.getString(R.string.image_view_file);
			target = target.substring(target.lastIndexOf(File.separator) + 1);
			target = nextview.getCOLV_root_folder() + File.separator + target;
			break;
		case 2: // BigIMage VIEW
			target += "BigImage.db";
			break;
		default:
			String trg = ViewTypes
					.getTypeName(nextview.getCOLV_view());
			if (TextUtils.isEmpty(trg)) {
				return true;
			}
			target += trg;
			break;
		}
		// チェックすべきファイルが存在するか存在しないかだけ
		long fileSize = cmcManager.sizeOf(target);
		if (0 < fileSize) {
			return true;
		} else {
			return false;
		}
	}

	static CallbackRegistry.CallbackHandle accessBookmarkListener(ViewerWebView view) {
		return view.bookmarkListener;
	}

	static ProgressListener accessContentEndInfo(ViewerWebView view) {
		return view.contentEndInfo;
	}

	static Daotbl_viewid accessFindViewById(ViewerWebView view, int index, boolean flag) {
		return view.findViewById(index, flag);
	}

	/**
	 * 同一ViewIDの直前のエントリについて、ブロック範囲の終端を更新します。
	 */
	private void updateBlockRange(int index, long endBlock, ArrayList<DaoBase> list)
	{
		Daotbl_contentlist current = (Daotbl_contentlist) list.get(index);
		long startBlock;
		int j = index;

		// Walks back from index over linked entries of the same view id and stops at a linked
		// entry of another id. Example, one view: A min 0, B min 5, C min 5, current D min 9,
		// endBlock 8. C is the first with a different min, so C gets max 8 and startBlock 5; B
		// shares min 5 and also gets 8; A keeps its range.
		while (true)
		{
			if (--j < 0) {
				startBlock = -1;
				break;
			}

			Daotbl_contentlist entry = (Daotbl_contentlist) list.get(j);

			if (!hasLink(entry)) {
				continue;
			}

			if (!Objects.equals(current.getCOLV_view_id(), entry.getCOLV_view_id()))
			{
				return;
			}

			// Linked entries with the same min as the current one are passed over; the first
			// different one is the chapter that ends here.
			if (current.getBlockNumMin() != entry.getBlockNumMin())
			{
				entry.setBlockNumMax(endBlock);
				startBlock = entry.getBlockNumMin();
				j--;
				break;
			}
		}

		// Second pass: other linked entries starting at the same block belong to that chapter and
		// get the same end.
		while (j >= 0)
		{
			Daotbl_contentlist entry = (Daotbl_contentlist) list.get(j);

			if (hasLink(entry))
			{
				if (!Objects.equals(current.getCOLV_view_id(), entry.getCOLV_view_id()))
				{
					return;
				}

				if (startBlock == entry.getBlockNumMin())
				{
					entry.setBlockNumMax(endBlock);
				}
			}

			j--;
		}

		return;
	}

	static BookmarkData accessCurrentBookmark(ViewerWebView view) {
		return view.currentBookmark;
	}

	static ParameterSink accessParameterSink(ViewerWebView view) {
		return view.parameterSink;
	}

	static void accessUpdateLatestBookMark(ViewerWebView view) {
		view.getTheLatestBookMarkforSearch();
	}

	/**
	 * On API 30 and later the display comes from the stored context, so context must be set before
	 * this runs. Only types without an entry are filled, so values already stored by the attach
	 * callback stay.
	 */
	private void initDisplayMetricCache() {
		Display display = Build.VERSION.SDK_INT >= 30 ? context.getDisplay()
				: ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
		for(int type : DEFAULT_MODE_FLAGS) {
			if(densityCache.containsKey(type)) {
				continue;
			}
			densityCache.put(type, ViewerUtils.getFixedRotation(display, type));
		}
	}

	static Daotbl_viewid accessFindViewIdRecord(ViewerWebView view, int index) {
		return view.findViewIdRecord(index);
	}

	private boolean finishViewTransition(boolean forceRestore)
	{
		activeViewMissing = false;

		// Without a navigable XmdfBookView the finish is deferred: activeViewMissing tells
		// handlePendingNavigation to retry.
		if (!isNaviEnabledFor(getActiveView())) {
			activeViewMissing = true;
			return false;
		}

		if (forceRestore) {
			MenuManager.getInstance().dismissSearchPaletDelayed();
		}
		restoreActiveViewState();
		MenuManager.getInstance().resetSearchPalet();

		// A finished transition raises the mode counter, clears the lock and skip flags, records
		// the position for the next search and clears the loaded flag matching displayMode.
		mode++;
		pendingFlag = false;
		flagM = false;
		getTheLatestBookMarkforSearch();
		resetPendingFlags();

		return true;
	}

	/**
	 * Any failure while computing block ranges becomes ViewerException 71010/90089.
	 */
	private void initBlockNumbers(String path) throws Exception {
		try {
			computeBlockNumbers(path);
			return;
		} catch (Exception e) {
			throw new ViewerException(71010, "90089", e);
		}
	}

	/**
	 * Starts the activity's link-jump effect in backColor; the listener's onEffectEnd performs the
	 * move.
	 */
	private void startLinkJumpEffect(EffectListener listener) {

		callback.startPageLinkJumpEffect(backColor, listener);
	}

	static boolean accessIsInViewIds(ViewerWebView view, BookmarkData bookmark) {
		return view.isInViewIdList(bookmark);
	}

	/**
	 * Content Link ごとのフロー位置とブロック範囲を計算します。<br>
	 *
	 * @throws Exception
	 */
	private void computeBlockNumbers(String path) throws Exception
	{
		// Gives every linked content-list entry a flow index, offset and block range counted
		// across the whole book; entries without a link are left as they are.
		SimpleFenroLor adapter = new SimpleFenroLor(context);

		ArrayList<DaoBase> tblContentList = getTblContentListInfo();

		if (tblContentList==null)
		{
			return;
		}

		handleDataList("<tbl_contentlist> before ------------------------", tblContentList);

		// Loads the view records when they aren't loaded yet; a null result is an error.
		if (viewIdList == null && (viewIdList = new Daotbl_viewid(getContext()).selectAll("view_id")) == null) {
			throw new ViewerException(71010, "90089");
		}

		handleDataListFlag("<tbl_viewID> before ------------------------", viewIdList);

		int view_id_ = -1;
		ContentInfo ci = null;
		XmdfUIBase book = null;
		Daotbl_viewid viewid = null;
		int baseCount = 0;

		int size = tblContentList.size();
		for (int i = 0; i < size; i++)
		{
			Daotbl_contentlist tblContent = (Daotbl_contentlist) tblContentList.get(i);

			Integer view_id = tblContent.getCOLV_view_id();

			if( !hasLink(tblContent) )
			{
				continue;
			}

			// ViewID 毎の初回時の処理 //
			if(view_id.intValue() != view_id_)
			{
				// 先行するViewIDのボリューム数の合計
				baseCount = 0;
				// On the first entry of a new view id, baseCount becomes the total volume of the
				// records listed before it. Example: volumes 10 and 8 with an entry of the second
				// view give 10.
				if (viewIdList != null)
				{
					int vsize = viewIdList.size();
					for(int k = 0; k < vsize; k++)
					{
						Daotbl_viewid vId = (Daotbl_viewid) viewIdList.get(k);
						if(vId.getCOLV_view_id().equals(view_id)){
							break;
						}
						baseCount += vId.getCOLV_volume_num().intValue();
					}
				}

				// An entry naming an unknown view id stops the computation with 71010/90089.
				viewid = findViewIdRecord(view_id);

				if (viewid == null)
				{
					throw new ViewerException(71010, "90089");
				}

				// Book および ContentInfo を取得
				int cType = viewid.getCOLV_view();
				// The previous book is closed before the next one opens, so at most one is open at
				// a time; the close after the loop releases the last.
				adapter.close();

				// Only type 0 views are opened as XMDF books to resolve links; for other types ci
				// and book are null and the link is read as a number.
				if (cType == 0)
				{
					book = adapter.openBook(path, cType, viewid.getCOLV_root_folder(), viewid, cmcManager);
					if (book != null) {
						ci = book.getContentInfo(path, null);
						handleContentInfo("<ContentInfo> after ------------------------",ci);
					} else {
						ci = null;
					}
				}
				else
				{
					ci = null;
					book = null;
				}
			}

			long offset = -1;
			long flowIdx = 0;
			long block;

			// For XMDF books the link string resolves through createBookMark to a flow index and
			// block; the offset is kept unless it equals the value compared below, in which case
			// it stays -1.
			if(book != null){
				BookMark bm = createBookMark(ci.getContentType(), tblContent.getCOLV_link(), book);

				if (bm != null)
				{
					flowIdx = bm.getFlowIndex();
					block   = bm.getBlockNo();

					if (bm.getOffset() != 4294967295L)
					{
						offset = bm.getOffset();
					}
				}
				else
				{
					block = 0;
				}
			}
			else{
				// Non-XMDF links are 1-based block numbers: "3" gives block 2, and an empty,
				// missing or non-numeric link gives 0. The flow index is the view id itself.
				if(tblContent.getCOLV_link()!=null && tblContent.getCOLV_link().length()>0){
					String link = tblContent.getCOLV_link();
					try {
						block = Integer.valueOf(link).intValue();
					} catch (NumberFormatException e) {
						block = 0;
					}
				} else {
					block = 0;
				}

				if(block > 0){
					block -= 1; // ブロック開始値は0
				}
				flowIdx = view_id.intValue();
				offset = -1;
			}

			long volumeNum = viewid.getCOLV_volume_num().intValue();
			int volumeCal = 0;
			short blockArr[];

			// volumeCal sums the block counts of the flows before flowIdx, turning a flow position
			// into a block offset within the book.
			if(ci != null && (blockArr = ci.getBlockNumArray())!=null && blockArr.length > 0)
			{
				for (int j = 0; j < blockArr.length && j < flowIdx; j++)
				{
					volumeCal += blockArr[j];
				}
			}

			// Example, non-XMDF: baseCount 10, volume 8 and link "3" give min 2 + 0 + 10 = 12 and
			// a provisional max 10 + 8 - 1 = 17, the view's last block. updateBlockRange then ends
			// the previous chapter of this view at 11.
			long blockNumMin = block + (volumeCal + baseCount);
			tblContent.setFlowIndex(flowIdx);
			tblContent.setBlockNumMin(blockNumMin);
			tblContent.setBlockNumMax(baseCount + volumeNum - 1);
			tblContent.setOffset(offset);

			updateBlockRange(i, blockNumMin - 1, tblContentList);

			view_id_ = view_id;
		}

		adapter.close();

		handleDataList("<tbl_contentlist> after ------------------------", tblContentList);
	}

	static int accessDisplayType(ViewerWebView view) {
		return view.displayType;
	}

	static void accessSendHandlerMessage(ViewerWebView view, int what) {
		view.sendHandlerMessage(what);
	}

	/**
	 * 一時的な表示を片付け、アクティブなビューを表示状態に戻します。
	 */
	private void restoreActiveViewState()
	{
		// Ends the delayed image effect at once and makes the active view visible again; the
		// overlay is raised above it unless the overlay is itself the active view.
		activeViewMissing = false;
		MenuManager.getInstance().releaseMenuBar();

		effectController.finishNow();

		if (getActiveView() != null) getActiveView().setVisibility(View.VISIBLE);
		if (overlayImage != null && getActiveView() != overlayImage) {
			overlayImage.bringToFront();
		}
	}

	static CmcSession accessCmcManager(ViewerWebView view) {
		return view.cmcManager;
	}

	static ViewerException.ExceptionListener accessErrorListener(ViewerWebView view) {
		return view.errorListener;
	}

	static boolean accessJumpToPath(ViewerWebView view, String path) {
		return view.jumpToPath(path);
	}

	/**
	 * ブックにある大容量画像を取得します。
	 */
	private BigImageDataSet getBigImageDataSet() throws Exception {
		BigImageDataSet bigImageData = new BigImageDataSet();
		DaoBase bgImage = new Daotbl_bigimage(getContext(), "BigImage" + getCurrentViewIDData().getCOLV_view_id() + ".db");
		ArrayList<DaoBase> bigImageList = bgImage.selectAll("dsp_order,level");
		bigImageData.put(bgImage.getTableName(), bigImageList);
		return bigImageData;
	}

	/**
	 * Null when currentViewId has no record, for example before the first view is shown.
	 */
	private Daotbl_viewid getCurrentViewIDData() {

		return findViewIdRecord(currentViewId);
	}

	private BigImageCheck getDataCheBigImage() {

		if(bigImageChecker==null){
			bigImageChecker = new BigImageCheck();
		}

		return bigImageChecker;
	}

	private ContentListCheck getDataCheContentList() {

		if(contentListChecker==null)
		{
			contentListChecker = new ContentListCheck();
		}

		return contentListChecker;
	}

	/**
	 * Returns 1 for a missing or empty list or a null id; otherwise the id of the first record.
	 */
	private int getFirstViewID() {

		if(viewIdList == null || viewIdList.size() < 1 ){
			return 1;
		}

		Daotbl_viewid viewid = (Daotbl_viewid) viewIdList.get(0);
		Integer id = viewid.getCOLV_view_id();
		if(id != null) {
			return id.intValue();
		}
		return 1;
	}

	/**
	 * Only an XmdfBookView gives a caption: its in-view rate is turned into an absolute page and
	 * labelled by getPageLabel; other views give null.
	 */
	private String getPageCaption() {
		View activeView = getActiveView();
		if (activeView instanceof XmdfBookView) {
			return getPageNumberText(((XmdfBookView) activeView).getCurrentRate());
		}

		return null;
	}

	/**
	 * アクティブなビューのブックマーク位置を検索用に保持します。
	 */
	private void getTheLatestBookMarkforSearch() {

		// The active view must be a ViewerView. Its bookmark text and the current view id become
		// the place a search returns to.
		if(altSearchPosition == null) {
			altSearchPosition = new BookmarkData();
		}
		altSearchPosition.setLocation(((ViewerView) getActiveView()).getBookMarkText());

		altSearchPosition.setEndOffset(currentViewId);
	}

	private ArrayList<Object> getViewIdList() {

		if(mList==null) {
			mList = new ArrayList<Object>();
			Iterator<DaoBase> it = viewIdList.iterator();
			while (it.hasNext()) {
				Daotbl_viewid viewid = (Daotbl_viewid) it.next();
				mList.add(viewid.getCOLV_view_id());
			}
		}
		return mList;
	}

	static int accessMoveState(ViewerWebView view) {
		return view.moveState;
	}

	static void accessApplyBookMarkPosition(ViewerWebView view, BookmarkData bookmark) {
		view.applyBookMarkPosition(bookmark);
	}

	private void sendHandlerMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	static void accessUpdateSettingsMap(ViewerWebView view, HashMap map) {
		view.handleMoveRequest(map);
	}

	private boolean openContentPath(String path) {
		return openWithFlags(path, false);
	}

	/**
	 * The progress dialog appears only when not busy and needs an activity context; the colour
	 * cover effect starts in the container either way.
	 */
	private void showProgressMenu() throws Exception {
		if (!busy) {
			MenuManager.getInstance().showDialog(callback.getWindow().getContext(), null, (FragmentActivity) context);
		}
		effectController.startColorInContainerNoListener(container, -1);
	}

	static PageTurnController accessPageEffect(ViewerWebView view) {
		return view.pageEffect;
	}

	static void accessApplyViewChange(ViewerWebView view, int index, BookmarkData bookmark, int position, HashMap map) {
		view.applyViewChange(index, bookmark, position, map);
	}

	/**
	 * @param fileUrl
	 * @param forward
	 * @return
	 */
	private boolean openWithFlags(String fileUrl, boolean forward) {
		// Clears the lock and skip flags. A re-entry from MessageHandler keeps its displayMode and
		// loaded flags; a fresh call clears both loaded flags and marks displayMode 1.
		flagM = false;
		pendingFlag = false;
		if (pendingJump) {
			pendingJump = false;
		} else {
			hasLoadedHead = false;
			hasLoadedTail = false;
			displayMode = MODE_SINGLE;
		}
		contentPath = fileUrl;

		try {
			showProgressMenu();
			View activeView = getActiveView();
			// A hit finishes with forced palette dismissal. A miss, or a view that isn't an
			// XmdfBookView, sends code 1, which moves to the next page view and calls back into
			// this method there.
			if (activeView instanceof XmdfBookView && ((XmdfBookView) activeView).searchWithOptions(contentPath, forward, true)) {
				finishViewTransition(true);
			} else {
				sendHandlerMessage(1);
			}
		} catch (Exception es) {
			callback.onViewerException(new ViewerException(76506, es));
		}
		return true;
	}

	/**
	 * Same unchecked rethrow as invokeShowView, so uiHandler's catch receives showPage's
	 * exception.
	 */
	static void accessShowPage(ViewerWebView view, int index, BookmarkData bookmark, int position) {
		try {
			view.showPage(index, bookmark, position);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * ボリューム数の合計ページ数を返します。設定済みの場合はその値を返します。<br>
	 */
	private int computeVolumeTotal(ArrayList<DaoBase> result) {
		// Example: volumes 10 and 8 at 2 pages per view give 5 + 4 = 9 pages, so getMaxPage
		// reports 8. A nonzero pageIndex is returned unchanged.
		int cntV = pageIndex;
		if (cntV == 0) {
			Iterator<DaoBase> it = result.iterator();
			while (it.hasNext()) {
				Daotbl_viewid status = (Daotbl_viewid) it.next();
				cntV += status.getCOLV_volume_num().intValue() / getPagesPerView(status);
			}
		}
		return cntV;
	}

	private boolean jumpToPath(String pathStr) {
		return jumpToPathWithFlag(pathStr, false);

	}

	/**
	 * Every path through this method ends in a ViewerException chosen from the session status;
	 * open calls it to report why content couldn't be opened.
	 */
	private void openCmcContent() throws ViewerException {

		if (cmcManager == null) {
			cmcManager = new CmcSession(getContext().getContentResolver());
		}

		// A session in state -1 is opened here before its status is read.
		if (cmcManager.getState() == -1) {
			cmcManager.open(bookFilePath, DeviceCompat.getModelLimitIndex(getContext()));
		}

		int status = cmcManager.getStatus();
		if (status == -1) {
			throw new ViewerException(71004, "90101");
		}
		switch (status) {
		case -22:
			throw new ViewerException(79016);
		case -21:
			throw new ViewerException(79012, "90104");
		case -20:
			throw new ViewerException(71004, "90103");
		case -19:
			throw new ViewerException(71004, "90102");
		default:
			// Status -18 only changes the log line; the thrown exception is the same.
			if (cmcManager.getStatus() == -18) {
				AppLogger.logError("ticket error.");
			} else {
				AppLogger.logError("content broken error.");
			}
			FenroLorLogger.warn("cmc open error:");
			throw new ViewerException(71004, "90001");
		}
	}

	static boolean accessSearch(ViewerWebView view, String path) {
		return view.search(path);
	}

	/**
	 * @param path
	 * @param forward
	 * @return
	 */
	private boolean jumpToPathWithFlag(String path, boolean forward) {
		contentPath = path;
		try {
			// With hasLoadedHead set the jump ends at once with a toast chosen by the mode
			// counter.
			if (hasLoadedHead) {
				int text = mode == 0 ? 78015 : 78009;
				callback.onShowAlertToast(text);
				MenuManager.getInstance().resetSearchPalet();
				return true;
			}
			if (pendingJump) {
				pendingJump = false;
			} else {
				displayMode = MODE_DOUBLE;
			}
			// After a failed neighbour move flagM is set, and the content is opened directly
			// instead of being searched again.
			if (flagM) {
				openContent(path, forward, true);
				return true;
			}
			showProgressMenu();
			View activeView = getActiveView();
			// A hit finishes the transition; a miss sends code 2, which moves to the next page
			// view and retries through openWithFlags.
			if (activeView instanceof XmdfBookView && ((XmdfBookView) activeView).startSearch(contentPath, forward)) {
				displayMode = MODE_DOUBLE;
				finishViewTransition(false);
			} else{
				sendHandlerMessage(2);
			}
		} catch (Exception es) {
			restoreActiveViewState();
			callback.onViewerException(new ViewerException(76506, es));
		}
		// flagM is cleared on every path except the two early returns above.
		flagM = false;
		return true;
	}

	static boolean accessSearchText(ViewerWebView view, String path, boolean flag) {
		return view.searchText(path, flag);
	}

	private void applyBookMarkPosition(BookmarkData bookmarkData) {
		// Same view: previousViewId is made equal to currentViewId, which JumpEffectListener reads
		// as an in-place move and answers by moving the restarted view to currentBookmark. The
		// colour comes from the active view, or from the cached view when none is active.
		if (currentViewId == bookmarkData.getEndOffset()) {
			previousViewId  = currentViewId;
			currentViewId  = bookmarkData.getEndOffset();
			View activeView = getActiveView();
			if ((activeView != null) && (activeView instanceof ViewerView)) {
				backColor = ((ViewerView) activeView).getBackColor();
			} else if (activeView == null) {
				activeView = viewCache.getView(currentViewId);
				if(activeView instanceof ViewerView){
					backColor = ((ViewerView)activeView).getBackColor();
				}
			}
			currentBookmark = bookmarkData;
			return;
		}
		// Another view: a move kind 3 switch to the bookmark's view.
		gotoViewId(bookmarkData.getEndOffset(), bookmarkData, 3);
	}

	static Runnable accessPendingRunnable(ViewerWebView view) {
		return view.pendingRunnable;
	}

	static void setPendingRunnable(ViewerWebView view, Runnable runnable) {
		view.pendingRunnable = runnable;
	}

	static void accessRecycleBitmap(ViewerWebView view) {
		view.recycleBitmap();
	}

	private int resolvePage(int index) {
		return getAbsolutePage(index);
	}

    /**
     * Applies a jump parameter map built by PageJump; nothing happens without a session, a map or
     * an active view. Cross-view maps do no work here. Same-view maps pick by moveType: 100
     * showWithEffect, 200 gotoPageWithEffect(rate), 300 startEffectTransition, 400
     * updateCurrentPage(rate), 500 moveToBookmark. The map must hold isAnotherViewJump, and
     * same-view maps also moveType.
     */
    private final void handleMoveRequest(HashMap<String, Object> params) {
        if (this.cmcManager == null)
            return;
        if (params == null)
            return;
        try {
            View view = getActiveView();
            if (view == null)
                return;
            boolean isAnotherViewJump = ((Boolean) params.get("isAnotherViewJump")).booleanValue();
            if (!isAnotherViewJump)
                MenuManager.getInstance().hideMenuPanel();
            if (!isAnotherViewJump) {
                int moveType = ((Integer) params.get("moveType")).intValue();
                if ((moveType != 100) && (moveType != 200) && (moveType != 300)) {
                    if (moveType == 400) {
                        int rate = ((Integer) params.get("rate")).intValue();
                        updateCurrentPage(rate);
                    } else {
                        if (moveType == 500) {
                            BookmarkData bookmark = (BookmarkData) params.get("bookmark");
                            moveToBookmark(bookmark);
                        }
                    }
                } else {
                    if (moveType == 100) {
                        if (view instanceof XmdfBookView) {
                            XmdfBookView bookView = (XmdfBookView) view;
                            bookView.showWithEffect();
                        }
                    } else {
                        if (moveType == 200) {
                            int rate = ((Integer) params.get("rate")).intValue();
                            if (view instanceof XmdfBookView) {
                                XmdfBookView bookView = (XmdfBookView) view;
                                bookView.gotoPageWithEffect(rate);
                            }
                        } else {
                            if (view instanceof XmdfBookView) {
                                XmdfBookView bookView = (XmdfBookView) view;
                                bookView.startEffectTransition();
                            }
                        }
                    }
                }
            }
            // Same-view moves then hide the overlay; cross-view moves leave that to
            // finishPageLoad.
            if (!isAnotherViewJump) {
                setOverlayVisibility(View.GONE, false);
            }
        } catch (Exception e) {
            this.callback.onViewerException(e);
        }
    }

    static int accessLastViewIndex(ViewerWebView viewer) {
        return viewer.lastViewIndex;
    }

    static void accessHandlePendingNavigation(ViewerWebView viewer, boolean flag) {
        viewer.handlePendingNavigation(flag);
    }

    static FrameLayout accessContainer(ViewerWebView viewer) {
        return viewer.container;
    }

    static ToggleCallback accessBookInfo(ViewerWebView viewer) {
        return viewer.bookInfo;
    }

    static void accessUpdateBookMarkInfo(ViewerWebView viewer, BookmarkData bookmark) {
        viewer.updateBookMarkInfo(bookmark);
    }

    static Daotbl_viewid accessNextPageView(ViewerWebView viewer) {
        return viewer.findViewForDirection(true);
    }

    static boolean accessFlagM(ViewerWebView viewer) {
        return viewer.flagM;
    }

    static Daotbl_viewid accessPreviousPageView(ViewerWebView viewer) {
        return viewer.findViewForDirection(false);
    }

    /**
     * Reuses currentEffect when it exists, changing only its target, jump kind, move type and
     * effect; its rate and bookmark stay until set again.
     */
    private PageJump obtainRefreshTask(
            Daotbl_viewid targetView,
            boolean isAnotherViewJump,
            int moveType) {
        if (this.currentEffect == null) {
            this.currentEffect = new PageJump(
                    targetView,
                    isAnotherViewJump,
                    moveType);
        } else {
            PageJump.applyJump(
                    this.currentEffect,
                    targetView, isAnotherViewJump, moveType);
        }
        return this.currentEffect;
    }

    /**
     * Menu item 24 is set unselected, if still unset, when any record has type 1 while rotation is
     * off.
     */
    private final void setForceEnable(MenuState menuState) {
        Iterator iterator = this.viewIdList.iterator();
        while (iterator.hasNext()) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) ((DaoBase) iterator.next());
            if ((viewRecord.getCOLV_view().intValue() == 1)
                    && (!this.features.contains(ViewerFeature.rotation)))
                menuState.setSelectedIfUnset(24, false);
        }
    }

    /**
     * The setting is stored in ViewerDatabase first, then applied to the active view only when it
     * implements CallButtonSetter.
     */
    private final void setTextCallButton(boolean visible) {
        ViewerDatabase.getInstance().setCallButtonVisible(visible);
        View view = getActiveView();
        if ((view == null) || (!(view instanceof CallButtonSetter)))
            return;
        CallButtonSetter callButtonSetter = (CallButtonSetter) view;
        callButtonSetter.setShowCallButton(visible);
    }

    private final void setUserProcessing(boolean processing) {
        if (MenuManager.getInstance() != null)
            MenuManager.getInstance().setProcessing(processing);
    }

    static boolean accessBusy(ViewerWebView viewer) {
        return viewer.busy;
    }

    static void accessSetOverlayVisibility(ViewerWebView viewer, int visibility, boolean flag) {
        viewer.setOverlayVisibility(visibility, flag);
    }

    /**
     * This turns a page index inside the current view into one across all views. Earlier views
     * count as COLV_volume_num / pages-per-view, with integer division. Example: views of 10 and 8
     * at 2 pages per view, current view second, pageInView 5, gives 10/2 + 5/2 = 7. It returns 0
     * when currentViewId is not in the list. getPagesPerView must not return 0.
     */
    private int getAbsolutePage(int pageInView) {
        int pagesBefore = 0;
        Iterator iterator = this.viewIdList.iterator();
        while (iterator.hasNext()) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) ((DaoBase) iterator.next());
            if (viewRecord.getCOLV_view_id().intValue() == this.currentViewId) {
                return pagesBefore + pageInView / getPagesPerView(viewRecord);
            }
            pagesBefore += viewRecord.getCOLV_volume_num().intValue() / getPagesPerView(viewRecord);
        }
        return 0;
    }

    static int accessDisplayMode(ViewerWebView viewer) {
        return viewer.displayMode;
    }

    static void accessResetPendingFlags(ViewerWebView viewer) {
        viewer.resetPendingFlags();
    }

    /**
     * Applies the getAbsolutePage mapping to both the top and end values. When currentViewId isn't
     * found the input values come back unchanged in a new array; null input gives null.
     */
    private int[] convertPagePositions(int[] rates) {
        if (rates == null)
            return null;
        int[] result = new int[2];
        result[0] = rates[0];
        result[1] = rates[1];
        int pagesBefore = 0;
        Iterator iterator = this.viewIdList.iterator();
        while (iterator.hasNext()) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) ((DaoBase) iterator.next());
            if (viewRecord.getCOLV_view_id().intValue() == this.currentViewId) {
                result[0] = (pagesBefore + rates[0] / getPagesPerView(viewRecord));
                result[1] = (pagesBefore + rates[1] / getPagesPerView(viewRecord));
                break;
            }
            pagesBefore += viewRecord.getCOLV_volume_num().intValue() / getPagesPerView(viewRecord);
        }
        return result;
    }

    static void accessSetUserProcessing(ViewerWebView viewer, boolean processing) {
        viewer.setUserProcessing(processing);
    }

    /**
     * Steps over records that aren't page views. Example: ids 10 (type 0), 20 (type 2), 30 (type
     * 0), current 10, next: 20 is skipped and 30 returned. Null at the edge of the list.
     */
    private Daotbl_viewid findViewForDirection(boolean next) {
        int viewId = this.currentViewId;
        Daotbl_viewid viewRecord;
        do {
            viewRecord = findViewById(viewId, next);
            if (viewRecord == null)
                return null;
            if (isPageViewType(viewRecord))
                return viewRecord;
            viewId = viewRecord.getCOLV_view_id().intValue();
        } while (true);
    }

    /**
     * Every view switch requested through gotoViewId or PageJump passes here on its way to
     * updateView.
     */
    private void applyViewChange(int viewId, BookmarkData bookmark, int moveKind, HashMap<String, Object> extras) {
        updateView(viewId, bookmark, moveKind, extras);
    }

    static int accessCurrentViewId(ViewerWebView viewer) {
        return viewer.currentViewId;
    }

    static DelayedImageEffect accessEffectController(ViewerWebView viewer) {
        return viewer.effectController;
    }

    private void initialize(Context context) {
        this.cmcManager = new CmcSession(getContext().getContentResolver());
        // ディスプレイマネージャーの取得
        Display display = null;
        if (Build.VERSION.SDK_INT >= 30) {
            display = context.getDisplay();
        } else {
            display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        // DisplayMetricsを作成
        DisplayMetrics metrics = new DisplayMetrics();
        // ディスプレイマネージャーから、現在のDisplayMetricsを取得
        display.getMetrics(metrics);

        // One page-turn controller and one delayed effect per viewer; showView hands pageEffect to
        // each child it builds.
        this.pageEffect = new PageTurnController(this, this.container);
        this.pageEffect.setErrorListener(this.errorListener);
        this.effectController = new DelayedImageEffect(this);
        // Order matters: context is stored before initDisplayMetricCache, which reads it on API 30
        // and later.
        this.context = context;
        initDisplayMetricCache();
        // Registers the handle that showViewInternal and finishPageLoad notify; release removes
        // it.
        this.bookmarkListener = CallbackRegistry.registerCallback();
    }

    private void showPage(
            int viewId, BookmarkData bookmark, int moveKind)
            throws Exception {
        showViewInternal(viewId, bookmark, moveKind, null);
    }

    static BookmarkData accessAltSearchPosition(ViewerWebView viewer) {
        return viewer.altSearchPosition;
    }

    /**
     * コンテンツのContent-typeの形式を確認します。
     */
    private boolean isValidContentType(String contentType) {

        // Accepts only "kvf:" followed by a version of at most 1.1. Examples: "kvf:1.1" passes;
        // "kvf:1.2" and "abc:1.0" fail; "abc" fails because with no colon the prefix is empty. A
        // non-numeric version after "kvf:" throws NumberFormatException.
        if (contentType.equals("")) {
            // Content-typeが取得できない
            FenroLorLogger.info("c-type:null");
            return false;
        }
        String typePrefix = contentType.substring(0, contentType.indexOf(":") + 1);
        String version = contentType.substring(contentType.indexOf(":") + 1, contentType.length());

        if (typePrefix.equals("") || version.equals("")) {
            FenroLorLogger.info("c-ctypestring:" + typePrefix + "ctypeversion:" + version);
            return false;
        }

        if (typePrefix.equals("kvf:")) {
            // KVFの場合のエラーチェック
            float versionNumber = Float.parseFloat(version);
            if (versionNumber <= 1.1F)
                return true;
            // バージョンが未対応
            FenroLorLogger.info("c-type:" + contentType);
            return false;
        }

        FenroLorLogger.info("c-type:" + contentType);
        return false;
    }

    /**
     * A null label becomes an empty string.
     */
    private String getPageNumberText(int index) {
        String label = getPageLabel(resolvePage(index));
        if (label == null)
            label = "";
        return label;
    }

    private void showPageWithParams(
            int viewId, BookmarkData bookmark,
            int moveKind, HashMap<String, Object> extras)
            throws Exception {
        showViewInternal(viewId, bookmark, moveKind, extras);
    }


    /**
     * Percent text for an in-view index, via its absolute page.
     */
    private String getPageLabel2(int index) {
        return getProgressText(resolvePage(index));
    }

    private void showViewInternal(
            int viewId, BookmarkData bookmark,
            int backMode, HashMap<String, Object> extras)
            throws Exception {
        this.bookmarkListener.onShow();
        // An unknown id, or a record the checker rejects against the id list, falls back to the
        // first view.
        Daotbl_viewid viewRecord = findViewIdRecord(viewId);
        if (viewRecord == null) {
            viewId = getFirstViewID();
            viewRecord = findViewIdRecord(viewId);
        }
        if (!this.viewIdChecker.matches(getViewIdList(), viewRecord)) {
            viewId = getFirstViewID();
            viewRecord = findViewIdRecord(viewId);
        }
        // An invalid effect is reset to 1 and an invalid binding to 0 on the record itself, so the
        // change stays in viewIdList.
        if (!this.viewIdChecker.isValidEffect(viewRecord))
            viewRecord.setCOLV_effect(1);
        if (!this.viewIdChecker.isValidViewType(viewRecord.getCOLV_binding()))
            viewRecord.setCOLV_binding(0);
        // bookInfo becomes selected and visible only while no page turn runs.
        if (!this.pageEffect.isRunning()) {
            this.bookInfo.setSelectedFlag(true);
            this.bookInfo.setVisibleFlag(true);
        }
        // backMode is the caller's move kind; it picks the overlay background and becomes
        // showView's mode through pageState.
        this.backgroundMode = backMode;
        View view = this.viewCache.getView(this.currentViewId);
        if (view != null) {
            updateBackground(view);
        } else {
            // Without a current view the background is set only for move kind 0.
            if (backMode == 0) {
                updateBackground(null);
            }
        }
        // The overlay is shown and raised unless the page effect already holds a page to display.
        if (this.pageEffect.hasPage()) {
            setOverlayVisibility(View.GONE, false);
        } else {
            setOverlayVisibility(View.VISIBLE, true);
        }

        if (this.effectController.isRunning()) {
            this.effectController.bringImageToFront();
        }
        // Stores the request and replaces any queued switch, so the latest request is the one
        // uiHandler performs.
        this.pageState.set(viewId, bookmark, backMode, viewRecord, extras);
        this.uiHandler.removeMessages(2);
        this.uiHandler.sendEmptyMessage(2);

        // ビューの変更を辞書ウィンドウに通知する
        callback.changeDictionaryWindowByOldView();
    }

    static int accessPreviousViewId(ViewerWebView viewer) {
        return viewer.previousViewId;
    }

    static int accessIndexU(ViewerWebView viewer) {
        return viewer.indexU;
    }

    //ビューの表示処理
    private void updateView(int viewId, BookmarkData bookmark, int moveKind, HashMap<String, Object> extras) {
        // Move kind 1 keeps the current page as a snapshot unless the effect holds one, and
        // releases the page effect when leaving a type 1 view for another type. Other kinds paint
        // the snapshot white and clear the overlay image. The current record and view must exist,
        // since their type and colour are read.
        try {
            if (moveKind == 1) {
                if (!this.pageEffect.hasPage())
                    refreshSnapshot();
                int currentType = findViewIdRecord(this.currentViewId).getCOLV_view().intValue();
                Daotbl_viewid targetRecord = findViewIdRecord(viewId);
                if (targetRecord == null)
                    targetRecord = findViewIdRecord(getFirstViewID());
                int targetType = targetRecord.getCOLV_view().intValue();
                if ((currentType != targetType) &&
                        (currentType == 1))
                    this.pageEffect.release();
            } else {
                if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
                    Canvas canvas = new Canvas(this.bitmap);
                    canvas.drawColor(-1);
                }
                this.overlayImage.setImageBitmap(null);
            }
            ViewerView currentView = (ViewerView) this.viewCache.getView(this.currentViewId);
            this.backColor = currentView.getBackColor();
            // Only move kind 4 carries the jump parameter map into pageState; other kinds drop it.
            if (moveKind == 4) {
                showPageWithParams(viewId, bookmark, moveKind, extras);
            } else {
                showPage(viewId, bookmark, moveKind);
            }
        } catch (Exception e) {
            if (this.pageEffect.isRunning())
                this.pageEffect.setVisible(false);
            this.callback.onViewerException(new ViewerException(
                    71009, "90014", e));
        } catch (OutOfMemoryError e) {
            this.callback.onViewerException(
                    new ViewerException(
                            76426, e));
        }
    }

    /**
     * コンテンツ読み込み処理。
     */
    public boolean openContent(String keyword) throws ViewerException {
        // Clears busy, then queues a backward search (code 8) for keyword.
        this.busy =false ;
        return sendOpenMessage(keyword, false);
    }

    @Override
    public boolean isScrapVisible() {
        View view = getActiveView();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public boolean isBigImageVertical() {
        View view = this.getActiveView();
        if ((view instanceof XmdfBookView)) {
            XmdfBookView bookView = (XmdfBookView) view;
            return bookView.isBigImageVertical();
        }

        return false;
    }

    /**
     * This is the sum of COLV_volume_num for the views before viewId. With volumes 10, 8, 6 and
     * the third view it gives 18. An id not in the list gives the total of all views.
     */
    public int getVolumeOffset(int viewId) {
        int offset = 0;
        Iterator iterator = this.viewIdList.iterator();
        while (iterator.hasNext()) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) ((DaoBase) iterator.next());
            if (viewId == viewRecord.getCOLV_view_id().intValue())
                break;
            offset += viewRecord.getCOLV_volume_num().intValue();
        }
        return offset;
    }

    public boolean sendOpenMessage(String keyword, boolean forward) throws ViewerException {
        // forward queues code 10, a forward search, otherwise code 8, a backward search; both
        // reach searchText through MessageHandler.
        this.contentPath = keyword;
        this.pendingFlag = false;
        // メッセージハンドラへのメッセージ送信
        if (forward == true)
            this.handler.sendEmptyMessage(10);
        else
            this.handler.sendEmptyMessage(8);

        return true;
    }

    // OPEN用のbookContent取得処理
    public void loadBook() throws Exception {
        // Order matters: the working database is extracted before the view records are read from
        // it, and settings are parsed before the type 1 check, which picks its error by the omf
        // flag.
        prepareDatabaseFile(null, true);
        this.viewIdList = new Daotbl_viewid(getContext()).selectAll("view_id");
        // Failures here and below are handed to handleWithListener with errorListener, and loading
        // stops.
        if (hasScrapItems()) {
            ViewerException.handleWithListener(
                    new ViewerException(
                            79020, "90091"), this.errorListener);
            return;
        }
        this.viewIdChecker.validateAll(this.viewIdList);
        checkGpViewerSettings();
        loadSettings2();
        if (hasSingleModeView()) {
            if (isOmfEnabled()) {
                ViewerException.handleWithListener(
                        new ViewerException(
                                71019,
                                "90094"), this.errorListener);
                return;
            }
            ViewerException.handleWithListener(
                    new ViewerException(
                            71020,
                            "90095"), this.errorListener);
            return;
        }

        loadOpeningOrientation();

        // uiHandler code 1 opens the starting view from loadingPosition.
        this.uiHandler.sendEmptyMessage(1);

        createOverlayViews();
    }

    @Override
    public void setScrapMode(int scrapStatus) {
        View view = getActiveView();
        if ((view instanceof XmdfBookView)) {
            XmdfBookView bookView = (XmdfBookView) view;
            bookView.setPendingPosition(scrapStatus);
        }
    }

    /**
     * While page moving or scrap mode is active, back cancels queued moves and restores the view,
     * and the press counts as handled.
     */
    public boolean handleBackPress() {
        if ((MenuManager.getInstance() != null)
                && ((MenuManager.getInstance()
                .isPageMoveEnabled())
                || (MenuManager.getInstance()
                .isScrapMode()))) {
            cancelPendingMessages();
            restoreActiveViewState();

            return true;
        }

        return false;
    }

    public boolean isPageTurnActive() {
        View view = getActiveView();
        if ((view instanceof XmdfBookView)) {
            XmdfBookView bookView = (XmdfBookView) view;
            return bookView.isComicContents();
        }

        return false;
    }

    /**
     * Only an INVISIBLE page view becomes VISIBLE; GONE views are left as they are.
     */
    public void showHiddenView() {
        View pageView = this.pageEffect.findPageView(this.container);
        if ((pageView != null) && (pageView.getVisibility() == View.INVISIBLE))
            pageView.setVisibility(View.VISIBLE);
    }

    public boolean navigateToBookmark(BookmarkData bookmark, int moveKind) {
        if (bookmark != null) {
            // Another view: a switch starts and true is returned. Same view: the active ViewerView
            // applies the bookmark in place and false is returned; a null bookmark does nothing.
            if (bookmark.getEndOffset() != this.currentViewId) {
                gotoViewId(
                        bookmark.getEndOffset(), bookmark, moveKind);
                return true;
            }
            View view = getActiveView();
            if ((view != null) && ((view instanceof ViewerView))) {
                ViewerView viewerView = (ViewerView) view;
                try {
                    viewerView.applyBookmarkInfo(bookmark);
                } catch (Exception e) {
                    ViewerException.handleWithListener(e, this.errorListener);
                }

            }
        }
        return false;
    }

    public boolean isFixedLayout() {
        View view = getActiveView();
        if ((view instanceof XmdfBookView)) {
            XmdfBookView bookView = (XmdfBookView) view;
            return bookView.isInitialState();
        }
        return false;
    }

    public void openBookmarkAsync(final BookmarkData bookmark,
                                  final boolean updateOnly) {
        try {

            // The bookmark is applied only once the link-jump effect ends: updateOnly just records
            // the position change, otherwise the viewer moves to it.
            beginNavigate(new NavigateListener() {
                @Override
                public void onNavigate() {
                    if (updateOnly) {
                        updateBookMarkInfo(bookmark);
                    } else {
                        ViewerWebView.accessApplyBookMarkPosition(
                                ViewerWebView.this, bookmark);
                    }
                }
            });
        } catch (Exception e) {
            ViewerWebView.this.callback.onViewerException(e);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        View view = getActiveView();
        if ((view instanceof XmdfBookView)) {
            XmdfBookView bookView = (XmdfBookView) view;
            bookView.dispatchTouch(event);
        }
    }

    /**
     * Single-view page-turn content shows a percentage; other content shows the page number with
     * spaces removed by Convert.
     */
    public String convertPageNumberPercent(int page, String pageNumber) {
        if (isSingleViewContent())
            return getProgressText(page);
        return Convert.delSpFromPageNum(pageNumber);
    }

    /**
     * False when a type 1 record exists and rotation is off.
     */
    public boolean allViewsFixed() {
        boolean allFixed = true;
        Iterator iterator = this.viewIdList.iterator();
        while (iterator.hasNext()) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) ((DaoBase) iterator.next());
            if ((viewRecord.getCOLV_view().intValue() == 1)
                    && (!this.features.contains(ViewerFeature.rotation)))
                allFixed = false;
        }
        return allFixed;
    }

    @Override
    public int copyScrapbook(ViewerWebView view, CopyScrapbookInfo copyInfo) {
        View activeView = getActiveView();
        if ((activeView instanceof XmdfBookView)) {
            XmdfBookView bookView = (XmdfBookView) activeView;
            return bookView.copyScrap(this, copyInfo);
        }
        return -2;
    }

	/**
	 * 要求サイズとの倍率が1に最も近いサムネイルを読み込む
	 */
	public Bitmap loadBestThumbnail(int page, int width, int height){
		// Among thumbnails of the absolute page (relative link plus the view's volume offset),
		// picks the one whose fit ratio to width by height is nearest 1. Example for 200x300: a
		// 100x150 thumbnail gives 2.0 and a 180x270 one about 1.11, so the second wins. bestRate
		// starts at 100, so the first match is always taken.
		String fileName = null;
		try {
			ArrayList<DaoBase> retList = getTblThumbnailInfo();
			int size = retList.size();
			float bestRate = 100;
			for (int idx=0 ; idx<size ; idx++) {
				Daotbl_thumbnail tbl_thumbnail = (Daotbl_thumbnail) retList.get(idx);
				int position = getVolumeOffset(tbl_thumbnail.getCOLV_view_id());
				int link = Integer.valueOf(tbl_thumbnail.getCOLV_link());
				if(page == link + position){
					int cw = tbl_thumbnail.getCOLV_width();
					int ch = tbl_thumbnail.getCOLV_height();
					float r1 = (float) width / cw;
					float r2 = (float) height / ch;
					float rate = r1 > r2 ? r2 : r1;
					if(Math.abs(1- bestRate) > Math.abs(1.0-rate)){
						fileName = tbl_thumbnail.getCOLV_file_name();
						bestRate = rate;
					}
				}else if(page < link){
					break;
				}
			}
		} catch (ViewerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The chosen file is decoded centred (alignment 1) at the requested size; no match gives
		// null.
		if(fileName != null){
			return decodeScaledBitmap(fileName, width, height, 1);
		}
		return null;
	}

	public void removeJumpEffectBackground() {
		ViewerActivityControl control = callback;
		if (control != null) {
			control.removePageLinkJumpEffectBgImmediately();
		}
	}

	/**
	 * True for content with exactly one view whose active child reports page-turn content.
	 */
	public boolean isSingleViewContent() {
		return viewIdList.size() == 1 && isPageTurnActive();
	}

	public boolean isEffectRunning() {
		DelayedImageEffect effect = effectController;
		if (effect == null) {
			return false;
		}
		return effect.isRunning();
	}

	/**
	 * Reloads the view list and reopens at dispPageIdx, clamped to the last page. With no pages at
	 * all the auto bookmark is reset to the start and saved when that changes it, an error is
	 * reported and false returned; a negative process count also returns false.
	 */
	boolean reopenScrapContents(String fileName, int dispPageIdx) {
		AppLogger.logDebug("[BaseWebView]reopenScrapContents filename:" + fileName + ", dispPageIdx:" + dispPageIdx);
		try {
			resetViewIdLists();
			if (getMaxPage() < 0) {
				// 表示できるページがない場合、自動しおりを先頭に戻してエラーを通知する
				MenuManager.getInstance().dismissSearchPaletDelayed();
				View activeView = getActiveView();
				if (activeView instanceof XmdfBookView) {
					((XmdfBookView) activeView).setPageBackColor(-16777216);
				}
				BookmarkProperty autoBookmark = BookPropertyUtil.getAutoBookmark();
				if (autoBookmark != null) {
					BookmarkProperty previous = new BookmarkProperty(autoBookmark);
					autoBookmark.setViewId(1);
					autoBookmark.setFlowIndex(0);
					autoBookmark.setStartOffset(0);
					autoBookmark.setEndOffset(0);
					autoBookmark.setPosition(0);
					autoBookmark.setPageNumber("0%");
					autoBookmark.setCurrentPosition("1");
					autoBookmark.setUpdateFlg(1);
					autoBookmark.setUpdateTime(EBookUtil.formatDateJst(new Date(), "yyyy/MM/dd HH:mm:ss"));
					if (!autoBookmark.isSameAutoBookmarkWhenUpdate(previous)) {
						int nextProcessCount = callback.getNextProcessCount();
						if (nextProcessCount < 0) {
							return false;
						}
						autoBookmark.setProcessCount(nextProcessCount);
						if (EBookUtil.isScrapBook()) {
							EBookUtil.updateScrapBookmark(ContentsManager.getInstance().getContentsFilepath(),
									ContentsManager.getInstance().getContentsId(), autoBookmark);
						}
						BookPropertyUtil.updateAutoBookmark(autoBookmark);
						AppLogger.logDebug("save autobookmark \u30da\u30fc\u30b8\u306a\u3057 "
								+ AppLogger.describeBookmark(autoBookmark));
					}
				}
				callback.onViewerException(new ViewerException(79021, "90092"));
				return false;
			}
			MenuManager.getInstance().dismissSearchPaletDelayed();
			// Example: dispPageIdx 12 with 9 pages clamps to 8, and the location string is the
			// 1-based "9".
			int page = dispPageIdx > getMaxPage() ? getMaxPage() : dispPageIdx;
			BookmarkData bookmark = new BookmarkData();
			bookmark.setEndOffset(currentViewId);
			bookmark.setFlowId(0);
			bookmark.setCharOffset(0);
			bookmark.setSequence(0);
			bookmark.setLocation(String.valueOf(page + 1));
			bookmark.setSelectionStart(0);
			bookmark.setSelectionEnd(0);
			// Move kind 8 shows the current view again with this bookmark.
			showPage(currentViewId, bookmark, 8);
		} catch (Exception e) {
			callback.onViewerException(e);
		}
		return true;
	}

	/**
	 * Turns a view's named position into a bookmark in the current view: the index is the start
	 * page and labels the text (percent text when spread), and the file name becomes the location.
	 */
	public BookmarkData createBookmarkInfo(NamedValue value, boolean spread) {
		if (value == null) {
			return null;
		}
		BookmarkData bookmark = new BookmarkData();
		bookmark.setEndOffset(currentViewId);
		bookmark.setFlowId(0);
		bookmark.setCharOffset(0);
		bookmark.setSequence(0);
		bookmark.setStartPage(value.getIndex());
		bookmark.setText(spread ? getPageLabel2(value.getIndex()) : getPageLabel(value.getIndex()));
		bookmark.setLocation(value.getFileName());
		bookmark.setSelectionStart(0);
		bookmark.setSelectionEnd(0);
		return bookmark;
	}

	@Override
	public void setKeywords(String contentFileName, String baseFileName) {
		this.contentFileName = contentFileName;
		this.baseFileName = baseFileName;
	}

	public BookmarkData buildContentBookmark(int index) throws ViewerException {
		if (getActiveView() == null) return null;
		Daotbl_contentlist daotbl_contentlist = (Daotbl_contentlist) getTblContentListInfo().get(index);
		// An entry that doesn't match the shown views is replaced by the first entry. A linked
		// entry posts the current position on AppEventBus and gives a bookmark of its view and
		// link; an unlinked one gives null.
		if (!getDataCheContentList().matches(getViewIdList(), daotbl_contentlist)) {
			// invalid index
			daotbl_contentlist = (Daotbl_contentlist) getTblContentListInfo().get(0);
		}
		if(daotbl_contentlist.getCOLV_link() != null && !daotbl_contentlist.getCOLV_link().equals("")){
			BookmarkData bookmark = new BookmarkData();
			bookmark.setEndOffset(daotbl_contentlist.getCOLV_view_id());
			bookmark.setLocation(daotbl_contentlist.getCOLV_link());
			BookmarkData bdi = getBookMarkInfo();
			AppEventBus.getInstance().post(bdi);
			return bookmark;
		}else{
			return null;
		}
	}

	public boolean canJump(){
		return true;
	}

	public void refreshActiveView() {
		View view = getActiveView();
		if (view instanceof XmdfBookView) {
			((XmdfBookView) view).refreshView();
		}
	}

	@Override
	public int moveScrapPages(List<MoveScrapPageDetailInfo> srcPages,
			String srcScrapName, String destScrapName,
			ArrayList<BookmarkProperty> srcBookmarks,
			ArrayList<BookmarkProperty> destBookmarks, ValueInfo srcValueInfo,
			ValueInfo destValueInfo) {
		View activeView = getActiveView();
		if(activeView instanceof XmdfBookView){
			return ((XmdfBookView)activeView).moveScrapPages(srcPages, srcScrapName, destScrapName, srcBookmarks, destBookmarks, srcValueInfo, destValueInfo);
		}
		return 0;
	}

	public void startSearchPos() throws ViewerException {
		// currentBookmark is dereferenced here before the busy check, so it must be set even when the
		// alternate position will be sent.
		AppLogger.logDebug("[startSearchPos]page:" + currentBookmark.getText() +
				", position:"+currentBookmark.getType()+", viewId:"+currentBookmark.getEndOffset());

		// While busy, return to the search start; otherwise mark a search as started, lock it,
		// clear both loaded flags and go back to currentBookmark.
		if(busy){
			try {
				sendPageChangeMessage(altSearchPosition);
			} catch (Exception e) {
				callback.onViewerException(new ViewerException(76506, e));
			}
			return;
		}

		searchStarted = true;
		pendingFlag = true;
		hasLoadedHead = false;
		hasLoadedTail = false;

		try {
			sendPageChangeMessage(currentBookmark);
		} catch (Exception e) {
			callback.onViewerException(new ViewerException(76506, e));
		}
	}

	@Override
	public boolean isSelectionEnabled(){
		View view = getActiveView();
		if(view instanceof XmdfBookView){
			return ((XmdfBookView)view).isSelectionActive();
		}
		return false;
	}

	/**
	 * もろもろの情報を破棄し、再設定します。
	 */
	public void resetViewIdLists() throws Exception {
		if(viewIdList != null){
			viewIdList.clear();
			viewIdList = null;
		}
		if(contentList != null){
			contentList.clear();
			contentList = null;
		}
		if(bookmarkKeys != null){
			bookmarkKeys.clear();
			bookmarkKeys = null;
		}
		if(contentItems != null){
			contentItems.clear();
			contentItems = null;
		}
		if(extraRows != null){
			extraRows.clear();
			extraRows = null;
		}
		if(chapterList != null){
			chapterList.clear();
			chapterList = null;
		}
		// The working database is re-extracted with overwrite before the view records are read
		// again.
		prepareDatabaseFile(null, true);
		Daotbl_viewid tDaotbl_viewid = new Daotbl_viewid(getContext());
		viewIdList = tDaotbl_viewid.selectAll("view_id");
	}

	public boolean isSameBookmark(BookmarkData bookmark){
		BookmarkData current = getBookMarkInfo();
		if(current != null && bookmark != null && bookmark.getLocation() != null){
			// True when either position or the bookmark's location is missing; otherwise the views
			// must match and the locations be equal or the current one empty.
			return bookmark.getEndOffset() == current.getEndOffset() && (bookmark.getLocation().equals(current.getLocation()) || current.getLocation().equals(""));
		}else{
			return true;
		}
	}

	@Override
	public void setScrapVisible(boolean enable){
		View view = getActiveView();
		if(view instanceof XmdfBookView){
			((XmdfBookView)view).setPageLinkEnabled(enable);
		}
	}

	public void onViewClosed() {}

	/**
	 * サムネイルデータがあるか判定します
	 * @throws ViewerException
	 */
	public boolean hasThumbnails() throws ViewerException {
		// Loads and caches the thumbnail table on first use.
		return getTblThumbnailInfo().size() > 0;
	}

	public void setTouchEnabled(boolean enable){
		View view = getActiveView();
		if(view instanceof XmdfBookView){
			((XmdfBookView)view).postPageLoaded(enable);
		}
	}

	/**
	 * タッチ操作できるかを返す
	 */
	public boolean isInteractive(){
		// Answers true when no XmdfBookView is active.
		View view = getActiveView();
		if(view != null && view instanceof XmdfBookView){
			return ((XmdfBookView)view).isViewHidden();
		}
		return true;
	}

	/**
	 * 引数のアドレスへ移動
	 */
	public void moveToBookmark(BookmarkData data) throws ViewerException {
		// Moves without the optional flag, then refreshes an XmdfBookView's listener and page
		// display.
		View childView = getActiveView();
		if(childView!=null){
			((ViewerView)childView).moveTo(data, Boolean.FALSE);
			if(childView instanceof XmdfBookView){
				((XmdfBookView)childView).refreshCompleteListener();
				((XmdfBookView)childView).updatePageDisplay();
			}
		}
	}

	public void jumpToPosition(BookmarkData data) throws ViewerException {
		// Clears any pending content-link turn; nothing happens without a session or when no
		// record has the bookmark's view id.
		lastViewIndex = -1;
		final CmcSession cmcManager = this.cmcManager;
		try {
			if (cmcManager != null) {
				Daotbl_viewid result = null;
				ArrayList<DaoBase> list = viewIdList;
				for(int i=0, l=list.size() ; i<l ; i++){
					Daotbl_viewid daotbl_viewid = (Daotbl_viewid)list.get(i);
					if(data.getEndOffset() == daotbl_viewid.getCOLV_view_id()){
						result = daotbl_viewid;
						break;
					}
				}

				if(result == null){
					return;
				}
				// Either way a move type 500 jump carrying the bookmark starts behind the link
				// effect; the cross-view flag decides whether onEffectEnd switches views or moves
				// in place. Any failure becomes 76101.
				if (currentViewId != result.getCOLV_view_id()) {
					currentEffect = obtainRefreshTask(result, true, 500);
					currentEffect.setBookmark(data);

					ViewerView view = (ViewerView) getActiveView();
					if(view != null){
						callback.startPageLinkJumpEffect(view.getBackColor(), currentEffect);
					}else{
						callback.startPageLinkJumpEffect(-1, currentEffect);
					}
				} else {
					ViewerView view = (ViewerView) getActiveView();
					if(view != null){
						backColor = view.getBackColor();
					}else{
						backColor = -1;
					}
					currentEffect = obtainRefreshTask(result, false, 500);
					currentEffect.setBookmark(data);
					callback.startPageLinkJumpEffect(backColor, currentEffect);
				}
			}

		} catch (Exception e) {
			throw new ViewerException(76101, e);
		}
	}

	/**
	 * contentの選択時に遷移処理を行う
	 */
	public void jumpToPage(int index, int targetFlag) throws ViewerException {
		// Move type 400 targets a content-list entry's view and keeps the list index as the jump
		// value for selectPage; other types target the view whose range holds index + 1 and
		// convert index to a page within that view. Failures, including no matching record, become
		// 76101.
		final CmcSession cmcManager = this.cmcManager;
		if (cmcManager == null) {
			return;
		}

		try {
			Daotbl_viewid result;
			if(targetFlag == 400){
				Daotbl_contentlist daotbl_contentlist = ((Daotbl_contentlist)getTblContentListInfo().get(index));
				// リンクデータのIDと一致するviewidのDBアクセス結果を取得する
				result = null;
				ArrayList<DaoBase> list = viewIdList;
				for(int i=0, l=list.size() ; i<l ; i++){
					Daotbl_viewid temp = (Daotbl_viewid)list.get(i);
					if(daotbl_contentlist.getCOLV_view_id().intValue() == temp.getCOLV_view_id().intValue()){
						result = temp;
						break;
					}
				}
			}else{
				result = findViewIdByVolume(index + 1);
			}

			if (currentViewId != result.getCOLV_view_id()) {
				currentEffect = obtainRefreshTask(result, true, targetFlag);

				if(targetFlag == 400){
					PageJump.setJumpPage(currentEffect, index);
				}
				else{
					PageJump.setJumpPage(currentEffect, getPageIndexInView(index));
				}

				ViewerView view = (ViewerView) getActiveView();
				if(view != null){
					callback.startPageLinkJumpEffect(view.getBackColor(), currentEffect);
				}else{
					callback.startPageLinkJumpEffect(-1, currentEffect);
				}

				return;
			}
			else{
				ViewerView view = (ViewerView) getActiveView();
				if(view != null){
					backColor = view.getBackColor();
				}else{
					backColor = -1;
				}
				currentEffect = obtainRefreshTask(result, false, targetFlag);
				if(targetFlag == 400){
					PageJump.setJumpPage(currentEffect, index);
				}else{
					PageJump.setJumpPage(currentEffect, getPageIndexInView(index));
				}
				callback.startPageLinkJumpEffect(backColor, currentEffect);
				return;
			}

		} catch (Exception e) {
			throw new ViewerException(76101, e);
		}

	}

	/**
	 * Move type 200 makes the same-view path call gotoPageWithEffect with the converted page.
	 */
	public void jumpToPageIndex(int index) throws ViewerException{
		lastViewIndex = -1;
		jumpToPage(index, 200);
	}

	@Override
	public int moveInsertScrap(List<MoveScrapPageDetailInfo> orderInfoList,
			MoveInsertPageInfo insertInfo,
			ValueInfo valueInfo) {
		View activeView = getActiveView();
		if(activeView instanceof XmdfBookView){
			return ((XmdfBookView)activeView).sortScrapPages(orderInfoList, insertInfo, valueInfo);
		}
		return 0;
	}

	public BookmarkData selectPage(int index) throws ViewerException{
		BookmarkData bookmarkData = buildContentBookmark(index);
		if (bookmarkData == null) return null;
		View view = getActiveView();
		if (view==null) return null;
		if(view instanceof XmdfBookView){
			((XmdfBookView)view).setPendingTurn(true, index);
		}
		return bookmarkData;
	}

	/**
	 * Remembers the list index so the next view built gets it through setPendingTurn, then jumps
	 * with move type 400.
	 */
	public void jumpToContentLink(int index) throws ViewerException {
		lastViewIndex = index;
		jumpToPage(index, 400);
	}

	/**
	 * Builds the entry's bookmark, stopping on null, and moves the active view to it after marking
	 * the pending turn on an XmdfBookView.
	 */
	public void updateCurrentPage(int index) throws ViewerException {
		BookmarkData bookmarkData = buildContentBookmark(index);
		if(bookmarkData == null)return;
		View view = getActiveView();
		if(view != null){
			if(view instanceof XmdfBookView){
				((XmdfBookView)view).setPendingTurn(true, index);
			}
			((ViewerView)view).moveTo(bookmarkData, Boolean.FALSE);
			if(view instanceof XmdfBookView){
				((XmdfBookView)view).refreshCompleteListener();
				((XmdfBookView)view).updatePageDisplay();
			}
		}
	}

	/**
	 * Marks the pending turn for the list index on an XmdfBookView and reports completion to
	 * contentEndInfo.
	 */
	public void refreshPageAndNotify(int index) throws ViewerException {
		lastViewIndex = index;
		View activeView = getActiveView();
		if(activeView instanceof XmdfBookView){
			((XmdfBookView)activeView).setPendingTurn(true, lastViewIndex);
		}
		if(contentEndInfo != null){
			contentEndInfo.onFinish();
		}
	}

	/**
	 * Callボタンの状態を切り替える
	 */
	@Override
	public void toggleCallButton() {
		// The toast reflects the new state: off before means on now.
		final boolean isCallText = ViewerDatabase.getInstance().isCallText();
		final boolean newStatus = !isCallText;

		AppLogger.logDebug("MENU_CALL_TEXT:current status:" + newStatus);

		if(!isCallText){
			UiDialogs.showToast(context, ConstantAliases.Messages.TEXT_CALL_ON);
		}else{
			UiDialogs.showToast(context, ConstantAliases.Messages.TEXT_CALL_OFF);
		}

		setTextCallButton(newStatus);
	}

    @Override
    public View getActiveView() {
        // Null after release, since viewCache is cleared then.
        if (viewCache == null) {
            return null;
        }
        return viewCache.getView(currentViewId);
    }

    /**
     * Zero-based index of the last page; -1 when there are no pages.
     */
    public int getMaxPage() {
        return computeVolumeTotal(viewIdList) - 1;
    }

    /**
     * An XmdfBookView's in-view rate becomes an absolute page through getAbsolutePage; with no
     * active view the answer is 0.
     */
    public int getCurrentRate() {
        View activeView = getActiveView();
        if (activeView == null) {
            return 0;
        }
        if (activeView instanceof XmdfBookView) {
            int pageInRatio = ((XmdfBookView) activeView).getCurrentRate();
            return getAbsolutePage(pageInRatio);
        }
        if (activeView instanceof ViewerWebView) {
            return ((ViewerWebView) activeView).getCurrentRate();
        }
        return 0;
    }

    public boolean openFile(String filePath, boolean isLinkJump) throws ViewerException {
        this.isLinkJump = isLinkJump;
        linkMoved = false;
        return openContent(filePath, false, isLinkJump);
    }

    /**
     * Resets the mode counter unless keepMode is set, and the opened and shown flags when the path
     * changes. A link jump queues code 6, which calls openWithFlags; otherwise code 8 runs a
     * backward search.
     */
    public boolean openContent(String filePath, boolean isLinkMove, boolean isLinkJump) throws ViewerException {
        linkMoved = false;
        if (!keepMode) {
            mode = 0;
        }
        if (contentPath != null && !contentPath.equals(filePath)) {
            contentOpened = false;
            contentShown = false;
        }
        contentPath = filePath;
        if (isLinkJump) {
            handler.sendEmptyMessage(6);
        } else {
            handler.sendEmptyMessage(8);
        }
        return true;
    }

    public boolean openFileFromStart(String filePath) throws ViewerException {
        linkMoved = false;
        return openWithFlags(filePath, false);
    }

    public int getViewIdCount() {
        return viewIdList.size();
    }

    public int getViewID() {
        // Id of the first record, or 0 when there is none.
        if ((0 < viewIdList.size()) && (viewIdList.get(0) instanceof Daotbl_viewid)) {
            return ((Daotbl_viewid) viewIdList.get(0)).getCOLV_view_id().intValue();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing and returns false while cmcManager is null. When no earlier view is found, a
     * toast is shown instead of the content-end screen.
     */
    public boolean jumpToPreviousView() throws ViewerException {
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            viewData = findViewByPageRate();
            if (viewData != null) {
                currentEffect = obtainRefreshTask(viewData, true, 300);
                // Move type 300 opens the earlier view at its top, so the jump value is reset to
                // 0.
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
                return true;
            } else {
                UiDialogs.showToast(context, ConstantAliases.MessageIds.VIEW_NOT_FOUND);
            }
        }
        return false;
    }

    /**
     * Mirrors jumpToPreviousView, but uses 100 instead of 300. When no following view exists, the
     * content-end screen is shown, and only if callback is set.
     */
    public boolean jumpToNextView() throws ViewerException {
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            // Move type 100 with value 0 builds a position at page 0 of the next view, not a
            // top-of-view position.
            viewData = findViewByRate();
            if (viewData != null) {
                currentEffect = obtainRefreshTask(viewData, true, 100);
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
                return true;
            } else {
                if (callback != null) {
                    callback.showContentEnd(contentEndInfo);
                }
            }
        }
        return false;
    }

    public void jumpToFirstPosition() {
        // Targets the first view that has a page. In the same view currentViewId is stored again
        // unchanged and the colour refreshed before the same-view jump runs showWithEffect.
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            viewData = findViewIdByVolume(1);
            if (currentViewId != viewData.getCOLV_view_id()) {
                currentEffect = obtainRefreshTask(viewData, true, 100);
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
            } else {
                previousViewContentIndex = currentViewId;
                currentViewId = viewData.getCOLV_view_id();
                View primary = getActiveView();
                if ((primary != null) && (primary instanceof ViewerView)) {
                    backColor = ((ViewerView) primary).getBackColor();
                } else if (null == primary) {
                    View virtual = viewCache.getView(currentViewId);
                    if (virtual instanceof ViewerView) {
                        backColor = ((ViewerView) virtual).getBackColor();
                    }
                }
                currentEffect = obtainRefreshTask(viewData, false, 100);
                currentEffect.setState(0);
                callback.startPageLinkJumpEffect(backColor, currentEffect);
            }
        }
    }

    public void jumpToPreviousPosition() {
        if (cmcManager != null) {
            Daotbl_viewid viewData = null;
            // Targets the view holding the last page, found by the total page count, and opens it
            // at its top with move type 300. Example: counts 5 and 4 give a total of 9, which lies
            // in the second record's range 5..9.
            int volume_num = computeVolumeTotal(viewIdList);
            viewData = findViewIdByVolume(volume_num);
            if (currentViewId != viewData.getCOLV_view_id()) {
                currentEffect = obtainRefreshTask(viewData, true, 300);
                currentEffect.setState(0);
                ViewerView primary = (ViewerView) getActiveView();
                if (primary != null) {
                    callback.startPageLinkJumpEffect(primary.getBackColor(), currentEffect);
                } else {
                    callback.startPageLinkJumpEffect(-1, currentEffect);
                }
            } else {
                previousViewContentIndex = currentViewId;
                currentViewId = viewData.getCOLV_view_id();
                View primary = getActiveView();
                if ((primary != null) && (primary instanceof ViewerView)) {
                    backColor = ((ViewerView) primary).getBackColor();
                } else if (null == primary) {
                    View virtual = viewCache.getView(currentViewId);
                    if (virtual instanceof ViewerView) {
                        backColor = ((ViewerView) virtual).getBackColor();
                    }
                }
                currentEffect = obtainRefreshTask(viewData, false, 300);
                currentEffect.setState(0);
                callback.startPageLinkJumpEffect(backColor, currentEffect);
            }
        }
    }

    /**
     * Hides the menu, then records a move to the entry's link, using the first entry when it
     * doesn't match the shown views; false when that entry has no link.
     */
    public boolean jumpToContentListLink(int listIndex) throws ViewerException {
        MenuManager.getInstance().hideMenuPanel();
        Daotbl_contentlist selectedPage = null;
        selectedPage = (Daotbl_contentlist) getTblContentListInfo().get(listIndex);
        ContentListCheck check = getDataCheContentList();
        ArrayList<Object> viewIdList = getViewIdList();
        if (!check.matches(viewIdList, selectedPage)) {
            selectedPage = (Daotbl_contentlist) getTblContentListInfo().get(0);
        }
        if (selectedPage.getCOLV_link() == null || selectedPage.getCOLV_link().equals("")) {
            return false;
        } else {
            BookmarkData data = new BookmarkData();
            data.setEndOffset(selectedPage.getCOLV_view_id());
            data.setLocation(selectedPage.getCOLV_link());
            updateBookMarkInfo(data);
        }
        return true;
    }

    /**
     * Cancels any running effect, keeps the listener for JumpEffectListener.onEffectEnd and starts
     * the link effect in the active view's colour; the active view must be a ViewerView.
     */
    public void beginNavigate(NavigateListener handler) throws ViewerException {
        EffectSupport.cancelEffect();
        navigateListener = handler;
        backColor = ((ViewerView) getActiveView()).getBackColor();
        startLinkJumpEffect(new JumpEffectListener());
    }

    public void setPageState(boolean enabled, int value) {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).applyPageState(enabled, value);
        }
    }

    public void resetSelection() {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).clearSelection();
        }
        selectionIndex = -1;
    }

    /**
     * Clears the per-open flags and queued moves; an active XmdfBookView resets its own state.
     */
    public void resetState() throws ViewerException {
        keepMode = false;
        reloadPending = false;
        turnStarted = false;
        contentOpened = false;
        contentShown = false;
        cancelPendingMessages();
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).resetViewState();
        }
    }

    public void refreshView() {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).refreshPage();
        }
    }

    public void clearView() {
        removeOverlay();
        if (getActiveView() != null && getActiveView() instanceof ViewerView) {
            ((ViewerView) getActiveView()).clearView();
        }
    }

    public void reloadView() throws ViewerException {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).reloadPage();
        }
    }

    public int getChapterIndex() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).getChapterIndex();
        }
        return -1;
    }

    public int getCurViewMode() {
        return getCurrentViewIDData().getCOLV_view();
    }

    @Override
    public int getPageCntInCurDisplay() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).getPageCntInCurDisplay();
        }
        return 0;
    }

    public Rect getViewerRect() {
        View view = getActiveView();
        if (view != null) {
            return new Rect(view.getTop(), view.getLeft(), view.getRight(), view.getBottom());
        }
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public boolean getCallButtonState() {
        return ViewerDatabase.getInstance().isCallButtonEnabled();
    }

    public ProgressListener getNaviMoveCompleteListener() {
        View primary = getActiveView();
        if (primary instanceof XmdfBookView) {
            return ((XmdfBookView) primary).getNaviMoveCompleteListener();
        }
        return null;
    }

    public void setActiveViewPosition(long pos) {
        View primary = getActiveView();
        if (primary instanceof XmdfBookView) {
            ((XmdfBookView) primary).startHiresoDecode(pos);
        }
    }

    public boolean isPageTurnable() {
        View v = getActiveView();
        if (v instanceof ViewerView) {
            return ((ViewerView) v).isPageTurnable();
        }
        return false;
    }

    public int getBindind() {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            return ((XmdfBookView) activeView).getBindind();
        }
        return 0;
    }

    @Override
    public BookmarkData getCurrentBookmark() {
        return getBookMarkInfo();
    }

    /**
     * Built once from the content list; missing captions become "" so indices match the list.
     */
    public ArrayList<String> getTableList() throws ViewerException {
        if (bookmarkKeys == null) {
            bookmarkKeys = new ArrayList<String>();
            ArrayList<DaoBase> tableList = getTblContentListInfo();
            for (DaoBase dao : tableList) {
                Daotbl_contentlist contentList = (Daotbl_contentlist) dao;
                if (contentList.getCOLV_caption() == null) {
                    bookmarkKeys.add("");
                } else {
                    bookmarkKeys.add(contentList.getCOLV_caption());
                }
            }
        }
        return bookmarkKeys;
    }

    public ArrayList<DaoBase> getTblContentListInfo() throws ViewerException {
        if (contentList == null) {
            try {
                Daotbl_contentlist dbContentList = new Daotbl_contentlist(this.getContext());
                // Rows are ordered by content_list_id read as a number and checked with
                // ContentListCheck; any failure becomes 70003. The list is kept until release or
                // resetViewIdLists.
                contentList = dbContentList.selectAll("CAST(content_list_id AS INTERGER)");
                ContentListCheck check = this.getDataCheContentList();
                check.validateAll(contentList);
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return contentList;
    }

    /**
     * Each table getter from here loads its table on the first call, caches the list and wraps
     * failures as 70003.
     */
    public ArrayList<DaoBase> getTblScrapInfo() throws ViewerException {
        if (scrapInfo == null) {
            try {
                scrapInfo = new Daotbl_scrapbook(getContext()).selectAll("");
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return scrapInfo;
    }

    /**
     * Re-extracts the working database and reloads the view list before returning the scrap table.
     */
    public ArrayList<DaoBase> getTblScrapInfoFromCmc() throws Exception {
        resetViewIdLists();
        return getTblScrapInfo();
    }

    public ArrayList<DaoBase> getTblThumbnailForScrapInfo() throws ViewerException {
        if (imageForScrapInfo == null) {
            try {
                imageForScrapInfo = new Daotbl_thumbnailForScrap(getContext()).selectAll("dsp_order");
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return imageForScrapInfo;
    }

    public ArrayList<DaoBase> getTblThumbnailInfo() throws ViewerException {
        if (imageInfo == null) {
            try {
                imageInfo = new Daotbl_thumbnail(getContext()).selectAll("dsp_order");
            } catch (Exception e) {
                throw new ViewerException(70003, e);
            }
        }
        return imageInfo;
    }

    public ArrayList<DaoBase> getTblThumbnailInfoFromCmc() throws Exception {
        resetViewIdLists();
        return getTblThumbnailForScrapInfo();
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        boolean result = false;
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            result = ((XmdfBookView) view).onViewKeyEvent(event);
        }
        return result;
    }

    /**
     * Returns null for a missing or empty content list. Without a chapter index, the whole list is
     * turned into menu info, or null is returned when no XmdfBookView is active.
     */
    public MenuItemData getChapterInfo() throws ViewerException {
        ArrayList<DaoBase> tableList = getTblContentListInfo();
        if (tableList == null) {
            return null;
        }
        if (tableList.size() == 0) {
            return null;
        }
        // The chapter index from the active XmdfBookView selects that entry; -1, which any other
        // view gives, builds the info from the shown position instead.
        int index = this.getChapterIndex();
        if (index != -1) {
            return createChapterMenuData(index, tableList);
        } else {
            return createCurrentChapterMenuData(tableList);
        }
    }

    @Override
    public BookmarkData getBookMarkInfo() {
        // The active view must be a ViewerView.
        ViewerView view = (ViewerView) getActiveView();
        return createBookmarkInfo(view.getViewBookMarkData(), false);
    }

    @Override
    public BookmarkData getBookMarkInfoCurPage() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            XmdfBookView bookView = (XmdfBookView) view;
            NamedValue value = bookView.getViewBookMarkDataCurPage();
            BookmarkData data = this.createBookmarkInfo(value, false);
            return data;
        }
        return null;
    }

    /**
     * currentBookmark is refreshed from the active view before getTheLatestBookMarkforSearch runs.
     * The search results are refreshed last.
     */
    public void refreshBookMarkSearch() throws ViewerException {
        ViewerView primary = (ViewerView) getActiveView();
        BookmarkData savedata = createBookmarkInfo(primary.getViewBookMarkData(), false);
        currentBookmark = savedata;
        getTheLatestBookMarkforSearch();
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).refreshSearchResult();
        }
    }

    public void updateActiveView() throws ViewerException {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).updateView();
        }
    }

    public void onViewRestart() {
        View primary = getActiveView();
        if (primary instanceof ViewerView) {
            ((ViewerView) primary).onViewRestart();
        }
    }

    public boolean canClose() throws ViewerException {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            return ((ViewerView) view).canClose();
        }
        return true;
    }

    @Override
    public void onPageRateChanged(int action, int x, int y) {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).applyDisplayArea(action, x, y);
        }
    }

    public int[] getCurrentTopEndRate() {
        View view = getActiveView();
        if ((view != null) && (view instanceof XmdfBookView)) {
            int[] rates = ((XmdfBookView) view).getCurrentTopEndRate();
            return convertPagePositions(rates);
        }
        return null;
    }

    @Override
    public void onScrapInfoChanged(ScrapbookInfo ci, int currentLongTapScrapIndex, ArrayList<BookmarkProperty> arrivalbooks,
                                   ArrayList<BookmarkProperty> scrapbooks, int tableID) {
        View activeView = getActiveView();
        if (activeView instanceof XmdfBookView) {
            ((XmdfBookView) activeView).startScrapAdd(ci, currentLongTapScrapIndex, arrivalbooks, scrapbooks, tableID);
        }
    }

    @Override
    public int getEnableScrapAdd() {
        int result = 0;
        // Content with more than one view answers 0 without asking the child.
        if (getViewIdList().size() > 1) {
            result = 0;
        } else {
            View primary = getActiveView();
            if (primary instanceof XmdfBookView) {
                result = ((XmdfBookView) primary).getEnableScrapAdd();
            }
        }
        return result;
    }

    @Override
    public boolean hasScrapAt(String scrapName, CheckScrapbookInfo checkInfo) {
        View primary = getActiveView();
        if (primary instanceof XmdfBookView) {
            return ((XmdfBookView) primary).checkScrapbookAddable(scrapName, checkInfo);
        }
        return false;
    }

    @Override
    public boolean getHorizonFitState() {
        View view = getActiveView();
        if (view != null && view instanceof HorizonFitControl) {
            return ((HorizonFitControl) view).getHorizonFitState();
        }
        return false;
    }

    @Override
    public View getDisplayView() {
        // Lazily creates the container; it must exist before loadBook so the overlays can be
        // added, and showView adds each child to it.
        if (container == null) {
            container = new FrameLayout(context);
        }
        return container;
    }

    @Override
    public Bitmap getEffectBitmap() {
        if (getActiveView() == null) {
            return null;
        }
        return ((ViewerView) getActiveView()).getEffectBitmap();
    }

    @Override
    public Rect getViewRect() {
        // Screen coordinates of the container; null before it exists.
        View view = container;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            return new Rect(left, location[1], container.getWidth() + left, location[1] + container.getHeight());
        }
        return null;
    }

    public BookMark getBookMark() {
        View view = getActiveView();
        if ((view != null) && (view instanceof XmdfBookView)) {
            return ((XmdfBookView) view).getBookMark();
        }
        return null;
    }

    public CmcSession getConnector() {
        return cmcManager;
    }

    /**
     * リンク先の読み込みをハンドラへ依頼する.
     */
    public boolean loadLink(String link, boolean force) throws ViewerException {
        // Stores the link and queues code 7, which runs jumpToPathWithFlag with contentPath.
        pendingLink = link;
        linkLoaded = false;
        handler.sendEmptyMessage(7);
        return true;
    }

    public void refreshBookLayout() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).refreshLayout();
        }
    }

    /**
     * Move kind 6; true only when the destination is in another view.
     */
    public boolean moveToPoint(BookmarkData dest) {
        return navigateToBookmark(dest, 6);
    }

    @Override
    public int addScrapbook(ViewerWebView view, ScrapbookInfo scrapInfo) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).addScrapbook(this, scrapInfo);
        }
        return -2;
    }

    @Override
    public AddScrapPageInfo createAddScrapPageInfo(EBookUtil.ScrapPageState scrapPageState, String filePath) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).addScrap(scrapPageState, filePath);
        }
        return null;
    }

    @Override
    public void toggleHorizonFit() {
        View v = getActiveView();
        if (null != v && v instanceof HorizonFitControl) {
            ((HorizonFitControl) v).toggleHorizonFit();
        }
    }

    /**
     * 現在の表示位置を含む目次項目からメニュー情報を作成する.
     */
    public MenuItemData createCurrentChapterMenuData(ArrayList<DaoBase> list) throws ViewerException {
        int[] currentTopEndRate = getCurrentTopEndRate();
        // Without an active XmdfBookView there is no shown position, so there is no chapter info.
        if (currentTopEndRate == null) {
            return null;
        }
        // Scans linked entries with both block bounds set. The one containing the top block
        // becomes current, and when it starts before the top prev also points at it; the next
        // later entry stops the scan, and earlier ones become prev. Example: top 12, entries 0..9,
        // 10..19, 20..29: current and prev are block 10 at index 1, next is block 20 at index 2.
        int topBlock = currentTopEndRate[0];
        int listSize = list.size();
        View activeView = getActiveView();
        long offset = activeView != null && activeView instanceof XmdfBookView
                ? ((XmdfBookView) activeView).getBookMark().getOffset() : -1L;
        int count = list.size();
        String caption = null;
        int index = 0;
        int pos = 0;
        int currentBlock = -1;
        int currentIndex = -1;
        int prevBlock = -1;
        int prevIndex = -1;
        int nextBlock;
        // Running off the end leaves next block and index at -1.
        while (true) {
            if (pos >= count) {
                nextBlock = -1;
                index = -1;
                break;
            }
            Object item = list.get(pos);
            pos++;
            Daotbl_contentlist contentItem = (Daotbl_contentlist) item;
            long blockNumMin = contentItem.getBlockNumMin();
            long blockNumMax = contentItem.getBlockNumMax();
            contentItem.getOffset();
            contentItem.getCOLV_view_id();
            if (hasLink(contentItem) && blockNumMin != -1L && blockNumMax != -1L) {
                long top = topBlock;
                if (blockNumMin <= top && top <= blockNumMax) {
                    // 表示先頭を含む項目
                    caption = contentItem.getCOLV_caption();
                    currentBlock = (int) blockNumMin;
                    if (blockNumMin >= top) {
                        if (blockNumMin == top && activeView != null
                                && activeView instanceof XmdfBookView) {
                            XmdfBookView bookView = (XmdfBookView) activeView;
                            if (!bookView.isFixedLayout() && bookView.getContentsType() != 5) {
                                prevBlock = currentBlock;
                                currentIndex = index;
                                prevIndex = currentIndex;
                            } else {
                                currentIndex = index;
                            }
                        } else {
                            currentIndex = index;
                        }
                    } else {
                        prevBlock = currentBlock;
                        currentIndex = index;
                        prevIndex = currentIndex;
                    }
                } else if (blockNumMin > top) {
                    // 表示先頭より後ろの項目
                    if (currentTopEndRate[1] != blockNumMin || listSize - 1 <= index + 1) {
                        // An entry starting exactly at the shown end block is passed over unless
                        // it is one of the last two entries.
                        nextBlock = (int) blockNumMin;
                        break;
                    }
                } else {
                    prevBlock = (int) blockNumMin;
                    prevIndex = index;
                }
            }
            index++;
        }
        boolean[] flags = computeFlags(list, currentTopEndRate, offset, currentBlock, prevBlock, prevIndex,
                nextBlock, index);
        return new MenuItemData(caption, currentBlock, currentIndex, prevBlock, prevIndex, flags[0], nextBlock,
                index, flags[1]);
    }

    public void redraw() {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).redraw();
        }
    }

    /**
     * コンテンツを閉じ、終了時の表示位置を返す.
     */
    public BookmarkData closeBook() {
        // The end position is taken from the detached view before the caches are released;
        // currentPosition wins when set.
        BookmarkData position = createBookmarkInfo(viewCache.detachView(currentViewId), true);
        viewCache.deleteAllFiles();
        viewCache.releaseAll();
        destroy();
        // Databases are closed before the working kjroot.db file is deleted.
        DaoFactory.closeDBAll();
        // 作業用DBを削除する
        File databasePath = context.getDatabasePath("kjroot.db");
        if (databasePath.exists()) {
            databasePath.delete();
        }
        CmcSession session = cmcManager;
        if (session != null) {
            session.close();
        }
        BookmarkData result = currentPosition != null ? currentPosition : position;
        // release clears the remaining state, including the session reference.
        release();
        cmcManager = null;
        return result;
    }

    /**
     * 指定の目次項目とその前後の有効な項目からメニュー情報を作成する.
     */
    public MenuItemData createChapterMenuData(int index, ArrayList<DaoBase> list) throws ViewerException {
        // prev and next are the nearest linked entries before and after index, -1 when none; the
        // entry at index is used whether or not it has a link.
        Daotbl_contentlist contentItem = (Daotbl_contentlist) list.get(index);
        String caption = contentItem.getCOLV_caption();
        int blockNumMin = (int) contentItem.getBlockNumMin();
        int prevIndex = index - 1;
        int prevBlock;
        while (true) {
            if (prevIndex < 0) {
                prevBlock = -1;
                prevIndex = -1;
                break;
            }
            Daotbl_contentlist prevItem = (Daotbl_contentlist) list.get(prevIndex);
            if (hasLink(prevItem)) {
                prevBlock = (int) prevItem.getBlockNumMin();
                break;
            }
            prevIndex--;
        }
        int nextIndex = index + 1;
        int nextBlock;
        while (true) {
            if (nextIndex >= list.size()) {
                nextBlock = -1;
                nextIndex = -1;
                break;
            }
            Daotbl_contentlist nextItem = (Daotbl_contentlist) list.get(nextIndex);
            if (hasLink(nextItem)) {
                nextBlock = (int) nextItem.getBlockNumMin();
                break;
            }
            nextIndex++;
        }
        View activeView = getActiveView();
        long offset = activeView != null && activeView instanceof XmdfBookView
                ? ((XmdfBookView) activeView).getBookMark().getOffset() : -1L;
        boolean[] flags = computeFlags(list, getCurrentTopEndRate(), offset, index, prevBlock, prevIndex,
                nextBlock, nextIndex);
        return new MenuItemData(caption, blockNumMin, index, prevBlock, prevIndex, flags[0], nextBlock, nextIndex,
                flags[1]);
    }

    /**
     * -1 asks for the first view's status; without an XmdfBookView the answer is 1.
     */
    @Override
    public int getScrapStatus(int viewId, int mode) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            int targetViewId = viewId == -1 ? getViewID() : viewId;
            return ((XmdfBookView) view).getStatus(targetViewId, mode);
        }
        return 1;
    }

    /**
     * メニューの状態を設定する。
     *
     * @param ms メニュー状態
     */
    @Override
    public void fillMenuState(MenuState ms) {
        // Menu item 1 follows whether thumbnails exist and 23 follows menuItemEnabled, each only
        // while unset; the active view fills the rest and setForceEnable adjusts 24. Table errors
        // go to the callback.
        try {
            ms.setSelectedIfUnset(1, hasThumbnails());
            ms.setSelectedIfUnset(23, menuItemEnabled);
            View view = getActiveView();
            if (view != null && view instanceof ViewerView) {
                ((ViewerView) view).fillMenuState(ms);
            }
            setForceEnable(ms);
        } catch (ViewerException e) {
            callback.onViewerException(e);
        }
    }

    /**
     * コンテンツを開く. CMCのチェックとオープンを行い、成功時に表示を開始する.
     */
    @Override
    public void open(String path, BookmarkData position) throws ViewerException {
        contentPath = path;
        // The bookmark becomes both currentBookmark and the position uiHandler opens first.
        this.currentBookmark = this.loadingPosition = position;
        // JavaScript is enabled and this object is exposed to page scripts under the name
        // kjViewerComp.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "kjViewerComp");
        try {
            // A null content info makes openCmcContent throw, so the reads below run only with
            // data: index 7 is checked as the content type and index 9 by CcsChecker.
            String[] contentInfo = CmcManagerLoader.readContentInfo(contentPath);
            if (contentInfo == null) {
                openCmcContent();
            }
            if (!isValidContentType(contentInfo[7])) {
                FenroLorLogger.error("c-type  error!!");
                throw new ViewerException(79007);
            }
            if (!CcsChecker.isValid(contentInfo[9])) {
                FenroLorLogger.error("CCS  error!!");
                throw new ViewerException(71006, "90075");
            }
            // A non-negative result loads the book; otherwise openCmcContent turns the session
            // status into the thrown error. Every failure here is wrapped as 71006/90002.
            int result = cmcManager.open(contentPath, DeviceCompat.getModelLimitIndex(getContext()));
            if (result >= 0) {
                loadBook();
                return;
            }
            FenroLorLogger.error("cmc open error:" + result);
            AppLogger.logError("cmc open error:" + result);
            openCmcContent();
        } catch (Exception e) {
            throw new ViewerException(71006, "90002", e);
        }
    }

    /**
     * 文字列で指定された位置からしおりを作成する.
     * flagsの0x80が立っている場合はページ番号(1始まり)として扱う.
     */
    @SuppressLint("NewApi")
    public BookMark createBookMark(int flags, String position, XmdfUIBase base) {
        // Defaults are flow 0 and block 0, and a failed lookup returns them.
        BookMark mark = new BookMark();
        mark.setFlowIndex(0L);
        int pageNo = 0;
        mark.setBlockNo(0);
        // Example with the 0x80 flag: "5" gives flow index 4; "0" or a non-number gives 0.
        if ((flags & 0x80) == 128) {
            if (position != null && !position.isEmpty()) {
                try {
                    pageNo = Integer.valueOf(position);
                } catch (NumberFormatException e) {
                    // 数値でない場合は先頭とする
                }
            }
            mark.setFlowIndex(pageNo > 0 ? pageNo - 1 : pageNo);
        } else {
            // Otherwise the string is parsed as a flow and character id and resolved in the book;
            // a block of 65535 leaves the block at 0.
            BookMark parsed = Convert.stringToBookMark(position);
            if (parsed != null) {
                BookMark found = base.getBookMarkFromFlowIdCharId(parsed.getFlowID(), parsed.getCharID());
                if (found != null) {
                    mark.setFlowIndex(found.getFlowIndex());
                    if (found.getBlockNo() != 65535) {
                        mark.setBlockNo(found.getBlockNo());
                    }
                    mark.setOffset(found.getOffset());
                    return mark;
                }
            }
        }
        return mark;
    }

    public boolean hasNextPage() {
        return findPage(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onPause() {
        // Only an XmdfBookView is paused, while onResume resumes any ViewerView.
        View view = getActiveView();
        if (view != null && view instanceof XmdfBookView) {
            ((ViewerView) view).onPause();
        }
    }

    @Override
    public void onResume() {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).onResume();
        }
    }

    @Override
    public boolean addScrapOrigin(ScrapOriginContentsInfo originInfo) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).addScrapOrigin(originInfo);
        }
        return false;
    }

    public String getPageLabel(int curPos /* 現在ページ (0start) */) {
        curPos++; /* 現在ページを1ベース */

        String s = null;
        int n, offs;
        boolean isCaptionPage = false;
        // Captions with "%d" are used only for single-view page-turn content; everything else gets
        // a percentage.
        if (viewIdList.size() == 1 && isPageTurnActive()) {
            Daotbl_viewid ts = (Daotbl_viewid) viewIdList.get(0);
            s = ts.getCOLV_caption();
            if (s != null) {
                isCaptionPage = (s.indexOf("%d") >= 0);
            }
        }
        if (isCaptionPage) {
            offs = 0;
            for (DaoBase item : viewIdList) {
                Daotbl_viewid ts = (Daotbl_viewid) item;
                n = ts.getCOLV_volume_num().intValue() / getPagesPerView(ts);
                // The placeholder takes the page number within the view. Example: one view with
                // caption "p%d" and curPos 3 (0-based) gives "p4".
                if (offs <= curPos && curPos <= offs + n) {
                    s = ts.getCOLV_caption();
                    if (s != null && s.indexOf("%d") >= 0) {
                        s = s.replace("%d", Integer.toString(curPos - offs));
                    }
                    break;
                }
                offs += n;
            }
        } else {
            // Example: curPos 4 with 20 pages gives (5 / 20) * 100 = 25, so "25%".
            n = (int) (((float) curPos / (getMaxPage() + 1)) * 100);
            s = String.valueOf(n) + '%';
        }

        return s;
    }

    public void moveToNextView() {
        // With no next id a running page turn ends instead of moving.
        Daotbl_viewid d = getCurrentViewIDData();
        if (d != null && d.getCOLV_next_id() != null) {
            gotoViewId(d.getCOLV_next_id(), null, 1);
        } else { /* 次ページがない場合はページめくりがアクティブの場合に終了する */
            if (pageEffect.isRunning()) {
                pageEffect.setVisible(false);
            }
        }
    }

    public String getProgressText(int curPos /* 現在ページ (0start) */) {
        curPos++; /* 現在ページを1ベース */

        // Same percentage rule as getPageLabel, without captions.
        int n = (int) (((float) curPos / (getMaxPage() + 1)) * 100);
        return String.valueOf(n) + '%';
    }

    public void moveToCurrentView() {
        // Reloads the current view with move kind 1; with no record a running page turn ends.
        Daotbl_viewid d = getCurrentViewIDData();
        if (d != null) {
            gotoViewId(d.getCOLV_view_id(), null, 1);
        } else if (pageEffect.isRunning()) {
            pageEffect.setVisible(false);
        }
    }

    public void reload(boolean force) throws ViewerException {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            ((ViewerView) view).reload(force);
        }
    }

    @Override
    public int getCopyValue(boolean countChars, ValueInfo valueInfo) {
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            return ((XmdfBookView) v).getCopyValue(countChars, valueInfo);
        }
        return -2;
    }

    public String getLink(int itemidx) throws ViewerException {

        String curLink = null;
        Daotbl_contentlist contentItem = (Daotbl_contentlist) getTblContentListInfo().get(itemidx);
        // Entries that don't match the shown views fall back to the first entry's link.
        if (!getDataCheContentList().matches(getViewIdList(), contentItem)) {
            // 表示中のView一覧に含まれない場合は先頭項目のリンクを使う
            contentItem = (Daotbl_contentlist) getTblContentListInfo().get(0);
        }
        curLink = contentItem.getCOLV_link();

        return curLink;
    }

    public boolean hasPrevPage() {
        return findPage(false);
    }

    public boolean setDisplayMode(int mode) {
        // Applies the mode to the active view; without one the value is kept and true reported.
        if (getActiveView() != null) {
            this.pendingDisplayMode = -1;
            return ((ViewerView) getActiveView()).setDisplayMode(mode);
        }
        // ビューがまだない場合は値を保持しておく
        this.pendingDisplayMode = mode;
        return true;
    }

    public void moveToPrevViewId() {
        Daotbl_viewid d = getCurrentViewIDData();
        if (d != null && d.getCOLV_prev_id() != null) {
            // The previous view opens at its top through an auto-bookmark.
            BookmarkData bm = createPosition(d.getCOLV_prev_id(), 0, true);
            gotoViewId(d.getCOLV_prev_id(), bm, 1);
        } else { /* 前ページがない場合はページめくりがアクティブの場合に終了する */
            if (pageEffect.isRunning()) {
                pageEffect.setVisible(false);
            }
        }
    }

    @Override
    public void setBookMarkManagerListener(BookmarkManagerListener listener) {
        this.bookMarkListener = listener;
    }

    public void setChapterIndexOneTime(int index) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).setChapterIndexOneTime(index);
        }
    }

    @Override
    public void setContentEventListener(ViewerActivityControl evHndl) {
        this.callback = evHndl;
    }

    @Override
    public void setEnableCopyCharNum(int copyCharLimit) {
        this.copyCharLimit = copyCharLimit;
    }

    public void setIsLookahead(boolean isLookaheadMode) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).setIsLookahead(isLookaheadMode);
        }
    }

    /**
     * ナビゲーション移動完了リスナを登録する.
     */
    public void setNaviMoveCompleteListener(ProgressListener ev) {
        // Kept for views built later and applied to the active XmdfBookView now.
        contentEndInfo = ev;
        View v = getActiveView();
        if (v instanceof XmdfBookView) {
            ((XmdfBookView) v).setNaviMoveCompleteListener(ev);
        }
    }

    public void setSettingChangeListener(ViewAttachCallback listener) {
    }

    @Override
    public void showBookMarkIcon() {
        if (getActiveView() instanceof ViewerView) {
            ((ViewerView) getActiveView()).showBookMarkIcon();
        }
    }

    @Override
    public Bitmap loadBitmap(String filePath, int width, int height, int alignment) {
        Bitmap bitmap = null;
        bitmap = decodeScaledBitmap(filePath, width, height, alignment);
        return bitmap;
    }

    /**
     * 前後方向にページ表示のViewを探して移動する.
     */
    public boolean findPage(boolean next) {
        // Walks to the nearest page-type view in the direction and requests a move kind 5 switch
        // to it; false when none exists.
        int viewId = currentViewId;
        Daotbl_viewid d;
        for (;;) {
            d = findViewById(viewId, next);
            if (d == null) {
                return false;
            }
            if (isPageViewType(d)) {
                break;
            }
            viewId = d.getCOLV_view_id();
        }
        View view = gotoViewId(d.getCOLV_view_id(), null, 5);
        return (view != null);
    }

    @Override
    public boolean isScrapBusy() {
        // The active view must be a ViewerView.
        return ((ViewerView) getActiveView()).isBusy();
    }

    /**
     * The switch happens later: applyViewChange stores the request and uiHandler performs it. The
     * return value is null in every case.
     */
    public View gotoViewId(int viewId, BookmarkData bm, int moveKind) {
        applyViewChange(viewId, bm, moveKind, null);
        return null;
    }

    public boolean isReady() {
        View view = getActiveView();
        if (view != null && view instanceof ViewerView) {
            return ((ViewerView) view).isReady();
        }
        return true;
    }

    /**
     * Sneaky rethrow: the cast to T is erased, so a checked Throwable leaves without being wrapped
     * or declared; callers write throw rethrowUnchecked(t) to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(
            Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public int deleteScrapPages(ArrayList<DeleteScrapPageDetailInfo> scrapList,
            ValueInfo valueInfo) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).deleteScrapPages(scrapList,
                    valueInfo);
        }

        return -2;
    }

    /**
     * Scans linked entries for a block range containing blockNo, a later containing entry
     * replacing an earlier one. Example: ranges 0..9 "A" and 5..12 "B" give "B" for block 7; null
     * when no range contains it.
     */
    public String getCaption(int blockNo) throws ViewerException {
        String caption = null;

        ArrayList<DaoBase> contentList = getTblContentListInfo();

        if (contentList == null) {
            return caption;
        }

        int count = contentList.size();

        for (int i = 0; i < count; i++) {
            Daotbl_contentlist content = (Daotbl_contentlist) contentList
                    .get(i);

            if (hasLink(content)) {

                long from = content.getBlockNumMin();
                long to = content.getBlockNumMax();

                if (from <= blockNo && blockNo <= to) {
                    caption = content.getCOLV_caption();
                }
                else if (caption != null && blockNo > to) {
                    break;
                }
            }
        }

        return caption;
    }

    @Override
    public int moveScrapPages(List<MoveScrapPageDetailInfo> srcPages,
            String srcScrapName, String destScrapName,
            ArrayList<BookmarkProperty> srcBookmarks,
            ArrayList<BookmarkProperty> destBookmarks,
            ValueInfo scrapValueInfo, ValueInfo srcValueInfo,
            ValueInfo destValueInfo) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).moveScrapPages(srcPages,
                    srcScrapName, destScrapName, srcBookmarks,
                    destBookmarks, scrapValueInfo, srcValueInfo, destValueInfo);
        }

        return 0;
    }

    @Override
    public boolean addBookmark(BookmarkProperty bookmarkProperty) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            return ((XmdfBookView) view).addBookmark(bookmarkProperty);
        }

        return false;
    }

    @Override
    public void notifyScrapUpdated() {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).notifyScrapUpdated();
        }

    }

    public void initEnableScrapAddMode(int mode) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).initEnableScrapAddMode(mode);
        }
    }

    public void cancelAddScrapAsyncTask(boolean cancel) {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).cancelAddScrapAsyncTask(cancel);
        }
    }

    /**
     * The scrap add move has ended: the active page display resumes.
     */
    public void onActiveViewDetached() {
        View view = getActiveView();
        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).resumeDisplay();
        }
    }

    public boolean handleViewportEvent(int state) {
        // Re-entry while busy is ignored. Otherwise busy is set, queued moves are dropped, and
        // when the XmdfBookView doesn't handle the event, moveState decides between closing (1)
        // and returning to the search start (2 or 3), posting code 11 after a return.
        if (busy) {
            return true;
        }

        busy = true;
        cancelPendingMessages();

        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            if (!((XmdfBookView) view).handleViewportEvent(state)) {
                switch (moveState) {
                case 1:
                    closeViewer();
                    break;

                case 2:
                case 3:
                    boolean hasLink = false;
                    try {
                        hasLink = navigateToTargetView();
                    } catch (ViewerException e) {
                        callback.onViewerException(new ViewerException(76506, e));
                    }

                    if (hasLink) {
                        handler.sendMessage(handler.obtainMessage(11));
                    }
                }
            }
        }

        return true;
    }

    public void setViewBounds(Rect size, Rect pos) {
        View view = getActiveView();

        if (view instanceof XmdfBookView) {
            ((XmdfBookView) view).setViewBounds(size, pos);
        }
    }

    /** Counts the pages of all views before the bookmark's view and adds its page. */
    public int getAbsolutePage(BookmarkData bookmark) {
        // Unlike getAbsolutePage(int), volumes are added whole, without dividing by pages per
        // view. Example: volumes 10 and 8 and a bookmark in the second view at start page 3 give
        // 13.
        ArrayList<DaoBase> viewIds = viewIdList;
        int count = viewIds.size();
        int pageCount = 0;

        for (int i = 0; i < count; i++) {
            Daotbl_viewid viewId = (Daotbl_viewid) viewIds.get(i);

            if (viewId.getCOLV_view_id().intValue() == bookmark.getEndOffset()) {
                break;
            }

            pageCount += viewId.getCOLV_volume_num().intValue();
        }

        return pageCount + bookmark.getStartPage();
    }

    public int getWeight() {
        return 1;
    }

    private BigImageDataSet getXmdfDataSet() {
        return null;
    }

	/**
	 * File name and index pair from a view's bookmark data; createBookmarkInfo reads the index as
	 * a page and the file name as the location.
	 */
	public static class NamedValue {
		private String fileName;

		private int index;

		public NamedValue(String fileName, int index) {
			this.fileName = fileName;
			this.index = index;
		}

		public String getFileName() {
			return fileName;
		}

		public int getIndex() {
			return index;
		}
	}

    /**
     * Handles search and move follow-ups: codes 1 and 2 move forward and 3 backward to the nearest
     * page view, 4 resumes the request there, 5 and 11 finish a return to the search start, and 6
     * to 10 start searches or reload state.
     */
    public final class MessageHandler extends Handler {

        /**
         * Runs when no page view lies in the requested direction or the new view is missing. It
         * sets the scrolling or exit flags, then either returns to the search start's view,
         * posting code 5 with the toast to show, or shows the toast and finishes here.
         */
        private void processPageJump(final int jumpType) throws Exception {
            boolean cmServerAccessFlag;

            // The toast and menu update happen only when not busy and page moving is enabled.
            if (!accessBusy(ViewerWebView.this)
                    && MenuManager.getInstance().isPageMoveEnabled()) {
                accessResetPendingFlags(ViewerWebView.this);
                cmServerAccessFlag = true;
            }
            else {
                cmServerAccessFlag = false;
            }

            int alertMessageCode = 78015;
            int jumpAlertCode = 78009;

            try {
                // Codes 2 and 3 outside a locked search set scrolling and exit; code 1, or any
                // code during a locked search, exits when pageOffset is 3 and scrolls otherwise.
                if (jumpType != STATE_MODE1 && !isLockedFor(ViewerWebView.this)) {
                    if (jumpType == STATE_MODE2) {
                        setScrolling(ViewerWebView.this, true);
                    }
                    else {
                        setExitPending(ViewerWebView.this, true);
                        jumpAlertCode = 78010;
                    }
                }
                else {
                    if (getMode(ViewerWebView.this) == 0) {
                        jumpAlertCode = 78015;
                    }

                    if (getPageOffset(ViewerWebView.this) == 3) {
                        setExitPending(ViewerWebView.this, true);
                    }
                    else {
                        setScrolling(ViewerWebView.this, true);
                    }
                }

                // A zero mode counter keeps the first toast code; otherwise the code chosen above
                // is used.
                if (getMode(ViewerWebView.this) != 0) {
                    alertMessageCode = jumpAlertCode;
                }

                // When the search began in another view the viewer returns there first, and code 5
                // then shows the toast and resumes or finishes.
                if (accessCurrentViewId(ViewerWebView.this) != accessAltSearchPosition(ViewerWebView.this)
                        .getEndOffset()) {
                    View contentView = getActiveView();

                    if (contentView instanceof XmdfBookView) {
                        ((XmdfBookView) contentView).cancelPageAnimation();
                    }

                    gotoViewId(accessAltSearchPosition(ViewerWebView.this).getEndOffset(),
                            accessAltSearchPosition(ViewerWebView.this),
                            5);

                    ToastInfo toastInfo = new ToastInfo(jumpType,
                            alertMessageCode);
                    Message message = accessPageHandler(ViewerWebView.this)
                            .obtainMessage(MSG_OPEN_VIEW, toastInfo);
                    accessPageHandler(ViewerWebView.this).sendMessage(message);
                    return;
                }

                if (cmServerAccessFlag) {
                    getCallback(ViewerWebView.this)
                            .onShowAlertToast(alertMessageCode);
                }

                callFinishView(ViewerWebView.this);

                if (cmServerAccessFlag) {
                    MenuManager.getInstance().updateMenu();
                }

                MenuManager.getInstance().resetSearchPalet();
            } catch (Exception e) {
                throw new ViewerException(76506, e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after release find handler null and stop here.
            if (accessPageHandler(ViewerWebView.this) == null) {
                return;
            }

            int what = msg.what;

            switch (what) {
            case STATE_MODE1:
            case STATE_MODE2:
            case 3:
                try {
                    if (isViewerClosed(ViewerWebView.this)) {
                        break;
                    }

                    // Codes 1 and 2 look forward through findViewForDirection(true), code 3
                    // backward.
                    Daotbl_viewid viewRecord = getViewRecordFor(ViewerWebView.this,
                            what == STATE_MODE1
                                    || msg.what == STATE_MODE2);

                    // No page view that way: flagM is set and processPageJump ends or redirects
                    // the search.
                    if (viewRecord == null) {
                        setSkipNextMove(ViewerWebView.this, true);
                        processPageJump(what);
                        return;
                    }

                    int targetViewId = viewRecord.getCOLV_view_id();

                    // Backward moves open the target at its top; forward moves pass no bookmark.
                    BookmarkData newBookmark = null;
                    if (what != STATE_MODE1
                            && what != STATE_MODE2) {
                        newBookmark = buildBookMarkInfo(ViewerWebView.this,
                                targetViewId, 0, true);
                    }

                    ViewerWebView.this.gotoViewId(targetViewId, newBookmark,
                            5);

                    // Code 4 carries the original code so the request continues in the new view.
                    Message msgRequest = accessPageHandler(ViewerWebView.this)
                            .obtainMessage(STATE_ERROR, Integer.valueOf(what));
                    accessPageHandler(ViewerWebView.this).sendMessage(msgRequest);
                    return;
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                    break;
                }

            case STATE_ERROR:
                if ((msg.obj == null) || !(msg.obj instanceof Integer)) {
                    break;
                }

                try {
                    if (isViewerClosed(ViewerWebView.this)) {
                        break;
                    }

                    int moveMode = (Integer) msg.obj;

                    // Nothing was registered for the current id, which is handled like running out
                    // of views.
                    if (getViewManager(ViewerWebView.this)
                            .getView(accessCurrentViewId(ViewerWebView.this)) == null) {
                        processPageJump(moveMode);
                        return;
                    }

                    // A view that isn't ready ends the search instead of retrying.
                    if (!((ViewerView) getActiveView()).isReady()) {
                        callFinishView(ViewerWebView.this);
                        MenuManager.getInstance().updateMenu();
                        MenuManager.getInstance().resetSearchPalet();
                        return;
                    }

                    // setPendingTarget stores the code as displayMode and sets pendingJump, which
                    // the re-entered method consumes.
                    if (!accessBusy(ViewerWebView.this)) {
                        setPendingTarget(ViewerWebView.this, moveMode);
                    }

                    // Code 3 resumes a backward text search; codes 1 and 2 resume through
                    // openWithFlags.
                    switch (moveMode) {
                    case 3:
                        setOpening(ViewerWebView.this, false);
                        accessSearchText(ViewerWebView.this, getFile(ViewerWebView.this),
                                false);
                        return;

                    case ViewerWebView.STATE_MODE1:
                    case ViewerWebView.STATE_MODE2:
                        isLinkedFile(ViewerWebView.this, getFile(ViewerWebView.this));
                        return;
                    }
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                }
                break;

            case MSG_OPEN_VIEW:
                if ((msg.obj == null) || !(msg.obj instanceof ToastInfo)) {
                    break;
                }

                try {
                    ToastInfo toastInfo = (ToastInfo) msg.obj;

                    // With a nonzero mode counter the counter is reset and the search restarts
                    // forward from the returned position, by text search for codes 1 and 2 or by
                    // openWithFlags for 3.
                    if (getMode(ViewerWebView.this) > 0) {
                        if (toastInfo.getMode() == STATE_MODE1
                                || toastInfo.getMode() == STATE_MODE2) {
                            setViewType(ViewerWebView.this, 0);
                            setOpening(ViewerWebView.this, false);
                            accessSearchText(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        } else if (toastInfo.getMode() == 3) {
                            setViewType(ViewerWebView.this, 0);
                            checkLinkFile(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        }
                    }

                    // The toast and menu update are skipped while busy; busy is cleared once the
                    // finish completes.
                    if (!accessBusy(ViewerWebView.this)) {
                        getCallback(ViewerWebView.this).onShowAlertToast(toastInfo.getCode());
                    }

                    callFinishView(ViewerWebView.this);

                    if (!accessBusy(ViewerWebView.this)) {
                        MenuManager.getInstance().updateMenu();
                    }

                    MenuManager.getInstance().resetSearchPalet();

                    setExitPending(ViewerWebView.this, false);
                    return;
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                }
                break;

            // Code 6 opens the stored path through openWithFlags.
            case MSG_CLOSE_VIEW:
                isLinkedFile(ViewerWebView.this, getFile(ViewerWebView.this));
                break;

            // Code 7 runs jumpToPathWithFlag on the stored path; code 8 below runs a backward
            // searchText.
            case 7:
                accessJumpToPath(ViewerWebView.this, getFile(ViewerWebView.this));
                break;

            case 8:
                accessSearch(ViewerWebView.this, getFile(ViewerWebView.this));
                break;

            // Posted by sendPageChangeMessage: ends the delayed effect, resets the palette or,
            // when no menu is loaded, the viewer state, then copies the current bookmark's
            // location and view into altSearchPosition unless busy. The mode counter returns to 0.
            case ACTION_RELOAD:
                accessEffectController(ViewerWebView.this).postFinish();

                if (MenuManager.getInstance().isLoaded()) {
                    MenuManager.getInstance().resetSearchPalet();
                }
                else {
                    try {
                        ViewerWebView.this.resetState();
                    } catch (ViewerException e) {
                        getCallback(ViewerWebView.this).onViewerException(
                                new ViewerException(76502, e));
                    }
                }

                if (!accessBusy(ViewerWebView.this)) {
                    accessAltSearchPosition(ViewerWebView.this).setLocation(
                            accessCurrentBookmark(ViewerWebView.this)
                                    .getLocation());
                    accessAltSearchPosition(ViewerWebView.this).setEndOffset(
                            accessCurrentBookmark(ViewerWebView.this)
                                    .getEndOffset());
                }

                setViewType(ViewerWebView.this, 0);
                break;

            case ACTION_REFRESH:
                accessSearchText(ViewerWebView.this, getFile(ViewerWebView.this), true);
                break;

            // Posted after a return to the search start: same as code 5 but driven by displayMode
            // and without a toast.
            case 11:
                try {
                    if (getMode(ViewerWebView.this) > 0) {
                        if (accessDisplayMode(ViewerWebView.this) == STATE_MODE1
                                || accessDisplayMode(ViewerWebView.this) == STATE_MODE2) {
                            setViewType(ViewerWebView.this, 0);
                            setOpening(ViewerWebView.this, false);
                            accessSearchText(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        } else if (accessDisplayMode(ViewerWebView.this) == 3) {
                            setViewType(ViewerWebView.this, 0);
                            checkLinkFile(ViewerWebView.this,
                                    getFile(ViewerWebView.this), true);
                        }
                    }

                    callFinishView(ViewerWebView.this);
                    MenuManager.getInstance().resetSearchPalet();

                    setExitPending(ViewerWebView.this, false);
                    return;
                } catch (Exception e) {
                    getCallback(ViewerWebView.this).onViewerException(
                            new ViewerException(76506, e));
                    break;
                }

            default:
                break;
            }
        }
    }

    /**
     * Jump listener carrying a pending move. onEffectEnd packs rate, moveType, isAnotherViewJump
     * and bookmark into a map; a cross-view jump switches views with mode 4 so parameterSink
     * applies the map when the new view finishes moving, while a same-view jump applies it through
     * handleMoveRequest at once.
     */
    private class PageJump extends JumpEffectListener {
        private Daotbl_viewid targetView;
        private boolean isAnotherViewJump;
        private int moveType = 0;
        private int rate;
        private BookmarkData bookmark = null;

        private PageJump(Daotbl_viewid move, boolean isAnotherView,
                int moveType) {
            super();
            setJumpInfo(move, isAnotherView, moveType);
        }

        private void setJumpInfo(Daotbl_viewid move, boolean isAnotherView,
                int moveType) {
            // Every PageJump forces effect 4, overriding JumpEffectListener's default of 3.
            setEffect(this, 4);
            targetView = move;
            isAnotherViewJump = isAnotherView;
            this.moveType = moveType;
        }

        /**
         * Stores the jump value: a page, a content-list index for move type 400, or 0.
         */
        private void setState(int v) {
            rate = v;
        }

        @Override
        public void onEffectEnd(int effectId) {
            // Does nothing once the session is closed.
            if (accessCmcManager(ViewerWebView.this) == null) {
                return;
            }

            try {
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("rate", new Integer(rate));
                map.put("moveType", new Integer(moveType));
                map.put("isAnotherViewJump", new Boolean(isAnotherViewJump));

                map.put("bookmark", bookmark);

                if (isAnotherViewJump) {
                    MenuManager.getInstance().hideMenuPanel();

                    BookmarkData bookMark;
                    // Cross-view target position by move type: 300 the view top, 400 the entry
                    // chosen by selectPage, 500 the stored bookmark, and others the page given by
                    // rate.
                    switch (moveType) {
                    case MOVE_TYPE_RATE_TOP:
                        bookMark = buildBookMarkInfo(ViewerWebView.this,
                                targetView.getCOLV_view_id().intValue(), rate, true);
                        break;
                    case MOVE_TYPE_PAGE:
                        bookMark = selectPage(rate);
                        break;
                    case MOVE_TYPE_BOOKMARK:
                        bookMark = bookmark;
                        break;
                    default:
                        bookMark = buildBookMarkInfo(ViewerWebView.this,
                                targetView.getCOLV_view_id().intValue(), rate, false);
                        break;
                    }

                    accessParameterSink(ViewerWebView.this).putParameters(map);
                    accessApplyViewChange(ViewerWebView.this,
                            targetView.getCOLV_view_id(),
                            bookMark, 4, map);
                }
                else {
                    // Clears any cross-view map left in parameterSink before applying this one in
                    // place.
                    accessParameterSink(ViewerWebView.this).putParameters(null);
                    accessUpdateSettingsMap(ViewerWebView.this, map);
                }

                // moveType goes back to 0 after each run, including a failed one.
                moveType = 0;
            } catch (Exception e) {
                moveType = 0;
                ViewerException.handleWithListener(e, accessErrorListener(ViewerWebView.this));
            }
        }

        static void applyJump(PageJump controller, Daotbl_viewid move,
                boolean isAnotherView, int moveType) {
            controller.setJumpInfo(move, isAnotherView, moveType);
        }

        static void setJumpPage(PageJump controller, int v) {
            controller.setState(v);
        }

        public void setBookmark(BookmarkData data) {
            bookmark = data;
        }
    }

    /**
     * Base listener for beginNavigate. When the effect ends it runs the stored NavigateListener
     * once and clears it; if that left current and previous view ids equal (an in-place move), it
     * restarts the view and moves it to currentBookmark. The effect background is removed at once
     * only for a ready in-place move.
     */
    private class JumpEffectListener implements EffectListener {
        private int effectType = 3;

        private void applyEffect(int selection) {
            effectType = selection;
        }

        static void setEffect(JumpEffectListener listener, int selection) {
            listener.applyEffect(selection);
        }

        @Override
        public void onEffectStart() {
        }

        @Override
        public void onEffectEnd(int effect) {
            if (accessCmcManager(ViewerWebView.this) == null) {
                return;
            }

            // navigateListener must have been set by beginNavigate; it is cleared right after
            // running.
            getWebListener(ViewerWebView.this).onNavigate();

            setPageTransition(ViewerWebView.this, null);

            if (accessCurrentViewId(ViewerWebView.this) == accessPreviousViewId(ViewerWebView.this)) {
                ViewerWebView.this.onViewRestart();

                try {
                    View view = getActiveView();
                    ((ViewerView) view).moveToBookmark(accessCurrentBookmark(ViewerWebView.this));
                } catch (Exception e) {
                    ViewerException.handleWithListener(e, accessErrorListener(ViewerWebView.this));
                }
            }

            if (accessCurrentViewId(ViewerWebView.this) == accessPreviousViewId(ViewerWebView.this)
                    && ViewerWebView.this.isReady()) {
                getCallback(ViewerWebView.this).removePageLinkJumpEffectBgImmediately();
            }
            else {
                getCallback(ViewerWebView.this).removePageLinkJumpEffectBg();
            }

            EffectSupport.endEffect();
        }
    }

    /**
     * Pairs a move code with the toast code that the open-view message shows.
     */
    private static class ToastInfo {
        private int mode;
        private int code;

        public ToastInfo(int mode, int code) {
            this.mode = mode;
            this.code = code;
        }

        public int getMode() {
            return mode;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The scrap methods from here forward to the active view when it implements ScrapControl; with
     * any other or no view, queries answer false (isScrapFinished answers true) and commands do
     * nothing.
     */
    @Override
    public boolean hasBookmark(BookmarkData bookmark) {
        View view = getActiveView();
        return view instanceof ScrapControl && ((ScrapControl) view).hasBookmark(bookmark);
    }

    @Override
    public boolean isScrapPage(int page) {
        View view = getActiveView();
        return view instanceof ScrapControl && ((ScrapControl) view).isScrapPage(page);
    }

    @Override
    public void setScrapActive(boolean active) throws ViewerException {
        View view = getActiveView();
        if (view instanceof ScrapControl) {
            ((ScrapControl) view).setScrapActive(active);
        }
    }

    @Override
    public void setScrapEnabled(boolean enabled) {
        View view = getActiveView();
        if (view instanceof ScrapControl) {
            ((ScrapControl) view).setScrapEnabled(enabled);
        }
    }

    @Override
    public void startScrap() {
        View view = getActiveView();
        if (view instanceof ScrapControl) {
            ((ScrapControl) view).startScrap();
        }
    }

    @Override
    public boolean isScrapFinished() {
        View view = getActiveView();
        return !(view instanceof ScrapControl) || ((ScrapControl) view).isScrapFinished();
    }

    @Override
    public void finishScrap() {
        View view = getActiveView();
        if (view instanceof ScrapControl) {
            ((ScrapControl) view).finishScrap();
        }
    }

    @Override
    public void clearScrap() {
        View view = getActiveView();
        if (view instanceof ScrapControl) {
            ((ScrapControl) view).clearScrap();
        }
    }

    @Override
    public void resetScrap() {
        View view = getActiveView();
        if (view instanceof ScrapControl) {
            ((ScrapControl) view).resetScrap();
        }
    }

    @Override
    public void closeScrap() {
        View view = getActiveView();
        if (view instanceof ScrapControl) {
            ((ScrapControl) view).closeScrap();
        }
    }

    @Override
    public boolean isScrapEnabled() {
        View view = getActiveView();
        return view instanceof ScrapControl && ((ScrapControl) view).isScrapEnabled();
    }

    @Override
    public boolean isScrapping() {
        View view = getActiveView();
        return view instanceof ScrapControl && ((ScrapControl) view).isScrapping();
    }

    @Override
    public boolean checkScrap() throws ViewerException {
        View view = getActiveView();
        return view instanceof ScrapControl && ((ScrapControl) view).checkScrap();
    }

    @Override
    public NamedValue close() {
        // Closes the book and releases the viewer; the end position closeBook returns isn't passed
        // on.
        closeBook();
        return null;
    }

    @Override
    public void refresh() {
        refreshView();
    }

    @Override
    public void releaseView() {
        // Closing only while a session is open makes a second call do nothing.
        if (isBookOpen()) {
            closeBook();
        }
    }

    @Override
    public void resetOperation() {
        resetSelection();
    }

    @Override
    public boolean jumpHistory(BookmarkData history) {
        return moveToPoint(history);
    }

    @Override
    public boolean isMenuShown() {
        return MenuManager.getInstance() != null && MenuManager.getInstance().isDolyVisible();
    }

    @Override
    public boolean isBookOpen() {
        return cmcManager != null;
    }

    @Override
    public boolean isSearchPending(int viewId) {
        // Answers pendingJump whatever viewId is given.
        return pendingJump;
    }

    @Override
    public void prepareTouch() {
        requestFocus();
    }

    @Override
    public void onTransitionStart() {
        removeOverlay();
    }

    @Override
    public void clearInsetsListener() {
        onViewClosed();
    }

    @Override
    public void onOrientationChanged(int orientation, int width, int height) {
        // The new size is applied to the active XmdfBookView as both the size and the position
        // rectangle.
        setViewBounds(new Rect(0, 0, width, height), new Rect(0, 0, width, height));
    }

    @Override
    public boolean isLandscapeLocked() {
        // Any rotation state other than 0 counts as locked.
        return ViewerDatabase.getInstance().getRotationState() != 0;
    }

    @Override
    public boolean isSystemAreaVisible() {
        return isMenuShown();
    }

    @Override
    public void setScrapMode(boolean scrapMode) {
        // Entering scrap mode clears the current selection; leaving it changes nothing.
        if (scrapMode) {
            resetSelection();
        }
    }
}
