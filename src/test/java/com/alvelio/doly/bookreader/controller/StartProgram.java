/*
 * Launches the app's launcher activity under Robolectric in one test and plays the host's part
 * around it, so the app can be driven by system properties and watched on standard output. The
 * test first sets the process id, the media player, the data partition and the bound services,
 * then launches the activity and calls run. Each slice of run idles the main looper by the real
 * time passed, then lists bound service processes, adopts recreated activities, starts the
 * activities the app asked for, reports WebView page loads, shows videos and prints the screen if
 * it changed. Input steps act on the front activity or a dialog through input and touch, and each
 * is followed by more looper time. The state they share is the activity list with its controllers
 * and stopped set, the last reported URL of each WebView, and the service processes by name, whose
 * kill hooks sit in a static map that the Process shadow reads.
 */
package com.alvelio.doly.bookreader.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.welrirel.xmdf.xmdfng.ShadowVideoFrame;

/**
 * The program's start under Robolectric (README: start command).
 * <p>
 * It launches the app the way the launcher does (the manifest's Application, then its LAUNCHER
 * activity) and does only the host's part: it binds the services the app binds and Android would
 * run in their own processes, it plays a WebView engine's page loads to the views' clients, it
 * starts the activities the app asks for, its clock runs as time passes, a service whose process
 * the app kills ends with it, a shown VideoView gets its surface and its player plays, and,
 * with -Dstart.url, it delivers that URL to the shown WebView's
 * client as a tap on a link would. -Dstart.input then gives the steps, separated by '|': the
 * user's key:NAME (a key, KeyEvent.KEYCODE_NAME), tap:X,Y (a finger on the front window at X,Y),
 * tap:TEXT (a finger on the shown view with that text or description, in a dialog first), press:X,Y
 * and press:TEXT (the same finger held for a long press) and url:URL (a tap on a shelf link, as
 * -Dstart.url), and the system's kill:PROCESS (a service's process ends, e.g. kill:dataServiceProcess). Each screen is
 * printed when it changes; the window is written to target/start.png at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartProgram.ShadowServiceProcess.class)
public class StartProgram {

    /** Services the app binds; Android runs DataService in its own process. */
    private static final String[] BOUND_SERVICES = {
            "com.alvelio.doly.dataservice.DataService",
            "com.alvelio.common.notification.NotificationService",
    };

    /**
     * The application Robolectric built from the manifest. Every service, package manager and
     * shadow lookup below goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last URL reported for each WebView, keyed by identity. A null URL is stored as the empty
     * string, so a postUrl page is reported once and not on every slice.
     */
    private final Map<WebView, String> loadedPages = new IdentityHashMap<>();
    /**
     * Activities in start order. The front is the last one that is neither finishing nor
     * destroyed, and a singleTask activity brought back is moved to the end.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Controllers by activity identity. After a recreate, adoptRecreated also files the controller
     * under the new instance, so later lifecycle calls find it.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();
    /**
     * Activities already paused and stopped. Only when add returns true does pause().stop() run,
     * so no activity is stopped twice.
     */
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Starts empty so the first printScreen always prints. It is emptied again after a recreate to
     * force a reprint.
     */
    private String lastScreen = "";
    /** The real time up to which the main looper's clock has run. */
    private long clock;
    /** The services that run in processes of their own, by process name. */
    private final Map<String, ServiceProcess> serviceProcesses = new java.util.HashMap<>();
    /**
     * Each separate-process service gets ++lastPid, so the first one gets 5001, apart from the
     * app's own 4321.
     */
    private int lastPid = 5000;

    /** A service's process: listed among the running ones once the app has bound the service. */
    private static class ServiceProcess {
        final int pid;
        final IBinder binder;
        /**
         * Set once in listBoundProcesses, so the process joins the running list only once. A
         * rebind after a kill gets a new ServiceProcess with listed false.
         */
        boolean listed;

        ServiceProcess(int pid, IBinder binder) {
            this.pid = pid;
            this.binder = binder;
        }
    }

    /**
     * android.os.Process as the system runs it: killing a service's process ends that service (the
     * host ends it); any other pid is only recorded, as ShadowProcess does.
     */
    @Implements(android.os.Process.class)
    public static class ShadowServiceProcess extends ShadowProcess {
        /**
         * Maps a pid to its end action. bindable fills it and killProcess removes the entry, so a
         * second kill of the same pid is only recorded.
         */
        static final Map<Integer, Runnable> ends = new ConcurrentHashMap<>();

        @Implementation
        protected static void killProcess(int pid) {
            // The kill is recorded as the base shadow records it. The end action runs only for
            // pids registered as service processes.
            ShadowProcess.killProcess(pid);
            Runnable end = ends.remove(pid);
            if (end != null) {
                end.run();
            }
        }
    }

    @Test
    public void start() throws Exception {
        // the app's process has an id, as on a device (the viewer checks the one the shelf set)
        ShadowProcess.setPid(4321);
        // the media player (Robolectric's, which decodes nothing) prepares any source it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the app's data folder as installation leaves it on a device: its cache/ (the viewer
        // writes a sound there to play it) on a data partition with free space
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
        new File(app.getDataDir(), "cache").mkdirs();
        // Services are made bindable before launch, so the launcher activity's first bindService
        // already gets a binder.
        for (String name : BOUND_SERVICES) {
            bindable(name);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        println("launch " + launch.getComponent().getClassName());
        // Set just before launch, so the first idle moves the looper by the time spent launching
        // and looping.
        clock = System.currentTimeMillis();
        activities.add(launchActivity(launch));
        printScreen();
        // Eight seconds of looper time for the launch to settle before any URL or input.
        run(8000);

        String url = System.getProperty("start.url", "");
        if (!url.isEmpty()) {
            deliver(url);
        }
        // The bar is escaped because split takes a regex. "key:BACK|tap:OK" gives two steps, each
        // followed by three seconds of looper time. An empty property gives one empty step, which
        // is skipped.
        for (String step : System.getProperty("start.input", "").split("\\|")) {
            if (!step.isEmpty()) {
                println(step);
                input(step);
                run(3000);
            }
        }
        writeWindow(new File(System.getProperty("start.png", "target/start.png")));
    }

    /** A tap on a link of the shown WebView's page: the URL goes to the view's client. */
    private void deliver(String url) throws Exception {
        // Only the front activity's first WebView counts here, not a held WebView that is not
        // shown.
        WebView web = shownWebView();
        if (web == null) {
            println("no WebView is shown; " + url + " not delivered");
        } else {
            println("tap " + url);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The client may take the URL. If it returns false, the view loads it, and the next
            // loadPages reports that load.
            if (!client.shouldOverrideUrlLoading(web, url)) {
                web.loadUrl(url);
            }
            run(8000);
        }
    }

    /**
     * Starts the service as Android does for a bind and hands its binder to bindService. A service
     * the manifest puts in a process of its own gets a pid; its process is listed once it is bound.
     */
    private void bindable(String className) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(className);
        ComponentName component = new ComponentName(app, cls);
        // create() runs onCreate only. The binder comes straight from onBind below, with no bind
        // through the controller.
        ServiceController<? extends android.app.Service> service = Robolectric.buildService(cls).create();
        // for this component only: setComponentNameAndServiceForBindService sets the binder of every bind
        Intent intent = new Intent().setComponent(component);
        // The intent carries only the component, which is what the per-intent mapping matches when
        // the app binds.
        IBinder binder = service.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        // A service without a process attribute runs in the package's process and gets no pid or
        // kill hook. A named one, such as package + ":dataServiceProcess", is registered under
        // that name.
        String process = app.getPackageManager().getServiceInfo(component, 0).processName;
        if (!process.equals(app.getPackageName())) {
            int pid = ++lastPid;
            serviceProcesses.put(process, new ServiceProcess(pid, binder));
            // The lambda captures this service instance and binder, so a kill of this pid ends
            // exactly the instance made here.
            ShadowServiceProcess.ends.put(pid, () -> endProcess(className, process, service, binder));
        }
    }

    /** Lists a service process once the app has bound its service, as Android starts it for the bind. */
    private void listBoundProcesses() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (Map.Entry<String, ServiceProcess> e : serviceProcesses.entrySet()) {
            ServiceProcess p = e.getValue();
            // A process is listed only while some connection still holds its binder. A bind that
            // was undone lists nothing.
            if (!p.listed && !boundTo(p.binder).isEmpty()) {
                p.listed = true;
                println("bound " + e.getKey() + " (pid " + p.pid + ")");
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(e.getKey(), p.pid, null);
                // The running list is copied and extended because setProcesses replaces the whole
                // list.
                List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
                list.add(info);
                shadowOf(am).setProcesses(list);
            }
        }
    }

    /** The app's connections that were given this binder and are still bound. */
    private List<ServiceConnection> boundTo(IBinder binder) {
        // Reads a private field of Robolectric's instrumentation shadow by reflection: the map
        // from each connection to the data of its bind, which holds the binder handed out.
        Map<ServiceConnection, Object> given = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForServiceConnection");
        List<ServiceConnection> bound = new ArrayList<>();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            // The binder is compared by identity, so it must be the very object bindable made.
            // Connections the app unbound are left out.
            if (given.containsKey(c) && ReflectionHelpers.getField(given.get(c), "binderForBindService") == binder
                    && !shadowOf(app).getUnboundServiceConnections().contains(c)) {
                bound.add(c);
            }
        }
        return bound;
    }

    /**
     * The killed process goes from the running list and its service with it: its connections are
     * told, as Android tells them, and a new service is made now for the next bind. In one JVM the
     * service's threads and timers would outlive its process, so its onDestroy stops them.
     */
    private void endProcess(String className, String process, ServiceController<?> service, IBinder binder) {
        println("process " + process + " killed: " + className + " ends");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
        // Only the killed process leaves the list. The app's own process and other service
        // processes stay.
        list.removeIf(info -> info.processName.equals(process));
        shadowOf(am).setProcesses(list);
        service.get().onDestroy();
        try {
            // A new instance and binder replace this component's mapping before connections are
            // told. A rebind from onServiceDisconnected then gets the new binder and, for a
            // separate process, a new pid.
            bindable(className);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ComponentName component = new ComponentName(app, className);
        // The old binder finds the connections that held the killed service, which the new mapping
        // does not change.
        for (ServiceConnection c : boundTo(binder)) {
            // Posted, not called here, so the disconnect runs on the next idle in run, as a system
            // callback would, and not inside the killProcess call made by input.
            new Handler(Looper.getMainLooper()).post(() -> c.onServiceDisconnected(component));
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launchActivity(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // setup runs create, start, postCreate, resume and visible, so the activity is shown
        // before it is filed.
        controller.setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Runs the main looper for the given time, its clock moving as real time passes (so delayed
     * posts run when they are due), doing the host's part between the tasks.
     */
    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // idleFor moves the looper clock by the real time since the last slice and runs every
            // task due by then. If a slice ends 23 ms after the last one, the clock moves 23 ms,
            // so a post delayed 500 ms runs after about 500 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            listBoundProcesses();
            adoptRecreated();
            startRequestedActivities();
            loadPages();
            if (front() != null) {
                showVideos(front().getWindow().getDecorView());
            }
            printScreen();
            // The 20 ms sleep sets the slice length, so the app advances in near real time between
            // host steps.
            Thread.sleep(20);
        }
    }

    /** A VideoView shown gets its surface and its size (ShadowVideoFrame.show). */
    private void showVideos(View v) {
        // isShown needs the view and all its ancestors visible and attached, so a VideoView in a
        // hidden branch is left alone.
        if (v instanceof VideoView && v.isShown()) {
            ShadowVideoFrame.show((VideoView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                showVideos(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** An activity that recreate() replaced: its controller holds the new one. */
    private void adoptRecreated() {
        // An index loop, so set() can replace an entry in place while iterating.
        for (int i = 0; i < activities.size(); i++) {
            Activity a = activities.get(i);
            ActivityController<? extends Activity> c = controllers.get(a);
            // After recreate the controller returns a new instance. The old key stays in
            // controllers, but nothing looks it up again.
            if (c != null && c.get() != a) {
                activities.set(i, c.get());
                controllers.put(c.get(), c);
                println("recreated " + a.getClass().getName());
                lastScreen = "";
            }
        }
    }

    /** One step of the user's: a key, or a finger at a place or on a view shown. */
    private void input(String step) throws Exception {
        Activity front = front();
        if (step.startsWith("kill:")) {
            // the system ends a service's process, as its low-memory killer does
            android.os.Process.killProcess(serviceProcesses.get(app.getPackageName() + ":" + step.substring(5)).pid);
            return;
        }
        if (step.startsWith("key:")) {
            // key:BACK becomes KEYCODE_BACK. Down and up go straight to the front activity with no
            // looper time between them.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            return;
        }
        if (step.startsWith("url:")) {
            deliver(step.substring(4));
            return;
        }
        // For tap: and press:, this is everything after the first colon, so "tap:Time: 3" looks up
        // the text "Time: 3".
        String what = step.substring(step.indexOf(':') + 1);
        // press: a finger held past the long-press time
        long hold = step.startsWith("press:") ? 2 * ViewConfiguration.getLongPressTimeout() : 100;
        // Only two unsigned integers count as a place. "10.5,20" or "-1,5" are searched as text
        // instead.
        if (what.matches("\\d+,\\d+")) {
            String[] xy = what.split(",");
            // The coordinates are decor-view pixels of the front activity's window, even if a
            // dialog is over it.
            touch(front.getWindow().getDecorView(), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), hold);
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so a same-text view in the activity behind it is not
        // taken.
        View found = dialog != null && dialog.isShowing() ? findShown(dialog.getWindow().getDecorView(), what) : null;
        if (found == null) {
            found = findShown(front.getWindow().getDecorView(), what);
        }
        if (found == null) {
            println("  nothing shown reads " + what);
            return;
        }
        int[] at = new int[2];
        found.getLocationInWindow(at);
        // The finger goes to the centre of the view, in its own window, dispatched to that
        // window's root. A view at (40,200) sized 100x50 is touched at (90,225), and a dialog's
        // view goes through the dialog's window.
        touch(found.getRootView(), at[0] + found.getWidth() / 2f, at[1] + found.getHeight() / 2f, hold);
    }

    private static View findShown(View v, String text) {
        // A hidden view ends the search of its whole subtree.
        if (!v.isShown()) {
            return null;
        }
        // Depth first, a parent before its children and the first child in order wins. A TextView
        // matches on its text, and any view matches on its content description.
        if ((v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || text.contentEquals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findShown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down and, a moment later, up at a place of a window, as the system dispatches it. */
    private void touch(View window, float x, float y, long hold) throws Exception {
        // Both events share this downTime, as a gesture's events do. The up's event time is later
        // by the hold.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(e);
            e.recycle();
            // The looper runs during the hold, so a long press posted on down fires before up when
            // the finger is held past the timeout. The 100 ms after up lets the posted click run.
            run(action == MotionEvent.ACTION_DOWN ? hold : 100);
        }
    }

    /**
     * An activity the app started (a viewer, a trial viewer, a browser) comes to the front and the
     * one it covers stops; a singleTask activity that runs already gets the intent instead; an
     * activity that finished is destroyed, as Android does.
     */
    private void startRequestedActivities() throws Exception {
        List<Intent> started = new ArrayList<>();
        // Drains every pending start. Inserting at index 0 turns the shadow's latest-first order
        // into start order.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next); // the shadow hands out the latest first
        }
        for (Intent next : started) {
            String target = next.getComponent() != null ? next.getComponent().getClassName() : next.toString();
            // An intent without a component, such as an implicit VIEW, or one for another package
            // is only printed.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                println("startActivity " + target + " (outside the app)");
                continue;
            }
            println("startActivity " + target);
            Activity covered = front();
            Activity running = singleTaskInstance(next.getComponent());
            // A singleTask instance already in front gets onNewIntent between pause and resume and
            // is not stopped.
            if (running != null && running == covered) {
                controllers.get(running).pause().newIntent(next).resume();
                printScreen();
                continue;
            }
            // add returns false for an activity already stopped, so it is not paused and stopped
            // twice.
            if (covered != null && stopped.add(covered)) {
                controllers.get(covered).pause().stop();
            }
            try {
                if (running != null) {
                    // A singleTask instance further back is restarted, given the intent and moved
                    // to the end of the list, which makes it the front.
                    controllers.get(running).restart().newIntent(next).resume();
                    stopped.remove(running);
                    activities.remove(running);
                    activities.add(running);
                } else {
                    activities.add(launchActivity(next));
                }
            } catch (Throwable t) {
                // A failed launch or restart is printed and the loop goes on, so one failing
                // activity does not end the run.
                println("  " + target + " failed: " + t);
            }
            printScreen();
        }
        for (Activity a : activities) {
            if (a.isFinishing() && !a.isDestroyed()) {
                ActivityController<? extends Activity> c = controllers.get(a);
                // A finishing activity is stopped first unless it already is, then destroyed.
                // isDestroyed keeps it from being handled again, and front() skips it though it
                // stays listed.
                if (stopped.add(a)) {
                    c.pause().stop();
                }
                c.destroy();
                println("finished " + a.getClass().getName());
            }
        }
    }

    private Activity singleTaskInstance(ComponentName component) throws Exception {
        // Only singleTask activities are reused. Any other launch mode always gets a new instance.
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
            // javascript: loads are script calls, not pages, so nothing is reported and the stored
            // key stays the previous page. A URL equal to the last reported one is not reported
            // again.
            if (key.startsWith("javascript:") || key.equals(loadedPages.get(web))) {
                continue;
            }
            loadedPages.put(web, key);
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client != null) {
                // Start and finish are reported together and at once, with no favicon.
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        }
    }

    /** The WebViews in the windows plus the shelf's main WebView, which is held before it is shown. */
    private List<WebView> webViews() {
        List<WebView> list = new ArrayList<>();
        for (Activity a : activities) {
            // A destroyed activity's window is not searched, so its WebViews get no more reports.
            if (!a.isDestroyed()) {
                collectWebViews(a.getWindow().getDecorView(), list);
            }
        }
        try {
            // The held WebView is fetched by reflection on every slice. Any reflective failure
            // becomes an IllegalStateException and ends the run.
            Class<?> vc = Class.forName("com.alvelio.doly.bookreader.views.ViewCoordinator");
            Object coordinator = vc.getMethod("getInstance").invoke(null);
            WebView held = (WebView) vc.getMethod("getWebView").invoke(coordinator);
            // contains uses View's equals, which is identity, so a held view already in a window
            // is not reported twice.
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
        // The first WebView in depth-first order of the front window.
        return list.isEmpty() ? null : list.get(0);
    }

    private Activity front() {
        // Searches from the end, so the latest live activity is the front.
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
            if (front.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                // the orientation the window asks the system for
                sb.append(" (orientation ").append(front.getRequestedOrientation()).append(")");
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append(" + dialog");
            Context owner = dialog.getContext();
            // A dialog's context may be a wrapper around the activity. Unwrapping stops at an
            // Activity or at a context that wraps nothing.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // The owner is named only when it is not the front, that is, for a dialog of a covered
            // activity.
            if (owner instanceof Activity && owner != front) {
                sb.append(" of ").append(owner.getClass().getSimpleName());
            }
            if (dialog instanceof AlertDialog) {
                sb.append(" \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\" \"")
                        .append(shadowOf((AlertDialog) dialog).getMessage()).append("\"");
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button b = ((AlertDialog) dialog).getButton(which);
                    // AlertDialog buttons with empty text are unused slots, so they are left out.
                    if (b != null && b.getText().length() > 0) {
                        sb.append(" [").append(b.getText()).append("]");
                    }
                }
            }
        }
        String screen = sb.toString();
        // Only a change is printed, so the 20 ms loop does not repeat the same screen.
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            println("screen: " + screen);
        }
    }

    /** The innermost single child of the content, with a WebView's page or the texts shown. */
    private static String describe(View v) {
        // Descends through framework containers that hold exactly one child. It stops at the app's
        // own view classes, at a WebView (itself a ViewGroup), or at a container with several or
        // no children.
        while (v instanceof ViewGroup && !(v instanceof WebView) && ((ViewGroup) v).getChildCount() == 1
                && v.getClass().getName().startsWith("android.")) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        // Null only when no content view was found for android.R.id.content.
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
        // INVISIBLE and GONE subtrees give no text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button count as TextViews and are recorded. An empty TextView adds
        // nothing.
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
        // At least 1x1, because createBitmap rejects a zero size, as for a window never laid out.
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Surfaces are drawn over the finished window, then the views after them are drawn again
        // on top.
        drawSurfaces(decor, canvas);
        // getAbsoluteFile gives a bare file name a parent directory to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        println("window written to " + png.getPath() + " (" + w + "x" + h + ")");
    }

    /**
     * The system composes a SurfaceView's surface under the window, which shows it through a hole
     * at the view's place. Robolectric gives it no surface, so the frame the view keeps of what it
     * last posted (getBitmap) is laid there and what the window draws after the view goes over it.
     */
    private static void drawSurfaces(View v, Canvas canvas) throws Exception {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.view.SurfaceView) {
            try {
                // getBitmap is looked up on the runtime class, so only SurfaceViews with a public
                // getBitmap are drawn.
                Bitmap frame = (Bitmap) v.getClass().getMethod("getBitmap").invoke(v);
                if (frame != null && !frame.isRecycled()) {
                    int[] at = new int[2];
                    v.getLocationInWindow(at);
                    // The frame goes at the view's window position on the untransformed canvas, at
                    // its own pixel size.
                    canvas.drawBitmap(frame, at[0], at[1], null);
                    drawAfter(v, canvas);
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

    /** Draws again the views the window draws after this one: the later children of its parents. */
    private static void drawAfter(View v, Canvas canvas) {
        // Walks up from the view: at each level it redraws the siblings after it, then moves to
        // the parent, ending at the decor view, whose parent is no ViewGroup.
        for (View child = v; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View later = parent.getChildAt(i);
                if (later.getVisibility() == View.VISIBLE) {
                    int[] at = new int[2];
                    later.getLocationInWindow(at);
                    canvas.save();
                    // draw() paints a view in its own coordinates, so the canvas is moved to its
                    // window position. restore undoes the move before the next sibling.
                    canvas.translate(at[0], at[1]);
                    later.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    private static void println(String s) {
        // The prefix sets these lines apart from the app's own output.
        System.out.println("[start] " + s);
    }
}
