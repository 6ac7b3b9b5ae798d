package io.unico.sdk.capture;

/** A use case from P to R; getStateDescription implements it, showContextMenu registers it. */
public interface BlockingUseCase<P, R> {
    R onSystemClosedCameraTimeoutSession(P p);
}
