/*
 * Final class with no fields or methods; it holds nothing to use.
 */
package com.alvelio.menu;

public final class DeviceConstants {
}
