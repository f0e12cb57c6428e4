/*
 * Provides a full-width overlay that lets the user set screen brightness with a ten-step seek bar,
 * preset max and min buttons, and a toggle for automatic brightness. The constructor inflates the
 * layout, sizes the seek bar thumb and width from screen density, reads the current system mode
 * and brightness into the bar, and registers a CallbackRegistry handle. Seek bar changes are first
 * applied to the host Window's attributes, then written to Settings.System when a drag ends or a
 * preset is tapped. setWindow must be called before any change can reach the screen. Touch release
 * outside the inner panel, the back key and hide() discard the handle.
 */
package com.alvelio.menu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import app.viewer.ActionCallback;
import jp.co.welrirel.bsfw.cmc.dbaccess.BookViewSettings;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.FenroLorLogger;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * 画面輝度調整用のビュー
 */
public class BrightnessControlView extends LinearLayout implements ActionCallback{
    /** スクリーン輝度表示時最大幅 (縦画面時) */
    private static final int PORTRAIT_WIDTH = 600;
    /** スクリーン輝度表示時最大幅 (横画面時) */
    private static final int LANDSCAPE_WIDTH = 720;
    /** 最大幅調整のための値(低解像度用) */
    private static final int LOW_DENSITY_MARGIN = 124;
    private static final int MARGIN_SMALL = 55;
    private static final int MARGIN_MEDIUM = 65;
    /** 画面輝度最大値 */
    private static final int MAX_BRIGHTNESS = 255;
    /** 画面輝度補正値 */
    private static final int BRIGHTNESS_OFFSET = 30;
    /** 画面輝度最小値 */
    private static final float MIN_BRIGHTNESS_FRACTION = 0.0f;
    /** 画面調整バー刻み幅 */
    private static final int PROGRESS_STEP = 25;
    /** 画面調整バー最大値 */
    private static final int MAX_PROGRESS = 225;

    /**
     * Names the system setting that getAutoBrightness reads and setAutoBrightness writes; the two
     * mode constants below are the platform's manual and automatic values for it.
     */
    public static final String SCREEN_BRIGHTNESS_MODE_KEY = "screen_brightness_mode";
    public static final int BRIGHTNESS_MODE_MANUAL = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    public static final int BRIGHTNESS_MODE_AUTO = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    /** 画面輝度初期値 */
    private static final int DEFAULT_BRIGHTNESS = 30;
    /** 画面輝度初期値調整値 */
    private static final int BRIGHTNESS_THRESHOLD = 30;

    /**
     * Runs from 0 to MAX_PROGRESS and is snapped to steps of PROGRESS_STEP, giving ten positions
     * (0, 25, …, 225).
     */
    private SeekBar seekBar = null;

    private ImageView autoButton = null;

    /**
     * Last value applied to the window, always snapped progress plus BRIGHTNESS_OFFSET (30 to
     * 255); this is the value written to the system setting, and it stays 0 until a window is set
     * and a change is applied.
     */
    private int brightness = 0;
    /** 現在のWindow格納用 */
    private Window window = null;
    /** WindowManagerのLayoutParams格納用 */
    private WindowManager.LayoutParams windowAttributes = null;
    /** 縦向きSeekBar Width保持用 */
    private int portraitWidth = 0;
    /** 横向きSeekBar Width保持用 */
    private int landscapeWidth = 0;

