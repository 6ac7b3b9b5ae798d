/*
 * A time limit that callers set with a millisecond value and then poll for expiry.
 */
package io.unico.sdk.capture;

public interface Deadline {
    boolean isExpired();

    void setDeadline(long millis);
}
