/*
 * Controls a palette: show and hide, enabled and visibility setters, an animation listener hook,
 * selected-text input, a refresh call and an int type query.
 */
package app.viewer;

import android.view.animation.Animation;

public interface PaletteView {
    void showPalette();

    void hidePalette();

    void setPaletteEnabled(boolean enabled);

    void setAnimationListener(Animation.AnimationListener listener);

    void setVisiblePalette(boolean visible);

    int getPalleteType();

    void setSelectText(String text);

    void updatePalette();

    void setPaletteVisible(boolean visible);
}
