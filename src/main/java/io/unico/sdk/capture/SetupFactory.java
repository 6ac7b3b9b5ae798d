package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

/**
 * Factory creating an {@link Environment} from configuration.
 */

public interface SetupFactory {
    @NotNull Environment create(
            @NotNull AcessoBioConfigDataSource utils
    );
}
