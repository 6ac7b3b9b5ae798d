package io.unico.sdk.capture;

/**
 * Specialization of {@link LoadSource}.
 */

public interface Loader extends LoadSource { }
