/*
 * Shows a video playback control overlay with a seek bar, play/pause, volume, end and mute
 * buttons, and an elapsed/total time label, all driving the MediaPlayerControl given to
 * setMediaPlayer. A main-looper handler carries two messages: one hides the controls after a
 * delay, and the other refreshes the seek bar and time label about once per second of playback. A
 * touch down shows the controls and cancels any pending hide, and a touch up restarts the
 * five-second hide countdown. Opening the volume palette first fades in a dimming overlay and
 * disables the controls, and closing it reverses that order. The player and hide timer are called
 * without null checks in most handlers, so callers set them before the controls are used.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import app.error.ViewerException;
import jp.co.welrirel.util.ConstantAliases;
import jp.co.welrirel.util.logger.AppLogger;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewAnimations;
import jp.co.welrirel.xmdf.xmdfng.util.CallbackRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtils;

/**
 * <p>動画再生用のコントローラビュー
 */
public class BookMovieController extends FrameLayout {
    /**
     * Step sizes for the fast-forward (+15 s) and rewind (-5 s) click listeners, added to the
     * current position and passed straight to seekTo.
     */
    private static final int SEEK_FORWARD_STEP_MS = 15 * 1000; // milliseconds
    private static final int SEEK_BACK_STEP_MS = 5 * 1000;     // milliseconds

    /**
     * Delay before MSG_HIDE_CONTROLS fires, used after a touch is released and after the volume
     * palette closes.
     */
    private static final int HIDE_DELAY_MS = 5 * 1000; // milliseconds
    /**
     * Seek bar resolution: progress runs from 0 to 1000, so each unit is a thousandth of the
     * duration; 30% into a 200000 ms video is progress 300.
     */
    private static final int MAX_PROGRESS = 1000;
    private static final int MS_PER_SECOND = 1000;
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    /**
     * Margin sizes in dp, multiplied by the smallest-dp ratio in onSizeChanged. The right value
     * becomes play/pause's right margin and end's left margin, mirroring the two sides.
     */
    private static final int RIGHT_MARGIN_DP = 24;
    private static final int LEFT_MARGIN_DP = 8;
    private static final int SPACING_DP = 8;
    private static final int PADDING_DP = 24;
    private static final int THUMB_SIZE_DP = 30;
    private static final int ICON_SIZE_DP = 30;
    /**
     * Reasons passed to hide and forwarded to onHidden; the timeout reason is used only when the
     * delayed hide message fires.
     */
    public static final int HIDE_REASON_NONE = 0;
    public static final int HIDE_REASON_TIMEOUT = 99;
    private static final int TITLE_TEXT_SIZE_DP = 32;
    /**
     * Return values of getVolPaletteState: hidden when neither overlay nor palette is visible,
     * shown when both are, and partial while one is still animating.
     */
    private int stateHidden = 0;
    private int stateShown = 1;
    private int statePartial = 2;
    private ImageButton rewindButton;
    private ImageButton fastForwardButton;
    /**
     * True while the user drags the seek bar; updateProgress returns early and the periodic
     * refresh stops for as long as it is set.
     */
    private boolean isSeeking;
    private ImageButton endButton;
    /**
     * Backing buffer for formatter; formatTime empties it first so each result holds only the
     * latest time string.
     */
    private StringBuilder formatBuilder;
    private MediaController.MediaPlayerControl mediaPlayer;
    private TextView currentTimeView;
    private TextView timeLabel;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageButton volumeButton;
    private ImageButton playPauseButton;
    private BookMovieControllerListener listener;
    /**
     * External timer handle told onHide when playback pauses and onShow when it starts or resumes.
     */
    private CallbackRegistry.CallbackHandle hideTimer;
    private ImageButton lockButton;
    /**
     * Registered in initViews, dismissed when the hide animation ends, told onShow on touch
     * release, and removed in release.
     */
    private CallbackRegistry.CallbackHandle idleTimer;
    private ViewerException.ExceptionListener exceptionListener;
    private Formatter formatter;
    private ImageView overlayView;
    /**
     * Toggled by the lock button and reported through onMuteChanged each time.
     */
    private boolean isMuted;
    /**
     * When false, the seek bar's secondary progress is drawn full; when true, it follows the
     * player's buffer percentage.
     */
    private boolean isStreaming;

