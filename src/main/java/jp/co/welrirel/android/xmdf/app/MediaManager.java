/*
 * MediaManager plays background music (BGM) and sound effects (SE) through two MediaPlayers that
 * are created on first use. Each player is paired with a VideoStreamController that supplies its
 * data source and holds the file name used to tell whether a new request is the same track. The
 * dispatching playSound(fDInfo, media_type, cancellationSignal) checks storage space and the
 * source, then routes to playSound(fDInfo) or playBgm. Those reset the player, set the source,
 * prepare synchronously and apply volume and looping; nothing here calls start after prepare, so
 * starting is left to the OnPreparedListener. Volume is kept in the settings DAO as an int scaled
 * by CONVERT_RATE and combined with a static mute flag shared by all instances. Two callback
 * handles from initialize are shown on play and restart and hidden on stop, pause and completion;
 * play, stop, pause and restart use them without null checks, so they must run between initialize
 * and releaseMemory.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import app.bookdata.DaoFactory2;
import app.viewer.ViewerActivityControl;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;

import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;
import jp.co.welrirel.xmdf.xmdfng.util.VideoStreamController;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;

/**
 * 音声再生を管理
 *
 */
public class MediaManager {

    /** 処理正常終了 */
    public static final int RESULT_OK_CODE = 0;

    /** 処理異常終了 */
    public static final int RESULT_ERROR_CODE = -1;

    /** 変換比率 */
    private static final int CONVERT_RATE = 100000;

    /** 音量最大値 **/
    public static final int MAX_VOLUME_VALUE = 15;

    /** 音量初期値 **/
    public static final float DEFAULT_VOLUME = 1f;

    /** Context. */
    private Context mContext = null;

    /** BGM再生用 */
    private MediaPlayer mBgmPlayer = null;

    /** SE再生用 */
    private MediaPlayer mSoundPlayer = null;

    /** BGM用VideoStreamController */
    private VideoStreamController mBgmFDInfo = null;

    /** SE用VideoStreamController */
    private VideoStreamController mSoundFDInfo = null;

    /** コンテンツのイベントリスナ */
    private ViewerActivityControl mContentEventListener = null;

    /** true : オーディオボリュームミュート, false : ミュート解除 */
    private static boolean mIsMute = false;

    /** PowerOffスイッチ(SE) */
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForSound;

    /** PowerOffスイッチ(BGM) */
    private CallbackRegistry.CallbackHandle mPoweroffSwitchForBGM;

    /** true : pause()でBGMを一時停止した */
    private boolean mBgmPaused = false;

    /** true : pause()でSEを一時停止した */
    private boolean mSoundPaused = false;

    /**
     * Keeps the application context rather than the caller's, so this manager does not hold on to
     * an Activity, then registers both callback handles.
     */
    public MediaManager(Context context) {
        mContext = context.getApplicationContext();
        // メンバを初期化する
        initialize();
    }

