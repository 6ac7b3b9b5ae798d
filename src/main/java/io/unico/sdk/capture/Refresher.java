package io.unico.sdk.capture;

/**
 * Refresh hook.
 */

public interface Refresher {
    void refresh();
}
