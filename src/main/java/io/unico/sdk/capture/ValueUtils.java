/*
 * Null-defaulting helpers: a nullable String becomes itself or Boolean.FALSE, and a nullable
 * Boolean becomes its value or false.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValueUtils {
    @NotNull
    public static final Object toAnyOrFalse(@Nullable String str) {
        if (str == null) {
            return Boolean.FALSE;
        }
        return str;
    }

    public static final boolean toBooleanOrFalse(@Nullable Boolean flag) {
        return flag != null ? flag.booleanValue() : false;
    }
}
