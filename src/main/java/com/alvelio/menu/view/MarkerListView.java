/*
 * Shows the current content's bookmarks and line markers in a scrolling list under a header of
 * title, author, publisher and thumbnail. The ViewerHost set through setPageMoveMenuListener
 * loads, deletes and formats entries. It and the MarkerListListener must be set before onStart,
 * whose delayed message starts the first load. Loads run synchronously in loadAndShowList or on
 * MarkerDataLoadTask, and both paths end in setMarkerListData, which hands markerList to the
 * adapter. A tap reports MODE_DETAIL and leaves the row in selectedView for getJumpMarker, and a
 * long press opens a delete confirmation, all gated by isListBusy, isScrolling and
 * isDialogShowing.
 */
package com.alvelio.menu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelio.app.AsyncProcessTask;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;

import app.viewer.ViewerHost;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.bsfw.cmc.dbaccess.ContentDbAccess;
import jp.co.welrirel.bsfw.cmc.provider.ProviderUtils;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfUtil;
import jp.co.welrirel.exapps.bookshelfapp.InterceptLayout;
import jp.co.welrirel.uiparts.commondialog.CommonAlertDialog;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.EBookListView;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class MarkerListView extends FrameLayout {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SELECT = 1;
    public static final int DEFAULT_FLAGS = 17;
    public static final String EXTRA_MODE = "Mode";
    public static final String EXTRA_ID = "ID";
    public static final String EXTRA_CONTENT_ID = "ContentID";
    public static final String EXTRA_MARKER_ID = "MarkerID";
    public static final String MODE_BACK = "back";
    private static final int STATE_NONE = 0;
    private static final int STATE_ACTIVE = 1;
    public static final int MODE_LIST = 1;
    public static final int MODE_DETAIL = 2;
    public static final int MODE_SEARCH = 3;
    public static final String EMPTY_TEXT = "";
    private static final String LOG_TAG = "MarkerListView";
    private static final int DEFAULT_OFFSET = 0;
    /**
     * Serves two roles: as the applyLayoutState mode that shows the list and hides the footer, and
     * as the height argument that makes the mode-0 branch recompute the list height.
     */
    private static final int LIST_SCROLL_STATE = 3;
    private static final String MODE_MARKER_LIST = "MarkerList";
    private static final int REQUEST_NONE = 0;
    private static final int MAX_BUFFER = 256;
    public boolean isLoading;
    /**
     * Host used to load bookmarks, remove them, format page labels and report scrap errors. It is
     * dereferenced without a null check in loading, deleting and label formatting, so it must be
     * set before any of those run.
     */
    ViewerHost pageMoveMenuListener;
    /**
     * Read once, when the adapter is created: preloadCount = displayHeight / itemHeight, e.g. 1200
     * / 120 gives 10 rows. A value set later only takes effect after the adapter is rebuilt.
     */
    public int displayHeight;
    private InterceptLayout interceptLayout = null;
    private LinearLayout headerLayout = null;
    private LinearLayout infoLayout = null;
    private LinearLayout listContainer = null;
    private LinearLayout listLayout = null;
    private ImageView thumbnailView = null;
    private FrameLayout headerFrame = null;
    private LinearLayout footerLayout = null;
    public BookshelfListView listView = null;
    private LinearLayout titleLayout = null;
    private LinearLayout bottomLayout = null;
    private BookshelfListAdapter listViewAdapter = null;
    /**
     * Filled by getWindowSize from the visible display frame. screenWidth becomes the adapter's
     * columnCount and the base for the multi-window half width, and screenHeight is compared on
     * size changes to decide whether to re-measure.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * True after construction and cleared by onPause. onStart uses it to choose between
     * registering the content observer and clearing the adapter.
     */
    private boolean isCreated;
    private BroadcastReceiver userPresentReceiver;
    /**
     * True until a list has been shown. While it is true, startLoadTask may run the background
     * task and back navigation is blocked; once it is false, loadContent loads synchronously
     * instead. The load task, a failed header bind and a configuration rebuild set it false, and
     * switchToFullMode sets it true again.
     */
    private boolean isListReady = true;
    /**
     * Bit set that the content observer ORs into, and that onResume clears.
     */
    private int pendingLoadState = STATE_NONE;
    private View rootView;
    /**
     * STATE_ACTIVE makes dispatchKeyEvent and dispatchTrackballEvent swallow navigation input;
     * resetJumpState returns it to STATE_NONE and clears the row highlight.
     */
    public int jumpState = STATE_NONE;
    /**
     * When true, onItemSelected ignores selections, DPAD and trackball input are swallowed, and
     * handleConfigurationChanged anchors on the selected row instead of the first visible one.
     */
    private boolean isTouchLocked;
    /**
     * Counts as busy in isListBusy, so it blocks taps, long presses and key navigation. goBack,
     * resetState and switchToDefaultMode set it; onStart clears it, and so does onResume after a
     * reload request.
     */
    private boolean isDataStale;
    /**
     * Set by switchToFullMode and switchToListMode. loadAndShowList consumes it by zeroing
     * savedTopOffset, and onResume uses it to clear isDataStale.
     */
    private boolean isReloadRequested;
    private AlertDialog dbErrorDialog;
    private AlertDialog deleteDialog;
    private AlertDialog sdCardFullDialog;
    private AlertDialog progressDialog;
    private AlertDialog confirmDialog;
    private AlertDialog infoDialog;
    /**
     * Allows one dialog at a time: each show method returns early while it is set.
     * setListItemSelected(false) also keeps the row highlight while it is true, so dismiss paths
     * clear it before un-highlighting.
     */
    private boolean isDialogShowing;
    /**
     * Reset for each new delete dialog. It stops a second tap on Delete from deleting twice, and
     * it tells the dismiss listener that the delete path already cleared the highlight.
     */
    private boolean isDeleteInProgress;
    private Bitmap thumbnailBitmap;
    private Bitmap backgroundBitmap;
    /**
     * Current list data. loadMarkerListData replaces it with the host's result, which may be null.
     * A delete replaces it with a copy that lacks the removed entry, and onStop drops it.
     */
    private ArrayList<BookmarkProperty> markerList;
    private String mode;
    private String contentId;
    /**
     * Set by onStart through beginLoadSession. Until then, configuration changes are ignored,
     * layout updates do not restore a selection, and loadAndShowList does not use the saved
     * anchor.
     */
    private boolean hasSavedState = false;
    /**
     * True only while handleConfigurationChanged rebuilds the views; touchListener consumes every
     * touch during that window.
     */
    private boolean isRebuilding = false;
    /**
     * Anchor captured by handleConfigurationChanged. anchorPosition is the 1-based row from
     * getPositionOf, and loadAndShowList reopens at it when anchorHeight is positive.
     */
    private int anchorTop = STATE_NONE;
    private int anchorPosition = STATE_NONE;
    private int anchorHeight = STATE_NONE;
    /**
     * One-shot request for restoreSelectedItem to re-highlight selectedBookmark after the rebuilt
     * list lays out.
     */
    private boolean restoreSelection = false;
    /**
     * Set as a side effect of getPositionOf and compared against visible rows in
     * restoreSelectedItem.
     */
    private BookmarkProperty selectedBookmark;
    /**
     * Last touch recorded by touchListener; the long-click handler needs it non-null and with at
     * most one pointer.
     */
    private MotionEvent lastTouchEvent;
    private int statusBarHeight = STATE_NONE;
    /**
     * -1 means no row has been tapped, selected or long-pressed yet.
     */
    private int selectedPosition = -1;
    /**
     * Pixel offset passed to setSelectionFromTop in setMarkerListData. A tap, a reload request or
     * a restored anchor sets it to 0, placing the row at the list's top edge.
     */
    private int savedTopOffset = STATE_NONE;
    private MessageDialogFragment dialogFragment;
    private MarkerListListener markerListListener;
    private MarkerDataObserver contentObserver;
    /**
     * At most one load runs: startLoadTask cancels an unfinished task before starting another, and
     * onStop and onSdcardStateChanged cancel it.
     */
    private AsyncProcessTask<Void, Void, Integer> loadTask;
    /**
     * After each list layout, a saved selection is restored, but only once onStart has begun a
     * session.
     */
    BookshelfListView.OnLayoutUpdatedListener layoutUpdatedListener = new BookshelfListView.OnLayoutUpdatedListener() {
        @Override
        public void onLayoutUpdated() {
            if (!hasSavedState) {
                return;
            }
            restoreSelectedItem();
        }
    };
    /**
     * Adapter page labels are delegated to the host's formatText, so the host must be set before
     * rows are bound.
     */
    private BookshelfListAdapter.PageLabelFormatter itemDataProvider = new BookshelfListAdapter.PageLabelFormatter() {
        @Override
        public String formatPageLabel(int pageIndex, String label) {
            return pageMoveMenuListener.formatText(pageIndex, label);
        }
    };
    /**
     * Any message refreshes the scrollbar. onPostExecute posts here so the refresh runs on a later
     * pass of the main loop.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            refreshScrollbar();
        }
    };
    /**
     * Any message forces a reload of the current content; onStart posts one after list_load_delay.
     */
    private Handler delayedHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reloadCurrentContent();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while the adapter is bouncing, loading or refreshing, while data is
            // stale, while scrolling, or when no row view is given.
            if (!isListBusy() && !isScrolling() && view != null) {
                selectedPosition = position;
                // Zeroed so that, if the list is rebuilt, the tapped row sits at the top edge
                // rather than at an older offset.
                savedTopOffset = STATE_NONE;


                final BookshelfListAdapter.BookshelfViewHolder viewHolder = (BookshelfListAdapter.BookshelfViewHolder) view.getTag();


                if (viewHolder != null) {
                    final Object item = viewHolder.item;
                    if (item != null) {
                        if (item instanceof BookmarkProperty) {
                            final BookmarkProperty bookmarkProperty = (BookmarkProperty) item;

                            // The type checks only choose what is logged; every bookmark item
                            // takes the same path from here on.
                            if (bookmarkProperty.getBookmarkType() == BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK) ||
                                    bookmarkProperty.getBookmarkType() == BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE)) {
                                AppLogger.logDebug("bookmark is selected. color:" +
                                        bookmarkProperty.getBookmarkColor() +
                                        ", name:" + getContext().getString(R.string.bookmark_name));
                            } else if (bookmarkProperty.getBookmarkType() ==
                                    BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER)) {
                                AppLogger.logDebug("marker is selected. color:" +
                                        bookmarkProperty.getMarkColor() +
                                        ", text:" + bookmarkProperty.getMarkString());
                            }

                            AppLogger.logDebug("jump to page:" + bookmarkProperty.getPageNumber());
                            // Kept so the host can read the tapped bookmark through getJumpMarker
                            // after it is notified below.
                            selectedView = view;

                            // Marks the data stale, which blocks further input through isListBusy,
                            // detaches the size listener and, in marker-list mode, reports
                            // MODE_DETAIL to the listener.
                            resetState();
                            return;
                        }
                        // A row whose item is not a bookmark sends the selection back to position
                        // 1. Positions here count the first bookmark as 1, as getPositionOf shows
                        // by returning index + 1.
                        getListView().setSelection(1);
                    }
                }
            }
        }
    };
    /**
     * Tracks keyboard and trackball selection. selectedView is only replaced when the row carries
     * an item, so an empty row keeps the previous one.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
            if (isTouchLocked || view == null) {
                return;
            }
            AppLogger.debug(LOG_TAG, "onItemSelected");
            selectedPosition = position;
            final BookshelfListAdapter.BookshelfViewHolder viewHolder = (BookshelfListAdapter.BookshelfViewHolder) view.getTag();

            if (viewHolder != null && viewHolder.item != null) {
                selectedView = view;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            final BookshelfListAdapter adapter = getListViewAdapter();
            // Bounce handling only applies when the adapter has no header view. Idle (0) after a
            // fling triggers bounceIfNeeded, because bounceState holds the last non-idle state and
            // 2 is SCROLL_STATE_FLING.
            boolean hasHeaderView = adapter.hasHeaderView;
            if (!hasHeaderView) {
                final BookshelfListView listview = getListView();
                if (scrollState == 0) {
                    if (listview.bounceState == 2) {
                        listview.bounceIfNeeded();
                    }
                } else {
                    listview.bounceState = scrollState;
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        adapter.notifyDataSetChanged();
                        int firstVisiblePosition = listview.getFirstVisiblePosition();
                        // When a touch scroll starts with position 0 or 1 at the top, the list is
                        // snapped to position 1, so position 0 stays out of view.
                        if (firstVisiblePosition <= 1) {
                            listview.setSelection(1);
                        }
                    }
                }
            }

            // Touch scrolling and flinging both set adapter.hidden, which is what isScrolling
            // reports. They also disable buttons until scrollStopListener reverses both. With
            // hidden set, refreshScrollbar skips its range check.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    AppLogger.debug(LOG_TAG, "SCROLL_STATE_TOUCH_SCROLL");
                    adapter.hidden = true;
                    refreshScrollbar();
                    setAllButtonEnabled(false);
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                    AppLogger.debug(LOG_TAG, "SCROLL_STATE_FLING");
                    adapter.hidden = true;
                    refreshScrollbar();
                    setAllButtonEnabled(false);
                    break;
                }
            }
        }
    };
    /**
     * Opens the delete confirmation for a bookmark row. Returning true consumes the press, so no
     * click follows. It returns false only for a row whose item is not a bookmark; a press while
     * scrolling or busy is still consumed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AppLogger.logDebug("[MarkerListView]item long clicked");
            // Multi-touch long presses and presses before any touch was recorded fall through to
            // the final return true.
            if (!isScrolling() && !isListBusy() && lastTouchEvent != null) {
                if (lastTouchEvent.getPointerCount() <= 1 && view != null) {
                    final BookshelfListView listview = getListView();
                    listview.touchInProgress = true;
                    listview.needsRefresh = true;
                    int lastVisiblePosition = listview.getLastVisiblePosition();
                    // Positive when the row reaches below the list's bottom padding. For example,
                    // a list 800 high with padding 20 and a row ending at 790 gives 790 - 800 + 20
                    // = 10.
                    int itemBottom =
                            view.getBottom() - listview.getHeight() +
                                    listview.getPaddingBottom();
                    // A row cut off at the top is scrolled flush to the top. A clipped last
                    // visible row is moved so that its bottom meets the padding: with a row 100
                    // high, it gets top 800 - 100 - 20 = 680.
                    if (view.getTop() < 0) {
                        listview.setSelectionFromTop(position, 0);
                    } else if (itemBottom > 0 && position == lastVisiblePosition) {
                        listview.setSelectionFromTop(position,
                                listview.getHeight() - view.getHeight() - listview.getPaddingBottom());
                    }

                    selectedPosition = position;
                    BookshelfListAdapter.BookshelfViewHolder viewHolder = (BookshelfListAdapter.BookshelfViewHolder) view.getTag();
                    if (viewHolder != null) {
                        final Object item = viewHolder.item;
                        if (item != null) {
                            // Cleared first, so a row whose item is not a bookmark leaves no
                            // earlier row marked.
                            selectedView = null;

                            if (item instanceof BookmarkProperty) {
                                selectedView = view;
                                final BookmarkProperty bookmark = (BookmarkProperty) item;

                                final int type = bookmark.getBookmarkType();
                                BookmarkProperty.BookmarkType bookmarkType = BookmarkProperty.getBookmarkType(type);

                                if (bookmarkType == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARK ||
                                        bookmarkType == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE) {
                                    AppLogger.logDebug("[bookmark]color:" +
                                            bookmark.getBookmarkColor() +
                                            ", page:" + bookmark.getPageNumber() +
                                            ", name:" + getContext().getString(R.string.bookmark_name));
                                } else if (bookmarkType == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER) {
                                    AppLogger.logDebug("[marker]color:" +
                                            bookmark.getMarkColor() +
                                            ", page:" + bookmark.getPageNumber() +
                                            ", text:" + bookmark.getMarkString());
                                }

                                // The dialog receives the adapter position and the bookmark, and
                                // deletes through the host only if the user confirms.
                                showDeleteDialog(contentId, selectedPosition, bookmark);
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    };
    /**
     * Undoes what the scroll listener did on touch scroll or fling: clears adapter.hidden and
     * re-enables buttons.
     */
    private EBookListView.OnScrollStopListener scrollStopListener = new EBookListView.OnScrollStopListener() {
        @Override
        public void onScrollStop() {
            AppLogger.verbose(LOG_TAG, "SCROLL_STATE_IDLE");
            getListViewAdapter().hidden = false;
            setAllButtonEnabled(true);
        }
    };
    /**
     * Touches are swallowed during a rebuild. Otherwise each touch is recorded for the long-click
     * check, and it is consumed whenever isListBusy is true, so the list does not scroll or click
     * mid-load or mid-bounce.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isRebuilding) {
                return true;
            }

            lastTouchEvent = event;
            getListView().setLongClickable(true);
            return isListBusy();
        }
    };
    /**
     * Row view currently marked. Code that changes its highlight casts it to FrameLayout and
     * changes the background of child 0.
     */
    private View selectedView;

    /**
     * Only this constructor registers the USER_PRESENT receiver, which refreshes the scrollbar
     * when the device is unlocked. onDestroy unregisters it, and its null check covers views built
     * through the XML constructor.
     */
    public MarkerListView(Context context) {
        super(context);
        initViews();
        isCreated = true;
        android.content.IntentFilter filter = new android.content.IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        userPresentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshScrollbar();
            }
        };
        context.registerReceiver(userPresentReceiver, filter);
    }

    public MarkerListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
        isCreated = true;
    }

    /**
     * Consumes every touch that reaches this frame, so none falls through to views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Must run after initViews has found the containers. This is the first call of getTitleLayout
     * and getListView, and it passes the inflater that later argument-less calls depend on.
     */
    private void addContentViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Measured first so that screenWidth is available to updateLayoutWidth and to the adapter
        // when they run.
        getWindowSize();

        registerTouchIds();
        listContainer.addView(getTitleLayout(inflater), layoutParams);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        listLayout.addView(getListView(inflater), linearLayoutParams);
    }

    /**
     * Runs only after a list has been shown and while idle. Marking data stale blocks input while
     * switchToFullMode clears caches and reports state 3.
     */
    private void goBack(Bundle param) {
        if (!isListReady && !isListBusy() && !isScrolling()) {
            isDataStale = true;
            // back-navigation parameters; built here but not passed on
            String[][] backParams = new String[1][2];
            backParams[0][0] = "Mode";
            backParams[0][1] = "back";

            switchToFullMode();
        }
    }

    /**
     * Checks the scrap status of the open contents file. On any status other than NO_ERROR, the
     * host is asked to show an error chosen by bookmark type, and the delete is refused.
     */
    private boolean isDeleteAllowed(BookmarkProperty bookmarkProperty) {
        EBookUtil.ScrapStatus scrapStatus = EBookUtil.checkScrapStatus(ContentsManager.getInstance().getContentsFilepath(),
                ContentsManager.getInstance().getContentsId());
        if (scrapStatus != EBookUtil.ScrapStatus.NO_ERROR) {
            if (pageMoveMenuListener != null) {
                final BookmarkProperty.BookmarkType bookmarkType = BookmarkProperty.getBookmarkType
                        (bookmarkProperty.getBookmarkType());
                int stringId = 0;
                switch (bookmarkType) {
                    // Plain bookmarks fall through to the multi-page case and share its message
                    // id; any other type keeps 0.
                    case BOOKMARK_TYPE_BOOKMARK: {
                    /* ブックマークの場合 */
                    }
                    case BOOKMARK_TYPE_BOOKMARKMULTIPLE: {
                    /* 複数ページブックマークの場合 */
                        stringId = 77044;
                        break;
                    }
                    case BOOKMARK_TYPE_LINEMARKER: {
                    /* マーカーの場合 */
                        stringId = 77046;
                        break;
                    }
                }

                pageMoveMenuListener.onPostShowDialogCheckScrapBeforeErr(scrapStatus, stringId);
            }
            return false;
        }
        return true;
    }

    /**
     * Blanks the three labels and hides the thumbnail; used when no content info is available.
     */
    private void clearInfoLabels() {
        LinearLayout layout = getTitleLayout();
        setLabelText(layout, R.id.content_title, "");
        setLabelText(layout, R.id.content_author, "");
        setLabelText(layout, R.id.content_publisher, "");
        ImageView view = (ImageView) layout.findViewById(R.id.content_thumbnail);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses each dialog that is showing and drops its reference, so the lazy getters build
     * fresh ones next time. A dialog that exists but is not showing keeps its reference and is
     * reused.
     */
    private void dismissAllDialogs() {
        dismissFragment();

        if (dbErrorDialog != null && dbErrorDialog.isShowing()) {
            dbErrorDialog.dismiss();
            dbErrorDialog = null;
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        if (sdCardFullDialog != null && sdCardFullDialog.isShowing()) {
            sdCardFullDialog.dismiss();
            sdCardFullDialog = null;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            infoDialog = null;
        }
        isDialogShowing = false;
    }

    /**
     * Deletes through the host and updates the list only on success. A full database shows the
     * storage-full dialog and returns without the database error dialog. Any other exception
     * leaves isDeleted false, which leads to the database error dialog.
     */
    private void deleteBookmark(final String contentId, final int itemPosition,
                                final BookmarkProperty bookmark) {
        boolean isDeleted = false;

        try {
            // In scrap-book mode a refused delete returns without a dialog here, because
            // isDeleteAllowed already reported through the host.
            if (EBookUtil.isScrapBook() && !isDeleteAllowed(bookmark)) {
                return;
            }

            int bookmarkType = -1;
            if (null != bookmark) {
                bookmarkType = bookmark.getBookmarkType();
            }

            // Must run before the type check below, which only acts when the host reports success.
            isDeleted = pageMoveMenuListener.removeBookmark(getContext(), contentId, bookmark);

            AppLogger.logDebug("[MarkerListView]deleted. isSuccess:" + isDeleted);

            // A successfully removed line marker switches the host into scrap mode.
            if (isDeleted && bookmarkType ==
                    BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER)) {
                pageMoveMenuListener.setScrapMode(true);
            }
        } catch (final SQLiteFullException e) {
            showSdCardFullDialog();
            AppLogger.errorWithThrowable(LOG_TAG, e);
            return;
        } catch (Exception e) {
            AppLogger.errorWithThrowable(LOG_TAG, e);
        }

        if (!isDeleted) {
            showDbErrorDialog();
        } else {
            removeBookmarkFromList(itemPosition, bookmark);
        }
    }

    /**
     * Detaches the list from its adapter, empties every container and removes the root view.
     * Because listView and listViewAdapter become null, the lazy getters rebuild them on their
     * next call.
     */
    private void releaseViews() {
        if (listView != null) {
            listView.cancelPendingMessages();
            listView.setAdapter(null);
            listView = null;
        }
        if (listViewAdapter != null) {
            listViewAdapter.clear();
            listViewAdapter = null;
        }
        if (titleLayout != null) {
            titleLayout.removeAllViews();
            titleLayout = null;
        }
        if (bottomLayout != null) {
            bottomLayout.removeAllViews();
            bottomLayout = null;
        }
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            headerLayout = null;
        }
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            footerLayout = null;
        }
        if (listContainer != null) {
            listContainer.removeAllViews();
            listContainer = null;
        }
        if (infoLayout != null) {
            infoLayout.removeAllViews();
            infoLayout = null;
        }
        if (listLayout != null) {
            listLayout.removeAllViews();
            listLayout = null;
        }
        if (headerFrame != null) {
            headerFrame.removeAllViews();
            headerFrame = null;
        }
        if (thumbnailView != null) {
            thumbnailView = null;
        }
        if (interceptLayout != null) {
            interceptLayout.removeAllViews();
            interceptLayout = null;
        }
        removeView(rootView);
    }

    /**
     * Finds the deleted entry among the adapter's items, then starts the bounce animation toward
     * the removed position and pushes markerList to the adapter. If nothing matches, markerList is
     * pushed unchanged.
     */
    private void removeBookmarkFromList(final int itemPosition, BookmarkProperty bookmark) {
        int bookmarkType = -1,
                flowIndex = -1,
                startOffset = -1,
                endOffset = -1;

        final BookshelfListAdapter adapter =
                getListViewAdapter();
        final ArrayList items = adapter.items;

        if (null != bookmark) {
            bookmarkType = bookmark.getBookmarkType();
            flowIndex = bookmark.getFlowIndex();
            startOffset = bookmark.getStartOffset();
            endOffset = bookmark.getEndOffset();
        }

        if (items == null) {
            return;
        }

        boolean isFound = false;
        final Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            BookmarkProperty listBookmark = (BookmarkProperty) iterator.next();

            // Only items whose type equals the deleted bookmark's type are compared.
            if (bookmarkType == listBookmark.getBookmarkType()) {
                // line markers match by position, other types by compare()
                if (BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER !=
                        BookmarkProperty.getBookmarkType(bookmarkType)) {
                    isFound = bookmark.compare(listBookmark);
                } else {
                    isFound = ((flowIndex == listBookmark.getFlowIndex()) &&
                            (startOffset == listBookmark.getStartOffset()) &&
                            (endOffset == listBookmark.getEndOffset()));
                }
            }

            if (isFound) {
                // The removal goes into a copy. The adapter's own list object is left as it is
                // until updateList swaps in markerList.
                final ArrayList listCopy =
                        new ArrayList(items);
                listCopy.remove(listBookmark);
                markerList = listCopy;
                break;
            }
        }

        // The bounce duration and target are set before the new list arrives, so the refresh
        // animates toward the removed row.
        updateAdapterPosition(itemPosition);
        adapter.updateList(markerList);
        adapter.refresh();
    }

    /**
     * Builds a new confirmation each time, titled by type: line markers get the marker strings,
     * other types get the bookmark strings, and a null bookmark keeps the generic text. It is
     * stored in deleteDialog so dismissAllDialogs can close it.
     */
    private AlertDialog createDeleteConfirmDialog(final String id, final int position,
                                                  final BookmarkProperty bookmark) {
        // Reset for each dialog so that its first Delete tap is accepted.
        isDeleteInProgress = false;

        String message = getContext().getString(R.string.delete_title);
        String content = getContext().getString(R.string.delete_message);

        if (null != bookmark) {
            if (BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER) !=
                    bookmark.getBookmarkType()) {
                message = getContext().getString(R.string.delete_bookmark_title);
                content = getContext().getString(R.string.delete_bookmark_message);
            } else {
                message = getContext().getString(R.string.delete_marker_title);
                content = getContext().getString(R.string.delete_marker_message);
            }
        }

        final AlertDialog dialog = new CommonAlertDialog.CommonAlertDialogBuilder(getContext())
                .setTitle(message)
                .setMessage(content)
                .setPositiveButton(getContext().getString(R.string.button_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isDeleteInProgress) {
                            return;
                        }

                        // isDialogShowing is cleared before setListItemSelected(false), because
                        // that call keeps the highlight while a dialog counts as showing.
                        isDeleteInProgress = true;
                        isDialogShowing = false;
                        setListItemSelected(false);
                        deleteBookmark(id, position, bookmark);
                    }
                })
                .setNegativeButton(getContext().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.logDebug("[MarkerListView]delete canceled");
                    }
                })
                .setCancelable(false)
                .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a delete, the positive button already cleared the highlight. Only a cancel
                // or another dismissal takes this path.
                if (!isDeleteInProgress) {
                    isDialogShowing = false;
                    setListItemSelected(false);

                }
            }
        });


        deleteDialog = dialog;
        return deleteDialog;
    }

    /**
     * Created once, and the first call must pass an inflater. Without one, reading inflaters[0]
     * throws, the catch below logs it, and null is returned.
     */
    private BookshelfListView getListView(LayoutInflater... inflaters) {
        if (listView == null) {
            try {
                LayoutInflater inflater = inflaters[0];
                BookshelfListView bookshelfListView = (BookshelfListView) inflater.inflate(
                        R.layout.marker_list, null);
                // Selector, divider, background and cache hint are all set to color 0. Row
                // selection is shown by swapping the background of the row's first child instead.
                bookshelfListView.setCacheColorHint(0);
                bookshelfListView.setHapticFeedbackEnabled(false);
                bookshelfListView.setSelector(new ColorDrawable(0));
                bookshelfListView.setDivider(new ColorDrawable(0));
                bookshelfListView.setDividerHeight(0);
                bookshelfListView.setBackgroundColor(0);
                bookshelfListView.setOnItemClickListener(itemClickListener);
                bookshelfListView.setOnItemSelectedListener(itemSelectedListener);
                bookshelfListView.setOnScrollListener(scrollListener);
                bookshelfListView.setOnTouchListener(touchListener);
                bookshelfListView.setOnItemLongClickListener(itemLongClickListener);
                bookshelfListView.setOnScrollStopListener(scrollStopListener);
                bookshelfListView.setOnLayoutUpdatedListener(layoutUpdatedListener);
                bookshelfListView.durationFactor = getResources().getInteger(
                        R.integer.list_duration_factor);
                bookshelfListView.setFadingEdgeLength(0);
                listView = bookshelfListView;
            } catch (InflateException e) {
                AppLogger.errorWithThrowable(LOG_TAG, e);
            } catch (Exception e) {
                AppLogger.errorWithThrowable(LOG_TAG, e);
            }
        }

        return listView;
    }

    /**
     * The first call must pass an inflater; later calls return the cached layout. Unlike
     * getListView, only InflateException is caught here.
     */
    private LinearLayout getTitleLayout(LayoutInflater... inflaters) {
        if (titleLayout == null) {
            try {
                LayoutInflater inflater = inflaters[0];
                LinearLayout layout = (LinearLayout) inflater.inflate(
                        R.layout.marker_list_title, null);
                titleLayout = layout;
                layout.setFocusable(false);
            } catch (InflateException e) {
                AppLogger.errorWithThrowable(LOG_TAG, e);
            }
        }

        return titleLayout;
    }

    /**
     * Returns the row's bookmark position counting from 1, i.e. its adapter index + 1: a bookmark
     * at index 2 gives 3. Without a view holder or a match it returns 1. As a side effect, it
     * stores the row's bookmark in selectedBookmark.
     */
    private int getPositionOf(View item) {
        final BookshelfListAdapter.BookshelfViewHolder viewHolder =
                (BookshelfListAdapter.BookshelfViewHolder) item.getTag();

        if (viewHolder != null) {
            final BookmarkProperty bookmark = (BookmarkProperty) viewHolder.item;
            final BookshelfListAdapter adapter = getListViewAdapter();
            selectedBookmark = bookmark;
            ArrayList<BookmarkProperty> bookmarks = adapter.items;

            if (bookmarks != null) {
                int size = bookmarks.size();
                for (int position = 0; position < size; position++) {
                    if (selectedBookmark.compare(bookmarks.get(position))) {
                        return position + 1;
                    }
                }
            }
        }

        return 1;
    }

    /**
     * Forced reload of the stored content id, run by the delayed handler after onStart.
     */
    private void reloadCurrentContent() {
        loadContent(contentId, true);
    }

    /**
     * Rebuilds the whole view tree. releaseViews goes first so that the lazy getters create new
     * views and the size listener is attached to the new intercept layout.
     */
    private void initViews() {
        releaseViews();
        final LayoutInflater inf = LayoutInflater.from(getContext());
        rootView =
                inf.inflate(R.layout.marker_list_view, null);

        addView(rootView);

        interceptLayout = ((InterceptLayout) rootView.findViewById(R.id.intercept_layout));
        headerLayout =
                ((LinearLayout) rootView.findViewById(R.id.header_layout));
        footerLayout =
                ((LinearLayout) rootView.findViewById(R.id.footer_layout));
        listContainer =
                ((LinearLayout) rootView.findViewById(R.id.list_container));
        infoLayout =
                ((LinearLayout) rootView.findViewById(R.id.info_layout));
        listLayout =
                ((LinearLayout) rootView.findViewById(R.id.list_layout));
        headerFrame =
                ((FrameLayout) rootView.findViewById(R.id.header_frame));
        thumbnailView =
                ((ImageView) rootView.findViewById(R.id.thumbnail_view));

        addContentViews();
        updateLayoutWidth();

        infoLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);


        interceptLayout
                .setOnViewSizeChangedListener(new InterceptLayout.OnViewSizeChangedListener() {
                @Override
                public void onViewSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                    AppLogger.debug(LOG_TAG, "onViewSizeChanged(): w=" + width + ", h=" + height
                            + ", oldw=" + oldWidth + ", oldh=" + oldHeight);
                    Rect rect = new Rect();
                    getWindowVisibleDisplayFrame(rect);
                    int h = rect.height();
                    AppLogger.debug(LOG_TAG, "screenHeight: old=" + screenHeight + ", new=" + h);
                    updateLayoutWidth();

                    // Re-measures and reapplies the list layout only when the visible height
                    // changed, e.g. from 1800 to 1200. Width-only changes just rerun
                    // updateLayoutWidth.
                    if (screenHeight != h) {
                        getWindowSize();
                        applyLayoutState(LIST_SCROLL_STATE, STATE_NONE);
                    }
                }
            });
    }

    /**
     * A fixed orientation of 0 follows the current configuration, 2 and 3 count as landscape, and
     * any other value as portrait.
     */
    private boolean isLandscape() {
        BookViewSettings settings = new BookViewSettings(getContext());
        int orientation = settings.getFixedOrientation();
        switch (orientation) {
            case 0:
                // follow the current configuration
                return Configuration.ORIENTATION_LANDSCAPE ==
                        getContext().getResources().getConfiguration().orientation;
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing once a list has been shown. Otherwise it cancels an unfinished task and starts
     * a new one on ViewerUtils.EXECUTOR through the overridden execute.
     */
    private void startLoadTask(String... param) {
        if (!isListReady) {
            return;
        }
        if (null != loadTask && loadTask.getStatus() != AsyncProcessTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new MarkerDataLoadTask()
                .execute();
    }

    /**
     * Built once and cached until dismissAllDialogs drops it. It cannot be cancelled, so only its
     * button closes it, and closing it clears the dialog flag and the row highlight.
     */
    private AlertDialog getDBOperationErrorDialog() {
        if (dbErrorDialog == null) {
            CommonAlertDialog.CommonAlertDialogBuilder dialogBuilder =
                    new CommonAlertDialog.CommonAlertDialogBuilder(getContext());
            AlertDialog dialog = dialogBuilder
                    .setTitle(getContext().getString(R.string.db_error_title))
                    .setMessage(getContext().getString(R.string.db_error_message))
                    .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getContext().getString(R.string.db_error_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShowing = false;
                    setListItemSelected(false);
                }
            });
            dbErrorDialog = dialog;
        }
        return dbErrorDialog;
    }

    /**
     * Sets mode to MODE_MARKER_LIST in every case. That mode gates the background load, tap
     * navigation and the dialog volume stream.
     */
    private void getParamTarget() {
        mode = MODE_MARKER_LIST;
        AppLogger.verbose(LOG_TAG, "param:ID:", contentId, ",Mode:", mode);
    }

    /**
     * Cached and dismissed like the database error dialog; shown when a write fails because the
     * database is full.
     */
    private AlertDialog getSDCardFullDialog() {
        if (sdCardFullDialog == null) {
            CommonAlertDialog.CommonAlertDialogBuilder dialogBuilder =
                    new CommonAlertDialog.CommonAlertDialogBuilder(getContext());
            AlertDialog dialog = dialogBuilder
                    .setTitle(getContext().getString(R.string.sdcard_full_title))
                    .setMessage(getContext().getString(R.string.sdcard_full_message))
                    .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getContext().getString(R.string.sdcard_full_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShowing = false;
                    setListItemSelected(false);

                }
            });
            sdCardFullDialog = dialog;
        }
        return sdCardFullDialog;
    }

    /**
     * The visible frame's top is taken as the status bar height. For a frame from (0,72) to
     * (1080,1920), this gives status 72, width 1080 and height 1848.
     */
    private void getWindowSize() {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        statusBarHeight = outRect.top;
        screenWidth = outRect.width();
        screenHeight = outRect.height();

        AppLogger.debug(LOG_TAG, "ScreenSize: width=" + screenWidth +
                ", height=" + screenHeight);
        AppLogger.debug(LOG_TAG, "StatusBarHeight: " + statusBarHeight);
    }

    /**
     * Recycles whichever of the two bitmaps exists; the fields keep their references afterwards.
     */
    private void recycleBitmaps() {
        AppLogger.verbose(LOG_TAG, "recycle Bitmap");
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
    }

    /**
     * Dismisses the message fragment if one exists and clears the dialog flag either way.
     */
    private void dismissFragment() {
        MessageDialogFragment fragment = dialogFragment;
        if (fragment != null) {
            fragment.dismiss();
        }
        isDialogShowing = false;
    }

    /**
     * Only in multi-window mode, and only when the application context reports portrait while this
     * view's context reports landscape, the list container is set to half the screen width, e.g.
     * 1080 gives 540. Exceptions are swallowed.
     */
    private void updateLayoutWidth() {
        if (!ViewerUtils.isInMultiWindow(getContext())) {
            return;
        }
        try {
            boolean isPortrait = (getContext().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            boolean isLandscape = (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            if (isPortrait && isLandscape
                    && listContainer != null) {
                ViewGroup.LayoutParams params = listContainer.getLayoutParams();
                if (params != null) {
                    params.width = screenWidth / 2;
                    listContainer.setLayoutParams(params);
                    listContainer.requestLayout();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the header first. If a list was already shown, data loads synchronously; before that,
     * the background task is used. Without content info, the list loads with a null content id,
     * buttons are enabled and the list counts as shown.
     */
    private void loadContent(String contentId, boolean forceLoad) {
        this.contentId = contentId;
        if (bindContentInfo(getContext(), contentId)) {
            if (!isListReady) {
                loadAndShowList(getContext(), contentId, forceLoad);
            } else {
                startLoadTask();
            }
        } else {
            loadAndShowList(getContext(), null, forceLoad);
            setAllButtonEnabled(true);
            isListReady = false;
        }
    }

    /**
     * LIST_SCROLL_STATE shows the list area and hides the info panel and footer. Mode 0 shows the
     * footer and hides the list container.
     */
    private void applyLayoutState(int mode, int layoutParamHeight) {
        switch (mode) {
            case LIST_SCROLL_STATE:
                if (layoutParamHeight == 0) {
                    isLandscape();
                }
                infoLayout.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                break;
            case 0:
                if (layoutParamHeight == LIST_SCROLL_STATE) {
                    // give the list the height freed by the list container minus the footer
                    LinearLayout.MarginLayoutParams marginLayoutParams =
                            (LinearLayout.MarginLayoutParams) footerLayout.getLayoutParams();
                    LinearLayout.MarginLayoutParams marginLayoutParams2 =
                            (LinearLayout.MarginLayoutParams) listContainer.getLayoutParams();
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) listLayout.getLayoutParams();
                    // For example, a list height of 600 with a container of 10 + 200 + 10 and a
                    // footer of 8 + 100 + 8 becomes 600 + 220 - 116 = 704.
                    layoutParams.height =
                            (layoutParams.height +
                                    (marginLayoutParams2.topMargin +
                                            marginLayoutParams2.height +
                                            marginLayoutParams2.bottomMargin) -
                                    (marginLayoutParams.topMargin +
                                            marginLayoutParams.height +
                                            marginLayoutParams.bottomMargin));
                    listLayout.setLayoutParams(layoutParams);
                }
                footerLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns false when the title layout is missing, or when there is no content info, in which
     * case the labels are cleared. Kinds 0 and 1 show author and publisher. Other kinds blank the
     * author, and kind 4 shows a file-type label from the MIME type instead of the publisher.
     */
    private boolean bindContentInfo(Context context, String contentsId) {
        ContentsInfo contentInfo = ContentsManager.getInstance().getContentsInfo();
        if (getTitleLayout() == null) {
            return false;
        }

        LinearLayout layout = getTitleLayout();
        layout.setFocusable(false);
        if (contentInfo == null) {
            clearInfoLabels();
            return false;
        }

        setLabelText(layout, R.id.content_title,
                contentInfo.getTitle());
        int kindFlag = contentInfo.getKindFlg();

        switch (kindFlag) {
            case 0:
            case 1: {
                setLabelText(layout, R.id.content_author,
                        contentInfo.getAuthor());
                setLabelText(layout, R.id.content_publisher,
                        contentInfo.getPubcom());
                break;
            }
            default: {
                setLabelText(layout, R.id.content_author, EMPTY_TEXT);

                if (kindFlag == 4) {
                    setLabelText(layout, R.id.content_publisher,
                            EBookUtil.getFileTypeLabel(contentInfo.getMimeType()));
                } else {
                    setLabelText(layout, R.id.content_publisher,
                            contentInfo.getPubcom());
                }

                break;
            }
        }

        // The thumbnail loads synchronously, on the same call that fills the labels.
        Bitmap bitmap = BookshelfUtil.loadBitmap(context,
                contentInfo.getThumbnailFilepath(), false);


        ImageView v = (ImageView) layout.findViewById(R.id.content_thumbnail);
        v.setVisibility(View.VISIBLE);
        v.setImageBitmap(bitmap);
        return true;
    }

    /**
     * Ensures the adapter and list exist, then loads on the calling thread. It opens at position 1
     * unless a configuration change saved an anchor: an anchor row at index 4 gives anchorPosition
     * 5, reopened with top offset 0.
     */
    private void loadAndShowList(Context mContext, String contentId, boolean reload) {
        getListViewAdapter();
        getListView();
        try {
            loadMarkerList(mContext, contentId, reload);
        } catch (SQLiteFullException e) {
            showSdCardFullDialog();
            AppLogger.errorWithThrowable(LOG_TAG, e);
        } catch (Exception e) {
            AppLogger.errorWithThrowable(LOG_TAG, e);
        }
        if (isReloadRequested) {
            isReloadRequested = false;
            savedTopOffset = STATE_NONE;
        }
        int position = 1;
        if (hasSavedState && anchorHeight > 0) {
            position = anchorPosition;
            savedTopOffset = STATE_NONE;
        }
        setMarkerListData(position);
        if (hasSavedState) {
            setAllButtonEnabled(true);
        }
    }

    /**
     * Starts a session: from now on, configuration changes rebuild the view and anchors and
     * selections are restored.
     */
    private void beginLoadSession() {
        hasSavedState = true;
        new BookViewSettings(getContext()).getFixedOrientation();
    }

    private void setLabelText(LinearLayout layoutepub, int resId, String text) {
        TextView v = (TextView) layoutepub.findViewById(resId);
        v.setText(text);
    }

    /**
     * Registers the header frame and header layout ids with the intercept layout. It needs the
     * fields that initViews fills.
     */
    private void registerTouchIds() {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(headerFrame.getId()));
        ids.add(Integer.valueOf(headerLayout.getId()));
        interceptLayout.addInterceptRegion(ids);
    }

    /**
     * Shows nothing if another dialog is already showing.
     */
    private void showDbErrorDialog() {
        if (isDialogShowing) {
            return;
        }
        Dialog dialog = getDBOperationErrorDialog();
        isDialogShowing = true;
        dialog.show();
    }

    /**
     * In marker-list mode, volume keys adjust the music stream while the dialog has focus. The row
     * is highlighted before showing, and the highlight stays until isDialogShowing is cleared.
     */
    private void showDeleteDialog(final String contentId, final int position, final BookmarkProperty bookmark) {
        if (isDialogShowing) {
            return;
        }

        final Dialog dialog = this.createDeleteConfirmDialog(contentId, position, bookmark);

        if (MODE_MARKER_LIST.equals(mode)) {
            dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        isDialogShowing = true;

        final View selected = this.selectedView;
        if (selected != null) {
            FrameLayout holder = (FrameLayout) selected;

            if (holder.getChildCount() > 0) {
                holder.getChildAt(0).setBackgroundResource(R.drawable.list_item_selected);
            }
        }

        dialog.show();
    }

    /**
     * true always highlights the row. false restores the normal background, refreshes the adapter
     * and forgets the row, but only when no dialog counts as showing.
     */
    private void setListItemSelected(boolean selected) {
        if (selectedView != null) {
            final FrameLayout selectedLayout = (FrameLayout) selectedView;

            if (selectedLayout.getChildCount() > 0) {
                if (selected) {
                    selectedLayout.getChildAt(0).setBackgroundResource(
                            R.drawable.list_item_selected);
                } else {
                    if (!isDialogShowing) {
                        selectedLayout.getChildAt(0).setBackgroundResource(
                                R.drawable.list_item_normal);
                        getListViewAdapter().refresh();
                        selectedView = null;
                    }
                }
            }
        }
    }

    /**
     * Shows nothing if another dialog is already showing.
     */
    private void showSdCardFullDialog() {
        if (isDialogShowing) {
            return;
        }
        Dialog dialog = getSDCardFullDialog();
        isDialogShowing = true;
        dialog.show();
    }

    /**
     * Clears caches and bitmaps and reports state 3. isListReady becomes true so a later load can
     * use the background task again.
     */
    private void switchToFullMode() {
        isReloadRequested = true;
        isListReady = true;
        BookshelfListAdapter adapter = getListViewAdapter();
        adapter.clearThumbnailCache();
        BookshelfUtil.clearCache();
        recycleBitmaps();
        markerListListener.onStateChanged(3);
    }

    /**
     * Sets the bounce duration from resources before the adapter bounces to the position.
     */
    private void updateAdapterPosition(int position) {
        BookshelfListAdapter adapter = getListViewAdapter();
        adapter.animationDuration = getResources().getInteger(
                R.integer.list_animation_duration);
        adapter.bounceToPosition(position);
    }

    /**
     * Called after each layout. It re-highlights the visible row whose bookmark compares equal to
     * selectedBookmark once per request, and then gives the list focus in every case.
     */
    public void restoreSelectedItem() {
        BookshelfListView view = getListView();
        if (restoreSelection) {
            restoreSelection = false;
            int childCount = view.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = view.getChildAt(i);
                if (childAt.getTag() != null) {
                    BookmarkProperty bookmark = (BookmarkProperty) ((BookshelfListAdapter.BookshelfViewHolder) childAt.getTag()).item;
                    if (selectedBookmark.compare(bookmark)) {
                        selectedView = childAt;
                        setListItemSelected(true);
                        break;
                    }
                }
            }
        }
        view.requestFocus();
    }

    /**
     * Ignored until onStart. It captures an anchor, rebuilds all views, reloads synchronously
     * because isListReady is false, and then refreshes the scrollbar. The reload is forced when no
     * markers are held.
     */
    public void handleConfigurationChanged() {
        AppLogger.debug(LOG_TAG, "onConfigurationChanged");
        if (hasSavedState) {
            if (!isDialogShowing && !isTouchLocked) {
                BookshelfListView view = getListView();
                if (view.getChildCount() > 1) {
                    // anchor on the first item that is fully visible
                    View childAt = view.getChildAt(0);
                    if (childAt.getTop() < view.getPaddingTop()) {
                        childAt = view.getChildAt(1);
                    }
                    // With no dialog and no touch lock, the first row fully below the top padding
                    // is used: if child 0 starts at -30 with padding 0, child 1 is used instead.
                    anchorTop = 0;
                    anchorHeight = childAt.getHeight();
                    anchorPosition = getPositionOf(childAt);
                }
                restoreSelection = false;
            } else if (selectedView != null) {
                restoreSelection = true;
                anchorTop = selectedView.getTop();
                anchorHeight = selectedView.getHeight();
                anchorPosition = getPositionOf(selectedView);
                AppLogger.debug(LOG_TAG, "mSelectedPositon:", anchorPosition);
            } else {
                restoreSelection = false;
            }
            // Touches are swallowed for the duration of the rebuild, and controls stay disabled.
            isRebuilding = true;
            initViews();
            setAllButtonEnabled(false);
            isListReady = false;
            applyLayoutState(LIST_SCROLL_STATE, 0);
            if (markerList != null && markerList.size() != 0) {
                loadContent(contentId, false);
            } else {
                loadContent(contentId, true);
            }
            isRebuilding = false;
            refreshScrollbar();
        }
    }

    /**
     * Does nothing unless a jump is active. Otherwise it restores the row background, forgets the
     * row and makes the list visible again.
     */
    public void resetJumpState() {
        if (jumpState == STATE_NONE) {
            return;
        }
        if (selectedView != null) {
            FrameLayout holder = (FrameLayout) selectedView;
            if (holder.getChildCount() > 0) {
                holder.getChildAt(0).setBackgroundResource(R.drawable.list_item_normal);
            }
            selectedView = null;
        }
        listLayout.setVisibility(View.VISIBLE);
        jumpState = STATE_NONE;
    }

    /**
     * Input gates across the class use this. Any adapter bounce, load or refresh, or stale data,
     * counts as busy.
     */
    public boolean isListBusy() {
        BookshelfListAdapter adapter = getListViewAdapter();
        return adapter.bouncing || adapter.loading || adapter.refreshing || isDataStale;
    }

    /**
     * Reads adapter.hidden, which the scroll listener sets on touch scroll or fling and
     * scrollStopListener clears.
     */
    public boolean isScrolling() {
        return getListViewAdapter().hidden;
    }

    /**
     * Only logs the requested state.
     */
    public void setAllButtonEnabled(boolean enabled) {
        AppLogger.verbose(LOG_TAG, "setAllButtonEnabled:", enabled);
    }

    public void setIsCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }

    /**
     * Applies one flag to vertical and horizontal scrollbars and to fading, then redraws them.
     */
    public void setListScrollBarEnabled(boolean enabled) {
        AppLogger.verbose(LOG_TAG, "setListScrollBarEnabled:", enabled);
        BookshelfListView view = getListView();
        view.setVerticalScrollBarEnabled(enabled);
        view.setHorizontalScrollBarEnabled(enabled);
        view.setScrollbarFadingEnabled(enabled);
        view.refreshScrollBars();
    }

    /**
     * Pushes markerList, which may be null, into the adapter. It then reattaches the adapter and
     * scrolls to the given 1-based position at savedTopOffset.
     */
    public void setMarkerListData(int position) {
        if (getListViewAdapter() == null || getListView() == null) {
            return;
        }
        AppLogger.verbose(LOG_TAG, "setMarkerListData position:", position, "mTop:", savedTopOffset);
        getListViewAdapter().updateList(markerList);
        getListViewAdapter().refresh();
        getListView().setAdapter(getListViewAdapter());
        getListView().setSelectionFromTop(position, savedTopOffset);
    }

    public void setMarkerListViewListner(MarkerListListener listener) {
        markerListListener = listener;
    }

    public void setPageMoveMenuListener(ViewerHost listener) {
        pageMoveMenuListener = listener;
    }

    /**
     * Detaching the size listener stops later resizes from reapplying the layout once the list
     * hands over to the detail view.
     */
    private void resetState() {
        InterceptLayout layout = interceptLayout;
        if (layout != null) {
            layout.setOnViewSizeChangedListener((InterceptLayout.OnViewSizeChangedListener) null);
        }
        isDataStale = true;
        if (MODE_MARKER_LIST.equals(mode)) {
            switchToListMode();
        }
    }

    /**
     * Reports MODE_DETAIL and marks a reload request, so the next load resets the top offset and
     * onResume clears the stale flag.
     */
    private void switchToListMode() {
        isReloadRequested = true;
        markerListListener.onStateChanged(MODE_DETAIL);
        BookshelfListAdapter adapter = getListViewAdapter();
        adapter.clearThumbnailCache();
        BookshelfUtil.clearCache();
        recycleBitmaps();
    }

    /**
     * Marks data stale and reports state 1, clearing caches and bitmaps like the other switches.
     */
    public void switchToDefaultMode() {
        isDataStale = true;
        markerListListener.onStateChanged(1);
        BookshelfListAdapter adapter = getListViewAdapter();
        adapter.clearThumbnailCache();
        BookshelfUtil.clearCache();
        recycleBitmaps();
    }

    /**
     * When not scrolling, rangeIncludesPadding is set if the list layout is no taller than all
     * rows: height 600 with 100-pixel rows is true for 7 items (700) and false for 5 (500). The
     * list's rowHeight is then reset and the scrollbars are enabled.
     */
    public void refreshScrollbar() {
        AppLogger.verbose(LOG_TAG, "showScrollbar");
        BookshelfListView view = getListView();
        BookshelfListAdapter adapter = getListViewAdapter();
        if (view != null && !adapter.hidden) {
            LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) listLayout
                    .getLayoutParams();
            ArrayList<BookmarkProperty> items = adapter.items;
            if (items != null && params.height <= view.itemHeight * items.size()) {
                view.rangeIncludesPadding = true;
            } else {
                view.rangeIncludesPadding = false;
            }
            view.customScrollEnabled = true;
        }
        if (view != null) {
            view.rowHeight = STATE_NONE;
        }
        setListScrollBarEnabled(true);
    }

    /**
     * Order matters: the content id and mode must be set before the delayed reload reads them. The
     * first start after construction also registers the periodical-download observer. After
     * onPause, the adapter is cleared instead.
     */
    public void onStart(String contentId) {
        AppLogger.verbose(LOG_TAG, "onStart");
        this.contentId = contentId;
        getParamTarget();
        beginLoadSession();
        setAllButtonEnabled(false);
        isDataStale = false;
        if (isCreated) {
            Message message = new Message();
            delayedHandler.sendMessageDelayed(message,
                    getResources().getInteger(R.integer.list_load_delay));
            contentObserver = new MarkerDataObserver();
            getContext().getContentResolver().registerContentObserver(
                    ProviderUtils.PERIODICAL_DOWNLOADED_URI, false, contentObserver);
        } else {
            getListViewAdapter().clear();
            Message message = new Message();
            delayedHandler.sendMessageDelayed(message,
                    getResources().getInteger(R.integer.list_load_delay));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        // DPAD_UP and DPAD_DOWN reach the list only when it is idle, the info panel is hidden and
        // no jump is active; otherwise they are swallowed.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if ((!isTouchLocked) && (!isListBusy()) && (!isScrolling())
                    && (infoLayout.getVisibility() != View.VISIBLE)
                    && (jumpState != STATE_ACTIVE)) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }
        // Back is always consumed on key up. It navigates back only after the list has been shown
        // and is idle.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if ((!isListReady) && (!isListBusy()) && (!isScrolling())) {
                AppLogger.verbose(LOG_TAG, "dispatchKeyEvent:BACK_KEY_UP");
                goBack(null);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Uses the same gates as DPAD keys; blocked events are consumed.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if ((!isTouchLocked) && (!isListBusy()) && (!isScrolling())
                && (infoLayout.getVisibility() != View.VISIBLE) && (jumpState != STATE_ACTIVE)) {
            return super.dispatchTrackballEvent(event);
        }
        return true;
    }

    /**
     * Closes dialogs, unregisters the unlock receiver if one was registered, and drops the task
     * and label formatter references.
     */
    protected void onDestroy() {
        AppLogger.verbose(LOG_TAG, "onDestroy");

        dismissAllDialogs();
        if (userPresentReceiver != null) {
            getContext().unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
        loadTask = null;
        itemDataProvider = null;
    }

    /**
     * Only clears isCreated, so the next onStart clears the adapter instead of registering another
     * observer.
     */
    protected void onPause(SharedPreferences preferences) {
        AppLogger.verbose(LOG_TAG, "onPause");
        isCreated = false;
    }

    /**
     * Clears the stale flag after a reload request and drops any pending observer bits.
     */
    public void onResume(SharedPreferences preferences) {
        AppLogger.verbose(LOG_TAG, "onResume");
        if (isReloadRequested) {
            isDataStale = false;
        }
        pendingLoadState = STATE_NONE;
    }

    /**
     * Cancels the running load; its onCancelled then re-enables buttons and marks the list as
     * shown.
     */
    public void onSdcardStateChanged() {
        if (loadTask != null) {
            AppLogger.debug(LOG_TAG, "onSdcardStateChanged canceled!");
            loadTask.cancel(true);
        }
    }

    /**
     * Unregisters the observer, drops the data and cancels the load. The confirm and progress
     * dialogs are dismissed but keep their references.
     */
    protected void onStop() {
        AppLogger.verbose(LOG_TAG, "onStop");
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        markerList = null;
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = null;

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void loadMarkerList(Context mContext, String contentId, boolean reload) {
        loadMarkerListData(mContext, contentId, reload, null);
    }

    /**
     * Runs on whatever thread calls it: on the load task's background path, and on the caller's
     * thread from loadAndShowList. A null result is stored as is.
     */
    public void loadMarkerListData(Context mContext, String contentId, boolean reload, ContentDbAccess option) {
        AppLogger.verbose(LOG_TAG, "queryMarkerListData contentsId:", contentId);
        ArrayList<BookmarkProperty> list = pageMoveMenuListener.loadBookmarks(mContext, contentId, option);
        markerList = list;
        AppLogger.verbose(LOG_TAG, "queryMarkerListData count:", list != null ? Integer.valueOf(list.size()) : "null");
    }

    /**
     * Requires a selected row whose tag holds a bookmark, as left by a tap before MODE_DETAIL is
     * reported.
     */
    public BookmarkProperty getJumpMarker() {
        final BookshelfListAdapter.BookshelfViewHolder viewHolder = (BookshelfListAdapter
                .BookshelfViewHolder) selectedView.getTag();
        final BookmarkProperty bookmark = (BookmarkProperty) viewHolder.item;
        return bookmark;
    }

    /**
     * Created lazily. Creating it also creates the list view if it is missing. Row height comes
     * from the list, columnCount from screenWidth and preloadCount from displayHeight /
     * itemHeight.
     */
    public BookshelfListAdapter getListViewAdapter() {
        if (listViewAdapter == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            BookshelfListAdapter adapter = new BookshelfListAdapter(getContext(), inflater);
            adapter.setPageLabelFormatter(itemDataProvider);
            EBookListView listView = getListView(inflater);

            if (listView != null) {
                int h = listView.itemHeight;
                adapter.itemHeight = h;
                adapter.columnCount = screenWidth;
                adapter.preloadCount = displayHeight / h;
            }
            adapter.host = this;
            listViewAdapter = adapter;
        }
        return listViewAdapter;
    }

    /**
     * Dialogs are tied to this view's window, so they are closed when the view leaves it.
     */
    @Override
    protected void onDetachedFromWindow() {
        dismissAllDialogs();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is consumed on its first press, and a long-pressed Search on its first repeat.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (!event.isCanceled()) && (event.getRepeatCount() == 0)) {
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (!event.isCanceled()) && (event.getRepeatCount() == 1)
                && (event.isLongPress())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For apps targeting API 5 or later, a tracked, uncancelled first release of Back navigates
     * back under the same gates as dispatchKeyEvent, and it is consumed either way.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if ((getContext().getApplicationInfo().targetSdkVersion >= 5) && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.isTracking()) && (!event.isCanceled()) && (event.getRepeatCount() == 0)) {
            if ((!isListReady) && (!isListBusy()) && (!isScrolling())) {
                goBack(null);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * onPreExecute disables buttons and scrollbar. doInBackground reads through a new
     * ContentDbAccess and then publishes progress, so that onProgressUpdate shows the list.
     * onPostExecute or onCancelled re-enables buttons and marks the list as shown. The result is
     * always 0.
     */
    private class MarkerDataLoadTask extends MarkerAsyncTask<Void, Void, Integer> {
        private static final String TAG = "ListDataLoadTask";
        private boolean hasError = false;

        @Override
        protected Integer doInBackground(Void... params) {
            AppLogger.logDebug("[MarkerListView]doInBackground");

            int result = 0;
            final BookshelfListAdapter adapter = getListViewAdapter();
            adapter.clearThumbnailCache();

            if (MODE_MARKER_LIST.equals(mode)) {
                try {
                    loadMarkerListData(getContext(), contentId, true,
                            new ContentDbAccess());
                } catch (SQLiteFullException e) {
                    // Only recorded here. onProgressUpdate shows the storage-full dialog and
                    // clears the flag.
                    hasError = true;
                    AppLogger.errorWithThrowable(TAG, e);
                } catch (Exception e) {
                    AppLogger.errorWithThrowable(
                            TAG,
                            e,
                            "AsyncTask is still executing");
                }

                publishProgress();

            } else {
                publishProgress();
            }

            return result;
        }


        @Override
        public AsyncProcessTask<Void, Void, Integer> execute(Void... params) {
            return executeOnExecutor(ViewerUtils.EXECUTOR, params);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            AppLogger.logDebug("[MarkerListView]onProgressUpdate");

            super.onProgressUpdate(values);

            final BookshelfListAdapter adapter = getListViewAdapter();

            if (hasError) {
                showSdCardFullDialog();
                hasError = false;
            }

            AbsListView listView = (AbsListView) getListView();

            // Both branches open at position 1; marker-list mode also marks the list as shown and
            // reattaches the adapter.
            if (MODE_MARKER_LIST.equals(mode)) {
                setMarkerListData(1);
                isListReady = false;
                listView.setAdapter(adapter);
            } else {
                setMarkerListData(1);
            }
        }

        @Override
        protected void onCancelled() {
            AppLogger.logDebug("[MarkerListView]onCancelled");
            super.onCancelled();
            setAllButtonEnabled(true);
            isListReady = false;
            dismissFragment();
        }

        @Override
        protected void onPostExecute() {
            AppLogger.logDebug("[MarkerListView]onPostExecute");

            super.onPostExecute();
            setAllButtonEnabled(true);
            isListReady = false;
            dismissFragment();
            // The scrollbar refresh is posted rather than called, so it runs after the current
            // message finishes.
            mainHandler.sendEmptyMessage(0);
        }

        @Override
        protected void onPreExecute() {
            AppLogger.logDebug("[MarkerListView]onPreExecute");

            super.onPreExecute();
            setAllButtonEnabled(false);
            setListScrollBarEnabled(false);
        }
    }

    /**
     * Runs on the main looper. Each change only ORs a bit into pendingLoadState, which onResume
     * clears.
     */
    private class MarkerDataObserver extends ContentObserver {
        MarkerDataObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MarkerListView.this.pendingLoadState |= 256;
            AppLogger.verbose("MarkerListView", "received periodical data changed!");
        }
    }

    /**
     * onStateChanged receives 1 from switchToDefaultMode, MODE_DETAIL from a tap and 3 from back
     * navigation.
     */
    public interface MarkerListListener extends EventListener {
        String formatText(int id, String text);

        void onStateChanged(int state);
    }

    private abstract class MarkerAsyncTask<Params, Progress, Result> extends AsyncProcessTask<Void,
            Void,
            Integer> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    static class MarkerListConstants {
        static final boolean ENABLE_SCROLL_STATE = true;
        static final boolean ENABLE_SELECTION = true;
        static final boolean ENABLE_DIVIDER = true;
        static final boolean ENABLE_FADING_EDGE = true;
        static final boolean ENABLE_HAPTIC = true;
        static final float SCROLL_RATIO = 0.5F;

        private MarkerListConstants() {
        }
    }
}
