package com.alvelio.doly.bookreader.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The program's start under Robolectric (README: start command).
 * <p>
 * It launches the app the way the launcher does (the manifest's Application, then its LAUNCHER
 * activity) and does only the host's part: it binds the services the app binds and Android would
 * run in their own processes, it plays a WebView engine's page loads to the views' clients, it
 * starts the activities the app asks for, and, with -Dstart.url, it delivers that URL to the shown
 * WebView's client as a tap on a link would. Each screen is printed when it changes; the window is
 * written to target/start.png at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** Services the app binds; Android runs DataService in its own process. */
    private static final String[] BOUND_SERVICES = {
            "com.alvelio.doly.dataservice.DataService",
            "com.alvelio.common.notification.NotificationService",
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<WebView, String> loadedPages = new IdentityHashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    private String lastScreen = "";

    @Test
    public void start() throws Exception {
        // the app's process has an id, as on a device (the viewer checks the one the shelf set)
        ShadowProcess.setPid(4321);
        for (String name : BOUND_SERVICES) {
            bindable(name);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        println("launch " + launch.getComponent().getClassName());
        activities.add(launchActivity(launch));
        printScreen();
        run(8000);

        String url = System.getProperty("start.url", "");
        if (!url.isEmpty()) {
            WebView web = shownWebView();
            if (web == null) {
                println("no WebView is shown; " + url + " not delivered");
            } else {
                println("tap " + url);
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (!client.shouldOverrideUrlLoading(web, url)) {
                    web.loadUrl(url);
                }
                run(8000);
            }
        }
        writeWindow(new File(System.getProperty("start.png", "target/start.png")));
    }

    /** Starts the service as Android does for a bind and hands its binder to bindService. */
    private void bindable(String className) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(className);
        ComponentName component = new ComponentName(app, cls);
        android.app.Service service = Robolectric.buildService(cls).create().get();
        // for this component only: setComponentNameAndServiceForBindService sets the binder of every bind
        Intent intent = new Intent().setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    private Activity launchActivity(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        controller.setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Runs the main looper for the given time, doing the host's part between the tasks. */
    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startRequestedActivities();
            loadPages();
            printScreen();
            Thread.sleep(20);
        }
    }

    /**
     * An activity the app started (a viewer, a trial viewer, a browser) comes to the front and the
     * one it covers stops; a singleTask activity that runs already gets the intent instead; an
     * activity that finished is destroyed, as Android does.
     */
    private void startRequestedActivities() throws Exception {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next); // the shadow hands out the latest first
        }
        for (Intent next : started) {
            String target = next.getComponent() != null ? next.getComponent().getClassName() : next.toString();
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                println("startActivity " + target + " (outside the app)");
                continue;
            }
            println("startActivity " + target);
            Activity covered = front();
            Activity running = singleTaskInstance(next.getComponent());
            if (running != null && running == covered) {
                controllers.get(running).pause().newIntent(next).resume();
                printScreen();
                continue;
            }
            if (covered != null && stopped.add(covered)) {
                controllers.get(covered).pause().stop();
            }
            try {
                if (running != null) {
                    controllers.get(running).restart().newIntent(next).resume();
                    stopped.remove(running);
                    activities.remove(running);
                    activities.add(running);
                } else {
                    activities.add(launchActivity(next));
                }
            } catch (Throwable t) {
                println("  " + target + " failed: " + t);
            }
            printScreen();
        }
        for (Activity a : activities) {
            if (a.isFinishing() && !a.isDestroyed()) {
                ActivityController<? extends Activity> c = controllers.get(a);
                if (stopped.add(a)) {
                    c.pause().stop();
                }
                c.destroy();
                println("finished " + a.getClass().getName());
            }
        }
    }

    private Activity singleTaskInstance(ComponentName component) throws Exception {
        if (app.getPackageManager().getActivityInfo(component, 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return null;
        }
        for (Activity a : activities) {
            if (a.getComponentName().equals(component) && !a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /**
     * A WebView engine loads each new URL and reports it to the client. A page posted with postUrl
     * leaves no URL in the shadow; it is reported once, without its URL.
     */
    private void loadPages() {
        for (WebView web : webViews()) {
            String url = shadowOf(web).getLastLoadedUrl();
            String key = url == null ? "" : url;
            if (key.startsWith("javascript:") || key.equals(loadedPages.get(web))) {
                continue;
            }
            loadedPages.put(web, key);
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client != null) {
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        }
    }

    /** The WebViews in the windows plus the shelf's main WebView, which is held before it is shown. */
    private List<WebView> webViews() {
        List<WebView> list = new ArrayList<>();
        for (Activity a : activities) {
            if (!a.isDestroyed()) {
                collectWebViews(a.getWindow().getDecorView(), list);
            }
        }
        try {
            Class<?> vc = Class.forName("com.alvelio.doly.bookreader.views.ViewCoordinator");
            Object coordinator = vc.getMethod("getInstance").invoke(null);
            WebView held = (WebView) vc.getMethod("getWebView").invoke(coordinator);
            if (held != null && !list.contains(held)) {
                list.add(held);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static void collectWebViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectWebViews(g.getChildAt(i), out);
            }
        }
    }

    private WebView shownWebView() {
        Activity front = front();
        List<WebView> list = new ArrayList<>();
        if (front != null) {
            collectWebViews(front.getWindow().getDecorView(), list);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    private Activity front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Prints the front activity, the view it shows and the dialog over it, when they change. */
    private void printScreen() {
        Activity front = front();
        StringBuilder sb = new StringBuilder();
        if (front == null) {
            sb.append("(no activity)");
        } else {
            sb.append(front.getClass().getSimpleName()).append(" > ");
            sb.append(describe(front.findViewById(android.R.id.content)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append(" + dialog");
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner instanceof Activity && owner != front) {
                sb.append(" of ").append(owner.getClass().getSimpleName());
            }
            if (dialog instanceof AlertDialog) {
                sb.append(" \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\" \"")
                        .append(shadowOf((AlertDialog) dialog).getMessage()).append("\"");
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button b = ((AlertDialog) dialog).getButton(which);
                    if (b != null && b.getText().length() > 0) {
                        sb.append(" [").append(b.getText()).append("]");
                    }
                }
            }
        }
        String screen = sb.toString();
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            println("screen: " + screen);
        }
    }

    /** The innermost single child of the content, with a WebView's page or the texts shown. */
    private static String describe(View v) {
        while (v instanceof ViewGroup && !(v instanceof WebView) && ((ViewGroup) v).getChildCount() == 1
                && v.getClass().getName().startsWith("android.")) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        if (v == null) {
            return "(empty)";
        }
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName());
        if (v instanceof WebView) {
            sb.append(" ").append(shadowOf((WebView) v).getLastLoadedUrl());
        } else {
            List<String> texts = new ArrayList<>();
            collectTexts(v, texts);
            if (!texts.isEmpty()) {
                sb.append(" ").append(texts);
            }
        }
        return sb.toString();
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void writeWindow(File png) throws Exception {
        Activity front = front();
        if (front == null) {
            return;
        }
        View decor = front.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        drawSurfaces(decor, canvas);
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        println("window written to " + png.getPath() + " (" + w + "x" + h + ")");
    }

    /**
     * The system composes a SurfaceView's surface with the window. Robolectric gives it no
     * surface, so the frame the view keeps of what it last posted (getBitmap) is laid over it.
     */
    private static void drawSurfaces(View v, Canvas canvas) throws Exception {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.view.SurfaceView) {
            try {
                Bitmap frame = (Bitmap) v.getClass().getMethod("getBitmap").invoke(v);
                if (frame != null && !frame.isRecycled()) {
                    int[] at = new int[2];
                    v.getLocationInWindow(at);
                    canvas.drawBitmap(frame, at[0], at[1], null);
                }
            } catch (NoSuchMethodException e) {
                // a surface whose frames are not kept
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
            }
        }
    }

    private static void println(String s) {
        System.out.println("[start] " + s);
    }
}
