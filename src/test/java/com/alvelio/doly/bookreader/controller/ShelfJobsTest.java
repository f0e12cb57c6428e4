package com.alvelio.doly.bookreader.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.alvelio.doly.bookreader.logic.action.SyncHandler;
import com.alvelio.doly.bookreader.views.BookShelfView;
import com.alvelio.doly.bookreader.views.LoginView;
import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.bookreader.views.ViewerContract.ButtonAction;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.bookreader.views.ViewerContract.StatusConverter;
import com.alvelio.doly.bookreader.webreader.WebReaderActivity;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.ButtonInfo;
import com.alvelio.doly.dataservice.entities.MaintenanceModeInfo;
import com.alvelio.doly.dataservice.entities.UpdateInfo;
import com.alvelio.doly.dataservice.entities.UrlInfo;

import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The jobs of the shelf screens, each from the start of the program (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    private ShelfHost host;

    @Before
    public void setUp() {
        host = new ShelfHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static ModalType modal() {
        return ViewCoordinator.getInstance().getModalType();
    }

    @Test
    public void startShowsTheShelfPageTheAssetsPut() {
        assertTrue(host.web() instanceof BookShelfView);
        String url = shadowOf(host.web()).getLastLoadedUrl();
        // the SDK takes its document path once a process
        File page = new File(JNIGetDataInfo.getInstance().getDocumentPath(), "root/shelf/index.html");
        assertEquals("file://" + page.getPath(), url);
        assertTrue(page.isFile());
        assertTrue((MainActivity.getCurrent().getInitializedStateses() & 32) != 0);
    }

    @Test
    public void loginViewPostsItsUrlAndAuthSaveStartsTheSync() {
        UrlInfo info = new UrlInfo();
        info.setUrl("file://" + new File(host.app.getFilesDir(), "root/login/index.html").getPath());
        info.setPostData("a=1");
        host.activity.goLoginView(info);
        assertTrue(host.web() instanceof LoginView);
        shadowOf(host.web()).getWebViewClient().onPageFinished(host.web(), info.getUrl());
        assertEquals(ModalType.LOGIN, modal());

        host.tap("auth://save?" + Uri.encode("{\"tid\":\"t\",\"callback\":{\"script\":\"cb\",\"param\":\"{}\"}}"));
        assertTrue(SyncHandler.isSyncing());
    }

    @Test
    public void hardMaintenanceShowsAndItsEndReboots() {
        host.activity.handleMaintenanceMode(new MaintenanceModeInfo(StatusConverter.SOFT, "t", "m"));
        assertEquals(ModalType.BOOK_SHELF, modal());
        host.activity.handleMaintenanceMode(new MaintenanceModeInfo(StatusConverter.HARD, "メンテナンス", "m"));
        assertEquals(ModalType.MAINTENANCE, modal());

        host.activity.handleMaintenanceMode(new MaintenanceModeInfo(StatusConverter.convert(0), "", ""));
        host.idle();
        assertNotSame(host.activity, MainActivity.getCurrent());
    }

    @Test
    public void forceUpdateGoesToTheStoreThroughTheBrowser() {
        UpdateInfo info = new UpdateInfo();
        info.setTitle("更新");
        info.setMessage("新しいバージョンがあります");
        info.setUrl("https://store.example/app");
        ButtonInfo go = new ButtonInfo();
        go.setTitle("ストアへ");
        go.setButtonAction(ButtonAction.GO_APP_STORE);
        info.getBtns().add(go);

        host.activity.doForceUpdate(info);
        assertEquals(ModalType.FORCE_UPDATE, modal());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        Intent browser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://store.example/app", browser.getDataString());
    }

    @Test
    public void errorViewButtonGoesBackToTheTop() {
        host.activity.goToShowErrorView(AlertInfo.DEFAULT_ERROR_ALERT_INFO);
        assertEquals(ModalType.COMMON_ERROR, modal());
        Button top = findButton(host.activity.getWindow().getDecorView(), "TOPへ戻る");
        assertNotNull(top);
        top.performClick();
        host.idle();
        assertNotSame(host.activity, MainActivity.getCurrent());
    }

    @Test
    public void envRequestOfThePageIsAnsweredWithTheShelfParam() {
        host.tap("native://envjs/receivable");
        String script = shadowOf(host.web()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.initializeDolyEnv('{\"path\":"));
    }

    @Test
    public void shelfUrlOpensTheBookInTheViewer() throws Exception {
        File book = new File(host.app.getFilesDir(), "books/sample.book");
        book.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(new byte[]{1, 2, 3});
        }
        host.tap("shelf://contents/open?" + Uri.encode("{\"contents_id\":\"sample\",\"file_path\":\""
                + book.getPath() + "\",\"title\":\"サンプル\",\"mime_type\":\"application/x-sharp-xmdf\"}"));
        Intent[] viewer = new Intent[1];
        // the start asked for the notification permission; the viewer comes after
        host.await(() -> (viewer[0] = shadowOf(host.app).getNextStartedActivity()) != null && viewer[0].getComponent() != null);
        assertEquals(XmdfUIActivity.class.getName(), viewer[0].getComponent().getClassName());
        assertTrue((viewer[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void trialUrlOpensTheWebReader() {
        host.tap("native://trial/contents/open?" + Uri.encode("{\"params\":{\"url\":\"https://trial.example/1\"}}"));
        Intent trial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebReaderActivity.class.getName(), trial.getComponent().getClassName());
        assertEquals("https://trial.example/1", trial.getStringExtra("url"));
    }

    @Test
    public void backKeyOnTheShelfCallsThePagesBackCallback() {
        host.tap("shelf://back/callback/notify?" + Uri.encode("{\"callback\":{\"script\":\"onBack\",\"param\":\"{}\"}}"));
        host.activity.onBackPressed();
        String script = shadowOf(host.web()).getLastLoadedUrl();
        // the notify answer has no data; the stored result sent on back has data {}
        assertTrue(script, script.startsWith("javascript:onBack(") && script.contains("\"data\":{}"));
    }

    @Test
    public void notificationTapIsTakenOffAndPassedOn() {
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        nm.notify("DownloadFinished", 3, new Notification.Builder(host.app, "com.alvelio.doly.download-complete")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        host.controller.newIntent(new Intent(host.app, MainActivity.class)
                .putExtra("notification_tag", "DownloadFinished").putExtra("notification_id", 3));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(ModalType.BOOK_SHELF, modal());
    }

    @Test
    public void onlyTheErrorViewReplacesMaintenance() {
        host.activity.handleMaintenanceMode(new MaintenanceModeInfo(StatusConverter.HARD, "メンテナンス", "m"));
        host.activity.doForceUpdate(new UpdateInfo());
        assertEquals(ModalType.MAINTENANCE, modal());
        host.activity.goToShowErrorView(AlertInfo.DEFAULT_NETWORK_ERROR_ALERT_INFO);
        assertEquals(ModalType.COMMON_ERROR, modal());
    }

    private static Button findButton(android.view.View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = findButton(g.getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
