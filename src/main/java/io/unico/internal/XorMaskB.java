package io.unico.internal;

public class XorMaskB {

  /**
   * A Java long shift uses only the low six bits, so indices past 63 reuse flag bits.
   */
  public static void mask(byte[] bytes, byte mask, long flags) {
    int idx;
    for (idx = 0; idx < bytes.length; idx++) {
      if ((flags & (1L << idx)) != 0L) {
        bytes[idx] ^= mask;
      }
    }
  }

}
