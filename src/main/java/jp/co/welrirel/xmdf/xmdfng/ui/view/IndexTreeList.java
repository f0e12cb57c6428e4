/*
 * Displays a table of contents as a flat, ordered list of rows, working out each entry's parent
 * from its position and hierarchy level, with +/- toggles that animate the showing and hiding of
 * an entry's subtree. IndexItem.buildItems validates the content rows and links each item to its
 * parent, setItems stores a copy and finds the shallowest level, and refreshViews inflates one row
 * per item so that child position and list index stay equal. A toggle collects the affected rows
 * in animViews, a daemon Timer computes a height and alpha for each step, and each frame is
 * applied on the main thread. While animViews is non-null, every click is ignored. release ends
 * any animation and drops every reference.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_contentlist;

/**
 * 「目次」画面用のリストビュークラス。
 *
 */
public class IndexTreeList extends LinearLayout {

    /**
     * 目次の項目の情報を保持するクラス。
     *
     */
    public static class IndexItem {
        /**
         * 目次の項目に対応するコンテンツリスト情報。
         */
        public Daotbl_contentlist content;

        /**
         * 目次の項目の階層。
         * 親、兄弟、子、孫の場合、表示するX座標オフセットを変えるために使用する。
         */
        public int level;

        /**
         * 目次の項目に子が存在する場合はtrue。
         */
        public boolean expandable = false;

        /**
         * 目次の項目の階層が展開されている場合はtrue。
         */
        public boolean expanded = false;

        /**
         * 親の階層情報オブジェクト。親が存在しない場合はnull。
         */
        public IndexItem parent;

        /**
         * コンテンツリストの項目情報を元に情報を設定する。
         *
         * @param content コンテンツリストの項目情報
         * @param level 目次の項目の階層
         */
        public IndexItem(Daotbl_contentlist content, int level) {
            this.content = content;
            this.level = level;
        }

        /**
         * 入力されたコンテンツ情報より、IndexItemを構築してIndexItem配列に追加する。
         * @param buffer IndexItem配列
         * @param content コンテンツ情報
         * @param level ノード階層
         */
        private static void addItem(ArrayList<IndexItem> buffer, Daotbl_contentlist content, int level) {
            // 作成済みIndexItem配列の末尾から要素を辿って、入力コンテンツ情報の親情報を探す。
            IndexItem parentItem = null;
            // Scans backwards so that the nearest preceding shallower item becomes the parent; for
            // levels 1,2,2,3 the last item links to the second 2, and both 2s link to the 1.
            if (buffer.size() > 0) {
                for (int l = buffer.size() - 1; l >= 0; --l) {
                    IndexItem itemCache = buffer.get(l);
                    // Items at MAX_INDENT_LEVEL or deeper never become parents, so a level-4 item
                    // after 1,2,3 gets the level-2 item as its parent; the chosen parent is
                    // flagged expandable here, the only place in this code that sets the flag to
                    // true.
                    if (itemCache.level < level && itemCache.level < MAX_INDENT_LEVEL) {
                        parentItem = itemCache;
                        parentItem.expandable = true;
                        break;
                    }
                }
            }

            // 作成済みIndexItem配列に項目追加
            IndexItem item = new IndexItem(content, level);
            // Stays null when no earlier shallower item exists, which marks a top-level entry.
            item.parent = parentItem;
            buffer.add(item);
        }

