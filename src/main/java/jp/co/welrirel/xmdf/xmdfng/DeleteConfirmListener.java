/*
 * Handles the answer to a delete confirmation dialog. On the positive button it passes
 * ContentsManager's contents file path to the owner's Doly menu listener check and branches on the
 * int that check returns. On the negative button it only logs.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

import com.alvelio.menu.view.TransProgressDialog;

import jp.co.welrirel.util.logger.AppLogger;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final MenuCallbackAdapter adapter;

   DeleteConfirmListener(MenuCallbackAdapter adapter) {
      this.adapter = adapter;
   }

   public void onClick(DialogInterface dialog, int which) {
      // -1 is the positive button, -2 the negative one
      if (which == -1) {
         AppLogger.logDebug("delete cofirm dialog clicked OK");
         int result = XmdfUIActivity.getOnDolyMenuListener(this.adapter.owner).isEnableDuringBackupRestoreToScrapWithErrDialog(ContentsManager.getInstance().getContentsFilepath(), new EmptyResultCallback(this));
         // A result of 0 ends the method with nothing more done. A result of 1 starts the transfer
         // progress dialog sized by the adapter's page count. Any other value shows option dialog
         // 77034.
         if (result != 0) {
            if (result != 1) {
               this.adapter.showOptionDialog(77034, null, 1);
            } else {
               this.adapter.getPageCount();
               TransProgressDialog.getInstance().start(3000, this.adapter.getPageCount(), XmdfUIActivity.getOnTransProgressDialogListener(this.adapter.owner));
            }

            return;
         }
      } else if (which == -2) {
         AppLogger.logDebug("delete cofirm dialog clicked cancel");
         return;
      }

   }
}
