/*
 * Supplies gaiji images to the gaiji list adapter. Each request wraps the file names, block count
 * and char-ID flag in a new GaijiImage and asks the owning handler's XmdfUIBase to fill it.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.GaijiImage;

class GaijiImageRequestListener implements GaijiListAdapter.RequestGaijiImageListener {

	final SearchRequestHandler searchRequestHandler;


	GaijiImageRequestListener(SearchRequestHandler requestHandler) {
		searchRequestHandler = requestHandler;
	}

	@Override
	public GaijiImage getGaijiImage(String fileNames, int numOfBlockes, boolean charIDFlag) {
		GaijiImage aGaijiImg = new GaijiImage(fileNames, numOfBlockes, charIDFlag);
		return searchRequestHandler.xmdfUIBase.getGaijiImg(aGaijiImg);
	}

}
