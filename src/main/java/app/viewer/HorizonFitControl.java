/*
 * Pairs a boolean query, getHorizonFitState(), with a no-argument toggle, toggleHorizonFit().
 */
package app.viewer;

public interface HorizonFitControl {
	boolean getHorizonFitState();

	void toggleHorizonFit();
}
