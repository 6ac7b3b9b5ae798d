/*
 * Receives a non-null Payload; it has the same shape as PayloadConsumer but is a separate type.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface PayloadReceiver {
    void receive(@NotNull Payload payload);
}
