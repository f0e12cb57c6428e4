/*
 * LinearLayout that decides, touch by touch, whether to take events from its children. Touches
 * inside the regions registered with addInterceptRegion pass to the children. Any other
 * ACTION_DOWN asks the input method manager to hide the soft keyboard. If that call returns true
 * and a handler is set, it posts an empty Message and claims the gesture. Size changes go to an
 * optional listener before the superclass handles them.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class InterceptLayout extends LinearLayout {
	public static final int GRAVITY_CENTER_HORIZONTAL = 1;
	public static final int GRAVITY_CENTER = 17;

	// listener notified when the view size changes
	public interface OnViewSizeChangedListener {
		public void onViewSizeChanged(int w, int h, int oldw, int oldh);
	}

	private List<List<Integer>> interceptRegions;
	private OnViewSizeChangedListener mOnSizeChangedListener;
	private InputMethodManager inputMethodManager;
	private Handler handler;

	public InterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getContext();
		this.interceptRegions = new ArrayList<List<Integer>>();
		this.mOnSizeChangedListener = null;
		this.inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Resolves a chain of view ids, each looked up under the previous view, to a rect in parent's
	 * coordinates. The list must not be empty and every id must resolve. Each level adds the
	 * child's offset and subtracts only the vertical scroll: A at top 100, scrolled by 15, holding
	 * B at top 20, gives top 105.
	 */
	private Rect findHitRect(View parent, List<Integer> idTrace) {
		Integer id = idTrace.get(0);
		View current = parent.findViewById(id);
		Rect r = new Rect();
		current.getHitRect(r);
		if (idTrace.size() <= 1) {
			return r;
		}
		Rect child = findHitRect(current, idTrace.subList(1, idTrace.size()));
		Rect abs = new Rect();
		abs.bottom = r.top + child.bottom - current.getScrollY();
		abs.top = r.top + child.top - current.getScrollY();
		abs.left = r.left + child.left;
		abs.right = r.left + child.right;
		return abs;
	}

	public void addInterceptRegion(List<Integer> id_trace) {
		this.interceptRegions.add(id_trace);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		// Adds this layout's scroll so the point is in the same content coordinates as the hit
		// rects.
		int absoluteX = (int) (x + getScrollX());
		int absoluteY = (int) (y + getScrollY());

		// Hit rects are recomputed on every event, so the regions follow layout and scroll
		// changes.
		for (List<Integer> curTrace : this.interceptRegions) {
			Rect r = this.findHitRect(this, curTrace);
			if (r.contains(absoluteX, absoluteY)) {
				return false;
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.inputMethodManager.hideSoftInputFromWindow(
					getApplicationWindowToken(), 0)) {
				if (this.handler != null) {
					this.handler.sendMessage(new Message());
					// Returning true on the down event sends the rest of the gesture to this
					// layout instead of its children.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onViewSizeChanged(w, h, oldw, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setHandler(Handler mHandler) {
		this.handler = mHandler;
	}

	public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
		this.mOnSizeChangedListener = listener;
	}
}
