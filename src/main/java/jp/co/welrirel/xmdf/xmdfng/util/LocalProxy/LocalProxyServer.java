/*
 * Exposes a file path, read directly or through a CmcSession, at a loopback http URL built from a
 * local port and a random token. The constructor resets the shared download-state listener and
 * binds a server socket. It then draws the token and reads the source once to set fileChecksum.
 * run accepts connections one after another on its own thread, handing each to a ProxyConnection
 * given this server and the socket, until close shuts both sockets. Pause, resume and status calls
 * go straight to the listener.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ConcurrentModificationException;
import java.util.Random;

import jp.co.welrirel.bsfw.cmc.manager.CmcSession;
import jp.co.welrirel.bsfw.cmc.manager.Mp4Probe;

public class LocalProxyServer implements Runnable {

    static final boolean TRACE = false;
    static final boolean DEBUG = false;

	private static final String TAG = "LocalProxyServer";
	private CmcSession source;
	private boolean closed;
	private String path;
	private DownloadStateListener state;
	private int limit;
	private boolean cached;
	private String extension;
	private boolean encrypted;

	private long fileChecksum;

	private ServerSocket serverSocket = null;
	private Socket clientSocket = null;

	private int hits;
	private long token;
	private int requestCount;

	public LocalProxyServer(String path, boolean cached,
							DownloadStateListener state, boolean encrypted)
			throws Exception, IOException, FileNotFoundException {

		this(null, path, cached, state, encrypted);
	}

	public LocalProxyServer(CmcSession source, String path, boolean cached,
							DownloadStateListener state, boolean encrypted)
			throws Exception, IOException, FileNotFoundException {

		this.closed = false;
		this.hits = 0;
		this.extension = "";
		this.requestCount = 0;
		this.encrypted=encrypted;

		this.source = source;
		this.cached = cached;
		this.path = path;

		this.state = state;
		this.fileChecksum = 0;
		this.limit = 0;

		state.reset();

		this.encrypted = encrypted;

		// Port 0 lets the system pick a free port, which getPort and getUrl report afterwards.
		this.serverSocket = new ServerSocket(0);

		this.clientSocket = null;

		// Random positive token used as the URL path; up to five attempts.
		Random random = new SecureRandom();
		for (int i = 0; i < 5; i++) {
			// The mask clears the sign bit, so a drawn token is never negative; a zero draw is
			// retried up to five times before the fixed fallback is used.
			this.token = random.nextLong() & 0x7fffffffffffffffL;
			if (this.token != 0)
				break;
		}
		if (this.token == 0)
			this.token = -8393997574696616545L;

		InputStream sourceStream;
		if (source != null) {
			sourceStream = new ContentSource(this.path, this.source, encrypted).openStream();
		} else {
			sourceStream = new FileInputStream(this.path);
		}
		// The stream opened above serves only this probe and is closed right after it.
		this.fileChecksum = Mp4Probe.findMoovSize(sourceStream,this.path);
		sourceStream.close();

		// file extension
		int r = path.lastIndexOf('.');
		// The extension keeps its dot, and a dot at index 0 or 1 is ignored: "/v/a.mp4" gives
		// ".mp4", while "a.mp4" gives none.
		if (r > 1) {
			this.extension = path.substring(r).trim();
		}
	}

	private int getPort() {
		ServerSocket sv = this.serverSocket;
		if (sv != null)
			return sv.getLocalPort();
		else
			return -1;
	}

	public boolean isClosed() {
		return this.closed;
	}

	public void resetRequestCount() {
		this.requestCount = 0;
	}

	public void close() {

		// closed is set first, so a connection that accept returns during shutdown is closed in
		// run rather than processed. Closing the server socket makes a blocked accept throw, which
		// ends the loop.
		this.closed = true;

		try {
			// The field is read into a local once, because run may replace clientSocket on its own
			// thread.
			Socket clientSocket = this.clientSocket;
			if (clientSocket != null && !clientSocket.isClosed())
				clientSocket.close();

			ServerSocket serverSocket = this.serverSocket;
			if (serverSocket != null && !serverSocket.isClosed())
				serverSocket.close();

		} catch (IOException e) {
		} catch (ConcurrentModificationException e) {
		}
	}

	public CmcSession getSource() {
		return source;
	}

	public int getLimit() {
		return this.limit;
	}

	public String getExtension() {
		return this.extension;
	}

	public String getTokenPath() {
		// For token 42 and extension ".mp4" this gives "42.mp4".
		return String.format("%d", this.token) + this.extension;
	}

	public int getRequestCount() {
		return this.requestCount;
	}

	public String getPath() {
		return this.path;
	}

	public long getToken() {
		return this.token;
	}

	public int getStatus() {
		return this.state.getState();
	}

	public String getUrl() {

		int port = this.getPort();
		if (port < 0)
			return "";
		return String.format("http://127.0.0.1:%s/", port) + this.getTokenPath();
	}

	public boolean isCached() {
		return this.cached;
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}

	public void pauseServing() {
		this.state.pause();
	}

	public void resumeServing() {
		this.state.resume();
	}

	public void setLimit(int value) {
		// Zero or negative values are ignored and the previous limit is kept; the limit starts at
		// 0.
		if (value > 0)
			this.limit = value;
	}

	/**
	 * server worker thread
	 */
	@Override
	public void run() {
		int port = getPort();
		if (port < 0)
			return;


		try {
			requestCount = 0;
			ProxyConnection.resetLastActivity();
			while (serverSocket != null && !serverSocket.isClosed()) {
				clientSocket = serverSocket.accept();

				if (isClosed()) {
					if (clientSocket != null)
						clientSocket.close();
					break;
				}

				requestCount++;

				ProxyConnection conn = new ProxyConnection(this, clientSocket);
				// process runs on this thread, so the next accept waits until this connection is
				// finished, and only one client is handled at a time.
				conn.process();
			}

		} catch (IOException e) {
		}
	}

}
