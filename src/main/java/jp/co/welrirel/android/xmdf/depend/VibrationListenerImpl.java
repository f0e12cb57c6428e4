/*
 * Runs or cancels device vibration for the viewer engine, with a static switch that makes start()
 * do nothing while disabled.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import jp.co.welrirel.android.xmdf.VibrationRequestInfo;
import jp.co.welrirel.android.xmdf.VibrationRequestListener;

/**
 * バイブレータ動作開始/停止要求のリスナ.
 */
public class VibrationListenerImpl implements VibrationRequestListener {
    /**
     * Static, so one setEnable() call covers every instance; stop() ignores it.
     */
    private static boolean mEnable = true;
    Vibrator mVibrator = null;

    /**
     * コンストラクタ
     * @param vibrator
     */
    public VibrationListenerImpl(Vibrator vibrator) {
        mVibrator = vibrator;
    }

    /**
     * 振動機能を使用可能かを設定する
     * @param enable 使用可能(true)／不可(false)
     */
    public static void setEnable(boolean enable){
        mEnable = enable;
    }

    /**
     * 振動機能が使用可能かを取得
     * @return 使用可能(true)／不可(false)
     */
    public static boolean isEnable(){
        return mEnable;
    }

    /**
     * バイブレーションの動作を開始要求
     * @param milliseconds 振動する長さ（単位ms）
     * @return int 終了コード
     */
    @Override
    public int start(int milliseconds, VibrationRequestInfo requestInfo) {
        // A disabled call returns the same 0 as a started vibration.
        if(!mEnable) {
            return 0;
        }
        // API 26 and later use a one-shot VibrationEffect at the default amplitude; older versions
        // use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
            mVibrator.vibrate(vibrationEffect);
        }else{
            mVibrator.vibrate(milliseconds);
        }
        return 0;
    }

    /**
     * バイブレーションの動作を終了要求
     * @return int 終了コード
     */
    @Override
    public int stop(VibrationRequestInfo requestInfo) {
        // Any exception from cancel() is dropped, so stop() returns 0 in every case.
        try {
            mVibrator.cancel();
        }catch (Exception e){

        }
        return 0;
    }

}
