/*
 * Drives repeated calls to the native JNI_TimerProc from a java.util.Timer, with each call run on
 * the thread of the given Handler. StartBaseTimer schedules a TimerTickTask, registers a
 * CallbackRegistry handle and returns an int handle from ObjectManage. ReleaseBaseTimer takes that
 * handle to cancel the timer, drop any queued post and unregister the callback handle.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;

public class XmdfTimer {
    private CallbackRegistry.CallbackHandle mPoweroffSwitch;
    /**
     * Pairs each timer handle with the callback handle registered for it, so a release removes the
     * right one when several timers run at once.
     */
    private final Map<Integer, CallbackRegistry.CallbackHandle> mPoweroffSwitches =
            new HashMap<Integer, CallbackRegistry.CallbackHandle>();

    static {
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    // インスタンスの固定長情報を格納するためのフィールド
    private long heapPtr = 0;

    //GUI生成時のハンドラ
    private Handler mHandler = null;
    //タイマー起動ハンドルオブジェクト群管理用のインスタンス
    private ObjectManage<Timer> mTimerManage = new ObjectManage<Timer>();
    //コールバックに渡す書籍ID
    private long mBookID = -1;

    //例外通知リスナー
    private XmdfUIBase.OnXmdfExceptionListener mXmdfExceptionListener = null;

    /**
     * コンストラクタ
     *
     * @param handler ハンドラ
     * @param listener 例外通知リスナー
     */
    public XmdfTimer(Handler handler, XmdfUIBase.OnXmdfExceptionListener listener) {
        this.mHandler = handler;
        this.mXmdfExceptionListener = listener;
    }

    /**
     * タイマーを停止し、割り当てたリソースを解放する
     *
     * @param timerHandle タイマーハンドル
     */
    public void ReleaseBaseTimer(int timerHandle) {
        //ハンドルからオブジェクトを取り出す
        Timer timer = mTimerManage.getObject(timerHandle);

        // An unknown or already released handle ends here, so releasing the same handle twice does
        // nothing.
        if (timer == null) {
            return;
        }


        CallbackRegistry.CallbackHandle poweroffSwitch = mPoweroffSwitches.remove(timerHandle);
        CallbackRegistry.removeCallback(poweroffSwitch);
        if (poweroffSwitch == mPoweroffSwitch) {
            mPoweroffSwitch = null;
        }

        //タイマー停止
        timer.cancel();

        //ハンドラ破棄
        mHandler.removeCallbacks(mRunnable);

        //テーブルから削除
        mTimerManage.deleteObject(timerHandle);
    }

    /**
     * タイマーを作成して起動する
     *
     * @param time 描画間隔
     * @param bookId 書籍ID
     * @return タイマーハンドル
     */
    public int StartBaseTimer(long bookId, int time) {
        mPoweroffSwitch = CallbackRegistry.registerCallback();
        mPoweroffSwitch.onShow();

        //タイマーを作成
        Timer timer = new Timer();
        //タイマ始動
        timer.schedule(new TimerTickTask(bookId), 0, time);
        //タイマーハンドルからタイマーオブジェクトが取り出せるようにテーブルへ登録
        int timerHandle = mTimerManage.setObject(timer);
        mPoweroffSwitches.put(timerHandle, mPoweroffSwitch);
        return timerHandle;
    }

    /**
     * 下位APIがコールバックされる処理
     */
    private class TimerTickTask extends TimerTask {

        /**
         * mBookID is one field for the whole XmdfTimer, so each new task overwrites it and later
         * ticks of any timer pass the newest ID.
         */
        public TimerTickTask(long bookId) {
            mBookID = bookId;
        }

        /**
         * Removing before posting keeps at most one mRunnable queued. With time=100 and the
         * handler thread blocked for 250 ms, the ticks at 0, 100 and 200 each replace the queued
         * post, so JNI_TimerProc runs once.
         */
        @Override
        public void run() {
            //まずはイベントを破棄する
            mHandler.removeCallbacks(mRunnable);

            //下位APIをコールバック
            mHandler.post(mRunnable);
        }
    }

    /**
     * HandlerにPostするためのRunnable
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // An Exception from the native call goes to the listener rather than out of the
            // Handler's run loop.
            try {
                JNI_TimerProc(mBookID);
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mXmdfExceptionListener);
            }
        }
    };

    /**
     * heapPtrを設定する
     *
     * @param heapPtr 固定長情報ヒープ
     */
    public void setHeapPtr(long heapPtr) {
        this.heapPtr = heapPtr;
    }

    //=============================================================
    //
    // JNIメソッド群
    //
    //=============================================================
    private native void JNI_TimerProc(long bid);
}
