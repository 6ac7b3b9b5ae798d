/*
 * Forwards calls to a LivenessContract.Screen, where bits of mask replace optional arguments with
 * null. A non-null params argument is rejected.
 */
package io.unico.internal;

import io.unico.liveness.sdk.customization.Icon;

import java.util.List;

public final class HintDefaultsKt {

  public static void updateHintDefaults(LivenessContract.Screen screen, int hint, Icon icon,
      int mask, Object params) {
    if (params != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateHint");
    }
    // Bit 2 nulls the icon; mask 0 passes it through.
    screen.showHint(hint, (mask & 2) != 0 ? null : icon);
  }

  public static void shutDownDefaults(LivenessContract.Screen screen, int code, List media, String message, int mask, Object params) {
    if (params != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shutDown");
    }
    // Mask 6 nulls both media and message.
    screen.onResult(code, (mask & 2) != 0 ? null : media, (mask & 4) != 0 ? null : message);
  }
}
