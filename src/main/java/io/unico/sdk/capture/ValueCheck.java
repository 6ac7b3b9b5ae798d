package io.unico.sdk.capture;

/** A use case under the name the checks (StringCheck, CameraCheck, ...) give it. */
public interface ValueCheck<I, O> extends UseCase<I, O> {}
