package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.ScrapSelectBookView;

/**
 * Ignores the chosen book. It only resumes the menu and refreshes the scrap view.
 */
class SelectDialogCallback implements ScrapSelectBookView.ScrapbookChosenListener {
   final ScrapSaveNoSelectCallback noSelect;

   SelectDialogCallback(ScrapSaveNoSelectCallback noSelect) {
      this.noSelect = noSelect;
   }

   public void onScrapbookChosen(ScrapbookInfo info) {
      MenuManager.getInstance().resumeMenu();
      this.noSelect.adapter.updateScrapView();
   }
}
