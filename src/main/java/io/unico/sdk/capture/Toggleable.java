/*
 * Exposes an enabled flag with a matching getter and setter.
 */
package io.unico.sdk.capture;

public interface Toggleable {
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
