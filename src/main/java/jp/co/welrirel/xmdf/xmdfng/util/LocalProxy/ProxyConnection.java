package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to the proxy that handles both the HTTP GET headers and 
 * any media information transferral.
 *
 */
public class ProxyConnection {
	private static final String TAG = "LocalProxyMain";
	
	private static final boolean DEBUG = false;
	private static final int SLEEP_INTERVAL_MS = 25;
	private static final int TARGET_STATE = 4;
		
	private static final int RATE_LIMIT_FAST = 20000;
	private static final int RATE_LIMIT_SLOW = 30000;
	
	private static final int BUFFER_SIZE = 32768;
	private static final int WRITER_BUFFER_SIZE = 8192;
	
	/**
	 * How long to wait while a connection is stalled.
	 */
	private static final int TIMEOUT_MS = 15000;
	
	/**
	 * Timestamp of the most recent flow occurance.<br>
	 * Need for detection of stalled connections.
	 */
	private static long lastActivityTime = -1;
	
	
	/**
	 * The connection is still in an initialization stage.
	 */
	public static final int STATE_IDLE = 1;
	/**
	 * The connection is active.
	 */
	public static final int STATE_CONNECTED = 2;
	/**
	 * The connection has been closed.
	 */
	public static final int STATE_DONE = 3;
	/**
	 * The connection has aborted before it could initialize.
	 */
	public static final int STATE_ABORTED = 11;	
	
	/**
	 * Key for the send status.
	 */
	public static final String EXTRA_SEND_STATUS = "SendStatus";
	/**
	 * Key for the id of the thread serving the connection.
	 */
	public static final String EXTRA_THREAD_ID = "ThreadId" ;
	
		
	
	private LocalProxyServer server;
			
	private Socket socket;
	
	private ContentSource resource = null;
	
	private int resultCode = -1;
	
	private long ownerThreadId = 0;
	/**
	 * Constructor.
	 * 
	 * @param server The server for this connection's cache file.
	 * @param socket The HTTP socket for this connection.
	 */
	public ProxyConnection(LocalProxyServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}
	/**
	 * 	Prepare an HTTP response in accordance with the HTTP request
	 * 
	 * @param request The request sent by the client
	 * @return An HTTP response object for <code>request</code>
	 * @throws Exception
	 */
	private HttpResponse buildResponse(HttpRequest request) throws Exception {
		int responseCode = 200; 
		String reason = "OK"; 
		long contentLength, startOffset, overallLength, endOffset = 0, rawStart = 0, rawEnd = 0;
		
		try {
			// Only the exact token path is served; any other path gets 404 with no body. The 403
			// check tests the socket's local address, not the client's.
			if (request.getPath().equals("/" + server.getTokenPath())) {
				// For allowing only local access
				if (socket.getLocalAddress().getHostAddress().equals("127.0.0.1")) {
					resource = new ContentSource(server.getPath(), server.getSource(), server.isEncrypted());
				}
				else {
					responseCode = 403;
					reason = "Forbidden";
					throw new FileNotFoundException();
				}
				overallLength = resource.getLength();
				contentLength = overallLength; 
				startOffset = 0; 
				// Example: a resource of length 1000 gives offsets 0 to 999.
				endOffset = contentLength - 1;
			} else {
				responseCode = 404;
				reason = "Not Found";
				throw new FileNotFoundException();
			}
			if (request.hasRange()) {
				rawStart = request.getRangeStart();
				rawEnd = request.getRangeEnd();
				// Examples with length 1000: "bytes=200-" has end Long.MAX_VALUE, clamped to 999,
				// so 800 bytes. "bytes=5-2" gives a negative length and a 400. A Range on an empty
				// resource clamps to -1..-1, which also gives a 400.
				startOffset = clamp(rawStart, 0, contentLength - 1);
				endOffset = clamp(rawEnd, 0, contentLength - 1);
				contentLength = (endOffset - startOffset) + 1;
				if (contentLength > overallLength || contentLength <= 0) {
					responseCode = 400;
					reason = "Bad Request";
					throw new FileNotFoundException();
				}
				responseCode = 206;
				reason = "Partial Content";
			}
		} catch (FileNotFoundException exception) {
			// HTTP Content-Range Header is for not 206 response is not required.
			contentLength = 0; 
			// Java requires these locals to be definitely assigned. Error responses get no
			// Content-Length, only "Connection: close".
			startOffset = 0; 
			overallLength = 0; 			
		}
			
		List<String> headers = new ArrayList<String>();		
		if (responseCode == 200 || responseCode == 206) {
			headers.add("Date: " + 
				new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date()));
			// resource is non-null here, because 200 and 206 are only reached after it was
			// created.
			headers.add("Content-Type: " + resource.getMimeType());
			headers.add("Last-Modified: " + resource.getLastModified());
			headers.add("Accept-Ranges: bytes");
			headers.add("Pragma: no-cache");
			headers.add("Cache-Control: no-cache");
			headers.add("Content-Length: " + Long.toString(contentLength));
			if (request.hasRange()) {
				// Uses the clamped offsets, not the values sent by the client.
				headers.add("Content-Range: bytes " + 
					Long.toString(startOffset) + "-" + Long.toString(endOffset) + "/" + overallLength);
			}
		}		
		
