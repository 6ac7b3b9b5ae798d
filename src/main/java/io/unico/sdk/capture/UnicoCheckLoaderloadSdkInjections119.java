package io.unico.sdk.capture;

/**
 * Extends ValueProvider as a raw type, so no value type is fixed; adds no members.
 */
public interface UnicoCheckLoaderloadSdkInjections119 extends ValueProvider {
}
