/*
 * Receives capture events and messages, answers error reasons with a boolean, reports whether the
 * user closed the flow, and exports itself as a map.
 */
package io.unico.sdk.capture;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface CaptureCallback {
    void onEvent(@NotNull CaptureEvent event);

    void onMessage(@NotNull String message);

    boolean onError(@NotNull ErrorReason reason);

    boolean isClosedByUser();

    @NotNull
    Map<String, Object> toMap();
}
