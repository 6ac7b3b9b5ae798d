/*
 * One-method callback taking a non-null SelfieCameraSetup and a Boolean prepared flag that may be
 * null.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UnicoCheckCameraImplprepareSelfieCamera3 {
    void onPrepareResult(@NotNull SelfieCameraSetup config, @Nullable Boolean prepared);
}
