/*
 * Receives the finished preview bitmap from XmdfDraw and passes it on to the listener set on the
 * owning SearchRequestHandler, if there is one. It then re-enables drawing on the handler's
 * surface whether or not a listener is set.
 */
package jp.co.welrirel.android.xmdf.app;

import android.graphics.Bitmap;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

class PreviewCompletionListener implements XmdfDraw.XmdfDrawPreviewListener {

	final SearchRequestHandler searchRequestHandler;


	/**
	 * コンストラクタ
	 */
	PreviewCompletionListener(SearchRequestHandler requestHandler) {
		searchRequestHandler = requestHandler;
	}

	@Override
	public void completed(Bitmap preview) {
		// forward to the registered listener

		if (SearchRequestHandler.getExternalPreviewListener(searchRequestHandler) != null) {
			SearchRequestHandler.getExternalPreviewListener(searchRequestHandler).completed(preview);
		}
		searchRequestHandler.setIsEnableDrawUpdate(true);
	}

}
