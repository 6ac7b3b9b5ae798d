/*
 * Marker interface that extends CaptureHandler without declaring any further methods.
 */
package io.unico.sdk.capture;

public interface AccessibilityEventPopulator extends CaptureHandler {}
