/*
 * Declares a boolean check of a string key against a map of request data.
 */
package io.unico.sdk.capture;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Map-oriented validator contract.
 */

public interface MapValidator {

    boolean validate(@NotNull String key, @NotNull Map<Object, ? extends Object> requestData);

}
