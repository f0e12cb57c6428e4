package jp.co.welrirel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import jp.co.welrirel.util.logger.AppLogger;

/**
 * extend ListView to customize scroll appearance
 */
public class EBookListView extends ListView {

    private static final String TAG = "EBookListView";

    /**
     * Control when visual refresh of the scroll bars will be
     * required for this widget. 
     */
    public boolean needsRefresh = true;
    
    /**
     * This Handler will be receive our bouncing messages. 
     */
    Handler bounceHandler = new Handler(Looper.getMainLooper()) {         
        // msg.arg1 carries the signed bounce distance: negative bounces to the top, positive to
        // the bottom. Outside touch mode the bounce is dropped at once and the stop is reported.
        @Override
        public void handleMessage(Message msg) {

            // Each message advances the bounce by one scroller step and re-posts itself
            // until the scroller has finished.
            if ((getAdapter() != null) && (isScrolling(EBookListView.this))) {
                if (!isInTouchMode()) {
                    setSelection(-1);
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    if (msg.arg1 < 0)
                        selectHandler.sendEmptyMessage(0);
                    else if (getScrollStopListener(EBookListView.this) != null)
                        getScrollStopListener(EBookListView.this).onScrollStop();              
                    bounceState = 0;
                    setScrolling(EBookListView.this, false);            
                } else {
                    Scroller scroller = EBookListView.this.scroller;
                    boolean moreScrolling = scroller.computeScrollOffset();
                    int newY = scroller.getCurrY();   
                    if (moreScrolling) {
                        if (msg.arg1 < 0) {
                            // Places item 0 from the scroller offset. Example: yBounce -40 and
                            // rowHeight 50 give a top of -10 at the start. At the end, with newY
                            // -40, the top is -50, scrolling a 50-pixel item 0 out of view.
                            setSelectionFromTop(0, newY-msg.arg1-rowHeight);
                        } else {
                            // Converts the offset into a top for the last item. The bounce stops
                            // early once it reaches itemHeight * (count - 2).
                            newY -= msg.arg1;
                            newY += getHeight();
                            int count = getAdapter().getCount();
                            if (newY >= itemHeight * (count - 2)) {
                                setSelectionFromTop(count - 1, itemHeight * (count - 2));
                                needsRefresh = true;
                                setScrolling(EBookListView.this, false);
                                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                                if (getScrollStopListener(EBookListView.this) != null)
                                    getScrollStopListener(EBookListView.this).onScrollStop();
                                setSelection(-1);
                                return;
                            }
                            setSelectionFromTop(count - 1, newY);
                        }
                        awakenScrollBars();  
                        // Re-posted with no delay. The pace comes from the scroller's time-based
                        // offset, not from message spacing.
                        Message newMsg = bounceHandler.obtainMessage();
                        newMsg.arg1 = msg.arg1;             
                        bounceHandler.sendMessage(newMsg); 
                    } else {        
                        // When finished, a top bounce selects item 1 and a bottom bounce clears
                        // the selection.
                        bounceState = 0;
                        needsRefresh = true;
                        setScrolling(EBookListView.this, false);
                        if (msg.arg1 > 0) {
                            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                            setSelection(-1);
                        } else {
                            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                            setSelection(1);
                        }
                        // スクロール停止を通知
                        if (getScrollStopListener(EBookListView.this) != null)
                            getScrollStopListener(EBookListView.this).onScrollStop();
                    }    
                }
            }                     
        }
    };
    
