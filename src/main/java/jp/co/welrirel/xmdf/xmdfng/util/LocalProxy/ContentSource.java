/*
 * Wraps one served path and picks its backing store by whether a CmcSession was given: with a
 * session every read goes through a BvaInputStream on that path, and without one the path is a
 * plain local file. Length, type, date and stream are each worked out on demand, so every call to
 * getLength or openStream opens a new stream of its own.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.welrirel.bsfw.cmc.manager.BvaInputStream;
import jp.co.welrirel.bsfw.cmc.manager.CmcSession;

/**
 * One file served by LocalProxyServer: read through the CmcSession when there is one, otherwise
 * from the local file at path.
 */
public class ContentSource {

	private final String path;
	private final CmcSession source;
	private final boolean encrypted;

	public ContentSource(String path, CmcSession source, boolean encrypted) {
		this.path = path;
		this.source = source;
		this.encrypted = encrypted;
	}

	public long getLength() throws IOException {
		if (this.source != null) {
			// The length is what available() reports on a freshly opened stream, and the finally
			// block closes that stream even when available() throws.
			InputStream in = new BvaInputStream(this.source, this.path);
			try {
				return in.available();
			} finally {
				in.close();
			}
		}
		// For a local file that does not exist, File.length() gives 0 instead of throwing.
		return new File(this.path).length();
	}

	/**
	 * Guessed from the file name; MP4 when the name says nothing.
	 */
	public String getMimeType() {
		String type = URLConnection.guessContentTypeFromName(this.path);
		// guessContentTypeFromName goes by the name alone, so a path with no recognised extension
		// falls back to video/mp4.
		return type != null ? type : "video/mp4";
	}

	/**
	 * HTTP date of the local file, or of now for a file inside the content.
	 */
	public String getLastModified() {
		// With no session the file's own time is used, and a missing file gives 0, which formats
		// as the epoch.
		long time = this.source != null ? System.currentTimeMillis() : new File(this.path).lastModified();
		// English names keep the day and month words the same whatever the device locale is.
		return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date(time));
	}

	public InputStream openStream() throws IOException {
		if (this.source != null) {
			// The caller owns the returned stream and must close it.
			return new BvaInputStream(this.source, this.path);
		}
		return new FileInputStream(this.path);
	}
}