    /**
     * Builds the view tree once per constructor: inflates the layout, scales text and margins,
     * installs a scaled thumb, wires listeners, adds the overlay, and leaves the controller hidden
     * and unclickable until playback starts.
     */
    private void initViews() {
				LinearLayout bookMovieController = (LinearLayout) LayoutInflater.from(getContext())
                        .inflate(ConstantAliases.Layout.LAYOUT_BOOK_MOVIE_CONTROLLER, null);
        addView(bookMovieController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar = (SeekBar) findViewById(ConstantAliases.Id.SEEK_BAR);
        playPauseButton = (ImageButton) findViewById(ConstantAliases.Id.PLAY_PAUSE_BUTTON);
        volumeButton = (ImageButton) findViewById(ConstantAliases.Id.VOLUME_BUTTON);
        endButton = (ImageButton) findViewById(ConstantAliases.Id.END_BUTTON);
        timeLabel = (TextView) findViewById(ConstantAliases.Id.TIME_LABEL);
        lockButton = (ImageButton) findViewById(ConstantAliases.Id.LOCK_BUTTON);

        // Pixels per dp for this screen; 480 dpi gives 3.0.
        final float rate = DeviceCompat.getDensityDpi(getContext()) / 160.0f;

        float ratio = ViewerUtils.getSmallestDpRatio(getContext());
        // setTextSize(float) reads its value as scaled pixels, so dividing by density makes the
        // drawn size come out near 32 × ratio pixels.
        timeLabel.setTextSize(TITLE_TEXT_SIZE_DP * ratio / getResources().getDisplayMetrics().density);
        // The layout's margins are multiplied once here; lockButton is given the same params
        // object as playPauseButton, so the two share these margins.
        MarginLayoutParams viewLayoutParams = (MarginLayoutParams) playPauseButton.getLayoutParams();
        viewLayoutParams.rightMargin *= ratio;
        viewLayoutParams.leftMargin *= ratio;
        playPauseButton.setLayoutParams(viewLayoutParams);
        lockButton.setLayoutParams(viewLayoutParams);
        MarginLayoutParams marginParams = (MarginLayoutParams) endButton.getLayoutParams();
        marginParams.rightMargin *= ratio;
        marginParams.leftMargin *= ratio;
        endButton.setLayoutParams(marginParams);
        volumeButton.setLayoutParams(marginParams);

        // Fixed 38-pixel horizontal padding on the seek bar; the vertical padding is kept as
        // inflated.
        seekBar.setPadding(38, seekBar.getPaddingTop(), 38, seekBar.getPaddingBottom());
        // Thumb size in pixels is 30 × ratio × rate; with ratio 1.0 at 320 dpi that is 60 pixels.
        if (!DeviceCompat.usesDefaultSeekBarThumb()) {
        	//画面密度に合わせて拡縮したつまみ画像を設定する
            int size = (int) (ICON_SIZE_DP * ratio * rate);
            
            StateListDrawable stateListDrawable = new StateListDrawable();
            Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), ConstantAliases.Drawable.THUMB_DISABLED);
            BitmapDrawable drawbale = new BitmapDrawable(null,Bitmap.createScaledBitmap(bitmap,size, size, true));
            // The disabled entry must be added first: StateListDrawable picks the first matching
            // entry, and the empty set added next matches every state.
            stateListDrawable.addState(new int[] {
                -android.R.attr.state_enabled}, drawbale);
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), ConstantAliases.Drawable.THUMB_ENABLED);
            drawbale = new BitmapDrawable(null,Bitmap.createScaledBitmap(bitmap, size, size, true));
            stateListDrawable.addState(new int[]{}, drawbale);
            seekBar.setThumb(stateListDrawable);
        }
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playPauseButton.setOnClickListener(playPauseListener);
        lockButton.setOnClickListener(lockListener);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(rewindListener);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(fastForwardListener);
        }

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        
        // The overlay is added after the inflated layout, so it draws above the controls when
        // shown. It starts GONE and is sized in setEnableContolorl.
        overlayView = new ImageView(getContext());
        overlayView.setBackgroundResource(ConstantAliases.Drawable.OVERLAY_BACKGROUND);
        overlayView.setVisibility(View.GONE);
        addView(overlayView);

        // Hidden and unclickable until onPlaybackStarted makes the buttons clickable.
        setVisibility(GONE);
        setIsClickable(false);
        idleTimer = CallbackRegistry.registerCallback();
        lockButton.setVisibility(View.INVISIBLE);
        isStreaming = false;
    }

    /**
     * Hands exceptions from callbacks and handlers to the registered exception listener instead of
     * letting them propagate.
     */
    private void reportException(Exception e) {
        ViewerException.handleWithListener(e, exceptionListener);
    }

    /**
     * Removing before sending keeps at most one refresh chain queued, and the immediate message
     * refreshes the display at once.
     */
    private void resetProgressUpdates() {
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Set on every onProgressChanged, including calls caused by updateProgress's own setProgress,
     * because it is assigned before the fromuser check. togglePlayback reads it.
     */
    private boolean hasUserSeeked = false;

    /**
     * Converts milliseconds to HH:MM:SS with hours unwrapped: 3725000 ms is 3725 s, which formats
     * as 01:02:05.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / MS_PER_SECOND;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Shows the pause icon while the player reports playing and the play icon otherwise.
     */
    private void updatePlayPauseIcon() {
        if (mediaPlayer.isPlaying()) {
            playPauseButton.setImageResource(ConstantAliases.Drawable.ICON_PAUSE);
        } else {
            playPauseButton.setImageResource(ConstantAliases.Drawable.ICON_PLAY);
        }
    }

    private boolean isTrackingTouch = false;

    /**
     * <p>パレット非表示アニメーション終了後にオーバーレイを隠すリスナー
     */
    class OverlayFadeListener implements Animation.AnimationListener {
		/**
		 * <p>親パレット
		 */
		VolumeAdjustmentPalette palette;
		/**
		 * <p>パレット非表示アニメーション終了リスナーです。
		 * @param palette パレット
		 */
		public OverlayFadeListener(VolumeAdjustmentPalette palette) {
			this.palette = palette;
		}
		@Override
		public void onAnimationEnd(final Animation animation) {
			// Once the palette finishes hiding, the overlay fades out, finishing the reverse of
			// the order used by showVolumePalette.
			ViewAnimations.hideAnimatedWithId(overlayView, null, ConstantAliases.Anim.FADE_IN_DURATION);
		}
		@Override
		public void onAnimationRepeat(final Animation animation) {
		}
		@Override
		public void onAnimationStart(final Animation animation) {
		}
	}
    
    /**
     * <p>オーバーレイ表示アニメーション終了後にパレットを表示するリスナー
     */
    class PaletteFadeOutListener implements Animation.AnimationListener {
    	/**
    	 * <p>親パレット
    	 */
		VolumeAdjustmentPalette palette;
		/**
		 * <p>オーバーレイ表示アニメーション終了リスナーです。
		 * @param palette パレット
		 */
		public PaletteFadeOutListener(VolumeAdjustmentPalette palette) {
			this.palette = palette;
		}
		@Override
		public void onAnimationEnd(final Animation animation) {
			// The palette appears only after the overlay has finished fading in, so it lands on an
			// already dimmed background.
			ViewAnimations.showAnimatedWithId(palette, null, ConstantAliases.Anim.FADE_OUT_DURATION);
		}
		@Override
		public void onAnimationRepeat(final Animation animation) {
		}
		@Override
		public void onAnimationStart(final Animation animation) {
		}
	}

    /**
     * Runs after the controller's own hide animation ends: dismisses the idle timer, then passes
     * the stored reason to onHidden. Any exception from either call is reported.
     */
    private class HideAnimationListener implements Animation.AnimationListener {
        private int hideReason;
        
        public HideAnimationListener(int hideReason) {
            this.hideReason = hideReason;
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                idleTimer.onDismiss();
                if (listener != null) {
                    listener.onHidden(hideReason);
                }
            } catch (Exception e) {
                reportException(e);
            }
            return;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * <p>操作中の音量調整パレット
     */
    private VolumeAdjustmentPalette volumePalette = null;
    
    /**
     * Bound to the main looper, so both message types run on the UI thread whatever thread posts
     * them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	try{
        		
        		int pos;
	        	switch(msg.what){
		        	case MSG_HIDE_CONTROLS:
		        		// A timeout does not hide the controls while the overlay is visible, so an
		        		// open volume palette keeps them on screen.
		        		if(overlayView.getVisibility() != View.VISIBLE){
		        			hide(HIDE_REASON_TIMEOUT);
		        		}
		        		
		            break;
		        	case MSG_UPDATE_PROGRESS:
		        		pos = updateProgress();
		        		// Reschedules only while not seeking, shown and playing. The delay lands
		        		// the next refresh on the next whole second: at position 12345 it waits
		        		// 655 ms, until 13000.
		        		if (!isSeeking && isShown() && mediaPlayer.isPlaying()) {
		        			msg = obtainMessage(MSG_UPDATE_PROGRESS);
		        			sendMessageDelayed(msg, MS_PER_SECOND - (pos % MS_PER_SECOND));
		        		}
		        	break;
	        	}
        	}catch(Exception e){
        		reportException(e);
        	}
        }
    };

    /**
     * Pushes the player's position, duration and buffer into the seek bar and labels, and returns
     * the position in ms; returns 0 without touching views when there is no player or a drag is in
     * progress.
     */
    private int updateProgress() {
        long position = 0;
        int totalTime = 0;

        if (mediaPlayer == null || isSeeking) {
            return 0;
        }
        position = mediaPlayer.getCurrentPosition();
        totalTime = mediaPlayer.getDuration();
        if (seekBar != null) {
            if (totalTime > 0) {
                // Computed in long to avoid int overflow on long videos; 45000 ms of 180000 ms
                // gives progress 250. A zero or negative duration shows progress 0.
                long pos = 1000L * position / totalTime;
                seekBar.setProgress((int) pos);
            } else {
                seekBar.setProgress(0);
            }
            int bufferPercent = mediaPlayer.getBufferPercentage();
            int buffer;
            // For streaming, a 40% buffer becomes secondary progress 400; otherwise the buffer bar
            // is full.
            if (!isStreaming()) {
                buffer = MAX_PROGRESS;
            } else {
                float parsentPercent = bufferPercent / 100.0f;
                buffer = (int) (parsentPercent * MAX_PROGRESS);
            }
            seekBar.setSecondaryProgress(buffer);
        }
        if (durationView != null) {
            durationView.setText(formatTime(totalTime));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime((int) position));
        }
        // Elapsed and total time are joined by a full-width slash.
        timeLabel.setText(formatTime((int) position) + "／" + formatTime(totalTime));
        return (int) position;
    }

    private  SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stops queued refreshes so updateProgress cannot move the thumb under the user's
            // finger.
            isSeeking = true;
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        	try{
	            hasUserSeeked = true;
	            // If playback is running when the thumb moves, it is paused and isTrackingTouch
	            // records that it should resume on release.
	            if (fromuser) {
	                if (mediaPlayer.isPlaying()) {
	                    isTrackingTouch = true;
	                    mediaPlayer.pause();
	                    hideTimer.onHide();
	                    updatePlayPauseIcon();
	                }
	                long duration = mediaPlayer.getDuration();
	                // Maps progress back to a position: progress 500 of a 120000 ms video seeks to
	                // 60000 ms.
	                long newposition = (duration * progress) / MAX_PROGRESS;
	                mediaPlayer.seekTo((int) newposition);
	                // End is reported when the thumb reaches the maximum or the player's position
	                // after the seek is at or past the duration.
	                if (listener != null && (MAX_PROGRESS <= progress || mediaPlayer.getDuration() <= mediaPlayer.getCurrentPosition())) {
	                	listener.onPlaybackAtEnd();
	                }
	                if (currentTimeView != null) {
	                    currentTimeView.setText(formatTime((int) newposition));
	                }
	                timeLabel.setText(formatTime((int) newposition) + "／" + formatTime((int) duration));
	            }
        	}catch(Exception e){
        		reportException(e);
        	}
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        	try{
        		AppLogger.logDebug("[BookMovieController]moved. point:" +  formatTime(mediaPlayer.getCurrentPosition() )  + "/"  + formatTime(mediaPlayer.getDuration()));
	            // Resumes only if this drag paused playback; a video already paused before the
	            // drag stays paused.
	            if (isTrackingTouch) {
	                isTrackingTouch = false;
	                hideTimer.onShow();
	                mediaPlayer.start();
	                onPlaybackStarted();
	            }
	            // Cleared before updateProgress, which would otherwise return early without
	            // refreshing.
	            isSeeking = false;
	            updateProgress();
	            resetProgressUpdates();
        	}catch(Exception e){
        		reportException(e);
        	}
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
    	try{
    		if(evt.getAction() == MotionEvent.ACTION_DOWN){
    			showWithTimeout(0);
    		}else if(MotionEvent.ACTION_UP == evt.getAction()){
                onTouchReleased();
            }
    	}catch(Exception e){
            reportException(e);
    	}
        return super.dispatchTouchEvent(evt);
    }

    /**
     * Trackball events are consumed and ignored.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return true;
    }

    private OnClickListener rewindListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	try{
	            int pos = mediaPlayer.getCurrentPosition();
	            pos -= SEEK_BACK_STEP_MS;
	            mediaPlayer.seekTo(pos);
	            updateProgress();
        	}catch(Exception e){
        		reportException(e);
        	}
        }
    };

    /**
     * Starts the progress refresh chain as soon as a player is attached.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
        resetProgressUpdates();
    }

    /**
     * Does nothing only when the player is playing at position 0 and the seek bar has not changed
     * yet. Otherwise it pauses (hideTimer.onHide) or resumes (hideTimer.onShow, onPlaybackStarted,
     * then start), and the icon update after the branch reflects the new state.
     */
    private void togglePlayback() {
        if (hasUserSeeked || !mediaPlayer.isPlaying() || 0 != mediaPlayer.getCurrentPosition()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                hideTimer.onHide();
            } else {
                hideTimer.onShow();
                onPlaybackStarted();
                mediaPlayer.start();
            }
            updatePlayPauseIcon();
            resetProgressUpdates();
        }
    }

    /**
     * Logs whether the click pauses or resumes, then delegates to togglePlayback.
     */
    private OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	try{
	            String message;
	            if (mediaPlayer.isPlaying()) {
	                message = "[BookMovieController]pause click";
	            } else {
	                message = "[BookMovieController]restart click";
	            }
	            AppLogger.logDebug(message);
	            togglePlayback();
        	}catch(Exception e){
        		reportException(e);
        	}
        }
    };

    private OnClickListener fastForwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	try{
	            int pos = mediaPlayer.getCurrentPosition();
	            pos += SEEK_FORWARD_STEP_MS;
	            mediaPlayer.seekTo(pos);
	            updateProgress();
        	}catch(Exception e){
        		reportException(e);
        	}
        }
    };
    
	/**
	 * With no palette recorded yet, or no overlay, the state counts as hidden.
	 */
	private int getVolPaletteState(){
    	if(volumePalette != null && overlayView != null){
    		int overlayState = overlayView.getVisibility();
    		int volState = volumePalette.getVisibility();
    		if(overlayState ==  View.VISIBLE && volState == View.VISIBLE){
    			return stateShown;
    		}else if(overlayState != View.VISIBLE && volState != View.VISIBLE ){
    			return stateHidden;
    		}else{
    			return statePartial;
    		}
    	}
    	return stateHidden;
    }

    /**
     * Flips the mute flag and reports the new value to the listener on every click.
     */
    private OnClickListener lockListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            isMuted = !isMuted;
            listener.onMuteChanged(isMuted);
        }
    };

    /**
     * Every constructor runs initViews, so all child views exist once construction returns.
     */
    public BookMovieController(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public BookMovieController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public BookMovieController(Context context) {
        super(context);
        initViews();
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    /**
     * Progress refresh stops immediately; the animation, and so onHidden, runs only if the
     * controller is currently shown.
     */
    public void hide(int reason) {
        AppLogger.logDebug("[BookMovieController]hide controller");
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        if(isShown()){
        	ViewAnimations.hideAnimatedWithId(this, new HideAnimationListener(reason), ConstantAliases.Anim.HIDE_ANIMATION_DURATION);
        }
    }
    /**
     * <p>表示中の音量調整パレットとオーバーレイを隠し、操作を有効に戻す。
     */
	public void hideVolumePalette(final VolumeAdjustmentPalette palette){
        // Acts only when overlay and palette are both fully visible; calls during a transition are
        // ignored.
        if(getVolPaletteState() != stateShown){
         return;
        }
        
        volumePalette = palette;
        // The palette hides first, and OverlayFadeListener then fades out the overlay.
        ViewAnimations.hideAnimatedWithId(palette, new OverlayFadeListener(palette),ConstantAliases.Anim.FADE_IN_DURATION);
        setEnableContolorl(true);
        // Re-arms the auto-hide that showVolumePalette cancelled, replacing any pending one.
        if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        Message msg = uiHandler.obtainMessage(MSG_HIDE_CONTROLS);
        uiHandler.sendMessageDelayed(msg, HIDE_DELAY_MS);
    }

    public void setHideTimer(CallbackRegistry.CallbackHandle handle) {
        hideTimer = handle;
    }

    public void setBookMovieControllerListener(BookMovieControllerListener listener) {
        this.listener = listener;
    }
    public void setOnExceptionListener(ViewerException.ExceptionListener listener) {
        exceptionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Removes the idle timer registration, drops all queued messages and forgets the palette.
     */
    public void release() {
        CallbackRegistry.removeCallback(idleTimer);
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        volumePalette = null;
    }

    /**
     * Marks activity on the idle timer and schedules a hide after HIDE_DELAY_MS.
     */
    public void onTouchReleased() {
        idleTimer.onShow();
        showWithTimeout(HIDE_DELAY_MS);
    }

    /**
     * Always cancels a pending hide and shows the controller if hidden. A positive timeout also
     * schedules a new hide and refreshes progress and the icon; zero or a negative value schedules
     * nothing.
     */
    public void showWithTimeout(int timeOut) {
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        if (!isShown()) {
        	  ViewAnimations.show(this);
        }
        if (timeOut > 0) {
            Message msg = uiHandler.obtainMessage(MSG_HIDE_CONTROLS);
            uiHandler.sendMessageDelayed(msg, timeOut);
            resetProgressUpdates();
            updatePlayPauseIcon();
        }
    }
    /**
     * <p>オーバーレイと音量調整パレットを表示し、操作を無効にする。
     */
	public void showVolumePalette(final VolumeAdjustmentPalette palette){
    	// Opens only from the fully hidden state, so repeated calls during an animation are
    	// ignored.
    	if(getVolPaletteState() != stateHidden){
   	          return;
    	}
    	volumePalette = palette;
    	// Disabling also sizes the overlay to the controller before it fades in.
    	setEnableContolorl(false);
    	ViewAnimations.showAnimatedWithId(overlayView, new PaletteFadeOutListener(palette),ConstantAliases.Anim.FADE_OUT_DURATION);
    	// The pending hide is cancelled so the controls stay up while the palette is open;
    	// hideVolumePalette schedules it again.
    	uiHandler.removeMessages(MSG_HIDE_CONTROLS);
	    
    }

    /**
     * Enables clicks, syncs the icon, restarts the progress refresh and tells the hide timer that
     * playback is showing.
     */
    public void onPlaybackStarted() {
        setIsClickable(true);
        updatePlayPauseIcon();
        resetProgressUpdates();
        hideTimer.onShow();
    }

    /**
     * One refresh of the position, labels and icon, without starting the periodic chain.
     */
    public void refresh() {
        updateProgress();
        updatePlayPauseIcon();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		uiHandler.post(new Runnable(){
			@Override
			public void run() {
				final float ratio = ViewerUtils.getSmallestDpRatio(getContext());
				
				timeLabel.setTextSize(TITLE_TEXT_SIZE_DP * ratio / getResources().getDisplayMetrics().density);
				
				final MarginLayoutParams applicableLayoutParams = (MarginLayoutParams) playPauseButton.getLayoutParams();
				applicableLayoutParams.rightMargin = (int)(RIGHT_MARGIN_DP * ratio );
				applicableLayoutParams.leftMargin = (int)(LEFT_MARGIN_DP * ratio );
				playPauseButton.setLayoutParams(applicableLayoutParams);
				lockButton.setLayoutParams(applicableLayoutParams);
		
				MarginLayoutParams marginLayoutParams = (MarginLayoutParams) endButton.getLayoutParams();
				marginLayoutParams.rightMargin = (int) ( applicableLayoutParams.leftMargin );
				marginLayoutParams.leftMargin = (int) ( applicableLayoutParams.rightMargin );
				endButton.setLayoutParams(marginLayoutParams);
				volumeButton.setLayoutParams(marginLayoutParams);
				
				requestLayout();
			}
		});
	}
	
	/**
	 * Enabling only re-enables the buttons and seek bar. Disabling first stretches the overlay to
	 * the controller's current width and height, then disables them.
	 */
	public void setEnableContolorl(boolean enabled){
		if(enabled){
    	  seekBar.setEnabled(true);
    	  playPauseButton.setEnabled(true);
    	  volumeButton.setEnabled(true);
    	  endButton.setEnabled(true);
    	}else{
    	  ViewGroup.LayoutParams layoutParams =  overlayView.getLayoutParams();
    	  layoutParams.width = getWidth();
    	  layoutParams.height = getHeight();
    	  overlayView.setLayoutParams(layoutParams);
    	  seekBar.setEnabled(false);
    	  playPauseButton.setEnabled(false);
    	  volumeButton.setEnabled(false);
    	  endButton.setEnabled(false);
    	}
      }
	/**
	 * Volume and end clicks are handled by the caller's listeners; this view only disables or
	 * unclicks those buttons.
	 */
	public void setOnVolumeClickListener(OnClickListener l) {
		volumeButton.setOnClickListener(l);
	}  
	public void setOnEndClickListener(OnClickListener l) {
		endButton.setOnClickListener(l);
	}    
	/**
	 * Toggles clickability of every control except the lock button, which stays clickable.
	 */
	public void setIsClickable(boolean isClickable) {
        seekBar.setClickable(isClickable);
        volumeButton.setClickable(isClickable);
        endButton.setClickable(isClickable);
        playPauseButton.setClickable(isClickable);
        if (rewindButton != null) {
            rewindButton.setClickable(isClickable);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setClickable(isClickable);
        }
    }
	public void setEnableStreaming(boolean enableStream) {
		isStreaming = enableStream;
	}
	 /**
	  * Callbacks for hide completion with its reason, mute toggles, and reaching the end by
	  * seeking. Exceptions thrown by onHidden and onPlaybackAtEnd are caught at the call site and
	  * reported.
	  */
	 public static interface BookMovieControllerListener {
	        void onHidden(int hideReason) throws Exception;
	        void onMuteChanged(boolean isMuted);
	        void onPlaybackAtEnd() throws Exception;
	    }
}
