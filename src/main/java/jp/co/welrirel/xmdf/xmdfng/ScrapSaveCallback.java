/*
 * Turns a dialog's Boolean result into an add-scrap request for the current selection. It stores a
 * page state, builds AddScrapPageInfo for the content directory and sets it pending with code 3.
 * It then runs the scrap limit check with addScrapCurPage as the follow-up, either after a
 * scrapbook is chosen or at once.
 */
package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.menu.MenuManager;

import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;

class ScrapSaveCallback implements UiDialogs.ValueCallback2 {
   final MenuCallbackAdapter adapter;

   ScrapSaveCallback(MenuCallbackAdapter adapter) {
      this.adapter = adapter;
   }

   private void addCurPage() {
      this.adapter.addScrapCurPage();
   }

   public void onResult(Object result) {
      Boolean checked = (Boolean)result;
      // The page count is read before the new state is saved, and this earlier value is what the
      // limit check receives.
      long pageCount = this.adapter.owner.getPageCntInCurDisplay();
      int[] indices = this.adapter.getSelectedIndices();
      MenuCallbackAdapter owner = this.adapter;
      int imageType;
      if (owner.owner.isBigImage()) {
         imageType = 1;
      } else {
         imageType = 2;
      }

      // Each selected index is stored one higher, so indices {0, 4} become 1 and 5. Image type is
      // 1 for a big image and 2 otherwise.
      owner.saveAddScrapPageRequire(new EBookUtil.ScrapPageState(imageType, indices[0] + 1, indices[1] + 1, false, false));
      AddScrapPageInfo pageInfo = this.adapter.buildAddScrapInfo(this.adapter.owner.mAddScrapPageRequire, ContentsManager.getInstance().getContentDirPath());
      RequestTrigger.getInstance().setPendingRequest(pageInfo, 3);
      if (this.adapter.owner.showsSelectScrapDialog()) {
         MenuManager.getInstance().showScrapSelectBookView(new ScrapSelectCallback(this, checked, pageCount, pageInfo));
      } else {
         owner = this.adapter;
         owner.owner.checkScrapLimit(checked, pageCount, pageInfo, () -> {
            this.addCurPage();
         });
      }

   }
}
