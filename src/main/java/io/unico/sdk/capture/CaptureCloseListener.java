/*
 * Callback contract that receives the non-null reason a capture was closed.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CaptureCloseListener {
    void close(@NotNull CloseReason reason);
}
