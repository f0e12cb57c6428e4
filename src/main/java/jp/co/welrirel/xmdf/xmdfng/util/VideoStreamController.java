/*
 * Feeds one content file to a MediaPlayer, VideoView or LocalProxyVideoView in one of two modes
 * fixed at construction. In streaming mode, startProxy runs a LocalProxyServer on its own thread
 * and players read from its URL. In local mode, prepareSource copies the file to a cache and
 * builds a content URI from its handle. Callers run prepareSource first and stop if it returns
 * false, then call one of setDataSource, prepareVideoView or prepareProxyView, and finally
 * release. An uncaught exception on the proxy thread restarts any attached player that has
 * stopped.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.widget.VideoView;

import app.error.ViewerException;
import app.viewer.ViewerActivityControl;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.DownloadStateListener;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyServer;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyVideoView;

import java.io.IOException;

public class VideoStreamController
{
	private String fileName;
	private CmcSession contentManager;
	private ViewerActivityControl callback;
	private ViewerUtils.CancelSignal cancelSignal;
	
	private LocalProxyVideoView proxyView = null;
	private VideoView videoView = null;
	private MediaPlayer mediaPlayer = null;
	
	private LocalProxyServer proxyServer;
	private String streamUrl;
	private SharedFileHolder localSource;
	private OnBufferingUpdateListener bufferingListener;
	private DownloadStateListener downloadState;
	private boolean streaming;
	private boolean proxyEnabled;
	/**
	 * When true, the next startProxy call only clears it.
	 */
	private boolean skipNextStart;
	
	public VideoStreamController(String fileName, CmcSession contentManager, ViewerActivityControl callback, ViewerUtils.CancelSignal cancelSignal, boolean useProxy)
	{
		this.fileName = fileName;
		this.contentManager = contentManager;
		this.callback = callback;
		this.cancelSignal = cancelSignal;
		// Reads downloadState when each update arrives, so it reports to the listener from the
		// latest startProxy; 100 percent or more sets state 3, anything lower sets state 2.
		this.bufferingListener = new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) 
			{
				if (percent >= 100)
				{
					downloadState.setState(3);
				}
				else
				{
					downloadState.setState(2);
				}
			}
		};
		this.proxyEnabled = useProxy;
		// useProxy sets both the mode and the flag passed to LocalProxyServer; neither changes
		// later.
		this.streaming = useProxy;
	}
	
	private void startProxy() throws Exception
	{
		if (this.skipNextStart)
		{
			this.skipNextStart = false;
		}
		else
		{
			if (this.proxyServer != null)
			{
				// Any earlier server is closed first, so one controller drives at most one proxy;
				// each new server brings a new DownloadStateListener and URL.
				this.proxyServer.close();
			}
			
			this.downloadState = new DownloadStateListener();
			this.proxyServer = new LocalProxyServer(this.contentManager, "xmdf://" + this.fileName, true, this.downloadState, this.proxyEnabled);
			this.proxyServer.resetRequestCount();
			this.streamUrl = this.proxyServer.getUrl();
			
	    	FenroLorLogger.debug("streaming server url: " + this.streamUrl + ", file=" + this.fileName);
	    	
	    	PlaybackRecoveryHandler playbackRecovery = new PlaybackRecoveryHandler();
	    	Thread proxyThread = new Thread(this.proxyServer);
	    	proxyThread.setUncaughtExceptionHandler(playbackRecovery);
	    	proxyThread.start();
	    	// Gives the server thread a chance to run before callers use streamUrl, but does not
	    	// wait for it.
	    	Thread.yield();
		}
	}
	
	class PlaybackRecoveryHandler implements Thread.UncaughtExceptionHandler
	{
		@Override
		public void uncaughtException(Thread th, Throwable ex) 
		{
			// Runs on the proxy thread. Each attached player that is not playing is sought to its
			// current position and started again.
			if (proxyView != null)
			{
				if (! proxyView.isPlaying())
				{
					int position = proxyView.getCurrentPosition();
					proxyView.seekTo(position);
					proxyView.start();
				}
			}
			
			if (videoView != null)
			{
				if (! videoView.isPlaying())
				{
					int position = videoView.getCurrentPosition();
					videoView.seekTo(position);
					videoView.start();
				}
			}
			
			if (mediaPlayer != null)
			{
				if (! mediaPlayer.isPlaying())
				{
					int position = mediaPlayer.getCurrentPosition();
					mediaPlayer.seekTo(position);
					mediaPlayer.start();
				}
			}
		}
	}
	
	private boolean isReady()
	{
		// Streaming always counts as ready; local mode needs a cached file with a handle.
		return this.streaming || (this.localSource != null && this.localSource.getFileHandle() != null);
	}
	
	public boolean isStreaming()
	{
		return this.streaming;
	}
	
	public void release()
	{
		// Each mode sets only one of proxyServer and localSource, so one is closed. Afterwards
		// isReleased is true and getContentManager returns null.
		if (this.proxyServer != null)
		{
			this.proxyServer.close();
			this.proxyServer = null;
		}
		else if (this.localSource != null)
		{
			this.localSource.close();
			this.localSource = null;
		}
		
		this.contentManager = null;
		this.callback = null;
		this.cancelSignal = null;
		this.proxyView = null;
		this.videoView = null;
		this.mediaPlayer = null;
	}
	
	public CmcSession getContentManager()
	{
		return this.contentManager;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	
	public boolean isProxyEnabled()
	{
		return this.proxyEnabled;
	}
	
	public boolean isReleased()
	{
		return this.proxyServer == null && this.localSource == null;
	}
	
	public boolean prepareSource(Context context) throws IOException, ViewerException
	{
		if (! this.streaming)
		{
			this.localSource = ViewerUtils.fetchFileToCache(this.fileName, this.contentManager, context, this.callback, this.cancelSignal);
			if (this.localSource != null)
			{
				// The URI ends with the cache handle, e.g. handle 7 gives a path ending in
				// /xmdfulid/7.
				this.streamUrl = "content://jp.co.welrirel.alvelio.xmdf.xmdfng.util.ulcp/xmdfulid/"
						            + Integer.toString(this.localSource.getHandle());
			}
			FenroLorLogger.debug("tmp file: " + this.streamUrl + ", file=" + this.fileName);
		}
		
		if (! this.isReady())
		{
	    	// The controller releases itself before reporting failure.
	    	this.release();
	    	return false;
		}
		
		return true;
	}
	
	public void setDataSource(MediaPlayer mediaPlayer) throws IOException
	{
		if (this.streaming)
		{
			// Starts the proxy, as the prepare view methods do, so downloadState and streamUrl are
			// the new proxy's.
			try
			{
				this.startProxy();
			}
			catch (Exception e)
			{
				// startProxy declares Exception, so it is wrapped to fit this method's
				// IOException.
				throw new IOException(e);
			}
			this.downloadState.prepare();
			mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
			mediaPlayer.setDataSource(this.streamUrl);
			// Recorded so that PlaybackRecoveryHandler can restart this player.
			this.mediaPlayer = mediaPlayer;
		}
		else if (this.localSource != null)
		{
			// Local mode hands over the file descriptor instead of streamUrl; with no source,
			// nothing is set.
			mediaPlayer.setDataSource(this.localSource.getFileDescriptor());
		}
	}
	
	public void prepareVideoView(VideoView videoView, final OnPreparedListener listener) throws Exception
	{
		if (this.streaming)
		{
			this.startProxy();
			this.downloadState.prepare();
			videoView.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) 
				{
					if (listener != null)
					{
						listener.onPrepared(mp);
					}
					// Attached after the caller's listener runs, so buffering updates reach
					// downloadState.
					mp.setOnBufferingUpdateListener(bufferingListener);
				}
			});
			this.videoView = videoView;
		}
		else
		{
			videoView.setOnPreparedListener(listener);
		}
		
		// In local mode streamUrl comes from prepareSource, so that call must have run first.
		videoView.setVideoPath(this.streamUrl);
	}
	
	public void prepareProxyView(final LocalProxyVideoView proxyView, final OnPreparedListener listener) throws Exception
	{
		if (this.streaming)
		{
			this.startProxy();
			proxyView.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) 
				{
					if (listener != null)
					{
						listener.onPrepared(mp);
					}
					// The view itself receives buffering updates. The duration, in milliseconds,
					// becomes the proxy's limit, and the null check covers release having run
					// before onPrepared.
					mp.setOnBufferingUpdateListener(proxyView);
					if (proxyServer != null)
					{
						proxyServer.setLimit(mp.getDuration());	
					}
				}
			});
			this.proxyView = proxyView;
		}
		else
		{
			proxyView.setOnPreparedListener(listener);
			if (this.downloadState == null)
			{
				// Ensures setDownloadState below never gets null in local mode.
				this.downloadState = new DownloadStateListener();
			}
		}
		
		proxyView.setDownloadState(this.downloadState);
		proxyView.setVideoPath(this.streamUrl);
	}
}
