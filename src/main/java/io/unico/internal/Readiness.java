/*
 * Single-method interface that lets callers poll whether an implementation reports ready.
 */
package io.unico.internal;

public interface Readiness {
    boolean isReady();
}
