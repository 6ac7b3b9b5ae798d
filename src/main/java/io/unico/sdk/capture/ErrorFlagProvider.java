/*
 * Single-method interface; implementers answer one boolean flag query, onErrorAcessoBio.
 */
package io.unico.sdk.capture;

public interface ErrorFlagProvider {
    boolean onErrorAcessoBio();
}
