package io.unico.sdk.capture;

/** The second kind of value a {@link dismissDialog} takes, beside {@link finish}. */
public interface setVisible {
}
