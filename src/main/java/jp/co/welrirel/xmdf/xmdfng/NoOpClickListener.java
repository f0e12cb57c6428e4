/*
 * Dialog click listener that ignores every click; it holds its menu adapter without using it.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
   final MenuCallbackAdapter adapter;

   NoOpClickListener(MenuCallbackAdapter adapter) {
      this.adapter = adapter;
   }

   public void onClick(DialogInterface dialog, int which) {
   }
}
