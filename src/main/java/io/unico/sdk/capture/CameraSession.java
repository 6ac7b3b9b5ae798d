/*
 * Receives camera setup events: binding devices or a state, preparing a camera with or without a
 * no-argument completion action, and an error with an integer code and message.
 */
package io.unico.sdk.capture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface CameraSession {
    void bind(@NotNull CameraDevices devices);
    void bind(@NotNull CameraState state);
    void onPrepare(@NotNull CameraPreparation camera);
    void onPrepareWithCallback(@NotNull CameraPreparation camera, @NotNull Function0<Unit> callback);
    void onError(int errorCode, @NotNull String errorMessage);
}
