/*
 * Specialises ValueCheck to take a String and answer a Boolean.
 */
package io.unico.sdk.capture;

public interface StringCheck extends ValueCheck<String, Boolean> {}