        /**
         * IndexItemの配列を作成する。
         *
         * @param daos コンテンツリスト一覧
         * @return IndexItemの配列
         */
        public static ArrayList<IndexItem> buildItems(ArrayList<DaoBase> daos) {
            ArrayList<IndexItem> items = new ArrayList<IndexItem>();

            // 入力値のチェック
            if (daos == null) {
                return items;
            }

            // 入力値に異常があった時は、空の配列を返却する。
            // 深さのチェック
            int maxDepth = 0;
            // The whole input is rejected with an empty list unless the first level is 1 and each
            // later level is at least 1 and at most one deeper than the previous one; drops to any
            // shallower level are allowed.
            int depth = 0;
            for (DaoBase dao : daos) {
                // Every element must be a Daotbl_contentlist; anything else throws
                // ClassCastException here.
                Daotbl_contentlist content = (Daotbl_contentlist)dao;

                depth = content.getCOLV_hierarchy();
                if (depth <= 0) {
                    return items;
                }
                // Adding 2 and then requiring depth < maxDepth means depth <= previous + 1:
                // starting from 0, the first item must be level 1, and 1,3 is rejected because 3
                // <= 3.
                maxDepth += 2;
                if (maxDepth <= depth) {
                    return items;
                }
                maxDepth = depth;
            }

            // IndexItemの配列オブジェクトの作成を行う。
            for (DaoBase dao : daos) {
                Daotbl_contentlist content = (Daotbl_contentlist)dao;

                // Validation has passed, so items are linked in input order with the hierarchy
                // value as their level.
                addItem(items, content, content.getCOLV_hierarchy());
            }
            return items;
        }
    }

    /**
     * 目次の項目の選択を受け取るリスナー。
     *
     */
    public interface OnIndexTreeListListener {
        /**
         * 目次の項目が選択された。
         *
         * @param position 選択されたビューの位置
         */
        void onIndexSelected(int position);
    }

    /**
     * リソース。
     */
    private Resources resources = null;

    /**
     * インフレーター。
     */
    private LayoutInflater inflater = null;

    /**
     * 目次項目の配列。
     */
    private ArrayList<IndexItem> items = new ArrayList<IndexItem>();

    /**
     * ビューを保持するコンテナ。
     */
    private LinearLayout listContainer = null;

    /**
     * 目次項目の最小の階層。
     */
    private int minLevel = Integer.MAX_VALUE;

    /**
     * 行ビューの高さ。
     */
    private int itemHeight = 0;

    /**
     * イベント受け取り者。
     */
    private OnIndexTreeListListener listener = null;

    /**
     * メインスレッド処理用ハンドラ。
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 現在表示中のインデックス
     */
    private int curIndex = -1;

    /**
     * アニメーション用のタイマー。
     */
    private Timer timer = null;

    /**
     * アニメーションタイマータスク。
     */
    private ExpandAnimationTask animationTask = null;

    /**
     * アニメーション中の変化ステップ数。
     */
    private int animStep = 0;

    /**
     * アニメーション中のフレーム数。
     */
    private int animFrame = 0;

    /**
     * アニメーションの開始を遅らせる時間(ms)。
     */
    private final long animDelay = 100L;

    /**
     * アニメーションのステップ間の時間(ms)。
     */
    private final long animPeriod = 5L;

    /**
     * アニメーションの総フレーム数。
     */
    private final int ANIM_FRAME_COUNT = 30;

    /**
     * 目次の最大の字下げ階層。
     * 「目次」画面で表示できる字下げの深さは制限がある。
     */
    private static final int MAX_INDENT_LEVEL = 3;

    /**
     * アニメーションが展開アニメーションの場合はtrue。
     */
    private boolean expanding = false;

    /**
     * アニメーションを行う行ビュー。
     */
    private ArrayList<View> animViews = null;

    public IndexTreeList(Context context) {
        super(context);
        init(context);
    }

    public IndexTreeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexTreeList(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    /**
     * レイアウトを展開し、リソースとコンテナを取得する。
     *
     * @param context コンテキスト
     */
    private void init(Context context) {
        // listContainer can only be found after indextree_content is inflated into this view, and
        // every row is added to it.
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.indextree_content, this);
        listContainer = (LinearLayout)findViewById(R.id.rows_index_tree_layout);
    }

