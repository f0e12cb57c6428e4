/*
 * A floating palette that lets the user set the device's music-stream volume through a SeekBar.
 * Slider progress (0–100) is mapped to a 0–15 level in iSoundFlg, and that level is scaled to the
 * stream's own range before it is passed to AudioManager. refreshVolume reads the stream back
 * whenever the palette becomes visible or gains window focus, and updateProgress then moves the
 * thumb to match. Touch, trackball, back-key and volume-key handlers swallow stray input, and
 * releaseAudio discards the registered callback handle exactly once.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alvelio.menu.ScrapMenuController;

import app.viewer.ActionCallback;

import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 *
 * 音量調整ＳｅｅｋＢａｒ
 */
public class VolumeAdjustmentPalette extends LinearLayout implements ActionCallback {

    /** シークバー上のつまみ対角線長さ(dp)の基準値。 */
    private static final int THUMB_SIZE_DIAGONAL_BASE = 30;

    /** 独自のつまみ画像に使用するシークバー上のつまみ対角線長さ(dp)の基準値。 */
    private static final int THUMB_SIZE_DIAGONAL_CUSTOM_BASE = 30;

    /** シークバーの幅(dp)。 */
    private static final int SEEKBAR_WIDTH = 600;

    /** シークバーの幅から差し引くオフセット。 */
    private static final int SEEKBAR_WIDTH_LANDSCAPE_OFFSET = 124;

    /** シークバー上の左つまみ対角線長さ(dp)分左パディング値。 */
    private static final int THUMB_SIZE_LEFT_PADDING_DIAGONAL = 55;

    /** シークバー上の右つまみ対角線長さ(dp)分右パディング値。 */
    private static final int THUMB_SIZE_RIGHT_PADDING_DIAGONAL = 65;

    /** パレット下部の余白(dp)。 */
    private static final float PALETTE_PADDING_BOTTOM = 20.0f;

    /**
     * Obtained in the constructor and used for every read and write of STREAM_MUSIC and the ringer
     * mode.
     */
    private AudioManager audioManager;
    // 最大ボリューム
    private int maxVolume = 0;
    // 現在ボリューム
    private int currentVolume = 0;
    // 設定ボリューム
    private int setVolume = 0;
    // 音量ﾌﾗｸﾞ int currentVolume*SOUND_LEVEL_MAX/maxVolume
    private int iSoundFlg = 0;

    // 進捗量から音量設定値を求める際のオフセット
    private int progressOffset = 0;

    /**
     * Bound from the inflated layout; its progress range is reset to PROGRESS_MAX by each
     * refreshVolume call.
     */
    private SeekBar volumeSlider = null;

    /* プログレスバー最大進捗量 */
    private static final int PROGRESS_MAX = 100;

    /**
     * Integer division gives 100 / 2 / 3 = 16.
     */
    private static final int PROGRESS_BASE_NOT_VIB = (PROGRESS_MAX / 2 / 3);

    /* シークバー音量最大値 */
    private static final int SOUND_LEVEL_MAX = 15;

    /* 音量解放フラグ */
    private boolean released = false;

    // 音量変更時に音を鳴らすかどうか
    private boolean playSound = true;

    /* 縦幕の際の幅 */
    private int seekBarWidthPort = 0;
    /* 横幕の際の幅 */
    private int seekBarWidthLand = 0;

    /**
     * Only checked for null in onTouchEvent, where it decides whether an ACTION_DOWN is claimed.
     */
    private ScrapMenuController dolyMenuListener = null;

    /* 登録したコールバック */
    private CallbackRegistry.CallbackHandle volumeHandle;

    /**
     * コンストラクタ
     *
     * @param context Activity
     */
    public VolumeAdjustmentPalette(Context context) {
        super(context);

        // Inflated with no parent, so it takes no layout parameters from this palette until
        // addView attaches it.
        View view =
                LayoutInflater.from(getContext()).inflate(
                        ConstantAliases.Layout.volumeAdjustmentPalette,
                        null);

        setGravity(Gravity.CENTER);

        float paddingBottomDp = PALETTE_PADDING_BOTTOM;
        // Converts dpi to a dp-to-px factor; for example, 320 dpi gives 2.0, so 20 dp becomes
        // floor(40.0) = 40 px of bottom padding.
        float densityDpi = DeviceCompat.getDensityDpi(getContext()) / 160.0f;
        int paddingBottomPx = (int) Math.floor(densityDpi * paddingBottomDp);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                paddingBottomPx);

