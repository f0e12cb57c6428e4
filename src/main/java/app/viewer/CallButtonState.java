/*
 * Pairs a no-argument toggle method with a boolean getter, getCallButtonState().
 */
package app.viewer;

public interface CallButtonState {
	void toggleCallButton();

	boolean getCallButtonState();
}
