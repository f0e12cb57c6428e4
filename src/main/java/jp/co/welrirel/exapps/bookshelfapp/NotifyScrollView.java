/*
 * ScrollView that never intercepts touches and reports size changes to a handler as a Message,
 * with arg1 the old height and arg2 the new one. A size change while notification is off only
 * switches it back on, so the first change after construction or after disableNotify is not
 * reported.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NotifyScrollView extends ScrollView {
	private boolean notifyEnabled;
	private Handler handler;

	public NotifyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.notifyEnabled = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// never intercept; touches go to the children
		return false;
	}

	public void enableNotify() {
		this.notifyEnabled = true;
	}

	public void disableNotify() {
		this.notifyEnabled = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (notifyEnabled) {
			Message msg = new Message();
			msg.arg1 = oldh;
			msg.arg2 = h;
			if (this.handler != null) {
				this.handler.sendMessage(msg);
			}
		} else {
			enableNotify();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
