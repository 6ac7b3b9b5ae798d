package io.unico.sdk.capture;

/**
 * Boolean flag reader.
 */

public interface Flag {
    boolean isEnabled();
}
