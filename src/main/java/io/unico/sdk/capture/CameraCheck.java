/*
 * Gives the Boolean-to-Boolean form of ValueCheck its own type name.
 */
package io.unico.sdk.capture;

public interface CameraCheck extends ValueCheck<Boolean, Boolean> {}
