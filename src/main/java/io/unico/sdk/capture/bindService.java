/*
 * Fixes getLastNonConfigurationInstance's type arguments to String and Boolean, adding no members.
 */
package io.unico.sdk.capture;

public interface bindService extends getLastNonConfigurationInstance<String, Boolean> {
}