    /**
     * 指定されたフレーム時のアニメーションを適用する。
     *
     * @param height 高さ
     * @param alpha アルファ値
     */
    private void applyAnimationFrame(int height, float alpha) {
        if (animViews == null) {
            return;
        }

        // animFrame counts frames actually applied on the main thread, apart from animStep on the
        // timer thread, so the end is detected by the frames delivered.
        animFrame++;

        // 開閉時に、各々画像切替
        if (animFrame == 1) {
            // On the first frame the toggled row, which the toggle handler put at index 0, is
            // taken out of animViews and its icon is switched, so only child rows are resized from
            // here on.
            ImageView iv = (ImageView)animViews.remove(0).findViewById(R.id.indextree_hierarchy_image);
            if (expanding) {
                iv.setImageResource(R.drawable.minus_normal);
            } else {
                iv.setImageResource(R.drawable.plus_normal);
            }
        }

        // 選択したビューを除き、子ビューの高さを変更
        for (View av : animViews) {
            // Each child row gets the same height and alpha; with the final height of 0 or
            // itemHeight, the rows end fully hidden or fully shown.
            ViewGroup.LayoutParams lp = av.getLayoutParams();
            lp.height = height;
            av.setLayoutParams(lp);
            av.setAlpha(alpha);
        }

        // アニメーション終了
        if (animFrame >= ANIM_FRAME_COUNT) {
            // Clearing and nulling animViews ends the animation state, which lets both click
            // listeners respond again.
            animViews.clear();
            animViews = null;
        }
    }

