/*
 * Turns two-finger MotionEvents into pinch callbacks. The first event with two or more pointers
 * starts a gesture and records the span between pointers 0 and 1 as a baseline. Later events
 * report scale and pinch-in or pinch-out against that baseline. The first event without two active
 * pointers ends the gesture. State lives in tracking and previousSpan, and the listener's return
 * values are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.graphics.Point;
import android.view.MotionEvent;

public class MultiTouchDetector 
{	
	private static final float DEFAULT_MIN_SPAN_CHANGE = 0.0F;
	private static final float DEFAULT_MIN_ANGLE_CHANGE = 0.0F;
	private boolean tracking        = false;
	private int     previousSpan    = 0;
	private float   minSpanChange   = DEFAULT_MIN_SPAN_CHANGE;
	private float   minAngleChange  = DEFAULT_MIN_ANGLE_CHANGE;
	private final   OnMultiTouchListener listener;
	
	public interface OnMultiTouchListener
	{
	    public abstract boolean onPinchIn(MotionEvent event, int span, int spanDelta, Point center);
	    public abstract boolean onPinchOut(MotionEvent event, int span, int spanDelta, Point center);
	    public abstract boolean onScale(MotionEvent event, int span, Point center);
	    public abstract boolean onGestureStart(MotionEvent event);
	    public abstract boolean onGestureEnd(MotionEvent event);
	}
	
	public MultiTouchDetector(OnMultiTouchListener listener)
	{
		if (null == listener)
		{
			throw new NullPointerException("OnMultiTouchListener must not be null");
		}
		
		this.listener = listener;
	}
	
	private Point midpoint(MotionEvent event)
	{
		int x = (int)(event.getX(0) + event.getX(1));
		int y = (int)(event.getY(0) + event.getY(1));
		// Coordinates are summed, truncated, then halved by integer division; e.g. x values 10.6
		// and 20.9 give 31/2 = 15.
		return new Point(x/2, y/2);
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Masking out the pointer-id bits makes ACTION_POINTER_UP match whichever pointer lifted.
		int action = event.getAction() & ~ MotionEvent.ACTION_POINTER_ID_MASK;
		boolean result = false;
        
        if ((1 < event.getPointerCount()) && (MotionEvent.ACTION_POINTER_UP != action))
        {            
        	int span = GestureController.getFloatDistance(
        			event.getX(0), 
        			event.getY(0), 
        			event.getX(1), 
        			event.getY(1));
        	
        	if(this.tracking)
        	{
        		int     spanDelta = span - previousSpan;
        		Point   center    = midpoint(event);
        		
        		// With the default threshold of 0, onScale fires for every positive span.
        		if (this.minSpanChange < span)
        		{
        			listener.onScale(event, span, center);
        		}
        		
        		// previousSpan moves only when a pinch fires, so small steps add up. With a
        		// threshold of 10 and a baseline of 200, span 205 reports nothing; span 212 then
        		// gives onPinchOut with delta 12 and a new baseline of 212.
        		if (this.minAngleChange < Math.abs(spanDelta))
        		{
        			if (spanDelta < 0)
        			{
        				listener.onPinchIn(event, span, spanDelta, center);
        			}
        			else
        			{
        				listener.onPinchOut(event, span, spanDelta, center);
        			}
        			
            		this.previousSpan = span;
        		}
        	}
        	else
        	{
        		this.listener.onGestureStart(event);
        		this.previousSpan = span;
        		this.tracking = true;
        	}
        	result = true;
        }
        else if (this.tracking)
        {
        	this.listener.onGestureEnd(event);
        	this.tracking = false;
        	this.previousSpan = 0;
        	result = true;
        }

        return result;
	}

	public void setMinAngleChange(float minSpanChange) 
	{
		this.minAngleChange = minSpanChange;
	}

	public void setMinSpanChange(float minSpanChange) 
	{
		this.minSpanChange = minSpanChange;
	}
}
