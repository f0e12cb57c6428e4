package app.util;

import kotlin.b0_2;

public final class FloatBitsKt {
  @b0_2
  public static final float bitsToFloat(int bits) {
     // Reinterprets the raw IEEE 754 bits with no numeric conversion: 0x3f800000 gives 1.0f.
     return Float.intBitsToFloat(bits);
  }
}
