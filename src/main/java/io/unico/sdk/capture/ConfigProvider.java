package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

/**
 * Provider of the capture configuration.
 */

public interface ConfigProvider {
    @NotNull CaptureConfig getConfig();
}
