/*
 * Derives non-null EnvironmentSettings from a non-null AcessoBioConfigDataSource.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface IAcessoBioTheme {
    @NotNull
    EnvironmentSettings getEnvironment(@NotNull AcessoBioConfigDataSource config);
}
