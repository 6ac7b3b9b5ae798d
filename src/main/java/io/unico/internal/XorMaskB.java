package io.unico.internal;

public class XorMaskB {

  public static void mask(byte[] params, byte mask, long flags) {
    int idx;
    for (idx = 0; idx < params.length; idx++) {
      if ((flags & (1L << idx)) != 0L) {
        params[idx] ^= mask;
      }
    }
  }

}