    /**
     * ファイルを削除する
     *
     * @param filePath
     *            削除対象ファイルパス
     * @return true 削除成功
     */
    public static boolean deleteFile(String filePath) {
        // Returns false for a null path, a missing file or a SecurityException; otherwise returns
        // File.delete's own result. It is static and touches neither player.
        if (filePath != null) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    return file.delete();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * BGMを再生する
     *
     * @param fDInfo
     *            再生対象情報
     * @param loopFlg
     *            true ループ再生
     * @return 処理結果
     *
     * @hide
     */
    public int playBgm(VideoStreamController fDInfo, boolean loopFlg) {

        // The BGM player is created once and reused; later calls only reset it. With looping on,
        // MediaPlayer does not call onCompletion, so the BGM handle stays shown until stop or
        // pause.
        if (mBgmPlayer == null) {
            // Player
            mBgmPlayer = new MediaPlayer();
            // Listener
            setMediaPlayerListener(mBgmPlayer);
            // リスナーの登録
            mBgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // 完了の場合
                    // BGMのpowerOffSwitchのOFF処理を行う
                    if (mPoweroffSwitchForBGM != null) {
                        mPoweroffSwitchForBGM.onHide();
                    }
                }
            });
        }
        // Taken for the first BGM, or when the stored name is non-null and differs. For example,
        // stored "a" and new "b": stopBgm resets the player and releases "a", then "b" is stored
        // and started.
        if (mBgmFDInfo == null
                || (mBgmFDInfo != null && mBgmFDInfo.getFileName() != null && !mBgmFDInfo
                        .getFileName().equals(fDInfo.getFileName()))) {
            // 今再生中の音楽、次に再生する音楽が違う場合、音楽を止める。
            stopBgm();
            // Assigned only after stopBgm, because stopBgm releases and clears mBgmFDInfo;
            // assigning first would release the new controller.
            mBgmFDInfo = fDInfo;
            // 開始されたので、powerOffSwitchのON処理を行う
            mPoweroffSwitchForBGM.onShow();
            return startMediaPlayer(mBgmPlayer, mBgmFDInfo, loopFlg);

        } else if (mBgmFDInfo != null && mBgmFDInfo.getFileName() != null
                && mBgmFDInfo.getFileName().equals(fDInfo.getFileName())) {
            // 既に再生しているBGMと同名の場合
            if (!isPlayeing(mBgmPlayer)) {
                // 非再生の場合は再生する
                // 開始されたので、powerOffSwitchのON処理を行う
                mPoweroffSwitchForBGM.onShow();
                // The new entry replaces the earlier one, which is released after the player has
                // been reset.
                VideoStreamController oldInfo = mBgmFDInfo;
                mBgmFDInfo = fDInfo;
                int result = startMediaPlayer(mBgmPlayer, mBgmFDInfo, loopFlg);
                // Reference comparison: when the caller passes the stored controller again,
                // releasing it would close the source that was just set.
                if (oldInfo != fDInfo) {
                    oldInfo.release();
                }
                return result;

            } else {
                // 再生中の場合は何もしない
                if (fDInfo != mBgmFDInfo) {
                    // The passed controller is not used while the same track plays, so it is
                    // released here unless it is the stored object; either way the manager ends up
                    // owning what it was given.
                    fDInfo.release();
                }
                return RESULT_OK_CODE;
            }
        }
        // Reached only when the stored controller has a null file name; nothing is started then.
        return RESULT_OK_CODE;
    }


    /**
     * SEを再生する
     *
     * @param fDInfo
     *            再生対象情報
     * @return 処理結果
     *
     * @hide
     */
    public int playSound(VideoStreamController fDInfo) {

        // Created once like the BGM player; the completion listener hides only the SE handle.
        if (mSoundPlayer == null) {
            mSoundPlayer = new MediaPlayer();
            // Listener
            setMediaPlayerListener(mSoundPlayer);
            // リスナーの登録
            mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mPoweroffSwitchForSound != null) {
                        mPoweroffSwitchForSound.onHide();
                    }
                }
            });
        }
        // With a different name, stopSound resets the player and releases and clears mSoundFDInfo.
        // With the same name there is no stop, but startMediaPlayer resets anyway, so a repeated
        // SE plays again from the start.
        if (mSoundFDInfo != null && mSoundFDInfo.getFileName() != null &&
          !mSoundFDInfo.getFileName().equals(fDInfo.getFileName())) {
            // 今再生中の音楽、次に再生する音楽が違う場合、音楽を止める。
            stopSound();
        }
        // 開始されたので、powerOffSwitchのON処理を行う
        mPoweroffSwitchForSound.onShow();
        // Captured after any stopSound, so it is null when stopSound ran and the same-name
        // controller otherwise; that controller is released after the reset inside
        // startMediaPlayer.
        VideoStreamController oldInfo = mSoundFDInfo;
        mSoundFDInfo = fDInfo;
        int result = startMediaPlayer(mSoundPlayer, mSoundFDInfo, false);
        if (oldInfo != null && oldInfo != fDInfo) {
            oldInfo.release();
        }
        return result;
    }

    /**
     * BGMを停止する
     *
     * @return 処理結果
     *
     * @hide
     */
    public int stopBgm() {

        // 停止したので、powerOffSwitchのOFF処理を行う
        mPoweroffSwitchForBGM.onHide();
        // Cleared so that a later restart does not resume a track that was stopped after being
        // paused.
        mBgmPaused = false;
        // The reset result is always RESULT_OK_CODE and is overwritten below; the returned value
        // comes from deleteMediaFile.
        int result = stopMediaPlayer(mBgmPlayer);

        // 使用中でなければファイルディスクリプタを解放する
        result = deleteMediaFile(mBgmPlayer);

        return result;
    }

    /**
     * SEを停止する
     *
     * @return 処理結果
     *
     * @hide
     */
    public int stopSound() {

        // 停止したので、powerOffSwitchのOFF処理を行う
        mPoweroffSwitchForSound.onHide();
        // Same as for BGM: a stopped SE must not be resumed by restart.
        mSoundPaused = false;
        int result = stopMediaPlayer(mSoundPlayer);

        // 使用中でなければファイルディスクリプタを解放する
        result = deleteMediaFile(mSoundPlayer);

        return result;
    }

    /**
     * 一時停止する（停止状態へ遷移する）
     * @hide
     */
    public void pause() {
        // Both handles are hidden whether or not anything is playing.
        mPoweroffSwitchForBGM.onHide();
        mPoweroffSwitchForSound.onHide();

        // Read before pausing, since isPlaying is false afterwards. The OR keeps the flag when
        // pause is called twice: the second call sees a paused player but must not forget it was
        // playing.
        mBgmPaused = mBgmPaused || isPlayeing(mBgmPlayer);
        mSoundPaused = mSoundPaused || isPlayeing(mSoundPlayer);
        pauseMediaPlayer(mBgmPlayer);
        pauseMediaPlayer(mSoundPlayer);
    }

    /**
     * 一時停止していた再生を再開する
     * @hide
     */
    public void restart() {
        // Both handles are shown even when nothing was paused.
        mPoweroffSwitchForBGM.onShow();
        mPoweroffSwitchForSound.onShow();

        // Only players that pause actually stopped are resumed; a player that was stopped, or
        // never playing, stays silent.
        if (mBgmPaused) {
            reStartMediaPlayer(mBgmPlayer);
        }
        if (mSoundPaused) {
            reStartMediaPlayer(mSoundPlayer);
        }
        mBgmPaused = false;
        mSoundPaused = false;
    }

    /**
     * powerOffSwitchの登録を解除する
     */
    public void releaseMemory() {
        // After this the handles are null, so initialize must run again before any play, stop,
        // pause or restart.
        CallbackRegistry.removeCallback(mPoweroffSwitchForBGM);
        mPoweroffSwitchForBGM = null;
        CallbackRegistry.removeCallback(mPoweroffSwitchForSound);
        mPoweroffSwitchForSound = null;
    }

    /**
     * 再生対象ファイルをMediaPlayerへセットする
     *
     * @param mediaPlayer
     *            再生に使用するMediaPlayer
     * @param fDInfo
     *            再生対象情報
     * @param loopFlg
     *            true ループ再生
     * @return 処理結果
     *
     */
    private int startMediaPlayer(MediaPlayer mediaPlayer, VideoStreamController fDInfo,
            boolean loopFlg) {

        // A null player is treated as success; both callers create their player before getting
        // here.
        if (mediaPlayer == null) {
            return RESULT_OK_CODE;
        }

        try {
            // reset returns the player to the Idle state, which MediaPlayer requires before
            // setDataSource.
            stopMediaPlayer(mediaPlayer);

            // 音声ファイルデータをPlayerへセットする
            fDInfo.setDataSource(mediaPlayer);

            // リソースの準備を行う
            synchronized (mediaPlayer){
                // Synchronous prepare blocks until the source is ready. Locking on the player
                // matches the lock in stopMediaPlayer, so a reset cannot interleave with prepare.
                mediaPlayer.prepare();
                AppLogger.logDebug("[startMediaPlayer]play sound");
            }

            // 音量設定
            reloadVolume(mContext, mediaPlayer);

            // Set after prepare and volume; the player is then started through the
            // OnPreparedListener.
            mediaPlayer.setLooping(loopFlg);

        } catch (IllegalStateException e) {
            // Failures from setDataSource or prepare become RESULT_ERROR_CODE; other runtime
            // exceptions propagate, and the dispatching playSound catches them.
            e.printStackTrace();
            return RESULT_ERROR_CODE;
        } catch (IOException e) {
            e.printStackTrace();
            return RESULT_ERROR_CODE;
        }

        return RESULT_OK_CODE;
    }

    /**
     * MediaPlayerをリセットします
     *
     * @param mediaPlayer
     *            停止させるMediaPlayer
     * @return 処理結果
     */
    private static int stopMediaPlayer(MediaPlayer mediaPlayer) {

        // A player that was never created is skipped, and the result is always RESULT_OK_CODE.
        if (mediaPlayer != null) {
            synchronized (mediaPlayer){
                // MediaPlayerをリセットする
                mediaPlayer.reset();
            }
        }
        return RESULT_OK_CODE;
    }

    /**
     * MediaPlayerを一時停止する
     *
     * @param mediaPlayer
     *            停止させるMediaPlayer
     */
    private static void pauseMediaPlayer(MediaPlayer mediaPlayer) {

        if (mediaPlayer != null) {
            // pause is only valid while playing, so the isPlaying check avoids an
            // IllegalStateException on an idle or reset player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * MediaPlayerを再開する
     *
     * @param mediaPlayer
     *            再開させるMediaPlayer
     */
    private static void reStartMediaPlayer(MediaPlayer mediaPlayer) {

        if (mediaPlayer != null) {
            // start on a paused player resumes from the paused position.
            mediaPlayer.start();
        }
    }

    /**
     * 不要なファイルディスクリプタを解放する
     *
     * @param mediaPlayer
     *            対象となるMediaPlayer
     * @return 処理結果
     */
    private int deleteMediaFile(MediaPlayer mediaPlayer) {

        if (mediaPlayer == null) {
            return RESULT_OK_CODE;
        }

        // Selects which stored controller belongs to the given player; a player that is neither
        // falls through to RESULT_ERROR_CODE.
        if (mediaPlayer.equals(mBgmPlayer)) {
            // BGMの場合
            if (!isEnableFilePath(mBgmFDInfo)) {
                // 現在使用していないファイル
                if (mBgmFDInfo != null) {
                    // ファイルディスクリプタ開放する
                    mBgmFDInfo.release();
                    mBgmFDInfo = null;
                }
                return RESULT_OK_CODE;
            } else {
                // 現在使用中のファイルのため、削除しない
                return RESULT_ERROR_CODE;
            }
        } else if (mediaPlayer.equals(mSoundPlayer)) {
            // Soundの場合
            if (!isEnableFilePath(mSoundFDInfo)) {
                // 現在使用していないファイル
                if (mSoundFDInfo != null) {
                    // ファイルディスクリプタ開放する
                    mSoundFDInfo.release();
                    mSoundFDInfo = null;
                }
                return RESULT_OK_CODE;
            } else {
                // 現在使用中のファイルのため、削除しない
                return RESULT_ERROR_CODE;
            }
        }

        return RESULT_ERROR_CODE;
    }

    /**
     * 再生中のファイルかを判別する
     *
     * @param fDInfo
     *            対象情報
     * @return true 再生中
     */
    private boolean isEnableFilePath(VideoStreamController fDInfo) {

        // Compares the given controller's name with both stored controllers, so a file counts as
        // in use if either player is currently playing it.
        if (fDInfo != null && mBgmFDInfo != null) {
            String currentA = fDInfo.getFileName();
            String storedA = mBgmFDInfo.getFileName();

            if (storedA != null && storedA.equals(currentA) && isPlayeing(mBgmPlayer)) {
                // BGMで再生中は使用中扱いとする
                return true;
            }
        }

        if (mSoundFDInfo != null && fDInfo != null) {
            String currentA = fDInfo.getFileName();
            String storedA = mSoundFDInfo.getFileName();

            if (storedA != null && storedA.equals(currentA) && isPlayeing(mSoundPlayer)) {
                // SEで再生中は使用中扱いとする
                return true;
            }
        }

        return false;
    }

    /**
     * 再生中かを判別する
     *
     * @param mediaPlayer
     *            対象となるMediaPlayer
     * @return true 再生中
     */
    private boolean isPlayeing(MediaPlayer mediaPlayer) {
        // A player that was never created counts as not playing.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * ボリューム設定値(DBに格納されている値)を返却する
     *
     * @return ボリューム設定値
     *
     * @hide
     */
    public float getVolume() {
        // Returns the stored level without applying mute.
        return getVolumeFromDb(mContext);
    }

    /**
     * DBからボリューム設定値を取得する
     *
     * @return ボリューム設定値
     */
    private static float getVolumeFromDb(Context context) {
        // DBからの取り出し(キー17: 再生音量)
        int playVolumeValueInt = DaoFactory2.getInstance(context).getFontDao().getIntSetting(17);
        // -1 means no value has been saved and yields 1.0. Otherwise the value is divided, for
        // example 50000 / 100000 = 0.5.
        float playVolumeValue = (playVolumeValueInt == -1) ?
                DEFAULT_VOLUME :
                playVolumeValueInt / (float) CONVERT_RATE;
        return playVolumeValue;
    }

    /**
     * ボリューム設定値をDBから取得しオーディオボリュームに反映する
     *
     * @hide
     */
    public void reloadVolume() {

        // Players that are still null are skipped inside setVolume.
        reloadVolume(mContext, mBgmPlayer);
        reloadVolume(mContext, mSoundPlayer);
    }

    /**
     * ボリューム設定値をDBから取得し、MediaPlayerに設定する
     *
     * @param mediaPlayer
     *            対象となるMediaPlayer
     *
     */
    public static void reloadVolume(Context context, MediaPlayer mediaPlayer) {
        // getPlayVolume returns 0 while muted, so this also applies mute.
        setVolume(mediaPlayer, getPlayVolume(context));
    }

    /**
     * ボリュームを設定する
     *
     * @param value
     *            ボリューム値
     *
     */
    private static void setVolume(MediaPlayer mediaPlayer, float value) {

        // A null player is ignored, so volume can be reloaded before either player exists.
        if (mediaPlayer != null) {
            // 左右のTrackに同じ値を設定
            mediaPlayer.setVolume(value, value);
        }
    }

    /**
     * ボリューム設定値をDBに保存し、オーディオボリュームに反映する
     *
     *
     * @param newValue
     *            ボリューム設定値
     *
     * @hide
     */
    public void setVolume(float newValue) {

        // The value is clamped and stored, then read back from the DB, so the players receive the
        // clamped and truncated value rather than newValue.
        setVolumeToDb(mContext, newValue);
        reloadVolume();
    }

    /**
     * ボリューム設定値をDBに保存する
     *
     * @param context Context
     * @param newValue ボリューム設定値
     */
    private static void setVolumeToDb(Context context, float newValue) {

        // The value is clamped to 0..MAX_VOLUME_VALUE; for example 20 becomes 15 and is stored as
        // 1500000.
        if (MAX_VOLUME_VALUE < newValue) {
            // 最大値を超えている場合は、最大値
            newValue = MAX_VOLUME_VALUE;
        } else if (newValue < 0) {
            // 最小値を下回っている場合は、最小値
            newValue = 0;
        }

        // 新しい値をDBに登録(キー17: 再生音量)
        int newValueInt = (int) (newValue * CONVERT_RATE);
        // The cast truncates, so 0.333333 × 100000 = 33333.3 is stored as 33333.
        DaoFactory2.getInstance(context).getFontDao().saveSetting(17, newValueInt);

    }

    /**
     * ミュート設定を取得する
     *
     * @return true ミュートON , false ミュートOFF
     *
     * @hide
     */
    public boolean isMute() {
        // The flag is static, so every MediaManager instance reports the same value.
        return mIsMute;
    }

    /**
     * ミュート設定を行う
     *
     * @param on
     *            true:ミュートON , false:ミュートOFF
     */
    public void setMute(boolean on) {
        // ミュート状態を更新
        mIsMute = on;

        // Only this instance's players are updated now; other instances pick up the flag on their
        // next volume reload.
        reloadVolume();
    }

    /**
     * このオブジェクトが利用しているメンバー変数を初期化する。
     */
    public void initialize() {
        // powerOffSwitchの登録
        mPoweroffSwitchForSound = CallbackRegistry.registerCallback();
        // The handles are created here and cleared only by releaseMemory.
        mPoweroffSwitchForBGM   = CallbackRegistry.registerCallback();
    }

    /**
     *
     * 現在再生している時間を取得する
     *
     * @return 現在再生している時間(単位:ミリ秒)
     *
     * @hide
     */
    public int getCurrentPosition() {

        // Reports the BGM player only, and 0 before it is created.
        if (mBgmPlayer == null) {
            return 0;
        }
        return mBgmPlayer.getCurrentPosition();
    }

    /**
     * 音声ファイルの長さを取得する
     *
     * @return 音声ファイルの長さ(単位:ミリ秒)
     *
     * @hide
     */
    public int getDuration() {

        if (mBgmPlayer == null) {
            return 0;
        }
        return mBgmPlayer.getDuration();
    }

    /**
     * 音声ファイルの再生位置を変更する
     *
     * @param milliseconds
     *            変更先の位置(単位:ミリ秒)
     *
     * @hide
     */
    public void seekTo(int milliseconds) {

        if (mBgmPlayer != null) {
            // Applies to BGM only; it is ignored before the player exists.
            mBgmPlayer.seekTo(milliseconds);
        }
    }

    /**
     * コンテンツイベントリスナを設定します
     *
     * @param listener コンテンツイベントリスナ
     */
    public void setContentEventListener(ViewerActivityControl listener){
        // The listener is called without a null check in the SE and storage-space paths, so it
        // must be set before those run.
        mContentEventListener = listener;
    }

    /**
     * 音声再生
     *
     * @param fDInfo 対象情報
     * @param media_type 再生タイプ
     * @return 処理結果
     * @hide
     */
    public int playSound(VideoStreamController fDInfo, int media_type, ViewerUtils.CancelSignal cancellationSignal) {

        // Starts as RESULT_ERROR_CODE so that the catch block returns an error unless a later
        // assignment changed it.
        int result = RESULT_ERROR_CODE;

        try {
            // An empty or null file name is a no-op success, and the controller is not released.
            if (TextUtils.isEmpty(fDInfo.getFileName())) {
                return RESULT_OK_CODE;  // エラーでなく、想定/規定する処理とする
            }

            // Only local files get the space check; when there is no content manager the size
            // passed is 0.
            if (!fDInfo.isStreaming()) {
                double remainingSpace = ViewerUtils.getRemainingSpaceMb(fDInfo.getContentManager() != null
                        ? fDInfo.getContentManager().sizeOf(fDInfo.getFileName()) : 0);
                // A negative value is the shortfall. It is rounded to one decimal with
                // RoundingMode.UP and negated, so the dialog receives a positive figure.
                if (remainingSpace < 0) {
                    // ストレージ残量不足
                    if (media_type == 0) {
                        // Only the SE type raises the dialog and returns an error; the BGM types
                        // return RESULT_OK_CODE silently below.
                        mContentEventListener.onShowAlertDialog(78021, null, 1,
                                Double.valueOf(-ViewerUtils.roundDouble(remainingSpace, 1, RoundingMode.UP)));
                        return RESULT_ERROR_CODE;
                    }
                    return RESULT_OK_CODE;
                }
                // 再生にはファイルが実際に存在していることが条件
                if (!fDInfo.prepareSource(mContext)) {
                    // When prepareSource fails, the request is skipped as a success without an
                    // alert.
                    return RESULT_OK_CODE;
                }
            }

            // Type 0 is SE, 4 is BGM once and 5 is looping BGM; any other type returns
            // RESULT_ERROR_CODE.
            switch (media_type) {
                case 0:
                    // 効果音
                    result = playSound(fDInfo);
                    // When the SE fails to start, the controller is released and the user is
                    // alerted.
                    if (result == RESULT_ERROR_CODE) {
                        fDInfo.release();
                        mContentEventListener.onShowAlertDialog(79008, null, 1);
                    }
                    return result;
                case 4:
                    // BGM(ループなし)
                    return playBgm(fDInfo, false);
                case 5:
                    // BGM(ループ)
                    return playBgm(fDInfo, true);
                default:
                    // その他
                    return RESULT_ERROR_CODE;
            }

        }
        catch (Exception e){
            // Any exception, including a null fDInfo or a missing listener in the branches above,
            // releases the controller and then either alerts or logs.
            if(fDInfo != null){
                fDInfo.release();
            }
            if(mContentEventListener != null){
                mContentEventListener.onShowAlertDialog(73004, null, 1);
            }else{
                FenroLorLogger.error();
            }
            // Usually RESULT_ERROR_CODE; it holds another value only if the exception came after
            // result was assigned.
            return result;
        }
    }

    /* 準備完了時に再生を開始するリスナを返す */
    private static MediaPlayer.OnPreparedListener getOnPreparedListener() {

        // Playback starts as soon as preparation finishes, which is how every prepared player here
        // begins playing.
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // ソースの用意ができたら再生開始.
                mp.start();
            }
        };
    }

    /**
     * リスナーの登録
     * @param mediaPlayer
     */
    private static void setMediaPlayerListener(MediaPlayer mediaPlayer) {

        // A null player is ignored. Both paths route output as music: AudioAttributes on API 30
        // and above, and the stream type below that.
        if (mediaPlayer != null) {

            // リスナーの登録
            mediaPlayer.setOnPreparedListener(getOnPreparedListener());

            // API 30以上ではAudioAttributes、それ未満ではsetAudioStreamTypeを使用する
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                AudioAttributes audioAttributes =
                        new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                mediaPlayer.setAudioAttributes(audioAttributes);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * ミュート対応したボリューム設定値を取得する
     *
     * @return ミュート対応したボリューム設定値
     */
    private static float getPlayVolume(Context context) {
        // Mute overrides the stored level without changing it, so turning mute off restores the
        // saved volume.
        if (mIsMute) { // ミュートONの場合はゼロをセット
            return 0;
        }
        return getVolumeFromDb(context);
    }
}
