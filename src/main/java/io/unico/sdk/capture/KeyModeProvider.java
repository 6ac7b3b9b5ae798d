/*
 * Provider with a single method returning a non-null KeyMode.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface KeyModeProvider {
    @NotNull
    KeyMode keyMode();
}
