/*
 * Reports three separate boolean states that an implementer answers: available, allowed and
 * supported.
 */
package io.unico.sdk.capture;

public interface CapabilityFlags {
    boolean isAvailable();

    boolean isAllowed();

    boolean isSupported();
}
