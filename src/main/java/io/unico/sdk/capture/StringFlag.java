/*
 * Gives the same String-to-Boolean ValueCheck shape as StringCheck a distinct type.
 */
package io.unico.sdk.capture;

public interface StringFlag extends ValueCheck<String, Boolean> {}