    /**
     * Obtained at the end of the constructor and discarded on touch release, the back key,
     * dismissController and hide; show() calls onShow on the same handle again.
     */
    private CallbackRegistry.CallbackHandle controller;
    /** SeekBar関連処理用Listener */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // While automatic mode is on, the bar's movement leaves the window brightness untouched;
        // otherwise every change, including ones made by setProgress, goes through
        // setWindowLayoutBrightness.
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            try{
                // Auto Check
                if (!getAutoBrightness()) {
                    setWindowLayoutBrightness(progress);
                }
            }
            catch (Exception e) {
                showException(e);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        // Snaps the released position to the nearest step, then persists the value the window now
        // shows.
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            try{
                final int index = snapProgress(seekBar.getProgress());

                // Setting the snapped progress fires onProgressChanged, which refreshes the
                // brightness field before it is written below, e.g. release at 37 snaps to 25 and
                // stores 55.
                seekBar.setProgress(index);
                AppLogger.logDebug("brightness's changed. current level:"+brightness);
                FenroLorLogger.warn("setSytem:"+brightness);
                setBrightnessSystemPutInt(brightness);
            }
            catch (Exception e) {
                showException(e);
            }
        }
    };

    /** 自動調整設定関連処理用Listener */
    private OnClickListener autoClickListener = new OnClickListener() {
        // Flips the current system mode, updates the button image and bar enablement, then either
        // hands the window back to system brightness or reapplies the bar's value.
        @Override
        public void onClick(View v) {
            try{
                final boolean status = !getAutoBrightness();
                AppLogger.logDebug("selected auto adjustment. current status:"+status);

                setAutoBrightness(status);
                setInitAutoBrightnessLayout(status);

                // 自動調整オフの場合、輝度反映
                if (status) {
                    // 値設定しない
                    resetWindowBrightness();
                }
                else {
                    // 自動OFF時SeekBarの値から輝度を反映して表示する
                    setWindowLayoutBrightness(seekBar.getProgress());
                }
            }
            catch (Exception e) {
                showException(e);
            }
        }
    };

    /** ウィンドウクリック無効処理用Listener */
    private OnTouchListener blockTouchListener = new OnTouchListener() {
        // Consuming every touch on the inner panel keeps those touches from reaching the root
        // listener, so only touches outside the panel can close the view.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Do nothing and prevent transmission of the Touch Event.
            return true;
        }
    };


    /** touch listener */
    private OnTouchListener rootTouchListener = new OnTouchListener() {
        // Consumes all touches on the root; only ACTION_UP acts, while DOWN and MOVE are taken
        // without effect so the gesture keeps reaching this listener.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Releasing a touch outside the inner panel discards the controller
                        // handle, which is how a tap on the surrounding area closes the menu.
                        CallbackRegistry.discardCallback(controller);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        break;
                    }
                }
            }
            catch (Exception e) {
                showException(e);
            }
            return true;
        }
    };

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public BrightnessControlView(Context context) {
        super(context);

        // Base thumb edge length before scaling by the smallest-dp ratio and density.
        final int brightnessStep = 30;

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View layoutView = inflater.inflate(ConstantAliases.Layouts.brightness_control_layout, null);

        setGravity(Gravity.CENTER);
        addView(layoutView);

        setOnTouchListener(rootTouchListener);

        final LinearLayout subLayout = (LinearLayout) findViewById(ConstantAliases.ViewIds.brightness_set);

        subLayout.setOnTouchListener(blockTouchListener);

        // 画面輝度設定用パーセントバー設定
        seekBar = (SeekBar) findViewById(ConstantAliases.ViewIds.brightness_seek_bar);
        // The listener is attached before the initial setProgress calls in
        // syncBrightnessFromSettings, so those calls also go through it; while no window is set
        // they change nothing on screen.
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setSecondaryProgress(seekBar.getProgress());
        seekBar.setFocusable(true);
        seekBar.setFocusableInTouchMode(true);
        seekBar.requestFocus();
        seekBar.requestFocusFromTouch();
        /* FT_Drawable作成 */
        int densityDpi = DeviceCompat.getDensityDpi(getContext());
        // density倍率計算
        float densityValue = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // DP変換
        float width_dp  = ViewerUtils.getSmallestDpRatio(getContext());
        // Example: at 320 dpi densityValue is 2.0, so a ratio of 1.0 gives a thumb of 30 × 1.0 ×
        // 2.0 = 60 pixels square.
        int thumbSize = (int) (brightnessStep * width_dp * densityValue);
        // 対象端末以外の場合のみサム画像を設定
        if(!DeviceCompat.usesDefaultSeekBarThumb()) {
            //StateListDrawable生成
            StateListDrawable listShape = new StateListDrawable();

            //DisabledのDrawable設定
            Bitmap disabledSrc = BitmapFactory.decodeResource(
                    getContext().getResources(),
                    ConstantAliases.IntAliasGroupG.seek_thumb_disabled
            );
            Bitmap bitmapSrc = null;
            BitmapDrawable disabledThumb = null;
            bitmapSrc = Bitmap.createScaledBitmap(disabledSrc, thumbSize, thumbSize, true);
            disabledThumb = new BitmapDrawable(null, bitmapSrc);
            // The negated enabled attribute matches the disabled bar, which
            // setInitAutoBrightnessLayout produces while automatic mode is on.
            listShape.addState(new int[]{-android.R.attr.state_enabled}, disabledThumb);

            // Enabledのときのdrawable
            Bitmap showSrc = BitmapFactory.decodeResource(
                    getContext().getResources(),
                    ConstantAliases.IntAliasGroupG.seek_thumb);
            bitmapSrc = Bitmap.createScaledBitmap(showSrc, thumbSize, thumbSize, true);
            BitmapDrawable enabledThumb = new BitmapDrawable(null, bitmapSrc);
            // An empty state set matches every state; StateListDrawable takes the first matching
            // entry, so this must stay after the disabled entry or the disabled image would never
            // show.
            listShape.addState(new int[]{}, enabledThumb);

            seekBar.setThumb(listShape);
        }

        ViewGroup.LayoutParams params = seekBar.getLayoutParams();

        int orientation = getContext().getResources().getConfiguration().orientation;
        // Progressbar移動用のMargin
        float marginValue = 0f;

        // Each density band has its own factor; at 160 dpi the margin is floor(1.0 × 124) = 124,
        // and at 320 dpi it is floor(2.0 × 62) = 124.
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            marginValue = (float) Math.floor(densityValue * LOW_DENSITY_MARGIN);
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            marginValue = (float) Math.floor(densityValue * 82.666664F);
        } else {
            marginValue = (float) Math.floor(densityValue * 62);
        }

        // wxhは端末によってかわるので輝度調整ようにサイズを保持
        landscapeWidth = (int) (LANDSCAPE_WIDTH * width_dp - (int) marginValue);
        // Both widths are kept for applyOrientationWidth; example: a ratio of 1.0 with a margin of
        // 124 gives 596 in landscape and 476 in portrait.
        portraitWidth = (int) (PORTRAIT_WIDTH * width_dp - (int) marginValue);

        // With an orientation that is neither landscape nor portrait, the width from the inflated
        // layout is kept.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) landscapeWidth ;
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) portraitWidth;
        }
        seekBar.setLayoutParams(params);

        // 輝度自動調整用ボタン
        autoButton = (ImageView) findViewById(ConstantAliases.ViewIds.brightness_auto_button);
        // Without write permission the toggle is removed entirely; autoButton must be assigned
        // before the sync that follows, because that sync sets its image.
        if (canWriteSettings()) {
            autoButton.setOnClickListener(autoClickListener);
        }
        else {
            // 書き込み許可なしの場合、非表示
            AppLogger.logDebug("auto brightness button gone");
            autoButton.setVisibility(View.GONE);
        }
        /* =========================================================================================== */
        // 画面の輝度プログレス幅取得 + 画面の明るさ設定 + プログレス幅設定
        syncBrightnessFromSettings();
        // MAX値設定用
        findViewById(ConstantAliases.ViewIds.brightness_max_value).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppLogger.logDebug("selected brightness_max");
                // Moves the bar to 225, which gives window brightness 255/255 = 1.0 and stores
                // 255.
                setBrightness(MAX_PROGRESS);
            }
        });
        // MIN値設定用
        findViewById(ConstantAliases.ViewIds.brightness_min_value).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppLogger.logDebug("selected brightness_min");
                // Moves the bar to 0, which gives window brightness 30/255 and stores 30.
                setBrightness(0);
            }
        });
        // Registered only after the view is fully set up; the returned handle is what every later
        // discard call releases.
        controller = CallbackRegistry.registerCallback();
        controller.onShow();
    }

    /**
     * PROGRESSTUPDATE
     * @param progress 画面調整バーの位置
     * @return 画面輝度の現在値を表す数値(OFFSETあり)
     */
    private float toBrightnessFraction(int progress) {
        // Converts a 0–255 value to the 0.0–1.0 fraction used by window brightness; example: 130
        // gives about 0.51, and anything at or below 0 becomes 0.0.
        float fRet;
        fRet = progress /  (float)MAX_BRIGHTNESS;
        if (fRet <= MIN_BRIGHTNESS_FRACTION) {
            fRet = MIN_BRIGHTNESS_FRACTION;
        }
        return fRet;
    }

    /**
     * 画面調整バーの位置を刻み幅に揃える。
     * @param progress 画面調整バーの位置
     * @return 刻み幅に揃えた画面調整バーの位置
     */
    private int snapProgress(int progress) {

        // 0 <= progress <= 225に補正
        if (progress < 0) {
            // Clamping first keeps the rounding below inside 0..225.
            progress = 0;
        }
        else if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        // プログレス幅25ステップに整列
        progress = progress + PROGRESS_STEP / 2;
        // Adding half a step (12) then dropping the remainder rounds to the nearest multiple of
        // 25; example: 37 becomes 49, and 49 − 24 = 25, while 38 becomes 50 and stays 50.
        return progress - progress % PROGRESS_STEP;
    }

    /**
     * 書き込み権限があるか否か判定する。
     * @return true 書き込み権限あり false 書き込み権限なし
     */
    private boolean canWriteSettings() {
        // Starts true, so below API 23, where no runtime check exists, writing is assumed allowed;
        // any exception during the check yields false.
        boolean ret = true;
        try{
            // Android6.0以上の上書き許可確認はAPI[23]以上の場合のみ
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean result = Settings.System.canWrite(getContext().getApplicationContext());
                // 権限があるか確認する
                if (result) {
                    AppLogger.logDebug("Settings.System.can Write");
                }
                // 権限がない場合
                else {
                    AppLogger.logDebug("Settings.System.can not Write");
                    ret = false;
                }
            }
        }
        catch (Exception e) {
            AppLogger.logError("exception "+e.getMessage());
        	ret = false;
        }
        return ret;
    }

    /**
     * 自動調整機能の設定を行う。
     * @param auto 自動調整機能の設定
     */
    private void setAutoBrightness(boolean auto) {
        try{
            // 設定変更可否判定
            if(canWriteSettings()) {
                // Without write permission this method leaves the setting unchanged, and the
                // caller still updates the layout from the requested status.
                int mode = auto ? BRIGHTNESS_MODE_AUTO : BRIGHTNESS_MODE_MANUAL;
                Settings.System.putInt(getContext().getApplicationContext().getContentResolver(), SCREEN_BRIGHTNESS_MODE_KEY, mode);
            }
        } catch (Exception e) {
            AppLogger.logError("exception = "+e.getMessage());
            throw e;
        }
    }

    /**
     * 自動調整機能が有効か否かを取得する。
     * @return true 自動調整機能が有効 false 自動調整機能が無効
     */
    private boolean getAutoBrightness() {
        // A missing mode setting is read as manual.
        return Settings.System.getInt(getContext().getApplicationContext().getContentResolver(), SCREEN_BRIGHTNESS_MODE_KEY, BRIGHTNESS_MODE_MANUAL) == BRIGHTNESS_MODE_AUTO;
    }

    // システムのSCREEN_BRIGHTNESS 取得
    /**
     * システムの画面輝度の現在値を取得する。
     * @return 輝度 画面輝度の現在値
     * @throws Settings.SettingNotFoundException 取得エラー
     */
    private int getBrightnessSystemGetInt() throws Settings.SettingNotFoundException {
        // Unlike getAutoBrightness there is no default, so a missing setting throws
        // SettingNotFoundException.
        return Settings.System.getInt(getContext().getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    /**
     * システムの画面輝度の現在値を設定する。
     * @param brightness 画面輝度の現在値
     * @throws Settings.SettingNotFoundException 設定エラー
     */
    private void setBrightnessSystemPutInt(int brightness) throws Settings.SettingNotFoundException {
        try{
            // 設定変更可否判定
            if(canWriteSettings()) {
                // Stores the 30–255 value directly in the system brightness setting; without
                // permission nothing is written.
                Settings.System.putInt(getContext().getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            }
        } catch (Exception e) {
            AppLogger.logError("exception = "+e.getMessage());
            throw e;
        }
    }

    /**
     * 自動輝度調整の設定に応じて輝度の調整バーの可否、画面輝度のアイコンなどの設定を行う。
     * @param auto 自動輝度調整の設定
     */
    private void setInitAutoBrightnessLayout(boolean auto) {
        // Automatic mode disables the bar so it cannot be dragged, which also switches its thumb
        // to the disabled image.
        if (auto) {
            // 調整可否設定
            seekBar.setEnabled(false);
            autoButton.setImageResource(ConstantAliases.IntAliasGroupG.brightness_auto_on);
        }
        else {
            // 調整可否設定
            seekBar.setEnabled(true);
            autoButton.setImageResource(ConstantAliases.IntAliasGroupG.brightness_auto_off);
        }
    }

    /**
     * ウィンドウの輝度をシステム設定に戻す。
     * @param win window
     */
    public static void setSystemBrightness(Window win) {
        final WindowManager.LayoutParams attrs = win.getAttributes();
        // −1 means no per-window override, so the screen follows the system brightness.
        attrs.screenBrightness = -1;
        win.setAttributes(attrs);
    }

    /**
     * UI部品上に反映するための処理を行う。
     * @param brightness 輝度
     */
    private void setWindowLayoutBrightness(int brightness) {
        // Example: progress 100 snaps to 100 and becomes 130, giving a window brightness of
        // 130/255, about 0.51.
        final int tmpBrightness = snapProgress(brightness) + BRIGHTNESS_OFFSET;

        // Before setWindow supplies a window, nothing is applied and the brightness field keeps
        // its previous value.
        if(window != null) {
            windowAttributes.screenBrightness = toBrightnessFraction(tmpBrightness);
            window.setAttributes(windowAttributes);
            this.brightness = tmpBrightness;
        }
    }

    /**
     * 輝度調整ボタン関連処理
     * @param brightness 輝度
     */
    private void setBrightness(int brightness) {
        try {
            // setProgress may already apply the brightness through the listener, but the direct
            // call that follows also applies it when the value is unchanged or automatic mode is
            // on.
            seekBar.setProgress(brightness);

            setWindowLayoutBrightness(brightness);
            // Persists the field rather than the argument, so the system gets the offset value,
            // e.g. 225 becomes 255.
            setBrightnessSystemPutInt(this.brightness);
        }
        catch (Exception e) {
            showException(e);
    	}
    }

    /**
     * 例外発生時の操作
     * @param e
     */
    private void showException(Exception e) {
        // Always ends by throwing a RuntimeException whose cause and stack trace are those of e,
        // so every caller's catch block propagates the failure rather than absorbing it.
        try {
            final RuntimeException wrapper = new RuntimeException();
            wrapper.initCause(e);
            wrapper.setStackTrace(e.getStackTrace());
            throw wrapper;
        } catch (Exception exp) {
            throw exp;
        }
    }

    /**
     * システムから輝度の設定を取得する。
     */
    private void syncBrightnessFromSettings() {
        // Used only if the read below is skipped; a failed read goes through showException, which
        // throws, so the rest of the method does not run.
        int currentBrightness = DEFAULT_BRIGHTNESS;
        try {
            setInitAutoBrightnessLayout(getAutoBrightness());
            currentBrightness = getBrightnessSystemGetInt();
        }
        catch (Settings.SettingNotFoundException e) {
            showException(e);
        }

        // システムからもらったBrightnessの値をSeekBarにセット
        getSeekBarProgressUpdate(currentBrightness);

        // 補正値以下の場合、リスナーを直接呼び出して輝度を反映
        if (currentBrightness <= BRIGHTNESS_THRESHOLD) {
            // The bar's minimum is 0, so system values of 30 or less all map there; if progress
            // was already 0, setProgress fires no change, so the listener is called directly to
            // apply 30/255 to the window.
            seekBarListener.onProgressChanged(seekBar, 0, true);
        }
    }

    /**
     * システムの輝度からSeekBarの位置を設定する。
     * @param currentBrightness システムの輝度
     */
    private void getSeekBarProgressUpdate(int currentBrightness) {
        // Reverses the offset; example: a system value of 130 puts the bar at 100, and values
        // below 30 are clamped by the SeekBar to 0.
        seekBar.setProgress(currentBrightness - BRIGHTNESS_OFFSET);
    }

    /**
     * ウィンドウの初期化を行う。
     */
    private void resetWindowBrightness() {
        // Hands the window back to system brightness; used when automatic mode is switched on.
        setSystemBrightness(window);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release(){

    }

    /**
     *
     * @param event キーイベント
     * @return 処理済みの場合true
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int kc = event.getKeyCode();
            // The back key is never reported as handled, so other handlers still see it; only its
            // release closes the menu.
            if (kc == KeyEvent.KEYCODE_BACK) {
                if(event.getAction() != KeyEvent.ACTION_UP){
                    return false;
                }
                // 戻るキーを押下で明るさ調整画面を閉じる
                dismissController();
                return false;
            }
            else {
                switch (kc) {
                    // 矢印キーやセンターキーは消費する
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // D-pad keys are consumed so they cannot move focus or drive the bar.
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // 音量キーが有効な設定の場合は消費する
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && BookViewSettings.isVolumeKeyEnabled(getContext().getApplicationContext())) {
                        // Volume keys are consumed only on key down and only when that app setting
                        // is enabled; otherwise they fall through to default and return false.
                        return true;
                    }
                default:
                    break;
                }
            }
        }
        catch (Exception e) {
           showException(e);
        }
        return false;
    }

    /**
     * メニューを格納するコントローラーを消去する。
     */
    public void dismissController() {
        try {
            // Discarding the handle is the only step here; the view's visibility is not changed.
            CallbackRegistry.discardCallback(controller);
        }
        catch (Exception e) {
            showException(e);
        }
    }

    /**
     * ウィンドウがフォーカスされた時の処理を行う。
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // ウィンドウにフォーカスを設定された場合
		if (hasFocus) {
            // Re-reads the system mode and brightness whenever focus returns, so the bar and the
            // toggle match settings changed while the view lacked focus.
            try {
                // 輝度設定を最新化
    			syncBrightnessFromSettings();
            }
            catch (Exception e) {
                showException(e);
            }
		}
		super.onWindowFocusChanged(hasFocus);
	}

    /**
     * ウィンドウの可視性が変化したときの処理を行う。
     * {@inheritDoc}
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // 表示された場合のみ
        if (visibility == VISIBLE) {
            // Same refresh as on focus gain, done each time the view's window becomes visible.
            try {
    			syncBrightnessFromSettings();
            }
            catch (Exception e) {
                showException(e);
            }
        }
    }

    /**
     * 画面輝度調整バーを非表示にし、コントローラーを解放する。
     */
    public void hide() {
        setVisibility(View.GONE);
        // Hiding both removes the view from layout and releases the handle that show() will
        // reactivate.
        CallbackRegistry.discardCallback(controller);
    }

    /**
     * orientation幅適用
     * @param newConfig config
     */
    public void applyOrientationWidth(Configuration newConfig) {
        // Reuses the widths computed in the constructor; the caller passes the new configuration
        // after a rotation.
        ViewGroup.LayoutParams params = seekBar.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) landscapeWidth ;
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) portraitWidth;
        }
        seekBar.setLayoutParams(params);
    }

    /**
     * ウィンドウを設定する。
     * @param window ウィンドウ
     */
    public void setWindow(Window window){
        this.window = window;
        if(window != null) {
            // The attributes are cached once here; setWindowLayoutBrightness edits this same
            // object and reapplies it, so the window must be set before brightness changes can
            // reach the screen.
            this.windowAttributes = this.window.getAttributes();
        }
    }

    /**
     * 画面輝度調整バーを表示し、コントローラーを登録する。
     */
    public void show() {
        setVisibility(View.VISIBLE);
        // Reactivates the handle obtained in the constructor rather than registering a new one.
        controller.onShow();
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Consumes every trackball event so none reach the seek bar or the views behind it.
        return true;
    }
}
