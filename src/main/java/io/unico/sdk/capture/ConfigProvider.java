/*
 * Exposes capture configuration synchronously, and a remote configuration through a Kotlin
 * suspending fetch.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider of the capture configuration.
 */

public interface ConfigProvider {
    @NotNull CaptureConfig getConfig();

    /**
     * This is the compiled form of a Kotlin suspend function: it returns the RemoteConfig or the
     * coroutine suspension marker.
     */
    @Nullable
    Object fetchConfig(@NotNull Continuation<? super RemoteConfig> arg1);
}
