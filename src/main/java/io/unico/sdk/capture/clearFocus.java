/*
 * Single-method interface whose implementers answer AcessoBioListener with a boolean.
 */
package io.unico.sdk.capture;

public interface clearFocus {
    boolean AcessoBioListener();
}
