/*
 * Offers two error channels: one takes an Exception, the other an int code.
 */
package app.viewer;

public interface ErrorCallback {
	public void onError(Exception ex);

	public void onErrorCode(int errorCode);
}
