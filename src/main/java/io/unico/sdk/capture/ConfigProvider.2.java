package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigProvider {
    @Nullable
    Object fetchConfig(@NotNull Continuation<? super RemoteConfig> arg1);
}