    /**
     * 指定されたフレーム時のアニメーションを「メインスレッドの処理キュー」に投入する。
     *
     * @param height 高さ
     * @param alpha アルファ値
     */
    private void postAnimationFrame(final int height, final float alpha) {
        // Calls made on the main thread apply at once; calls from the Timer thread are queued, so
        // views are only touched on the main thread.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            applyAnimationFrame(height, alpha);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyAnimationFrame(height, alpha);
                }
            });
        }
    }

    /**
     * 目次一覧の項目ビューを追加する。
     *
     * @param index 外部から見た項目の位置
     * @param item 項目
     */
    private void bindRow(int index, IndexItem item) {
        // アイテムのレイアウト生成
        View row = inflater.inflate(R.layout.indextree_row, null);
        ImageView hierarchy = (ImageView)row.findViewById(R.id.indextree_hierarchy_image);
        TextView caption = (TextView)row.findViewById(R.id.indextree_caption);
        LinearLayout indent = (LinearLayout)row.findViewById(R.id.indextree_indent);

        // 階層(展開状態の+/-)
        if (item.expandable) {
            // Non-expandable rows keep the layout's default image, which is hidden further down.
            if (item.expanded) {
                hierarchy.setImageResource(R.drawable.minus_normal);
            } else {
                hierarchy.setImageResource(R.drawable.plus_normal);
            }
        }
        // The index tag lets the shared listeners map a clicked view back to its item; it matches
        // the child position only because refreshViews adds rows in item order.
        hierarchy.setTag(new Integer(index));
        hierarchy.setOnClickListener(toggleClickListener);

        // 項目名
        caption.setText(item.content.getCOLV_caption());

        // 最後に表示していた項目の色を変更
        if (index == curIndex) {
            // Reapplies the highlight that setCurIndex stored before this row existed.
            caption.setTextColor(
                ContextCompat.getColor(this.getContext(), R.color.index_text_show));
        }

        // 項目を識別するためのタグ値を設定
        row.setTag(new Integer(index));

        // 階層に基づく字下げ
        LinearLayout.LayoutParams ind_ps = (LinearLayout.LayoutParams)indent.getLayoutParams();
        // Indent steps count from the shallowest level: with minLevel 1, a level-2 item gets 1
        // step and a level-3 item 2, while level 4 and deeper are capped at 3 - minLevel, i.e. 2
        // steps.
        int level = item.level - minLevel;
        if (level >= MAX_INDENT_LEVEL ) {
            level = MAX_INDENT_LEVEL - minLevel;
        }
        float indentPos = 0;
        // Rows without children hide the +/- image and add indextree_indent_basis to the indent;
        // rows with children indent by the steps alone.
        if (!item.expandable) {
            hierarchy.setVisibility(GONE);
            indentPos = resources.getDimension(R.dimen.indextree_indent_basis) +
                        resources.getDimension(R.dimen.indextree_indent_capacity) * level;
        } else {
            indentPos = resources.getDimension(R.dimen.indextree_indent_capacity) * level;
        }
        ind_ps.setMargins((int)indentPos, ind_ps.topMargin, ind_ps.rightMargin, ind_ps.bottomMargin);

        // 親階層に展開していない階層がある場合は高さ0にする。これで透過アニメーションに用いる。
        for (IndexItem parent = item.parent; parent != null; parent = parent.parent) {
            // A row with any collapsed item in its ancestor chain starts at height 0; because
            // expanded defaults to false, freshly built items show only their top-level rows.
            if (!parent.expanded) {
                // The row stays in the container at zero height, so later height changes in the
                // animation can reveal it.
                row.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0));
                break;
            }
        }

        // 項目選択イベント
        row.setOnClickListener(rowClickListener);

        // 目次リスト画面に表示
        listContainer.addView(row);
    }

    /**
     * 項目をクリックした場合の処理
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (animViews != null) {
                // アニメーション中は無効化する。
                return;
            }
            if (listener != null) {
                // Reports the row's position, which equals its index in items and in getItemsCopy.
                listener.onIndexSelected(((Integer)v.getTag()).intValue());
            }
        }
    };

    /**
     * 階層をクリックした場合の処理
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (animViews != null) {
                // アニメーション中は無効化する。
                return;
            }
            // The tag on the +/- image is the row index set in bindRow.
            final int index = ((Integer)v.getTag()).intValue();
            IndexItem item = items.get(index);
            if (item.expandable) {
                animViews = new ArrayList<View>();
                // The toggled row's height is used as the full height that every child row grows
                // to when expanding.
                itemHeight = listContainer.getChildAt(index).getHeight();
                // The toggled row must come first, since applyAnimationFrame removes index 0 on
                // frame 1 to switch its icon.
                animViews.add(listContainer.getChildAt(index));
                if (item.expanded) {
                    // 折り畳み
                    item.expanded = false;
                    AppLogger.logDebug(
                        "[IndexTreeList]clicked hierarchy(-). caption:"
                         + item.content.getCOLV_caption());
                    // The subtree starts right after the toggled row.
                    collapseChildren(item.level, index + 1);
                } else {
                    // 展開
                    item.expanded = true;
                    AppLogger.logDebug(
                        "[IndexTreeList]clicked hierarchy(+). caption:"
                         + item.content.getCOLV_caption());
                    expandChildren(item.level, index + 1);
                }

                // The toggled row alone does not count; if no child row was collected, animViews
                // is reset at once so that clicks keep working.
                if (animViews.size() > 1) {
                    startAnimation(item.expanded); 	// アニメーション実施
                } else {
                    animViews.clear();
                    animViews = null;
                }
            }
        }
    };

    /**
     * ListViewの行の展開によるアニメーション処理を行う。
     *
     */
    private class ExpandAnimationTask extends TimerTask {
        /**
         * タイマータスクが実行された時の処理
         */
        @Override
        public void run() {
            int height;
            float alpha;
            // animStep runs from 1 to ANIM_FRAME_COUNT; steps below the count give the
            // intermediate frames.
            animStep++;
            if (animStep < ANIM_FRAME_COUNT) {
                if (expanding) {
                    // 展開
                    height = (int)(itemHeight * ((float)animStep / (float)ANIM_FRAME_COUNT) + 0.5f);
                    alpha = 1.0f * ((float)animStep) / (float)ANIM_FRAME_COUNT;
                } else {
                    // 折り畳み
                    height = (int)(itemHeight * ((float)(ANIM_FRAME_COUNT - animStep) / (float)ANIM_FRAME_COUNT) + 0.5f);
                    alpha = 1.0f * ((float)(ANIM_FRAME_COUNT - animStep)) / (float)ANIM_FRAME_COUNT;
                }
            } else {
                // At the last step the timer is cancelled without a separate final frame, and this
                // run posts the exact end height instead.
                stopAnimation(false);

                if (expanding) {
                    height = itemHeight;
                } else {
                    height = 0;
                }
                // Alpha returns to 1.0 in both cases; collapsed rows stay out of view through
                // their height of 0.
                alpha = 1.0f;
            }

            // タイマー開始したスレッドと、描画処理を担当するメインスレッドは異なる可能性があるため、メインスレッドに依頼するようにする。
            postAnimationFrame(height, alpha);
        }
    }

    /**
     * アニメーションタイマーを開始する。
     *
     * @param expanding 展開の場合はtrue
     */
    private void startAnimation(boolean expanding) {
        this.expanding = expanding;
        // Each animation gets a new Timer whose thread is a daemon thread.
        timer = new Timer(true);
        animStep = 0;
        animationTask = new ExpandAnimationTask();
        animFrame = 0;
        // Counters are reset before scheduling; the first step runs after 100 ms and later ones
        // about every 5 ms with fixed delay, so 30 steps take roughly 250 ms.
        timer.schedule(animationTask, animDelay, animPeriod);
    }

    /**
     * アニメーションタイマーを停止する。
     *
     * @param processLastFrame 最終フレームを処理する場合はtrue
     */
    private void stopAnimation(boolean processLastFrame) {
        if (timer != null) {
            // Cancelling from inside the running task is permitted and stops any further runs.
            timer.cancel();
            timer = null;

            // 最終フレームを処理する
            if (processLastFrame && animFrame < ANIM_FRAME_COUNT) {
                // Jumping animFrame to the count makes the posted frame the last one, so
                // applyAnimationFrame releases animViews after applying the end height.
                animFrame = ANIM_FRAME_COUNT;
                if (expanding) {
                    postAnimationFrame(itemHeight, 1.0f); // 展開
                } else {
                    postAnimationFrame(0, 1.0f); // 折り畳み
                }
            }
        }

        if (animationTask != null) {
            animationTask = null;
        }
    }

    /**
     * 目次項目の配列を取得する。
     *
     * @return 目次項目の配列のコピーオブジェクト
     */
    public ArrayList<IndexItem> getItemsCopy() {
        if (items != null) {
            // The new list holds the same IndexItem objects, so changing an item's fields also
            // affects this view; the result is null after release.
            return new ArrayList<IndexItem>(items);
        }
        return null;
    }

    /**
     * 目次項目の配列を設定する。
     * 渡された配列はそのまま保持せず、別の配列にコピーして保持する。
     *
     * @param indexItems 目次項目の配列
     */
    public void setItems(ArrayList<IndexItem> indexItems) {
        // Because of the copy, later changes to the caller's list do not affect this view; the
        // rows are not rebuilt until refreshViews is called.
        items = new ArrayList<IndexItem>(indexItems);

        // Reset before the scan; an empty list leaves Integer.MAX_VALUE, which bindRow never reads
        // because there are no rows.
        minLevel = Integer.MAX_VALUE;
        for (IndexItem item : indexItems) {
            if (item.level < minLevel) {
                minLevel = item.level;
            }
        }
    }

    /**
     * 現在参照中のインデックスを指定する。
     *
     * @param idx 選択された項目のインデックス
     */
    public void setCurIndex(int idx) {
        // Indexes past the item list are ignored, and the previous selection stays.
        if (idx >= items.size()) {
            return;
        }

        // Until refreshViews has created the row, only the index is stored, and bindRow applies
        // the color later.
        if (idx >= listContainer.getChildCount()) {
            // 描画されていない項目は現在の選択位置を覚えておく。
            curIndex = idx;

        } else {

            // 以前に選択していた項目が存在する場合、選択状態表示色を変更する。
            if (curIndex < listContainer.getChildCount()
                    && curIndex != -1) {
                // The old row is given the normal color only if it was drawn; -1 means nothing was
                // selected.
                TextView oldItem = (TextView)listContainer.getChildAt(curIndex).findViewById(R.id.indextree_caption);
                oldItem.setTextColor(
                    ContextCompat.getColor(this.getContext(), R.color.index_text));
            }

            // 新しい選択項目を設定
            curIndex = idx;
            TextView newItem = (TextView)listContainer.getChildAt(idx).findViewById(R.id.indextree_caption);
            newItem.setTextColor(
                ContextCompat.getColor(this.getContext(), R.color.index_text_show));
        }
    }

    /**
     * 目次の項目をクリックした時のリスナーを設定する。
     *
     * @param listener イベントリスナー
     */
    public void setOnIndexTreeListListener(OnIndexTreeListListener listener) {
        this.listener = listener;
    }

    /**
     * インスタンスがアクティビティから参照されなくなった時に
     * 必要な処理を行う。
     */
    public void release() {
        // Passing true makes a running toggle finish at its end state rather than stopping
        // halfway.
        stopAnimation(true);
        if (animViews != null) {
            animViews.clear();
            animViews = null;
        }

        if (listContainer != null) {
            listContainer.removeAllViews();
            listContainer = null;
        }

        if (items != null) {
            items.clear();
            items = null;
        }

        // After release, the fields used by refreshViews, setCurIndex and the toggle handler are
        // null, so the view is not meant to be used again.
        handler = null;
        curIndex = -1;
        listener = null;
        inflater = null;
        resources = null;
    }

    /**
     * 表示を更新する。
     */
    public void refreshViews() {
        // Rebuilding drops every old row; the items' expanded flags and curIndex survive and drive
        // the new rows' heights and highlight.
        listContainer.removeAllViews();
        int count = 0;
        for (IndexItem item : items) {
            // Each item's position in items becomes its row tag, keeping child index and item
            // index equal.
            bindRow(count++, item);
        }
    }

    /**
     * 指定した直下階層以降の表示を行う(展開)。
     *
     * @param level 動作対象のレベル
     * @param from ループの開始位置
     */
    private void expandChildren(int level, int from) {
        int firstAppears = Integer.MAX_VALUE;
        View view;
        // Walks the toggled item's subtree, which is the run of following rows deeper than level;
        // the first row at that level or shallower ends the walk.
        for (int j = from; j < listContainer.getChildCount(); j++) {
            view = listContainer.getChildAt(j);
            IndexItem curItem = items.get(j);
            if (firstAppears == Integer.MAX_VALUE) {
                firstAppears = curItem.level;
            }
            if (curItem.level <= level) {
                break;
            }
            // Only rows whose direct parent is expanded are revealed, so a collapsed child keeps
            // its own descendants hidden.
            if (curItem.parent != null && curItem.parent.expanded == true) {
                animViews.add(view);
            }
        }
    }

    /**
     * 指定した直下階層以降の表示を行う(折り畳み)。
     *
     * @param level 動作対象のレベル
     * @param from ループの開始位置
     */
    private void collapseChildren(int level, int from) {
        View view;
        for (int j = from; j < listContainer.getChildCount(); j++) {
            view = listContainer.getChildAt(j);
            // Every visible descendant at any depth is shrunk; descendants keep their own expanded
            // flags, so expanding again shows the same rows as before.
            if (items.get(j).level <= level) {
                break;
            }
            // Rows already at height 0 are skipped; the height comes from the last layout pass.
            if (view.getHeight() > 0) {
                animViews.add(view);
            }
        }
    }
}
