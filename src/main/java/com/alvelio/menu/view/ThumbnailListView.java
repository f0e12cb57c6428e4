/*
 * Shows a thumbnail overlay for a viewer host, with a browse mode and a modify mode in which the
 * selected pages can be added as scrap pages. setContent attaches the ViewerHost and installs
 * keyHandler through wrapMenu, keeping the first handler it returns so that hide and release can
 * put it back. It then removes consecutive duplicate thumbnails and loads DragThumbListView with
 * dragCallback. A tap on a thumbnail stores a BookmarkData in pageInfo and plays a slide
 * animation; when the animation ends, TransitionAnimationListener makes the host jump to that
 * page. The button clicks go through clickListener to switch modes, and every touch is consumed so
 * it never reaches the views below.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.viewer.ViewerHost;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.MenuManager;
import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_thumbnail;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.SlideEffects;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

/**
 * サムネイル一覧表示を行うクラスです
 */
public class ThumbnailListView extends RelativeLayout {
    /** サムネイルリストビュー */
    private DragThumbListView thumbList;
    /** スクラップボタン */
    private View scrapButton;
    /** 変更モード制御用枠 */
    private LinearLayout modifyBar;
    /** 「キャンセル」ボタン */
    private View cancelButton;
    /** 「選択解除」ボタン */
    private View deselectAllButton;
    /** 「追加」ボタン */
    private View addButton;

    /** 表示用ページリスト */
    private ArrayList<DaoBase> thumbnails = new ArrayList<DaoBase>();

    /** ViewerHostのインタフェース。 */
    private ViewerHost bookContent = null;
    /** 登録前のキーハンドラ。 */
    private KeyEventHandler keyRegistration = null;
    /** キーハンドラを登録済みかどうか。 */
    private boolean listenerRegistered = false;
    /** スライドアニメーション用リスナ */
    private Animation.AnimationListener animationListener = null;

    /** 遷移先ページ */
    BookmarkData pageInfo = null;

