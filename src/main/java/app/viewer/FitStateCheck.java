/*
 * Declares two no-argument boolean queries, isFit() and isHorizonFit().
 */
package app.viewer;

public interface FitStateCheck {

	public boolean isFit();

	public boolean isHorizonFit();
}
