/*
 * When a scrapbook is chosen, runs the owner activity's scrap limit check for as many pages as the
 * AddScrapPageInfo lists, passing true and a follow-up that dismisses the Doly menu.
 */
package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.view.ScrapSelectBookView;

import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;

class ScrapAddSelectCallback implements ScrapSelectBookView.ScrapbookChosenListener {
   final MenuCallbackAdapter adapter;
   final AddScrapPageInfo info;

   ScrapAddSelectCallback(MenuCallbackAdapter adapter, AddScrapPageInfo info) {
      this.adapter = adapter;
      this.info = info;
   }

   private void reloadScrapList() {
      XmdfUIActivity.getOnDolyMenuListener(this.adapter.owner).dismissMenu();
   }

   public void onScrapbookChosen(ScrapbookInfo scrapbookInfo) {
      MenuCallbackAdapter owner = this.adapter;
      AddScrapPageInfo pageInfo = this.info;
      // The chosen ScrapbookInfo is not read; only the stored page list size and info feed the
      // check.
      owner.owner.checkScrapLimit(true, pageInfo.getAddPageInfoList().size(), this.info, () -> {
         this.reloadScrapList();
      });
   }
}
