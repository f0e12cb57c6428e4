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
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;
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

public class ViewerWebView extends WebView implements ScrapControl,CallButtonState,HorizonFitControl {

	private class PageState {
		public int pageNumber;
		public int pageIndex;
		public BookmarkData position = null;
		public Daotbl_viewid viewRecord = null;
		public HashMap<String, Object> extras = null;

		/**
		 * The page number and index are kept; only the references are dropped.
		 */
		public void clear() {
			position = null;
			viewRecord = null;
			// The old map is emptied in place, so any other holder of it also sees it empty.
			HashMap<String, Object> map = extras;
			if (map != null) {
				map.clear();
				extras = null;
			}
		}

		public void set(int pageNumber, BookmarkData position, int pageIndex, Daotbl_viewid viewRecord, HashMap<String, Object> extras) {
			// Clears first, so the extras map of the previous state is emptied before the new one
			// is stored.
			clear();
			this.pageNumber = pageNumber;
			this.position = position;
			this.pageIndex = pageIndex;
			this.viewRecord = viewRecord;
			this.extras = extras;
		}
	}

	public enum ViewerFeature {viewport,rotation,zoom,touch_event,gesture_event,
			turn_page,reload_on_rotate,omf}

	public static final int MODE_NONE						= 0;
	public static final int MODE_SINGLE						= 1;
	public static final int MODE_DOUBLE						= 2;
	public static final int MODE_FIXED						= 4;

	private static final int MOVE_PREV = 1;
	private static final int MOVE_NEXT = 2;
	private static final int MOVE_SCROLL = 3;

	private static final int MSG_OPEN_BOOKMARK = 1;
	private static final int MSG_LOAD_PAGE = 2;
	private static final int MSG_CHECK_VIEW = 3;
	private static final int MSG_UPDATE_VIEW = 4;
	private static final int MSG_OPEN_VIEW = 5;
	private static final int MSG_CLOSE_VIEW = 6;
	private static final int MSG_MOVE_NEXT = 7;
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

	private static final String SETTINGS_FILE = "gpviewer.settings";
	private static final String PERCENT_SIGN = "%";
	public static final String HTML_SETTINGS_FILE = "html2.settings";
	private static final String KEY_ROTATE = "rotate";
	private static final String KEY_ZOOM = "zoom";
	public static final String KEY_VIEWPORT = "viewport";
	private static final String KEY_TOUCH_EVENT = "touch_event";
	private static final String KEY_GESTURE_EVENT = "gesture_event";
	private static final String KEY_TURN_PAGE ="turn_page";
	private static final String RELOAD_ON_ROTATE_OPTION = "reload_on_rotate";
	private static final String KEY_OMF = "omf";

	private static final int[] DEFAULT_MODES = {0, 1, 2};

	private static final int[] DEFAULT_MODE_FLAGS =
		ViewTypes.appendTypeCodes(DEFAULT_MODES);

