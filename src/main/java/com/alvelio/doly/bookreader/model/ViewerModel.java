/*
 * Connects the viewer to ServiceModel. A single, lazily created instance feeds NotificationCenter
 * events into a ViewerState machine and answers the viewer's bookmark, scrapbook and header
 * requests through FenroLorApi. registerListeners must run before these events arrive;
 * unregisterListeners removes the notification listeners it recorded, clears the state listeners
 * and resets running. The state machine asks this class for the viewer status, which
 * getViewerStatus derives from FenroLorApi's viewer info. A move from
 * BookmarkNotificationPostponed back to ViewerActive sends a bookmark notification request, and a
 * java.util.Timer drives periodic auto-save whose work is posted to the main looper.
 */
package com.alvelio.doly.bookreader.model;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvelio.app.FenroLorApi;
import com.alvelio.app.BookmarkProperty;
import com.alvelio.app.ScrapbookInfo;
import com.alvelio.common.notification.NotificationCenter;
import com.alvelio.doly.dataservice.JNIGetDataInfo;
import com.alvelio.doly.dataservice.log.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ViewerModel {

    private static final Logger.Java logger = Logger.createJavaLogger("ViewerModel");
    public boolean running = false;
    /**
     * Records each NotificationCenter listener that registerListeners adds, so unregisterListeners
     * can remove every one of them from all events.
     */
    private List<NotificationCenter.NotificationListener> notificationListeners = new ArrayList<>();
    /**
     * The activity check treats status 1 or 2 from getViewerStatus as active. Because
     * getViewerStatus returns a raw 0 unchanged in Shelf and as 4 elsewhere, a raw 0 reads as
     * inactive in every state.
     */
    private ViewerState viewerState = new ViewerState(new ViewerActivityCheck() {
        @Override
        public boolean isViewerActive() {
            int viewerStatus = ViewerModel.this.getViewerStatus();
            return viewerStatus == 1 || viewerStatus == 2;
        }
    });
    /**
     * A non-null autoSaveTimer also acts as the running flag: the posted auto-save runnable saves
     * only while it is non-null, and resetAutoSaveTimer does nothing while it is null.
     */
    private Timer autoSaveTimer;
    private TimerTask autoSaveTask;
    private static ViewerModel instance = null;

    public static ViewerModel getInstance() {
        if (instance == null) {
            instance = new ViewerModel();
        }
        return instance;
    }

    private void sendBookmarkNotificationRequest() {
        ServiceModel.getInstance().requestBookmarkNotification();
    }

    public void registerListeners() {
        // Starting from Shelf means the first BeganSwitchingToViewer event is what moves the
        // machine into a viewer state.
        viewerState.reset();
        StateMachineBase.StateListener viewerStateListener = new StateMachineBase.StateListener() {
            @Override
            public void onBeforeStateChange(int before, int after) {
            }

            @Override
            public void onAfterStateChange(int before, int after) {
                logger.debug("BOOKMARK_NOTIFICATION viewerStateListener ViewerState onAfterStateChange. before:" + viewerState.getStateName(before) + " after:" + viewerState.getStateName(after));
                // Only the BookmarkNotificationPostponed to ViewerActive edge sends the request.
                // In ViewerState that edge is taken only by refreshActiveState, once the activity
                // check turns true.
                if (before == ViewerState.ViewerStateType.BookmarkNotificationPostponed.ordinal()
                        && after == ViewerState.ViewerStateType.ViewerActive.ordinal()) {
                    sendBookmarkNotificationRequest();
                }
            }
        };
        viewerState.addListener(viewerStateListener);

        NotificationCenter.NotificationListener listenerToViewer = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int event, String params) {
                viewerState.beginSwitchToViewer();
            }
        };
        NotificationCenter notificationCenter = NotificationCenter.getInstance();
        notificationCenter.addListener(NotificationCenter.NotificationEvent.BeganSwitchingToViewer.ordinal(), listenerToViewer);
        notificationListeners.add(listenerToViewer);

        NotificationCenter.NotificationListener listenerToShelf = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int event, String params) {
                viewerState.switchToShelf();
            }
        };
        notificationCenter.addListener(NotificationCenter.NotificationEvent.BeganSwitchingToShelf.ordinal(), listenerToShelf);
        notificationListeners.add(listenerToShelf);

        NotificationCenter.NotificationListener listenerStatusChanged = new NotificationCenter.NotificationListener() {
            @Override
            public void onNotify(int event, String params) {
                viewerState.refreshActiveState();
            }
        };
        notificationCenter.addListener(NotificationCenter.NotificationEvent.ViewerStatusChanged.ordinal(), listenerStatusChanged);
        notificationListeners.add(listenerStatusChanged);

        // Routes viewer callbacks into ServiceModel: saving and looking up bookmarks, creating
        // scrapbooks and building request headers. Authentication info comes from JNIGetDataInfo,
        // and the scrapbook add/update and update-completed callbacks do nothing.
        FenroLorApi.getInstance().setOnNotifyFromViewerListener(new FenroLorApi.OnNotifyFromViewerListener() {
            @Override
            public void notifyBookmarks(ArrayList<BookmarkProperty> bookmarks, ArrayList<BookmarkProperty> removeList) {
                ServiceModel.getInstance().saveBookmarks(bookmarks, removeList);
            }

            @Override
            public ArrayList<BookmarkProperty> requestBookmarks(String contentsCode) {
                return ServiceModel.getInstance().getBookmarks(contentsCode);
            }

            @Override
            public void OnNotifyUpdateBookmarksCompleted(int i) {

            }

            @Override
            public Map<String, String> getAuthenticateInfo() {
                return JNIGetDataInfo.getInstance().getAuthenticateInfo();
            }

            @Override
            public void addScrapbook(ScrapbookInfo scrapbookInfo) {
            }

            @Override
            public void updateScrapbook(ScrapbookInfo scrapbookInfo) {
            }

            @Override
            public ScrapbookInfo createScrapbookInfo() {
                return ServiceModel.getInstance().createNewScrapbook();
            }

            @Override
            public Map<String, String> createHeader(String path, Map<String, Object> params, String dataString) {
                // Goes through JSON twice: the params map is serialized, ServiceModel builds a
                // header JSON string from the path, params and body, and Gson parses that string
                // back into a string-to-string map.
                Gson gson = new Gson();
                String dataParam = gson.toJson(params);
                String header = ServiceModel.getInstance().makeDolyHeader(path, dataParam, dataString);
                Type typeOfSrc = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> dst = gson.fromJson(header, typeOfSrc);
                return dst;
            }
        });
        // running becomes true only after every listener above is in place.
        running = true;
    }

    public void unregisterListeners() {
        // Removing each listener from all events means the caller does not need to know which
        // event it was registered for.
        for(NotificationCenter.NotificationListener notificationListener:notificationListeners) {
            NotificationCenter.getInstance().removeListenerFromAll(notificationListener);
        }
        viewerState.clearListeners();
        running = false;
    }

    public void onSwitchingToShelf() {
        if(viewerState != null) {
            // Takes effect only from ViewerActive or ViewerInActive, and only while the activity
            // check returns false.
            viewerState.postponeBookmarkNotification();
        }
    }

    public void onAutoSaveIntervalChanged(double autoSaveInterval) {
    }

    /**
     * Cancels the timer, removes cancelled tasks from its queue and clears the field, so an
     * auto-save already posted to the main thread skips its save when it runs.
     */
    void cancelAutoSaveTimer() {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer.purge();
            autoSaveTimer = null;
        }
    }

    public String getViewerInfoJson() {
        // Contents id and mime type come straight from FenroLorApi's map, but status goes through
        // getViewerStatus, so the 0-to-4 mapping applies to it.
        Map<String, Object> viewerInfoMap = FenroLorApi.getInstance().getViewerInfo();

        JNIGetDataInfo._ViewerInfoArgs viewerInfoArgs = new JNIGetDataInfo._ViewerInfoArgs();
        viewerInfoArgs.status = getViewerStatus();
        viewerInfoArgs.contents_id = (String)viewerInfoMap.get("viewerInfoContentID");
        viewerInfoArgs.mine_type = (String)viewerInfoMap.get("viewerInfoMimeType");
        Gson gson = new Gson();
        String viewerInfoString = gson.toJson(viewerInfoArgs);
        // Status 4, which includes a raw 0 outside Shelf, makes this query also ask the state
        // machine to postpone the bookmark notification.
        if(viewerInfoArgs.status == 4) {
            viewerState.postponeBookmarkNotification();
        }
        logger.debug("BOOKMARK_NOTIFICATION viewerInfoString:" + viewerInfoString);
        return viewerInfoString;
    }

    public int getViewerStatus() {
        Map<String, Object> viewerInfoMap = FenroLorApi.getInstance().getViewerInfo();
        JNIGetDataInfo._ViewerInfoArgs viewerInfoArgs = new JNIGetDataInfo._ViewerInfoArgs();
        // Unboxing assumes the map holds viewerInfoStatus; if the key is missing, this line throws
        // NullPointerException.
        viewerInfoArgs.status = (Integer)viewerInfoMap.get("viewerInfoStatus");
        // Example: a raw 0 while the state is ViewerActive returns 4, while a raw 0 in Shelf
        // returns 0.
        if(viewerInfoArgs.status == 0) {
            if(viewerState.getState() == ViewerState.ViewerStateType.Shelf) {
                // shelfの場合だけnoneが本当の値
            }
            else {
                // shelf以外では4に変換する
                viewerInfoArgs.status = 4;
            }
        }
        return viewerInfoArgs.status;
    }

    public boolean isViewerOpen() {
        // Each of the three non-Shelf states counts as open, including
        // BookmarkNotificationPostponed.
        return viewerState.state != ViewerState.ViewerStateType.Shelf.ordinal();
    }

    void resetAutoSaveTimer() {
        // A reset applies only after startAutoSave has created a timer and before
        // cancelAutoSaveTimer clears it.
        if (autoSaveTimer == null) {
            return;
        }
        autoSaveTimer.cancel();
        autoSaveTimer = new Timer();
        // The new task delegates to the previous one, so the main-thread save from startAutoSave
        // is reused although its timer is cancelled. Each reset adds one more wrapper around it.
        final TimerTask previousTask = autoSaveTask;
        autoSaveTask = new TimerTask() {
            @Override
            public void run() {
                previousTask.run();
            }
        };
        double autoSaveInterval = AutoSaveSettings.getInstance().getAutoSaveInterval();
        logger.debug("resetAutoSaveTimer autoSaveInterval:" + autoSaveInterval);
        // Scheduled once with no period, so after a reset the save runs a single time after the
        // delay. The cast applies before the multiplication: an interval of 2.5 gives 2000 ms.
        autoSaveTimer.schedule(autoSaveTask, (long) autoSaveInterval * 1000);
    }

    void startAutoSave(double autoSaveInterval) {
        // Cancelling first means a repeated startAutoSave call replaces the existing timer instead
        // of adding a second one.
        cancelAutoSaveTimer();

        autoSaveTimer = new Timer();
        autoSaveTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own background thread, so the save is posted to
                // the main looper instead of running here.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // MainThreadで自動保存
                        if(autoSaveTimer != null) {
                            ServiceModel.getInstance().autoSave();
                        }
                    }
                });
            }
        };
        // The period is read from AutoSaveSettings at this moment; a later change to the setting
        // takes effect only at the next start or reset.
        double autoSaveInterval2 = AutoSaveSettings.getInstance().getAutoSaveInterval();
        logger.debug("startAutoSave autoSaveInterval:" + autoSaveInterval2);
        // An initial delay of 0 runs the first save immediately and then repeats it every
        // interval; the default of 300 gives a 300000 ms period.
        autoSaveTimer.schedule(autoSaveTask, 0, (long) autoSaveInterval2 * 1000);
    }

}
