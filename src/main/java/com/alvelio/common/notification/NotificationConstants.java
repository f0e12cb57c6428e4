package com.alvelio.common.notification;

/**
 * Constants used with notifications
 */
public final class NotificationConstants {
	/**
	 * Download finished event name
	 **/
    public static final String DOWNLOAD_FINISHED_EVENT = "DownloadFinished";
	/**
	 * Tag used by notification event
	 **/
    public static final String TAG_KEY = "notification_tag";
	/**
	 * Id used by notification event
	 **/
    public static final String ID_KEY = "notification_id";
	/**
	 * Default notification id
	 **/
    public static final int    DEFAULT_NOTIFICATION_ID = 0;
}
