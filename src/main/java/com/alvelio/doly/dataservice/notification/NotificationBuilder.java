package com.alvelio.doly.dataservice.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.D0_2;

/**
 * Set the public fields, then call build(). The fields are read only at build time, so later
 * changes do not alter a built Notification.
 */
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
        // static final and always true, so STYLE_EXPANDED alone decides the expanded style.
        supportsExpandedStyle = true;
    }

    public NotificationBuilder(Context context, int style){
        this.context = context;
        this.style = style;
    }

    @SuppressLint("NewApi")
    private Notification buildNotification(){
        D0_2.g_2 builder = new D0_2.g_2(this.context)
                .N(contentIntent)
                .P(title)
                .O(text)
                .t0(icon)
                .B0(titleOverride != null ? titleOverride : title);

        if(autoCancel) {
            builder.D(true);
        }

        // The expanded style is applied only when both conditions hold. bigText is optional and is
        // added only when set.
        if(style == STYLE_EXPANDED && supportsExpandedStyle) {
            D0_2.e_2 style2 = new D0_2.e_2().A(text);
            if(bigText != null) {
                style2.C(bigText);
            }
            builder.z0(style2);
        }
        return builder.h();
    }

    /**
     * DownloadNotifier passes the same tag and id it notifies with, so the launched activity can
     * identify the notification.
     */
    static void putNotificationExtras(Intent intent,String notificationTag,int notificationId){
        intent.putExtra("notification_tag", notificationTag);
        intent.putExtra("notification_id", notificationId);
    }


    public Notification build(){
        return buildNotification();
    }
}
