package io.unico.sdk.capture;

/**
 * Converter from {@link HolderKey} to an object.
 */

public interface ObjectHolder extends Converter<HolderKey, Object> { }
