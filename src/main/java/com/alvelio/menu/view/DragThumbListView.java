/*
 * Hosts a RecyclerView of page thumbnails inside a FrameLayout and adds selection, drag and scroll
 * behaviour on top of it: tapping toggles selection, a long press starts a drag that picks an
 * insert position, and in grid mode a swipe starts range selection. In list mode a left swipe asks
 * for a page deletion. initializeData must run first, because it sets the callback, builds the
 * layout manager and creates the adapter that most other methods call. While a drag runs,
 * touchTarget makes dispatchTouchEvent send every event straight to the overlay view or to the
 * touch proxy view. The two drag handlers share touchPoint, dropPoint, the scroll zones and
 * selectedItems with onLayout and the Timer-driven auto-scroll, which posts its work through
 * mainHandler.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.xmdf.scrap.DeleteScrapPageDetailInfo;
import jp.co.welrirel.android.xmdf.scrap.ScrapbookPageInfo;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.util.R;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;

/*
 * ドラッグ可能なサムネイル一覧
 * 複数選択 / ドラッグによる挿入位置の指定 / 範囲選択 / 端での自動スクロールを扱う
 */

public class DragThumbListView extends FrameLayout {

    /**
     * Values for listType. Only LIST_TYPE_GRID selects the grid layout manager, so every other
     * value, including LIST_TYPE_NONE, takes the linear layout path in setRecyclerViewCommon and
     * refreshLayout.
     */
    public static final int LIST_TYPE_GRID = 0;
    public static final int LIST_TYPE_LIST = 1;
    public static final int LIST_TYPE_NONE = 2;

    /**
     * Drop-target math, preview building and layout manager choice all read this value.
     * initializeData and changeListType set it.
     */
    private int listType;
    /**
     * Caps how many bitmaps the drag preview stacks. For example, with 8 items selected, extras
     * becomes min(8, 5) - 1 = 4.
     */
    private int maxThumbCount = 5;

    /** 有効する機能の状態 */
    private int mode = 0;
	
    /** コンポーネント内部参照 */
	private RecyclerViewEx recyclerView = null;
	/**
	 * initializeData and changeListType replace this adapter, and releaseRecyclerView releases it
	 * and sets it to null. Most public methods dereference it without a null check.
	 */
	private DragThumbListAdapter adapter = null;

    /** コンポーネント内部参照 */
    private View overlayContainer;
    /**
     * Insert-line marker. onLayout places it at dropPoint, and DragStarter sizes it as a vertical
     * bar in grid mode or a horizontal bar in list mode.
     */
    private View dragHandle;
    /**
     * Draws the dragged images. It receives every touch event while touchTarget is
     * touchTargetOverlay, and DragTouchHandler is its touch listener.
     */
    private OverwrapView overwrapView;
    
    /**
     * Pixel distance of one auto-scroll step, read from a dimension resource. scrollIfInEdge
     * negates it for the left zone.
     */
    private int edgeScrollStep;

	/**
	 * When true, the grid layout mirrors its columns and the drop-target code swaps which thumb
	 * counts as left and which as right.
	 */
	private boolean rightToLeft = false;
	
	/** コンポーネント内部参照 **/
	private View touchProxyView = null;
	
    /**
     * insertSelectionSorted keeps this list in display order. changeListType replaces it with the
     * new adapter's checked list instead of clearing it.
     */
    private ArrayList<DragThumbListAdapter.ThumbRef> selectedItems = new ArrayList<DragThumbListAdapter.ThumbRef>();
    /**
     * Last raw screen position of the finger during a drag. The auto-scroll task and
     * computeDragImageRect read it, and onLayout uses it to place the drag image.
     */
    private PointF touchPoint = new PointF(0f, 0f);
    /**
     * Top-left corner of the insert marker, taken from child bounds inside the RecyclerView.
     * onLayout uses it to place dragHandle.
     */
    private Point dropPoint = new Point(0, 0);
    
    /**
     * Dispatch targets. None means normal dispatch, overlay means overwrapView gets every event,
     * and clone means touchProxyView gets every event.
     */
    private final int touchTargetNone = 0;
    private final int touchTargetOverlay = 1;
    private final int touchTargetClone = 2;
    
    // 現在の指の状態を示す
    private int touchTarget = touchTargetNone;
    
    /** 左方向のスクロールを発動するゾーン */
    private Rect leftScrollZone = new Rect();
    
    /** 右方向のスクロールを発動するゾーン */
    private Rect rightScrollZone = new Rect();

    /** スクロールコールバック実行用 */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Holds the item list passed to initializeData, which hands the same list to the adapter.
	 * release sets it to null.
	 */
	private ArrayList<DaoBase> daoItems = new ArrayList<>();
    /**
     * Set by initializeData and cleared by release. Most uses check for null first.
     */
    private ThumbCallback callback = null;
    /**
     * Created only for list mode in setRecyclerViewCommon, and removed from the RecyclerView in
     * releaseRecyclerView.
     */
    RecyclerTouchHandler thumbTouchListener = null;

    /**
     * Read from the view's XML attributes at construction and passed to each new adapter through
     * applyHighlightColors.
     */
    private ColorStateList highlightColors = null;
	
	/**
	 * Provides swipe-to-delete. setUpItemTouchHelper attaches it only in list mode, and it is
	 * detached when the list switches to grid or is released.
	 */
	ItemTouchHelper itemTouchHelper = null;

    /**
     * Distance from the touch point to the drag image's anchor. startDragPreview sets it before
     * the overlay becomes visible, and computeDragImageRect reads it. It stays null until the
     * first drag.
     */
    private PointF dragOffset = null;

