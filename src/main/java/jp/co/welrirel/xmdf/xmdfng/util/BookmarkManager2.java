/*
 * Keeps one shared stack of bookmark entries and drives a single icon view that shows the color of
 * the entry on top. setBookmarks supplies the full list. addBookmarksInRange clears the stack,
 * filters that list by view id and position, sorts what remains and pushes it. addBookmark,
 * popBookmark and removeBookmark edit the stack and redraw through refreshView. Two static tables
 * map a color id to a color index and an index to a ColorEntry, and only entries whose color id
 * has an index get pushed. release drops the view and the shared instance, so the next getInstance
 * builds a new one.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.viewer.ActionCallback;

import com.alvelio.app.BookmarkProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupG;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupH;
import jp.co.welrirel.util.ConstantAliases.IntAliasGroupJ;

public class BookmarkManager2 {
    private static final int DEFAULT_ICON_MARGIN = 12;
    private static LinearLayout.LayoutParams DEFAULT_LAYOUT_PARAMS = null;
    private static final int LABEL_MAX_HEIGHT = 84;
    private static final int LABEL_MAX_WIDTH = 84;
    private static final int ICON_PADDING = 12;
    /**
     * An anonymous subclass filled by an instance initializer with the six indices 0 to 5.
     * COLOR_COUNT is taken from its size, so it is 6.
     */
    public static final ArrayList<Integer> COLOR_INDICES = new ArrayList<Integer>() {
        private static final long serialVersionUID = 8083145887867681098L;

        {
            add(0);
            add(1);
            add(2);
            add(3);
            add(4);
            add(5);
        }
    };
    public static final int COLOR_COUNT = COLOR_INDICES.size();
    private static final HashMap<Integer, ColorEntry> COLOR_ENTRIES = new HashMap<Integer, ColorEntry>() {
        private static final long serialVersionUID = 8083145887867681098L;

        {
            // Each color index maps to a ColorEntry whose id equals that index, plus icon, label
            // and highlight resources. refreshView reads the highlight resource.
            put(0, new ColorEntry(0, IntAliasGroupG.F, IntAliasGroupG.L, IntAliasGroupG.U2));
            put(1, new ColorEntry(1, IntAliasGroupG.G, IntAliasGroupG.M, IntAliasGroupG.V2));
            put(2, new ColorEntry(2, IntAliasGroupG.H, IntAliasGroupG.N, IntAliasGroupG.W2));
            put(3, new ColorEntry(3, IntAliasGroupG.I, IntAliasGroupG.O, IntAliasGroupG.X2));
            put(4, new ColorEntry(4, IntAliasGroupG.J, IntAliasGroupG.P, IntAliasGroupG.Y2));
            put(5, new ColorEntry(5, IntAliasGroupG.K, IntAliasGroupG.Q, IntAliasGroupG.Z2));
        }
    };
    // Maps a color id back to its color index
    private static final HashMap<Integer, Integer> COLOR_INDEX_BY_ID = new HashMap<Integer, Integer>() {
        private static final long serialVersionUID = 1378520798315855863L;

        {
            // Built from COLOR_ENTRIES during class initialization, so it must stay declared after
            // COLOR_ENTRIES. Declared earlier, getColorEntries would return null and
            // initialization would fail. Since ids equal indices, it maps 0 to 0 through 5 to 5.
            for (Integer num : (Set<Integer>) BookmarkManager2.getColorEntries().keySet()) {
                put(Integer.valueOf(((ColorEntry) BookmarkManager2.getColorEntries().get(num)).getId()), num);
            }
        }
    };
    public static final int COLOR_INDEX_0 = 0;
    public static final int COLOR_INDEX_1 = 1;
    public static final int COLOR_INDEX_2 = 2;
    public static final int COLOR_INDEX_3 = 3;
    public static final int COLOR_INDEX_4 = 4;
    public static final int COLOR_INDEX_5 = 5;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int SLOT_2 = 2;
    private static final int SLOT_3 = 3;
    private static final int SLOT_4 = 4;
    private static final int SLOT_5 = 5;
    public static final int NO_COLOR = -1;
    private static final int ICON_MAX_WIDTH = 63;
    private static final int ICON_MAX_HEIGHT = 63;
    private static BookmarkManager2 instance = null;
    /**
     * The full list supplied by setBookmarks and read by addBookmarksInRange; the reference is
     * kept, not copied.
     */
    private ArrayList<BookmarkManager.BookmarkEntry> bookmarks = null;
    /**
     * Entries for the current range; the last element is the top, and the icon shows its color.
     */
    private Stack<BookmarkManager.BookmarkEntry> history = new Stack<>();
    private BookmarkIconView bookmarkView = null;
    private int selectedIndex = -1;
    private String selectedFlowId = "-1";
    private String selectedOffsetKey = "-1";

    public static class ColorEntry {
        private int id;
        private int iconRes;
        private int labelRes;
        private int highlightRes;

        /**
         * Static accessor that lets the outer class read the private highlight resource.
         */
        static int getHighlightResOf(ColorEntry colorEntry) {
            return colorEntry.getHighlightRes();
        }

        private int getHighlightRes() {
            return this.highlightRes;
        }

        public int getId() {
            return this.id;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getLabelRes() {
            return this.labelRes;
        }

        public ColorEntry(int id, int iconRes, int labelRes, int highlightRes) {
            this.flags = 0;
            this.id = id;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.highlightRes = highlightRes;
        }

        private int flags = 0;
    }

    /**
     * Rejects null and any entry whose color id has no index, logging either case and returning
     * false, so refreshView can find a ColorEntry for each pushed color id. Pass false to push
     * several entries and redraw once afterwards.
     */
    private boolean pushBookmark(BookmarkManager.BookmarkEntry bookmarkEntry, boolean isRefreshView) {
        if (bookmarkEntry == null) {
            FenroLorLogger.error("bookmarkData: " + bookmarkEntry);
            return false;
        }
        if (COLOR_INDEX_BY_ID.get(Integer.valueOf(bookmarkEntry.getBookmarkColor())) == null) {
            FenroLorLogger.error("color: " + bookmarkEntry.getBookmarkColor());
            return false;
        }
        this.history.push(bookmarkEntry);
        if (isRefreshView) {
            refreshView();
        }
        return true;
    }

    /**
     * Clears the stack and hides the icon; the three selection fields go back to their -1
     * defaults.
     */
    private void resetSelection() {
        this.selectedIndex = -1;
        this.selectedFlowId = "-1";
        this.selectedOffsetKey = "-1";
        hideView();
        this.history.clear();
    }

    public static ColorEntry getColorEntry(int colorIndex) {
        return COLOR_ENTRIES.get(Integer.valueOf(colorIndex));
    }

    /**
     * Unboxes the map result, so an id with no index throws NullPointerException rather than
     * returning a sentinel.
     */
    public static int getColorIndex(int colorId) {
        return COLOR_INDEX_BY_ID.get(Integer.valueOf(colorId)).intValue();
    }

    static HashMap getColorEntries() {
        return COLOR_ENTRIES;
    }

    /**
     * Creates the single instance lazily with the first Context passed; later Contexts are ignored
     * until release clears the instance.
     */
    public static BookmarkManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkManager2(context);
        }
        return instance;
    }

    private BookmarkManager2(Context context) {
        this.bookmarkView = new BookmarkIconView(context);
    }

    /**
     * Sorts in place and returns the same array. Order is descending start offset; for equal
     * offsets, entries without a create time come first, then ascending create time by string
     * comparison, then descending color. Pushed in this order, the entry with the smallest offset
     * ends on top. Example: offsets 10 and 5 sort as 10, 5, leaving 5 on top. Two entries at
     * offset 5 with colors 1 and 3 and no times sort as 3, 1, leaving color 1 on top.
     */
    private BookmarkManager.BookmarkEntry[] sortBookmarks(BookmarkManager.BookmarkEntry[] bookmarks) {
        if (bookmarks != null && bookmarks.length != 1) {
            Arrays.sort(bookmarks, new Comparator<BookmarkManager.BookmarkEntry>() {
                @Override // java.util.Comparator
                public int compare(BookmarkManager.BookmarkEntry o1, BookmarkManager.BookmarkEntry o2) {
                    int offset1 = o1.getProperty().getStartOffset();
                    int offset2 = o2.getProperty().getStartOffset();
                    String ctime1 = o1.getCreateTime();
                    String ctime2 = o2.getCreateTime();
                    int color1 = o1.getBookmarkColor();
                    int color2 = o2.getBookmarkColor();
                    if (offset1 < offset2) {
                        return 1;
                    }
                    if (offset1 > offset2) {
                        return -1;
                    }
                    if (TextUtils.isEmpty(ctime1) && TextUtils.isEmpty(ctime2)) {
                        return color2 - color1;
                    }
                    if (TextUtils.isEmpty(ctime1)) {
                        return -1;
                    }
                    if (TextUtils.isEmpty(ctime2)) {
                        return 1;
                    }
                    int diff = ctime1.compareTo(ctime2);
                    if (diff != 0) {
                        return diff;
                    }
                    return color2 - color1;
                }
            });
        }
        return bookmarks;
    }

    public boolean addBookmark(BookmarkManager.BookmarkEntry bookmarkEntry) {
        return pushBookmark(bookmarkEntry, true);
    }

    /**
     * Returns null when the stack is empty, but redraws in either case.
     */
    public BookmarkManager.BookmarkEntry popBookmark() {
        BookmarkManager.BookmarkEntry result = this.history.size() > 0 ? this.history.pop() : null;
        refreshView();
        return result;
    }

    /**
     * Removes only the first match found by property.compare, scanning from the bottom of the
     * stack up. It redraws whether or not a match was found. property must be non-null whenever
     * the stack has entries.
     */
    public boolean removeBookmark(BookmarkProperty property) {
        boolean removed = false;
        int i = 0;
        while (true) {
            if (i >= this.history.size()) {
                break;
            }
            if (!property.compare(this.history.get(i).getProperty())) {
                i++;
            } else {
                this.history.remove(i);
                removed = true;
                break;
            }
        }
        refreshView();
        return removed;
    }

    public BookmarkIconView getBookmarkView() {
        return this.bookmarkView;
    }

    /**
     * Stack.lastElement throws on an empty stack, so the size check returns null first.
     */
    public BookmarkManager.BookmarkEntry getLastBookmark() {
        int siz = this.history.size();
        if (siz == 0) {
            return null;
        }
        return this.history.lastElement();
    }

    /**
     * True if any stacked entry has exactly this color id.
     */
    public boolean hasColor(int color) {
        Stack<BookmarkManager.BookmarkEntry> stack = this.history;
        if (stack == null) {
            return false;
        }
        Iterator<BookmarkManager.BookmarkEntry> it = stack.iterator();
        while (it.hasNext()) {
            BookmarkManager.BookmarkEntry e = it.next();
            if (color == e.getBookmarkColor()) {
                return true;
            }
        }
        return false;
    }

    public boolean isViewVisible() {
        BookmarkIconView bookmarkIconView = this.bookmarkView;
        // hideView uses INVISIBLE, which reports false here.
        return bookmarkIconView != null && bookmarkIconView.getVisibility() == View.VISIBLE;
    }

    /**
     * After this call the object must not be used: bookmarkView is null, so hideView, refreshView
     * and setViewEnabled would throw NullPointerException. Call detachView first, since it needs
     * the view reference this clears.
     */
    public void release() {
        this.bookmarkView = null;
        this.history.clear();
        this.bookmarks = null;
        this.bookmarkView = null;
        instance = null;
    }

    /**
     * Removes the icon only when its parent is a ViewGroup; it does nothing if the view has no
     * parent or has been released.
     */
    public void detachView() {
        ViewParent parent;
        BookmarkIconView bookmarkIconView = this.bookmarkView;
        if (bookmarkIconView != null && (parent = bookmarkIconView.getParent()) != null && (parent instanceof ViewGroup)) {
            ((ViewGroup) parent).removeView(this.bookmarkView);
        }
    }

    /**
     * Does nothing at all, not even clearing the stack, if no list was set or either mark is null.
     */
    public void addBookmarksInRange(int viewId, BookMark startBookMark, BookMark endBookMark, boolean updateView) {
        if (this.bookmarks != null && startBookMark != null && endBookMark != null) {
            ArrayList<BookmarkManager.BookmarkEntry> bms = new ArrayList<>();
            // The reset happens before filtering, so the stack and icon are cleared even when no
            // entry matches.
            resetSelection();
            ArrayList<BookmarkManager.BookmarkEntry> arrayList = this.bookmarks;
            Iterator<BookmarkManager.BookmarkEntry> it = arrayList.iterator();
            while (it.hasNext()) {
                BookmarkManager.BookmarkEntry bm = it.next();
                if (viewId == bm.getViewId()) {
                    BookMark currentPos = Convert.stringToBookMark(bm.getCurrentPosition());
                    if (currentPos != null) {
                        // Keep only bookmarks lying between the start and end positions
                        boolean inRange;
                        // An entry in the same flow as both marks needs start <= offset <= end.
                        // One in the start's flow alone needs offset >= start. Otherwise it must
                        // be in the end's flow with offset <= end, so entries in flows strictly
                        // between the two are left out. Example: start (flow 2, offset 10) and end
                        // (flow 3, offset 4) keep (2, 15) and (3, 4) but drop (2, 9) and (3, 5).
                        if (currentPos.getFlowID() == startBookMark.getFlowID() && currentPos.getFlowID() == endBookMark.getFlowID()) {
                            inRange = currentPos.getOffset() >= startBookMark.getOffset() && currentPos.getOffset() <= endBookMark.getOffset();
                        } else if (currentPos.getFlowID() == startBookMark.getFlowID()) {
                            inRange = startBookMark.getOffset() <= currentPos.getOffset();
                        } else {
                            inRange = currentPos.getFlowID() == endBookMark.getFlowID() && currentPos.getOffset() <= endBookMark.getOffset();
                        }
                        // Entries with NO_COLOR (-1) are never stacked.
                        if (inRange && bm.getBookmarkColor() != -1) {
                            bms.add(bm);
                        }
                    }
                }
            }
            int doneBmCnt = bms.size();
            if (doneBmCnt > 0) {
                BookmarkManager.BookmarkEntry[] newHistory = sortBookmarks((BookmarkManager.BookmarkEntry[]) bms.toArray(new BookmarkManager.BookmarkEntry[doneBmCnt]));
                for (BookmarkManager.BookmarkEntry bookmarkEntry : newHistory) {
                    // Pushed without a redraw; an entry with an unknown color id is skipped here
                    // with only a log line.
                    pushBookmark(bookmarkEntry, false);
                }
            }
            // resetSelection already hid the icon, so with updateView false it stays hidden even
            // after entries were pushed.
            if (updateView) {
                refreshView();
            }
        }
    }

    public void setBookmarks(ArrayList<BookmarkManager.BookmarkEntry> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setViewEnabled(boolean isEnabled) {
        this.bookmarkView.setEnabled(isEnabled);
    }

    public void hideView() {
        // INVISIBLE, so the icon keeps its layout space while hidden.
        this.bookmarkView.setVisibility(View.INVISIBLE);
        this.bookmarkView.invalidate();
        // BookmarkIconView.setClickable(false) also clears the icon's pressed state.
        this.bookmarkView.setClickable(false);
    }

    public void refreshView() {
        if (this.history.size() > 0) {
            this.bookmarkView.setVisibility(View.VISIBLE);
            // The top entry picks the icon: its color id goes through COLOR_INDEX_BY_ID to a
            // ColorEntry, and that entry's highlight resource is shown. Example: color id 2 gives
            // index 2 and that entry's highlight resource.
            int colorId = this.history.lastElement().getBookmarkColor();
            ColorEntry et = COLOR_ENTRIES.get(COLOR_INDEX_BY_ID.get(Integer.valueOf(colorId)));
            this.bookmarkView.setIcon(ColorEntry.getHighlightResOf(et));
            this.bookmarkView.setClickable(true);
            return;
        }
        hideView();
    }

    /**
     * A LinearLayout wrapping one inflated ImageView; clickability, enablement and click listeners
     * are passed on to the inner image.
     */
    public static class BookmarkIconView extends LinearLayout implements ActionCallback {
        private ImageView iconView;

        public BookmarkIconView(Context con, AttributeSet a) {
            super(con, a);
            initView(con);
        }

        public BookmarkIconView(Context con) {
            super(con);
            initView(con);
        }

        private void initView(Context con) {
            // Inflated without a parent and then added as a child; the view starts INVISIBLE until
            // refreshView shows it.
            View layout = LayoutInflater.from(getContext()).inflate(IntAliasGroupJ.c, (ViewGroup) null);
            this.iconView = (ImageView) layout.findViewById(IntAliasGroupH.c);
            addView(layout);
            setVisibility(View.INVISIBLE);
        }

        public void setIcon(int resId) {
            this.iconView.setImageBitmap(null);
            this.iconView.setImageResource(resId);
        }

        public ImageView getIconview() {
            return this.iconView;
        }

        @Override // android.view.View
        public void setClickable(boolean flag) {
            // Clearing the pressed state when disabling keeps the image from staying drawn as
            // pressed once it can no longer be clicked.
            if (!flag) {
                this.iconView.setPressed(false);
            }
            this.iconView.setClickable(flag);
            super.setClickable(flag);
        }

        @Override // android.view.View
        public void setEnabled(boolean enabled) {
            this.iconView.setEnabled(enabled);
            super.setEnabled(enabled);
        }

        /**
         * Adds to the current top margin rather than replacing it, so two calls with 10 shift it
         * by 20; zero is ignored. The image's layout params must be LinearLayout.LayoutParams, or
         * the cast throws ClassCastException.
         */
        public void setMarginTop(int marginTop) {
            ImageView imageView = this.iconView;
            if (imageView != null && marginTop != 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
                this.iconView.setLayoutParams(layoutParams);
            }
        }

        @Override // android.view.View
        public void setOnClickListener(View.OnClickListener l) {
            // Only the inner image receives clicks; the listener is not set on the container
            // itself.
            this.iconView.setOnClickListener(l);
        }

        @Override // app.viewer.ActionCallback
        public void release() {
        }
    }
}
