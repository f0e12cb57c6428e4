/*
 * Caches the views of one thumbnail row for a RecyclerView adapter: a header and two item slots,
 * left and right, each with the same eleven sub-views. The constructor looks up every view once by
 * id, so binding can reuse these fields instead of searching the view tree each time.
 */
package com.alvelio.menu.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.welrirel.util.ConstantAliases;

class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public View headerView;
    public ThumbnailItemViews leftItem;
    public ThumbnailItemViews rightItem;

    /**
     * Groups the views of one slot; the left and right slots are two instances filled from
     * separate id sets. As an inner class, each instance is tied to its enclosing holder.
     */
    public class ThumbnailItemViews {
        public View container;
        public ImageView iconA;
        public ImageView iconB;
        public FrameLayout badgeFrame;
        public TextView countText;
        public View overlay;
        public ImageView selectedMark;
        public ProgressBar progressBar;
        public ImageView thumbnail;
        public TextView subtitleText;
        public TextView titleText;

        /**
         * The argument order differs from the field order: container, thumbnail, badge frame,
         * progress bar, selected mark, both icons, overlay, then title, subtitle and count text.
         * Swapping two arguments of the same type would still compile but would bind the wrong
         * view.
         */
        public ThumbnailItemViews(View container, ImageView thumbnail, FrameLayout badgeFrame, ProgressBar progressBar,
                                  ImageView selectedMark, ImageView iconA, ImageView iconB, View overlay,
                                  TextView titleText, TextView subtitleText, TextView countText) {
            this.container = container;
            this.thumbnail = thumbnail;
            this.badgeFrame = badgeFrame;
            this.progressBar = progressBar;
            this.selectedMark = selectedMark;
            this.iconA = iconA;
            this.iconB = iconB;
            this.overlay = overlay;
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.countText = countText;
        }
    }

    /**
     * Each cast throws ClassCastException if the layout has a different view type under that id,
     * and an id missing from the row leaves its field null.
     */
    public ThumbnailViewHolder(View view) {
        super(view);
        this.headerView = view.findViewById(ConstantAliases.IntAliasGroupH.THUMBNAIL_HEADER);
        this.leftItem = new ThumbnailItemViews(view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_CONTAINER), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_THUMBNAIL), (FrameLayout) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_BADGE_FRAME), (ProgressBar) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_PROGRESS_BAR), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_SELECTED_MARK), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_ICON_A), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_ICON_B), view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_OVERLAY), (TextView) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_TITLE_TEXT), (TextView) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_SUBTITLE_TEXT), (TextView) view.findViewById(ConstantAliases.IntAliasGroupH.LEFT_COUNT_TEXT));
        // The right slot repeats the left slot's lookup, using the right-side ids in the same
        // order.
        this.rightItem = new ThumbnailItemViews(view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_CONTAINER), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_THUMBNAIL), (FrameLayout) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_BADGE_FRAME), (ProgressBar) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_PROGRESS_BAR), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_SELECTED_MARK), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_ICON_A), (ImageView) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_ICON_B), view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_OVERLAY), (TextView) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_TITLE_TEXT), (TextView) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_SUBTITLE_TEXT), (TextView) view.findViewById(ConstantAliases.IntAliasGroupH.RIGHT_COUNT_TEXT));
    }
}
