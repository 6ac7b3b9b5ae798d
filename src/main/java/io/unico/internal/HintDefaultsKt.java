package io.unico.internal;

import io.unico.liveness.sdk.customization.Icon;

import java.util.List;

public final class HintDefaultsKt {

  public static void updateHintDefaults(LivenessContract.Screen updateHint, int it, Icon iconRef,
      int index, Object params) {
    if (params != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateHint");
    }
    updateHint.showHint(it, (index & 2) != 0 ? null : iconRef);
  }

  public static void shutDownDefaults(LivenessContract.Screen shutDown, int it, List list, String start, int index, Object params) {
    if (params != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shutDown");
    }
    shutDown.onResult(it, (index & 2) != 0 ? null : list, (index & 4) != 0 ? null : start);
  }
}