        // view全体にonTouchListenerを
        // 設定して何もしないようにすることで、
        // シークバー範囲外でのイベントを祓う。
        view.setOnTouchListener(touchListener);

        addView(view);

        this.volumeSlider = (SeekBar)findViewById(ConstantAliases.Id.volumeSeekBar);
        String service = Context.AUDIO_SERVICE;
        audioManager  = (AudioManager) getContext().getSystemService(service);
        // Registered here and discarded only through releaseAudio, guarded by the released flag.
        volumeHandle = CallbackRegistry.registerCallback();
        volumeHandle.onShow();

        // シークバーリスナーを設定
        volumeSlider.setOnSeekBarChangeListener(seekBarListener);
        // フォーカス設定
        volumeSlider.setFocusable(false);
        volumeSlider.setFocusableInTouchMode(false);
        // フォーカス設定
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The palette itself, not the slider, takes focus so that keyListener receives key events.
        requestFocus();
        requestFocusFromTouch();

        this.setOnKeyListener(keyListener);

        // Must run after volumeSlider is bound, because it sets the thumb, padding and width on
        // it.
        layoutSlider();

        /* シークバーの有効状態を再設定する */
        volumeSlider.setEnabled(false);
        // Toggling the enabled state makes the slider re-evaluate its drawable state, so the
        // custom StateListDrawable shows the enabled thumb image.
        volumeSlider.setEnabled(true);

