/*
 * Declares two no-argument callbacks, onFirst() and onSecond(), and neither returns a value.
 */
package app.viewer;

public interface PairCallback {

	void onFirst();

	void onSecond();
}
