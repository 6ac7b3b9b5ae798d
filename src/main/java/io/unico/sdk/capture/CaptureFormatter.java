/*
 * Contract that turns a map of values into a non-null formatted string.
 */
package io.unico.sdk.capture;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface CaptureFormatter {
    @NotNull
    String format(@NotNull Map<Object, ?> values);
}
