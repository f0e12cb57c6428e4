/*
 * Starts a sync run when its URL matches: execute resets the sync progress and shows the shelf
 * progress bar, while the action reports the URL as unhandled and sends no script result.
 */
package com.alvelio.doly.bookreader.logic.action;

import com.alvelio.doly.bookreader.logic.UrlAction;

public class ShelfActions {

	public static class StartSyncAction extends UrlAction  {
		public StartSyncAction(String prefix) {
			super(prefix);
		}

		@Override
		public boolean isScriptCallback() {
			return false;
		}
		
		@Override
		public boolean isHandled() {
			return false;
		}
		
		@Override
		public Object execute() {
			SyncHandler.startFirstSync();
			return null;
		}
	}
}
