package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.ScrapSelectBookView;

/**
 * Ignores the chosen book. It resumes the menu, then clears the selection.
 */
class SelectDialogDoneCallback implements ScrapSelectBookView.ScrapbookChosenListener {
   final ScrapClearCallback clearCallback;

   SelectDialogDoneCallback(ScrapClearCallback clearCallback) {
      this.clearCallback = clearCallback;
   }

   public void onScrapbookChosen(ScrapbookInfo info) {
      MenuManager.getInstance().resumeMenu();
      this.clearCallback.adapter.clearScrapSelection();
   }
}
