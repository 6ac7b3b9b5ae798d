package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface Transformer<P, R> {
    @Nullable
    R transform(@Nullable P p);
}
