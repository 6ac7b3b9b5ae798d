package io.unico.sdk.capture;

/** A use case under the name the validators and MapSerializer give it. */
public interface Operation<I, O> extends UseCase<I, O> {}
