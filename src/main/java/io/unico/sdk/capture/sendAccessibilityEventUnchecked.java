package io.unico.sdk.capture;

/** A use case from P to R; getReceiveContentMimeTypes implements it, showContextMenu registers it. */
public interface sendAccessibilityEventUnchecked<P, R> {
    R onSystemClosedCameraTimeoutSession(P p);
}