    /** タッチイベントを下へ落とさないようにするためのリスナ */
    private OnTouchListener touchBlocker = new OnTouchListener() {
        // Returning true consumes every touch event that reaches this view, so the touch is not
        // passed to the views underneath.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // onTouchで受けたデータを下へ落とさない。
            return true;
        }
    };

    /**
     * キー入力処理ハンドラ
     */
    KeyEventHandler keyHandler = new KeyEventHandler() {

        @Override
        public boolean handleKeyEvent(KeyEvent event) {
            // On BACK, ACTION_DOWN is always consumed. ACTION_UP leaves modify mode when one is
            // active; in browse mode (mode 0) it returns false so the host handles the key. MENU
            // is consumed on both actions.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // 戻るキーイベントを処理します。
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (thumbList.getMode() != 0) {
                        // サムネイルリスト変更モードを解除します。
                        exitModifyMode();
                    } else {
                        return false;
                    }

                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // メニューキーイベントを処理します。
                return true;
            } else {
                // その他のキーイベントを処理します。
                return false;
            }
        }
    };

    /** ボタン用クリックイベントリスナ */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The branches are chosen by view id. modifyBar also uses this listener, but its id
            // matches no branch, so a click on the bar itself does nothing beyond being consumed.
            int resId = v.getId();
            if (resId == R.id.thumbnail_cancel_button) {
                AppLogger.logDebug("[ThumbnailListView]clicked cancel button");
                exitModifyMode();
            } else if (resId == R.id.thumbnail_scrap_button) {
                AppLogger.logDebug("[ThumbnailListView]clicked scrap button");
                // Modify mode is entered only when a host is attached and the scrap button is not
                // selected. Add and deselect start disabled; onSelectionChanged turns them on once
                // something is selected.
                if (bookContent != null && !scrapButton.isSelected()) {
                    thumbList.setMode(getModeModify());
                    scrapButton.setVisibility(GONE);
                    cancelButton.setVisibility(VISIBLE);
                    modifyBar.setVisibility(VISIBLE);
                    setButtonsEnabled(false);
                }
            } else if (resId == R.id.thumbnail_deselect_all_button) {
                AppLogger.logDebug("[ThumbnailListView]clicked deselectAll button");
                thumbList.clearSelection(true);
                setButtonsEnabled(false);
            } else if (resId == R.id.thumbnail_add_button) {
                AppLogger.logDebug("[ThumbnailListView]clicked add button");
                // サムネイルの選択されたページを追加
                AppLogger.logDebug("add scrapPage");

                // The selection is copied into a new list, so later selection changes do not alter
                // the saved state.
                EBookUtil.ScrapPageState state = new EBookUtil.ScrapPageState(
                        4, 0, 0, false, false);

                // 選択されたサムネイルを設定する
                state.setMenuItems(new ArrayList<>(MenuManager.getInstance()
                        .getPageMoveMenuView().getThumbSelectData()));

                // The request is saved on the host first. After updateScrap reports back, the
                // scrap info is rebuilt from the host's current scrap info and the content
                // directory, and then added as a scrap page.
                bookContent.saveAddScrapPageRequire(state);

                bookContent.updateScrap(true, new UiDialogs.ValueCallback2() {

                    @Override
                    public void onResult(Object value) {
                        bookContent.addScrapPage(bookContent.buildScrapInfo(
                                bookContent.getScrapInfo(),
                                ContentsManager.getInstance().getContentDirPath()));
                    }

                });
            }
        }
    };
    /** DragThumbListView用コールバック */
    private DragThumbListView.ThumbCallback dragCallback = new DragThumbListView.ThumbCallback() {

        @Override
        public Bitmap loadThumbBitmap(String path, int left, int top, int height) {
            // No bitmap is ever provided from this callback; the method always returns null.
            return null;
        }

        @Override
        public void onSelectionChanged(boolean selFlg) {
            setButtonsEnabled(selFlg);
        }

        @Override
        public void onError(Exception e) {
            if (bookContent != null) {
                bookContent.onError(e);
            }
        }

        @Override
        public int getAvailableWidth() {
            if (bookContent != null) {
                // This returns the host's getTotal, or 1 when no host is attached.
                return bookContent.getTotal();
            }
            return 1;
        }

        @Override
        public void onDragEnd(ArrayList<DragThumbListAdapter.ThumbRef> src, DragThumbListAdapter.ThumbItem dest, boolean copy) {

        }

        @Override
        public void onThumbClick(View view, int position, DragThumbListAdapter.ThumbItem item) {
            // The item is looked up again by its position in thumbList, and the item argument is
            // not used.
            DragThumbListAdapter.ThumbItem itm = thumbList.getThumbItem(position);
            if (null != itm) {
                if (bookContent != null) {
                    bookContent.hideDialog();
                    // pageInfo is set before the animation starts because
                    // TransitionAnimationListener reads it only when the animation ends.
                    pageInfo = createPageInfo(itm);
                    animationListener = new TransitionAnimationListener();
                    SlideEffects.playSlideAnimation(ThumbnailListView.this, animationListener);
                }
            }
        }

        @Override
        public CmcSession getManager() {
            if (bookContent != null) {
                return bookContent.getManager();
            }
            return null;
        }

        @Override
        public void onDeleteSwipe(ArrayList<DeleteScrapPageDetailInfo> targets) {
            // この処理は無視する
        }

        @Override
        public Rect getRightScrollBounds() {
            // This is the on-screen rectangle of the scrap area. For a location of (600,100) and a
            // size of 200×400 it is Rect(600,100,800,500). When the area is GONE in scrap books,
            // its size is 0.
            final View base = ThumbnailListView.this
                    .findViewById(R.id.thumbnail_scrap_area);
            final int[] baseLocation = new int[2];
            base.getLocationOnScreen(baseLocation);
            return new Rect(baseLocation[0], baseLocation[1], baseLocation[0]
                    + base.getWidth(), baseLocation[1] + base.getHeight());
        }

        @Override
        public Rect getLeftScrollBounds() {
            // 全体幅
            final int[] baseLocation = new int[2];
            ThumbnailListView.this.getLocationOnScreen(baseLocation);

            // This rectangle runs from the screen origin to this view's right edge and down to its
            // top. For a view at (0,150) with a width of 720 it is Rect(0,0,720,150), the band
            // above the view.
            return new Rect(0, 0, baseLocation[0]
                    + ThumbnailListView.this.getWidth(), baseLocation[1]);
        }

    };

    /** サムネイルモード アニメーションリスナ */
    private class TransitionAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            // サムネイルモード終了
            EffectSupport.endEffect();

            // ページビューにジャンプする（サムネイルモード終了）
            if (pageInfo != null) {
                // With a target page, the host jumps there and is then stopped. Without one, the
                // host is resumed instead.
                bookContent.jumpTo(pageInfo, true);
                bookContent.onStop();
            } else {
                bookContent.onResume();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // サムネイルモード開始
            EffectSupport.startEffect();
        }

    }

    /**
     * @see android.view.View#View(android.content.Context)
     */
    public ThumbnailListView(Context context) {
        super(context);
        // All three constructors finish in initView, so the child views and listeners exist before
        // any public method is used.
        initView(context);
    }

    /**
     * @see android.view.View#View(android.content.Context,
     *      android.util.AttributeSet)
     */
    public ThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public ThumbnailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * ボタンの有効無効状態を設定します
     *
     * @param state true:有効 false:無効
     */
    private void setButtonsEnabled(boolean state) {
        // Only the deselect and add buttons are changed; the cancel and scrap buttons keep their
        // state.
        deselectAllButton.setEnabled(state);
        addButton.setEnabled(state);
    }

    /**
     * 変更モードを終了します
     */
    private void exitModifyMode() {
        // This undoes the scrap-button branch of clickListener: mode goes back to 0, the scrap
        // button shows again, and cancel and the modify bar are hidden.
        AppLogger.logDebug("[ThumbnailListView]modification mode end");
        // 選択状態になっているアイテムをクリアします
        thumbList.clearSelection(false);
        // サムネイルリストを閲覧モードにします
        thumbList.setMode(getModeNormal());
        // モード変更用のボタンの表示をかえます
        scrapButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(GONE);
        modifyBar.setVisibility(GONE);
    }

    /**
     * ブックマークデータを生成します
     *
     * @param itm サムネイルデータ
     * @return ブックマークデータ
     */
    private BookmarkData createPageInfo(DragThumbListAdapter.ThumbItem itm) {
        BookmarkData pageInfo = new BookmarkData();
        // The thumbnail's view id is stored as the end offset and its link as the location.
        pageInfo.setEndOffset(itm.thumbnail.getCOLV_view_id());
        pageInfo.setLocation((itm.thumbnail.getCOLV_link()));
        return pageInfo;
    }

    /**
     * View構築時処理
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with this view as its root, so its children become children of
        // this view.
        inflater.inflate(R.layout.thumbnail_list_view, this);

        thumbList = (DragThumbListView) findViewById(R.id.thumbnail_list);
        scrapButton = findViewById(R.id.thumbnail_scrap_button);
        modifyBar = (LinearLayout) findViewById(R.id.thumbnail_modify_bar);
        cancelButton = findViewById(R.id.thumbnail_cancel_button);
        deselectAllButton = findViewById(R.id.thumbnail_deselect_all_button);
        addButton = findViewById(R.id.thumbnail_add_button);

        scrapButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        modifyBar.setOnClickListener(clickListener);
        deselectAllButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        // When ContentsManager is disabled, the scrap button is disabled and set INVISIBLE, so it
        // still takes up layout space.
        if (!ContentsManager.getInstance().isEnabled()) {
            scrapButton.setEnabled(false);
            scrapButton.setVisibility(INVISIBLE);
        }

        setOnTouchListener(touchBlocker);
        // The view starts hidden; it becomes visible only when show() is called.
        setVisibility(View.INVISIBLE);
    }

    /**
     * サムネイル情報のフィルタを行います
     * @param src 入力
     * @param dst 出力
     * @param getCursor カーソル取得要否
     * @return カーソル
     */
    private Daotbl_thumbnail filterThumbnails(ArrayList<DaoBase> src, ArrayList<DaoBase> dst, boolean getCursor) {
        Daotbl_thumbnail ret = null;
        // When dst is null, a local list is filled and then thrown away, so only the return value
        // is useful to the caller.
        if(null == dst) {
            dst = new ArrayList<DaoBase>();
        } else {
            dst.clear();
        }
        int viewid = -1;
        int order = -1;
        BookmarkData selectionInfo = null;
        int cursor = -1;
        // The cursor is the host's index for its current selection, and it is compared against
        // each item's display order.
        if(getCursor && bookContent != null) {
            selectionInfo = bookContent.getSelection();
            cursor = bookContent.computeIndex(selectionInfo.getEndOffset(), selectionInfo.getType());
        }
        Daotbl_thumbnail item;
        for (final DaoBase i : src) {
            item = (Daotbl_thumbnail) i;

            // Only adjacent repeats are dropped. For the pairs (view id, order)
            // (1,0),(1,0),(2,1),(1,0), the list keeps three entries because the last (1,0) does
            // not follow another (1,0).
            if(viewid == item.getCOLV_view_id()
                    && order == item.getCOLV_dsp_order()) {
                // 直前と同じページのサムネイルは一覧から除きます
                continue;
            }
            viewid = item.getCOLV_view_id();
            order = item.getCOLV_dsp_order();

            //カーソル判定を行います
            if (getCursor && selectionInfo != null && cursor == item.getCOLV_dsp_order()) {
                // A later match overwrites an earlier one, so the last matching item is returned.
                // The result is null when getCursor is false, when no host is attached or when
                // nothing matches.
                ret = item;
            }
            dst.add(item);
        }
        //初期選択を返します
        return ret;
    }

    /**
     * 選択状態のサムネイルを保持しているリストを取得します
     *
     * @return 選択状態のサムネールリスト
     */
    public ArrayList<DragThumbListAdapter.ThumbRef> getThumbSelectData() {
        // This returns the selection list exactly as thumbList provides it.
        return thumbList.getSelectData();
    }

    /**
     * 選択状態をクリアし、ボタンを無効にします。
     */
    public void enterModifyMode() {
        // 選択状態をクリアして、リスト表示切り替え
        thumbList.clearSelection(true);

        // ボタン無効
        setButtonsEnabled(false);
    }

    /**
     * ビュの所有するリスナ等関連を解除します
     */
    public void release() {
        // 各ボタンのリスナをnullにします
        deselectAllButton.setOnClickListener(null);
        // The button listeners and the touch blocker are removed, so this view stops reacting to
        // clicks and touches after release.
        addButton.setOnClickListener(null);
        scrapButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);

        setOnTouchListener(null);

        // サムネイル表示一覧クラスを破棄します
        if (thumbList != null) {
            thumbList.release();
            // thumbList is set to null here, so onResume, onPause and setContent need a new
            // instance after release.
            thumbList = null;
        }

        if (bookContent != null) {
            // キーリスナを戻します。
            if (listenerRegistered) {
                // The handler saved by the first setContent call is given back to the host only if
                // one was registered.
                bookContent.wrapMenu(keyRegistration);
            }
            bookContent = null;
        }
    }

    /**
     * サムネイルビューを非表示にします。
     */
    public void hide() {
        // The saved handler is handed back whether or not listenerRegistered is set; when nothing
        // was saved it is null.
        if (bookContent != null) {
            // キーリスナを戻します。
            bookContent.wrapMenu(keyRegistration);
        }
        setVisibility(GONE);
    }

    /**
     * サムネイルビューを再開します。
     */
    public void onResume() {
        // This refreshes the list's layout; the matching pause step is onPause.
        thumbList.refreshLayout();
    }

    /**
     * コンテンツにサムネイルを表示します
     *
     * @param animFlag アニメーション有無
     * @param src 表示用サムネイル情報
     * @param bookContent コンテンツ
     */
    public void setContent(boolean animFlag, ArrayList<DaoBase> src, ViewerHost bookContent) {
        this.bookContent = bookContent;
        // サムネイルビュー表示時のキーリスナを登録します。
        if (bookContent != null) {
            // Only the value returned by the first wrapMenu call is kept. Later calls ignore what
            // they get back, so hide and release always restore that first handler.
            final KeyEventHandler ret = bookContent.wrapMenu(keyHandler);
            if (!listenerRegistered) {
                keyRegistration = ret;
                listenerRegistered = true;
            }
        }

        // サムネイル情報のフィルタを行います
        this.filterThumbnails(src, thumbnails, true);
        
        // リストに情報をセットします
        thumbList.initializeData(animFlag, thumbnails, null, 0, dragCallback);

        // With no host attached, the scrap area and the scrap button keep the state set in
        // initView.
        if (this.bookContent != null) {
            // スクラップボタンの有効／無効

            if (this.bookContent.isScrapBookContent()) {
                // スクラップ書籍でのサムネイルモードでは
                // スクラップ領域を非表示にします。
                findViewById(R.id.thumbnail_scrap_area).setVisibility(GONE);

            } else {
                // スクラップ書籍で無い場合の処理
                // スクラップ追加が不可の設定時にボタンはOFFにします。
                if ((this.bookContent.getEnableScrapAdd() & 8) != 8) {
                    scrapButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * サムネイルビューを表示します。
     */
    public void show() {
        if (bookContent != null) {
            // キーリスナを設定します。
            bookContent.wrapMenu(keyHandler);
        }
        setVisibility(VISIBLE);
    }

    /**
     * サムネイルビューを一時停止します。
     */
    public void onPause() {
        // This resets the list adapter's state; onResume later refreshes the list's layout.
        thumbList.resetAdapterState();
    }
    /** 変更モード */
    private int getModeModify() {
        // Mode 1 means modify and mode 0 means normal. keyHandler tests for any mode other than 0.
        return 1;
    }
    /** デフォルトモード */
    private int getModeNormal() {
        return 0;
    }
}
