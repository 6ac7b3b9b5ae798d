/*
 * Fixes ValueProvider's type parameter to Boolean, adding no members of its own.
 */
package io.unico.sdk.capture;

public interface UnicoCheckLoaderloadSdkInjections115 extends ValueProvider<Boolean> {
}
