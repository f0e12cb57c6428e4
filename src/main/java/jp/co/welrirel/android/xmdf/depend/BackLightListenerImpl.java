/*
 * Blinks the window's screen brightness between full and a low level for a requested number of
 * cycles, then puts the brightness back. start() saves the current brightness, switches the system
 * auto-brightness mode to manual if it was automatic, and posts one Runnable on the Handler. That
 * Runnable toggles the window brightness and reposts itself with the on or off delay. Every ending
 * (stop(), reaching the cycle count, or an exception) goes through endCommon(), which restores the
 * saved brightness and turns auto mode back on only if start() turned it off.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import app.viewer.ViewerActivityControl;

import jp.co.welrirel.android.xmdf.BackLightRequestInfo;
import jp.co.welrirel.android.xmdf.BackLightRequestListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 *
 * バックライト動作開始/停止要求のリスナー
 *
 */
public class BackLightListenerImpl implements BackLightRequestListener {
    /**
     * バックライト オート設定を表す
     */
    public static final String MODE_KEY = "screen_brightness_mode";

    /**
     * バックライト オート設定が「手動」を表す
     */
    public static final int MODE_MANUAL = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

    /**
     * バックライト オート設定が「オート」を表す
     */
    public static final int MODE_AUTO = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

    // バックライト最明輝度（画面輝度の100%）
    private static final float MAX_BRIGHT = 1.f;
    // バックライト最暗輝度（画面輝度の最低値）
    private static final float MIN_BRIGHT = 0.1f;


    /**
     * Static, so setEnable() affects all instances; only start() checks it, so stop() still works
     * while disabled.
     */
    private static boolean mEnable = true;

    private Window mWindow = null;
    private LayoutParams mWindowLayout = null;
    private Handler mHandler = null;
    private int mRepeat;        // ループ回数
    private int mLightingSec;	// 照射時間(ミリ秒)
    private int mExtinction;	// 消灯時間(ミリ秒)
    private int mCounter = 0;   // ループ回数カウンタ
    private float mDefultBright;    // 初期（通常）輝度
    private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;
    private boolean mIsStart = false; // 開始フラグ
    private boolean mCancelAutoBrightness = false; // バックライトAutoの解除
    private ViewerActivityControl mContentEventListener = null;

    /**
     * コンストラクタ
     *
     * @param window ウィンドウオブジェクト<br>点滅機能に使用
     * @param wlayout ウィンドウレイアウトオブジェクト<br>表示輝度制御に使用
     * @param handler ハンドラ<br>照射/消灯タイマーに使用
     */
    public BackLightListenerImpl(Window window, LayoutParams wlayout, Handler handler, XmdfUIBase.OnXmdfExceptionListener e, ViewerActivityControl cel) {
        mWindow = window;
        mWindowLayout = wlayout;
        mHandler = handler;
        mOnXmdfExceptionListener = e;
        mContentEventListener = cel;
    }

    /**
     * バックライト点滅機能の設定を行う
     *
     * @param enable 点滅機能を使用(true)／しない(false)
     */
    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    /**
     * バックライト点滅機能が使用可能かどうかを取得する
     *
     * @return boolean 使用可能(true)／不可能(false)
     */
    public static boolean isEnable() {
        return mEnable;
    }

    /**
     * バックライトの点滅を開始する
     *
     * @param turningOnTime 照射時間(ミリ秒)
     * @param turningOffTime 消灯時間(ミリ秒)
     * @return int 終了コード
     */
    @Override
    public int start(int turningOnTime, int turningOffTime, int loop, BackLightRequestInfo requestInfo) {
        if(!mEnable) {
            return 0;
        }

        if(!mIsStart){
            // Brightness is saved only on the first start of a run, so a restart mid-blink does
            // not save the blink level (1.0 or 0.1) as the value to restore.
            mDefultBright = mWindowLayout.screenBrightness;
        }
        mIsStart = true;
        mRepeat = loop;
        mLightingSec = turningOnTime;
        mExtinction = turningOffTime;

        // バックライトの点滅をするためにバックライトのオート設定をOFFにする
        if(getAutoBrightness()){
            // Remembers that auto mode was turned off here, so endCommon() turns it back on and
            // leaves a manual setting alone.
            mCancelAutoBrightness = true;
            setAutoBrightness(false);
        }
        // A start while blinking starts the blink over instead of running a second chain.
        mHandler.removeCallbacks(mRunnable);
        mCounter = 0;
        mHandler.post(mRunnable);
        return 0;
    }

    /**
     * バックライトの点滅を停止する
     *
     * @return int  終了コード
     */
    @Override
    public int stop(BackLightRequestInfo requestInfo) {
        if(!mIsStart){
            // When no blink is running, the current brightness becomes the saved value, so
            // endCommon() just reapplies what is already shown.
            mDefultBright = mWindowLayout.screenBrightness;
        }
        mHandler.removeCallbacks(mRunnable);
        endCommon();
        return 0;
    }

    /**
     * 照射/消灯タイマー
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // Checked before toggling, so loop 0 ends on the first run without any blink.
                if(mRepeat == mCounter){
                    endCommon();
                    return;
                }
                int nextTime = 0;
                // A cycle is counted when going dark: with loop 2 the runs go bright, dark (count
                // 1), bright, dark (count 2), then end. Any level other than exactly 1.0, such as
                // the value saved at start, leads to bright first.
                if(mWindowLayout.screenBrightness == MAX_BRIGHT) {
                    mCounter++;
                    mWindowLayout.screenBrightness = MIN_BRIGHT;
                    nextTime = mExtinction;
                }else {
                    mWindowLayout.screenBrightness = MAX_BRIGHT;
                    nextTime = mLightingSec;
                }
                mWindow.setAttributes(mWindowLayout);

                // The runnable reposts itself. Only stop(), reaching the loop count, or an
                // exception ends the chain; start() begins it anew.
                mHandler.postDelayed(mRunnable, nextTime);
            }catch (Exception e){
                endCommon();
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
    };

    /**
     * Clears the run state so the next start() saves brightness again, reapplies the saved
     * brightness, and restores auto mode only if start() switched it off.
     */
    private void endCommon(){
        mIsStart = false;
        mCounter = 0;
        mWindowLayout.screenBrightness = mDefultBright;
        mWindow.setAttributes(mWindowLayout);
        if(mCancelAutoBrightness){
            setAutoBrightness(true);
            mCancelAutoBrightness = false;
        }
    }

    private boolean getAutoBrightness() {
        // A missing setting is read as manual.
        int mode = Settings.System.getInt(mWindow.getContext().getContentResolver(), MODE_KEY, MODE_MANUAL);
        if(mode == MODE_AUTO){
            return true;
        }else{
            return false;
        }
    }

    private void setAutoBrightness(boolean enable) {
        // The mode is written only when the viewer control reports permission to write system
        // settings; otherwise the call changes nothing.
        if(mContentEventListener.checkSystemSettingCanWrite()){
            Settings.System.putInt(mWindow.getContext().getContentResolver(), MODE_KEY, (enable)?MODE_AUTO:MODE_MANUAL);
        }

    }
}
