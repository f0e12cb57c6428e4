/*
 * Pairs hasIndex() with an int getter, getIndex(), so callers can test before they read.
 */
package app.viewer;

public interface IndexProvider {
	boolean hasIndex();

	int getIndex();
}
