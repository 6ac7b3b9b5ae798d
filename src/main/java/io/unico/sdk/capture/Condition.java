/*
 * Declares one boolean query, isMet, for any condition check.
 */
package io.unico.sdk.capture;

public interface Condition {
    boolean isMet();
}
