/*
 * Accepts a non-null Payload and returns nothing to the caller.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface PayloadConsumer {
    void accept(@NotNull Payload payload);
}
