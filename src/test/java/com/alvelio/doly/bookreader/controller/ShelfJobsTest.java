package com.alvelio.doly.bookreader.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvelio.app.BookProperty;
import com.alvelio.app.BookPropertyUtil;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.FenroLorApi;
import com.alvelio.doly.bookreader.logic.action.SyncHandler;
import com.alvelio.doly.bookreader.model.ServiceModel;
import com.alvelio.doly.bookreader.views.BookShelfView;
import com.alvelio.doly.bookreader.views.LoginView;
import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.bookreader.views.ViewerContract.ButtonAction;
import com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType;
import com.alvelio.doly.bookreader.views.ViewerContract.StatusConverter;
import com.alvelio.doly.bookreader.webreader.WebReaderActivity;
import com.alvelio.doly.dataservice.DownloadContinueService;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.entities.AlertInfo;
import com.alvelio.doly.dataservice.entities.ButtonInfo;
import com.alvelio.doly.dataservice.entities.MaintenanceModeInfo;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.entities.UpdateInfo;
import com.alvelio.doly.dataservice.log.CrashReport;

import jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity;
import jp.co.welrirel.xmdf.xmdfng.ui.view.OpenedBook;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XmdfBookView;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import res.R;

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

    /** A UI command of the SDK (JNIGetDataInfo.handleUiActionId), delivered on the main thread. */
    private void command(int id, com.alvelio.doly.dataservice.entities.BaseEntity param) {
        JNIGetDataInfo.getInstance().handleUiActionId(id, param);
        host.idle();
    }

    @Test
    public void startShowsTheShelfPageTheAssetsPut() {
        assertTrue(host.web() instanceof BookShelfView);
        String url = shadowOf(host.web()).getLastLoadedUrl();
        File page = new File(JNIGetDataInfo.getInstance().getDocumentPath(), "root/shelf/index.html");
        assertEquals("file://" + page.getPath(), url);
        assertTrue(page.isFile());
        assertTrue((MainActivity.getCurrent().getInitializedStateses() & 32) != 0);
    }

    @Test
    public void loginSavedBringsTheShelfBackAndThePagesSyncCallbackEndsTheSync() {
        host.tap("shelf://login"); // the SDK answers with the login view (2002)
        host.await(() -> host.web() instanceof LoginView);
        // a posted page leaves no URL to play; it finishes loading
        shadowOf(host.web()).getWebViewClient().onPageFinished(host.web(), "file:///login");
        assertEquals(ModalType.LOGIN, modal());

        host.tap("auth://save?" + Uri.encode("{\"tid\":\"t\",\"callback\":{\"script\":\"cb\",\"param\":\"{}\"}}"));
        assertTrue(SyncHandler.isSyncing());
        // the SDK shows the shelf again (2001); the viewer gets the saved values through ViewerModel
        host.await(() -> host.web() instanceof BookShelfView);
        assertEquals(Collections.singletonMap("tid", "t"), FenroLorApi.getInstance().getAuthenticateInfo());

        // the shelf page asks for the end of its sync; the answer carries its requestId back
        host.tap("sync://callback?" + Uri.encode("{\"callback\":{\"script\":\"onSync\",\"param\":{\"requestId\":\"r-1\"}}}"));
        host.await(() -> !SyncHandler.isSyncing());
        String script = shadowOf(host.web()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onSync({") && script.contains("{\"requestId\":\"r-1\"}"));
        // the SDK keeps the sign-in for its process; the next tests start signed out
        JNIGetDataInfo.getInstance().setKeyStore(JNIGetDataInfo.KEYSTORE_KEY_TID, "");
    }

    @Test
    public void hardMaintenanceShowsAndItsEndReboots() {
        command(2010, new StringParam("{\"status\":2,\"title\":\"t\",\"message\":\"m\"}"));
        assertEquals(ModalType.BOOK_SHELF, modal());
        command(2010, new StringParam("{\"status\":1,\"title\":\"メンテナンス\",\"message\":\"m\"}"));
        assertEquals(ModalType.MAINTENANCE, modal());

        command(2010, new StringParam("{\"status\":0,\"title\":\"\",\"message\":\"\"}"));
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

        command(2009, info);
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
        command(3010, AlertInfo.DEFAULT_ERROR_ALERT_INFO);
        assertEquals(ModalType.COMMON_ERROR, modal());
        // the error code goes on its own line under the message
        assertNotNull(findText(host.activity.getWindow().getDecorView(), AlertInfo.DEFAULT_ERROR_ALERT_INFO.getMessage()
                + "\nエラーコード: " + host.activity.getInitializedStateses()));
        TextView top = findText(host.activity.getWindow().getDecorView(), "TOPへ戻る");
        assertNotNull(top);
        top.performClick();
        host.idle();
        assertNotSame(host.activity, MainActivity.getCurrent());
    }

    // issue 23: the default error view's ログを送信 sends the logs (1013) with their paths, as an
    // SDK alert's send does
    @Test
    public void errorViewSendsTheLogsWithTheirPaths() throws Exception {
        command(3010, AlertInfo.DEFAULT_ERROR_ALERT_INFO);
        findText(host.activity.getWindow().getDecorView(), "ログを送信").performClick();
        host.await(() -> crashLog().contains("[ServiceModel]:sendCrashReport callbacked"));
        assertTrue(crashLog().contains("uiClosedFile"));
    }

    /** The lines of the crash-report files, which 1013 sends. */
    private static String crashLog() {
        CrashReport.flushCrashReport();
        StringBuilder text = new StringBuilder();
        for (File log : new File(CrashReport.getRootPathName()).listFiles()) {
            try {
                text.append(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return text.toString();
    }

    @Test
    public void alertButtonDoesItsAction() {
        command(2004, AlertInfo.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] settings = new Intent[1];
        host.await(() -> (settings[0] = shadowOf(host.app).getNextStartedActivity()) != null
                && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings[0].getAction()));
        assertEquals("package:" + host.app.getPackageName(), settings[0].getDataString());
    }

    @Test
    public void envRequestOfThePageIsAnsweredWithTheShelfParam() {
        host.tap("native://envjs/receivable");
        String script = shadowOf(host.web()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.initializeDolyEnv('{\"path\":"));
    }

    /** A tap on a book of the shelf page; returns the next activity the app starts. */
    private Intent openBook() throws Exception {
        File book = new File(host.app.getFilesDir(), "books/sample.book");
        book.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(new byte[]{1, 2, 3});
        }
        host.tap("shelf://contents/open?" + Uri.encode("{\"contents_id\":\"sample\",\"file_path\":\""
                + book.getPath() + "\",\"title\":\"サンプル\",\"mime_type\":\"application/x-sharp-xmdf\"}"));
        return nextActivity();
    }

    private Intent nextActivity() {
        Intent[] next = new Intent[1];
        // the start asked for the notification permission (no component); the app's own come after
        host.await(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    @Test
    public void shelfUrlOpensTheBookInTheViewer() throws Exception {
        Intent viewer = openBook();
        assertEquals(XmdfUIActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // issue 19: the dictionaries the open request names reach the viewer, a relative path taken
    // under the files folder as the book's is
    @Test
    public void theDictionariesTheShelfNamesReachTheViewer() throws Exception {
        host.tap("shelf://contents/open?" + Uri.encode("{\"contents_id\":\"sample\",\"file_path\":\"books/sample.book\","
                + "\"dictionary\":[{\"title\":\"英語辞書\",\"path\":\"books/dictionary.book\"}]}"));
        nextActivity();
        com.alvelio.app.Dictionary dictionary = BookProperty.getInstance().getAdditionalDictionaries().get(0);
        assertEquals("英語辞書", dictionary.getTitle());
        assertEquals(JNIGetDataInfo.getInstance().getDocumentPath() + "/books/dictionary.book",
                dictionary.getContenstsFilepath());
    }

    @Test
    public void backFromTheViewerClosesTheBookAndOpensTheOriginal() throws Exception {
        openBook();
        File saved = new File(JNIGetDataInfo.getInstance().getDocumentPath(), "bookmarks/sample.json");
        saved.delete();
        // the viewer's "open the original contents" of a scrap comes back with this intent
        BookmarkProperty at = new BookmarkProperty();
        at.setContentsId("sample");
        host.controller.newIntent(ViewerUtils.buildViewerErrorIntent(host.app, "sample", 2, null)
                .putExtra("originalContentsCode", "sample").putExtra("originalContentsBookmarkInfo", at));
        // 1007 closed it (the SDK keeps its bookmarks), then 1017 opened the original
        Intent reopened = nextActivity();
        assertTrue(saved.isFile());
        assertEquals(XmdfUIActivity.class.getName(), reopened.getComponent().getClassName());
    }

    @Test
    public void openBookIsSavedEachAutosavePeriod() throws Exception {
        // the SDK sets the period in seconds (changeBookmarkNotifyPeriod → onProgress)
        JNIGetDataInfo.getInstance().changeBookmarkNotifyPeriod("{\"period\":1}");
        openBook();
        File saved = new File(JNIGetDataInfo.getInstance().getDocumentPath(), "bookmarks/sample.json");
        saved.delete();
        // where the reader is now, as the viewer keeps it
        BookmarkProperty at = new BookmarkProperty();
        at.setContentsId("sample");
        at.setProcessCount(1);
        BookProperty.getInstance().currentBookmark = at;
        host.await(saved::isFile);
        // the viewer closes: autosave stops; the period goes back to the default
        host.controller.newIntent(ViewerUtils.buildViewerErrorIntent(host.app, "sample", 0, null));
        JNIGetDataInfo.getInstance().changeBookmarkNotifyPeriod("{\"period\":300}");
    }

    // issue 16: the settings the viewer closed a book with (a rotation lock) come back when the
    // shelf opens it again
    @Test
    public void aBookOpensAgainWithTheSettingsItWasClosedWith() throws Exception {
        File kept = new File(JNIGetDataInfo.getInstance().getDocumentPath(), "settings/sample.json");
        kept.delete();
        openBook();
        BookProperty.getInstance().setFixedOrientation(BookProperty.BookFixedOrientation.BOOK_FIXEDORIENTATION_VERTICAL);
        host.controller.newIntent(ViewerUtils.buildViewerErrorIntent(host.app, "sample", 0, null));
        host.await(kept::isFile);
        BookProperty.getInstance().setFixedOrientation(BookProperty.BookFixedOrientation.BOOK_FIXEDORIENTATION_AUTO);
        openBook();
        assertEquals(BookProperty.BookFixedOrientation.BOOK_FIXEDORIENTATION_VERTICAL, BookProperty.getInstance().getFixedOrientation());
    }

    // issue 23: a bookmark deleted in the viewer stays deleted: the close hands the SDK its
    // deletion record, and the book opens again with only the bookmark left
    @Test
    public void aDeletedBookmarkDoesNotComeBackWhenTheBookOpensAgain() throws Exception {
        new File(JNIGetDataInfo.getInstance().getDocumentPath(), "bookmarks/sample.json").delete();
        try (OpenedBook opened = new OpenedBook(openBook())) {
            BookPropertyUtil.insertUserBookmark(bookmark(0, 1));
            BookPropertyUtil.insertUserBookmark(bookmark(1024, 2));
            // the page-move menu's Delete (MenuCallbackAdapter.removeBookmark)
            BookPropertyUtil.deleteBookmark(bookmark(1024, 3), "2024/01/01 00:00:00");
            host.controller.newIntent(ViewerUtils.buildViewerErrorIntent(host.app, "sample", 0, null));
        }
        openBook();
        List<Integer> offsets = new ArrayList<>();
        for (BookmarkProperty handed : BookProperty.getInstance().bookmarks) {
            if (handed.kind == BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE) {
                offsets.add(handed.getStartOffset());
            }
        }
        assertEquals(Collections.singletonList(0), offsets);
    }

    /** A bookmark the viewer adds (BookmarkManager) at that offset with that process count. */
    private static BookmarkProperty bookmark(int offset, int processCount) {
        BookmarkProperty bookmark = new BookmarkProperty();
        bookmark.setContentsId("sample");
        bookmark.setBookmarkType(BookmarkProperty.BookmarkType.BOOKMARK_TYPE_BOOKMARKMULTIPLE);
        bookmark.setStartOffset(offset);
        bookmark.setCreateTime("2024/01/01 00:00:00");
        bookmark.setAddFlg(1);
        bookmark.setProcessCount(processCount);
        return bookmark;
    }

    // issue 16: the share text and URL, the scrapbook switch and the download block of the shelf's
    // open request reach the viewer, which downloads the book through ProgressiveDLManager
    @Test
    public void theOpenRequestHandsOnShareScrapbooksAndTheDownload() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dl", exchange -> {
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        server.start();
        try {
            host.tap("shelf://contents/open?" + Uri.encode("{\"contents_id\":\"pdl1\",\"file_path\":\"\",\"title\":\"P\","
                    + "\"mime_type\":\"application/x-sharp-xmdf\",\"share_message\":\"Read P\",\"share_url\":\"https://store.example/p\","
                    + "\"scrapbook_enabled\":true,\"download\":{\"customer_id\":\"cust1\",\"query\":\"q=1\",\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/dl/p\"}}"));
            Intent viewer = nextActivity();
            assertTrue(viewer.getBooleanExtra("EnableScrapbook", false));
            assertEquals("Read P", BookProperty.getInstance().getShareMessage());
            assertEquals("https://store.example/p", BookProperty.getInstance().getShareUrl());
            try (OpenedBook opened = new OpenedBook(viewer)) {
                assertTrue(opened.find(XmdfBookView.class).isBookOpen());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void trialUrlOpensTheWebReader() {
        host.tap("native://trial/contents/open?" + Uri.encode("{\"params\":{\"url\":\"https://trial.example/1\"}}"));
        Intent trial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebReaderActivity.class.getName(), trial.getComponent().getClassName());
        assertEquals("https://trial.example/1", trial.getStringExtra("url"));

        // Android starts the reader; its WebView loads the page, under the loading view till it ends
        ActivityController<WebReaderActivity> reader = Robolectric.buildActivity(WebReaderActivity.class, trial).setup();
        ViewGroup container = reader.get().findViewById(R.id.container);
        WebView page = (WebView) container.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://trial.example/1", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://trial.example/1");
        assertSame(page, container.getChildAt(0));
        reader.pause().stop().destroy();
    }

    @Test
    public void backKeyOnTheShelfCallsThePagesBackCallback() {
        host.tap("shelf://back/callback/notify?" + Uri.encode("{\"callback\":{\"script\":\"onBack\",\"param\":\"{}\"}}"));
        host.activity.onBackPressed();
        String script = shadowOf(host.web()).getLastLoadedUrl();
        // the notify answer has no data; the stored result sent on back has data {}
        assertTrue(script, script.startsWith("javascript:onBack(") && script.contains("\"data\":{}"));
    }

    // issue 29: an inquiry sent while the service is not connected is dropped and holds back no
    // later back key: with no page callback, back goes to the service as a page command
    @Test
    public void anInquiryWhileTheServiceIsAwayLeavesTheBackKeyWorking() {
        Object invoker = ReflectionHelpers.getField(ServiceModel.getInstance(), "actionInvoker");
        ReflectionHelpers.setField(ServiceModel.getInstance(), "actionInvoker", null);
        host.tap("shelf://inquiry/send?{}");
        ReflectionHelpers.setField(ServiceModel.getInstance(), "actionInvoker", invoker);
        int commands = crashLog().split(":javascript-api-in", -1).length;
        host.activity.onBackPressed();
        assertEquals(commands + 1, crashLog().split(":javascript-api-in", -1).length);
    }

    @Test
    public void finishedDownloadIsNotifiedAndItsTapTakesItOff() {
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        JNIGetDataInfo.getInstance().handleUiActionId(3018, new StringParam("{\"title\":\"本A\"}"));
        JNIGetDataInfo.getInstance().handleUiActionId(3018, new StringParam("{\"title\":\"本B\"}"));
        Notification shown = shadowOf(nm).getNotification("DownloadFinished", 0);
        assertEquals("本B", shadowOf(shown).getContentText());
        host.controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertNull(shadowOf(nm).getNotification("DownloadFinished", 0));
        assertEquals(ModalType.BOOK_SHELF, modal());
        // the tap reached the service (90001), which dropped the finished ones: the next is alone
        host.await(() -> {
            JNIGetDataInfo.getInstance().handleUiActionId(3018, new StringParam("{\"title\":\"本C\"}"));
            return shadowOf(nm).getNotification("DownloadFinished", 0).extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT) == null;
        });
    }

    /** A download begins and the user leaves the app: the foreground service it starts runs. */
    private ServiceController<DownloadContinueService> downloadGoesOnWhileAway(Intent[] start) {
        JNIGetDataInfo.getInstance().handleUiActionId(3017, null); // a download began
        host.controller.pause(); // the user leaves the app
        // (the event bus starts NotificationService too)
        host.await(() -> (start[0] = shadowOf(host.app).getNextStartedService()) != null
                && start[0].getComponent().getClassName().equals(DownloadContinueService.class.getName()));
        // the host's part: Android runs the service it was asked to start
        return Robolectric.buildService(DownloadContinueService.class, start[0]).create().startCommand(0, 1);
    }

    @Test
    public void downloadGoingOnRunsTheForegroundServiceWhileTheAppIsAway() {
        Intent[] start = new Intent[1];
        ServiceController<DownloadContinueService> service = downloadGoesOnWhileAway(start);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start[0].getComponent();
        ActivityManager am = host.app.getSystemService(ActivityManager.class);
        shadowOf(am).setServices(Collections.singletonList(running));

        host.controller.resume(); // back in the app, the download goes on in the foreground
        Intent[] stop = new Intent[1];
        host.await(() -> (stop[0] = shadowOf(host.app).getNextStoppedService()) != null
                && stop[0].getComponent().equals(start[0].getComponent()));
        service.destroy();
        shadowOf(am).setServices(Collections.emptyList());
    }

    @Test
    public void aDownloadEndingWhileTheAppIsAwayLeavesItsNotification() {
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        Intent[] start = new Intent[1];
        ServiceController<DownloadContinueService> service = downloadGoesOnWhileAway(start);
        // a notification from before, which the end of the download clears with the others
        nm.notify("earlier", 0, new Notification());
        JNIGetDataInfo.getInstance().handleUiActionId(3018, new StringParam("{\"title\":\"本A\"}")); // it ended
        host.await(() -> shadowOf(nm).getNotification("earlier", 0) == null && shadowOf(nm).getNotification(null, 1) != null);
        assertEquals("書籍のダウンロードが完了しました。", shadowOf(shadowOf(nm).getNotification(null, 1)).getContentTitle());
        service.destroy();
    }

    @Test
    public void onlyTheErrorViewReplacesMaintenance() {
        host.activity.handleMaintenanceMode(new MaintenanceModeInfo(StatusConverter.HARD, "メンテナンス", "m"));
        host.activity.doForceUpdate(new UpdateInfo());
        assertEquals(ModalType.MAINTENANCE, modal());
        host.activity.goToShowErrorView(AlertInfo.DEFAULT_NETWORK_ERROR_ALERT_INFO);
        assertEquals(ModalType.COMMON_ERROR, modal());
    }

    private static TextView findText(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView b = findText(g.getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
