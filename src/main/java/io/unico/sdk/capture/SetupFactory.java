package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

/**
 * Factory creating a {@link CaptureTimer} from configuration.
 */

public interface SetupFactory {
    @NotNull CaptureTimer create(
            @NotNull AcessoBioConfigDataSource utils
    );
}
