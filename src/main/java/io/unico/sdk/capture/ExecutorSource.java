/*
 * Supplies a non-null SdkExecutor to callers that need one to run work.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface ExecutorSource {
    @NotNull
    SdkExecutor provideExecutor();
}
