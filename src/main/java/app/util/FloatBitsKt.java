/*
 * Reinterprets an int's 32 bits as a float, without numeric conversion.
 */
package app.util;


public final class FloatBitsKt {
  public static final float bitsToFloat(int bits) {
     return Float.intBitsToFloat(bits);
  }
}
