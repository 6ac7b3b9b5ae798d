/*
 * Exposes a non-null label and a non-null map of string extras.
 */
package io.unico.sdk.capture;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface ExtrasSource {

    @NotNull
    String getLabel();

    @NotNull
    Map<String, String> getExtras();
}
