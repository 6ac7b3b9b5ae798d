/*
 * Marker interface that extends CaptureHandler and adds no members of its own.
 */
package io.unico.sdk.capture;

public interface AccessibilityEventHandler extends CaptureHandler {}
