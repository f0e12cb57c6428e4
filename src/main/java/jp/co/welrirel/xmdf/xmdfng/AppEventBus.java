/*
 * Holds one process-wide list of posted event objects: post appends to it and clear empties it.
 * Both methods lock the single instance, so posts from several threads never interleave with a
 * clear.
 */
package jp.co.welrirel.xmdf.xmdfng;

import java.util.ArrayList;

/**
 * Events the viewer parts post to each other. Posted events are kept until clear().
 */
public class AppEventBus {

    private static final AppEventBus instance = new AppEventBus();

    private final ArrayList<Object> events = new ArrayList<Object>();

    public static AppEventBus getInstance() {
        return instance;
    }

    public synchronized void post(Object event) {
        events.add(event);
    }

    /** Drops every posted event (the viewer is closing). */
    public synchronized void clear() {
        events.clear();
    }
}