    // 先頭へのバウンスがタッチモード外で終了した場合に、選択位置を戻して
    // スクロール停止を通知するためのハンドラです。
    Handler selectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            EBookListView.this.setSelection(1);
            // スクロール停止を通知
            if (getScrollStopListener(EBookListView.this) != null)
                getScrollStopListener(EBookListView.this).onScrollStop();
        }
    };

    /**
     * Listener for scroll stop events (this is actually a listener for touch end events
     * plus some other conditions around bounds etc.)
     */
    private OnScrollStopListener scrollStopListener;
    
    /**
     * This boolean identifies if the list is scrolling/bouncing
     */
    private volatile boolean scrolling = false;
    
    /**
     * Bounce state of the list (0: none, 1: pulled beyond the bounds, 2: checked on over scroll).
     */
    public int bounceState = 0;
    
    /**
     * Height of 1 item in the list.
     */
    public int itemHeight;
    
    /** 
     * Height of a single row, used in some drawing calculations.
     */
    public int rowHeight;
    
    /**
     * Set to true if the scroll range should not be reduced by twice the view height.
     */
    public boolean rangeIncludesPadding;

    /**
     * Minimum duration (in milliseconds) of bounce/scroller behavior.
     */
    public static final int SCROLL_DURATION_BASE = 10;
    
    /**
     * Delay used to calculate bounce timing.
     */
    public int durationFactor;
    
    /**
     * Scroller used to get delay between updates.
     */
    Scroller scroller;
    
    /** false while a touch that started on an item is being processed */
    public boolean touchInProgress = true;
    
    /** true if custom scrolling component should be utilized. */
    public boolean customScrollEnabled = true;

    /** オーバースクロールが発生したかどうかを保持する */
    private boolean overScrolled;

    Context context;

    /**
     * Create a bounce effect at the current point within the list of a
     * displacement of "yBounce" pixels.
     */
    private void startBounce(int yBounce) {                   
        // A new scroller per bounce. rowHeight and durationFactor must be set first. Example:
        // yBounce -40, rowHeight 50 and durationFactor 200 give 40 / 50 * 200 + 10 = 170 ms.
        scroller = new Scroller(context, new ScrollInterpolator());                 
        int duration = (int) (Math.abs(yBounce) * 1.0F / rowHeight * durationFactor) + SCROLL_DURATION_BASE;
        scroller.startScroll(0, 0, 0, yBounce, duration);
        Message msg = bounceHandler.obtainMessage();
        msg.arg1 = yBounce;
        bounceHandler.sendMessage(msg);   
    }
    
    /**
     * 保留中のメッセージを削除する
     *
     */
    public void cancelPendingMessages() {
    	// obtainMessage() and sendEmptyMessage(0) both use what 0, so these calls drop every
    	// queued bounce and select step.
    	if(bounceHandler != null){
    		bounceHandler.removeMessages(0);
    	}
    	
    	if(selectHandler != null){
    		selectHandler.removeMessages(0);
    	}
    }

    @Override
    protected int computeVerticalScrollExtent() {    

        // If custom implementation code has been disabled, delegate to superclass.
        if (!customScrollEnabled) {
            return super.computeVerticalScrollExtent();
        }
        
        // itemHeight must be non-zero whenever custom scrolling is on, because it divides here.
        int visibleChildren = getChildCount();
        int itemCount = getCount();
        if (visibleChildren > 0 && itemCount > 0) {                 
            int scrollRange = computeVerticalScrollRange();          
            // The thumb covers the visible rows plus the two edge items. Example: range 1000,
            // height 800, itemHeight 100 and 50 items give 1000 * (8 + 2) / 50 = 200.
            int estimateThumbHeight = (scrollRange * ((getHeight() / itemHeight) + 2)/itemCount);                
            int adjustedBottom = itemCount - 1;
            if (getFirstVisiblePosition() == 0) {
                View firstChild = getChildAt(0);
                int firstChildBottom = firstChild.getBottom();
                int firstChildHeight = firstChild.getHeight() + 1;
                if (firstChildBottom > 0) {
                    // Shrinks the thumb while item 0 shows. Example: a child height of 99 counts
                    // as 100, and a bottom of 40 scales 200 to 120.
                    estimateThumbHeight = (int)(estimateThumbHeight * ((double)(firstChildHeight - firstChildBottom)/(double)firstChildHeight));
                }
            }
            
            if (getLastVisiblePosition() == adjustedBottom) {
                View lastChild = getChildAt(getChildCount() - 1);
                int lastChildTop = lastChild.getTop();
                int lastChildHeight = lastChild.getHeight() + 1;
                if (lastChildTop < getHeight()) {
                    // Shrinks the thumb while the last item shows, by its hidden part over its
                    // height plus one.
                    estimateThumbHeight = (int)(estimateThumbHeight * ((double)(lastChildHeight - (getHeight() - lastChildTop))/(double)lastChildHeight));
                }
            }
            return estimateThumbHeight;
        }
        return 0;
    }

    @Override
    protected int computeVerticalScrollOffset() {
    
        // If custom implementation code has been disabled, delegate to superclass.
        if (!customScrollEnabled) {
            return super.computeVerticalScrollOffset();
        }
        
        // The offset is shifted by one pixel so that it can reach the full range.
        int firstPosition = getFirstVisiblePosition();
        final int lastPosition = getLastVisiblePosition();
        final int childCount = getChildCount();
        int itemCount = getCount();
        final int scrollRange = computeVerticalScrollRange() -
                computeVerticalScrollExtent() + 1;
        final int height = getHeight();
        
        // For views with content, request the listView's bounds.
        if ((firstPosition >= 0) && (childCount > 0)) {
            View child = getChildAt(0);
            int firstChildTop = child.getTop();
            int firstChildBottom = child.getBottom();
            int itemHeight = child.getHeight();          
            final int lastChildTop = getChildAt(childCount - 1).getTop();
            
            // If the first visual item has been displaced from it's baseline we return its relative position. 
            if (itemHeight > 0) {             
                // Offset 0 while item 0 still shows or item 1 sits at or below the top. The full
                // range applies once the last item's top is within the view.
                if ((firstPosition == 0 && firstChildBottom >= 0) ||
                    (firstPosition == 1 && firstChildTop >= 0)) {
                    return 0;
                } else if ((lastPosition == itemCount - 1) && (lastChildTop <= height)) {
                    return scrollRange; 
                } else {           
                    // When item 0 has scrolled off, item 1 becomes the reference row.
                    if (firstPosition == 0 && firstChildBottom < 0) {
                        firstChildTop = getChildAt(1).getTop();
                        firstPosition++;
                        child = getChildAt(1); 
                        itemHeight = child.getHeight();
                    }
                    itemCount -= 2;
                    // The edge items are excluded from the count. Example: first position 5,
                    // itemHeight 100, top -30, 50 items, height 800 and range 800 give 430 / 4000
                    // * 800 + 1 = 87.
                    return Math.max((int) (((firstPosition - 1) * itemHeight - firstChildTop) * 1.0
                            / ((itemCount * itemHeight) - height) * scrollRange) + 1, 0);
                }
            }
        }
        return 0;       
    }
    
    @Override
    protected int computeVerticalScrollRange() {
        int range = 0;
        if (!rangeIncludesPadding) {
            range = super.computeVerticalScrollRange() - (getHeight() * 2);
        } else 
            range = super.computeVerticalScrollRange();  
                
        return range;
    }
    
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Trackball movement is consumed at positions 1 and count - 2, so the selection never
        // lands on an edge item.
        if ((event.getY() < 0) && (getSelectedItemPosition() == 1))
            return true;
        if ((event.getY() > 0) && (getSelectedItemPosition() == (getAdapter().getCount() - 2)))
            return true;
        
        // Refreshes the adapter while an edge item of height over 1 is on screen.
        if ((getChildCount() > 0) && ((getChildAt(0).getHeight() > 1 && getFirstVisiblePosition() == 0) || 
                (getChildAt(getChildCount() - 1).getHeight() > 1 && getLastVisiblePosition() == (getAdapter().getCount() - 1)))) {
            needsRefresh = true;
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        return super.dispatchTrackballEvent(event);         
    }
    
    /**
     * Check to see if bounce is needed, and if so create bounce.
     */
    public void bounceIfNeeded() {
        final int childCount = getChildCount();
        if (childCount == 0)
            return;

        // While scrolling is true, onTouchEvent returns false without reaching the default
        // handling.
        scrolling = true;
        
        // Bounce top and bottom of the list.
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int topY = getChildAt(0).getBottom();
        int bottomY = getChildAt(childCount - 1).getTop();
        // This is the distance of item 0's bottom below the top padding. Example: a bottom of 30
        // with padding 0 starts a bounce of -30, scrolling item 0 away.
        int bottomDelta = topY - paddingTop;
        // The gap between the last item's top and the bottom padding edge. A positive gap bounces
        // toward the bottom.
        int topDelta = getHeight() - paddingBottom - bottomY;

        // If the top or bottom item is baseline and visible
        // then bounce it back...
        if (bottomDelta > 0 && getFirstVisiblePosition() == 0) { 
            AppLogger.debug(TAG, "bounce to top");
            startBounce(-bottomDelta);                    
        } else {
            int count = getAdapter().getCount();
            if (topDelta > 0 && getLastVisiblePosition() == (count - 1)) { 
                AppLogger.debug(TAG, "bounce to bottom");
                startBounce(topDelta);                    
            } else {
                // Force a scroll stop listener event and necessary flag updates here
                // since no touch activity will generate these from here.
                if (scrollStopListener != null)
                    scrollStopListener.onScrollStop();
                // With no bounce, the stop is reported and scrolling is cleared straight away.
                needsRefresh = true;            
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                scrolling = false;
            }
        }            
    }

    /**
     * Refresh the scroll bars' visual appearance.
     */
    public void refreshScrollBars() {
        awakenScrollBars();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD movement is consumed at positions 1 and count - 2, keeping the selection off the
        // edge items.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) && (getSelectedItemPosition() == 1))
            return true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && (getSelectedItemPosition() == (getAdapter().getCount() - 2)))
            return true;
        return super.onKeyDown(keyCode, event);                             
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
            boolean clampedY) {
        overScrolled  = true;

        // Only bounceState 2 bounces here. bounceState 1 waits for the release.
        if (bounceState == 2) {
            bounceIfNeeded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( scrolling )
            return false;
        
        // Result of the default touch handling.
        boolean consume = super.onTouchEvent(event);
        
        // Custom handling needs more than the two edge items. Otherwise each event just reports a
        // stop.
        if (getCount() > 2 && getChildCount() > 0) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                overScrolled = false;
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // If we didn't hit an item then we forward the event up.
                if (position == INVALID_POSITION) {                
                    return consume;
                }            
                bounceState = 0;
                needsRefresh = false;
                touchInProgress = false;
            }
            
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (bounceState != 1) {
                    // An edge item straddling the top or bottom border marks the drag as pulled
                    // past the bounds.
                    boolean startBounce = (getChildAt(0).getBottom() > 0) &&  
                        (getChildAt(0).getTop() < 0) && getFirstVisiblePosition() == 0;

                    final int childCount = getChildCount();  
                    final int count = getCount();
                    final int height = getHeight();
                    final int lastIndex = childCount - 1;
                    boolean endBounce = (getChildAt(lastIndex).getBottom() > height) &&
                        (getChildAt(lastIndex).getTop() < height) && 
                        getLastVisiblePosition() == count - 1;

                    // An end bounce counts only when the list is not resting flush at its first
                    // rows.
                    if (startBounce || (endBounce && (getChildAt(0).getTop() != 0 || getFirstVisiblePosition() > 1))) {   
                        bounceState = 1;
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {

                // True only when the touch did not begin on an item. The stop is then reported
                // here.
                boolean touchEnded = touchInProgress;
                if (touchEnded && scrollStopListener != null) {
                    scrollStopListener.onScrollStop();
                }

                if (bounceState == 1 && !touchInProgress) {
                    bounceIfNeeded();
                }

                // A release over an inner item (1 to count - 2) just reports a stop. Over an edge
                // item or empty space, a bounce is checked.
                if (bounceState == 0 && !touchInProgress) {    
                    int position = pointToPosition((int) event.getX(), (int) event.getY());
                    if (position > 0 && position < getCount() - 1) {
                        needsRefresh = true;
                        if (scrollStopListener != null) {
                            scrollStopListener.onScrollStop();
                        }
                    } else {
                        bounceIfNeeded();
                    }
                }


                if (overScrolled) {
                    switch (bounceState) {
                        case 2:
                            // The list was over scrolled "beyond the bounds".
                            bounceIfNeeded();
                            break;
                    }
                }

            }
        } else {
            if (scrollStopListener != null) {
                scrollStopListener.onScrollStop();
            }
        }
        return consume;            
    }
    
    /**
     * ウィンドウフォーカスが失われた場合の処理を制限する
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        //バウンス状態が2の間はフォーカス喪失を処理しない
        if(hasWindowFocus || (!hasWindowFocus && (bounceState != 2))){
            // Focus loss is ignored while bounceState is 2. In state 1 the bounce runs, so a drag
            // cut off by focus loss still settles.
            super.onWindowFocusChanged(hasWindowFocus);
            if (!hasWindowFocus && bounceState == 1) {
                bounceIfNeeded();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // If no scrollbar fade starts, invalidate() forces a redraw.
      if (visibility == VISIBLE)
        if (!awakenScrollBars())
          invalidate();
    }
    

    /**
     * Set the listener that will be notified when the list stops scrolling.
     */
    public void setOnScrollStopListener(OnScrollStopListener listener) {
        scrollStopListener = listener;
    }

    /**
     * Get current listener for scroll stop events.
     * 'scrollStopListener' must remain private.
     */
    static OnScrollStopListener getScrollStopListener(EBookListView view) {
      // Static accessors let the handlers reach the private fields.
      return view.scrollStopListener;
    }

    /**
     * Get scrolling state of the EbookListView.
     * 'scrolling' must remain private.
     */
    static boolean isScrolling(EBookListView view) {
      return view.scrolling;
    }

    /**
     * Set the current scrolling state.
     * 'scrolling' must remain private.
     */
    static void setScrolling(EBookListView view, boolean scroll) {
      view.scrolling = scroll;
    }

    /**
     * Listener used to receive notifications about scrolling stops.
     */
    public interface OnScrollStopListener {
        void onScrollStop();
    }
  
    /**
     * Custom interpolator used while bouncing list on axis out of bounds.
     */
    class ScrollInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            // Fast start, then a log ease ending at 1. For example, t = 0.32 gives 0.8, t = 0.33
            // gives about 0.84, and t = 1 gives 1.
            if (t < 0.33f)
                t = t*2.5f;
            else 
                t = (float) ((Math.log10((double)t)/3) + 1);
                    
            return t;
        }
    }  
    
    public EBookListView(Context context) {
        super(context);
        this.context = context;
    }

    public EBookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public EBookListView(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        this.context = context;
    }
}
