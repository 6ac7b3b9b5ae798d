/*
 * Generic single-method interface whose method takes nothing and returns an R.
 */
package io.unico.sdk.capture;

public interface createPackageContext<R> {
    R AcessoBioListener();
}
