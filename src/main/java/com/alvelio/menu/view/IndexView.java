/*
 * Slide-in index panel that lists tree items built from the host's data; picking one hands the
 * items to the host and opens the scrap view. open binds the host and loads the items, and a
 * selection whose title is non-empty swaps in a refresh listener and commits. Back and commit both
 * release the list and play the slide with the current listener, whose end either resumes the host
 * or opens the scrap view.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.error.ViewerException;
import app.viewer.NavigateListener;
import app.viewer.ViewerHost;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ui.view.IndexTreeList;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.SlideEffects;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;

public class IndexView extends FrameLayout {

    /**
     * Set by open and cleared by close; the listeners and commit use it with no null check, so
     * open must run before them.
     */
    private ViewerHost controller;

    private LinearLayout panel = null;

    private IndexTreeList indexTreeList = null;

    /**
     * Cached items; loadItems builds them from the host only while this is null, so calling
     * setTreeItems before open replaces what is shown.
     */
    private ArrayList<IndexTreeList.IndexItem> treeItems = null;

    /**
     * Position of the last selected entry, passed to the host by the back handler; -1 until the
     * first selection.
     */
    private int selectedPosition = -1;

    private Animation.AnimationListener listener = new AnimationStateListener();

    private boolean disabled = false;

    private IndexTreeList.OnIndexTreeListListener itemSelectedListener = new IndexTreeList.OnIndexTreeListListener() {
        @Override
        public void onIndexSelected(int position) {
            try {
                controller.hideDialog();

                controller.onPause();

                selectedPosition = position;

                controller.getCurrentIndex();

                String position1 = null;
                position1 = controller.getScrapTitle(selectedPosition);
                // Only a non-empty title goes further; otherwise the handler ends after hiding the
                // dialog and pausing the host.
                if (position1 != null && !position1.equals("")) {
                    AppLogger.logDebug("[IndexView]selected list item. jump to position:" + position1);
                    EffectSupport.startEffect();
                    controller.setBusy(false);
                    // Must be set before commit, which hands the current listener to the slide
                    // animation so that its end opens the scrap view.
                    listener = new RefreshAnimationListener();
                    commit();
                }
            } catch (Exception e) {
                // Any failure reaches the host wrapped in a ViewerException with this code; the
                // back handler uses the same code.
                controller.onError(new ViewerException(76110, e));
            }
        }
    };

    private NavigateListener backListener = new NavigateListener() {

        @Override
        public void onNavigate() {
            if (!disabled) {
                try {
                    controller.setStatus(selectedPosition);

                    controller.isAvailable(selectedPosition);

                } catch (Exception e) {
                    controller.onError(new ViewerException(76110, e));
                }
            }
        }
    };

    public IndexView(Context context) {
        super(context);
        initView(context);
    }

    public IndexView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        inflateLayout();

        bindViews();
    }

    private void loadItems() throws ViewerException {
        if (treeItems == null) {
            treeItems = IndexTreeList.IndexItem.buildItems(controller.getDaoList());
            indexTreeList.setItems(treeItems);
        } else {
            indexTreeList.setItems(treeItems);
        }

        indexTreeList.refreshViews();
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View layout = inflater.inflate(ConstantAliases.IntAliasGroupJ.indexView, null);

        addView(layout);
    }

    private void bindViews() {
        indexTreeList = (IndexTreeList) findViewById(ConstantAliases.IntAliasGroupH.indexTreeList);

        indexTreeList.setOnIndexTreeListListener(itemSelectedListener);

        panel = (LinearLayout) findViewById(ConstantAliases.IntAliasGroupH.indexPanel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the panel with the current listener and releases the list without
            // pushing items to the host, unlike commit.
            SlideEffects.playSlideAnimation(panel, listener);
            indexTreeList.release();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is consumed by returning true, so none reach parent views; here only a
        // back release closes the panel.
        super.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    SlideEffects.playSlideAnimation(panel, listener);
                    indexTreeList.release();
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    public ArrayList<IndexTreeList.IndexItem> getTreeItems() {
        if (indexTreeList != null) {
            // Null while the list is not bound; otherwise whatever the list's getItemsCopy
            // returns.
            return indexTreeList.getItemsCopy();
        }
        return null;
    }

    public void setTreeItems(ArrayList<IndexTreeList.IndexItem> treeItems) {
        this.treeItems = treeItems;
    }

    public void close() {
        indexTreeList.release();
        // After this, open must run again before any listener or commit touches the host.
        controller = null;
    }

    public void commit() {
        controller.setIndexList(indexTreeList.getItemsCopy());
        indexTreeList.release();
        SlideEffects.playSlideAnimation(panel, listener);
    }

    public void open(ViewerHost controller, ArrayList<BookmarkData> marks) {
        if (disabled) {
            return;
        }
        try {
            this.controller = controller;
            // With no names the host stays bound but no items load.
            if (controller.getNames() == null || controller.getNames().size() <= 0) {
                return;
            }

            loadItems();
        } catch (Exception e) {
            this.controller.onError(e);
        }
    }

    /**
     * Default slide listener: start begins the effect, and end finishes it and resumes the host;
     * both are skipped while disabled.
     */
    private class AnimationStateListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!disabled) {
                controller.onResume();
                EffectSupport.endEffect();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (!disabled) {
                EffectSupport.startEffect();
            }
        }

    }

    private class RefreshAnimationListener extends AnimationStateListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Reset first, so the next slide from back or commit resumes the host instead of
            // reopening the scrap view, even if this one fails.
            listener = new AnimationStateListener();
            if (!disabled) {
                try {
                    EffectSupport.endEffect();
                    controller.onStop();
                    // The scrap view gets backListener, which reports the selected position to the
                    // host when the user navigates back.
                    controller.openScrap(backListener);
                } catch (Exception e) {
                    controller.onError(e);
                }
            }
        }

    }
}
