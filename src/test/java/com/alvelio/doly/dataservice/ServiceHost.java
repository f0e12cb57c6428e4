/*
 * Stands in for the shelf client that binds DataService. start creates NotificationService and
 * registers its binder for bindService, creates DataService and wraps its binder, then adds a
 * CallbackService on a CallbackHandler around a proxy controller. The proxy records every
 * controller call except getContext in calls, in arrival order, and tests read that list through
 * find and await. stop must follow every start: it settles posted work, unbinds and destroys both
 * services, then ends the process state.
 */
package com.alvelio.doly.dataservice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alvelio.common.notification.NotificationService;
import com.alvelio.doly.bookreader.controller.ShelfHost;
import com.alvelio.doly.dataservice.service.CallbackHandler;
import com.alvelio.doly.dataservice.service.CallbackService;
import com.alvelio.doly.dataservice.service.RemoteService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the shelf service tests: it starts NotificationService and DataService
 * as Android would for a bind, and connects a MainActivityController that records what reaches it
 * the way ServiceModel connects MainActivity (addListener with a CallbackService on a
 * CallbackHandler).
 */
class ServiceHost {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry holds the method name and its argument array, appended from service threads.
     */
    final List<Object[]> calls = new CopyOnWriteArrayList<>();
    ServiceController<NotificationService> bus;
    ServiceController<DataService> dataService;
    RemoteService binder;

    /**
     * A dynamic proxy answers every controller method: getContext returns the application, all
     * others are recorded and return null, so a method with a primitive return type would throw on
     * unboxing.
     */
    final MainActivityController controller = (MainActivityController) Proxy.newProxyInstance(
            MainActivityController.class.getClassLoader(), new Class<?>[]{MainActivityController.class},
            (proxy, method, args) -> {
                if (method.getName().equals("getContext")) {
                    return app;
                }
                calls.add(new Object[]{method.getName(), args});
                return null;
            });

    /** Starts the services, connects the controller and waits until start-up is reported. */
    ServiceHost start() {
        bus = Robolectric.buildService(NotificationService.class).create();
        ComponentName component = new ComponentName(app, NotificationService.class);
        Intent intent = new Intent().setComponent(component);
        // Lets a bindService for NotificationService from within the app receive this binder, as
        // NotificationCenter's unbind in stop relies on.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, bus.get().onBind(intent));

        dataService = Robolectric.buildService(DataService.class).create();
        binder = RemoteService.RemoteServiceStub.asInterface(dataService.get().onBind(new Intent()));
        try {
            // addListener is what sets start-up going; checked exceptions become AssertionError
            // because start declares none.
            binder.addListener(new CallbackService(new CallbackHandler(controller)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        await(() -> find("initializeServiceComplete") != null);
        return this;
    }

    void stop() {
        // Settled before unbinding so work posted during the test lands in this test and not the
        // next one.
        settle();
        // the client unbinds (NotificationCenter unbinds with it), then both services end
        dataService.unbind().destroy();
        bus.destroy();
        settle();
        // Called last, after both services are destroyed and their posted work delivered.
        ShelfHost.endProcess();
    }

    /**
     * Lets the app's threads finish what they were given and delivers what they post (a bind in
     * progress): the next test would lose it, which Android never does.
     */
    private static void settle() {
        // Five rounds of idling the main looper and sleeping 20 ms, about 100 ms in all.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The arguments of the first recorded call of that controller method, or null. */
    Object[] find(String method) {
        for (Object[] call : calls) {
            if (call[0].equals(method)) {
                // The first match wins; null also comes back for a matching method with no
                // arguments, since the proxy then receives null args.
                return (Object[]) call[1];
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the service works on its own threads. */
    static void await(BooleanSupplier condition) {
        // Polls for at most 2 s: each pass runs posted main-looper work, checks the condition,
        // then sleeps 10 ms.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Throws AssertionError, so the calling test fails at this point.
        fail("timed out");
    }
}