	private Vector<Integer> pageHistory;
	private int lastViewId;
	private BookmarkData currentBookmark;
	private String bookFilePath;
	private FrameLayout container;
	private ArrayList<DaoBase> viewIdList;
	private ArrayList<DaoBase> contentList;
	private ArrayList<String> bookmarkKeys;
	private ArrayList<DaoBase> contentItems;
	private ViewerUtil.LayoutState layoutState;
	private ArrayList<DaoBase> scrapList;
	private ArrayList<DaoBase> bookmarkList;
	private Context context;
	private int bookmarkStatus;
	private ArrayList<Object> pageStack;
	private ContentListCheck contentListChecker;
	private BigImageCheck bigImageChecker;
	private CmcSession cmcManager;
	private PageTurnController pageEffect;
	private BookmarkData loadingPosition;
	private String className = getClass().getSimpleName();
	/**
	 * Fixed at -1 and never reassigned in this class.
	 */
	private final int initialPage = -1;
	private int currentViewId = -1;
	private int previousViewId = -1;
	private ViewIdCheck viewIdChecker = new ViewIdCheck();
	private PageViewCache viewCache = new PageViewCache();
	private PageState pageState = new PageState();
	private int pageIndex = 0;
	private HashMap<Integer, Integer> densityCache = new HashMap<Integer, Integer>();
	private ViewerActivityControl callback = null;
	private DelayedImageEffect effectController = null;
	private boolean isLoaded = true;
	private String currentUrl = null;
	private BookmarkData currentPosition = null;
	private BookmarkData altSearchPosition = null;
	private NavigateListener navigateListener = null;
	/**
	 * -1 means no jump is pending.
	 */
	private int pendingJump = -1;
	private boolean busy = false;
	private boolean isLinkJump = false;
	private boolean finishOnExit = false;
	private MessageHandler handler = new MessageHandler();
	private BookmarkManagerListener bookMarkListener = null;
	private ImageView frontImage = null;
	private ImageView blankImage = null;
	private Bitmap bitmap = null;
	private int lastPageIndex = -1;
	private boolean showLastPageRequest = false;
	private boolean hasLoadedHead = false;
	private boolean hasLoadedTail = false;
	private int displayMode = 2;
	private int moveState = 1;
	private boolean exitPending = false;
	private boolean pendingFlag = false;
	private Runnable pendingTask = null;
	private ScrollEffectLeft scrollEffect = null;
	private PageRenderer renderer = null;
	private int copyCharLimit = 0;
	private boolean gpViewerSettingsFound = false;
	private boolean autoSwitchView = false;
	private EnumSet<ViewerFeature> features = EnumSet.noneOf(ViewerFeature.class);
	private int deviceRotation = -1;
	private boolean activeViewMissing = false;
	private int backgroundMode = 0;
	private String contentPath = null;
	private String contentFileName = null;
	private int lastOrientation = -1;
	private boolean dataSetReady = true;

