/*
 * Declares two overloaded boolean validations, for a ValidationInput and a nullable Double, plus
 * an enabled flag.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validation contract.
 */

public interface Validator {
    boolean validate(@NotNull ValidationInput input);
    boolean validate(@Nullable Double min);
    boolean isEnabled();

}
