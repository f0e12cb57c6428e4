package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.menu.MenuManager;

import app.error.ViewerException;
import app.viewer.ScrapControl;
import app.viewer.CallButtonState;
import app.viewer.HorizonFitControl;
import app.viewer.ViewerActivityControl;
import app.viewer.ViewerLayoutCallbacks;
import app.viewer.ViewerView;
import app.viewer.ToggleCallback;
import app.viewer.IndexProvider;
import app.viewer.NavigateListener;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.cmc.manager.ContentData;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageTurnController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.DelayedImageEffect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Vector;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewCache;

// Excerpt: this part of the viewer web view covers view lookup by page and volume,
// loading of the HTML settings file, text search, scaled bitmap decoding and the
// release of held state. Members of the same class used here but declared in other parts:
//   private boolean hasLink(Daotbl_contentlist daotbl_contentlist)
//   private boolean finishViewTransition(boolean flag)
//   private void restoreActiveViewState()
//   private ArrayList<Object> getViewIdList()
//   private void sendHandlerMessage(int i1)
//   private void showProgressMenu() throws Exception
//   public View getActiveView()
//   public void setNaviMoveCompleteListener(NaviMoveCompleteListener listener)
//   public final class MessageHandler extends Handler
//   private class PageJump extends EffectListener
public class ViewerWebView extends WebView implements ScrapControl, CallButtonState, HorizonFitControl {
    private static final int[] DEFAULT_MODES = new int[] { ViewerWebView.MODE_NONE, ViewerWebView.MODE_SINGLE, ViewerWebView.MODE_DOUBLE };

    private static final int[] DEFAULT_MODE_FLAGS = ViewTypes.appendTypeCodes(DEFAULT_MODES);

    private boolean search(String str) {
    	return this.searchText(str, false);
    }

    /**
     * 任意の文字列を検索する。
     *
     * @param str 検索する任意の文字列
     * @return 検索処理実行結果：true
     */
    private boolean searchText(String str, boolean matchType) {
        //XMDF画面本文を検索する。
        contentPath = str;

        try {
            // Once the tail has loaded, no search runs. A toast is shown, with an id that depends
            // on whether mode is MODE_NONE, the menu panel reopens, and the method returns true.
            if (hasLoadedTail) {
                int errorId = mode == MODE_NONE ? 78015 : 78010;
                callback.onShowAlertToast(errorId);
                MenuManager.getInstance().showMenuPanel();

                return true;
            }

            // A pending jump is consumed once and keeps the current displayMode. Otherwise
            // displayMode becomes 3.
            if (pendingJump) {
            	pendingJump = false;
            } else {
            	displayMode = 3;
            }

            // 本文読み込み中メニューを出す。
            showProgressMenu();

        	View activeView = getActiveView();

            Boolean searchResult = false;

            if (activeView instanceof XmdfBookView) {
            	searchResult = ((XmdfBookView) activeView).searchTextWithFlag(contentPath, matchType);
            }

            if (searchResult) {
                displayMode = 3;

                finishViewTransition(false);
            } else {
                // If there is no match, or the active view is not an XmdfBookView, message 3 goes
                // to the handler instead of finishing the transition.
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
    	// This must run before pageEffect and container are set to null below, because it needs
    	// both.
    	removeOverlay();
        setNaviMoveCompleteListener(null);

        if (container != null) {
            if (pageImageView != null) {
            	pageImageView.setVisibility(View.GONE);
            }

            container.clearAnimation();
        }

        // Runs while pageImageView is still set, so the bitmap is detached from the view before it
        // is recycled.
        recycleBitmap();

        pageImageView = null;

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

        // Queued messages are removed before the handler reference is dropped, so none of them
        // runs against the cleared fields.
        if (handler != null) {
            cancelPendingMessages();
        }
        handler = null;

        cmcManager = null;
        currentPosition = null;
        bookMarkInfo = null;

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
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_LOAD_PAGE);
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(3);
            uiHandler = null;
        }

        if (pageState != null) {
            pageState.clear();
            pageState = null;
        }

        pendingRunnable = null;
        bookInfo = null;

        if (MenuManager.getInstance() != null) {
            MenuManager.getInstance().refreshMenu();
        }

        daoListener = null;
        currentEffect = null;
        forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        context = null;

        ViewerCache.clearAll();

        CallbackRegistry.removeCallback(bookmarkListener);
    }

