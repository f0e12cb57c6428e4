/*
 * After a dialog result, sets a null pending request with code 3. It then either opens the
 * scrapbook selection view, whose callback resumes the menu and clears the selection, or does
 * those two steps directly.
 */
package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.menu.MenuManager;

import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;

class ScrapClearCallback implements UiDialogs.ValueCallback2 {
   final MenuCallbackAdapter adapter;

   ScrapClearCallback(MenuCallbackAdapter adapter) {
      this.adapter = adapter;
   }

   public void onResult(Object result) {
      RequestTrigger.getInstance().setPendingRequest(null, 3);
      if (this.adapter.owner.showsSelectScrapDialog()) {
         MenuManager.getInstance().showScrapSelectBookView(new SelectDialogDoneCallback(this));
      } else {
         MenuManager.getInstance().resumeMenu();
         this.adapter.clearScrapSelection();
      }

   }
}
