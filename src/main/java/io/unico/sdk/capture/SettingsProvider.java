/*
 * Declares one accessor that returns a non-null Settings instance.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface SettingsProvider {
    @NotNull
    Settings getSettings();
}
