/*
 * Callback interface with two overloads of one method, taking either a non-null finish or a
 * non-null setVisible.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface dismissDialog {
    void onSystemChangedTypeCameraTimeoutFaceInference(@NotNull finish value);

    void onSystemChangedTypeCameraTimeoutFaceInference(@NotNull setVisible value);
}