	/**
	 * Attaching to null detaches the helper from its RecyclerView. When no helper exists, the call
	 * does nothing.
	 */
	private void releaseItemTouchHelper() {
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
            itemTouchHelper = null;
        }
    }

	/**
	 * Host hooks. The host supplies thumbnail bitmaps, the width used to compute the column count,
	 * and the two scroll zones in raw screen coordinates. It is notified of selection changes,
	 * drops, clicks, delete swipes and errors.
	 */
	public interface ThumbCallback {
        Bitmap loadThumbBitmap(String pageId, int thumbWidth, int thumbHeight, int mode);
        int getAvailableWidth();
        Rect getLeftScrollBounds();
        Rect getRightScrollBounds();
        void onSelectionChanged(boolean selected);
        void onError(Exception e);
        void onDragEnd(ArrayList<DragThumbListAdapter.ThumbRef> selectedThumbs, DragThumbListAdapter.ThumbItem clickedThumb, boolean clickedTailOfRightToLeft);
        void onThumbClick(View clickedView, int position, DragThumbListAdapter.ThumbItem thumbItem);
        void onDeleteSwipe(ArrayList<DeleteScrapPageDetailInfo> delScrapList);
        CmcSession getManager();
    }

	// 右から左への並びを指定できるグリッドレイアウト
    public class GridLayoutManagerRTL extends GridLayoutManager {
        private boolean rightToLeft;
        public GridLayoutManagerRTL(Context ctx, int columns, boolean rightToLeft){
            super(ctx, columns);
            this.rightToLeft = rightToLeft;
        }
        public GridLayoutManagerRTL(Context context, AttributeSet attrs, int defaultStyleAttr, int defaultStyleRes, boolean rightToLeft) {
            super(context, attrs, defaultStyleAttr, defaultStyleRes);
            this.rightToLeft = rightToLeft;
        }

        public GridLayoutManagerRTL(Context context, int spanCount, int orientation, boolean reverseLayout, boolean rightToLeft) {
            super(context, spanCount, orientation, reverseLayout);
            this.rightToLeft = rightToLeft;
        }

        /**
         * Returning the stored flag makes the grid's column order follow the rightToLeft argument
         * rather than the view's own layout direction.
         */
        @Override
        protected boolean isLayoutRTL() {
            return rightToLeft;
        }
    }
	
	/**
	 * Gesture hooks called by RecyclerTouchHandler with the child item view under the touch and
	 * its adapter position.
	 */
	public interface ItemGestureListener {
        void onItemLongPress(View childView, int position, MotionEvent e);
        void onItemTap(View childView, int position);
    }
	/**
	 * Gets the ThumbItem from the tag on the item's R.id.thumbImage view and forwards it to
	 * thumbActionHandler, but only when the matching mode bit is set.
	 */
	private ItemGestureListener gestureHandler = new ItemGestureListener(){
		    	
		@Override
		public void onItemLongPress(View childView, int position, MotionEvent e) {
		    // Mode bit 2 enables long-press drag. It is checked again in the handler, because the
		    // mode can change between the detection and the call.
		    if( (mode & 2) == 2 ) {
                View thumbImageView = childView.findViewById(R.id.thumbImage);
                DragThumbListAdapter.ThumbItem thumbItem = (DragThumbListAdapter.ThumbItem) thumbImageView.getTag();
                thumbActionHandler.onItemLongClick(childView, thumbItem, e);
            }
		}

		@Override
		public void onItemTap(View childView, int position) {
		    // Mode bit 1 enables tap selection.
		    if( (mode & 1) == 1 ) {
                View thumbImageView = childView.findViewById(R.id.thumbImage);
                DragThumbListAdapter.ThumbItem thumbItem = (DragThumbListAdapter.ThumbItem) thumbImageView.getTag();
                thumbActionHandler.onItemClick(childView, thumbItem);
            }
		}
	};
	
	/**
	 * Shared by every adapter this view creates, so the adapter's click, long-click, error and
	 * delete events all reach this view.
	 */
	private DragThumbListAdapter.ThumbListListener thumbActionHandler = new ThumbActionHandler();

	/**
	 * Watches RecyclerView touches in list mode without taking them over. onInterceptTouchEvent
	 * always returns false, so scrolling and child clicks keep working while the detector
	 * recognises taps and long presses.
	 */
	public class RecyclerTouchHandler implements RecyclerView.OnItemTouchListener {
       
		private GestureDetector gestureDetector;
		private ItemGestureListener gestureListener;
		
		public RecyclerTouchHandler(Context context, 
				                    final RecyclerView recyclerView, final ItemGestureListener listener) {
	
			super();
			gestureListener = listener;
			// Returning true from onSingleTapUp makes gestureDetector.onTouchEvent return true for
			// the up event of a tap, which is what triggers onItemTap in onInterceptTouchEvent.
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
				
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
					
					// getMode() is read when the press fires, not when the listener is created, so
					// a later setMode takes effect immediately.
					if( (getMode() & 2) == 2 ) {
						View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (childView != null && listener != null) {

                            /* タッチをキャンセル */
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // A synthetic ACTION_CANCEL stops the RecyclerView's own press and
                            // scroll tracking before the drag begins. Its event time is 100 ms
                            // ahead of the current uptime.
                            MotionEvent touchCancelEvent = MotionEvent.obtain(e.getDownTime(), uptimeMillis+100, MotionEvent.ACTION_CANCEL, e.getRawX(), e.getRawY(), 0);
                            recyclerView.dispatchTouchEvent(touchCancelEvent);

                            /** 長押しを実行 */
                            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
                            // Can be RecyclerView.NO_POSITION (-1) when the holder is waiting for
                            // a layout pass.
                            int position = vh.getAdapterPosition();
                            listener.onItemLongPress(childView, position, e);
                        }
                    }
				}
				
			});
		}
		
		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
		
		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			
			// Only events over a child are fed to the detector. Events that start in empty space
			// therefore never produce a tap or long press.
			View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && gestureListener != null) {
            	if (gestureDetector.onTouchEvent(e)) {
            		gestureListener.onItemTap(childView, rv.getChildAdapterPosition(childView));
            	}
            }
            return false;
		}

		/**
		 * Never called, because onInterceptTouchEvent never claims the gesture.
		 */
		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
	}

    /**
     * 表示順に並ぶよう選択リストへ追加する
     * @param ref
     */
	private void insertSelectionSorted(DragThumbListAdapter.ThumbRef ref) {
        // Scans for the first entry with a larger display order and inserts ahead of it. Entries
        // with an equal order stay in front of the new one. For example, orders [3, 7] plus 5
        // gives [3, 5, 7].
        int index = 0;
        for (DragThumbListAdapter.ThumbRef i: selectedItems) {
            if (ref.thumb.thumbnail.getCOLV_dsp_order() < i.thumb.thumbnail.getCOLV_dsp_order()) {
                selectedItems.add(index, ref);
                return;
            }
            index++;
        }
        // Reached when ref sorts after every existing entry, including when the list is empty.
        // Only this path calls onSelectionChanged(true), because the early return above skips it.
        selectedItems.add(ref);
        if (callback != null) { callback.onSelectionChanged(true); }
    }

    /**
     * Drives the long-press drag on overwrapView. It tracks the finger, starts and stops edge
     * scrolling, updates the drop target, and on release reports the drop to the callback.
     * InsertDragHandler extends it for range selection.
     */
    class DragTouchHandler implements View.OnTouchListener {
    	
    	/**
    	 * Return values of getZoneAt, matching leftScrollZone and rightScrollZone.
    	 */
    	protected int zoneNone = 0;
    	protected int zoneLeft = 1;
    	protected int zoneRight = 2;

    	// タイマーはonTouchイベントを発行してくれないのでUIスレッドに処理を任せる。
    	private class AutoScrollTask extends TimerTask {
            /**
             * Runs on the Timer's background thread, so it only posts a Runnable. Touching the
             * RecyclerView and layout has to happen on the main thread.
             */
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 現在の座標の絶対値が左右のスクロール判定エリアに入っていたらスクロール処理を行う
                        if (scrollIfInEdge((int)(touchPoint.x + 0.5f), (int)(touchPoint.y + 0.5f))) {
                            // スクロール処理も行われていた場合にオーバレイの移動処理が必要なため、同じイベントをもう一度発行する。
                            onDragMove((int)(touchPoint.x + 0.5f), (int)(touchPoint.y + 0.5f));
                        }
                    }
                });
            }
        }

    	/**
    	 * Adapter position the drop targets. A value equal to the adapter's item count means after
    	 * the last row, and -1 means no target has been found yet.
    	 */
    	private int dropIndex = -1;
		/**
		 * Column passed to getItemRef on drop. It is 1 when the finger is between the two thumbs
		 * of a grid row, otherwise 0.
		 */
		private int insertAfter = 0;
		private Timer scrollTimer = null;
    	private AutoScrollTask scrollTask = null;
    	/**
    	 * Used as both the first delay and the repeat period, so scrolling ticks about 20 times a
    	 * second while the finger stays in a zone.
    	 */
    	private final long scrollIntervalMs = 50l;
		/**
		 * Guards MOVE, UP and CANCEL handling, so events that arrive after endDrag are ignored.
		 */
		private boolean dragging = false;

        /**
		 * ドロップ座標を更新
		 * @param rx
		 * @param ry
		 */
		private void updateDropTarget(int rx, int ry) {
			// Turns raw screen coordinates into RecyclerView-local ones by subtracting the list's
			// on-screen origin. For example, raw (300, 900) with the list at (0, 400) becomes
			// (300, 500), which matches the child left, top, right and bottom values.
			int[] xy = new int[2];
			recyclerView.getLocationOnScreen(xy);
			rx -= xy[0];
            ry -= xy[1];

			// Only the first visible child containing the point decides the target. child and
			// bounds keep the last visited values for the fallback below.
			int childCount = recyclerView.getChildCount();
			int index = -1;
			View child = null;
			Rect bounds = null;
			for (int child_i = 0; child_i < childCount; child_i++){

				child = recyclerView.getChildAt(child_i);
				bounds = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				
				if( bounds.contains(rx, ry) ) {
				    index = recyclerView.getChildViewHolder(child).getAdapterPosition();
				    insertAfter = 0;
                    // In list mode, the lower half of a row moves the target to the next position,
                    // with the marker on that row's bottom edge. A row cut off by the list bottom
                    // always inserts before itself. For example, top 100 and height 80 give a
                    // midpoint of 140, so ry 150 means index + 1.
                    if( listType == LIST_TYPE_LIST ) {
						if (bounds.bottom < recyclerView.getHeight() && 
							bounds.top + (int)(bounds.height() / 2) < ry) {
	                        index++;
                            dropPoint = new Point(bounds.left, bounds.bottom);
                        } else {
                            dropPoint = new Point(bounds.left, bounds.top);
                        }
                    } else {
                        // 行内の左右どちらのサムネイルかを選択
                        DragThumbListAdapter.ThumbRow row = adapter.getRow(index);
                        DragThumbListAdapter.ThumbItem left, right;
                        if (!rightToLeft) {
                            left = row.leftThumb;
                            right = row.rightThumb;
                        } else {
                            left = row.rightThumb;
                            right = row.leftThumb;
                        }
                        // Splits the row at its midpoint. For example, left 0, width 400, and
                        // thumbs 160 wide give middle 200 and thresholds 120 and 280. In LTR, rx
                        // 100 inserts before the row, rx 200 sets insertAfter between the thumbs,
                        // and rx 300 targets the next row.
                        int middle = bounds.left + (int)(bounds.width() / 2);
                        if (row.leftThumb == null || row.rightThumb == null) {
                            // 片側表示の場合
                            if (rx < middle) {
                                dropPoint = new Point(bounds.left, bounds.top);
                                if (!rightToLeft) {
                                    break;
                                }
                            } else {
                                dropPoint = new Point(bounds.right, bounds.top);
                                if (rightToLeft) {
                                    break;
                                }
                            }
                        } else if (rx < middle - (int)(left.bounds.width() / 2)) {
                            // 左側サムネイルより左の場合
                            dropPoint = new Point(bounds.left, bounds.top);
                            if (!rightToLeft) {
                                break;
                            }
                        } else if (rx < middle + (int)(right.bounds.width() / 2)) {
                            // 左右のサムネイル上の場合
                            dropPoint = new Point(middle, bounds.top);
                            insertAfter = 1;
                            break;
                        } else {
                            // 右側サムネイルより右の場合
                            dropPoint = new Point(bounds.right, bounds.top);
                            if (rightToLeft) {
                                break;
                            }
                        }
                        // The far side in reading order (right in LTR, left in RTL) targets the
                        // position after this row. The break statements above keep the index on
                        // the near side.
                        index++;
                    }
					break;
				}
			}
			// No visible child contains the point. The target is then set only when the last
			// visited child is the final adapter item and the finger is below its top edge, which
			// lets a drop go after the last row.
			if( index == -1 && child != null ) {
                int i = recyclerView.getChildViewHolder(child).getAdapterPosition();

			    if( adapter.getItemCount()==(i + 1) && bounds.top < ry ) {
                    if (listType == LIST_TYPE_LIST) {
                        if (bounds.top + (int) (bounds.height() / 2) < ry) {
                            i++;
                            dropPoint = new Point(bounds.left, bounds.bottom);
                        } else {
                            dropPoint = new Point(bounds.left, bounds.top);
                        }
                    } else {
                        if (!rightToLeft) {
                            // LTR grid tail: the right half of the last row targets the end
                            // position, and the left half targets the row itself.
                            if (bounds.left + (int) (bounds.width() / 2) < rx) {
                                i++;
                                dropPoint = new Point(bounds.right, bounds.top);
                            } else {
                                dropPoint = new Point(bounds.left, bounds.top);
                            }
                        } else {
                            // RTL grid tail mirrors the rule, so the visual left half means after
                            // the last row.
                            if (rx < bounds.left + (int) (bounds.width() / 2)) {
                                i++;
                                dropPoint = new Point(bounds.left, bounds.top);
                            } else {
                                dropPoint = new Point(bounds.right, bounds.top);
                            }
                        }
                    }
                    index = i;
                }
			}
			
			// When nothing matched, the previous dropIndex and dropPoint stay in place, so the
			// marker does not jump while the finger crosses gaps.
			if( index != -1 ) {
				dropIndex = index;
				
				// ドロップ位置の表示を更新
				DragThumbListView.this.requestLayout();
                DragThumbListView.this.invalidate();
			}			
		}

		/**
		 * Compares the zone of the stored touchPoint with the zone of the new event. Entering a
		 * zone starts the timer, and leaving one stops it. It returns true while the finger is in
		 * a zone, and the caller then skips its own retargeting because the auto-scroll tick calls
		 * onDragMove after each scroll.
		 */
		protected boolean handleZoneChange(MotionEvent event) {
			if( getZoneAt((int)touchPoint.x, (int)touchPoint.y) != zoneNone ) {
				if( getZoneAt((int)event.getRawX(), (int)event.getRawY()) != zoneNone ) {
					touchPoint = new PointF(event.getRawX(), event.getRawY());
					return true;
				} else {
					stopEdgeScroll();
				}
			}
			else {
				if(  getZoneAt((int)event.getRawX(), (int)event.getRawY()) != zoneNone ) {
					startEdgeScroll();
					touchPoint = new PointF(event.getRawX(), event.getRawY());
					return true;
				}
			}
			return false;
		}
		
		/**
		 * The zones are in raw screen coordinates, the same space as getRawX and getRawY. The left
		 * zone wins when the two overlap.
		 */
		protected int getZoneAt(int rx, int ry) {
			if( leftScrollZone.contains(rx, ry) ) {
                return zoneLeft;
			} else if( rightScrollZone.contains(rx, ry) ) {
                return zoneRight;
			}
			return zoneNone;
		}
		
		/**
		 * Builds the list's screen rectangle from its on-screen origin and size. A drop outside it
		 * is discarded.
		 */
		protected boolean isInsideRecycler(int rx, int ry) {
			// リスト領域に入っていたときだけドロップできる
			int[] xy = new int[2];
			recyclerView.getLocationOnScreen(xy);
			Rect rect = new Rect(xy[0], xy[1], xy[0]+recyclerView.getWidth(), xy[1]+recyclerView.getHeight());
			return rect.contains(rx, ry);
		}
		
		/**
		 * 自動スクロール後にドロップ位置を更新する
		 * @param rx x座標
		 * @param ry y座標
		 */
		protected void onDragMove(int rx, int ry) {
			updateDropTarget(rx, ry);
		}
    	
    	/**
    	 * Creates a new Timer on each call. handleZoneChange calls this only when the previous
    	 * point was outside a zone, and ACTION_DOWN stops any earlier timer first.
    	 */
    	protected void startEdgeScroll() {
            scrollTimer = new Timer();
            scrollTask = new AutoScrollTask();
            scrollTimer.schedule(scrollTask, scrollIntervalMs, scrollIntervalMs);
    	}
    	
    	/**
    	 * Cancelling the Timer ends its thread. Runnables already posted to mainHandler can still
    	 * run once.
    	 */
    	protected void stopEdgeScroll() {
    		if( scrollTimer != null ) {
    			scrollTimer.cancel();
    			scrollTimer = null;
    		}
    		
    		if( scrollTask != null ) {
    			scrollTask = null;
    		}
    	}

        /**
         * External stop, for example from refreshLayout. It ends the drag and hides the overlay.
         */
        public void finishDrag() {
            endDrag(true);
        }

        /**
         * Does nothing unless a drag is active. It resets touchTarget so dispatchTouchEvent goes
         * back to normal routing.
         */
        public void endDrag(boolean hideOverlay) {
            if (!dragging) {
                return;
            }
            stopEdgeScroll();
            touchTarget = touchTargetNone;
            if (hideOverlay) {
                hideOverlay();
            }
            dragging = false;
        }

		/**
		 * The first ACTION_DOWN is the synthetic event DragStarter dispatches to overwrapView.
		 * Setting touchTarget to touchTargetOverlay there makes dispatchTouchEvent send all later
		 * events straight to this listener.
		 */
		@Override
		public boolean onTouch(View edgeView, MotionEvent e) {
			if( e.getAction() == MotionEvent.ACTION_DOWN ) {
				stopEdgeScroll();

				touchTarget = touchTargetOverlay;
				touchPoint = new PointF(e.getRawX(), e.getRawY());

				updateDropTarget((int)e.getRawX(), (int)e.getRawY());
				
				dragging = true;
			} else if( e.getAction() == MotionEvent.ACTION_MOVE ) {
                if (!dragging) {
                    return true;
                }
				// While the finger is in a scroll zone, drop updates come from the auto-scroll
				// tick instead.
				if( handleZoneChange( e ) ) {
					return true;
				}
				touchPoint = new PointF(e.getRawX(), e.getRawY());

				updateDropTarget((int)e.getRawX(), (int)e.getRawY());
			} else if( e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL ) {
                if (!dragging) {
                    return true;
                }
                // The overlay stays visible here. Only the paths below that do not reach
                // callback.onDragEnd hide it.
                endDrag(false);

				if( e.getAction() == MotionEvent.ACTION_UP ) {
                    if (isInsideRecycler((int) e.getRawX(), (int) e.getRawY())) {
                        // コンポーネント内部でドロップした場合のみ処理
                        if (callback != null) {
                            boolean addTail = false;
                            DragThumbListAdapter.ThumbRef clickedThumbRef;
                            // A tail drop uses column 1 of the last row as the reference and sets
                            // addTail.
                            if (dropIndex == adapter.getItemCount()) {
                                clickedThumbRef = adapter.getItemRef(adapter.getItemCount() - 1, 1);
                                addTail = true;
                            } else {
                                clickedThumbRef = adapter.getItemRef(dropIndex, insertAfter);
                            }
                            // COLV_link is parsed as a number, which throws NumberFormatException
                            // if it is not numeric. The derived position is only logged. For
                            // example, link "12" logs 11 for a normal drop and 12 for a tail drop.
                            int insertPos = Integer.valueOf(clickedThumbRef.thumb.thumbnail.getCOLV_link());
                            if (!addTail) {
                                insertPos -= 1;
                            }
                            AppLogger.logDebug("[DragThumbListView]longTap end, insertDataCnt:" + selectedItems.size() + ", insertPos:" + insertPos);
                            callback.onDragEnd(selectedItems, clickedThumbRef.thumb, addTail);
                        } else {
                            hideOverlay();
                        }
                    } else {
                        AppLogger.logDebug("[DragThumbListView]longTap end");
                        hideOverlay();
                    }
                }else{
                    AppLogger.logDebug("[DragThumbListView]longTap end");
                    hideOverlay();
                }
			}
			return true;
		}
    }
    
    /**
     * リスト表示時に追加するアイテムデコレーション
     */
    private OrientationDividerItemDecoration scrollListener = new OrientationDividerItemDecoration(getContext().getApplicationContext(), 1);

    /**
     * Switches between grid and list without losing data. It copies the current rows before
     * releasing the old adapter, builds a new adapter from them with the same mode, and takes the
     * new adapter's checked items as the selection. The adapter must already exist.
     */
    public void changeListType(int listType) {
        AppLogger.logDebug("[DragThumbListView] changeListType listType:" + (listType==LIST_TYPE_GRID ? "GRID" : "LIST"));
        // Stops thumbnail loading on the old adapter before its rows are copied and it is
        // released.
        resetAdapterState();
        ArrayList<DragThumbListAdapter.ThumbRow> oldThumbRow = adapter.copyRows();
        releaseRecyclerView();
        // releaseRecyclerView set the field to null, so the same inflated view is looked up again.
        recyclerView = (RecyclerViewEx) findViewById(R.id.dragThumbRecyclerView);
        this.listType = listType;
        setRecyclerViewCommon(listType);
        adapter = new DragThumbListAdapter(getContext().getApplicationContext(),
                thumbActionHandler,
                listType,
                rightToLeft,
                mode,
                oldThumbRow);
        recyclerView.setAdapter(adapter);
        applyHighlightColors();
        selectedItems = adapter.getCheckedItems();
        // Reapplies the display mode to the new adapter and re-registers the grid swipe listener
        // if mode bit 1 is set.
        setMode(mode);
	}

    public void hideOverlay() {
	    overlayContainer.setVisibility(View.GONE);
        overwrapView.clear();
    }

	/**
	 * Detaches the list and adapter and drops the host callback and handler references. Anything
	 * that later posts to mainHandler would meet a null field.
	 */
	public void release(){
        releaseRecyclerView();
	    daoItems = null;
	    callback = null;
        mainHandler = null;
	}

    /**
     * Undoes everything setRecyclerViewCommon and initializeData attached: swipe listener,
     * adapter, animator, decoration and touch listener. It then releases the adapter. Each step is
     * skipped when the object is already gone.
     */
    private void releaseRecyclerView(){
        releaseItemTouchHelper();
        if(recyclerView != null){
            recyclerView.setSwipeListener(getContext().getApplicationContext(), null);
            recyclerView.setAdapter(null);
            recyclerView.setItemAnimator(null);
            recyclerView.removeItemDecoration(scrollListener);
            recyclerView.removeOnItemTouchListener(thumbTouchListener);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }
    /**
     * 長押しドラッグ用のタッチハンドラ
     */
    private DragTouchHandler dragHandler = new DragTouchHandler();
    /**
     * Registered by setMode only in grid mode with bit 1 set. A swipe on a thumb hands the gesture
     * to startProxyDrag, which starts range selection.
     */
    private RecyclerViewEx.OnSwipeListener longPressListener = new RecyclerViewEx.OnSwipeListener() {
        @Override
        public void onSwipe(View childView, MotionEvent e1, MotionEvent e2) {
            if( (getMode() & 1) == 1) {
                startProxyDrag(childView, e1, e1);
            }
        }
    };

    /**
     * 範囲選択用のタッチハンドラ
     */
    private class InsertDragHandler extends DragTouchHandler {

    	/**
    	 * Range anchor and current end. onTouch resets both on ACTION_DOWN, and finishDrag commits
    	 * them.
    	 */
    	DragThumbListAdapter.ThumbPosition dropStart = null;
        DragThumbListAdapter.ThumbPosition dropEnd = null;
        /**
         * Point used to search for the anchor. It follows the finger until the anchor search lands
         * on a thumb.
         */
        private PointF lastTouch = null;
        /**
         * Taken from the anchor thumb: true when it was unselected. It is passed to
         * markRangeWithPivot for every range update.
         */
        private boolean insertBefore = false;

        /**
         * Set on ACTION_DOWN and cleared by finishDrag. It guards the MOVE and UP handling.
         */
        private boolean dragActive = false;


        /**
         * Searches the visible children for the one under pointAt, in list-local coordinates, and
         * asks findDropTargetForView for a column. forBegin selects the anchor rules, and false
         * selects the range-end rules, including the fallback below.
         */
        private DragThumbListAdapter.ThumbPosition findDropTarget(boolean forBegin, PointF pointAt) {
            int[] xy = new int[2];
            recyclerView.getLocationOnScreen(xy);
            int rx = (int)(pointAt.x - xy[0]);
            int ry = (int)(pointAt.y - xy[1]);

            int childCount = recyclerView.getChildCount();
            View child = null;
            Rect bounds = null;
            DragThumbListAdapter.ThumbPosition dropTarget = null;
            boolean leftSide;
            for (int i = 0; i < childCount; i++){
                child = recyclerView.getChildAt(i);
                int cl = child.getLeft(), ct = child.getTop(), cr = child.getRight(), cb = child.getBottom();
                bounds = new Rect(cl, ct, cr, cb);
                if (bounds.contains(rx, ry)) {
                    leftSide = rx < bounds.left + (int)(bounds.width() / 2);
                    dropTarget = findDropTargetForView(forBegin, child, (int)pointAt.x, (int)pointAt.y, leftSide);
                    if (dropTarget != null) {
                        break;
                    }
                }
            }
            // For the range end only: when the finger is past the last row's outer edge (right in
            // LTR, left in RTL) and below that row's top, the target becomes that row.
            if (!forBegin && dropTarget == null && child != null) {
                // 末尾の行か確認
                int pos = recyclerView.getChildViewHolder(child).getAdapterPosition();
                if (adapter.getItemCount() == (pos + 1)) {
                    if (bounds.top < ry) {
                        DragThumbListAdapter.ThumbRow row = adapter.getRow(pos);
                        // Rows without a left thumb, or with a nonzero page expression, target
                        // column 1, and the end is inclusive only when a right thumb exists.
                        // Otherwise the row is treated as a single item in column 0 and is always
                        // inclusive.
                        if (row.leftThumb == null || row.leftThumb.thumbnail.getCOLV_page_expression() != 0) {
                            if (!rightToLeft && bounds.right < rx) {
                                dropTarget = adapter.new ThumbPosition(pos, 1);
                                if (row.rightThumb != null) {
                                    dropTarget.inclusive = true;
                                }
                            } else if (rightToLeft && rx < bounds.left) {
                                dropTarget = adapter.new ThumbPosition(pos, 1);
                                if (row.rightThumb != null) {
                                    dropTarget.inclusive = true;
                                }
                            }
                        } else {
                            if (!rightToLeft && bounds.right < rx) {
                                dropTarget = adapter.new ThumbPosition(pos, 0);
                                dropTarget.inclusive = true;
                            } else if (rightToLeft && rx < bounds.left) {
                                dropTarget = adapter.new ThumbPosition(pos, 0);
                                dropTarget.inclusive = true;
                            }
                        }
                    }
                }
            }
            return dropTarget;
        }

        /**
         * Maps the touched half to a column. In LTR the left half is 0 and the right half is 1; in
         * RTL it is the reverse. The point is then made relative to the holder's headerView, so it
         * can be tested against the thumbs' bounds. Other holder types return null.
         */
        private DragThumbListAdapter.ThumbPosition findDropTargetForView(boolean forBegin, View dropView, int rx, int ry, boolean leftSide) {
            int side;
            if (!rightToLeft) {
                side = leftSide ? 0 : 1;
            } else {
                side = leftSide ? 1 : 0;
            }

            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(dropView);
            int pos = vh.getAdapterPosition();
            if (vh instanceof ThumbnailViewHolder) {
                ThumbnailViewHolder holder = (ThumbnailViewHolder) vh;
                int[] xy = new int[2];
                holder.headerView.getLocationOnScreen(xy);
                int viewX = rx - xy[0], viewY = ry - xy[1];
                DragThumbListAdapter.ThumbRow row = adapter.getRow(pos);
                // A left thumb with page expression 0 makes the whole row one target in column 0.
                // An anchor counts only on the thumb itself. An end counts once the finger passes
                // the thumb's midpoint in reading direction, within its vertical span.
                if (row.leftThumb != null && row.leftThumb.thumbnail.getCOLV_page_expression() == 0) {
                    DragThumbListAdapter.ThumbPosition dropTarget = adapter.new ThumbPosition(pos, 0);
                    DragThumbListAdapter.ThumbItem tail = row.leftThumb;
                    if (forBegin) {
                        // サムネイル上の場合
                        if (tail.bounds != null && tail.bounds.contains(viewX, viewY)) {
                            dropTarget.inclusive = true;
                        }
                    } else {
                        int viewMiddle = tail.bounds.left + (int)(tail.bounds.width() / 2);
                        if (tail.bounds.top < viewY && viewY < tail.bounds.bottom) {
                            if (!rightToLeft
                                    && viewMiddle < viewX) {
                                dropTarget.inclusive = true;
                            } else if (rightToLeft
                                    && viewX < viewMiddle) {
                                dropTarget.inclusive = true;
                            }
                        }
                    }
                    return dropTarget;
                } else {
                    // Thumb bounds on the right half are measured from the right item's container.
                    // For example, with a left container 200 wide, viewX 260 becomes 60.
                    if (!leftSide) {
                        viewX = viewX - holder.leftItem.container.getWidth();
                    }
                    DragThumbListAdapter.ThumbPosition dropTarget = adapter.new ThumbPosition(pos, side);
                    DragThumbListAdapter.ThumbItem tail = adapter.getItemOf(side, row);
                    if (tail != null && tail.bounds != null && tail.bounds.contains(viewX, viewY)) {
                        dropTarget.inclusive = true;
                    }
                    return dropTarget;
                }
            }
            // Returning null lets findDropTarget keep looking at later children.
            return null;
        }

        /**
         * Works in two phases. Until an anchor exists, it tests the previous point and waits for
         * one that lands on a thumb. After that, each move finds the end target and asks the
         * adapter to mark the range from the anchor.
         */
        private void moveDropPosition(int rx, int ry) {
            PointF pointAt = new PointF(rx, ry);
            if (dropStart == null) {
                // 開始位置が未決定の場合は、開始位置を決める
                DragThumbListAdapter.ThumbPosition dropTarget = findDropTarget(true, lastTouch);
                if (dropTarget == null) {
                    lastTouch = pointAt;
                    return;
                }
                // サムネイル上でない場合は開始位置としない
                if (!dropTarget.inclusive) {
                    lastTouch = pointAt;
                    return;
                }
                dropStart = dropTarget;
                DragThumbListAdapter.ThumbRow row = adapter.getRow(dropStart.row);

                // Anchoring on an unselected thumb sets insertBefore to true, and on a selected
                // thumb to false.
                insertBefore = !adapter.getItemOf(dropStart.column, row).selected;
            }
            // ドロップ対象が存在しない場合は、範囲を更新しない
            DragThumbListAdapter.ThumbPosition dropTarget = findDropTarget(false, pointAt);
            if (dropTarget == null) {
                return;
            }
            // The previous end is passed along with the new one. dropEnd is updated only after the
            // call.
            adapter.markRangeWithPivot(dropStart, dropTarget, dropEnd, insertBefore);
            dropEnd = dropTarget;
        }

        /**
         * In a scroll zone, the target is pinned 3 pixels inside the list's top for the left zone,
         * or near its bottom for the right zone. The range therefore keeps growing toward the rows
         * that scroll into view.
         */
        @Override
        protected void onDragMove(int rx, int ry) {
            int zone = getZoneAt(rx, ry);
            int[] xy = new int[2];
            recyclerView.getLocationOnScreen(xy);
            if (zone == zoneLeft) {
                // 左スクロールゾーンに居る際は、リスト上端にドロップポイントを移動
                moveDropPosition(rx, xy[1] + 3);
            } else if (zone == zoneRight) {
                // 右スクロールゾーンに居る際は、リスト下端にドロップポイントを移動
                moveDropPosition(rx, xy[1] + recyclerView.getBottom() - 3);
            }
        }

        /**
         * Commits the marked range as selection, hides the proxy and restores normal dispatch. It
         * does nothing when no range drag is active.
         */
        @Override
        public void finishDrag() {
            if (dragActive) {

                stopEdgeScroll();

                commitDragRange(true, dropStart, dropEnd);

                touchProxyView.setVisibility(View.GONE);

                touchTarget = touchTargetNone;

                dragActive = false;
            }
        }

        /**
         * Events come from startProxyDrag's replay and then from dispatchTouchEvent while
         * touchTarget is touchTargetClone.
         */
        @Override
    	public boolean onTouch(View childView, MotionEvent e) {
    		if( e.getAction() == MotionEvent.ACTION_DOWN ) {
    			stopEdgeScroll();
    			touchTarget = touchTargetClone;
				touchPoint = new PointF(e.getRawX(), e.getRawY());

				// Each new gesture starts without an anchor or end.
				dropEnd = null;
				dropStart = null;
				lastTouch = new PointF(e.getRawX(), e.getRawY());
                insertBefore = false;

                dragActive = true;
            } else if( e.getAction() == MotionEvent.ACTION_MOVE ) {
                if (!dragActive) {
                    return true;
                }
                if( handleZoneChange( e ) ) {
                    return true;
                }
				touchPoint = new PointF(e.getRawX(), e.getRawY());

                moveDropPosition((int)e.getRawX(), (int)e.getRawY());
			} else if( e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL ) {
                if (!dragActive) {
                    return true;
                }
                finishDrag();
            }
            return true;
        }
    }
    private InsertDragHandler itemInsertDragHandler = new InsertDragHandler();

    /**
     * Grid mode needs only the layout manager and detaches any swipe helper. List mode adds the
     * divider decoration, the tap and long-press listener and the swipe-to-delete helper.
     * releaseRecyclerView removes these again before the next call.
     */
    private void setRecyclerViewCommon(int listType) {
        // RecyclerViewに各リスナーなどのコンポーネントを登録する
        if (listType == LIST_TYPE_GRID) {
            recyclerView.setLayoutManager(createGridLayoutManager());

            releaseItemTouchHelper();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
            recyclerView.addItemDecoration(scrollListener);

            thumbTouchListener = new RecyclerTouchHandler(getContext().getApplicationContext(), recyclerView, gestureHandler);
            recyclerView.addOnItemTouchListener(thumbTouchListener);

            setUpItemTouchHelper();
        }
        // With no item animator, notifyItemChanged redraws rows in place instead of cross-fading
        // them.
        recyclerView.setItemAnimator(null);
    }
	
	public DragThumbListView(Context context) {
		super(context);
		initViews(context, null);
	}
	
	public DragThumbListView (Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are read here so initViews can take the text color list from them.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DragThumbListView);
		initViews(context, ta);
	}
	
	public DragThumbListView (Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DragThumbListView, defStyleAttr, 0);
		initViews(context, ta);
	}	
	
	/**
	 * Inflates the layout into this view and caches the child views used during drags. The
	 * constructors without attributes pass null, and then no color list is read.
	 */
	private void initViews(Context context, TypedArray ta){
	    LayoutInflater.from(context).inflate(R.layout.view_drag_thumb_list, DragThumbListView.this);
		recyclerView = (RecyclerViewEx) findViewById(R.id.dragThumbRecyclerView);
        overlayContainer = findViewById(R.id.dragOverlayContainer);
        dragHandle = findViewById(R.id.dragHandle);
        overwrapView = (OverwrapView) findViewById(R.id.dragOverwrapView);
        touchProxyView = findViewById(R.id.dragTouchProxy);

		// Whole-pixel size of each auto-scroll step.
		edgeScrollStep = context.getResources().getDimensionPixelSize(R.dimen.dragHandleZoneScrollStepSize);

        if (ta != null) {
            highlightColors = ta.getColorStateList(common.R.styleable.DragThumbListView_textColor);
        }

        mode = 0;
	}

    /**
     * Converts a 0–255 alpha to View's 0–1 range. For example, 128 becomes about 0.502.
     */
    private void setImageAlpha(ImageView img, int alpha){
        img.setAlpha(alpha/255.0f);
    }
    
    public void refreshItems() {
    	adapter.notifyDataSetChanged();
    }

    /**
     * Clears both this view's list and the adapter's marks. The refresh is optional, so a caller
     * can batch it with other changes.
     */
    public void clearSelection(boolean needRefresh) {

        selectedItems.clear();
        adapter.clearMarks();
        if (needRefresh) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Ends both drag modes before swapping the layout manager, so the overlay and proxy views are
     * hidden. A new grid manager recomputes the column count from the current available width.
     */
    public void refreshLayout() {
    	
        if( recyclerView == null || adapter == null ) {
            return;
        }
        dragHandler.finishDrag();
        itemInsertDragHandler.finishDrag();
        if( listType == LIST_TYPE_GRID ) {
            recyclerView.setLayoutManager(createGridLayoutManager());
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Columns = available width / (cell width + cell margin), at least 1. For example, 1080 / (300
     * + 40) gives 3 columns. Without a callback, or with a width of 0 or less, it uses one column.
     */
    private GridLayoutManagerRTL createGridLayoutManager() {
    	int columnNumber = 1;
        if (callback != null) {
            Resources r = getContext().getApplicationContext().getResources();
            int vMarg = (int) (r.getDimension(R.dimen.gridCellWidth) + 0.5f);
            int hMarg = (int) (r.getDimension(R.dimen.gridCellMargin) + 0.5f);
            int gridWidth = vMarg + hMarg;
            int displayableWidth = callback.getAvailableWidth();
            if (displayableWidth > 0) {
                columnNumber = Math.max(1, displayableWidth / gridWidth);
            }
        }
        GridLayoutManagerRTL layoutManager;
        layoutManager = new GridLayoutManagerRTL(getContext(), columnNumber, RecyclerView.VERTICAL, false, rightToLeft);
        return layoutManager;
    }

    public DragThumbListAdapter.ThumbItem getThumbItem(int position) {
        return adapter.getThumbAt(position);
    }
    
    public void updateItems(ArrayList<DaoBase> items, ArrayList<DaoBase> items2) {

    	adapter.updateData(items, items2);
    }
    
    public void show() {
    	
    	setVisibility(View.VISIBLE);
    }
    
    public void hide() {
    	setVisibility(View.GONE);
    }

    /**
     * リスト種別・データ・コールバックを設定する
     * @param rightToLeft
     * @param items
     * @param items2
     * @param listType
     * @param callback
     */
	public void initializeData(boolean rightToLeft, ArrayList<DaoBase> items, ArrayList<DaoBase> items2, int listType, ThumbCallback callback) {

		this.rightToLeft = rightToLeft;
		this.callback = callback;
		this.listType = listType;
		this.daoItems = items;

        // Reuses the existing list object and empties it, so any reference from getSelectData sees
        // the reset.
        if (this.selectedItems == null) {
            this.selectedItems = new ArrayList<DragThumbListAdapter.ThumbRef>();
        } else {
            this.selectedItems.clear();
        }

        // The callback is assigned before this call, so the grid column count can use the host's
        // available width.
        setRecyclerViewCommon(this.listType);
		
        adapter = new DragThumbListAdapter(getContext().getApplicationContext(),
                                           thumbActionHandler,
                                           listType,
                                           daoItems,
                                           items2,
                                           rightToLeft);
        recyclerView.setAdapter(adapter);
        applyHighlightColors();
	}

    private void applyHighlightColors() {
        adapter.setTextColors(highlightColors);
    }

    /**
     * While a drag is active, events bypass normal child dispatch and the RecyclerView, and go to
     * the overlay or the proxy even after the finger leaves that view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ドラッグ中はタッチイベントを操作中のViewへ直接渡す
        if (touchTarget == touchTargetOverlay) {
            return overwrapView.dispatchTouchEvent(event);
        }
        if (touchTarget == touchTargetClone) {
            return touchProxyView.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Both zones scroll vertically: the left zone scrolls up by edgeScrollStep and the right zone
     * scrolls down. Returning true tells the auto-scroll task to retarget after the scroll.
     */
    private boolean scrollIfInEdge(int rx, int ry) {

    	if( leftScrollZone.contains(rx, ry) ) {
			recyclerView.smoothScrollBy(0, edgeScrollStep * -1);
			return true;
    	} else if( rightScrollZone.contains(rx, ry) ) {
			recyclerView.smoothScrollBy(0, edgeScrollStep);
			return true;
    	}
		
    	return false;
    }
    
    /**
     * 範囲選択の結果を確定する。
     * 仮選択されたアイテムの選択状態を反映し、仮選択の印を外す。
     * @param forSelection 仮選択の状態を選択状態に反映するか
     * @param start
     * @param end
     */
    public void commitDragRange(boolean forSelection, DragThumbListAdapter.ThumbPosition start, DragThumbListAdapter.ThumbPosition end) {
        if (start == null || end == null) {
            return;
        }
        int firstRow, lastRow;
        // comparePositions orders the two positions, so the loop below runs from the lower row to
        // the higher row whichever way the finger moved.
        if (adapter.comparePositions(start, end) > 0) {
            firstRow = start.row;
            lastRow = end.row;
        } else {
            firstRow = end.row;
            lastRow = start.row;
        }
        for (int i = firstRow; i <= lastRow; i++) {
            boolean modified = false;
            DragThumbListAdapter.ThumbRow row = adapter.getRow(i);
            // Each row has at most two columns, 0 and 1. getItemOf returns null for an empty slot.
            for (int j = 0; j < 2; j++) {
                DragThumbListAdapter.ThumbItem thumb = adapter.getItemOf(j, row);
                if (thumb != null && thumb.showBadge) {
                    if (forSelection) {
                        if (thumb.selected != thumb.badgeOn) {
                            thumb.selected = thumb.badgeOn;
                            if (thumb.badgeOn) {
                                insertSelectionSorted(adapter.new ThumbRef(i, thumb));
                            } else {
                                removeSelectedItem(i, thumb);
                            }
                        }
                    }
                    thumb.showBadge = false;
                    thumb.badgeOn = false;
                    modified = true;
                }
            }
            if (modified) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    public void resetAdapterState() {
        adapter.stopThumbLoading();
    }

    /**
     * While the overlay is visible, layout places the drag image under the finger and the insert
     * marker at dropPoint. requestLayout in the drag code reaches this method.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if( overlayContainer.getVisibility() == View.VISIBLE ) {

            Rect bounds = computeDragImageRect();

            int left = bounds.left, top = bounds.top, right = bounds.right, bottom = bounds.bottom;

            overwrapView.layout(left, top, right, bottom);

            // ドラッグバーの描画
            int dragLeft = dropPoint.x - (dragHandle.getWidth() / 2);
            // Keeps the marker inside the overlay horizontally. For example, dropPoint.x 10 with a
            // 40-pixel marker gives -10, which is clamped to 0.
            if( dragLeft < 0 ) {
                dragLeft = 0;
            }
            if( dragLeft + dragHandle.getWidth() > overlayContainer.getWidth() ) {
                dragLeft = overlayContainer.getWidth() - dragHandle.getWidth();
            }
            int dragTop = dropPoint.y;
            int dragRight = dragLeft + dragHandle.getWidth();
            int dragBottom = dragTop + dragHandle.getHeight();
            dragHandle.layout(dragLeft, dragTop, dragRight, dragBottom);
        }
    }
    
    public int getListType(){
    	return this.listType;
    }
    
    public int getItemCount(){
    	return this.adapter.getItemCount();
    }
    
    /**
     * Bit 1 enables tap selection and, in grid mode only, the swipe that starts range selection.
     * Bit 2 enables long-press drag and is what isLongPressDragEnabled() reports. Any nonzero mode sets display mode 1.
     * The adapter must already exist.
     */
    public void setMode(int mode) {

    	// The stored mode is also read through getMode() by the touch helpers and gesture
    	// callbacks.
    	this.mode = mode;
    	
    	if( mode == 0 ) {
    		adapter.setDisplayMode(0);
    		// With mode 0, the grid swipe cannot start range selection.
    		recyclerView.setSwipeListener(getContext().getApplicationContext(), null);
    	} else {
    		adapter.setDisplayMode(1);
    		// グリッドのときのみドラッグを使用可能
    		if( (this.mode & 1) == 1 &&
    				listType == LIST_TYPE_GRID) {
    			recyclerView.setSwipeListener(getContext().getApplicationContext(), longPressListener);
    		}
    	}
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the live list, not a copy, so later selection changes show through it.
     */
    public ArrayList<DragThumbListAdapter.ThumbRef> getSelectData() {
        return selectedItems;
    }

    /**
     * Places the drag image relative to the overlay container: left = touch x − container x −
     * offset x, and top = touch y − container y − image height + offset y. For example, touch
     * (500, 800), container (0, 100), offset (60, 70) and height 200 give left 440 and top 570.
     */
    private Rect computeDragImageRect() {
        int[] point = new int[2];
        overlayContainer.getLocationOnScreen(point);
        int left = Math.round(touchPoint.x - (float)point[0] - dragOffset.x);
        int top = Math.round(touchPoint.y - (float)point[1] - overwrapView.getHeight() + dragOffset.y);
        int right = left + overwrapView.getWidth();
        int bottom = top + overwrapView.getHeight();
        return new Rect(left, top, right, bottom);
    }

    /**
     * Swipe-left callback used for list-mode deletion. The drag directions are 0, so onMove is
     * never meaningful.
     */
    class ItemTouchHelperGridCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * The background drawable is created lazily on the first draw.
         */
        private boolean backgroundReady;

        Drawable deleteBackground;

        public ItemTouchHelperGridCallback() {
            super(0, ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
        	return (getMode() & 2) == 2;
        }

        private void initBackground() {

            deleteBackground = new ColorDrawable(Color.LTGRAY);
            backgroundReady = true;
        }

        /**
         * Passes the swiped position to the adapter. ThumbActionHandler.onPageSelected builds the
         * delete request from a position.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            AppLogger.logDebug("[setUpItemTouchHelper]Delete swipe scrapPage , index:"+viewHolder.getAdapterPosition());
            //スクラップ削除のための処理
            adapter.notifyPageSelected(viewHolder.getAdapterPosition());
        }

        /**
         * Draws a gray strip and a text label in the gap the swipe uncovers, then lets the
         * superclass move the item.
         */
        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;

            // Positions of -1 belong to holders being removed, so nothing is drawn for them.
            if (viewHolder.getAdapterPosition() == -1) {
                return;
            }

            if (!backgroundReady) initBackground();

            // スワイプしているアイテムの右側に背景を描画
            int dx = (int) dX;
            deleteBackground.setBounds(itemView.getRight() + dx, itemView.getTop(),
                                       itemView.getRight(), itemView.getBottom());
            deleteBackground.draw(canvas);

            //  スワイプしているアイテムの右側に削除の文字を描画
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(getContext().getResources().getDimension(R.dimen.dragContainerColorBoxTextSize));

            float dpi = getContext().getResources().getDimension(R.dimen.dragContainerColorBoxTextMargin);

            // Viewの中央揃えのためオフセット算出
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the text vertically: half the item height minus the midpoint of ascent and
            // descent. For example, height 100, ascent −30 and descent 8 give 50 + 11 = 61.
            float offset = (itemView.getBottom() - itemView.getTop()) / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2.0f;
            canvas.drawText("削除", itemView.getRight() + dx + dpi, itemView.getTop() + offset, paint);

            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    private void setUpItemTouchHelper() {

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperGridCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Matches on both the position and the same ThumbItem instance, and removes only the first
     * match. Breaking right after the removal keeps the for-each loop from continuing over a
     * modified list.
     */
    private void removeSelectedItem(int position, DragThumbListAdapter.ThumbItem thumbItem) {
        for (DragThumbListAdapter.ThumbRef i : selectedItems) {
            if (position == i.position && i.thumb == thumbItem) {
                selectedItems.remove(i);
                break;
            }
        }
        // Notifies the host only when the selection becomes empty.
        if (selectedItems.size() <= 0 && callback != null) {
            callback.onSelectionChanged(false);
        }
    }

    /**
     * Viewが属するリストアイテムの位置を返す
     * @param view
     * @return 見つからない場合は-1
     */
    private int getItemPosition(View view) {
        View childView = findItemViewInList(view);
        if (childView == null) {
            return -1;
        } else {
            return recyclerView.getChildViewHolder(childView).getAdapterPosition();
        }
    }

    /**
     * Climbs the parents until it reaches the direct child of the RecyclerView, which is the item
     * view a ViewHolder owns. It returns null when the view is not inside the list.
     */
    private View findItemViewInList(View view) {
        if (recyclerView == null) {
            return null;
        }
        while (true) {
            ViewParent parent = view.getParent();
            if (parent == null) {
                return null;
            } else if (parent == recyclerView) {
                return view;
            }
            view = (View) parent;
        }
    }

    class ThumbActionHandler implements DragThumbListAdapter.ThumbListListener {

        @Override
        public void onError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        /**
         * Builds a one-entry delete request from column 0 of the given row. The same view id and
         * parsed link are used for both page-info objects. A non-numeric link makes
         * Integer.parseInt throw.
         */
        @Override
        public void onPageSelected(int position) {
            ArrayList<DeleteScrapPageDetailInfo> delScrapList = new ArrayList<DeleteScrapPageDetailInfo>();

            //スクラップ削除のための処理
            DragThumbListAdapter.ThumbRef selectedThumb = adapter.getItemRef(position, 0);
            int view_id = selectedThumb.thumb.thumbnail.getCOLV_view_id();
            int link = Integer.parseInt(selectedThumb.thumb.thumbnail.getCOLV_link());
            ScrapbookPageInfo spreadInfo = new ScrapbookPageInfo(view_id, link);
            ScrapbookPageInfo pageInfo = new ScrapbookPageInfo(view_id, link);
            delScrapList.add(new DeleteScrapPageDetailInfo(spreadInfo, pageInfo, false));
            if (callback != null) {
                callback.onDeleteSwipe(delScrapList);
            }
        }

        @Override
        public CmcSession getCmcManager() {
            if (callback != null) {
                return callback.getManager();
            }
            return null;
        }

        /**
         * With mode bit 1 set, a click toggles selection and redraws the row. Otherwise the click
         * goes to the host.
         */
        @Override
        public void onItemClick(View view, DragThumbListAdapter.ThumbItem item) {
            if ((getMode() & 1) == 1 ) {
                int position = getItemPosition(view);
                if (!item.selected) {
                    AppLogger.logDebug("[DragThumbListView] clicked thumb off -> on");
                    insertSelectionSorted(adapter.new ThumbRef(position, item));
                    item.selected = true;
                } else{
                    AppLogger.logDebug("[DragThumbListView] clicked thumb on -> off");
                    removeSelectedItem(position, item);
                    item.selected = false;
                }
                adapter.notifyItemChanged(position);
            }else{
                int position = getItemPosition(view);
                callback.onThumbClick(view, position, item);
            }
        }

        @Override
        public void onItemLongClick(View view, final DragThumbListAdapter.ThumbItem item, final MotionEvent e) {

            // An unselected thumb is added to the selection first, so the dragged set always
            // includes the pressed thumb.
            if( (getMode() & 2) == 2) {

                View childView = findItemViewInList(view);
                if (childView == null) {
                    return;
                }
                int position = recyclerView.getChildViewHolder(childView).getAdapterPosition();
                AppLogger.logDebug("[DragThumbListView]longTap start , startPos:"+position);
                // 未選択の場合はドラッグ対象として選択に加える
                if (!item.selected) {
                    insertSelectionSorted(adapter.new ThumbRef(position, item));
                    item.selected = true;
                    adapter.notifyItemChanged(position);
                }

                /* TouchイベントCANCEL実行 */
                long uptimeMillis = SystemClock.uptimeMillis();
                // The item view gets an ACTION_CANCEL before the drag takes over, so it does not
                // finish a pending click.
                MotionEvent touchCancelEvent = MotionEvent.obtain(e.getDownTime(), uptimeMillis+100, MotionEvent.ACTION_CANCEL, e.getRawX(), e.getRawY(), 0);
                view.dispatchTouchEvent(touchCancelEvent);

                /* Drag start */
                mainHandler.post(new DragStarter(view, item, e));
            }
        }

        /**
         * Requests the bitmap at the thumb's laid-out size from the host, or falls back to the
         * adapter's cache when there is no callback.
         */
        private Bitmap loadThumbBitmap(DragThumbListAdapter.ThumbItem item) {
            int pixelWidth = item.bounds.width();
            int pixelHeight = item.bounds.height();
            if (callback != null) {
                return callback.loadThumbBitmap(item.thumbnail.getCOLV_file_name(), pixelWidth, pixelHeight, 0);
            } else {
                return adapter.getCachedBitmap(item.thumbnail.getCOLV_file_name());
            }
        }

        /**
         * In grid mode, the preview stacks the pressed thumb first, then other selected thumbs
         * until the count exceeds extras. For example, 3 selected gives extras 2, and the loop
         * stops at 3 bitmaps. In list mode it snapshots the row and adds extras blank white
         * bitmaps of the same size. The count badge is shown only when more than one item is
         * selected.
         */
        private void startDragPreview(View view, DragThumbListAdapter.ThumbItem item) {

            View childView = findItemViewInList(view);
            if (childView == null) {
                return;
            }
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childView);
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            if (listType == LIST_TYPE_GRID) {
                Bitmap bitmap = loadThumbBitmap(item);
                bitmaps.add(bitmap);
                dragOffset = computeBitmapOffset(getContext(), bitmap);
                int extras = Math.min(selectedItems.size(), maxThumbCount) - 1;
                // 選択中の他のサムネイルを重ねて表示する
                for (DragThumbListAdapter.ThumbRef i: selectedItems) {
                    if (i.thumb == item) {
                        continue;
                    }
                    bitmap = loadThumbBitmap(i.thumb);
                    bitmaps.add(bitmap);
                    if (bitmaps.size() > extras) {
                        break;
                    }
                }
            } else {
                // convert view to bitmap
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                bitmaps.add(bitmap);
                dragOffset = computeViewOffset(getContext(), childView, vh);
                int extras = Math.min(selectedItems.size(), maxThumbCount) - 1;
                // extras 分のイメージを生成
                for (int i = 0; i < extras; i++) {
                    Bitmap extraBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas extraCanvas = new Canvas(extraBitmap);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    extraCanvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                    bitmaps.add(extraBitmap);
                }
            }

            overwrapView.setImages(getContext().getApplicationContext(),
                                   bitmaps,
                                   selectedItems.size() > 1 ? selectedItems.size() : 0,
                                   (listType == LIST_TYPE_LIST ? true : false));
        }

        /**
         * Runs on the main thread after the long press. It builds the preview, sizes the insert
         * marker, shows the overlay and replays the press as a fresh DOWN so DragTouchHandler
         * takes over.
         */
        class DragStarter implements Runnable {

            private View itemView;
            private DragThumbListAdapter.ThumbItem thumbItem;
            private MotionEvent downEvent;
            public DragStarter(View view, DragThumbListAdapter.ThumbItem thumbItem, MotionEvent downEvent) {
                itemView = view;
                this.thumbItem = thumbItem;
                this.downEvent = downEvent;
            }

            @Override
            public void run() {

                startDragPreview(itemView, thumbItem);

                View childView = findItemViewInList(itemView);

                // In grid mode the marker is a vertical line as tall as the item. In list mode it
                // is a horizontal line as wide as the item. Its thickness comes from a dimension
                // resource.
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) dragHandle.getLayoutParams();
                Resources res = getContext().getApplicationContext().getResources();
                if( listType == LIST_TYPE_GRID ) {
                    param.height = childView.getHeight();
                    param.width = (int) (res.getDimension(R.dimen.dragHandleInsertLineLength) + 0.5f);
                } else {
                    param.width = childView.getWidth();
                    param.height = (int) (res.getDimension(R.dimen.dragHandleInsertLineLength) + 0.5f);
                }

                overwrapView.setOnTouchListener(dragHandler);
                overlayContainer.setVisibility(View.VISIBLE);

                // スクロールゾーンを取得
                if (callback != null) {
                    // The zones are fetched at the start of each drag, so they reflect the host's
                    // current layout.
                    leftScrollZone = callback.getLeftScrollBounds();
                    rightScrollZone = callback.getRightScrollBounds();
                }

                /* タッチイベント再生 */
                long downTime = SystemClock.uptimeMillis();
                // The replayed DOWN uses the original raw position but a new down time.
                // DragTouchHandler then switches dispatch to the overlay and computes the first
                // drop target.
                MotionEvent downEventWithCurrentUptime = MotionEvent.obtain(downTime, downTime+200, MotionEvent.ACTION_DOWN, downEvent.getRawX(), downEvent.getRawY(), 0 );
                overwrapView.dispatchTouchEvent( downEventWithCurrentUptime );
                DragThumbListView.this.requestLayout();
            }
        }
    }

    /**
     * 初期のタッチ位置とドロップイメージの位置との差を算出
     * @param context
     * @param view
     * @param vh
     */
    private PointF computeViewOffset(Context context, View view, RecyclerView.ViewHolder vh) {

        if (vh instanceof ThumbnailViewHolder) {

            ThumbnailViewHolder thumbVH = (ThumbnailViewHolder) vh;

            float dimension = (int) context.getResources().getDimension(common.R.dimen.dragImageMargin);
            int[] parentXY = new int[2];
            view.getLocationOnScreen(parentXY);
            int[] xy = new int[2];
            thumbVH.headerView.getLocationOnScreen(xy);
            float offsetX = xy[0] + dimension - parentXY[0] + (thumbVH.headerView.getWidth() / 2.0f);
            float offsetY = dimension + view.getHeight() / 2.0f;
            return new PointF(offsetX, offsetY);
        }
        return new PointF(0f, 0f);
    }

    /**
     * Grips a grid thumbnail at its centre plus the margin. For example, a 120×160 bitmap with
     * margin 8 gives (68, 88). A null bitmap gives (0, 0).
     */
    private PointF computeBitmapOffset(Context context, Bitmap bitmap) {
        PointF offset;
        if (bitmap != null) {

            float dimension = (int) context.getResources().getDimension(common.R.dimen.dragImageMargin);
            float dragX = bitmap.getWidth() / 2.0f + dimension;
            float dragY = dimension + bitmap.getHeight() / 2.0f;
            offset = new PointF(dragX, dragY);
        } else {
            offset = new PointF(0, 0);
        }
        return offset;
    }

    /**
     * Grid mode only. It cancels the thumb's own touch, points the proxy view at InsertDragHandler
     * and makes it visible. Replaying the events into the proxy triggers the handler's
     * ACTION_DOWN, which switches dispatch to the proxy for the rest of the gesture.
     */
    private void startProxyDrag(View view, MotionEvent e1, MotionEvent e2) {
        if( listType == LIST_TYPE_LIST ) {
            return;
        }
        /* 元のViewへのタッチをキャンセルする */
        long uptimeMillis = SystemClock.uptimeMillis();
        MotionEvent touchCancelEvent = MotionEvent.obtain(e2.getDownTime(), uptimeMillis + 100, MotionEvent.ACTION_CANCEL, e2.getRawX(), e2.getRawY(), 0);
        view.dispatchTouchEvent(touchCancelEvent);

        touchProxyView.setOnTouchListener(itemInsertDragHandler);
        touchProxyView.setVisibility(View.VISIBLE);
        // スクロールゾーンを取得
        if (callback != null) {
            leftScrollZone = callback.getLeftScrollBounds();
            rightScrollZone = callback.getRightScrollBounds();
        }

        // 受け取ったイベントを複製して代理Viewに流す
        MotionEvent newEvent = MotionEvent.obtain(e1);
        touchProxyView.dispatchTouchEvent(newEvent);
        newEvent = MotionEvent.obtain(e2);
        touchProxyView.dispatchTouchEvent(newEvent);
    }
}
