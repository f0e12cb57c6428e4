/*
 * Shows a horizontally scrolling grid of thumbnails in which items fill each column from top to
 * bottom and columns run from left to right. In reversed mode the column order is mirrored, so the
 * first item sits in the rightmost column. recycle builds the item list, requestRelayout marks the
 * geometry as pending, and onLayout then derives the cell size, the column count and the scroll
 * range before it creates the LandImageBlockManager that onDraw paints with. Screen indices
 * (column * columnCount + slot) become list indices through normalizeIndex, and toLogicalIndex
 * does the reverse. Touch, fling and D-pad input move the offset through a Scroller or a
 * CellAnimator stepped from computeScroll, and choosing an item reports it to the listener.
 * Drawing and input wait until isReady, that is layoutPending and attached, holds.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Scroller;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailViewBase;
import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.ImageManager;
import jp.co.welrirel.exapps.thumbnailview.gallery.animate.CellAnimator;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageItem;
import jp.co.welrirel.exapps.thumbnailview.gallery.base.ImageList;
import jp.co.welrirel.xmdf.xmdfng.menu.TitleBar;

/**
 * サムネイル一覧（横読み）View.
 * 
 */
public class ThumbnailViewLand extends ThumbnailViewBase {
    /**
     * Marks the absence of a selection or a hit; normalizeIndex, clampIndex and indexAt also use
     * -1 with this meaning.
     */
    public static final int NO_INDEX = -1;
    /** タッチ中を示すフラグ */
    private static final int STATE_PENDING = 1;
    private static final int FLAG_KEY_DOWN = 2;
    /**セルの高さ**/
    private static final int CELL_HEIGHT = 340;
    /**サムネイルの幅**/
    private static final int DEFAULT_WIDTH = 300;
    /**サムネイルの高さ**/
    private static final int DEFAULT_HEIGHT = 300;
    /**列の左マージン**/
    private static final int DEFAULT_MARGIN = 50;
    /**
     * Display modes passed to ImageManager.createGallery through mode; initialize sets
     * MODE_REVERSED by way of setModeInitial.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_REVERSED = 1;
    /** Identifier for using log outputs. */
    private static final String TAG = "ThumbnailViewLand";
    /**
     * Initial value of scrollRatio, meaning no ratio has been recorded yet; scrollTo overwrites it
     * on every move.
     */
    private static final float UNSET_RATIO = -1;
    public static final int MAX_MESSAGES = 30;
    private static final int ZERO_OFFSET = 0;
    /**タッチ操作における、スクロールの基準時間**/
    private static final int SCROLL_DURATION_MS = 200;
    /**ロングプレス状態　FLAG**/
    public static final int FLAG_LONG_PRESS = 2;
    /**フリング速度の上限**/
    private static final float MAX_FLING_VELOCITY = 2500f;
    /** サイズ種別の既定値 */
    public static final int DEFAULT_SIZE_CHOICE = 2;
    /** Bitmap loader. 　サムネイルバックグランドローダ **/
    private ImageLoader loader;
    /**
     * Single white placeholder, created at first use by getPlaceholder at the cell size and then
     * reused for every image item that has no bitmap yet.
     */
    private Bitmap emptyBitmap;
    /**タッチ・スクロールイベント処理**/
    private GestureDetector gestureDetector;
    /**キャッシュされたサムネイル管理（表示用）**/
    private LandImageBlockManager renderer;
    /**セルのサイズ情報を保持**/
    public CellSize cellSize;
    /**１列に表示されるサムネイル数**/
    int columnCount;
    /**スクロール可能な最大量**/
    private int scrollRange;
    /**サムネイルの全件数**/
    int itemCount;
    /**サムネイルの列数**/
    int rowCount;
    /**１列分の幅**/
    private int columnStride;
    /**画面に表示される最大列数**/
    int visibleColumns;
    /**表示モード*/
    private int mode;

    /**
     * サムネイル一覧<br/>
     * 
     */
    private ImageList items = ImageManager.createEmptyGallery();
    /**
     * Chooses the hint type handed to createGallery: 1 while true, 2 otherwise.
     */
    boolean layoutDone = true;
    /**
     * Main-thread handler shared by the loader, the renderer and the long-press timer; resetState
     * removes any pending long-press task from it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True until recycle runs and again after refresh; showWhenReady posts the show message only
     * while this is false.
     */
    private boolean detached = true;
    /**
     * Set by restorePosition and at the end of onLayout; together with layoutPending it makes up
     * isReady, which gates drawing and input.
     */
    private boolean attached;
    /**選択されたサムネイルのインデックス**/
    private int pendingIndex = NO_INDEX;
    /**スクロール位置の比率**/
    private float scrollRatio = UNSET_RATIO;

    private boolean touchHandled = false;
    /**全件が画面に収まる場合の左オフセット**/
    private int leftOffset = 0;
    /**画像透かし切る範囲**/
    private final Rect srcRect = new Rect();

