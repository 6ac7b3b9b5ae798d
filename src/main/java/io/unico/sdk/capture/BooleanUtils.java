/*
 * Unboxes a nullable Boolean and maps null to false.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public final class BooleanUtils {
    public static final boolean orFalse(@Nullable Boolean bool) {
        if (bool != null) {
            return bool.booleanValue();
        }
        return false;
    }
}