        // ｸﾞﾛｰﾊﾞﾙ音量が無音の場合
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
        {
            // maxVolume is still 0 at this point, so setVolumeLevel computes 0 and writes volume 0
            // to the stream; with the default playSound of true the write always happens, even
            // though the level is already 0.
            setVolumeProgress(0, playSound);
        }
    }

    /**
     * ハードウェア解放.
     */
    private void releaseAudio() {
        // The flag makes repeated calls from back, volume keys, touch-up, detach and release()
        // harmless.
        if (!released) {
            released = true;
            CallbackRegistry.discardCallback(this.volumeHandle);
        }
    }

    /**
     * シークバーを初期化します。
     */
    private void layoutSlider() {
        
        // The same dpi/160 factor as in the constructor, combined with the smallest-width ratio to
        // size the custom thumb.
        float densityDpi = DeviceCompat.getDensityDpi(getContext()) / 160.0f;
        float ratio = ViewerUtils.getSmallestDpRatio(getContext());
        ViewGroup.LayoutParams lp;

        // 標準のつまみを使わない場合
        if (!DeviceCompat.usesDefaultSeekBarThumb()) {
            // つまみを作成
            int thumbSize = (int) (THUMB_SIZE_DIAGONAL_CUSTOM_BASE * ratio * densityDpi);

            StateListDrawable states = new StateListDrawable();
            Bitmap bitmapEnabled = BitmapFactory.decodeResource(getContext().getResources(),
                    ConstantAliases.Drawable.volumeThumbDisabled);
            // Both state bitmaps are scaled to the same square of thumbSize px, so the thumb keeps
            // its size when the enabled state changes.
            Bitmap resizeEnabled = Bitmap.createScaledBitmap(bitmapEnabled, thumbSize, thumbSize, true);
            BitmapDrawable bitmapDrawableEnabled = new BitmapDrawable(null, resizeEnabled);
            states.addState(new int[]{-android.R.attr.state_enabled}, bitmapDrawableEnabled);

            Bitmap bitmapOtherwise = BitmapFactory.decodeResource(getContext().getResources(),
                    ConstantAliases.Drawable.volumeThumb);
            Bitmap resizeOtherwise = Bitmap.createScaledBitmap(bitmapOtherwise, thumbSize, thumbSize, true);
            BitmapDrawable bitmapDrawableOtherwise = new BitmapDrawable(null, resizeOtherwise);
            // The empty state set matches everything, so it must be added after the disabled
            // entry; StateListDrawable uses the first entry that matches.
            states.addState(new int[]{}, bitmapDrawableOtherwise);

            volumeSlider.setThumb(states);
        }

        float ratioWidpx = ViewerUtils.getScreenWidthDp(getContext());
        // Both sides share this scaled base, but the fixed extra on the right (65) is larger than
        // on the left (55), so the track is not centred.
        int paddingThumb = (int) (THUMB_SIZE_DIAGONAL_BASE * ratioWidpx);

        // つまみ部分に対する保護領域を追加
        volumeSlider.setPadding(
                paddingThumb + THUMB_SIZE_LEFT_PADDING_DIAGONAL,
                0,
                paddingThumb + THUMB_SIZE_RIGHT_PADDING_DIAGONAL,
                0);

        lp = volumeSlider.getLayoutParams();
        // Landscape and portrait receive the same computed width; both fields are kept so that
        // onV15V8UpdateScreen can reapply them.
        seekBarWidthLand =
            seekBarWidthPort =
            (int)((ratioWidpx * SEEKBAR_WIDTH) - SEEKBAR_WIDTH_LANDSCAPE_OFFSET);
        switch (getContext().getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            lp.width = seekBarWidthLand;
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            lp.width = seekBarWidthPort;
            break;
        // For an undefined orientation, the width from the layout resource is left unchanged.
        default:
            break;
        }
        volumeSlider.setLayoutParams(lp);
    }

    /**
     * @param volume ボリューム数値。
     * @param playSound 変更時に音を鳴らすかどうか
     */
    private void setVolumeLevel(final int volume, boolean playSound) {

        // When the level is unchanged and no sound is requested, the call does nothing, so
        // repeated onProgressChanged events for the same level cost nothing.
        if (iSoundFlg != volume || playSound)
        {
            iSoundFlg = volume;
            // Scales the 0–15 level to the stream's range; for example, level 6 with a maximum of
            // 25 gives 150 / 15 = 10.
            setVolume = ((iSoundFlg * maxVolume) / SOUND_LEVEL_MAX);

            if (maxVolume < setVolume) {
                // 最大ボリュームで制限
                setVolume = maxVolume;
            }

            // A second check, because several levels can truncate to the same stream volume when
            // maxVolume is below 15.
            if (currentVolume != setVolume || playSound)
            {
                currentVolume = setVolume;

                // 非静音の場合は通常モードにする
                if (DeviceCompat.needsRingerModeNormal() && volume != 0) {
                    // Only a non-zero level forces normal ringer mode, so dragging to 0 leaves a
                    // silent or vibrate mode as it is.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                
                if (playSound) {
                    // 音を鳴らして設定
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    // 音を鳴らさずに設定
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
                }
            }
        }
    }

    /**
     * 進捗量でボリュームを設定します。
     *
     * @param progress 進捗量
     */
    private void setVolumeProgress(final int progress, boolean playSound) {
        // 音量フラグ計算
        int volume = levelFromProgress(progress);
        // Goes through levelFromProgress, so the offset set by refreshVolume applies here.
        setVolumeLevel(volume, playSound);
    }

    /**
     * プログレスバーの表示を更新します。
     */
    private void updateProgress() {
        if (volumeSlider != null) {
            // Inverse of the level mapping; for example, level 6 gives 600 / 15 = 40.
            int progress = iSoundFlg * PROGRESS_MAX / SOUND_LEVEL_MAX;
            volumeSlider.setProgress(progress);
        }
    }

    /**
     * 音量調整に利用するリスナー.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Dragging changes the volume silently; the audible confirmation is left to
                // onStopTrackingTouch.
                setVolumeProgress(progress, false);
            } catch (Exception e) {
                printError(e);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // NOP
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // Snaps the thumb to the exact position of the current level; for example, level 7
                // gives 700 / 15 = 46. Adding the offset of 3 maps this back to 49 × 15 / 100 = 7,
                // the same level.
                int progress = progressFromLevel(iSoundFlg);
                // Sends the volume again with the configured playSound flag, so a sound plays once
                // when the finger lifts.
                setVolumeProgress(progress, playSound);
                volumeSlider.setProgress(progress);

                AppLogger.logDebug("[VolumeAdjustmentPalette]volume's changed. current level:" + iSoundFlg);
            } catch (Exception e) {
                printError(e);
            }
        }
    };

    /**
     * タッチ機能のシャットダウン.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Consumes every touch on the inflated content, so touches outside the SeekBar never
            // reach views behind the palette.
            return true;
        }
    };

    /**
     * キー操作の制御
     */
    private OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // D-pad keys are consumed so that focus cannot move away from the palette.
                    return true;
                case KeyEvent.KEYCODE_BACK: 
                    // ［キャンセル］(戻る)キーが押された場合はリリース要求
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        releaseAudio();
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP :
                case KeyEvent.KEYCODE_VOLUME_DOWN :
                    // ＋－ボリュームキーのイベント
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // ＋－ボリュームキーの押下のときのみ、リリース要求
                        releaseAudio();
                    }
                    // Returns false so that the system still handles the volume change itself
                    // after the callback is released.
                    return false;
                default:
                    return false;
                }
            } catch (Exception e) {
                printError(e);
                // Any failure leaves the key unconsumed.
                return false;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // Detaching from the window always drops the callback handle, even if no key or touch
            // did so earlier.
            releaseAudio();
        } catch (Exception e) {
            printError(e);
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // 通常のディスパッチ処理を行わずに、
        // 検出されたとして処理を続行させる。
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            // リスナー未設定で押下された場合
            if (null == dolyMenuListener && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Without a listener, the gesture is not claimed, so the later ACTION_UP does not
                // reach this view and releaseAudio is not called from here.
                return false;
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                releaseAudio();
            }

        } catch (Exception e) {
            printError(e);
        }

        // Every other event, including ones whose handling threw, is reported as consumed.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            try {
                
                // Picks up volume changes made elsewhere while the window was unfocused.
                refreshVolume();

            } catch (Exception e) {
                printError(e);
            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            try {
                // Another refresh point, alongside focus and setVisibility, so the thumb matches
                // the stream each time the palette appears.
                refreshVolume();
            } catch (Exception e) {
                printError(e);
            }
        }
    }

    /**
     * エラーを出力します。
     *
     * @param e 例外
     */
    private void printError(final Exception e) {
        e.printStackTrace();
    }

    /**
     * 画面を初期化します。
     */
    public void reload() {
        // Recomputes sizes first, then reads the stream, so that the thumb is placed on a slider
        // of the current width.
        layoutSlider();
        refreshVolume();
    }

    /**
     * 現在のボリュームを取得して表示を更新します。
     */
    public void syncVolume() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Divides by the maxVolume stored by the last refreshVolume call, so it must run after
        // one; until then maxVolume is 0.
        iSoundFlg = (currentVolume * SOUND_LEVEL_MAX) / maxVolume;
        updateProgress();
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    private void refreshVolume() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, a current volume of 10 with a maximum of 25 gives 150 / 25 = 6, which
        // updateProgress shows as 40.
        iSoundFlg = (currentVolume * SOUND_LEVEL_MAX) / maxVolume;
        // Adding 3 before scaling lets progress 97 reach level (97 + 3) × 15 / 100 = 15; without
        // it, only progress 100 would reach the top level.
        progressOffset = 3;
        volumeSlider.setMax(PROGRESS_MAX);
        updateProgress();
    }

    /**
     * ボリューム変更時のコントロールフラグ設定
     * @param playSound
     */
    public void setIsPlaySound(boolean playSound) {
        // Read by onStopTrackingTouch when the drag ends; the constructor has already used the
        // default value of true.
        this.playSound = playSound;
    }

    public void onV15V8UpdateScreen(Configuration newConfig) {
        // 画面の向きに応じてシークバーの幅を再設定する。
        ViewGroup.LayoutParams lp = volumeSlider.getLayoutParams();
        // Reuses the widths stored by the last layoutSlider call instead of recomputing them from
        // the screen metrics.
        switch (newConfig.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            lp.width = seekBarWidthLand;
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            lp.width = seekBarWidthPort;
            break;
        default:
            break;
        }
        volumeSlider.setLayoutParams(lp);
    }

    public void setOnDolyMenuListener(ScrapMenuController listener) {
        this.dolyMenuListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Runs after super, so show() and any direct call with VISIBLE read the stream and
            // move the thumb.
            refreshVolume();
        }
    }

    @Override
    public void release() {
        // Lets ActionCallback users release the handle through the same once-only path.
        this.releaseAudio();
    }

    /**
     * 入力された音量進捗量に対し、音量設定値を返却します。
     *
     * @param progress 音量進捗量
     * @return 音量設定値
     */
    private int levelFromProgress(int progress) {
        // The result stays within 0–15 for progress 0–100, because the maximum is 103 × 15 / 100 =
        // 15 with integer division.
        return (progress + progressOffset) * SOUND_LEVEL_MAX / PROGRESS_MAX;
    }

    /**
     * 入力された音量設定値に対し、音量進捗量を返却します。
     *
     * @param progress 音量設定値
     * @return 音量進捗量
     */
    private int progressFromLevel(int progress) {
        // Takes a level, despite the parameter name, and returns a progress between 0 and 100; for
        // example, level 15 gives 100.
        return progress * PROGRESS_MAX / SOUND_LEVEL_MAX;
    }
}
