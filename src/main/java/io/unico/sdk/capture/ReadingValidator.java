/*
 * Fixes Operation's two type arguments to Reading and Boolean.
 */
package io.unico.sdk.capture;

public interface ReadingValidator extends Operation<Reading, Boolean> {
}