	private ViewerLayoutCallbacks contentSettings = new ViewerLayoutCallbacks() {

		@Override
		public void onCloseRequest() {
			MenuManager.getInstance().showMenuPanel();
			callFinishView(ViewerWebView.this);
			resetViewState(ViewerWebView.this);
			setExitPending(ViewerWebView.this, false);
		}

		@Override
		public boolean hasPendingView() {
			return getPendingViewRecord(ViewerWebView.this) != null;
		}

		@Override
		public void setTurning(boolean flag) {
			setTurningState(ViewerWebView.this, flag);
		}

		@Override
		public void removeChildView(View child) {
			getContainer(ViewerWebView.this).removeView(child);
		}

		@Override
		public void moveToView(int viewid, BookmarkData pos, int direction) {
			ViewerWebView.this.gotoViewId(viewid, pos, direction);
		}

		@Override
		public boolean hasNextView() {
			Daotbl_viewid current = getCurrentViewRecord(ViewerWebView.this);
			// Checks only that a link exists, not that the linked record can be found.
			return current != null && current.getCOLV_next_id() != null;
		}

		@Override
		public void movePageBy(int amount) {
			// The amount is added to the current mode; only a forward move refreshes the search
			// bookmark and notifies the menu.
			setViewType(ViewerWebView.this, getMode(ViewerWebView.this) + amount);
			if (amount > 0) {
				refreshSearchBookMark(ViewerWebView.this);
				MenuManager.getInstance().notifyPageMoved();
			}
		}

		@Override
		public boolean hasViewAt(int viewId) {
			return (lookupViewRecordById(ViewerWebView.this, viewId) != null);
		}

		@Override
		public void setPageVisibility(int visibility) {
			if (visibility == View.VISIBLE) {
				View currentView = getViewManager(ViewerWebView.this).getView(getCurrentViewId(ViewerWebView.this));
				// With no current view, -1 is used, which as an ARGB color is opaque white.
				int color = (currentView != null)?((ViewerView) currentView).getBackColor():-1;
				getImageView(ViewerWebView.this).setBackgroundColor(color);
				// The image is colored and brought to the front before it becomes visible, so it
				// covers the page once shown.
				getImageView(ViewerWebView.this).bringToFront();
			}
			getImageView(ViewerWebView.this).setVisibility(visibility);
		}

		@Override
		public void finishPageLoad() {
			// The renderer is finished only in fixed mode.
			if(getPageRateOf(ViewerWebView.this) == MODE_FIXED && getRenderer(ViewerWebView.this)!=null){
				getRenderer(ViewerWebView.this).onFinish();
			}
			getPageTurner(ViewerWebView.this).cleanupViews();
			// No update is scheduled while a page load is queued, so a stale update does not
			// follow the pending load.
			if(!getUiHandler(ViewerWebView.this).hasMessages(MSG_LOAD_PAGE))
				scheduleAction(ViewerWebView.this, ACTION_UPDATE_CODE,false);
			getLayoutState(ViewerWebView.this).onDismiss();
		}

		@Override
		public void showCurrentView() {
			ViewerWebView.this.moveToCurrentView();
		}

		@Override
		public void onSwipeStart() {
			sendMessageToHandler(ViewerWebView.this, 2);
		}

		@Override
		public boolean isMenuMoveEnabled() {
			return MenuManager.getInstance().isPageMoveEnabled();
		}

		@Override
		public boolean moveTo(BookmarkData pos) {
			return ViewerWebView.this.moveTo(pos);
		}

		@Override
		public boolean isContentLoading() {
			return isLoading(ViewerWebView.this);
		}

		@Override
		public boolean hasNoRecord() {
			return lookupViewRecord(ViewerWebView.this, getCurrentViewId(ViewerWebView.this), false) == null;
		}

		@Override
		public void onBitmapReady(Bitmap bitmap) {
			applyPendingState(ViewerWebView.this);
			// A recycled bitmap cannot be copied, so it is skipped; the pending state is applied
			// either way.
			if(bitmap!=null && !bitmap.isRecycled())
				setPageBitmap(ViewerWebView.this, Bitmap.createBitmap(bitmap));
		}

		@Override
		public void addChildView(View child, ViewGroup.LayoutParams params) {
			getContainer(ViewerWebView.this).addView(child, params);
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
			return getPreviousPageRecord(ViewerWebView.this) != null;
		}

		@Override
		public void movePrevious() {
			ViewerWebView.this.moveToPrevViewId();
		}

		@Override
		public boolean isSameViewAt(boolean asNext) {
			Daotbl_viewid current = getCurrentViewRecord(ViewerWebView.this);
			if (current != null) {
				Daotbl_viewid candidate = null;
				Integer id;

				// True only when the neighbor exists and shows the same content as the current
				// record. A missing link, record or content gives false.
				id = asNext ? current.getCOLV_next_id() : current.getCOLV_prev_id();
				if (id != null) {
					candidate = lookupViewRecordById(ViewerWebView.this, id);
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
			setAnimating(ViewerWebView.this, flag);
		}

		@Override
		public boolean hasNoNextRecord() {
			return lookupViewRecord(ViewerWebView.this, getCurrentViewId(ViewerWebView.this), true) == null;
		}

		@Override
		public void onSwipeEnd() {
			sendMessageToHandler(ViewerWebView.this, 3);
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

	private ViewAttachCallback fontSettingsB = new ViewAttachCallback() {

		@Override
		public void onViewAttached(View child) {
			int page = ViewTypes.indexOf(child);
			// A child with no known type is counted under slot 0.
			if (page == -1) {
				page = 0;
			}
			// Views other than XmdfBookView count with weight 0.
			int weight = child instanceof XmdfBookView ? ((XmdfBookView)child).getWeight() : 0;
			getViewPageCounts(ViewerWebView.this).put(page, weight);
			// Each attach resets the page index to 0.
			setPageIndex(ViewerWebView.this, 0);
		}

	};

	private ParameterSink parameterSink = new ParameterSink() {
		HashMap<String, Object> params = null;

		@Override
		public void setParameters(HashMap<String, Object> params) {
			this.params = params;
		}

		@Override
		public void onMoveComplete() {
			// The params are not cleared, so each later completion applies them again until they
			// are replaced.
			HashMap<String, Object> current = params;
			if (current != null) {
				applyParameters(ViewerWebView.this, current);
				if (getLayoutCallbacks(ViewerWebView.this) != null) {
					getLayoutCallbacks(ViewerWebView.this).finishPageLoad();
				}
			}
			View activeView = ViewerWebView.this.getActiveView();
			// The listener is removed after a move completes, so it fires once per move.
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

	private IndexProvider daoListener = new IndexProvider() {
		@Override
		public int getCount() {
			ArrayList views = getViews(ViewerWebView.this);
			// A missing list gives 0 without touching the cached count.
			if (views == null) {
				return 0;
			}

			// count lazily, only the entries whose view type is 0 or 1
			if (getViewCount(ViewerWebView.this) == -1) {
				// -1 means not counted yet; once set, the count is reused until it is reset to -1.
				setViewCount(ViewerWebView.this, 0);

				for (Object basedao : getViews(ViewerWebView.this)) {
					Daotbl_viewid dao = (Daotbl_viewid)basedao;
					if (dao.getCOLV_view() == 1 || dao.getCOLV_view() == 0) {
						setViewCount(ViewerWebView.this, getViewCount(ViewerWebView.this) + 1);
					}
				}
			}

			return getViewCount(ViewerWebView.this);
		}

		@Override
		public boolean hasItems() {
			int count = getCount();
			return count > 0;
		}
	};

	private ToggleCallback bookInfo = new PageSwitcher(this);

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
			try {
				int mode = ViewerDatabase.getInstance().getPageMode();
				// A true flag feeds the previous-page bitmap and false the next one, each with the
				// active view's background color.
				if (isBitmap) {
				    if (getPageTurner(ViewerWebView.this) != null) {
				        getPageTurner(ViewerWebView.this).setPrevBitmap(bitmap, ((ViewerView) ViewerWebView.this.getActiveView()).getBackColor(), mode);
				    }
				} else if (getPageTurner(ViewerWebView.this) != null) {
				    getPageTurner(ViewerWebView.this).setNextBitmap(bitmap, ((ViewerView) ViewerWebView.this.getActiveView()).getBackColor(), mode);
				}
				// The toggle is enabled or disabled before the checks below, whichever way they
				// go.
				if (getToggleCallback(ViewerWebView.this) != null) {
					getToggleCallback(ViewerWebView.this).setEnabledFlag(isBitmap);
				}

				if (!isBitmap) {
					state = STATE_UNSELECTED;
					setFlipping(ViewerWebView.this, false);
					return;
				}

				// Calls isSameViewAt(false), which checks the previous view. Turning stays enabled
				// only when that view shows the same content.
				if (!canTurn(false)) {
					state = STATE_UNSELECTED;
					setFlipping(ViewerWebView.this, false);
					return;
				}

				if (getToggleCallback(ViewerWebView.this) != null) {
					getToggleCallback(ViewerWebView.this).setChecked(false);
					return;
				}
			} catch (Exception e) {
				getCallback(ViewerWebView.this).onViewerException(e);
			}
		}

		@Override
		public void setMode(int mode) {
			this.state = mode;
			// Only the unselected state hides and deselects the toggle.
			if (mode == STATE_UNSELECTED) {
				getToggleCallback(ViewerWebView.this).setSelectedFlag(false);
				getToggleCallback(ViewerWebView.this).setVisibleFlag(false);
			}
		}

		@Override
		public void setEnabled(boolean isEnable) {
			if (getToggleCallback(ViewerWebView.this) != null) {
				getToggleCallback(ViewerWebView.this).setEnabledFlag(isEnable);
				state = STATE_UNSELECTED;
			}
			// The error is reported on every call, but the state is reset only when a toggle
			// callback exists.
			getCallback(ViewerWebView.this).onViewerException(new ViewerException(70006));
		}
	};

	private ViewerException.ExceptionListener errorListener = new ViewerException.ExceptionListener() {
		@Override
		public void onException(Exception e) {
			// With no callback to report to, the error is rethrown as a RuntimeException that
			// keeps the original as its cause and copies its stack trace.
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
	 * Bound to the main looper, so messages are handled on the UI thread whatever thread sends
	 * them.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what) {
					case MSG_OPEN_BOOKMARK:
						try {
							int viewId;
							if (getLoadingPosition(ViewerWebView.this) != null) {
								if (isValidPosition(ViewerWebView.this, getLoadingPosition(ViewerWebView.this))) {
									viewId = getLoadingPosition(ViewerWebView.this).getViewId();
								} else {
									viewId = getFirstViewIdOf(ViewerWebView.this);
									// An invalid position falls back to the first view id and is
									// dropped, so applyRenderSettings gets a null position rather
									// than the invalid one.
									setLoadingPosition(ViewerWebView.this, null);
								}
							} else {
								// With no loading position, view id 0 is used.
								viewId = 0;
							}
							applyRenderSettings(ViewerWebView.this, viewId, getLoadingPosition(ViewerWebView.this), 0);
							// Queued after the settings are applied, so the check runs only once
							// this message has finished.
							getUiHandler(ViewerWebView.this).sendEmptyMessage(MSG_CHECK_VIEW);
						} catch (Exception e) {
							getCallback(ViewerWebView.this).onViewerException(e);
						} catch (OutOfMemoryError e) {
							getCallback(ViewerWebView.this).onViewerException(new ViewerException(76426, e));
						}
						return;
					case MSG_LOAD_PAGE:
						// Only this case leaves the switch; every other message returns, so only
						// MSG_LOAD_PAGE reaches the invokeShowView step below.
						break;
					case MSG_CHECK_VIEW:
						if (getViewManager(ViewerWebView.this).getView(getCurrentViewId(ViewerWebView.this)) == null) {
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
				if (getPageState(ViewerWebView.this) != null) {
					invokeShowView(ViewerWebView.this, getPageState(ViewerWebView.this).pageNumber, getPageState(ViewerWebView.this).position, getPageState(ViewerWebView.this).pageIndex, getPageState(ViewerWebView.this).viewRecord, getPageState(ViewerWebView.this).extras);
				}
				return;
			} catch (Exception e) {
				try {
					// The turning animation is hidden before the error is reported.
					if (getPageTurner(ViewerWebView.this).isShowing()) {
						getPageTurner(ViewerWebView.this).setShowing(false);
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
			// Reached only when reporting the first error threw, and then the second exception is
			// the one reported.
			getCallback(ViewerWebView.this).onViewerException(error);
		}
	};

	public ViewerWebView(Context context) {
		// The WebView is built on the application context, while initialize receives the context
		// as given.
		super(context.getApplicationContext());
		initialize(context);
	}

	static BookmarkData getLoadingPosition(ViewerWebView viewer) {
		return viewer.loadingPosition;
	}

	static PageState getPageState(ViewerWebView viewer) {
		return viewer.pageState;
	}

	private boolean[] computeFlags(ArrayList<DaoBase> list, int[] ids, long stamp, int start, int end, int width, int height, int flags) {
		return new boolean[]{false, false};
	}

	// Returns the entry before the given view id, or the one after it when hasMore is set.
	private Daotbl_viewid findViewById(int n, boolean hasMore) {
	    if (viewIdList == null) {
	        return null;
	    }

	    final int iCount = viewIdList.size();
	    Daotbl_viewid data;
	    boolean wasFound = false;
	    Daotbl_viewid previousItem = null;
	    for (int i = 0; i < iCount; i++) {
	        data = (Daotbl_viewid)viewIdList.get(i);

	        // Set only on the pass after the id matched, so this returns the entry that follows
	        // it.
	        if (wasFound) {
	            return data;
	        }

	        if (data.getCOLV_view_id() == n) {
	            if (!hasMore) {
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
		// When the entry is absent the flag is left unchanged, so a found state persists across
		// calls.
		if (cmcManager.getSetting(SETTINGS_FILE) != null) {
			gpViewerSettingsFound = true;
			// The entry is removed once seen, so later calls no longer find it.
			cmcManager.removeSetting(SETTINGS_FILE);
		}
	}

	static ArrayList getViews(ViewerWebView viewer) {
		return viewer.viewIdList;
	}

	static void setPageIndex(ViewerWebView viewer, int index) {
		viewer.pageIndex = index;
	}

}
