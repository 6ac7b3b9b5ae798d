/*
 * A single-method contract whose provide returns a non-null UnicoCheckLoaderloadSdkInjections19.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface FaceFrameView {
    @NotNull
    UnicoCheckLoaderloadSdkInjections19 provide();
}
