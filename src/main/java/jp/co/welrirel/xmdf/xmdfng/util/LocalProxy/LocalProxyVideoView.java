package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Handles positioning, such as the current position. 
 *
 */
public class LocalProxyVideoView extends VideoView implements MediaPlayer.OnBufferingUpdateListener {
	private static final String TAG = "LocalProxyVideoView";
	private static final boolean DEBUG = false;
	
	/**
	 * Message type for the start message
	 */
	public static final int MSG_START = 1;
	/**
	 * Message type for the progress bar
	 */
	public static final int MSG_PROGRESS = 2 ;
	/**
	 * The local proxy is ready for media playback.
	 */
	public static final int STATE_READY = 1;
	
	/**
	 * The duration for the delayed message
	 */
	public static final int START_DELAY_MS = 10;
	
	private boolean started;
	private int bufferPercent = -1;
	boolean paused = false;
	MediaController controller = null;
	
	private int seekPosition = 0;
	
	Handler progressHandler = null;
	
	boolean pendingStart = false;
	
	/**
	 * Runs on the main looper, but each MSG_START starts a new thread that calls startPlayback, so
	 * super.start() is not called on the main thread.
	 */
	private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch(msg.what) { /* process incoming messages here */
                case MSG_START: 
                	Runnable startRunnable = new Runnable() {
            			public void run() {
            				startPlayback();
            			}
            		};
            		Thread startThread = new Thread(startRunnable);
            		startThread.start();
                    break;
            }
        }
    };
    
	/**
     * Receives download error and progress messages
     */
    private DownloadStateListener downloadState = null;
    
	private void resetState() {
		// Used without a null check, so setDownloadState must be called before setVideoPath or
		// setVideoURI.
		downloadState.reset();
		
		bufferPercent = -1;
		pendingStart = false;
		started = false;
		seekPosition = 0;		
	}
	
	protected void startPlayback() {
		super.start();
		// Cleared only after super.start() returns, so isPlaying() reports true through the whole
		// START_DELAY_MS delay.
		pendingStart = false;
	}
	
    /**
     * @see android.widget.VideoView#getBufferPercentage()
     */
	@Override
	public int getBufferPercentage() {
		// -1 means no buffering update since the last reset, so the VideoView's own value is used
		// until the first callback arrives.
		return (bufferPercent < 0) ? super.getBufferPercentage() : bufferPercent;
	}

	/** 
	 * If the player hasn't started yet, gives a fake "current position" so that
	 * the UI doesn't look wrong.
	 */
	@Override
	public int getCurrentPosition() {
		// Until start() is called this returns the last seek target, or 0 after a reset.
		return started ? super.getCurrentPosition() : seekPosition;
	}
	
	/**
	 * Also true while a delayed start is pending, so callers see a playing state before the player
	 * actually starts.
	 */
	@Override
	public boolean isPlaying() {
		return super.isPlaying() || pendingStart;	
	}

	public LocalProxyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalProxyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalProxyVideoView(Context context) {
		super(context);
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
		if (downloadState != null) {
			downloadState.onBufferUpdate(percent);
		}
	}
	
	/**
	 * @see android.widget.MediaController.MediaPlayerControl#seekTo(int)
	 * Calls super.seekTo() so as to seek if started, caches the position.
	 */
	@Override
	public void seekTo(int pos) {
		super.seekTo(pos);
		// Cached even before playback starts, so getCurrentPosition has a value to report.
		seekPosition = pos;
	}

	/**
	 * Listener for discovered errors while downloading
	 * @param downloadState
	 */
	public void setDownloadState(DownloadStateListener downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * Handler that receives events for the progress bar
	 * @param progressHandler
	 */
	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}
	
	/**
     * @see android.widget.VideoView#setVideoPath(java.lang.String)
	 * Adds resetting of player-related state
     */
    @Override
	public void setVideoPath(String path) {
    	super.setVideoPath(path);
    	resetState();
    }

    /**
     *  Set the state back to the beginning upon resetting the clip source
     */
    @Override
	public void setVideoURI(Uri uri)	{
    	super.setVideoURI(uri);
    	resetState();
    }

    /** 
     * Notifies the progress handler and starts the actual playback on a separate
     * thread after a short delay.
     */
	@Override
	public void start() {
        // Set at once, so getCurrentPosition switches to the player's real position before the
        // delayed start has run.
        started = true;
        if (progressHandler != null) {
        	progressHandler.sendEmptyMessage(LocalProxyVideoView.MSG_START);
        }
		pendingStart = true;
		messageHandler.sendEmptyMessageDelayed(LocalProxyVideoView.MSG_START, START_DELAY_MS);
	}
}
