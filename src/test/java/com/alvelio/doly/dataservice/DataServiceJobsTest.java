/*
 * Drives the data service through a ServiceHost that each test starts fresh in startService and
 * stops in stopService, so no test sees another's host. The tests reach the service through
 * host.binder (callbacks, listeners, tagged entity inserts, status and data queries) or through
 * the JNIGetDataInfo, FenroLorApi and NotificationCenter singletons. They then read what arrived
 * from host.find or host.calls. Work that finishes on other threads is awaited with
 * ServiceHost.await, and timer work is pushed forward by idling Robolectric's main looper past the
 * first tick. The last two tests check the download-continue foreground service and the crash
 * report log file.
 */
package com.alvelio.doly.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.os.RemoteException;

import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.FenroLorApi;
import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.bookreader.views.ViewerContract;
import com.alvelio.doly.dataservice.entities.BaseEntity;
import com.alvelio.doly.dataservice.entities.MaintenanceModeInfo;
import com.alvelio.doly.dataservice.entities.OperationInfo;
import com.alvelio.doly.dataservice.entities.StringParam;
import com.alvelio.doly.dataservice.log.CrashReport;
import com.alvelio.doly.dataservice.native_entities.LabelCountEntity;
import com.alvelio.doly.dataservice.service.ICallbackService;
import com.alvelio.doly.dataservice.service.RemoteServiceCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The shelf service jobs, each from DataService started and bound as ServiceModel binds it. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceJobsTest {

    /**
     * Recreated before each test; the tests read its binder and app, and the recorded calls they
     * check through find and calls.
     */
    private ServiceHost host;

    @Before
    public void startService() {
        // start() returns the ServiceHost the test keeps, so the field is never left holding an
        // unstarted host.
        host = new ServiceHost().start();
    }

    @After
    public void stopService() {
        // Stopping after every test keeps a bound service from carrying over into the next test's
        // startService.
        host.stop();
    }

    @Test
    public void startUpReportsSuccessAndAsksForTheShelf() {
        // Element 0 of the recorded arguments is the completion status, and 0 is the value this
        // test expects for a successful start.
        assertEquals(0, host.find("initializeServiceComplete")[0]);
        // The shelf request comes later than the start-up report, so the test waits for it before
        // reading its path.
        ServiceHost.await(() -> host.find("showBookShelf") != null);
        String path = ((StringParam) host.find("showBookShelf")[0]).getParam("path");
        // Passing path as the message puts the actual value in the failure report.
        assertTrue(path, path.endsWith("/root/shelf/index.html"));
        // 3012 came first, so the shelf view is under a whitelist
        assertNotNull(WebViewAccessController.forWebViewType(ViewerContract.ModalView.ModalType.BOOK_SHELF));
    }

    @Test
    public void actionFromTheUiReturnsToItsFinishBlockAndOpensTheBook() throws Exception {
        // Copy-on-write lists, because the finish block and the reader thread add to them from
        // other threads while await reads from the test thread.
        final List<BLAction> results = new CopyOnWriteArrayList<>();
        final List<String> opened = new CopyOnWriteArrayList<>();
        // This callback answers getResult with status 0, and sendFile is the channel through which
        // the service hands over the opened book's JSON.
        host.binder.registerCallback(new RemoteServiceCallback.CallbackStub() {
            public String getResult() {
                return "{\"status\":0}";
            }
            public void onProgress(double progress) {
            }
            public void sendFile(ParcelFileDescriptor fd) {
                // The read runs on its own thread so sendFile returns before the stream is
                // drained.
                new Thread(() -> {
                    try (DataInputStream in = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(fd))) {
                        // The stream holds a big-endian int length followed by that many UTF-8
                        // bytes; a 20-byte payload arrives as the bytes 0, 0, 0, 20 and then the
                        // 20 bytes.
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        opened.add(new String(data, StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // The error surfaces here on the reader thread, and the test itself then
                        // never sees an entry in opened.
                        throw new AssertionError(e);
                    }
                }).start();
            }
        });
        // The block's id travels with the insert, so that the resulting BLAction comes back to
        // this block's execute.
        FinishBlock block = new FinishBlock() {
            @Override
            public void execute(BLAction act) {
                results.add(act);
            }
        };
        String request = Uri.encode("{\"file_path\":\"books/a.xmdf\",\"callback\":\"cb\"}");
        host.binder.insertEntityWithTag(1004, new StringParam("shelf://contents/open?" + request), block.getBlockId());
        // Both the finish block's result and the sent file arrive asynchronously, so the wait
        // covers both.
        ServiceHost.await(() -> !results.isEmpty() && !opened.isEmpty());
        assertEquals(0, results.get(0).getResultCode());
        assertEquals(3005, results.get(0).getResultActionId());
        // The callback name given in the request comes back on the OperationInfo output.
        assertEquals("cb", ((OperationInfo) results.get(0).getOutputParam()).getCallbackFn());
        JSONObject contents = new JSONObject(opened.get(0)).getJSONObject("contents");
        // The relative books/a.xmdf comes back with a prefix in front, so only the suffix is
        // checked.
        assertTrue(contents.getString("file_path").endsWith("/books/a.xmdf"));
    }

    // issue 29: an action the service handles itself (the shelf's notification tap, 90001) hands
    // its entity on to the listener
    @Test
    public void aServiceOwnActionReachesTheListener() throws Exception {
        final List<BaseEntity> received = new CopyOnWriteArrayList<>();
        host.binder.addListener(new ICallbackService.Default() {
            @Override
            public void setEntity(int actionId, BaseEntity entity) {
                received.add(entity);
            }
        });
        // The same instance is looked for in received, so the listener must get this entity and
        // not a copy that differs under equals.
        LabelCountEntity tap = new LabelCountEntity("DownloadFinished", 0);
        // A null block id, since the result is watched through the listener instead of a finish
        // block.
        host.binder.insertEntityWithTag(90001, tap, null);
        ServiceHost.await(() -> received.contains(tap));
    }

    @Test
    public void uiCommandReachesTheController() {
        // The action goes straight into JNIGetDataInfo as if it came from the UI; status 1 reaches
        // the controller as HARD.
        JNIGetDataInfo.getInstance().handleUiActionId(2010, new StringParam("{\"status\":1,\"title\":\"t\",\"message\":\"m\"}"));
        ServiceHost.await(() -> host.find("handleMaintenanceMode") != null);
        MaintenanceModeInfo info = (MaintenanceModeInfo) host.find("handleMaintenanceMode")[0];
        assertEquals(ViewerContract.StatusConverter.HARD, info.getMaintenanceMode());
    }

    @Test
    public void periodicMaintenanceCheckRunsOnTheTimer() throws Exception {
        // The timer reads maintenance.json from the document path, so the file is written before
        // the listener starts.
        File status = new File(JNIGetDataInfo.getInstance().getDocumentPath(), "maintenance.json");
        Files.write(status.toPath(), "{\"status\":2,\"title\":\"t\",\"message\":\"m\"}".getBytes(StandardCharsets.UTF_8));
        // The finally deletes the status file so a later test's timer does not pick it up.
        try {
            // as the SDK starts it, with checks due on every tick (the first tick comes after 60 s)
            JNIGetDataInfo.getInstance().startListener(0, 0, 0);
            // Robolectric's paused main looper runs delayed tasks only when idled; 61 seconds
            // passes the 60-second first tick by one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            ServiceHost.await(() -> host.find("handleMaintenanceMode") != null);
        } finally {
            status.delete();
        }
        MaintenanceModeInfo info = (MaintenanceModeInfo) host.find("handleMaintenanceMode")[0];
        // Status 2 in the file arrives as SOFT, where the status 1 in the UI command test arrives
        // as HARD.
        assertEquals(ViewerContract.StatusConverter.SOFT, info.getMaintenanceMode());
    }

    @Test
    public void periodicSyncAsksAnOpenViewerForItsBookmarks() throws Exception {
        // the shelf's answer to getStatus (ServiceModel's callback): a book is open
        host.binder.registerCallback(new RemoteServiceCallback.CallbackStub() {
            // Status 1 with a contents_id is the answer that makes the sync treat a book as open.
            public String getResult() {
                return "{\"status\":1,\"contents_id\":\"a\"}";
            }
            public void onProgress(double progress) {
            }
            public void sendFile(ParcelFileDescriptor fd) {
            }
        });
        // the sync (6002) on the timer: viewerStatus, then requestBookmarks, which reaches the
        // shelf's autosave through the callback service
        JNIGetDataInfo.getInstance().startListener(0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // calls keeps each recorded call as an array whose element 0 is the method name.
        ServiceHost.await(() -> host.calls.stream().anyMatch(call -> call[0].equals("autosaveFromDataService")));
    }

    @Test
    public void aShelfClientThatDiedLeavesTheNextStatusQueryAnswered() throws Exception {
        host.binder.registerCallback(new RemoteServiceCallback.CallbackStub() {
            public String getResult() throws RemoteException {
                // DeadObjectException is the RemoteException a binder call raises when the process
                // on the other side has died.
                throw new DeadObjectException();
            }
            public void onProgress(double progress) {
            }
            public void sendFile(ParcelFileDescriptor fd) {
            }
        });
        try {
            // The dead client's exception passes through getStatus to the caller.
            host.binder.getStatus();
            fail("the dead client's answer");
        } catch (DeadObjectException expected) {
        }
        // the shelf binds again with a new callback
        host.binder.registerCallback(new RemoteServiceCallback.CallbackStub() {
            public String getResult() {
                return "{\"status\":1,\"contents_id\":\"a\"}";
            }
            public void onProgress(double progress) {
            }
            public void sendFile(ParcelFileDescriptor fd) {
            }
        });
        // Registering again replaces the dead callback, so getStatus now returns the new client's
        // answer unchanged.
        assertEquals("{\"status\":1,\"contents_id\":\"a\"}", host.binder.getStatus());
    }

    @Test
    public void bookmarkUpdateFromTheShelfReachesTheViewer() {
        final List<ArrayList<BookmarkProperty>> received = new CopyOnWriteArrayList<>();
        // Only the bookmark list is kept; the listener's other arguments are ignored.
        FenroLorApi.getInstance().setOnNotifyFromBookShelfListener(
                (bookmarks, current, deleted, processed, requestId) -> received.add(bookmarks));
        JNIGetDataInfo.getInstance().notifyUpdateBookmarks("{\"request_id\":1,\"processed_count\":2,"
                + "\"bookmarks\":[{\"_id\":\"b1\",\"kind\":1,\"updated\":\"2024-01-02 03:04:05\",\"created\":\"2024-01-01 00:00:00\"}]}"); // nothing deleted: no delete_bookmarks
        ServiceHost.await(() -> !received.isEmpty());
        assertEquals("b1", received.get(0).get(0).getId());
        // The update time changes from a hyphen-separated date to a slash-separated one on its way
        // to the viewer.
        assertEquals("2024/01/02 03:04:05", received.get(0).get(0).getUpdateTime());
    }

    @Test
    public void scrapbookTheSdkCreatesIsMadeByTheScrapbookEngine() {
        // Only the parent scrapbook folder is created, and s1 itself is left for the engine to
        // make.
        File folder = new File(host.app.getFilesDir(), "scrapbook/s1");
        folder.getParentFile().mkdirs();
        // editScrapbook type 0 (create) → configure → CallbackService.reportResult
        JNIGetDataInfo.getInstance().editScrapbook(0, 0,
                "{\"ContentID\":\"s1\",\"ContentPath\":\"" + folder.getPath() + "\"}", "");
        // The pages file inside the given folder shows that the engine built the scrapbook there.
        assertTrue(new File(folder, "pages").isFile());
    }

    @Test
    public void requestHeadersAreSignedThroughQueryData() throws Exception {
        // The arguments are a path, a JSON body and a timestamp, and the header set comes back as
        // JSON.
        JSONObject header = new JSONObject(host.binder.queryData("/path", "{}", "MTIz"));
        // The timestamp passed in comes back unchanged as the timestamp header.
        assertEquals("MTIz", header.getString("X-Doly-Timestamp"));
        // Only the signature's length of 16 characters is checked, not its value.
        assertEquals(16, header.getString("X-Doly-Signature").length());
        // Signing a request leaves the stored authenticate info empty.
        assertTrue(JNIGetDataInfo.getInstance().getAuthenticateInfo().isEmpty());
    }

    @Test
    public void eventBusDeliversThroughNotificationService() {
        final List<String> received = new CopyOnWriteArrayList<>();
        // The event's ordinal is the notification id used for both the listener and the send.
        int id = NotificationCenter.NotificationEvent.DownloadFinished.ordinal();
        NotificationCenter.getInstance().addListener(id, (what, data) -> received.add(data));
        NotificationCenter.getInstance().sendNotification(id, "done");
        ServiceHost.await(() -> received.contains("done"));
    }

    @Test
    public void downloadContinueServiceRunsInTheForeground() {
        Intent intent = new Intent().putExtra("BackgroundProcessingState", 2);
        // startCommand(0, 1) passes no flags and start id 1, and runs the service on the test
        // thread.
        DownloadContinueService service = Robolectric.buildService(DownloadContinueService.class, intent)
                .create().startCommand(0, 1).get();
        // The Robolectric shadow records the last notification handed to startForeground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("書籍をダウンロードしています。", shadowOf(notification).getContentTitle());
        assertEquals("com.alvelio.doly.download-continue", notification.getChannelId());
    }

    @Test
    public void logLinesGoToTheCrashReportFile() throws Exception {
        // Flushing first writes buffered log lines into the files under the crash report root.
        CrashReport.flushCrashReport();
        StringBuilder text = new StringBuilder();
        // Every file in the root is read, since the line may have gone into any of them.
        for (File log : new File(CrashReport.getRootPathName()).listFiles()) {
            text.append(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        }
        // The service's onCreate is logged while startService runs, before this test body starts.
        assertTrue(text.toString().contains("[DataService]:onCreate START"));
    }
}
