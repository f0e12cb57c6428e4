/*
 * Shows a native selection dialog described by the URL's query JSON and, when the user picks an
 * item, calls a named script function in the web view. It is not a script callback, so the router
 * sends no UrlResult. execute builds a SelectionDialog from params.title and params.menuList, adds
 * a cancel button, and passes the dialog to the current MainActivity.
 */
package com.alvelio.doly.bookreader.logic.action;

import com.alvelio.doly.bookreader.controller.MainActivity;
import com.alvelio.doly.bookreader.logic.UrlAction;
import com.alvelio.doly.bookreader.views.BookReaderWebViewBase;
import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.bookreader.views.dialogs.SelectionDialog;
import com.alvelio.doly.dataservice.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuOpenAction extends UrlAction {
	private static final Logger.Java log = Logger.createJavaLogger("NativeMenuOpen");

	public MenuOpenAction(String prefix) {
		super(prefix);
	}

	@Override
	public boolean isScriptCallback() {
		return false;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	/**
	 * Build menu from the query JSON.
	 * <p>{"params": {"title": "...", "menuList": [{"menuId": 1, "menuName": "menu name1"}, ...]},
	 * "callback": {"script": "callbackFunction"}}
	 * <p>On selection "javascript:callbackFunction(menuId)" is run in the web view.
	 * @throws JSONException
	 */
	private void buildMenu(SelectionDialog dialog) throws JSONException {
		// A missing params or menuList, or an item without menuId or menuName, throws here;
		// openMenu logs it and no dialog is shown.
		JSONObject jsonobj = new JSONObject(query);
		JSONObject params = jsonobj.getJSONObject("params");
		JSONArray menuList = params.getJSONArray("menuList");
		// Unlike menuList, the title is optional.
		dialog.title = params.optString("title");
		final int size = menuList.length();
		for (int i=0; i<size; i++) {
			JSONObject item = menuList.getJSONObject(i);
			int menuId = item.getInt("menuId");
			String menuName = item.getString("menuName");
			dialog.items.add(new SelectionDialog.SelectionItem(menuId, menuName));
		}
		// callback is required as well: if it is missing this throws after the items were already
		// added, and the dialog is still not shown.
		JSONObject callback = jsonobj.getJSONObject("callback");
		String script_callback = null;
		if (callback != null) {
			script_callback = callback.optString("script");
		}

		if (script_callback != null) {
			final String scriptPrefix = "javascript:" + script_callback;
			dialog.listener = new SelectionDialog.OnSelectListener() {
				public void onSelect(int index) {
					BookReaderWebViewBase web = ViewCoordinator.getInstance().getWebView();
					if (web != null) {
						// The value given to onSelect becomes the script argument; for example,
						// script "onMenu" and value 2 run "javascript:onMenu(2)".
						web.executeScript(scriptPrefix + "(" + index + ")");
					}
				}
			};
		}
	}

	@Override
	public Object execute() {
		openMenu();
		return null;
	}
	
	void openMenu() {
		try {
			SelectionDialog dialog = new SelectionDialog();
			buildMenu(dialog);
			dialog.showCancelButton = true;
			MainActivity.getCurrent().showNativeDialog(dialog.createDialog(MainActivity.getCurrent()));
		} catch (JSONException ex) {
			log.error("openMenu",ex);
		}
	}

}
