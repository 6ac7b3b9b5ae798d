/*
 * Fixes Operation's type arguments to String and Boolean, adding no members.
 */
package io.unico.sdk.capture;

public interface TextValidator extends Operation<String, Boolean> {
}