    /**画像移す範囲**/
    private final Rect dstRect = new Rect();
    /**
     * サムネイル表示更新ハンドル
     * 
     */
    Handler reloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0, posted by showWhenReady, notifies the listener and then makes the view
            // visible and focused; initialize hid the view, so the grid appears at this point.
            switch (msg.what) {
                case 0:
                    listener.onViewChanged();
                    ThumbnailViewLand.this.setVisibility(View.VISIBLE);
                    ThumbnailViewLand.this.requestFocus();
                    break;
            }
        }
    };
    /** 表示順フラグ true = 右方向から表示する */
    transient boolean reversed = false;
    /**
     * Direction of the last gesture scroll (scrollingLeft, set in onScroll) and of the last
     * long-press drag (scrollingRight, set in ACTION_MOVE); findVisibleIndex and scrollToItem read
     * one of them to pick the viewport edge to snap against.
     */
    boolean scrollingLeft;
    boolean scrollingRight;
    /**
     * Set once a long-press drag passes the 16 px threshold; after that ACTION_UP settles the
     * scroll instead of selecting the pressed item.
     */
    boolean scrolled = false;
    /**
     * True after a gesture scroll and false after a long-press drag; when both kinds of scroll
     * happen in one touch, ACTION_UP uses it to choose between settleForward and settleBackward.
     */
    boolean selectionPending = true;
    /** Scroll offset when a gesture scroll started. */
    int scrollStartX = -1;
    /** Scroll offset before panning. */
    int pressScrollX = -1;
    /** Scroll offset when the first drag started. */
    int dragOriginX = -1;
    /** True if long-press has occurred. */
    boolean longPressed = false;
    /** Animating cells. */
    boolean animating = false;
    /** サイズ種別 */
    int sizeChoice = 1;
    /** 現在選択中の行 Currently selected item's index in the adapter */
    private int selectedIndex = NO_INDEX;
    /** Touch flags. */
    private int touchFlags = 0;
    /** レイアウト計算フラグ Pending layout flag. */
    private boolean layoutPending = false;
    /**アニメーションフラグ**/
    private CellAnimator animator = null;
    /** サムネイル表示アニメーション用 Smooth scroller. */
    private Scroller scroller = null;
    /**
     * Last Scroller position already applied. The Scroller runs from 0 to the delta rather than
     * over absolute offsets, so updateFling scrolls only by the difference from this value.
     */
    private int lastScrollX = 0;
    /** 全列が画面に収まるか */
    boolean fitsOnScreen = false;
    /** 表示更新Runnable **/
    private final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    /** 選択枠ビットマップ */
    public Bitmap[] dragBitmaps = new Bitmap[2];
    /**
     * Position of the last touch down. The x value moves forward on each drag step, so ACTION_MOVE
     * scrolls by the change since the previous event; the y value keeps the press position.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;
    /** 長押しチェック用Runnable **/
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            // Clears the key long-press bit before showing the context menu, so the frame choice
            // in drawSelectedItem no longer sees it.
            touchFlags &= ~ThumbnailViewLand.FLAG_LONG_PRESS;
            showContextMenu();//長押しコンテキストメニュー表示
        }
    };

    /**
     * サムネイルのセルのサイズを設定するためのオブジェクト<br/>
     * 
     */
    public static class CellSize {
        /**
         * Pixel geometry of one cell: itemWidth and itemHeight bound the thumbnail, leftMargin is
         * the space before each column, gap is the vertical space between slots, and topMargin is
         * the space above the first slot.
         */
        public int itemWidth;
        public int itemHeight;
        public int leftMargin;
        public int gap;
        public int topMargin;

        CellSize(int itemWidth, int itemHeight, int leftMargin, int gap, int topMargin) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.leftMargin = leftMargin;
            this.gap = gap;
            this.topMargin = topMargin;
        }
    }

    /**
     * Sets up scrolling, gestures, focus and the background; cellSize stays null until onLayout
     * runs after requestRelayout.
     */
    public ThumbnailViewLand(Context context, int role) {
        super(context, role);
        init(context);
    }

    private CellSize cellSizeFor(int height) {
        return computeCellSize(height);
    }

    /**
     * Fits as many CELL_HEIGHT rows into height as possible and spreads the remainder evenly over
     * the cols + 1 gaps, using that value for both gap and topMargin. Example: height 1100 gives
     * cols 3, a remainder of 80 and a gap of 80 / 4 = 20. Below 340 cols is 0 and the whole height
     * becomes the gap.
     */
    private CellSize computeCellSize(int height) {
        int cols = height / CELL_HEIGHT; // 一列に表示される枚数を計算
        int x;
        int y = x = (height - cols * CELL_HEIGHT) / (cols + 1); // 空き部分を計算
        return new CellSize(DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_MARGIN, x, y);
    }

    /**
     * Creates the GestureDetector that onTouchEvent feeds after its own handling, and makes the
     * view focusable in touch mode so D-pad keys reach onKeyDown.
     */
    private void init(Context context) {
        setHorizontalScrollBarEnabled(true);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Starts a smooth scroll using a {@link Scroller}.
     * 
     * @param scrollDelta amount to scroll in the X direction.
     */
    private void smoothScrollBy(int scrollDelta) {
        // A zero distance ends the snap at once; computeScroll calls updateFling for as long as
        // animating is set, and with no snap started there would be no Scroller for it to read.
        if (scrollDelta == 0) {
            animating = false;
            return;
        }
        scroller = new Scroller(getContext());
        // Duration grows with distance: 200 ms plus smoothScrollStepTime for each pixel, so a 120
        // px snap takes 200 + 120 * smoothScrollStepTime.
        int duration = SCROLL_DURATION_MS + Math.abs(scrollDelta) * smoothScrollStepTime;
        scroller.startScroll(ZERO_OFFSET, ZERO_OFFSET, scrollDelta, ZERO_OFFSET, duration);
        lastScrollX = ZERO_OFFSET;
    }

    /**
     * Sets the index range for which bitmaps should be loaded.
     * 
     * @param force true to use only the first column.
     */
    private void updatePreloadRange(boolean force) {
        // Turns the viewport into a column range. Example: scrollX 700, width 1920, leftMargin 50
        // and columnStride 350 give a start of 650 / 350 = 1 and an end of 2569 / 350 + 1 = 8,
        // both then clamped to 0..rowCount. With force the range is column 0 only, which onLayout
        // asks for right after creating the renderer.
        int visibleStart = (getScrollX() - cellSize.leftMargin) / columnStride;
        int visibleEnd = (getScrollX() + getWidth() - cellSize.leftMargin - 1) / columnStride + 1;
        int rangeStart = 0;
        int rangeEnd = 1;
        if (!force) {
            rangeStart = Math.max(Math.min(visibleStart, rowCount - 1), 0);
            rangeEnd = Math.max(Math.min(visibleEnd, rowCount), 0);
        }
        renderer.setVisibleRange(rangeStart, rangeEnd);
    }

    /**
     * Selects item on touch.
     * 
     * @param event Motion event to check.
     * @return whether event was handled.
     */
    private boolean handleTouchSelect(MotionEvent event) {
        // Touches are ignored before layout and while a snap Scroller runs; otherwise the hit from
        // indexAt must be on screen and map to a real item, or the selection and all touch markers
        // are cleared.
        if (isReady() == false) {
            return false;
        }
        if (animating) {
            return false;
        }
        int index = indexAt(event.getX(), event.getY());
        boolean isVisible = isItemVisible(index);
        int normalIdx = normalizeIndex(index);
        if ((normalIdx < 0) || (normalIdx >= itemCount) || isVisible == false) {
            setSelectedIndex(NO_INDEX);
            resetTouchState();
            return false;
        }
        // selectItem receives the screen index; openItem turns it into a list index itself.
        selectItem(index);
        return true;
    }

    /**
     * Draws the visible cells.
     * 
     * @param canvas Canvas to draw on.
     */
    private void drawCells(Canvas canvas) {
        if (isDragEnabled() == false) {
            return;
        }
        // Works out which columns overlap the viewport and walks their items in list order, moving
        // down one slot per item and on to the next column after columnCount items. The x value is
        // held in rowY and the y value in rowX, and drawItem receives them in that order.
        final int scrollOffset = getScrollX() - cellSize.leftMargin;
        int startColumn = (getScrollX() + getWidth() - cellSize.leftMargin - 1) / columnStride;
        int overlapColumn = scrollOffset / columnStride;
        int firstColumnIdx = Math.max(Math.min(overlapColumn, rowCount - 1), 0);
        int lastColumnExclusive = Math.max(Math.min(startColumn + 1, rowCount), 0);
        final int firstVisibleIndex = firstColumnIdx * columnCount;
        final int lastCountIndex = Math.min(lastColumnExclusive * columnCount, itemCount);
        
        int rowX = cellSize.topMargin;
        int rowY = cellSize.leftMargin + firstColumnIdx * columnStride;
        int yOffset = 0;
        for (int i = firstVisibleIndex; i < lastCountIndex; i++) {
            // 可視アイテムから表示する
            ImageItem info = items.getItem(i);
            int objectWidth = cellSize.itemWidth;
            int objectHeight = cellSize.itemHeight;
            drawItem(canvas, info, rowY, rowX, objectWidth, objectHeight);
            yOffset++;
            if (yOffset == columnCount) {
                // 行終端
                rowX = cellSize.topMargin;
                rowY += columnStride;
                yOffset = 0;
            } else {
                rowX += cellSize.itemHeight + cellSize.gap;
            }
        }
    }

    /**
     * Draws selected item.
     * 
     * @param canvas Canvas to draw on.
     */
    private void drawSelectedItem(Canvas canvas) {
        // Recomputes the selected cell's origin with the same slot spacing as indexAt (gap +
        // CELL_HEIGHT) and with leftOffset. On the axis where the item is smaller than the cell it
        // then centres the frame, using getOrder as width and getPage as height.
        int index = selectedIndex;
        if (index == NO_INDEX)
            return;

        int row = index / columnCount;
        int minX = cellSize.leftMargin + leftOffset + columnStride * row;
        int minY = cellSize.topMargin + (index - columnCount * row) * (cellSize.gap + ThumbnailViewLand.CELL_HEIGHT);
        // Picks the heavier frame (dragBitmaps[0]) while any touch flag is set, that is during a
        // finger press or a held centre key, and the lighter frame otherwise.
        int maxX = (touchFlags != 0) ? 0 : 1;
        ImageItem properties = items.getItem(normalizeIndex(index));

        // The frame bitmaps are rebuilt at the item's own size on each draw, so items of different
        // sizes get matching frames.
        buildDragBitmaps(properties.getOrder(), properties.getPage());
        if (properties.getOrder() == cellSize.itemWidth) {
            minY += (cellSize.itemHeight - properties.getPage()) / 2;
        }

        if (properties.getPage() == cellSize.itemHeight) {
            minX += (cellSize.itemWidth - properties.getOrder()) / 2;
        }

        Bitmap bitmap = dragBitmaps[maxX];
        // Shifting up and left by galleryOutlinePadding makes the padded frame surround the
        // thumbnail on all four sides.
        int innerRight = minX - galleryOutlinePadding;
        int innerBottom = minY - galleryOutlinePadding;
        canvas.drawBitmap(bitmap, innerRight, innerBottom, null);
    }

    /**
     * Does what it says, clears the currently {@link Scroller}.
     */
    private void clearScroller() {
        scroller = null;
        lastScrollX = ZERO_OFFSET;
    }

    /**
     * Clears touch state variables after event completes.
     */
    private void resetTouchState() {
        // Every marker returns to -1, the unset value that ACTION_UP and the settle methods test.
        dragOriginX = -1;
        scrollStartX = -1;
        pressScrollX = -1;
        longPressed = false;
        scrolled = false;
    }

    /**
     * Scrolls to visible item from touch event, using animation.
     * 
     * @param index column index to align to.
     * @param isSettingForward true after a gesture scroll, false after a drag.
     */
    private void scrollToItem(int index, boolean isSettingForward) {
        // Aligns a column to one viewport edge with a Scroller snap. resetScroll takes the
        // direction of the scroll that ended; when it is false the left edge is used: if the
        // column's centre has passed left of that edge the next column is brought to the margin,
        // otherwise this one is. Example: column 2 spans 750..1100 with centre 900; at scrollX 950
        // the distance is 1100 - 950 - 50 = 100, so column 3 starts 50 px in.
        boolean resetScroll = (isSettingForward ? this.scrollingLeft : this.scrollingRight);
        int deviceWidth = getColumnLeftPadding();
        int mainButtonLeft = cellSize.leftMargin + index * columnStride;
        int mainButtonRight = mainButtonLeft + columnStride;
        int symmetricAxis = mainButtonLeft + cellSize.itemWidth / 2 + cellSize.itemWidth % 2;//Oddで丸め込む
        int scrollDistance = 0;

        if (resetScroll == false) {
            int left = getScrollX();
            if (symmetricAxis < left) {
                scrollDistance = mainButtonRight - left - deviceWidth;
            } else {
                scrollDistance = mainButtonLeft - left - deviceWidth;
            }
        } else {
            // Right-edge case: the viewport's right side is aligned to the column's left or right
            // boundary, depending on whether the centre lies beyond that edge. The leftMargin -
            // deviceWidth term is zero because getColumnLeftPadding returns leftMargin.
            int previousScroll = getScrollX() + getWidth();
            if (symmetricAxis > previousScroll) {
                scrollDistance = mainButtonLeft - previousScroll - (cellSize.leftMargin - deviceWidth);
            } else {
                scrollDistance = mainButtonRight - previousScroll - (cellSize.leftMargin - deviceWidth);
            }
        }

        // animating routes computeScroll to updateFling, which steps the Scroller started by
        // smoothScrollBy and clears the flag when the Scroller ends.
        if (scrollDistance != 0) {
            animating = true;
            smoothScrollBy(scrollDistance);
            setSelectedIndex(-1);
        }
    }

    private void setModeInitial() {
        mode = MODE_REVERSED;
    }

    /**
     * GestureListener reaches the view's state partly through these static helpers, such as
     * getAnimator, setAnimator, getScrollRange and isInteractive.
     */
    static int getColumnStride(ThumbnailViewLand thumbnailviewport) {
        return thumbnailviewport.columnStride;
    }

    static int getTouchFlags(ThumbnailViewLand thumbnailviewport) {
        return thumbnailviewport.touchFlags;
    }

    private void clearLoader() {
        loader.clearCache();
    }

    private CellSize getCellSize() {
        // Derives the cell size from the window's visible frame minus the title bar height rather
        // than from the view's own height, which onLayout uses. The context must be an Activity or
        // the cast throws ClassCastException.
        Activity context = (Activity) getContext();
        Rect content = new Rect();
        Window window = context.getWindow();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(content);
        int avail = content.bottom - TitleBar.barHeight;
        return computeCellSize(avail);
    }

    static int getScrollRange(ThumbnailViewLand thumbnailviewport) {
        return thumbnailviewport.scrollRange;
    }

    static CellAnimator getAnimator(ThumbnailViewLand thumbnailviewport) {
        return thumbnailviewport.animator;
    }

    static void setTouchFlags(ThumbnailViewLand thumbnailviewport, int flags) {
        thumbnailviewport.touchFlags = flags;
    }

    static void setAnimator(ThumbnailViewLand thumbnailviewport, CellAnimator galleryanimator) {
        thumbnailviewport.animator = galleryanimator;
    }

    static boolean isInteractive(ThumbnailViewLand thumbnailviewport) {
        return thumbnailviewport.isReady();
    }

    static boolean dispatchTouch(ThumbnailViewLand thumbnailviewport, MotionEvent motionevent) {
        return thumbnailviewport.handleTouchSelect(motionevent);
    }

    /**
     * Starts a 200 ms CellAnimator scroll from the current offset by frontVisibleX and calls
     * computeScroll once to apply the first step; later steps come from the invalidate calls
     * inside computeScroll.
     */
    private void animateScrollTo(int index, int deviceWidth) {
        animator = new CellAnimator(getContext());
        // 先頭2件の場合のみ左端に寄せる
        int frontVisibleX = (index == 0 || index == 1) ? cellSize.leftMargin - deviceWidth : 0;
        animator.startScroll(getScrollX(), getScrollY(), frontVisibleX, 0, SCROLL_DURATION_MS);
        computeScroll();
    }

    private ImageList createAdapter() {
        // createAdapter is called only from recycle, so a new reversed flag, mode or sizeChoice
        // reaches the list only on the next recycle.
        String direction = reversed ? "RIGHT" : "LEFT";
        int hintType = layoutDone ? 1 : 2;
        ImageList gallery = ImageManager.createGallery(imageLoader, database, "LAND", mode,
                hintType, direction, contentsViewId, ImageItem.SEPARATOR, getCellSize(), null, sizeChoice, 0);
        return gallery;
    }

    private boolean isReady() {
        // layoutPending is set by requestRelayout and cleared only by resetState, and attached is
        // set during onLayout, so drawing and input start after the first layout pass.
        return layoutPending && attached;
    }

    private void updateFling() {

        // Steps the snap Scroller. When it has finished, animating is cleared and the Scroller
        // dropped, which hands computeScroll back to the CellAnimator path.
        boolean stillScrolling = scroller.computeScrollOffset();
        int currentScrollX = scroller.getCurrX();
        if (stillScrolling == false) {
            animating = false;
            clearScroller();
            return;
        }
        int scrollDistance = currentScrollX - lastScrollX;
        lastScrollX = currentScrollX;
        scrollBy(scrollDistance, 0);
        invalidate();
    }

    private void setContentsPosition(String bindingName) {
        this.bindingName = bindingName;
    }

    int indexAt(float screenX, float screenY) {

        int mousedX = (int) screenX;
        int mousedY = (int) screenY;
        final int margin = cellSize.leftMargin;
        final int cellPadding = cellSize.gap;
        final int originalX = cellSize.topMargin;
        int maxRows = columnCount - 1;
        // The column comes from the x position in content space, because itemWidth + leftMargin
        // equals columnStride. A touch left of the first column's margin truncates to column 0 and
        // then fails the rectangle test.
        int viewX = (getScrollX() + mousedX - leftOffset - margin) / (cellSize.itemWidth + margin);//セル＋マージンを取得してインデックスを計算
        // Slot within the column, capped at the last slot; slots here are spaced gap + CELL_HEIGHT
        // apart.
        int primaryRowsClamped = Math.min(maxRows, (mousedY - originalX) / (cellPadding + CELL_HEIGHT));
        int originalY = primaryRowsClamped;
        int indexY = originalX + (cellPadding + CELL_HEIGHT) * primaryRowsClamped;
        int indexX = margin + leftOffset + columnStride * viewX;
        int absIndex = viewX * columnCount + originalY;//論理インデックスを取得
        // The lookup uses the list index, so in reversed mode the size checked is that of the item
        // drawn at this spot.
        ImageItem info = items.getItem(normalizeIndex(absIndex));

        if (info == null)
            return -1;

        if (info.getOrder() == cellSize.itemWidth) {
            indexY += (cellSize.itemHeight - info.getPage()) / 2;//上下に余白があれば、矩形の当たり判定に半分を加算する
        }

        if (info.getPage() == cellSize.itemHeight) {
            indexX += (cellSize.itemWidth - info.getOrder()) / 2;//同じ
        }

        int bitmapWidth = info.getOrder();
        int bitmapHeight = info.getPage();
        int hitWidth = (bitmapWidth > 0) ? bitmapWidth : cellSize.itemWidth;
        int hitHeight = (bitmapHeight > 0) ? bitmapHeight : cellSize.itemHeight;
        
        // The hit area is the thumbnail's own size, with getOrder as width and getPage as height,
        // falling back to the cell size when a value is zero or less, and it reaches 5 px further
        // up and down. Example: scrollX 0 and a touch at (420, 400) give column (420 - 50) / 350 =
        // 1, slot (400 - 20) / 360 = 1 and screen index 4. A 300x200 item starts at y 380 + 50 =
        // 430, so the area spans 425..635 and this touch misses.
        if (new Rect(indexX, indexY - 5, indexX + hitWidth, indexY + hitHeight + 5)
                .contains(getScrollX() + mousedX, mousedY)){
            // Returns the screen index, not the list index; callers normalise it when they need
            // the item.
            return columnCount * viewX + originalY;
        }

        return NO_INDEX;
    }

    private void scrollIntoView(int index, boolean instant) {
        Rect bounds = getCellBounds(index);
        int left = getScrollX();
        int right = getWidth() + left;
        int deviceWidth = getColumnLeftPadding();
        // instant true gives the CellAnimator 200 ms, and false passes a zero duration.
        int duration = instant ? SCROLL_DURATION_MS : 0;
        // The cell's right side plus the margin lies past the viewport, so scroll right. In the
        // animated non-reversed case the offset reduces to bounds.right - columnStride - scrollX,
        // which puts the column at the left edge with its margin; otherwise the cell ends
        // leftMargin short of the right edge.
        if (bounds.right + deviceWidth > right) {
            animator = new CellAnimator(getContext());
            if (!reversed && instant) {
                int offset = bounds.right - deviceWidth - getWidth() - getScrollX()
                        + (getWidth() - columnStride + cellSize.leftMargin);
                animator.startScroll(getScrollX(), getScrollY(), offset, 0, duration);
            } else {
                int offset = bounds.right + deviceWidth - getWidth() - getScrollX();
                animator.startScroll(getScrollX(), getScrollY(), offset, 0, duration);
            }
            computeScroll();
        } else if (bounds.left - deviceWidth < left) {
            animator = new CellAnimator(getContext());
            int offset = bounds.left - getScrollX() - deviceWidth;
            animator.startScroll(getScrollX(), getScrollY(), offset, 0, duration);
            computeScroll();
        } else if (instant) {
            int visibleColumns = this.visibleColumns;
            if (!reversed) {
                int scrollTarget = bounds.left - deviceWidth;
                int tailCount = itemCount - index - 1;
                if (scrollTarget != left) {
                    if (tailCount < visibleColumns - 1) {
                        animateScrollTo(index, deviceWidth);
                        return;
                    }
                    animator = new CellAnimator(getContext());
                    animator.startScroll(getScrollX(), getScrollY(), scrollTarget - left, 0,
                            duration);
                    computeScroll();
                }
            } else {
                animateScrollTo(index, deviceWidth);
            }
        }
    }

    /**
     * Assembles bitmaps used for the selection frame.
     * 
     * @param placeHolderWidth frame bitmap width.
     * @param placeHolderHeight frame bitmap height.
     */
    private void buildDragBitmaps(int placeHolderWidth, int placeHolderHeight) {
        // Sizes of zero or less fall back to the cell size, so items without measured dimensions
        // still get a full-cell frame.
        if (placeHolderWidth <= 0)
            placeHolderWidth = cellSize.itemWidth;

        if (placeHolderHeight <= 0)
            placeHolderHeight = cellSize.itemHeight;

        for (int i = 0; i < dragBitmaps.length; i++) {
            dragBitmaps[i] = Bitmap.createBitmap(placeHolderWidth + 2 * galleryOutlinePadding, placeHolderHeight + 2
                    * galleryOutlinePadding, Bitmap.Config.ARGB_8888);
        }

        // Generate heavier outline during touch
        Drawable gradientDrawable = androidx.core.content.ContextCompat.getDrawable(getContext(), android.R.drawable.gallery_thumb);
        int bitmapWidth = placeHolderWidth + 2 * galleryOutlinePadding;
        int bitmapHeight = placeHolderHeight + 2 * galleryOutlinePadding;//塗りつぶす矩形
        gradientDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);

        Canvas canvas = new Canvas();
        canvas.setBitmap(dragBitmaps[0]);//強調表示形式
        gradientDrawable.setState(View.PRESSED_ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        gradientDrawable.draw(canvas);

        // Generate lighter outline
        canvas.setBitmap(dragBitmaps[1]);//通常表示形式
        gradientDrawable.setState(View.ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET);
        gradientDrawable.draw(canvas);
    }

    /**
     * Finds the column that straddles a viewport edge so that a settle can snap to it. Forward
     * searches test the right edge, first rightwards by up to visibleColumns columns and then
     * leftwards; backward searches test the left edge, leftwards to column 0 and then rightwards.
     * It returns -1 as soon as a column boundary sits exactly on the edge, when nothing needs
     * snapping.
     */
    private int findVisibleIndex(boolean setForward) {
        boolean matchForward = setForward ? scrollingLeft : scrollingRight;
        int visibleLeft = getScrollX();
        int visibleRight = getScrollX() + getWidth();
        if (matchForward) {
            int leftIndex = (getScrollX() + getWidth() - cellSize.leftMargin) / columnStride;
            for (int index = leftIndex; (index != rowCount - 1) && (index <= leftIndex + visibleColumns); index++) {
                int left = (index * columnStride) + cellSize.leftMargin;
                int right = left + columnStride;
                if ((left < visibleRight) && (right > visibleRight)) {
                    return index;
                } else if (right == visibleRight) {
                    return -1;
                }
            }
            int index;
            for (index = leftIndex; (index >= 0) && (index >= Math.max(0, leftIndex - visibleColumns)); --index) {
                int left = (index * columnStride) + cellSize.leftMargin;
                int right = left + columnStride;
                if ((left < visibleRight) && (right > visibleRight)) {
                    return index;
                } else if (right == visibleRight) {
                    return -1;
                }
            }
            return index;
        } else {
            int startIndex = visibleLeft / columnStride;
            int index;
            for (index = startIndex; index != 0; --index) {
                int left = index * columnStride;
                int right = left + columnStride;
                if ((left < visibleLeft) && (right > visibleLeft)) {
                    return index;
                } else if (left == visibleLeft) {
                    return -1;
                }
            }
            // 先頭まで見つからなければ、そこから右方向に探す
            for (; (index != rowCount - 1)
                    && (index <= visibleColumns + startIndex); index++) {
                int left = index * columnStride;
                int right = left + columnStride;
                if ((left < visibleLeft) && (right > visibleLeft)) {
                    return index;
                } else if (left == visibleLeft) {
                    return -1;
                }
            }
            return index;
        }
    }

    /**
     * サーバーサイドから取得したインデックスをクライアントサイドのインデックスを変換.
     * 
     * @param   position   サーバーサイドのインデックス
     * @return　クライアント側のインデックス<br/>下記場合に -1 を返却する<br/>・引数のインデックスが０未満の場合<br/>
     *                       ・引数のインデックスがthumbnails保持数 - 1より多い場合<br/>
     */
    public int toLogicalIndex(int position) {
        // Mirrors the column order, the inverse of normalizeIndex. Example: reversed, columnCount
        // 3, rowCount 4, not fitsOnScreen: position 7 is column 2, slot 1, which becomes column 3
        // - 2 = 1 and screen index 4; normalizeIndex(4) gives 7 back. When all columns fit,
        // visibleColumns replaces rowCount.
        if (position < 0 || position > (itemCount - 1)) {
            return -1;
        } else if (!reversed) {
            return position;
        } else {
            int row = position / columnCount;
            int colLeft = position - (row * columnCount);
            int rows = fitsOnScreen ? visibleColumns : rowCount;
            rows -= 1;

            return (rows - row) * columnCount + colLeft;

        }
    }

    /**
     * 読み込み前のサムネイルとして真っ白の画像を返す<br/>
     * @param element 対象のImageItem<br/>
     * @return emptyBitmap 読み込み前のサムネイル<br/>
     */
    public Bitmap getPlaceholder(ImageItem element) {
        // Created once at first use with the current cell size and filled opaque white, then
        // shared by every image item.
        if (ImageManager.isImage(element)) {
            if (emptyBitmap == null) {
                emptyBitmap = Bitmap.createBitmap(cellSize.itemWidth, cellSize.itemHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(emptyBitmap);
                canvas.drawARGB(255, 255, 255, 255);
            }
            return emptyBitmap;
        } else {
            return null;
        }
    }

    /**
     * 引数indexが０未満の場合、-1を返す<br/>
     * 引数indexがthumbnails保持数 - 1より多い場合、-1を返す<br/>
     * @param index 計算対象のインデックス<br/>
     * @return 計算結果のインデックス
     */
    int clampIndex(int index) {
        // Non-reversed: a valid list index comes back unchanged and anything else gives -1.
        // Reversed: a screen index is accepted when normalizeIndex maps it to an item and is then
        // capped at itemCount - 1. onKeyDown only compares the result with -1, to refuse moves
        // onto empty cells.
        if (!reversed) {
            if (index >= 0 && index <= itemCount - 1) {
                return Math.min(itemCount - 1, index);
            } else {
                return -1;
            }
        } else {
            int normalized = normalizeIndex(index);
            if (normalized >= 0 && normalized <= itemCount - 1) {
                return Math.min(itemCount - 1, index);
            } else {
                return -1;
            }
        }
    }

    /**
     * normalize index.
     * 
     * @param index　normalize対象的インデックス<br/>
     * @return　計算後のindex<br/>
     */
    public int normalizeIndex(int index) {
        // -1 passes through, so NO_INDEX stays NO_INDEX.
        if(index == -1){
            return index;
        }
        if (reversed) {
            // Reversed mode mirrors the column: column c becomes maxLines - 1 - c and the slot is
            // kept. Example: columnCount 3, rowCount 4, not fitsOnScreen: index 4 is column 1,
            // slot 1, giving 3 * 2 + 1 = 7; index 2 gives 11, which lies past itemCount 10 and
            // becomes -1 below.
            int line = index / columnCount;//行を算出
            int colLeft = index - line * columnCount;//列を算出
        
            int maxLines = fitsOnScreen ? visibleColumns : rowCount;
            int realLine = (maxLines - 1) - line;
            index = columnCount * realLine + colLeft;//index算出
        }
        // Any result outside the list becomes -1, empty slots in a partly filled column included.
        if (index < 0 || index > (itemCount - 1)) {
            index = -1;

        }
        return index;
    }

    /**
     * Bounds of the thumbnail box, spaced itemHeight + gap apart vertically and columnStride apart
     * horizontally, with the gap below counted in the bottom. Example: index 4, columnCount 3, gap
     * 20 and topMargin 20 give column 1, slot 1, so (400, 340, 700, 660). isItemVisible uses it
     * for its horizontal overlap test.
     */
    Rect getItemBounds(int index) {
        int row = index / columnCount;
        int top = cellSize.topMargin + (index - row * columnCount) * (cellSize.itemHeight + cellSize.gap);
        int left = cellSize.leftMargin + row * columnStride;
        int right = left + cellSize.itemWidth;
        int bottom = top + cellSize.itemHeight + cellSize.gap;
        return new Rect(left, top, right, bottom);
    }

    /**
     * Slot bounds used for scrolling, spaced gap + CELL_HEIGHT apart vertically and shifted by
     * leftOffset. In normal order column 0 starts at 0, so scrolling to it reaches the very start;
     * in reversed order the last column gets one extra leftMargin.
     */
    Rect getCellBounds(int index) {
        int row = index / columnCount;
        int line = (index - row * columnCount);
        int top = cellSize.topMargin + line * (cellSize.gap + CELL_HEIGHT);
        int left;
        int right;

        if (!reversed) {
            if (row == 0) {
                left = 0;
            } else {
                left = leftOffset + row * columnStride + cellSize.leftMargin;
            }
        }
        else {
            left = leftOffset + row * columnStride + cellSize.leftMargin;

            // 最後の列の場合のみ　１マージン余計に加算
            if (row == rowCount -1) {
                left += cellSize.leftMargin;
            }
        }
        right = left + cellSize.itemWidth;
        int bottom = top + CELL_HEIGHT + cellSize.gap;
        return new Rect(left, top, right, bottom);
    }

    public void prefetchItem(int position) {
        // NO_INDEX is skipped, and any other position is marked as not yet loaded. This needs a
        // completed layout, since the renderer is created in onLayout and dropped by resetState.
        if (position != NO_INDEX) {
            renderer.markItemUnloaded(position);
        }
    }

    /**
     * 画面をスクロールするの必要があるか.
     * 
     * @return　スクロールする必要がある場合はtrue　ない場合はfalse
     */
    public boolean isScrollable()
    {
        // True when there are more columns than fit on screen; without that, touch moves, scrolls
        // and flings are ignored.
        return (rowCount) > (visibleColumns);
    }

    /**
     * 表示順<br/>
     * @return　表示順<br/>
     */
    public boolean isReversed() {
        return reversed;
    }

    /**
     * サムネイルを表示すべきか.
     * 
     * @return　表示すべき場合はtrue　ない場合はfalse
     */
    boolean isItemVisible(int index) {
        // Only the horizontal extent is checked, against the current scroll offset; an item that
        // merely touches an edge counts as not visible.
        Rect bounds = getItemBounds(index);

        int left = getScrollX();
        int right = left + getWidth();

        if (bounds.right <= left) {
            return false;
        }

        if (bounds.left >= right) {
            return false;
        }

        return true;
    }
    /**
     * @return true if dragging is available.
     */
    public boolean isDragEnabled() {
        return false;
    }

    /**
     * @param canvas Canvas to draw on.
     * @param item ImageItem　objects.
     * @param left The x coordinate of the item.
     * @param top The y coordinate of the item.
     * @param width The width of the item.
     * @param height The height of the item.
     */
    public void drawItem(Canvas canvas, ImageItem item, int left, int top, int width, int height) {
    }

    /**
     * Draws a bitmap for an item onscreen.
     * 
     * @param canvas Canvas to draw on.
     * @param info ImageItem　objects.
     * @param bitmap Bitmap to draw.
     * @param left The x coordinate of the item.
     * @param top The y coordinate of the item.
     * @param width The width of the item.
     * @param height The height of the item.
     */
    public void drawItemBitmap(Canvas canvas, ImageItem info, final Bitmap bitmap, int left, int top, int width,
            int height) {

        // Centres the bitmap in the width x height box at its own size, without scaling; a bitmap
        // larger than the box gets negative offsets and extends past it.
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int hCenter = (width - bitmapWidth) / 2;
            int dstHeight = (height - bitmapHeight) / 2;
            srcRect.set(0, 0, bitmapWidth, bitmapHeight);
            left += hCenter;
            top += dstHeight;
            dstRect.set(left, top, left + bitmapWidth, top + bitmapHeight);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        } else {
            // With no bitmap yet, the shared placeholder is centred the same way.
            Bitmap bitmapPlaceholder = getPlaceholder(info);
            int bitmapWidth = bitmapPlaceholder.getWidth();
            int bitmapHeight = bitmapPlaceholder.getHeight();
            srcRect.set(0, 0, bitmapWidth, bitmapHeight);
            int finalLeft = left + (width - bitmapWidth) / 2;
            int finalTop = top + (height - bitmapHeight) / 2;
            dstRect.set(finalLeft, finalTop, finalLeft + bitmapWidth, finalTop + bitmapHeight);
            canvas.drawBitmap(bitmapPlaceholder, srcRect, dstRect, null);
        }
    }

    /**
     * 画面の切り替え時に、表示用にItemを読み込む<br/>
     * （位置リストア指定版）
     * @param viewIndex 選択されているindex<br/>
     */
    public void openItem(int viewIndex) {
        // viewIndex is a screen index, and the range check and the item lookup use its list index.
        // The base index gets the list index in reversed mode and viewIndex otherwise, which are
        // equal when not reversed, and the listener then receives the file name, view id and
        // index.
        int index = normalizeIndex(viewIndex);
        if (index >= 0 && index < items.getCount()) {
            pendingIndex = viewIndex;
            setSelectedIndex(viewIndex);
            ImageItem info = items.getItem(normalizeIndex(viewIndex));
            setContentsPosition(info.getFileName());
            setContentsViewId(info.getViewId());
            this.index = pendingIndex;
            if (isReversed()) {
                this.index = index;
            }
            listener.onItemSelected(this.bindingName, contentsViewId, this.index);
        }
    }

    /**
     * 画面の切り替え時に、表示用にItemを読み込む<br/>
     * @param selectedIndex 選択されているindex<br/>
     */
    public void selectItem(int selectedIndex) {
        openItem(selectedIndex);
    }

    /**
     * 画面の切り替え時に前回位置に復帰し、Cursorに注目を当てる
     */
    public void restorePosition(boolean force) {
        // index holds a list index; reversed mode turns it into a screen index before selecting,
        // and an out-of-range value means no selection. setSelectedIndexWhenInit starts an
        // animated scroll to the cell, and scrollToIndex then sets the offset straight to its
        // column.
        attached = true;
        int selectedIndex = index;
        if (selectedIndex >= 0 && selectedIndex < itemCount) {
            pendingIndex = selectedIndex;
        } else {
            pendingIndex = NO_INDEX;
        }

        if ((pendingIndex != NO_INDEX) && (reversed)) {
            pendingIndex = toLogicalIndex(selectedIndex);
        }
        setSelectedIndexWhenInit(pendingIndex);
        if (pendingIndex != NO_INDEX) {
            scrollToIndex(pendingIndex);
        }
        // With no selection in reversed mode the view opens at the right end, where list item 0 is
        // drawn: the last visible screen column when everything fits, otherwise the column holding
        // itemCount - 1.
        if ((pendingIndex == NO_INDEX) && (reversed)) {
            if (fitsOnScreen) {
                scrollToIndex(visibleColumns * columnCount - 1);
            } else {
                scrollToIndex(itemCount - 1);
            }

        }
    }

    /**
     * リレイアウトが完了すれば読み込み表示.
     */
    public void showWhenReady() {
        // Runs only after recycle() has cleared detached and only while the view is hidden.
        // refresh() sets detached again.
        if (detached == false && !isShown()) {
            reloadHandler.sendEmptyMessage(0);
            requestFocus();
        }
    }

    /**
     * スクロール位置の比率を設定
     * 
     * @param offset スクロール位置の比率
     */
    public void setScrollRatio(float offset) {
        scrollRatio = offset;
    }

    /**
     * 使用リソースを解放.
     */
    @Override
    public void refresh() {
        // After refresh, items and listener are null; recycle() must run before the
        // view is used again.
        detached = true;

        if (loader != null) {
            loader.stop();
        }
        resetState();
        if (items != null) {
            items.reset();
            items = null;
        }

        listener = null;
        imageLoader = null;
        // Removing message 0 keeps a queued show from reaching reloadHandler, which would call the
        // listener that was just cleared.
        if (reloadHandler != null) {
            reloadHandler.removeMessages(0);
        }

    }

    public void scrollToRatio(float ratio) {
        // ratio is a fraction of scrollRange: 0.5 with a scrollRange of 1400 scrolls to 700, and
        // scrollTo then clamps the result.
        scrollTo(Math.round(ratio * scrollRange), 0);
    }

    public void scrollToIndex(int position) {
        // Puts the cell's column leftMargin px from the left edge; for column 0 in normal order
        // that is -leftMargin, which scrollTo clamps to 0.
        Rect bounds = getCellBounds(position);
        scrollTo(bounds.left - cellSize.leftMargin, 0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Content width reported to the scroll bar: scrollRange plus one viewport, so with the
        // default extent of one view width the thumb covers width / (scrollRange + width) of the
        // track.
        return scrollRange + getWidth();
    }

    @Override
    public void computeScroll() {
        // The order of checks matters: a long press freezes all animation, a Scroller snap
        // (animating) comes next, and otherwise a CellAnimator scroll or fling is stepped. Each
        // step invalidates, and the draw that follows calls computeScroll again, which keeps the
        // motion going.
        if (longPressed) {
            return;
        }
        if (animating) {
            updateFling();
            return;
        }
        if (animator != null) {
            boolean stillScrolling = animator.computeScrollOffset();//スクロールにおける各項目を計算
            int currX = animator.getCurrX();
            scrollTo(currX, 0);
            if (!stillScrolling) {
                // A finished CellAnimator can ask for a follow-up snap; its snapDistance goes
                // through smoothScrollBy, and animating routes the next computeScroll calls to
                // updateFling.
                if (animator.snapPending) {
                    animating = true;
                    smoothScrollBy(animator.snapDistance);
                    invalidate();

                }
                animator = null;
                return;
            }
            invalidate();
        } else {
            super.computeScroll();
        }
    }

    @Override
    public void recycle() {
        // setSizeChoice runs while layoutPending may still be set from the previous layout, and in
        // that case it leaves sizeChoice as it is; resetState clears that flag only afterwards.
        setSizeChoice(DEFAULT_SIZE_CHOICE);
        requestFocus();
        detached = false;
        clearLoader();
        resetState();

        if (items != null) {
            items.reset();
            items = null;
        }
        // A fresh list is built for the current settings, and the saved index is dropped when the
        // new list is shorter; requestRelayout then makes onLayout recompute the geometry and
        // restore the position.
        items = createAdapter();
        itemCount = items.getCount();
        if (index < 0 || index >= itemCount) {
            index = NO_INDEX;
        }
        requestRelayout();
    }

    @Override
    public void initialize(CmcSession mangaproxy, SQLiteDatabase sqlitedatabase) {
        // Must run before recycle, which clears the loader's cache, and before requestRelayout,
        // which does nothing while loader is null. The view stays invisible until reloadHandler
        // handles message 0.
        imageLoader = mangaproxy;
        database = sqlitedatabase;
        setModeInitial();
        setVisibility(View.INVISIBLE);
        setHorizontalScrollBarEnabled(true);
        setScrollbarFadingEnabled(true);
        loader = new ImageLoader(handler);
        getBingding();
    }

    /**
     * Marks ThumbnailViewLand as needing to be remeasured.
     */
    public void requestRelayout() {
        // layoutPending is what makes onLayout rebuild the geometry and the renderer; without it a
        // layout pass keeps the old values.
        if (loader == null) {
            return;
        }
        layoutPending = true;
        requestLayout();
    }

    /**
     * サムネイル表示リソースをリリースする
     * 
     */
    public void resetState() {
        // Cancels a pending long press, stops any CellAnimator, releases the renderer and clears
        // layoutPending, so isReady turns false and onDraw and the input handlers return early
        // until the next requestRelayout.
        handler.removeCallbacks(longPressTask);
        animator = null;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        layoutPending = false;
        selectedIndex = NO_INDEX;
    }

    int getColumnLeftPadding() {
        return cellSize.leftMargin;
    }

    /**
     * Returns the absolute position of the currently selected item.　現在選択しているインデックスを戻す
     * 
     * @return selected item index
     */
    public int getCurrentSelection() {
        return selectedIndex;
    }

    int getMaxVisibleColumns() {
        // Counts whole columns after the first and adds one, never going below 1. Example: width
        // 1920 gives 1570 / 350 + 1 = 5, and width 300 truncates -50 / 350 to 0 and gives 1.
        final int sumWidth = cellSize.itemWidth + cellSize.leftMargin;
        int viewWidth = getWidth();
        int selected = (viewWidth - cellSize.itemWidth - cellSize.leftMargin)/ (sumWidth) + 1;//セル＋マージン　をDraw処理と同じ
        return (selected <= 0) ? 1 : selected;

    }

    /*
     * (非 Javadoc)
     * @see android.view.View#onDraw()
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isReady() == false) {
            return;
        }

        // Layer order: cached thumbnail blocks first, then per-cell drawing, then the selection
        // frame on top; the preload range is updated last, from the offset that was just drawn.
        renderer.drawBlocks(canvas, getWidth(), getHeight(), getScrollX());
        drawCells(canvas);
        drawSelectedItem(canvas);
        updatePreloadRange(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isReady()) {
            return false;
        }
        // With a selection, arrows move within the grid and clampIndex refuses steps onto empty
        // cells; up and down stay inside the column, while left and right jump one whole column of
        // columnCount items.
        int index = selectedIndex;
        if (index != NO_INDEX) {
            // 範囲外への移動は無視する
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (clampIndex(index - 1) == -1)
                        break;

                    // if at top of column, don't wrap
                    if (index % columnCount != 0) {
                        index--;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (clampIndex(index + 1) == -1)
                        break;

                    // if at bottom of column, don't wrap
                    if (index % columnCount < columnCount - 1) {
                        index++;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (clampIndex(index - columnCount) != -1) {
                        index -= columnCount;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (clampIndex(index + columnCount) != -1) {
                        index += columnCount;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Holding the centre key sets the long-press bit, which selects the heavier
                    // frame, and arms longPressTask; onKeyUp cancels the task when the key is
                    // released earlier.
                    touchFlags |= FLAG_LONG_PRESS;
                    handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else {
            // With no selection, the first arrow press picks a start cell among the visible
            // columns, firstColumn to lastColumn, computed as in updatePreloadRange.
            int firstColumn = (getScrollX() - cellSize.leftMargin) / columnStride;
            int lastColumn = (getScrollX() + getWidth() - cellSize.leftMargin - 1) / columnStride;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (columnCount == 1) {
                        break;
                    }
                    // Up: scans the visible columns from the right in normal order, or from the
                    // left in reversed order, and takes the lowest slot that holds an item; slot 0
                    // is accepted only in the last column scanned. Setting i and the column
                    // counter past their limits ends both loops.
                    if (!reversed) {
                        int rightmostIndex = columnCount * lastColumn;
                        if (!isItemVisible(rightmostIndex)) {
                            lastColumn--;
                            rightmostIndex = Math.max(0, rightmostIndex - columnCount);
                        }

                        while (lastColumn >= 0 && lastColumn >= firstColumn) {
                            for (int i = columnCount - 1; i >= 0; i--) {
                                int candidateIndex = rightmostIndex + i;

                                // 先頭行は最後の列でのみ選択する
                                if (normalizeIndex(candidateIndex) != -1
                                        && ((i != 0) || ((i == 0) && (lastColumn == firstColumn)))) {
                                    index = candidateIndex;
                                    i = -1;
                                    lastColumn = firstColumn - 1;
                                }
                            }
                            rightmostIndex -= columnCount;
                            lastColumn--;
                        }
                    }
                    else {
                        int rightmostIndex = Math.min(itemCount - 1, columnCount * firstColumn);
                        if (!isItemVisible(rightmostIndex)) {
                            rightmostIndex += columnCount;
                            firstColumn++;
                        }

                        while (firstColumn <= lastColumn) {
                            for (int i = columnCount - 1; i >= 0; i--) {
                                int candidateIndex = rightmostIndex + i;

                                // 先頭行は最後の列でのみ選択する
                                if (normalizeIndex(candidateIndex) != -1
                                        && ((i != 0) || ((i == 0) && (firstColumn == lastColumn)))) {
                                    index = candidateIndex;

                                    i = -1;
                                    firstColumn = lastColumn + 1;
                                }
                            }
                            rightmostIndex += columnCount;
                            firstColumn++;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (columnCount == 1) {
                        break;
                    }
                    // Down: takes slot 0 of the leftmost visible column in normal order, or of the
                    // rightmost one in reversed order, stepping one column inward when that cell
                    // is off screen.
                    if (!reversed) {
                        int leftmostIndex = Math.min(itemCount - 1, firstColumn * columnCount);
                        if (!isItemVisible(leftmostIndex)) {
                            leftmostIndex += columnCount;
                            leftmostIndex = Math.min(itemCount - 1, leftmostIndex);
                        }
                        if (normalizeIndex(leftmostIndex) != -1) {
                            index = leftmostIndex;
                        }
                    }
                    else {
                        int leftmostIndex = columnCount * lastColumn;
                        if (!isItemVisible(leftmostIndex)) {
                            leftmostIndex = Math.max(0, leftmostIndex - columnCount);
                        }

                        if (normalizeIndex(leftmostIndex) != -1) {
                            index = leftmostIndex;
                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    int leftmostIndex;
                    // Left: tries the top of the rightmost visible column, capped at the last
                    // column in normal order and moved one column left when off screen, then scans
                    // leftwards for the first column whose top cell holds an item.
                    if (!reversed) {
                        if (rowCount - 1 < lastColumn) {
                            lastColumn = rowCount - 1;
                        }
                        leftmostIndex = Math.min(itemCount - 1, columnCount * lastColumn);
                    } else {
                        leftmostIndex = Math.max(0, columnCount * lastColumn);
                    }
                    if (!isItemVisible(leftmostIndex)) {
                        leftmostIndex = Math.max(0, leftmostIndex - columnCount);
                    }
                    if (normalizeIndex(leftmostIndex) != -1) {
                        index = leftmostIndex;
                        break;
                    }
                    leftmostIndex = columnCount * lastColumn;
                    while (lastColumn >= 0 && lastColumn >= firstColumn) {
                        if (normalizeIndex(leftmostIndex) != -1) {
                            index = leftmostIndex;
                            break;
                        }
                        lastColumn--;
                        leftmostIndex -= columnCount;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Right: the mirror of Left, starting from the leftmost visible column and
                    // scanning rightwards.
                    int leftmostIndex = Math.min(itemCount - 1, columnCount * firstColumn);
                    if (!isItemVisible(leftmostIndex)) {
                        leftmostIndex += columnCount;
                        leftmostIndex = Math.min(itemCount - 1, leftmostIndex);
                    }
                    if (normalizeIndex(leftmostIndex) != -1) {
                        index = leftmostIndex;
                        break;
                    }
                    leftmostIndex = columnCount * firstColumn;
                    while (firstColumn <= lastColumn) {

                        if (normalizeIndex(leftmostIndex) != -1) {
                            index = leftmostIndex;
                            firstColumn = lastColumn + 1;
                        }
                        firstColumn++;
                        leftmostIndex += columnCount;
                    }
                    break;
                }
                default:

                    return super.onKeyDown(keyCode, event);
            }
        }

        // setSelectedIndex also stores the list index and scrolls the cell into view; if no case
        // chose a cell, index is still NO_INDEX and the selection stays cleared.
        setSelectedIndex(index);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isReady()) {
            return false;
        }

        if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Releasing the centre key clears the long-press bit, cancels longPressTask and opens
            // the selected item; with no selection selectItem gets NO_INDEX, which openItem
            // ignores.
            touchFlags &= ~FLAG_LONG_PRESS;
            invalidate();
            handler.removeCallbacks(longPressTask); // cancel the check for long pressing
            selectItem(selectedIndex);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry is recomputed only after requestRelayout; other layout passes keep the current
        // cell size, renderer and scroll range.
        if (!layoutPending) {
            return;
        }
        int height = bottom - top;
        cellSize = cellSizeFor(height);

        // Worked numbers for height 1100 and 10 items: gap 20, columnCount (1100 - 300) / 320 + 1
        // = 3, rowCount (10 + 2) / 3 = 4, columnStride 350 and scrollRange 350 * 4 + 50 - width.
        columnCount = (height - cellSize.itemHeight) / (cellSize.itemHeight + cellSize.gap) + 1;
        rowCount = (itemCount + columnCount - 1) / columnCount;

        columnStride = cellSize.leftMargin + cellSize.itemWidth;//列幅+縦マージン
        scrollRange = (columnStride * rowCount) + cellSize.leftMargin
                - (right - left);

        // A negative range means everything fits, and scrollTo then clamps every offset to 0.
        // Reversed mode uses leftOffset to push the columns right by the part of a column that is
        // left over: with width 1920, (1920 - 50) % 350 = 120.
        if (scrollRange < 0) {
            // Negative scroll size means thumbnails all fit on screen.
            if (reversed) {
                leftOffset = (right - left - cellSize.leftMargin) % columnStride;
            }
            else {
                leftOffset = 0;
            }
        }
        else {
            leftOffset = 0;
        }

        visibleColumns = getMaxVisibleColumns();

        // fitsOnScreen makes normalizeIndex and toLogicalIndex mirror across visibleColumns
        // instead of rowCount, so in reversed mode the data starts at the rightmost visible column
        // even when some screen columns are empty.
        if (rowCount < visibleColumns) {
            fitsOnScreen = true;// リストに実際の画面に適合します。
        }
        else {
            fitsOnScreen = false;
        }

        // The old renderer is released before a new one is built for the new geometry; the new one
        // receives the item list, loader and cell metrics, and invalidateTask to repaint with.
        if (renderer != null) {
            renderer.release();
        }

        renderer = new LandImageBlockManager(handler, invalidateTask, items, loader, this, cellSize, columnCount,
                height, CELL_HEIGHT, leftOffset);
        // restorePosition needs the new geometry and sets attached, and the forced preload that
        // follows asks for column 0 only. With an empty list the view is revealed here directly.
        restorePosition(changed);
        updatePreloadRange(true);
        if (itemCount == 0) {
            showWhenReady();
        }

        attached = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isReady()) {
            return false;
        }
        int currentTouchX = (int) event.getX();
        int currentTouchY = (int) event.getY();
        switch (event.getAction()) {
            // A press sets STATE_PENDING, which switches the selection frame to its heavier form
            // until ACTION_UP clears the bit.
            case MotionEvent.ACTION_DOWN:
                touchFlags |= STATE_PENDING;
                invalidate();
                touchDownX = currentTouchX;
                touchDownY = currentTouchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if(isScrollable() == false)
                {
                    return false;
                }
                // Moves scroll here only during a long press; ordinary scrolls come through
                // GestureListener.onScroll. Nothing happens until the finger has moved 16 px on
                // either axis; after that each move scrolls by the x change since the previous
                // event, clears the selection and records where the drag began.
                if (longPressed) {
                    int draggingXDiff = touchDownX - currentTouchX;
                    int draggingYDiff = touchDownY - currentTouchY;
                    if(Math.abs(draggingXDiff) < 16 && Math.abs(draggingYDiff) < 16 && !scrolled)
                    {
                        return false;
                    }
                    touchDownX = currentTouchX;
                    scrolled = true;
                    if (draggingXDiff > 0) {
                        scrollingRight = false;
                    }
                    else {
                        scrollingRight = true;
                    }
                    if (pressScrollX == -1) {
                        pressScrollX = getScrollX();
                        if (dragOriginX == -1) {
                            dragOriginX = pressScrollX;
                        }
                    }
                    selectionPending = false;
                    setSelectedIndex(NO_INDEX);
                    scrollBy(draggingXDiff, 0);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A long press released without a drag selects the item under the finger and
                // returns before the gesture detector sees the release.
                if (longPressed && (!scrolled)) {
                    handleTouchSelect(event);
                    resetTouchState();
                    touchFlags &= ~STATE_PENDING;
                    invalidate();
                    return false;
                }
                // scrollStartX marks a gesture scroll and pressScrollX a long-press drag. When
                // both happened, selectionPending tells which came last; each settle method then
                // snaps to the column cut by the chosen edge and clears its own marker.
                boolean flag0 = false;
                boolean flag1 = false;
                if (scrollStartX != -1) {
                    flag0 = true;
                }
                if (pressScrollX != -1) {
                    flag1 = true;
                }
                if (flag1 && flag0) {
                    if (selectionPending) {
                        settleForward();
                    } else {
                        settleBackward();
                    }
                } else if (flag1 && !flag0) {
                    settleBackward();
                } else if (!flag1 && flag0){
                    settleForward();
                }
                resetTouchState();
                touchFlags &= ~STATE_PENDING;
                invalidate();
                break;
            default:
                break;
        }
        // Every event that gets this far also goes to the GestureDetector, which drives onDown,
        // onScroll, onFling, onLongPress and onSingleTapUp.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * スクロールの処理
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Offsets are clamped to 0..scrollRange, so with a negative scrollRange every target
        // becomes 0. The ratio is taken from getScrollX() before super.scrollTo moves the view.
        x = Math.max(Math.min(scrollRange, x), 0);
        if (cellSize != null) {
            setScrollRatio((float) getScrollX() / scrollRange);
        }
        super.scrollTo(x, y);
    }

    @Override
    public void setReversedFlag(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * 選択Itemのsetter
     * @param position 選択Itemのindex<br/>
     */
    public void setSelectedIndex(int position) {
        // Normal order caps the index at the last item; reversed order keeps a screen index only
        // when normalizeIndex finds an item there. A valid selection stores its list index in
        // index and is scrolled into view with zero duration.
        if (selectedIndex == position) {
            return;
        }
        if (!reversed) {
            selectedIndex = Math.min(position, itemCount-1);
        } else if (normalizeIndex(position) != -1) {
            selectedIndex = position;
        } else {
            selectedIndex = -1;
        }

        if (selectedIndex != -1) {
            index = normalizeIndex(selectedIndex);
            scrollIntoView(selectedIndex, false);
        }
        invalidate();
    }

    public void setSelectedIndexWhenInit(int position) {
        
        // Used while restoring: reversed order skips the item check, and the cell is brought into
        // view with the 200 ms animation.
        if (position == selectedIndex) {
            return;
        }
        if (!reversed) {
            selectedIndex = Math.min(position, itemCount-1);
        } else {
            selectedIndex = position;
        }

        if (selectedIndex != NO_INDEX) {
            scrollIntoView(selectedIndex, true);
        }
        invalidate();
    }

    /**
     * 情報表示サイズ種別を切り替える
     * 
     * @param sizeType 情報表示サイズ種別<br/>
     */
    public void setSizeChoice(int sizeType) {
        // Changes are ignored while layoutPending is set, that is from requestRelayout until
        // resetState; a new value reaches the list only when createAdapter next runs.
        if (layoutPending) {
            return;
        }
        if (sizeChoice != sizeType) {
            sizeChoice = sizeType;
        }

    }

    /**
     * Settles scroll position if necessary after a backward touch scroll.
     */
    public void settleBackward() {
        // Runs only after a long-press drag; findVisibleIndex and scrollToItem both read
        // scrollingRight here, so the drag direction picks the viewport edge to snap against.
        if (pressScrollX == -1) {
            return;
        }
        int visibleIndex = findVisibleIndex(false);
        if (visibleIndex != -1) {
            scrollToItem(visibleIndex, false);
        }
        pressScrollX = -1;
        scrolled = false;
    }

    /**
     * Settles scroll position if necessary after a forward touch scroll.
     */
    public void settleForward() {
        // The gesture-scroll counterpart, with scrollingLeft choosing the edge.
        if (scrollStartX == -1) {
            return;
        }
        int visibleIndex = findVisibleIndex(true);
        if (visibleIndex != -1) {
            scrollToItem(visibleIndex, true);
        }
        scrollStartX = -1;
    }

    /**
     * Constructor used when the view is inflated from a layout file.
     */
    public ThumbnailViewLand(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    /**
     * Turns GestureDetector callbacks into selection, gesture scrolling, flinging and long-press
     * state, partly through the view's static helpers.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            if (ThumbnailViewLand.isInteractive(ThumbnailViewLand.this) == false) {
                return false;
            }
            // In reversed mode with all columns on screen, a press during a snap is ignored.
            if (reversed && fitsOnScreen && animating)
                return false;
            // A press during a CellAnimator scroll only stops it, without selecting anything.
            if (getAnimator(ThumbnailViewLand.this) != null) {
                if (!getAnimator(ThumbnailViewLand.this).isFinished()) {
                    getAnimator(ThumbnailViewLand.this).forceFinished(true);
                    return false;
                }
            }
            // Otherwise the pressed cell is highlighted, or the selection is cleared when the
            // press misses every visible item; opening waits for onSingleTapUp.
            int index = indexAt(event.getX(), event.getY());
            boolean onx = isItemVisible(index);
            int nix = normalizeIndex(index);
            if (nix >= 0 && nix < itemCount && onx) {
                setSelectedIndex(index);
            } else {
                setSelectedIndex(NO_INDEX);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downMotion, MotionEvent curMotion, float velocityX, float velocityY) {
            if (!isInteractive(ThumbnailViewLand.this)) {
                return false;
            }

            if (longPressed) {
                return false;
            }            
            if(isScrollable() == false)
            {
                return false;
            }
            float startY = downMotion.getY();
            float currentY = curMotion.getY();
            float startX = downMotion.getX();
            float currentX = curMotion.getX();
            // Mostly vertical flings are ignored. Horizontal velocity, in pixels per second, is
            // clamped to ±2500 and negated, because a finger moving right must lower the scroll
            // offset; the fling is bounded by 0..scrollRange, and the grid metrics reach the
            // animator first.
            if (Math.abs(startY - currentY) > Math.abs(startX -currentX)) {// 縦方向の移動が大きい場合は処理しない
                return false;
            }
            if (velocityX > MAX_FLING_VELOCITY) {
                velocityX = MAX_FLING_VELOCITY;
            } else if (velocityX < -MAX_FLING_VELOCITY) {
                velocityX = -MAX_FLING_VELOCITY;
            }
            animating = false;
            setSelectedIndex(NO_INDEX);
            setAnimator(ThumbnailViewLand.this, new CellAnimator(getContext()));
            getAnimator(ThumbnailViewLand.this).setGridMetrics(cellSize, getWidth(),
                    ThumbnailViewLand.getColumnStride(ThumbnailViewLand.this), visibleColumns);
            getAnimator(ThumbnailViewLand.this).fling(getScrollX(), 0,
                    -(int) velocityX, 0, 0, getScrollRange(ThumbnailViewLand.this),
                    0, 0);
            computeScroll();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (!isInteractive(ThumbnailViewLand.this))
                return;
            // A long press is refused during a snap; otherwise longPressed freezes computeScroll
            // and switches ACTION_MOVE to drag scrolling.
            if (!animating) {
                longPressed = true;
                performLongClick();
            }
        }

        @Override
        public boolean onScroll(MotionEvent downMotion, MotionEvent curMotion, float deltaX, float deltaY) {
            if (isInteractive(ThumbnailViewLand.this) == false) {
                return false;
            }

            if (longPressed) {
                return false;
            }
            if(isScrollable() == false)
            {
                return false;
            }
            float startY = downMotion.getY();
            float currentY = curMotion.getY();
            float startX = downMotion.getX();
            float currentX = curMotion.getX();
            if (Math.abs(startY - currentY) > Math.abs(startX -currentX)) {// 縦方向の移動が大きい場合は処理しない
                return false;
            }

            // deltaX is how far the finger moved since the last callback, positive when it moves
            // left, so scrollBy(deltaX) moves the content with the finger. The first scroll
            // records scrollStartX for settleForward, and scrollingLeft is true when the finger
            // moved right or not at all.
            selectionPending = true;
            if (scrollStartX == -1) {
                scrollStartX = getScrollX();
                if (dragOriginX == -1) {
                    dragOriginX = scrollStartX;
                }
            }
            setSelectedIndex(NO_INDEX);
            scrollBy((int) deltaX, 0);
            invalidate();

            if (deltaX > 0) {
                scrollingLeft = false;
            } else {
                scrollingLeft = true;
            }
            return true;
        }

        @Override     
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap opens the item under it through handleTouchSelect.
            boolean flag = handleTouchSelect(event);
            return flag;
        }
    }
}
