/*
 * Builds a LoupeView.LoupeListener from a BitmapCallback, and handles palette state through one
 * clear call, one query and two setters.
 */
package app.viewer;

import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeView;

public interface PaletteControl {

	LoupeView.LoupeListener createLoupeListener(BitmapCallback listener);

	void clearPalette();

	boolean isPaletteShown();

	void setPaletShowNowListener(boolean show);

	void setISelectPaletteListener(PaletteView listener);
}
