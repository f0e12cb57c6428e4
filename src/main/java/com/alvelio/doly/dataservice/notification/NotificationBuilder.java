/*
 * Collects notification settings in public mutable fields and turns them into a Notification on
 * the download-complete channel through NotificationCompat. Callers set the fields and then call
 * build. The expanded style adds a big-text body taken from text, with bigText as its summary
 * line.
 */
package com.alvelio.doly.dataservice.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public final class NotificationBuilder {

    public Context context;
    public int style;

    public String bigText;
    public String text;
    public String title;
    public String titleOverride;
    public boolean autoCancel;
    public int icon;
    public PendingIntent contentIntent;

    public static final boolean supportsExpandedStyle;

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_EXPANDED = 1;

    static {
        // Always true here, so the expanded branch depends only on style.
        supportsExpandedStyle = true;
    }

    public NotificationBuilder(Context context, int style){
        this.context = context;
        this.style = style;
    }

    @SuppressLint("NewApi")
    private Notification buildNotification(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "com.alvelio.doly.download-complete")
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setTicker(titleOverride != null ? titleOverride : title);

        if(autoCancel) {
            builder.setAutoCancel(true);
        }

        if(style == STYLE_EXPANDED && supportsExpandedStyle) {
            // The expanded body is text, the same string as the collapsed text.
            NotificationCompat.BigTextStyle style2 = new NotificationCompat.BigTextStyle().bigText(text);
            if(bigText != null) {
                style2.setSummaryText(bigText);
            }
            builder.setStyle(style2);
        }
        return builder.build();
    }

    /**
     * Writes the tag and id under fixed extra keys; any reader of the intent must use the same key
     * names.
     */
    static void putNotificationExtras(Intent intent,String notificationTag,int notificationId){
        intent.putExtra("notification_tag", notificationTag);
        intent.putExtra("notification_id", notificationId);
    }


    public Notification build(){
        return buildNotification();
    }
}
