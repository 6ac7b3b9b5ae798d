/*
 * Single-method interface; implementers answer one boolean flag query named AcessoBioListener.
 */
package io.unico.sdk.capture;

public interface ListenerFlagProvider {
    boolean AcessoBioListener();
}
