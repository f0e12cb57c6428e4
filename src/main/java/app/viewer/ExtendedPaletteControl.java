/*
 * Extends PaletteControl with three boolean queries and a text setter, so an implementer supplies
 * all nine methods.
 */
package app.viewer;

public interface ExtendedPaletteControl extends PaletteControl {

	boolean isPaletteEnabled();

	boolean isPaletteVisible();

	boolean isPaletteLocked();

	void setPaletteText(String text);
}
