/*
 * Callback pair that starts a vibration for a number of milliseconds and stops it, each taking the
 * request info object and returning an int.
 */
package jp.co.welrirel.android.xmdf;

/**
 * バイブレータ動作開始/停止要求リスナ.
 */
public interface VibrationRequestListener {
    int start(int milliseconds, VibrationRequestInfo requestInfo);

    int stop(VibrationRequestInfo requestInfo);
}
