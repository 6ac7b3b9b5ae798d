package io.unico.sdk.capture;

/**
 * Binds ValueMapper's type parameters to TimeoutSettings and Boolean, adding no members.
 */
public interface UnicoCheckLoaderloadSdkInjections15 extends ValueMapper<TimeoutSettings, Boolean> {
}
