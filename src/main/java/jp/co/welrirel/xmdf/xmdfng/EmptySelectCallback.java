/*
 * Scrapbook-chosen listener that does nothing when a scrapbook is picked; the adapter it holds is
 * not read here.
 */
package jp.co.welrirel.xmdf.xmdfng;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.view.ScrapSelectBookView;

class EmptySelectCallback implements ScrapSelectBookView.ScrapbookChosenListener {
   final MenuCallbackAdapter adapter;

   EmptySelectCallback(MenuCallbackAdapter adapter) {
      this.adapter = adapter;
   }

   public void onScrapbookChosen(ScrapbookInfo info) {
   }
}
