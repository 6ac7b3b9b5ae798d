/*
 * Interface with no members of its own, extending getLastNonConfigurationInstance with
 * getContentResolver and Boolean fixed.
 */
package io.unico.sdk.capture;

public interface clearWallpaper extends getLastNonConfigurationInstance<getContentResolver, Boolean> {
}
