/*
 * Callbacks that start a backlight blink, given on and off times and a loop count, and that stop
 * it; each returns an int status.
 */
package jp.co.welrirel.android.xmdf;

/**
 * バックライト点滅開始/停止要求リスナ.
 */
public interface BackLightRequestListener {
    int start(int turningOnTime, int turningOffTime, int loop, BackLightRequestInfo requestInfo);

    int stop(BackLightRequestInfo requestInfo);
}
