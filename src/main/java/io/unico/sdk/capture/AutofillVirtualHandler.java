/*
 * Extends CaptureHandler and declares nothing else, so implementers owe only CaptureHandler's
 * members.
 */
package io.unico.sdk.capture;

public interface AutofillVirtualHandler extends CaptureHandler {}
