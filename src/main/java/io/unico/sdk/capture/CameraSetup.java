/*
 * Specialises ValueCheck to take CameraSetupOptions and answer a Boolean.
 */
package io.unico.sdk.capture;

public interface CameraSetup extends ValueCheck<CameraSetupOptions, Boolean> {}
