package io.unico.sdk.capture;

/**
 * Converter from {@link FilterInput} to a boolean result.
 */

public interface BooleanFilter extends Converter<FilterInput, Boolean> { }
