/*
 * Combines two boolean queries, isScrollable() and isAtEnd(), with two no-argument notifications.
 */
package app.viewer;

public interface ScrollStateCallback {

	public boolean isScrollable();

	void onScrollStopped();

	boolean isAtEnd();

	void onScrollChanged();
}
