/*
 * Single-method interface whose implementers report a boolean from onErrorAcessoBio.
 */
package io.unico.sdk.capture;

public interface fileList {
    boolean onErrorAcessoBio();
}