    /**
     * メッセージ用ハンドラに積まれたメッセージをすべて取り除く。
     */
    private void cancelPendingMessages() {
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
            if (pageImageView != null) {
                // Detached first so the view never draws a recycled bitmap.
                pageImageView.setImageBitmap(null);
            }

            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * ページ効果のオーバーレイをコンテナから取り除く。
     */
    private void removeOverlay() {
        if (container != null) {
            PageTurnController.OverlayView overlay = pageEffect.findOverlayView(container);
            if (overlay != null) {
                container.removeView(overlay);
            }
        }
    }

    private Bitmap decodeScaledBitmap(String str, int i, int j, int k) {
        if ((str == null) || (str.equals("")))
            return null;
        // Returns null for an empty path, a non-positive size or a read that returns no bytes.
        int l = cmcManager.sizeOf(str);
        if (l <= 0)
            return null;
        byte byte0[] = new byte[l];
        int i1 = cmcManager.readBytes(str, 0, l, byte0);
        if (i1 <= 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
        options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        Bitmap bitmap1 = BitmapFactory.decodeByteArray(byte0, 0, l, options);
        if (bitmap1 == null) {
            return null;
        }

        // 縦横比を保ったまま指定サイズに収まる倍率
        float f2 = Math.min((float) i / bitmap1.getWidth(), (float) j / bitmap1.getHeight());
        // Scales to fit inside i by j while keeping the aspect ratio, rounding to the nearest
        // pixel. For example, an 800x600 image fitted to 400x400 gives f2 = min(0.5, 0.667) = 0.5,
        // so the result is 400x300.
        int scaledWidth = (int)((f2*bitmap1.getWidth())+0.5f);
        int scaledHeight = (int)((f2*bitmap1.getHeight())+0.5f);

        int left;
        int top;
        // k sets where the scaled image sits. Cases 1 to 3 keep the full i by j canvas. For the
        // 400x300 example, case 1 puts it at top 50 and left 0, case 2 at left 0, and case 3 at
        // left i - scaledWidth. Any other k shrinks the canvas to the scaled size and draws at the
        // origin.
        switch (k) {
            case 1: //中央
                top = (j - scaledHeight)/2;
                left = (i - scaledWidth)/2;
                break;
            case 2: //左寄せ・上下中央
                top = (j - scaledHeight)/2;
                left = 0;
                break;
            case 3: //右寄せ・上下中央
                left = i - scaledWidth;
                top = (j - scaledHeight)/2;
                break;
            default: //縮小後のサイズそのまま
                j = scaledHeight;
                i = scaledWidth;
                left = 0;
                top = 0;
                break;
        }

        // The canvas takes the config last assigned to the options, ARGB_8888, so the area outside
        // the drawn rectangle can hold alpha.
        Bitmap bitmap2 = Bitmap.createBitmap(i, j, options.inPreferredConfig);

        Canvas canvas = new Canvas(bitmap2);
        Paint paint = new Paint();
        paint.setColor(android.graphics.Color.TRANSPARENT);
        Rect rect = new Rect(0, 0, i, j);
        canvas.drawRect(rect, paint);

        Paint paint1 = new Paint();
        paint1.setFilterBitmap(true);

        Rect rect1 = new Rect(left, top, scaledWidth + left, scaledHeight + top);
        // A null source rectangle draws the whole decoded image, stretched into rect1. Filtering
        // smooths the resampling.
        canvas.drawBitmap(bitmap1, null, rect1, paint1);

        return bitmap2;
    }

    private void refreshMenuPanel() {
        MenuManager.getInstance().refreshMenu();
    }

	/**
	 * HTMLの読み込み状態を保持するクラス。<br>
	 */
	private class PageState {
		public int pageNumber;
		public int pageIndex;
		public BookmarkData position = null;
		public Daotbl_viewid viewRecord = null;
		public HashMap<String, Object> extras = null;

		/**
		 * pageNumber and pageIndex are left as they are.
		 */
		public void clear() {
			position = null;
			viewRecord = null;
			if (extras != null) {
				extras.clear();
				extras = null;
			}
		}

		public void set(int pageNumber, BookmarkData position, int pageIndex, Daotbl_viewid viewRecord, HashMap<String, Object> extras) {
			// clear() runs first, so passing in the map already held as extras empties it before
			// it is stored again. pageNumber and pageIndex are simply overwritten.
			clear();
			this.pageNumber = pageNumber;
			this.position = position;
			this.pageIndex = pageIndex;
			this.viewRecord = viewRecord;
			this.extras = extras;
		}
	}

    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;

    private static final int MODE_PREV = 1;
    private static final int MSG_LOAD_PAGE = 2;
    private static final int MODE_SCROLL = 3;

	private static final int MODE_SINGLE2 = 1;
	private static final int MODE_DOUBLE2 = 2;

    private static final int STATE_READY = 3;
    private static final int STATE_ERROR = 4;

    public static final int MODE_SINGLE3 = 1;

    private static final String SETTINGS_FILE = "gpviewer.settings";
    private static final String PERCENT_PREFIX = "%";
    public static final String KEY_VIEWPORT = "viewport";
    private static final String RELOAD_ON_ROTATE_OPTION = "reload_on_rotate";

    private Context context;
    private CmcSession cmcManager;
    private String contentPath;
    private String bookFilePath;

    private ArrayList<DaoBase> viewIdList;
    private ArrayList<DaoBase> contentItems;

    private ViewerLayoutCallbacks contentSettings;
    private ToggleCallback bookInfo;
    private NavigateListener navigateListener;

    private FrameLayout container;
    private boolean hasLoadedTail;
    private boolean isLoaded;
    private boolean hasLoadedHead;

    private int displayMode;
    private ImageView pageImageView;
    private ImageView blankImage;
    private MessageHandler handler;

    private int previousViewId;
    private int lastViewId;

    private PageState pageState;
    private int mode;
    private BookmarkData currentPosition;
    private BookmarkData bookMarkInfo;
    private BookmarkData altSearchPosition;
    private Handler uiHandler;
    private Runnable pendingRunnable;
    private IndexProvider daoListener;

    private PageTurnController pageEffect;
    private boolean flagV;
    private boolean pendingFlag;
    private int moveState;
    private boolean pendingJump;
    private DelayedImageEffect effectController;
    private PageJump currentEffect;
    private CallbackRegistry.CallbackHandle bookmarkListener;

    public static enum ViewerFeature {
    	viewport, rotation, zoom, touch_event, gesture_event, turn_page, reload_on_rotate, omf
    }

    private ViewerActivityControl callback;
    private Bitmap bitmap;

    private int forcedOrientation;
    private boolean isAutoOrientationAllowed;
    private EnumSet<ViewerFeature> features;
    private int backgroundMode;
    private HashMap<Integer, Integer> densityCache;
    private ArrayList<DaoBase> contentList;
    private ArrayList<String> bookmarkKeys;
    private ArrayList<DaoBase> extraRows;
    private PageViewCache viewCache;
    private Vector<Integer> pageHistory;
    private ViewerException.ExceptionListener errorListener;
    public static final String HTML_SETTINGS_FILE = "html2.settings";


    private void loadOpeningOrientation() {
        if (callback != null) {
            callback.loadOpeningViewerOrientation();
        }
    }

    /**
     * Returns the first record with a matching view id, or null when the list is null or has no
     * match.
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

    private void loadSettings2() {
        ContentData contentInfo = cmcManager.getFile(HTML_SETTINGS_FILE);

        // turn_page and reload_on_rotate are on by default, and the file can only turn them off.
        // The set is not cleared here, so flags already held stay in place unless the file names
        // them.
        features.add(ViewerFeature.turn_page);
        features.add(ViewerFeature.reload_on_rotate);

        BufferedReader reader;
        String line;
        String[] parts;
        if (contentInfo != null) {
            reader = new BufferedReader(new StringReader(contentInfo.toString()));
            try {
                while ((line = reader.readLine()) != null) {
                    // Spaces are stripped before splitting, so "zoom = true" reads as key zoom,
                    // value true. A blank line gives a single empty part and matches no key. A
                    // recognised key needs "=value" after it. Values other than true or false
                    // leave the feature unchanged.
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

            // The file is unloaded only when it was found, including after an IOException while
            // reading it.
            cmcManager.unload(HTML_SETTINGS_FILE);
        }
    }

    private Daotbl_viewid findViewIdByVolume(int volume) {
        int pageStart = 0;

        // Unlike findViewIdRecord, this assumes viewIdList is not null.
        for (Object entry : viewIdList) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) entry;
            // Integer division truncates. For example, volume_num 9 with 2 pages per view gives 4.
            // The view type must have an entry in densityCache, otherwise unboxing throws.
            int pageCount = viewRecord.getCOLV_volume_num() / getPagesPerView(viewRecord);

            // The upper bound is inclusive, so a volume equal to pageStart + pageCount still
            // matches this record. The first record wins at a shared boundary. Records whose
            // pageCount truncates to 0 never match and add nothing to pageStart.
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
        int pageStart = 0;

        for (Object entry : viewIdList) {
            Daotbl_viewid viewRecord = (Daotbl_viewid) entry;

            // Records with volume_num below 1 are skipped without moving pageStart.
            if (viewRecord.getCOLV_volume_num() >= 1) {
                // The view type is used as the key directly here, whereas getPagesPerView maps
                // types 0 and 4 to key 0.
                int pagesPerView = densityCache.get(viewRecord.getCOLV_view());
                int pageEnd = viewRecord.getCOLV_volume_num() / pagesPerView + pageStart;

                // Pages run from pageStart to pageEnd - 1. For example, pageStart 5, volume_num 6
                // and 2 pages per view give pageEnd 8, so pages 5 to 7 map to 0 to 2. A page that
                // is not found also yields 0.
                if (pageStart <= page && page <= pageEnd - 1) {
                    return page - pageStart;
                }

                pageStart = pageEnd;
            }
        }

        return 0;
    }

    /**
     * True when any record has view type 1.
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

    private boolean isInViewIdList(BookmarkData position) {
        for (Object entry : getViewIdList()) {
            // Entries that are not Integer are skipped. position must not be null.
            if (entry != null && entry instanceof Integer && ((Integer) entry).intValue() == position.getViewId()) {
                return true;
            }
        }
        return false;
    }

    private int getPagesPerView(Daotbl_viewid viewRecord) {
        // View types 0 and 4 share the density entry at key 0. Every other type reads its own key,
        // and a missing entry throws on unboxing.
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

    private void removeViewFromContainer() {
        // The view is removed from the container while the cache can still return it. Detaching it
        // from the cache first would leave nothing to remove.
        container.removeView(viewCache.getView(previousViewId));

        viewCache.detachView(previousViewId);
    }

    private boolean checkPagesInRange(int rangeStart, int rangeEnd, long referenceBlock, ArrayList<DaoBase> pageItems) throws ViewerException {

        for (int idx = rangeStart; idx < rangeEnd; idx++) {
            Daotbl_contentlist page = (Daotbl_contentlist) pageItems.get(idx);

            // The range is half-open, from rangeStart to rangeEnd - 1. Pages without a link are
            // ignored. The first linked page whose minimum block differs from referenceBlock ends
            // the check, and an empty range returns true.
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
    private BookmarkData createAutoBookmark(int viewId, int page, boolean atViewTop) {
        BookmarkData bookmark = new BookmarkData();
        Daotbl_viewid viewRecord = findViewIdRecord(viewId);
        if (viewRecord == null) {
            return null;
        }

        bookmark.setViewId(viewId);
        bookmark.setBookmarkType(BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_AUTOBOOKMARK));
        bookmark.setBlockNumber(0);
        bookmark.setCharPosition(0);
        bookmark.setLineNumber(0);
        // A top-of-view bookmark stores page 0 and no label. Otherwise view type 2 gets a 1-based
        // label, so page 4 gives "5", and other types get "%" plus the page, so "%4".
        bookmark.setPageNumber(atViewTop ? 0 : page);
        bookmark.setComment(null);
        bookmark.setTopOfView(atViewTop);

        if (!atViewTop) {
            if (viewRecord.getCOLV_view() == 2) {
                bookmark.setPageLabel(Integer.toString(page + 1));
            } else {
                bookmark.setPageLabel(PERCENT_PREFIX + page);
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

    private void updateBackground(View activeView) {
        // backgroundMode 0 means black and 1 means white. Any other mode uses the active view's
        // colour, which must be a ViewerView, and falls back to white when there is no view.
        if (backgroundMode == 0) {
            pageImageView.setBackgroundColor(Color.BLACK);
        } else if (backgroundMode == 1) {
            pageImageView.setBackgroundColor(Color.WHITE);
        } else if (activeView != null) {
            pageImageView.setBackgroundColor(((ViewerView) activeView).getBackColor());
        } else {
            pageImageView.setBackgroundColor(Color.WHITE);
        }

        pageImageView.requestLayout();

        if (contentSettings != null) {
            // 8 is View.GONE.
            contentSettings.setLayoutVisibility(8);
        }
    }
}
