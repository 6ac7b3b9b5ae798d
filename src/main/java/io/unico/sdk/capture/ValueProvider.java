/*
 * Generic supplier contract: get takes no arguments and returns an R.
 */
package io.unico.sdk.capture;

public interface ValueProvider<R> {
    R get();
}
