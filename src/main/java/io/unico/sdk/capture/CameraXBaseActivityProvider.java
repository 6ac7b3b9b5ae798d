/*
 * Single-method interface; implementers supply a string, annotated as never null, for the
 * onSystemClosedCameraTimeoutSession-style flag contracts' companion capture code.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public interface CameraXBaseActivityProvider {
    @NotNull
    String CameraXBaseActivity();
}
