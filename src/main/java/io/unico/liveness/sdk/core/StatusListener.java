package io.unico.liveness.sdk.core;

import io.unico.liveness.sdk.exceptions.OzException;

import kotlin.jvm.JvmDefault;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Doing a certain operation with callbacks on success and error
 */

public interface StatusListener<T> {

    /**
     * This method will be invoked on success
     */
    void onSuccess(T result);

    /**
     * On error callback

     * @param e OzException with details of the error
     */
    void onError(@NotNull OzException e);

    /**
     * On status changed

     * @param message status message
     */
    @JvmDefault
    default void onStatusChanged(@Nullable String message) {

    }
}
