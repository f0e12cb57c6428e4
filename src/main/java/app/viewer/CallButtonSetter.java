/*
 * Declares one setter that takes a boolean show flag and returns nothing.
 */
package app.viewer;

public interface CallButtonSetter {
	void setShowCallButton(boolean show);
}
