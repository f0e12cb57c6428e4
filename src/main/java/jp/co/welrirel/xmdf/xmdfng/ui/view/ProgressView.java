/*
 * Shows an inflated progress layout and tracks it with a CallbackRegistry handle that is
 * registered and marked shown on construction. complete() marks the handle dismissed and, if a
 * listener was set, asks it to remove this view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import app.viewer.ViewAttachListener;

public class ProgressView extends FrameLayout {

	private ViewAttachListener listener = null;
	private CallbackRegistry.CallbackHandle token;

	public ProgressView(Context context) {
		super(context);

		token = CallbackRegistry.registerCallback();
		token.onShow();

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		FrameLayout frameLayout = (FrameLayout)layoutInflater.inflate(ConstantAliases.LayoutAliases.progressLayout, null);
		addView(frameLayout);
	}

	public void complete () {
		// The handle is dismissed even when no listener is set.
		token.onDismiss();

		if(null == listener){
			return;
		}

		listener.onRemove(this);
	}

	public void setProgressBarListener (ViewAttachListener listener) {
		this.listener = listener;
	}
}
