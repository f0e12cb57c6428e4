/*
 * On any dialog button, resets EBookUtil's flags and then posts a PostingRunnable to the
 * activity's handler, which later starts the add-scrap task with the mode, items and indices
 * stored here.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

import java.util.ArrayList;

import jp.co.welrirel.util.EBookUtil;

class PostingClickListener implements DialogInterface.OnClickListener {
   final XmdfUIActivity activity;
   final ArrayList indices;
   final ArrayList items;
   final int mode;

   PostingClickListener(XmdfUIActivity activity, int mode, ArrayList items, ArrayList indices) {
      this.activity = activity;
      this.mode = mode;
      this.items = items;
      this.indices = indices;
   }

   public void onClick(DialogInterface dialog, int which) {
      EBookUtil.resetFlags();
      this.activity.mHandler.post(new PostingRunnable(this));
   }
}
