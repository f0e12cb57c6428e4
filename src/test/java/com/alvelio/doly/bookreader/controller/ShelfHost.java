package com.alvelio.doly.bookreader.controller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alvelio.app.BookProperty;
import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.common.notification.NotificationService;
import com.alvelio.doly.bookreader.logic.action.PendingResultHolder;
import com.alvelio.doly.bookreader.views.ViewCoordinator;
import com.alvelio.doly.dataservice.DataService;
import com.alvelio.doly.dataservice.JNIGetDataInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the shelf tests, as the start program does: it binds the services the
 * app binds, launches MainActivity and plays a WebView engine's page loads to the shown views'
 * clients.
 */
public class ShelfHost {

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<WebView, String> loaded = new IdentityHashMap<>();
    private ServiceController<NotificationService> bus;
    private ServiceController<DataService> dataService;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Launches the app and waits for the bookshelf. */
    public ShelfHost start() {
        bus = bind(NotificationService.class);
        dataService = bind(DataService.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> ViewCoordinator.getInstance().getModalType()
                == com.alvelio.doly.bookreader.views.ViewerContract.ModalView.ModalType.BOOK_SHELF);
        return this;
    }

    public void stop() {
        MainActivity current = MainActivity.getCurrent();
        if (current != null && !current.isDestroyed()) {
            current.finish();
            if (current == controller.get()) { // recreate() swaps the controller's activity
                controller.pause().stop().destroy();
            }
        }
        settle();
        // the app's processes end: the service is unbound (its NotificationCenter unbinds) and both go
        dataService.unbind().destroy();
        bus.destroy();
        settle();
        endProcess();
    }

    /**
     * What the end of the app's process clears (one process serves every test here): a book opened
     * alone later binds no notification service (Robolectric would hand a bind to this ended app a
     * null binder), the reader settings the shelf handed over (a rotation lock) and the back
     * callback a shelf page registered are gone, and the SDK takes the next app's files folder as
     * its document path.
     */
    public static void endProcess() {
        NotificationCenter.getInstance().init(null);
        ReflectionHelpers.setStaticField(BookProperty.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PendingResultHolder.class, "pending", null);
        ReflectionHelpers.setField(JNIGetDataInfo.getInstance(), "initialized", false);
    }

    /**
     * Lets the app's threads finish what they were given and delivers what they post (a bind in
     * progress): the next test would lose it, which Android never does.
     */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private <T extends Service> ServiceController<T> bind(Class<T> cls) {
        ServiceController<T> service = Robolectric.buildService(cls).create();
        ComponentName component = new ComponentName(app, cls);
        // for this component only: setComponentNameAndServiceForBindService sets the binder of every bind
        Intent intent = new Intent().setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.get().onBind(intent));
        return service;
    }

    /** The main WebView (bookshelf or login). */
    WebView web() {
        return ViewCoordinator.getInstance().getWebView();
    }

    /** A tap on a link of the shown page. */
    void tap(String url) {
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url);
        idle();
    }

    /** Runs the main looper once and delivers new page loads. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = web();
        if (web != null) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:") && !url.equals(loaded.get(web))) {
                loaded.put(web, url);
                shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        }
    }

    /** Runs the main looper until the condition holds; the service works on its own threads. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
