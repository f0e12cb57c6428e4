/*
 * Runs on the activity handler after a PostingClickListener click, starting the add-scrap task
 * with that listener's fields and EBookUtil's current int value.
 */
package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.util.EBookUtil;

class PostingRunnable implements Runnable {
   final PostingClickListener clickListener;

   PostingRunnable(PostingClickListener clickListener) {
      this.clickListener = clickListener;
   }

   public void run() {
      PostingClickListener listener = this.clickListener;
      listener.activity.startAddScrapAsyncTaskWithTrigger(listener.mode, listener.items, listener.indices, EBookUtil.getValueInt());
   }
}
