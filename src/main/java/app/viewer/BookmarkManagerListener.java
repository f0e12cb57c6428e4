/*
 * Lets a shown view ask its content view to block or allow clicks.
 */
package app.viewer;

/**
 * The bookmark manager that a content view hands on to the views it shows.
 */
public interface BookmarkManagerListener {
	void setClickBlocked(boolean clickBlocked);
}
