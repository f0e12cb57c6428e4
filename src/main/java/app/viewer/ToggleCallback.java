/*
 * Gets and sets a checked state and sets enabled, visible and selected flags; both getters take a
 * boolean argument.
 */
package app.viewer;

public interface ToggleCallback {
    boolean isChecked(boolean inverted);

    void setChecked(boolean checked);

    boolean isEnabledFlag(boolean fallback);

    void setEnabledFlag(boolean enabled);

    void setVisibleFlag(boolean visible);

    void setSelectedFlag(boolean selected);
}
