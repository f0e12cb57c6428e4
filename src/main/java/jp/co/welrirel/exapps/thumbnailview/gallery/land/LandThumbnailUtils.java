/*
 * Declares an empty public final class with no fields or methods.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

public final class LandThumbnailUtils {
}
