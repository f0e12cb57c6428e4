/*
 * Declares an empty final class that has no declared fields or methods.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

public final class GalleryReservedB {
}