		headers.add("Connection: close"); 

		return new HttpResponse(responseCode, reason, headers);
	}

	/**
	 * @param input Opened input stream from the HTTP client, for retrieving the Get request
	 * @return HttpRequest object for the client
	 * @throws IOException
	 */
	private HttpRequest readRequest(InputStream input) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(input, "US-ASCII"), WRITER_BUFFER_SIZE);
		String first = reader.readLine();
		ArrayList<String> requestList = new ArrayList<String>();
		requestList.add(first);

		String s;
		while (true) {
			s = reader.readLine();
			// Stops at the empty line that ends the header block. If the client closes first,
			// readLine returns null, and the exception ends up as resultCode 1 in process().
			if (s.length() == 0) {
				break;
			}
			requestList.add(s);
		}

		return new HttpRequest(requestList);
	}
	
	/**
	 * Confine an arbitrary integer to a specified range. 
	 * 
	 * @param value The value to clamp.
	 * @param min The lowest allowable value.
	 * @param max The highest allowable value.
	 * @return The clamped value.
	 */
	private long clamp(long value, long min, long max) {
		// Do not allow invalid ranges.
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		return value;
	}
	
	/**
	 * -1 makes the next writeBody start the stall timer instead of checking it.
	 */
	public static void resetLastActivity() {
		lastActivityTime = -1;
	}

	/**
	 * Writes the requested content and updates {@link #lastActivityTime}. <br>
	 * IMPORTANT: This is designed to update a static variable. Multiple connections performing this
	 * will lead to out-of-order timestamps and will result in false-positives for stalled connections.
	 * 
	 * @param output The stream to write the content to.
	 * @param request A parsed HTTP request to serve content for.
	 * @param requestInput The client's input stream.
	 * @throws IOException 
	 * @throws TimeoutException
	 */
	private void writeBody(OutputStream output, HttpRequest request, InputStream requestInput) 
		throws IOException, TimeoutException {
		
		byte[] buffer = new byte[BUFFER_SIZE];
		long written, withhold;
		int bytesCopied;
		InputStream input = null;
		
		long contentLength = resource.getLength();
		long offset = request.hasRange() ? clamp(request.getRangeStart(), 0, contentLength - 1) : 0;
		long remaining = request.hasRange()
			? clamp(request.getRangeEnd(), 0, contentLength - 1) - offset + 1 : contentLength;
				
		int duration = server.getLimit();
		Log.i("MediaInfo", String.format("duration=%d, flag=%d", duration, server.isCached() ? 1 : 0));

		long bandwidthStart = 0;
		long bandwidthEnd = 0;
		if(duration > 0) {
			// Thresholds scale with the content length per duration. Example: length 6,000,000 and
			// duration 60000 give 2,000,000 and 3,000,000 bytes. A duration of 0 or less disables
			// throttling.
			bandwidthStart = RATE_LIMIT_FAST * contentLength / duration;
			bandwidthEnd = RATE_LIMIT_SLOW * contentLength / duration;
		}
		
		
		try {
			// Try to begin copying content 
			input = resource.openStream(); 
			
			if (offset > 0) {
				// Skip the initial seek bytes
				input.skip(offset);
			}
			
			written = 0;
			
			// The stall check runs only once, before copying starts. The timestamp is static, so
			// it is shared by every connection.
			if (lastActivityTime == -1){
				lastActivityTime = System.currentTimeMillis();
			}
			else if(System.currentTimeMillis() - lastActivityTime > TIMEOUT_MS){
				throw new TimeoutException();
			}
			
			while (remaining > 0 && (bytesCopied = input.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1
					&& !server.isClosed()) {
				if ((server.isCached()) && (server.getStatus() == TARGET_STATE)) {
					// Limit serving while the download is in the target state

					if ((bandwidthStart > 0) && (bandwidthEnd > 0)) {
						// Beyond bandwidthEnd bytes, the connection is dropped with an IOException
						// (resultCode 1). Between the two limits, each chunk waits up to 4 × 25 ms
						// = 100 ms. The wait is shorter if the server leaves TARGET_STATE or the
						// thread is interrupted.
						if (written > bandwidthEnd) {
							// Served too far ahead, aborting
							throw new IOException();
						}
						else if (written > bandwidthStart) {
							// Served far ahead, slow down
							withhold = 0;
							while(withhold < 4) {
								try {
									Thread.sleep(SLEEP_INTERVAL_MS);
									if (server.getStatus() != TARGET_STATE) {
										break;
									}
									withhold++;
								}
								catch (InterruptedException exception) {
									break;
								}
							}
						}
					}
				}

				// The timestamp is refreshed after every chunk, so only a gap longer than
				// TIMEOUT_MS before a later writeBody counts as a stall.
				output.write(buffer, 0, bytesCopied);
				
				written += bytesCopied;
				remaining -= bytesCopied;
					
				lastActivityTime = System.currentTimeMillis();

				if (server.isClosed()){
					break;					
				}
			}
		} catch (SocketException exception) {
			// The client closed the connection
		} catch (IndexOutOfBoundsException exception) {
			// Stop serving
		}
		
		if (input != null) {
			input.close();
		}	
	}
	
	/**
	 * Write an HTTP response to a socket.
	 * 
	 * @param output HTTP socket to write to.
	 * @param response HTTP response object for this connection.
	 * @throws IOException
	 */
	private void writeHeaders(OutputStream output, HttpResponse response) throws IOException {
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "US-ASCII"), WRITER_BUFFER_SIZE);

		// Lines end in CRLF, and the empty line ends the header block. The flush is required:
		// writeBody writes to the raw stream, so unflushed headers would land after the body.
		writer.write("HTTP/1.1 " + response.getStatusCode() + " " + response.getReason());
		writer.write("\r\n");
		for (String header : response.getHeaders()) {
			writer.write(header); 
			writer.write("\r\n");
		}
		writer.write("\r\n");

		writer.flush();
	}
		
	public int getResultCode() {
		return resultCode;
	}
		
	public void process() {
		OutputStream output;
		InputStream input;

		HttpRequest request;
		HttpResponse response;
		
		resultCode = -1;
		ownerThreadId = Thread.currentThread().getId();

		if (socket != null) {
			// Initialize the input and output streams.
			try {
				output = socket.getOutputStream();
				input = socket.getInputStream();
				
				// Retrieve the request
				request = readRequest(input);

				// Prepare the response
				response = buildResponse(request);

				// Write the response headers to the HTTP connection
				writeHeaders(output, response);
				
				if (request.getMethod().equalsIgnoreCase("GET") && 
					((response.getStatusCode() == 200) || (response.getStatusCode() == 206))) {
					
					// resumeServing in the finally block runs for every connection, including
					// those that never called pauseServing.
					server.pauseServing();
					
					// Write the requested data to the connection
					writeBody(output, request, input);
				}

				output.close();				
				input.close();
				
				if ((response.getStatusCode() == 200) || (response.getStatusCode() == 206)) {
					// Everything went okay
					resultCode = 0;
				}
				else {
					// Something went wrong
					resultCode = 1;
				}
			}
			catch (SocketException exception) {
				// A socket error, typically the client closing the connection, counts as success.
				resultCode = 0;
			}
			catch (IOException exception) {
				resultCode = 1;
			}
			
			catch (TimeoutException exception) {
				resultCode = 1;
				// Timeout is the only failure passed to the caller, wrapped in a RuntimeException.
				// The finally block still closes the socket and resumes serving first.
				throw new RuntimeException(exception);
			}
			catch (Exception exception){
				resultCode = 1;
			}
			finally {	
				try {
					socket.close();
				} 
				catch (IOException exception) {
					exception.printStackTrace();
				}
				
				server.resumeServing();
			}
		}
	}
	/**
	 * Encapsulates parameters of a received HTTP request.<br>
	 *
	 */
	private class HttpRequest {
		/**
		 * The HTTP request method
		 */
		String method;
		/**
		 * Path specified in the HTTP request 
		 */
		String path;
		/**
		 * If the request contains a valid Range header 
		 */
		boolean hasRange;
		/**
		 * The range header value from the request
		 */
		String rangeHeader;
		/**
		 * Specified start offset
		 */
		long rangeStart;
		/**
		 * Specified end offset
		 */
		long rangeEnd;
		/**
		 * Lines received from the request
		 */
		ArrayList<String> headers;

		/** 
		 * Parses the lines of a received HTTP request.
		 * @param requestList The lines sent by the client
		 */
		public HttpRequest(ArrayList<String> requestList) {
			headers = requestList;

			rangeHeader = null;
			
			for (int i = 0; i < headers.size(); i++) {
				String s = headers.get(i);
				
				// Only a line containing "HTTP/1.1" sets method and path; any other request line
				// leaves them null.
				if (s.contains("HTTP/1.1")) {
					String[] h = s.split(" ");
					method = h[0];
					path = h[1];
				} else if (s.contains("Range")) {
					// Any line containing "Range" is used, taking its second space-separated
					// token. Example: "Range: bytes=0-99" gives "bytes=0-99".
					rangeHeader = s.split(" ")[1];
				}
			}
			
			hasRange = false;
			rangeStart = 0;
			rangeEnd = -1;
			
			if (rangeHeader != null) {
				final Pattern RANGE_REGEX = 
					Pattern.compile("\\s*bytes\\s*=\\s*([0-9]+)-([0-9]*)");
				Matcher match = RANGE_REGEX.matcher(rangeHeader);
				if (match.find()) {
					rangeStart = Long.parseLong(match.group(1));
					try {
						// An empty end, as in "bytes=500-", fails to parse and becomes
						// Long.MAX_VALUE, which buildResponse clamps to the last byte.
						rangeEnd = Long.parseLong(match.group(2));
					}
					catch (NumberFormatException ex) {
						rangeEnd = Long.MAX_VALUE;
					}
					hasRange = true;
				}
			}
		}
		
		public String getMethod() {
			return method;
		}

		public long getRangeEnd() {
			return rangeEnd;
		}

		public long getRangeStart() {
			return rangeStart;
		}

		public String getPath() {
			return path;
		}
		
		public boolean hasRange() {
			return hasRange;
		}
	}
		
	/**
	 * Models an HTTP response.<br>
	 */
	private class HttpResponse {
		int statusCode;
		String reason;
		List<String> headers;

		public HttpResponse(int statusCode, String reason, List<String> headers) {
			this.statusCode = statusCode;
			this.reason = reason; 
			this.headers = headers;
		}
		
		public String getReason() {
			return reason;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public List<String> getHeaders() {
			return headers;
		}
	}
}
