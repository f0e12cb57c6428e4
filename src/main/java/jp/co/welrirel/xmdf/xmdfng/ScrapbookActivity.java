/*
 * Hosts scrapbook views opened by an intent. onCreate sets up the viewer engine and scrap manager,
 * then checks the ScrapbookInfo extras against the action type. Mode 1 shows ScrapbookDetailView
 * and stays open; the other valid modes run ScrapbookEditView once and finish. Both views reach
 * the activity through the MenuControl callback, which routes dialogs, toasts, engine calls, key
 * handling and finishing back here. Finishing removes the task and starts the intent built by
 * ViewerUtils, with result 3, or -1 when an error is passed.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.alvelio.app.ScrapbookInfo;
import com.alvelio.menu.KeyEventHandler;
import com.alvelio.menu.view.ScrapbookDetailView;
import com.alvelio.menu.view.ScrapbookEditView;

import app.context.ExternalStorage;
import app.error.ViewerException;
import app.viewer.MenuControl;
import jp.co.welrirel.android.xmdf.XmdfException;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.view.XmdfDrawView;
import jp.co.welrirel.android.xmdf.scrap.CopyScrapbookInfo;
import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.uiparts.commondialog.MessageDialogFragment;
import jp.co.welrirel.util.EBookUtil;
import jp.co.welrirel.util.MarginInsetsController;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.UiDialogs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

public class ScrapbookActivity extends DialogHostActivity {
   /**
    * Engine wrapper created in onCreate. copyScrapbook and checkScrap delegate to it, and
    * onDestroy tears it down and nulls it.
    */
   XmdfUIBase uiBase = null;
   ScrapbookEditView bookView = null;
   /**
    * Handler installed through MenuControl.setKeyEventHandler; dispatchKeyEvent offers each key
    * event to it first.
    */
   private KeyEventHandler keyHandler = null;
   /**
    * Set from the validated info and passed to the finish intent; it stays null when the extras
    * fail validation.
    */
   private String contentId = null;
   ScrapbookDetailView scrapView = null;
   /**
    * Error last shown by showViewerError, kept so the exit listener can finish with it and report
    * result -1.
    */
   ViewerException pendingError;
   /**
    * Created only on SDK 35 and later to apply system bar insets. It is null otherwise, and the
    * onDestroy checks rely on that.
    */
   MarginInsetsController layout;
   /**
    * Attached to each error shown through showViewerError; any button cancels toasts and finishes
    * with the pending error.
    */
   DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
         UiDialogs.cancelToast();
         ScrapbookActivity.this.finishActivity2(ScrapbookActivity.this.pendingError);
      }
   };
   private MenuControl callback = new MenuControl() {
      public Dialog getDialog() {
         return ScrapbookActivity.this.createTransparentDialog();
      }

      public Context getContext() {
         return ScrapbookActivity.this;
      }

      public MessageDialogFragment getMessageDialog() {
         return ScrapbookActivity.this.createProgressDialog();
      }

      public void onShowAlertToast(int errorCode) {
         // The second entry of the message array from ViewerUtils is the toast text.
         String[] messages = ViewerUtils.getErrorMessage(this.getContext(), errorCode, null);
         UiDialogs.showToastText(this.getContext(), messages[1]);
      }

      // Engine failures are printed and turned into -2, so the view always gets an int status.
      public int copyScrapbook(CopyScrapbookInfo info) {
         try {
            return ScrapbookActivity.this.uiBase.copyScrapbook(info);
         } catch (XmdfException e) {
            e.printStackTrace();
            return -2;
         }
      }

      // Same error mapping as copyScrapbook: an XmdfException from makeScrapBook becomes -2.
      public int checkScrap(ScrapbookInfo info) {
         try {
            return ScrapbookActivity.this.uiBase.makeScrapBook(info);
         } catch (XmdfException e) {
            e.printStackTrace();
            return -2;
         }
      }

      public void showAlertDialog(int messageId, DialogInterface.OnClickListener listener, int buttonType, Object... args) {
         ScrapbookActivity.this.onShowAlertDialog(messageId, listener, buttonType, args);
      }

      public void showDialog(Dialog dialog) {
         ScrapbookActivity.this.showCustomDialog(dialog);
      }

      public void setMessageDialog(MessageDialogFragment dialog) {
         ScrapbookActivity.this.showProgressDialog(dialog);
      }

      public void showError(ViewerException error) {
         ScrapbookActivity.this.showViewerError(error);
      }

      public void dismiss() {
         ScrapbookActivity.this.removeCustomDialog();
      }

      // Returns the handler it replaces, which is null before the first call.
      public KeyEventHandler setKeyEventHandler(KeyEventHandler handler) {
         KeyEventHandler previous = ScrapbookActivity.this.keyHandler;
         ScrapbookActivity.this.keyHandler = handler;
         return previous;
      }

      public void finish() {
         ScrapbookActivity.this.finishActivity2(null);
      }

      // Sends the intent as a broadcast.
      public void startIntent(Intent intent) {
         ScrapbookActivity.this.sendBroadcast(intent);
      }
   };
   /**
    * Lets the detail view install its key handler through the same swap as callback.
    */
   private ScrapbookDetailView.DetailCallback viewCallback = new ScrapbookDetailView.DetailCallback() {
      public KeyEventHandler registerKeyListener(KeyEventHandler handler) {
         return ScrapbookActivity.this.callback.setKeyEventHandler(handler);
      }
   };

   // Mode 3 also needs the origin info; modes 1 and 2 need a title and a description.
   private boolean checkParams(ScrapbookInfo info, ScrapbookInfo originInfo, int mode) {
      if (info != null && (mode != 3 || originInfo != null)) {
         // Every accepted mode needs a content dir path, content ID and thumbnail path. Modes 0
         // and 3 pass once these are present.
         if (info.getContentDirPath() == null || info.getContentID() == null || info.getThumbnailFilePath() == null) {
            AppLogger.logDebug("[ScrapbookActivity]checkParam err contentPath:" + info.getContentDirPath() + ", contentID:" + info.getContentID() + ", ThumpPath=" + info.getThumbnailFilePath());
            return false;
         }

         if (mode != 0) {
            if (mode == 1 || mode == 2) {
               // The title must be non-empty, while the description only has to be non-null; mode
               // 2 with an empty title returns false.
               if (info.getContentTitle() == null || info.getContentTitle().length() == 0 || info.getContentDescription() == null) {
                  AppLogger.logDebug("[ScrapbookActivity]checkParam err title:" + info.getContentTitle() + ", Description:" + info.getContentDescription());
                  return false;
               }

               return true;
            }

            // Reached only for modes other than 0, 1 and 2. Mode 3 passes, and every other value
            // fails, including the -1 onCreate uses when the extra is missing.
            if (mode != 3) {
               AppLogger.logDebug("[ScrapbookActivity]checkParam err mode:" + mode);
               return false;
            }
         }

         return true;
      } else {
         AppLogger.logDebug("[ScrapbookActivity]checkParam err info:" + info + ", originInfo:" + originInfo);
         return false;
      }
   }

   public boolean dispatchKeyEvent(KeyEvent event) {
      AppLogger.logDebug("[ScrapbookActivity]dispatchKeyEvent");
      // A handler that returns true consumes the event; otherwise normal activity dispatch runs.
      return this.keyHandler != null && this.keyHandler.handleKeyEvent(event) ? true : super.dispatchKeyEvent(event);
   }

   public void finishActivity2(ViewerException error) {
      AppLogger.logDebug("[ScrapbookActivity]finishActivity()");
      // The result intent is started from the application context after the task is removed.
      // finish() from the views passes null and gives result 3; the exit listener passes the
      // pending error and gives -1.
      this.finishAndRemoveTask();
      int resultCode;
      if (error == null) {
         resultCode = 3;
      } else {
         resultCode = -1;
      }

      Intent intent = ViewerUtils.buildViewerErrorIntent(this.getApplicationContext(), this.contentId, resultCode, error);
      this.getApplicationContext().startActivity(intent);
   }

   public void showViewerError(ViewerException error) {
      // Stored before the error is shown, so the exit listener set on it can finish with this
      // error.
      this.pendingError = error;
      error.setClickListener(this.exitListener);
      this.onViewerException(error);
   }

   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppLogger.initCrashReporter(this.getApplicationContext());
      AppLogger.logDebug("[ScrapbookActivity]onCreate");
      ExternalStorage.setContext(this.getApplicationContext());
      // Steps run in this order: engine init, draw view, UI base, scrap manager instance, native
      // init and scrap manager init.
      XmdfAppManager.initializeAll(4194304, DeviceCompat.getModelLimitIndex(this.getApplicationContext()));
      XmdfDrawView drawView = new XmdfDrawView(this.getApplicationContext());
      this.uiBase = new XmdfUIBase(drawView, null);
      this.uiBase.createScrapManagerInstance();
      // A nonzero native init result reports error 70003 through onViewerException; the remaining
      // setup still runs.
      if (EBookUtil.initNative(this.getApplicationContext()) != 0) {
         this.onViewerException(new ViewerException(70003));
      }

      this.uiBase.initSrapManager();
      Intent intent = this.getIntent();
      // Absent extras give null infos and mode -1, which checkParams rejects.
      ScrapbookInfo info = (ScrapbookInfo)intent.getParcelableExtra("ScrapbookInfo");
      ScrapbookInfo originInfo = (ScrapbookInfo)intent.getParcelableExtra("OriginScrapbookInfo");
      int mode = intent.getIntExtra("ScrapbookUserActionType", -1);
      AppLogger.logDebug("[ScrapbookActivity]mode:" + mode);
      if (!this.checkParams(info, originInfo, mode)) {
         // Invalid extras show error 77026, whose exit listener later finishes with result -1;
         // contentId remains null.
         this.showViewerError(new ViewerException(77026, "93000"));
      } else {
         this.contentId = info.getContentID();
         int sdkInt = Build.VERSION.SDK_INT;
         if (sdkInt >= 35) {
            this.layout = new MarginInsetsController(this.getApplicationContext());
            this.layout.applySystemBarInsets();
         }

         // Mode 1 shows the detail view; modes 0, 2 and 3 run the edit view and finish at once.
         if (mode != 0) {
            if (mode == 1) {
               this.scrapView = new ScrapbookDetailView(this);
               this.scrapView.bind(info, this.callback, this.viewCallback);
               if (sdkInt >= 35) {
                  this.layout.addView(this.scrapView);
                  this.setContentView(this.layout.getBaseMarginLayout());
               } else {
                  this.setContentView(this.scrapView);
               }

               this.scrapView.show();
               // Mode 1 returns here, and the activity stays open until the view calls finish
               // through callback.
               return;
            }

            // Never true after checkParams, because it passes only modes 0 to 3.
            if (mode != 2 && mode != 3) {
               return;
            }
         }

         this.bookView = new ScrapbookEditView(this);
         // The edit view gets no detail callback; originInfo is only required for mode 3, so it
         // may be null here.
         this.bookView.bind(info, originInfo, mode, this.callback, null);
         if (mode != 0) {
            if (mode == 2) {
               // Mode 2 edits with false; modes 0 and 3 both create a scrapbook.
               this.bookView.editScrapbook2(false);
            } else if (mode == 3) {
               this.bookView.createScrapbook();
            }
         } else {
            this.bookView.createScrapbook();
         }

         // Reports result 3 right after the edit view's single action.
         this.finishActivity2(null);
      }
   }

   protected void onDestroy() {
      AppLogger.logDebug("[ScrapbookActivity]onDestroy");
      super.onDestroy();
      // Each view is detached from the inset layout when one exists, then released and nulled, so
      // a second pass skips it.
      if (this.bookView != null) {
         if (this.layout != null) {
            this.layout.clearListener();
            this.layout.removeView(this.bookView);
         }

         this.bookView.release();
         this.bookView = null;
      }

      if (this.scrapView != null) {
         if (this.layout != null) {
            this.layout.clearListener();
            this.layout.removeView(this.scrapView);
         }

         this.scrapView.release();
         this.scrapView = null;
      }

      if (this.layout != null) {
         this.layout = null;
      }

      // The engine is torn down last, with destroyAll before releaseMemory.
      if (this.uiBase != null) {
         this.uiBase.destroyAll();
         this.uiBase.releaseMemory();
         this.uiBase = null;
      }

   }
}
