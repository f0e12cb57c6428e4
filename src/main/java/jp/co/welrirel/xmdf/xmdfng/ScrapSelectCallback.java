/*
 * Carries a pending add-scrap request into the scrapbook selection view. When a scrapbook is
 * chosen, it resumes the menu and runs the owner's scrap limit check with the flag, page count and
 * page info captured by ScrapSaveCallback, adding the current page as the follow-up.
 */
package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.MenuManager;
import com.alvelio.menu.view.ScrapSelectBookView;

import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;

class ScrapSelectCallback implements ScrapSelectBookView.ScrapbookChosenListener {
   final Boolean checked;
   final AddScrapPageInfo info;
   final ScrapSaveCallback saveCallback;
   /**
    * Page count as read before the add request was built.
    */
   final long pageCount;

   ScrapSelectCallback(ScrapSaveCallback saveCallback, Boolean checked, long pageCount, AddScrapPageInfo info) {
      this.saveCallback = saveCallback;
      this.checked = checked;
      this.pageCount = pageCount;
      this.info = info;
   }

   private void addCurPage() {
      this.saveCallback.adapter.addScrapCurPage();
   }

   public void onScrapbookChosen(ScrapbookInfo scrapbookInfo) {
      MenuManager.getInstance().resumeMenu();
      MenuCallbackAdapter adapter = this.saveCallback.adapter;
      Boolean checked = this.checked;
      long pageCount = this.pageCount;
      AddScrapPageInfo pageInfo = this.info;
      adapter.owner.checkScrapLimit(checked, pageCount, pageInfo, () -> {
         this.addCurPage();
      });
   }
}
