/*
 * Declares one boolean query, isEnabled, for anything exposing a flag.
 */
package io.unico.sdk.capture;

public interface FlagProvider {
    boolean isEnabled();
}
