/*
 * Launches the XMDF viewer activity for the content that ContentsManager currently holds, then
 * finishes itself once control comes back. onCreate broadcasts a screenshot-disable request and
 * opens the preferences. It then either finishes at once on the HDMI close flag or reads the
 * incoming intent into the fields. onResume starts the viewer on the first pass and calls
 * finishWrapper on the next one, keyed on the launched flag. KEY_CONTENTS_ID is written when the
 * viewer is shown for content type 7 and blanked whenever the wrapper finishes.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alvelio.app.ContentsInfo;

import jp.co.welrirel.exapps.deskapp.DialogHostActivity;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.ContentsManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkData;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * ビューワ起動用アクティビティ
 *
 */
public class ViewWrapperActivity extends DialogHostActivity {

    /** ログ用のタグ */
    private static final String TAG = "ViewWrapperActivity";

    /** スクリーンショット無効化のアクション */
    private static final String ACTION_DISABLE_SCREENSHOT = "jp.co.welrirel.android.intent.action.DISABLE_SCREENSHOT";

    /** スクリーンショット無効化の対象を指定するExtraのキー */
    private static final String EXTRA_DISABLE_PACKAGE_ACTIVITY_NAME = "jp.co.welrirel.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME";

    /**
     * appType values are set by readIntentData. Only APP_TYPE_XMDF makes launchViewer start the
     * viewer; a non-XMDF MIME type gets APP_TYPE_VIEWER.
     */
    private static final int APP_TYPE_UNSET = -1;
    private static final int APP_TYPE_XMDF = 0;
    private static final int APP_TYPE_OTHER = 1;
    private static final int APP_TYPE_VIEWER = 2;

    /**
     * KEY_CONTENTS_ID holds the last shown contents ID in the PREFS_NAME file.
     * KEY_CLOSE_VIEWER_BY_HDMI is a boolean intent extra that makes onCreate finish without
     * reading any content.
     */
    public static final String PREFS_NAME = "view_wrapper";
    public static final String KEY_CONTENTS_ID = "contentsId";
    public static final String KEY_CLOSE_VIEWER_BY_HDMI = "CloseViewerByHdmiFlag";

    private String contentsId;
    private String mimeType;
    private String contentsFilePath;
    private int contentType;
    private int appType = APP_TYPE_UNSET;
    boolean isDisplayedView = false;
    SharedPreferences preferences = null;
    private String bookmark = null;
    /**
     * Set right after startActivity in launchViewer. When this activity resumes again after the
     * viewer, onResume sees it and finishes.
     */
    private boolean launched = false;

    /**
     * コンテンツID保存
     */
    private void saveContentsId() {
        // ビューア画面表示フラグ
        isDisplayedView = true;
        // コンテンツ種別が7の場合のみ、コンテンツID保存
        if (contentType == 7) {
            // コンテンツID保存
            SharedPreferences.Editor editor = preferences.edit();
            // Only content type 7 records its ID; other types leave the stored value unchanged.
            editor.putString(KEY_CONTENTS_ID, contentsId);
            editor.commit();
        }
    }

    /**
     * 本アクティビティ終了
     */
    private void finishWrapper() {
        AppLogger.debug(TAG, "finishing ViewWrapperActivity");
        // Reset first, so a later onResume on this finishing instance cannot start the viewer
        // again, because launchViewer requires APP_TYPE_XMDF.
        appType = APP_TYPE_UNSET;
        // コンテンツID保存クリア
        clearSavedContentsId();
        // アクティビティを終了
        finish();
    }

    /**
     * ビューワ起動用インテントの生成
     */
    private Intent buildViewerIntent() {
        Intent incoming = getIntent();
        // withXmdfActivity retargets and returns the same Intent object that started this
        // activity. The viewer therefore receives its action, data and extras, plus the current
        // content info from ContentsManager.
        Intent viewerIntent = ViewerIntents.withXmdfActivity(incoming, getPackageName());
        viewerIntent.putExtras(incoming);
        viewerIntent.putExtra(jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity.KEY_CONTENT_INFO, ContentsManager.getInstance().getContentsInfo());
        return viewerIntent;
    }

