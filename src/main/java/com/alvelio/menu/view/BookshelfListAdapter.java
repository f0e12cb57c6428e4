/*
 * Supplies the rows of a bookshelf list: book entries, section headings and bookmarks, each bound
 * into a holder whose frame stacks three inflated layouts and brings the one matching the item's
 * type to the front. Without a header view, the data list is wrapped by two transparent spacer
 * rows at the first and last positions, so row p shows items[p - 1]; with hasHeaderView and
 * headerView both set, the adapter shows only that header as a single row. Thumbnails come from a
 * cache keyed by contents id, filled by preloadThumbnails, with a file load when the cache has no
 * bitmap. bounceToPosition has BounceHelper compute an offset from the visible children and set
 * bouncing; while bouncing, getView animates each row it binds, and when the counted animations
 * drop to zero the host's buttons are enabled again and bouncing is cleared.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ContentsInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.welrirel.exapps.bookshelfapp.BookshelfUtil;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;

public class BookshelfListAdapter extends BaseAdapter {

    private static final String TAG = "BookshelfListAdapter";

    // 2行目のMAX文字数(文字数の定義値)
    private static final int TITLE_MAX_LEN = 60;
    // 3行目のMAX文字数(文字数の定義値)
    private static final int AUTHOR_MAX_LEN = 30;
    // マーカー箇所MAX文字数
    private static final int MARK_MAX_LEN = 100;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Raw list whose elements are ContentsItem, SectionHeader or BookmarkProperty, told apart by
     * instanceof in bindItem; null makes getCount return 0.
     */
    public ArrayList items;

    /**
     * Used only when hasHeaderView is also true; the two together switch the adapter into
     * single-header-row mode in every position method.
     */
    public LinearLayout headerView;
    public int columnCount;
    // サムネイルキャッシュ
    private HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();
    // itemHeight
    public int itemHeight;
    /**
     * Set by computeBounce and cleared by onBounceFinished; while true, getView hands each bound
     * row to BounceHelper.animateItem.
     */
    public volatile boolean bouncing;
    public boolean loading;
    public float dragDistance;
    public boolean refreshing;
    public int selectedPosition;
    /**
     * Upper bound on how many entries preloadThumbnails loads; 0 loads none.
     */
    public int preloadCount;
    public boolean hasHeaderView;
    public boolean hidden;
    private DateFormat dateFormat;
    private BounceHelper bounceHelper;
    /**
     * When non-null, it replaces the raw page number string shown in bookmark rows.
     */
    public PageLabelFormatter pageLabelFormatter = null;
    /**
     * Duration in milliseconds used for both the main and the extra bounce animation.
     */
    public int animationDuration;
    public boolean bounceEnabled;
    /**
     * Gives access to the list view, display height and button enabling; getView and the button
     * calls check it for null first.
     */
    public MarkerListView host;
    public boolean selectionMode;

    /**
     * items starts null, so the list is empty until updateList or setItems supplies data.
     */
    public BookshelfListAdapter(Context context, LayoutInflater aInflater) {
        this.inflater = aInflater;
        this.context = context;
    }

    /**
     * Receives the bookmark's position and its raw page number string; the result is truncated to
     * AUTHOR_MAX_LEN before display.
     */
    public interface PageLabelFormatter {
        String formatPageLabel(int pageNumber, String pageNumberStr);
    }

    /**
     * Swaps the reference without notifying the view; clear follows it with refresh, updateList
     * does not.
     */
    private void setItems(ArrayList list) {
        this.items = list;
    }

    /**
     * Spacer rows exist only outside header mode and isEnabled turns them off, so all rows are
     * enabled only in header mode.
     */
    public boolean areAllItemsEnabled() {
        return hasHeaderView && (headerView != null);
    }

    /**
     * Outside header mode two spacer rows are added, e.g. 5 items give 7 rows: spacer, five data
     * rows, spacer.
     */
    public int getCount() {
        if (hasHeaderView && (headerView != null)) {
            return 1;
        } else if (items == null) {
            return 0;
        } else {
            return items.size() + 2;
        }
    }

    /**
     * In header mode the position indexes items directly; otherwise row p maps to items[p - 1],
     * and both spacers return null. With 3 items, rows 1 to 3 give items[0] to items[2] and rows 0
     * and 4 give null.
     */
    public Object getItem(int position) {
        if (hasHeaderView && (headerView != null)) {
            if (items == null || position >= items.size() || position < 0)
                return null;
            else
                return items.get(position);
        } else if (items == null || position >= items.size() + 2 || position < 0 || position == 0 || position == (items.size() + 1)) {
            return null;
        } else {
            return items.get(position - 1);
        }
    }

    /**
     * The id is the row position itself, or -1 when there is no list.
     */
    public long getItemId(int position) {
        if (items == null) {
            return -1;
        } else {
            return position;
        }
    }

    /**
     * Spacers and the header row are type 1 and data rows type 0, so a recycled spacer frame is
     * never handed to a data row; this must stay in step with getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeaderView && (headerView != null)) {
            return 1;
        } else if (position == 0 || position == (items.size() + 1)) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Spacer branch, taken for the first and last rows when not in header mode.
        if (!(hasHeaderView && (headerView != null)) && (position == 0 || position == (getCount() - 1))) {
            // Spacer height stays 0 unless the host list is in touch mode, needs no refresh and
            // has a positive display height; then it equals the list's rowHeight, leaving room for
            // one row of overscroll.
            int maxDistance = 0;
            if (host != null) {
                if (host.listView.isInTouchMode()) {
                    if (host.listView.needsRefresh || host == null || host.displayHeight <= 0) {
                        maxDistance = 0;
                    } else {
                        maxDistance = host.listView.rowHeight;
                        AppLogger.debug(TAG, "max bounce distance:", maxDistance);
                    }
                }
            }

            // A recycled spacer still gets fresh LayoutParams, because maxDistance can differ from
            // the value used when the frame was made.
            if (convertView == null) {
                FrameLayout layout = new FrameLayout(context);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, maxDistance);
                layout.setLayoutParams(lp);
                layout.setBackgroundColor(Color.TRANSPARENT);
                return layout;
            } else {
                FrameLayout layout = (FrameLayout) convertView;
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, maxDistance);
                layout.setLayoutParams(lp);
                return layout;
            }
        } else if (hasHeaderView && (headerView != null)) {
            // The header is added to a new frame only once; a recycled view already holds it and
            // is returned as is.
            if (convertView == null) {

                int height = FrameLayout.LayoutParams.MATCH_PARENT;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                FrameLayout layout = new FrameLayout(context);
                layout.addView(headerView, lp);
                return layout;
            } else {
                return convertView;
            }
        } else {
            BookshelfViewHolder holder = null;
            // A recycled view without a holder tag is rebuilt rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                holder = createViewHolder();
                View container = holder.getContainer();

                // Rows fill the parent unless a positive itemHeight fixes their height.
                int height = FrameLayout.LayoutParams.MATCH_PARENT;
                if (itemHeight > 0) {
                    height = itemHeight;
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

                FrameLayout layout = new FrameLayout(context);
                layout.addView(container, lp);
                layout.setTag(holder); // 複数の子要素をセット
                convertView = layout;
            } else {
                holder = ((BookshelfViewHolder) convertView.getTag());
            }

            // getItem applies the spacer offset, so the holder gets the data element for this row
            // before bindItem chooses a layout for it.
            holder.item = getItem(position);

            bindItem(holder, position);

            // Rows bound while a bounce is running start their translate animation here.
            if (bouncing && bounceHelper != null) {
                bounceHelper.animateItem(position, convertView);
            }
            return convertView;
        }
    }

    // セクション用のビューを設定する
    private void bindSectionItem(BookshelfViewHolder holder) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.GONE);
        holder.container.bringChildToFront(holder.contentLayout);
        holder.bookmarkLayout.setVisibility(View.INVISIBLE);
        holder.buttonLayout.setVisibility(View.INVISIBLE);
        SectionHeader header = (SectionHeader) holder.item;
        holder.titleView.setText(header.title);
    }

    // ブックマーク用のビューを設定する
    private void bindBookmark(BookshelfViewHolder holder) {
        holder.bookmarkLayout.setVisibility(View.VISIBLE);
        holder.container.bringChildToFront(holder.bookmarkLayout);
        holder.contentLayout.setVisibility(View.INVISIBLE);
        holder.buttonLayout.setVisibility(View.INVISIBLE);

        BookmarkProperty bookmark = (BookmarkProperty) holder.item;
        String createTimeText;
        // With no creation time, placeholder text is still set but the view is made INVISIBLE, so
        // it keeps its space in the row.
        if (TextUtils.isEmpty(bookmark.getCreateTime())) {
            createTimeText = "2020/00/00\n00:00:00";
            holder.createTimeText.setVisibility(View.INVISIBLE);
        } else {
            String rawTime = bookmark.getCreateTime();

            // The slash pattern is tried first and, if it returns null, the dash pattern; the date
            // is then shown with a line break between date and time.
            Date dateBefore = EBookUtil.parseJstDate(rawTime, "yyyy/MM/dd HH:mm:ss");
            if (dateBefore == null) {
                dateBefore = EBookUtil.parseJstDate(rawTime, "yyyy-MM-dd HH:mm:ss");
            }

            createTimeText = EBookUtil.formatDateJst(dateBefore, "yyyy/MM/dd\nHH:mm:ss");
            holder.createTimeText.setVisibility(View.VISIBLE);
        }

        // Time and page label share the 30-character limit of AUTHOR_MAX_LEN.
        EBookUtil.truncateText(holder.createTimeText, createTimeText, AUTHOR_MAX_LEN);
        String positionText = bookmark.getPageNumber();
        if (pageLabelFormatter != null) {
            positionText = pageLabelFormatter.formatPageLabel(bookmark.getPosition(), bookmark.getPageNumber());
        }
        EBookUtil.truncateText(holder.pageText, positionText, AUTHOR_MAX_LEN);
        // Bookmarks other than line markers show the fixed bookmark string; line markers show
        // their marked text up to MARK_MAX_LEN (100) characters.
        if (bookmark.getBookmarkType() != BookmarkProperty.getBookmarkTypeInt(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_LINEMARKER)) {
            holder.markText.setText(context.getString(R.string.bookmark));
        } else {
            EBookUtil.truncateText(holder.markText, bookmark.getMarkString(), MARK_MAX_LEN);
        }
    }

    /**
     * Inflates the content, bookmark and button layouts without a parent so the holder can add
     * them to its own frame; on InflateException the error is logged and null is returned.
     */
    private BookshelfViewHolder createViewHolder() {
        BookshelfViewHolder holder = null;
        try {
            LinearLayout contentLayout = (LinearLayout) inflater
                    .inflate(R.layout.content_item, null);
            LinearLayout bookmarkLayout = (LinearLayout) inflater
                    .inflate(R.layout.bookmark_item, null);
            LinearLayout buttonLayout = (LinearLayout) inflater
                    .inflate(R.layout.button_item, null);
            holder = new BookshelfViewHolder(contentLayout, bookmarkLayout, buttonLayout);
        } catch (InflateException e) {
            AppLogger.error(TAG, e);
        }
        return holder;
    }

    // 本の項目用のビューを設定する
    private void bindContentItem(BookshelfViewHolder holder, int position) {
        ContentsInfo contents = ((ContentsItem) holder.item).contents;
        // The row position is stored on the menu button so its click handler can read which row
        // was pressed.
        holder.menuButton.setTag(position);
        if (contents.getContentType() == 6) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.container.bringChildToFront(holder.contentLayout);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.INVISIBLE);
            // text

            String title = BookshelfUtil.orEmpty(contents.getTitle());

            String author = BookshelfUtil.orEmpty(contents.getAuthor());
            String publisher = "";
            // For kindFlg 4 the author ends up blank whatever file type label is returned; for
            // other flags the publisher is read.
            if (contents.getKindFlg() == 4) {
                String mimeType = EBookUtil.getFileTypeLabel(contents.getMimeType());

                if ("PDF".equals(mimeType)) {
                    // not need author
                    author = "";
                } else if ("TXT".equals(mimeType)) {
                    // not need author
                    author = "";
                }
                author = "";
            } else {
                publisher = BookshelfUtil.orEmpty(contents.getPubcom());
            }

            EBookUtil.truncateText(holder.titleView, title, TITLE_MAX_LEN);
            EBookUtil.truncateText(holder.authorView, author, AUTHOR_MAX_LEN);

        } else if (contents.getContentType() == 5) {
            holder.progressView.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.menuButton.setVisibility(View.INVISIBLE);
            holder.coverImageA.setVisibility(View.INVISIBLE);
            holder.buttonLayout.setVisibility(View.INVISIBLE);
            holder.container.bringChildToFront(holder.contentLayout);
            // text
            String title = contents.getTitle();
            EBookUtil.truncateText(holder.titleView, title, TITLE_MAX_LEN);
        } else {
            holder.contentLayout.setVisibility(View.INVISIBLE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.container.bringChildToFront(holder.buttonLayout);
            holder.bookmarkLayout.setVisibility(View.INVISIBLE);
            // text

            String title = BookshelfUtil.orEmpty(contents.getTitle());
            String author = BookshelfUtil.orEmpty(contents.getAuthor());
            String pubcom = BookshelfUtil.orEmpty(contents.getPubcom());
            EBookUtil.truncateText(holder.titleTextE, title, TITLE_MAX_LEN);
            EBookUtil.truncateText(holder.authorTextE, author, AUTHOR_MAX_LEN);
            EBookUtil.truncateText(holder.publisherText, pubcom, AUTHOR_MAX_LEN);
        }

    }

    /**
     * Two types (data row and spacer) outside header mode, one inside it.
     */
    @Override
    public int getViewTypeCount() {
        if (hasHeaderView && (headerView != null)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Spacer rows at 0 and items.size() + 1 cannot be selected or clicked.
     */
    public boolean isEnabled(int position) {
        if (hasHeaderView && (headerView != null)) {
            return true;
        } else if (position == 0 || position == (items.size() + 1)) {
            return false;
        }
        return true;
    }

    /**
     * Loads min(preloadCount, infos.length) entries in order, skipping ids already cached; e.g.
     * preloadCount 10 with 4 infos loads 4. A null bitmap is stored too, and loadThumbnail retries
     * the file for it.
     */
    public void preloadThumbnails(ContentsItem[] infos) {
        if (infos != null) {
            int length = preloadCount < infos.length ? preloadCount : infos.length;
            for (int idx = 0; idx < length; idx++) {
                ContentsInfo info = infos[idx].contents;
                if (!thumbnailCache.containsKey(info.getContentsId())) {
                    Bitmap bmp = BookshelfUtil.loadBitmap(context, info.getThumbnailFilepath(), true);
                    thumbnailCache.put(info.getContentsId(), bmp);
                }
            }
        }
    }

    // サムネイルの表示処理
    public void bindThumbnail(BookshelfViewHolder holder) {
        if (holder.item instanceof ContentsItem) {
            ContentsItem contentsItem = (ContentsItem) holder.item;
            ContentsInfo contents = contentsItem.contents;
            Bitmap bitmap = loadThumbnail(contents.getContentsId(), contents.getThumbnailFilepath());
            int contentType = contents.getContentType();
            if ((contentType == 6) || (contentType == 3 || (contentType == 4))) {
                ImageView imageView, badge;
                if (contentType == 6) {
                    imageView = holder.coverImage;
                    imageView.setImageBitmap(bitmap);
                    badge = holder.badgeImage;
                } else {
                    imageView = holder.coverImageE;
                    imageView.setImageBitmap(bitmap);
                    badge = holder.badgeImageE;
                }

                if (contentsItem.selected) {
                    badge.setVisibility(View.VISIBLE);

                } else {
                    badge.setVisibility(View.INVISIBLE);
                }
            } else if (contentType == 5) {
                holder.coverImage.setImageBitmap(bitmap);
                holder.badgeImage.setVisibility(View.INVISIBLE);
            }
        } else if (holder.item instanceof BookmarkProperty) {
            BookmarkProperty bookmark = (BookmarkProperty) holder.item;
            Bitmap markerThumbnailBmp = null;
            if (bookmark.getBookmarkType() != 1) {
                markerThumbnailBmp = BitmapFactory.decodeResource(context.getResources(), BookshelfUtil.getSortNameRes(bookmark.getBookmarkColor()));
            } else {
                markerThumbnailBmp = BitmapFactory.decodeResource(context.getResources(), BookshelfUtil.getSortDescRes(bookmark.getMarkColor()));
            }
            holder.markIcon.setImageBitmap(markerThumbnailBmp);
        }

    }

    /**
     * Callers use this after changing items or cached thumbnails so the list rebinds its rows.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    // サムネイルキャッシュを消す
    public void clearThumbnailCache() {
        thumbnailCache.clear();
    }

    /**
     * Holds the geometry of one bounce: computeBounce fills the fields, animateItem reads them for
     * each row bound during the bounce.
     */
    class BounceHelper {
        /**
         * Position given to bounceToPosition; rows above it and rows at or below it are animated
         * differently.
         */
        private int anchorPosition = -1;
        /**
         * Rows start displaced by -bounceOffset and slide back to their place; the sign sets the
         * direction.
         */
        private int bounceOffset = 0;
        /**
         * Raised when an animation starts and lowered when one ends; reaching 0 ends the bounce.
         */
        private volatile int pendingAnimations = 0;

        /**
         * With a positive bounceOffset, rows above the anchor get the main animation and rows at
         * or below it get a second one from extraOffset, only if that is positive. Otherwise only
         * rows at or below the anchor animate; e.g. bounceOffset -50 gives a start 50 px lower,
         * sliding up.
         */
        void animateItem(int position, View view) {
            final float toYValue = bounceOffset * -1.0f;
            final int duration = animationDuration;
            Animation a = new TranslateAnimation(0, 0, toYValue, 0);
            // Without fill-after the view is drawn at its layout position once the animation ends.
            a.setFillAfter(false);
            a.setDuration(duration);

            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    pendingAnimations++;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pendingAnimations--;
                    if (pendingAnimations == 0) {
                        onBounceFinished();
                    }
                }

            });
            if (bounceOffset > 0) {
                if (position < anchorPosition) {
                    view.startAnimation(a);
                }

                if (position >= anchorPosition && extraOffset > 0) {
                    final float toYExtraValue = extraOffset * 1.0f;
                    final int extraduration = animationDuration;
                    Animation ea = new TranslateAnimation(0, 0, toYExtraValue, 0);
                    ea.setFillAfter(false);
                    ea.setDuration(extraduration);

                    ea.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            pendingAnimations++;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            pendingAnimations--;
                            if (pendingAnimations == 0) {
                                onBounceFinished();
                            }
                        }

                    });
                    view.startAnimation(ea);
                }
                // Ends here so rows at or below the anchor are not given the main animation in the
                // positive case.
                return;
            } else if (position >= anchorPosition) {
                view.startAnimation(a);
            }
        }

        /**
         * Re-enables the host's buttons, clears bouncing so getView stops animating rows, and
         * updates the scrollbar.
         */
        void onBounceFinished() {
            if (host != null) {
                host.setAllButtonEnabled(true);
            }
            bouncing = false;
            if (host != null) {
                host.refreshScrollbar();
            }
        }

        /**
         * Records the anchor and reads the visible children; fewer than two cancels the bounce and
         * re-enables buttons, otherwise bouncing is set, buttons are disabled and the offset is
         * chosen from the list's scroll state.
         */
        private void computeBounce(int position) {
            anchorPosition = position;
            final int lastPosition = position;

            int count = getCount();
            BookshelfListView listView = null;
            if (host != null) {
                listView = host.listView;
            }
            int visibleItemCount = listView.getChildCount();
            if (visibleItemCount == 0 || visibleItemCount == 1) {
                bouncing = false;
                if (host != null) {
                    host.setAllButtonEnabled(true);
                }
                return;
            }
            bouncing = true;
            if (host != null) {
                host.setAllButtonEnabled(false);
            }
            // Counters are reset so animations from an earlier bounce do not affect when this one
            // ends.
            pendingAnimations = 0;
            extraOffset = -1;

            // topItemTop is the top child's top inside the padding (negative when partly scrolled
            // off); bottomItemBottom is the gap under the last child (negative when it is
            // clipped).
            int dividerHeight = listView.getDividerHeight();

            int topItemHeight = 0;
            int topItemTop = 0;
            int bottomItemBottom = 0;

            View topItem = listView.getChildAt(0);
            topItemHeight = topItem.getHeight();
            topItemTop = topItem.getTop() - listView.getPaddingTop();

            View bottomItem = listView.getChildAt(visibleItemCount - 1);
            bottomItemBottom = listView.getHeight() - bottomItem.getBottom()
                    - listView.getPaddingBottom();
            if (topItem.getHeight() > 0) {
                // count - 2 is the last data row, since count - 1 is the bottom spacer. At the end
                // of the data with the bottom unclipped and rows above hidden, rows move by one
                // row plus divider; when the end is not reached or rows 1 to count - 2 exactly
                // fit, they move by minus that.
                if (listView.getLastVisiblePosition() == count - 2 && bottomItemBottom >= 0 && listView.getFirstVisiblePosition() > 1) {
                    bounceOffset = topItemHeight + dividerHeight;
                } else if (listView.getLastVisiblePosition() < count - 2 && listView.getFirstVisiblePosition() >= 1) {
                    bounceOffset = -(topItemHeight + dividerHeight);
                } else if (listView.getLastVisiblePosition() == count - 2 && listView.getFirstVisiblePosition() == 1 && topItemTop >= 0) {
                    bounceOffset = -(topItemHeight + dividerHeight);

                } else {
                    // Partly scrolled case. E.g. topItemHeight 100, divider 2, topItemTop -30,
                    // bottomItemBottom -20: 50 is not above 100, so bounceOffset = 30 and
                    // extraOffset = 102 - 30 = 72.
                    if ((-(topItemTop + bottomItemBottom) > topItemHeight)) {
                        bounceOffset = topItemHeight + bottomItemBottom;
                    } else {
                        bounceOffset = -topItemTop;
                    }
                    extraOffset = topItemHeight + dividerHeight
                            - bounceOffset;
                }
            } else {
                // A zero-height top child, such as a spacer whose height is 0, is skipped by using
                // the second child's height; an anchor on the last data row cancels the bounce.
                bounceOffset = -(dividerHeight + listView.getChildAt(1)
                        .getHeight());
                if (lastPosition == count - 2) {
                    bouncing = false;
                    if (host != null) {
                        host.setAllButtonEnabled(true);
                    }
                    return;
                }
            }

        }

        /**
         * -1 means no extra animation; only the partly scrolled case sets it, and animateItem uses
         * it only when positive.
         */
        int extraOffset = -1;

    }

    /**
     * Out-of-range positions are ignored; the helper is created once and reused for later bounces.
     */
    public void bounceToPosition(int position) {
        if (position >= 0 && position < getCount()) {
            if (bounceHelper == null) {
                bounceHelper = new BounceHelper();
            }
            bounceHelper.computeBounce(position);
        }
    }

    /**
     * The holder constructor leaves the container INVISIBLE, so it is shown here before the
     * type-specific bind; other item types, null included, only get the container shown.
     */
    private void bindItem(BookshelfViewHolder holder, int position) {
        holder.container.setVisibility(View.VISIBLE);

        if (holder.item instanceof ContentsItem) {
            bindContentItem(holder, position);
            bindThumbnail(holder);
        } else if (holder.item instanceof SectionHeader) {
            bindSectionItem(holder);
            bindThumbnail(holder);
        } else if (holder.item instanceof BookmarkProperty) {
            bindBookmark(holder);
            bindThumbnail(holder);
        }
    }

    /**
     * Frame whose pressed state is not passed on to its child layouts.
     */
    private static class NoPressFrameLayout extends FrameLayout {
        NoPressFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void dispatchSetPressed(boolean pressed) {
            // ignore setPressed
        }
    }

    /**
     * Keeps the three stacked layers and the child views found in each; a layer's fields stay null
     * if that layer was null.
     */
    public class BookshelfViewHolder {
        LinearLayout contentLayout;
        LinearLayout bookmarkLayout;
        LinearLayout buttonLayout;

        /**
         * Element bound to this row, set in getView before bindItem.
         */
        public Object item;
        View progressView;
        // cover
        ImageView coverImageA;
        // cover
        ImageView coverImage;
        // badge
        ImageView badgeImage;
        // title
        TextView titleView;
        // author
        TextView authorView;
        // menuButton
        ImageView menuButton;
        // marker
        ImageView markIcon;
        // marker
        TextView markText;
        // createtime
        TextView createTimeText;
        // pagenumber
        TextView pageText;
        ImageView selectedIcon;
        TextView titleTextE;
        TextView authorTextE;
        TextView publisherText;
        ImageView coverImageE;
        ImageView badgeImageE;

        NoPressFrameLayout container;

        /**
         * Returns the frame that getView places into each data row.
         */
        private View getContainer() {
            return container;
        }

        public void setContainerVisibility(int visibility) {
            container.setVisibility(visibility);
        }

        /**
         * All three layers fill the container; bringChildToFront and visibility decide which one
         * shows. titleId, authorId and badgeId appear in two layers, so each lookup is scoped to
         * its own layout.
         */
        private BookshelfViewHolder(LinearLayout contentLayout, LinearLayout bookmarkLayout, LinearLayout buttonLayout) {
            this.contentLayout = contentLayout;
            this.bookmarkLayout = bookmarkLayout;
            this.buttonLayout = buttonLayout;
            container = new NoPressFrameLayout(context);
            container.setBackgroundResource(R.drawable.list_item_background);
            FrameLayout.LayoutParams lpClear = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(contentLayout, lpClear);
            container.addView(bookmarkLayout, lpClear);
            container.addView(buttonLayout, lpClear);

            if (this.contentLayout != null) {
                // menuが普通の時の表示
                this.coverImageA = (ImageView) this.contentLayout.findViewById(R.id.coverImageAId);
                this.progressView = this.contentLayout.findViewById(R.id.progressId);
                this.titleView = (TextView) this.contentLayout.findViewById(R.id.titleId);
                this.authorView = (TextView) this.contentLayout.findViewById(R.id.authorId);
                this.menuButton = (ImageView) this.contentLayout.findViewById(R.id.menuButtonId);
                this.coverImage = (ImageView) this.contentLayout.findViewById(R.id.coverImageId);
                this.badgeImage = (ImageView) this.contentLayout.findViewById(R.id.badgeId);
                // Disables the host's buttons and reads the row position that bindContentItem
                // stored as the button's tag.
                this.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (host != null) {
                            host.setAllButtonEnabled(false);
                        }
                        Message message = new Message();
                        message.arg1 = (Integer) v.getTag();
                    }
                });
            }

            if (this.bookmarkLayout != null) {
                this.markText = (TextView) this.bookmarkLayout.findViewById(R.id.markTextId);
                this.createTimeText = (TextView) this.bookmarkLayout.findViewById(R.id.createTimeId);
                this.pageText = (TextView) this.bookmarkLayout.findViewById(R.id.pageTextId);
                this.markIcon = (ImageView) this.bookmarkLayout.findViewById(R.id.markIconId);
            }

            if (this.buttonLayout != null) {
                this.selectedIcon = (ImageView) this.buttonLayout.findViewById(R.id.selectedIconId);
                this.titleTextE = (TextView) this.buttonLayout.findViewById(R.id.titleId);
                this.authorTextE = (TextView) this.buttonLayout.findViewById(R.id.authorId);
                this.publisherText = (TextView) this.buttonLayout.findViewById(R.id.publisherId);
                this.coverImageE = (ImageView) this.buttonLayout.findViewById(R.id.coverImageEId);
                this.badgeImageE = (ImageView) this.buttonLayout.findViewById(R.id.badgeId);
            }
            // Hidden until bindItem shows it, so an unbound holder draws nothing.
            setContainerVisibility(View.INVISIBLE);

        }
    }

    /**
     * Sets the same layer visibility as bindSectionItem without touching any text.
     */
    private void showCover(BookshelfViewHolder holder) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.GONE);
        holder.container.bringChildToFront(holder.contentLayout);
        holder.bookmarkLayout.setVisibility(View.INVISIBLE);
        holder.buttonLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * A non-null cached bitmap is returned; otherwise the file is loaded again on each call and
     * the result is not cached.
     */
    private Bitmap loadThumbnail(String contentsId, String filepath) {
        Bitmap bmp = null;
        // キャッシュにない場合はファイルからサムネイルを読み込む
        if (thumbnailCache.containsKey(contentsId)) {
            bmp = thumbnailCache.get(contentsId);
        }
        if (bmp == null) {
            bmp = BookshelfUtil.loadBitmap(context, filepath, true);
        }
        return bmp;
    }

    /**
     * Wraps one book's info with its selection flag, which controls the badge in bindThumbnail.
     */
    public static class ContentsItem {
        // 選択状態の場合はtrue,通常状態の場合false
        public boolean selected;
        public ContentsInfo contents;
    }

    /**
     * Only title is shown, in bindSectionItem; key is not read in this class.
     */
    public static class SectionHeader {
        // セクションキー
        public String key;
        // セクション表題
        public String title;
    }

    /**
     * A null list is replaced by an empty one, re-enables the host's buttons and clears loading;
     * neither branch notifies the view, so refresh must follow.
     */
    public void updateList(ArrayList tmpList) {
        if (tmpList != null) {
            setItems(tmpList);
        } else {
            setItems(new ArrayList());
            if (host != null) {
                host.setAllButtonEnabled(true);
            }
            loading = false;
        }
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    }

    /**
     * The next bind of that id loads its thumbnail from file.
     */
    public void removeThumbnail(String contentId) {
        thumbnailCache.remove(contentId);
    }

    /**
     * items becomes null, so getCount returns 0 and the list empties on refresh.
     */
    public void clear() {
        setItems(null);
        refresh();
    }

    /**
     * Pass null to show raw page numbers in bookmark rows.
     */
    public void setPageLabelFormatter(PageLabelFormatter pageLabelFormatter) {
        this.pageLabelFormatter = pageLabelFormatter;
    }
}
