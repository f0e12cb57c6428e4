/*
 * An empty final class in this package with no fields or methods.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

public final class ViewDefaults {
}
