/*
 * Result callback whose onResult ignores its value; the stored delete listener is kept but not
 * read.
 */
package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;

class EmptyResultCallback implements UiDialogs.ValueCallback2 {
   final DeleteConfirmListener deleteListener;

   EmptyResultCallback(DeleteConfirmListener deleteListener) {
      this.deleteListener = deleteListener;
   }

   public void onResult(Object result) {
   }
}
