/*
 * Builds the same pending add-scrap request as the save path: a page state for the selected range,
 * AddScrapPageInfo for the content directory, and pending code 3. It runs no scrap limit check.
 * Afterwards it either opens the scrapbook selection view or resumes the menu and refreshes the
 * scrap view directly.
 */
package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.menu.MenuManager;

import jp.co.welrirel.android.xmdf.scrap.AddScrapPageInfo;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.android.xmdf.scrap.RequestTrigger;

class ScrapSaveNoSelectCallback implements UiDialogs.ValueCallback2 {
   final MenuCallbackAdapter adapter;

   ScrapSaveNoSelectCallback(MenuCallbackAdapter adapter) {
      this.adapter = adapter;
   }

   public void onResult(Object result) {
      Boolean checked = (Boolean)result;
      this.adapter.owner.getPageCntInCurDisplay();
      int[] indices = this.adapter.getSelectedIndices();
      MenuCallbackAdapter owner = this.adapter;
      int imageType;
      if (owner.owner.isBigImage()) {
         imageType = 1;
      } else {
         imageType = 2;
      }

      // Indices are stored one higher, so {2, 3} becomes 3 and 4. Image type 1 marks a big image,
      // 2 otherwise.
      owner.saveAddScrapPageRequire(new EBookUtil.ScrapPageState(imageType, indices[0] + 1, indices[1] + 1, false, false));
      AddScrapPageInfo pageInfo = this.adapter.buildAddScrapInfo(this.adapter.owner.mAddScrapPageRequire, ContentsManager.getInstance().getContentDirPath());
      RequestTrigger.getInstance().setPendingRequest(pageInfo, 3);
      if (this.adapter.owner.showsSelectScrapDialog()) {
         MenuManager.getInstance().showScrapSelectBookView(new SelectDialogCallback(this));
      } else {
         MenuManager.getInstance().resumeMenu();
         this.adapter.updateScrapView();
      }

   }
}
