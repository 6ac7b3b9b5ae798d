/*
 * Exposes one boolean query, isActive, that an implementer answers about its own state.
 */
package io.unico.sdk.capture;

public interface ActiveCheck {
    boolean isActive();
}
