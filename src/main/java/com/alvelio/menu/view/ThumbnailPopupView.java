/*
 * Shows a thumbnail browser as an overlay above a viewer presenter. bindContent opens the
 * thumbnail database and wires the browser to the presenter. Choosing a thumbnail pauses the
 * presenter, records the choice and starts hiding. Hiding either plays a slide animation whose end
 * calls release, or calls release at once. release ends the effect, then jumps the presenter to
 * the choice or resumes it, and drops its references.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.viewer.ActionCallback;
import app.viewer.ViewerHost;
import jp.co.welrirel.exapps.thumbnailview.ThumbnailViewBase;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSupport;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.SlideEffects;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.PlatformStubs;

public class ThumbnailPopupView extends FrameLayout implements ActionCallback {

    private BookmarkData selectedThumbnail = null;
    private ViewerHost contentPresenter;
    private ThumbnailViewBase thumbnailView;
    /**
     * Set when the thumbnail view reports a view change. It decides whether hiding animates.
     */
    private boolean animationPending = false;
    private boolean hasLock = false;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            if (thumbnailView != null) {
                EffectSupport.startEffect();
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            release();
        }
    };

    /**
     * Each callback checks thumbnailView, so callbacks that arrive after release do nothing.
     */
    private ThumbnailViewBase.ThumbnailViewListener thumbnailListener = new ThumbnailViewBase.ThumbnailViewListener() {
        @Override
        public void onItemSelected(String imgName, long position, int type) {
            if (thumbnailView != null) {
                AppLogger.logDebug("selected thumbnail. position:" + imgName);
                contentPresenter.onPause();
                EffectSupport.startEffect();
                setSelectedThumbnail((int) position, imgName);
                hideThumbnails();
            }
        }

        @Override
        public void onViewChanged() {
            if (thumbnailView != null) {
                animationPending = true;
            }
        }

        @Override
        public void onBackPressed() {
            if (thumbnailView != null) {
                hideThumbnails();
            }
        }
    };

    /**
     * Consumes every touch that reaches this view itself, so touches do not fall through the popup
     * to views behind it.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    @Override
    public void release() {
        // The body runs only while thumbnailView is set and ends by clearing it, so a second call
        // does nothing. dismiss and the end of the slide animation both lead here.
        if (thumbnailView != null) {
            if (hasLock) {
                PlatformStubs.isAvailable();
            }
            thumbnailView.refresh();
            animationPending = false;
            EffectSupport.endEffect();
            // A recorded selection stops the presenter and jumps to that location. Without one,
            // the presenter is resumed if one is bound.
            if (selectedThumbnail != null) {
                contentPresenter.onStop();
                contentPresenter.jumpTo(selectedThumbnail, true);
            } else if (contentPresenter != null) {
                contentPresenter.onResume();
            }
            contentPresenter = null;
            thumbnailView = null;
            selectedThumbnail = null;
        }
    }

    public ThumbnailPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ThumbnailPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThumbnailPopupView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        DeviceCompat.useSoftwareLayer(this);
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.thumbnail_popup, null);
        addView(container);
        thumbnailView = (ThumbnailViewBase) findViewById(R.id.thumbnail_view);
        thumbnailView.setVisibility(INVISIBLE);
        setOnTouchListener(touchBlocker);
    }

    /**
     * A null or empty image name records no selection, so release resumes instead of jumping.
     * Otherwise the position, narrowed from long to int, becomes the end offset and the name
     * becomes the location.
     */
    private void setSelectedThumbnail(int pos, String imgName) {
        if (!TextUtils.isEmpty(imgName)) {
            selectedThumbnail = new BookmarkData();
            selectedThumbnail.setEndOffset(pos);
            selectedThumbnail.setLocation(imgName);
        } else {
            selectedThumbnail = null;
        }
    }

    public void dismiss() {
        release();
    }

    /**
     * Animates only after a view change, and the animation listener calls release when the slide
     * ends. Otherwise release runs at once.
     */
    public void hideThumbnails() {
        if (animationPending) {
            SlideEffects.playSlideAnimation(thumbnailView, animationListener);
        } else {
            release();
        }
    }

    /**
     * A null presenter releases the popup at once. Otherwise the database named by the
     * thumbnail_db_name string is opened for reading. The thumbnail view is initialised with the
     * presenter's manager, given its status as the contents view id, and recycled before the
     * listener is attached.
     */
    public void bindContent(ViewerHost presenter) {
        contentPresenter = presenter;
        if (contentPresenter == null) {
            release();
            return;
        }
        hasLock = PlatformStubs.isEnabled();
        String dbFileName = getResources().getString(R.string.thumbnail_db_name);
        DaoFactory factory = DaoFactory.getInstance(getContext(), dbFileName);
        SQLiteDatabase readableDb = factory.getReadableDatabase(dbFileName);

        thumbnailView.initialize(presenter.getManager(), readableDb);
        thumbnailView.setContentsViewId(contentPresenter.getStatus());
        thumbnailView.recycle();
        thumbnailView.setThumbnailViewListener(thumbnailListener);
    }

    /**
     * Returns the presenter's answer for the recorded selection when both exist, and true in every
     * other case.
     */
    public boolean handleBack() {
        if (selectedThumbnail != null && contentPresenter != null) {
            return contentPresenter.isSelected(selectedThumbnail);
        }
        return true;
    }

}