    /**
     * ビューワ画面表示
     */
    private void launchViewer(){
        // XMDF以外の場合は、本アプリで対応しない
        if (appType != APP_TYPE_XMDF) {
            return;
        }
        // ビューワを呼び出す
        Intent viewerIntent = buildViewerIntent();
        startActivity(viewerIntent);
        // The next onResume finishes the wrapper instead of launching again.
        launched = true;
        // ビューワの呼び出し許可を設定
        isLaunchable();
        // コンテンツID保存
        saveContentsId();
    }

    /**
     * 送られてきたインテントよりデータを設定
     * @param intent 受け取ったインテント
     */
    private void readIntentData(Intent intent) {
        // インテントからコンテンツID取得
        String uri = null;
        // The ID parsed from a VIEW URI is only logged; the fields below come from
        // ContentsManager's current content info.
        String contentsID = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData().toString();
            // On ACTION_VIEW the intent must carry data, because getData().toString() is called on
            // it.
            contentsID = ViewerUtils.parseGPuserContentId(uri);
        }
        AppLogger.debug(TAG, "contentsID=" + contentsID);

        // コンテンツ情報取得
        ContentsInfo contentsInfo = ContentsManager.getInstance().getContentsInfo();
        // Without current content info there is nothing to show, so the saved ID is blanked and
        // the activity finishes.
        if (contentsInfo != null) {
            contentsId = contentsInfo.getContentsId();
            contentsFilePath = contentsInfo.getContenstsFilepath();
            mimeType = contentsInfo.getMimeType();
            contentType = contentsInfo.getContentType();
            // アプリ種別設定
            appType = APP_TYPE_VIEWER;
            // XMDFの場合のみ
            if (ViewerIntents.isXmdfMimeType(mimeType)) {
                // アプリ種別セット
                appType = APP_TYPE_XMDF;
            }
            AppLogger.debug(TAG, "mimetype=" + mimeType + ", apptype=" + appType);

            // XMDF以外でVIEWアクションの場合は、しおり情報を取得する
            if (appType != APP_TYPE_XMDF) {
                // The bookmark location is parsed from the VIEW URI only for non-XMDF content.
                // XMDF content instead hands the whole incoming intent to the viewer.
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    BookmarkData bookmarkData = ViewerUtils.parseContentLink(intent.getData().toString());
                    AppLogger.debug(TAG, "bookmark = " + bookmarkData.getLocation());
                    bookmark = bookmarkData.getLocation();
                }
            }
        } else {
            // アプリ種別セット
            appType = APP_TYPE_UNSET;
            clearSavedContentsId();
            finish();
        }
    }

    /**
     * コンテンツID保存クリア
     */
    private void clearSavedContentsId() {
        // ビューア画面表示フラグ
        isDisplayedView = false;
        // Overwrites the stored ID with an empty string instead of removing the key.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CONTENTS_ID, "");
        editor.commit();
    }

    /**
     * 呼び出し許可を設定
     * @return true: 許可する
     */
    private boolean isLaunchable() {
        return true;
    }

    // ライフサイクル ----------------------------------------------------
    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(TAG, "onCreate().");

        // フラグをリセット
        launched = false;

        // スクリーンショット無効化を通知
        Intent di = new Intent(ACTION_DISABLE_SCREENSHOT);
        // The broadcast names this package as the target of the screenshot-disable request.
        di.putExtra(EXTRA_DISABLE_PACKAGE_ACTIVITY_NAME, getPackageName());
        sendBroadcast(di);

        // 必要な情報を保持
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Intent intent = getIntent();
        // preferences is assigned above this check because finishWrapper blanks the saved ID
        // through it.
        if ( getIntent().getBooleanExtra(KEY_CLOSE_VIEWER_BY_HDMI, false) == true ) {
            // HDMIによるビューワ終了指示の場合は終了する
            finishWrapper();
        } else {
            // インテントのデータを読み込みメンバ変数に設定
            readIntentData(intent);
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // ビューワ起動済みの場合は本アクティビティを終了
        if (launched) {
            // Second resume: the viewer was started earlier and control has returned here, so the
            // wrapper finishes.
            finishWrapper();
        } else {
            // ビューワ起動
            launchViewer();
        }
        AppLogger.debug(TAG, "onResume() end. isDisplayedView=" + isDisplayedView);
    }

}
