/*
 * Shows one shared download-finished notification and rebuilds it on each finished download from a
 * static list of every download since the last cancel. notifyDownloadFinished records the entry
 * under the list's lock, fills the title and text, attaches the app's launch intent and posts
 * under a fixed tag and id. cancelDownloadNotification removes that notification and empties the
 * list.
 */
package com.alvelio.doly.dataservice.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class DownloadNotifier {

    private static final String COMPLETE_TEXT = "ダウンロードが完了しました";
    private static final String COMPLETE_COUNT_TEXT = "%d件のダウンロードが完了しました";
    private static final String OTHERS_TEXT = "他%d件のダウンロード";

    /**
     * Guarded by synchronizing on the list itself; it grows with each finished download, and only
     * cancelDownloadNotification clears it.
     */
    private static ArrayList<DownloadEntry> pendingDownloads = new ArrayList<DownloadEntry>();

    public static void cancelDownloadNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and id must match the ones used in notify, or the posted notification stays.
        manager.cancel("DownloadFinished", 0);
        synchronized (pendingDownloads) {
            pendingDownloads.clear();
        }
    }

    public static void notifyDownloadFinished(Context context,String fileName,int progressValue,int progressMax){
        NotificationBuilder builder = new NotificationBuilder(context, NotificationBuilder.STYLE_EXPANDED);
        builder.icon = android.R.drawable.stat_sys_download_done;
        builder.autoCancel = true;

        synchronized (pendingDownloads) {
            boolean showInText = true;
            // The file name is shown only when both progress values are zero; for example 0 and 0
            // shows it, while 0 and 100 hides it.
            if (progressValue != 0 || progressMax != 0) {
                showInText = false;
            }

            pendingDownloads.add(new DownloadEntry(fileName, showInText));

            // supportsExpandedStyle is a constant true, so the latest-entry layout is the one
            // used.
            if (NotificationBuilder.supportsExpandedStyle) {
                fillLatestContent(builder);
            }
            else {
                fillCompleteContent(builder);
            }
        }

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage( context.getPackageName());
        NotificationBuilder.putNotificationExtras(intent, "DownloadFinished", 0);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.contentIntent = pendingIntent;

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify("DownloadFinished", 0, notification);
    }

    private static void fillCompleteContent(NotificationBuilder builder) {
        // The title uses the plain text for one entry and the count form otherwise, and the text
        // joins all shown names with commas.
        if(pendingDownloads.size() == 1) {
            builder.title = COMPLETE_TEXT;
        }
        else {
            builder.title = String.format(COMPLETE_COUNT_TEXT, pendingDownloads.size());
        }

        for(DownloadEntry entry : pendingDownloads) {
            if(entry.showInText) {
                if(builder.text == null) {
                    builder.text = entry.fileName;
                }
                else {
                    builder.text = builder.text + ", " + entry.fileName;
                }
            }
        }
    }

    private static void fillLatestContent(NotificationBuilder builder) {
        // Indexing is safe because the caller has just added an entry; e.g. with three entries the
        // text shows the third file name if it is shown, and the summary uses the others-count
        // form with 2.
        DownloadEntry latest = pendingDownloads.get(pendingDownloads.size() - 1);
        builder.title = COMPLETE_TEXT;
        if(latest.showInText) {
            builder.text = latest.fileName;
        }
        if(pendingDownloads.size() > 1) {
            builder.bigText = String.format(OTHERS_TEXT, pendingDownloads.size() - 1);
        }
    }

    private static class DownloadEntry {
        String fileName;
        boolean showInText;

        DownloadEntry(String fileName, boolean showInText) {
            this.fileName = fileName;
            this.showInText = showInText;
        }
    }
}
